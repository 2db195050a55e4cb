/*
 * Search entry screen: it shows network hot keys plus the locally stored search history as
 * wrapping chips, and opens RingtoneSearchResultActivity for a chosen keyword. Hot keys are
 * fetched again on each onResume and kept in hotKeys, so clearing history can redraw the list
 * without a new request. Keyboard search, the search button and chip taps all open results and
 * record the keyword in SearchHistory. searchDisposable holds the single live request; it is
 * disposed before each new fetch and in onDestroy.
 */
package com.cyrilio.jingcallshow.view.activity

import android.os.Bundle
import android.util.Log
import android.view.inputmethod.EditorInfo
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.cyrilio.jingcallshow.R
import com.cyrilio.jingcallshow.base.BaseActivity
import com.cyrilio.jingcallshow.clipvideo.utils.ToastTool
import com.cyrilio.jingcallshow.network.RingtoneRepository
import com.cyrilio.jingcallshow.entity.HotKeyInfo
import com.cyrilio.jingcallshow.util.SearchHistory
import com.cyrilio.jingcallshow.view.adapter.RingtoneHotKeyAdapter

class RingtoneSearchActivity : BaseActivity() {
    private val tag by lazy { RingtoneSearchActivity::class.java.simpleName }
    private val hotKeyAdapter by lazy {
        RingtoneHotKeyAdapter(this, arrayListOf())
    }
    private var hotKeys: ArrayList<String>? = null
    private var searchDisposable: Disposable? = null
    private val rvHotKeys by lazy { findViewById<android.support.v7.widget.RecyclerView>(R.id.rvHotKeys) }
    private val etSearch by lazy { findViewById<android.widget.EditText>(R.id.etSearch) }
    private val ivSearchBack by lazy { findViewById<android.view.View>(R.id.ivSearchBack) }
    private val tvSearch by lazy { findViewById<android.view.View>(R.id.tvSearch) }

    override fun shouldHideStatusBar(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ringtone_search)
        initHotKeyList()
        setupListeners()
    }

    /**
     * Blank input only shows a toast and records nothing; otherwise results open first and the
     * keyword is saved afterwards.
     */
    private fun search(it: String) {
        if (it.isBlank()) {
            ToastTool.showWhiteToast(this, "搜索内容不能为空")
        } else {
            openResults(it)
            SearchHistory.addKeyword(this, it)
        }
    }

    private fun openResults(it: String) {
        // This blank check also covers the empty separator chip, so tapping it opens nothing.
        if (it.isNotBlank()) RingtoneSearchResultActivity.start(this, it)
    }

    private fun initHotKeyList() {
        // ROW with WRAP lays the chips left to right and starts a new line when a row is full.
        rvHotKeys.layoutManager = FlexboxLayoutManager(
            this,
            FlexDirection.ROW,
            FlexWrap.WRAP
        )
        rvHotKeys.adapter = hotKeyAdapter
    }

    private fun setupListeners() {
        // Clearing wipes the stored history and leaves only the cached hot keys on screen.
        hotKeyAdapter.setClearListener {
            reloadHistory()
        }
        hotKeyAdapter.setOnItemClickListener { position, _ ->
            hotKeyAdapter.getData()?.get(position)?.let {
                etSearch.setText(it)
                // The separator entry is an empty string, so tapping it clears the text field and
                // saves nothing.
                if (it.isNotBlank()) SearchHistory.addKeyword(this, it)
                openResults(it)
            }
        }
        ivSearchBack.setOnClickListener {
            finish()
        }
        etSearch.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search(v.text.toString())
            }
            // Returning true consumes every editor action, not only IME_ACTION_SEARCH.
            true
        }
        tvSearch.setOnClickListener {
            search(etSearch.text.toString())
        }
    }

    override fun onResume() {
        super.onResume()
        // Refetching here means the history section shows keywords added on the results screen
        // when the user comes back.
        fetchHotKeys()
    }

    private fun fetchHotKeys() {
        // Dropping the previous subscription keeps at most one request alive, so an older, slower
        // response cannot overwrite a newer one.
        searchDisposable?.dispose()
        searchDisposable = null
        searchDisposable = RingtoneRepository.fetchHotKeys()
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(Consumer<HotKeyInfo> {
                hotKeys = it.data as ArrayList<String>
                // Hot keys, then an empty separator entry, then the search history
                SearchHistory.getHistory(this)?.let { list ->
                    if (list.isNotEmpty()) {
                        // Example: hot keys [a, b] and history [x] give [a, b, "", x]; a null or
                        // empty history shows just [a, b].
                        val showList = arrayListOf<String>()
                        showList.addAll(hotKeys ?: arrayListOf())
                        showList.add("")
                        showList.addAll(list)
                        hotKeyAdapter.setData(showList)
                    } else {
                        hotKeyAdapter.setData(hotKeys)
                    }
                } ?: hotKeyAdapter.setData(hotKeys)
            }, Consumer<Throwable> {
                // Failures are only logged, and the list keeps whatever it showed before.
                Log.e(tag, "fetchHot", it)
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        searchDisposable?.dispose()
    }

    private fun reloadHistory() {
        SearchHistory.clearHistory(this)
        // hotKeys is still null if no fetch has succeeded yet, and then an empty list is shown.
        hotKeyAdapter.setData(hotKeys ?: arrayListOf())
    }
}
