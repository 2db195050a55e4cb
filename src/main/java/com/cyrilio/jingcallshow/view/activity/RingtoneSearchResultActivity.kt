/*
 * Shows ringtone results for a keyword in a RingtoneListFragment placed in flResult, with a search
 * bar for running new searches in place. The first keyword arrives in the "keyword" extra set by
 * start. Each later non-blank search replaces the fragment, records the keyword in SearchHistory
 * and hides the soft keyboard.
 */
package com.cyrilio.jingcallshow.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.cyrilio.jingcallshow.R
import com.cyrilio.jingcallshow.base.BaseActivity
import com.cyrilio.jingcallshow.clipvideo.utils.ToastTool
import com.cyrilio.jingcallshow.util.SearchHistory
import com.cyrilio.jingcallshow.view.fragment.RingtoneListFragment

class RingtoneSearchResultActivity : BaseActivity() {
    companion object {
        fun start(context: Context, keyword: String) {
            val intent = Intent(context, RingtoneSearchResultActivity::class.java)
            with(intent) {
                putExtra("keyword", keyword)
            }
            context.startActivity(intent)
        }
    }

    private var keyword: String = ""
    private val etSearch by lazy { findViewById<EditText>(R.id.etSearch) }
    private val ivSearchBack by lazy { findViewById<ImageView>(R.id.ivSearchBack) }
    private val tvSearch by lazy { findViewById<TextView>(R.id.tvSearch) }

    override fun shouldHideStatusBar(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ringtone_search_result)
        showInitialResults()
        setupListeners()
    }

    private fun showInitialResults() {
        // Only the launch keyword lands in this field; search takes its own parameter, which
        // shadows the field, so the field does not change after later searches.
        keyword = intent.getStringExtra("keyword")
        etSearch.setText(keyword)
        supportFragmentManager.beginTransaction()
            .add(R.id.flResult, RingtoneListFragment.newByKeyword(keyword)).commit()
    }

    private fun setupListeners() {
        ivSearchBack.setOnClickListener {
            finish()
        }
        etSearch.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search(v.text.toString())
            }
            true
        }
        tvSearch.setOnClickListener {
            search(etSearch.text.toString())
        }
    }

    /**
     * Blank input only shows a toast, and the current results stay in place.
     */
    private fun search(keyword: String) {
        if (keyword.isBlank()) {
            ToastTool.showWhiteToast(this, "搜索内容不能为空")
        } else {
            // Replace swaps out the previous results fragment, so flResult holds one list. With no
            // addToBackStack, Back leaves the screen instead of returning to earlier results.
            supportFragmentManager.beginTransaction()
                .replace(R.id.flResult, RingtoneListFragment.newByKeyword(keyword)).commit()
            // The keyboard is hidden through etSearch's window token once the new search starts.
            SearchHistory.addKeyword(this, keyword)
            (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                etSearch.windowToken, InputMethodManager.HIDE_NOT_ALWAYS
            )
        }
    }
}
