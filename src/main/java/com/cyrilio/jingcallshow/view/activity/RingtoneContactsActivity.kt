/*
 * Lets the user pick a contact and assign a ringtone to that contact's number. Contacts load on a
 * background thread, and the result fills the adapter and hides the progress view on the UI
 * thread. A click on a contact resolves the ringtone file and passes it to RingtoneUtils. The file
 * is the downloaded RingtoneData's external path when present, otherwise the "path" extra. Success
 * posts SetRingtoneSuccessEvent and closes the screen. On API 23+ without write-settings
 * permission, a dialog sends the user to the system settings page instead.
 */
package com.cyrilio.jingcallshow.view.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.view.View
import com.cyrilio.jingcallshow.R
import com.cyrilio.jingcallshow.base.BaseActivity
import com.cyrilio.jingcallshow.bean.RingtoneContact
import com.cyrilio.jingcallshow.bean.RingtoneData
import com.cyrilio.jingcallshow.bean.SetRingtoneSuccessEvent
import com.cyrilio.jingcallshow.clipvideo.utils.ToastTool
import com.cyrilio.jingcallshow.util.ContactsHelper
import com.cyrilio.jingcallshow.util.RingtoneDownloader
import com.cyrilio.jingcallshow.util.RingtoneUtils
import com.cyrilio.jingcallshow.util.RxEventBus
import com.cyrilio.jingcallshow.view.adapter.RingtoneContactAdapter
import kotlin.concurrent.thread

class RingtoneContactsActivity : BaseActivity() {
    companion object {
        /**
         * Puts the ringtone in the serializable extra "ringtone"; initContacts reads the same key,
         * so the two must change together.
         */
        fun start(context: Context, ringtoneData: RingtoneData) {
            val intent = Intent(context, RingtoneContactsActivity::class.java)
            with(intent) {
                putExtra("ringtone", ringtoneData)
            }
            context.startActivity(intent)
        }

    }

    /**
     * Stays null when the screen is opened without the "ringtone" extra; the click handler then
     * falls back to path.
     */
    private var ringtone: RingtoneData? = null
    /**
     * Filled from the "path" extra, or an empty string when that extra is absent.
     */
    private var path: String = ""
    private val adapter by lazy {
        RingtoneContactAdapter(this)
    }
    private val rvContactList by lazy { findViewById<android.support.v7.widget.RecyclerView>(R.id.rvContactList) }
    private val pbLoading by lazy { findViewById<View>(R.id.pbLoading) }
    private val ivBack by lazy { findViewById<View>(R.id.ivBack) }

    /**
     * Created once on first use and shown again on every click that lacks permission; it cannot be
     * cancelled, so one of the two buttons must be chosen.
     */
    private val permissionDialog by lazy {
        AlertDialog.Builder(this)
            .setTitle("权限申请")
            .setMessage("设置铃声需要读取系统设置权限，请打开权限")
            .setPositiveButton("好的") { dialog, which ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // ACTION_MANAGE_WRITE_SETTINGS exists only from API 23, hence the guard; the
                    // package URI opens this app's own permission page.
                    val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS).apply {
                        data = Uri.parse("package:$packageName")
                    }
                    startActivity(intent)
                }
                dialog.dismiss()
            }
            .setNegativeButton("不用了") { dialog, which ->
                dialog.dismiss()
            }
            .setCancelable(false)
            .create()
    }

    override fun shouldHideStatusBar(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ringtone_contacts)
        initContacts()
        setupListeners()
    }

    private fun initContacts() {
        intent.getSerializableExtra("ringtone")?.let {
            ringtone = it as RingtoneData
        }
        path = intent.getStringExtra("path") ?: ""
        rvContactList.adapter = adapter
        // The contact query runs off the main thread, and view changes are posted back with
        // runOnUiThread because views may only be touched on the main thread.
        thread {
            val contactGroups = ContactsHelper.loadContactGroups(this@RingtoneContactsActivity)
            runOnUiThread {
                adapter.setData(contactGroups)
                pbLoading.visibility = View.GONE
            }
        }
    }

    private fun setupListeners() {
        ivBack.setOnClickListener { finish() }
        // Items that are not a RingtoneContact, or a position with no data, fall through the safe
        // cast and null checks and do nothing.
        adapter.setOnItemClickListener { position, _ ->
            (adapter.getData()?.get(position) as? RingtoneContact)?.let { ringtoneContact ->
                // Setting a ringtone needs the write-settings permission from API 23 on. Without
                // it the dialog is shown and result is false, so the failure toast appears too.
                val result = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this)) {
                    // A downloaded ringtone takes precedence over a local file path
                    val ringtonePath = if (ringtone != null) {
                        RingtoneDownloader.getExternalPath(
                            this,
                            ringtone!!
                        )
                    } else {
                        path
                    }
                    RingtoneUtils.setContactRingtone(
                        this,
                        ringtoneContact.phone,
                        ringtonePath
                    )
                } else {
                    permissionDialog.show()
                    false
                }
                // True only when setContactRingtone itself reported success.
                if (result) {
                    ToastTool.showWhiteToast(this, "设置铃声成功")
                    // Broadcasts on RxEventBus before finishing, so subscribers elsewhere can
                    // react to the change.
                    RxEventBus.getInstance().postEvent(SetRingtoneSuccessEvent())
                    finish()
                } else {
                    ToastTool.showWhiteToast(this, "设置铃声失败")
                }
            }
        }
    }
}
