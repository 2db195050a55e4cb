/*
 * Shows a paged list of ringtones for one category id or one search keyword and lets the user
 * preview, download and set them. onViewCreated starts RingtonePlayService, registers
 * playReceiver, reads the arguments and loads page 0. From then on, row taps send play or pause
 * broadcasts and start a progress timer, while the receiver reacts to playback broadcasts. The set
 * and favorite buttons go through storage permission checks to startDownload, which records
 * currentRingtone and enqueues the download. When RxEventBus reports a finished download, the file
 * is copied to the external path and the set dialog or a toast follows. The flags toastIfExists
 * and skipIfExists are shared between startDownload and that event handler, and onDestroy undoes
 * the receiver, subscriptions and bus registration.
 */
package com.cyrilio.jingcallshow.view.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import io.reactivex.functions.Consumer

import com.cyrilio.jingcallshow.CallApplication
import com.cyrilio.jingcallshow.R
import com.cyrilio.jingcallshow.base.BaseActivity
import com.cyrilio.jingcallshow.bean.PermissionItem
import com.cyrilio.jingcallshow.bean.RingtoneData
import com.cyrilio.jingcallshow.bean.RingtoneDownloadSucceedEvent
import com.cyrilio.jingcallshow.bean.RingtoneInfo
import com.cyrilio.jingcallshow.network.RingtoneRepository
import com.cyrilio.jingcallshow.clipvideo.utils.ToastTool
import com.cyrilio.jingcallshow.service.RingtonePlayService
import com.cyrilio.jingcallshow.util.AssetReader
import com.cyrilio.jingcallshow.util.DensityUtil
import com.cyrilio.jingcallshow.util.RingtoneDownloader
import com.cyrilio.jingcallshow.util.RingtoneUtils
import com.cyrilio.jingcallshow.util.RxEventBus
import com.cyrilio.jingcallshow.view.PermissionRequestDialog
import com.cyrilio.jingcallshow.view.activity.RingtoneContactsActivity
import com.cyrilio.jingcallshow.view.activity.RingtoneDiffCategoryActivity
import com.cyrilio.jingcallshow.view.activity.RingtoneSearchActivity
import com.cyrilio.jingcallshow.view.adapter.RingtoneListAdapter
import com.cyrilio.jingcallshow.view.widget.RingtoneFoldView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Only one of category and keyword is read at a time: wherever the fragment chooses between them,
 * a non-blank category wins and keyword is used only when category is blank.
 */
class RingtoneListFragment : Fragment() {

    private lateinit var rootView: View
    /**
     * Zero-based page number sent to the repository; refresh resets it to 0 and load-more
     * increments it before fetching, whatever the result of the request.
     */
    private var pageIndex = 0
    /**
     * Both are filled from the arguments in setupRecyclerView, and a missing key becomes an empty
     * string.
     */
    private var category = ""
    private var keyword = ""
    /**
     * Set by the favorite callback. It makes startDownload stop with a toast when the external
     * file exists, and it makes the download handler show a toast instead of the set dialog; it is
     * cleared on denial, on an existing file, or after a matching download event.
     */
    private var toastIfExists = false
    /**
     * When true, startDownload returns silently if the external file exists, and a failed copy
     * reports the download error text instead of the set error text.
     */
    private var skipIfExists = false
    /**
     * The ringtone most recently handed to the downloader; the download event handler only copies
     * files for an event whose id equals this ringtone's id.
     */
    private var currentRingtone: RingtoneData? = null
    /**
     * Raised while the next track is chosen in playReceiver and lowered once the selection and
     * timer are updated.
     */
    private var switchingTrack = false
    /**
     * Starts empty and is filled by fetchIndexPage or fetchSearchPage; setupRecyclerView attaches
     * it to the list.
     */
    private val adapter: RingtoneListAdapter by lazy {
        RingtoneListAdapter(requireContext(), ArrayList<RingtoneData>())
    }
    /**
     * Holds the current page request so that a new fetch can dispose the old one.
     */
    private var pageDisposable: io.reactivex.disposables.Disposable? = null
    /**
     * Holds the 500 ms progress ticker, one at a time, disposed on restart and in onDestroy.
     */
    private var progressDisposable: io.reactivex.disposables.Disposable? = null
    /**
     * Non-cancelable spinner dialog with a small text label on top of it, shown by startDownload
     * and closed by dismissLoading once a download event arrives.
     */
    private val loadingDialog: AlertDialog by lazy {
        val frameLayout = FrameLayout(requireContext())
        val progressBar = ProgressBar(requireContext(), null, android.R.attr.progressBarStyleLarge)
        val progressLayoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        progressLayoutParams.gravity = Gravity.CENTER
        // The 20 dp margin is converted to pixels for the current screen density before it is
        // applied on all four sides.
        val margin = DensityUtil.dpToPx(requireContext(), 20F)
        progressLayoutParams.setMargins(margin, margin, margin, margin)
        progressBar.layoutParams = progressLayoutParams
        frameLayout.addView(progressBar)

        val textView = TextView(requireContext())
        textView.text = "下载中..."
        textView.textSize = 10F
        textView.setTextColor(ContextCompat.getColor(requireContext(), android.R.color.black))
        val textLayoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        textLayoutParams.gravity = Gravity.CENTER
        textView.layoutParams = textLayoutParams
        frameLayout.addView(textView)

        AlertDialog.Builder(requireContext())
                .setView(frameLayout)
                .setCancelable(false).create()
    }
    /**
     * Shown when storage permission is granted but Settings.System.canWrite is false, because
     * setting a system ringtone needs that access.
     */
    private val permissionDialog: AlertDialog by lazy {
        AlertDialog.Builder(requireContext())
                .setTitle("权限申请")
                .setMessage("设置铃声需要读取系统设置权限，请打开权限")
                .setPositiveButton("好的") { dialog, _ ->
                    if (Build.VERSION.SDK_INT >= 23) {
                        // On API 23 and up the positive button opens the write-settings screen
                        // scoped to this app's package through a package: data URI; the dialog is
                        // dismissed in either case.
                        requireActivity().startActivity(
                                Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                                        .setData(Uri.parse("package:${requireActivity().packageName}")))
                    }
                    dialog.dismiss()
                }.setNegativeButton("不用了") { dialog, _ -> dialog.dismiss() }
                .setCancelable(false).create()
    }
    /**
     * Created once and reused by showUserSetDialog. The listener receives the ringtone the dialog
     * was given together with an event code, and returns early on a null ringtone.
     */
    private val userSetDialog: RingtoneUserSetDialogFragment by lazy {
        RingtoneUserSetDialogFragment().apply {
            setListener { localRingtone, userEvent ->
                if (localRingtone == null) {
                    return@setListener
                }
                // event codes sent by the dialog; the second argument of setSystemRingtone is the RingtoneManager type
                when (userEvent) {
                    65282 -> {
                        // Each system-sound branch passes the copy at the external path, which the
                        // download handler or downloadRingtone has already made sure exists,
                        // together with the ringtone title.
                        RingtoneUtils.setSystemRingtone(requireContext(), RingtoneManager.TYPE_RINGTONE,
                                RingtoneDownloader.getExternalPath(requireContext(), localRingtone), localRingtone.title)
                    }
                    65283 -> {
                        RingtoneUtils.setSystemRingtone(requireContext(), RingtoneManager.TYPE_ALARM,
                                RingtoneDownloader.getExternalPath(requireContext(), localRingtone), localRingtone.title)
                    }
                    // Both codes map to the notification type.
                    65284,
                    65285 -> {
                        RingtoneUtils.setSystemRingtone(requireContext(), RingtoneManager.TYPE_NOTIFICATION,
                                RingtoneDownloader.getExternalPath(requireContext(), localRingtone), localRingtone.title)
                    }
                    65286 -> {
                        // Goes through two checks: first the PermissionRequestDialog in
                        // checkContactsPermission, then on API 23 and up the BaseActivity request
                        // inside openContactsPicker.
                        checkContactsPermission {
                            openContactsPicker(localRingtone)
                        }
                    }
                }
            }
        }
    }

    /**
     * Wires the adapter callbacks and the refresh and load-more handlers. It reads rootView, so it
     * must run after onCreateView.
     */
    private fun initListeners() {
        adapter.setOnItemClickListener { position, _ ->
            val ringtone = adapter.getData()?.get(position)
            ringtone?.let {
                // split("") begins with an empty piece, so piece 2 is the second flag character of
                // tfns; a zero there marks a ringtone without preview
                if (ringtone.tfns.split("")[2].toInt() == 0) {
                    ToastTool.showWhiteToast(requireContext(), "当前歌曲不支持试听")
                } else {
                    // Tapping the selected row again clears the selection and pauses. Tapping
                    // another row selects it, restarts the progress ticker for it and asks for
                    // playback.
                    if (adapter.getSelectedPosition() == position) {
                        adapter.setSelectedPosition(-1)
                        sendPauseBroadcast()
                    } else {
                        adapter.setSelectedPosition(position)
                        startProgressTimer(position)
                        // The tag sent with the audio is the category if set, otherwise the
                        // keyword; playReceiver later compares incoming tags against the same
                        // value.
                        playAudio(ringtone.audiourl, if (category.isNotBlank()) category else keyword)
                    }
                }
            }
        }
        // On API 23 and up, storage permission comes first and write-settings access second; below
        // 23 the download starts at once.
        adapter.setSetRingtoneCallback { ringtone ->
            if (Build.VERSION.SDK_INT >= 23) {
                val perms = arrayOf(
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_EXTERNAL_STORAGE")
                (requireActivity() as BaseActivity).requestPermissions(requireActivity(), perms, object : BaseActivity.PermissionCallback {
                    override fun onAllPermissionsGranted() {
                        if (!Settings.System.canWrite(requireContext())) {
                            permissionDialog.show()
                        } else {
                            downloadRingtone(ringtone)
                        }
                    }

                    override fun onPermissionsDenied(deniedPermissions: List<String>) {
                        ToastTool.showWhiteToast(requireContext(), "需要读取权限才能下载铃声并设置，请同意")
                    }
                })
            } else {
                downloadRingtone(ringtone)
            }
        }
        // The flag is raised before the permission request so that both startDownload and the
        // download handler take the toast path.
        adapter.setFavoriteCallback { ringtone ->
            toastIfExists = true
            if (Build.VERSION.SDK_INT >= 23) {
                val perms = arrayOf(
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_EXTERNAL_STORAGE")
                (requireActivity() as BaseActivity).requestPermissions(requireActivity(), perms, object : BaseActivity.PermissionCallback {
                    override fun onAllPermissionsGranted() {
                        startDownload(ringtone)
                    }

                    override fun onPermissionsDenied(deniedPermissions: List<String>) {
                        toastIfExists = false
                        ToastTool.showWhiteToast(requireContext(), "需要读取权限才能下载铃声，请同意")
                    }
                })
            } else {
                startDownload(ringtone)
            }
        }
        // Refresh resets to page 0 and refetches; finishRefresh is called at once rather than when
        // data arrives, and any preview is cleared and paused.
        rootView.findViewById<SmartRefreshLayout>(R.id.srlRingtone).setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener {
            pageIndex = 0
            if (category.isNotBlank()) {
                fetchIndexPage(pageIndex)
            } else if (keyword.isNotBlank()) {
                fetchSearchPage(pageIndex)
            }
            it.finishRefresh()
            adapter.setSelectedPosition(-1)
            sendPauseBroadcast()
        })
        // finishLoadMore is also called at once; the no-more-data state is set later by the fetch
        // when an empty page comes back.
        rootView.findViewById<SmartRefreshLayout>(R.id.srlRingtone).setOnLoadMoreListener(com.scwang.smartrefresh.layout.listener.OnLoadMoreListener {
            pageIndex++
            if (category.isNotBlank()) {
                fetchIndexPage(pageIndex)
            } else if (keyword.isNotBlank()) {
                fetchSearchPage(pageIndex)
            }
            it.finishLoadMore()
        })
    }

    /**
     * The subscription is keyed on this fragment and removed by RxEventBus.unregister in
     * onDestroy.
     */
    private fun subscribeDownloadEvents() {
        RxEventBus.getInstance().subscribe(this, RingtoneDownloadSucceedEvent::class.java, Consumer<RingtoneDownloadSucceedEvent> { event ->
            currentRingtone?.let {
                // Events for other ids are ignored here, but dismissLoading below still runs for
                // them.
                if (TextUtils.equals(it.id, event.id)) {
                    // The downloader writes to the local path; the file is then copied to the
                    // external path, with parent directories created as needed.
                    val localFile = File(RingtoneDownloader.getLocalPath(requireContext(), it))
                    val externalFile = File(RingtoneDownloader.getExternalPath(requireContext(), it))
                    if (!externalFile.parentFile.exists()) {
                        externalFile.parentFile.mkdirs()
                    }
                    if (!externalFile.exists()) {
                        externalFile.delete()
                    }
                    externalFile.createNewFile()
                    // A callback code of 0 counts as success. On success the favorite path shows
                    // the external file path in a toast, and the set path opens the user-set
                    // dialog.
                    RingtoneDownloader.copyFile(localFile, externalFile) { code ->
                        if (code == 0) {
                            if (!toastIfExists) {
                                showUserSetDialog(it)
                                return@copyFile
                            } else {
                                ToastTool.showWhiteToast(requireContext(), "下载歌曲成功，请查看${externalFile.absolutePath}")
                            }
                        } else {
                            // The error text depends on the flags: download error for favorite or
                            // skip mode, set error otherwise.
                            ToastTool.showWhiteToast(requireContext(), if (toastIfExists || skipIfExists) "下载出错" else "设置铃声出错")
                        }
                    }
                    // The flags are cleared and the local download removed once copyFile has been
                    // called.
                    toastIfExists = false
                    skipIfExists = false
                    localFile.delete()
                }
            }
            // Runs for every event, matching or not.
            dismissLoading()
        }, Consumer<Throwable> {
            Log.e(logTag, "send download rx", it)
        }, null)
    }

    /**
     * Reading isShowing builds the lazy dialog if it has never been shown.
     */
    private fun dismissLoading() {
        if (loadingDialog.isShowing) {
            loadingDialog.dismiss()
        }
    }

    /**
     * Undoes onViewCreated: unregisters the receiver registered in setupRecyclerView, pauses
     * playback, disposes both subscriptions and leaves the event bus.
     */
    override fun onDestroy() {
        super.onDestroy()
        requireContext().unregisterReceiver(playReceiver)
        sendPauseBroadcast()
        pageDisposable?.dispose()
        pageDisposable = null
        progressDisposable?.dispose()
        progressDisposable = null
        RxEventBus.getInstance().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Called wherever the selection is cleared: on re-tap, refresh, the stop and play.other
     * actions, and in onDestroy.
     */
    private fun sendPauseBroadcast() {
        requireContext().sendBroadcast(Intent("action.ringtone.pause"))
    }

    /**
     * Lazy, so the same instance is registered in setupRecyclerView and unregistered in onDestroy.
     */
    private val playReceiver: BroadcastReceiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                when (intent?.action) {
                    "action.ringtone.play" -> {
                        // On the play action, nothing happens if the tag matches this fragment's
                        // non-blank category or keyword, or if both are blank. Example: category
                        // "a" with tag "a" returns, while tag "b" clears this list's selection
                        // because another list is now playing.
                        val audioCategory = intent?.getStringExtra("param.ringtone.audio.category")
                        if ((category.isBlank() || TextUtils.equals(category, audioCategory)) &&
                                (keyword.isBlank() || TextUtils.equals(keyword, audioCategory))) {
                            return
                        } else {
                            adapter.setSelectedPosition(-1)
                        }
                    }
                    "action.ringtone.stop" -> {
                        sendPauseBroadcast()
                        adapter.setSelectedPosition(-1)
                    }
                    "action.ringtone.play.next" -> {
                        val audioCategory = intent?.getStringExtra("param.ringtone.audio.category")
                        // Only the fragment whose category or keyword matches the tag of the
                        // playing audio advances to the next track. The switchingTrack flag is
                        // checked only for the keyword case.
                        if ((category.isNotBlank() && TextUtils.equals(category, audioCategory)) ||
                                (keyword.isNotBlank() && TextUtils.equals(keyword, audioCategory) && !switchingTrack)) {
                            // With no data there is no track to advance to.
                            if (adapter.getData()?.isNotEmpty() != true) {
                                return
                            }
                            switchingTrack = true
                            val position = adapter.getSelectedPosition()
                            // Wraps to the start after the last row: the selected position is a
                            // data index, so with 10 items a selected position of 9 or more gives
                            // 0, otherwise position + 1.
                            val playPosition = if (position >= adapter.getData()!!.size - 1) {
                                0
                            } else {
                                position + 1
                            }
                            // With nothing selected the position is -1, so the next track is row
                            // 0. The service gets the next URL, and this list selects that row and
                            // restarts the progress ticker for it.
                            requireContext().sendBroadcast(Intent("action.ringtone.next")
                                    .putExtra("param.ringtone.next.audio.url", adapter.getData()?.get(playPosition)?.audiourl))
                            adapter.setSelectedPosition(playPosition)
                            startProgressTimer(playPosition)
                            switchingTrack = false
                        }
                    }
                    "action.ringtone.play.other" -> {
                        adapter.setSelectedPosition(-1)
                        sendPauseBroadcast()
                    }
                }
            }
        }
    }

    /**
     * Collects the contact permission group only when a contact permission is missing, and shows
     * it in PermissionRequestDialog through the child fragment manager. If nothing is missing,
     * including below API 23 through hasPermission, onGranted runs at once; denial is silent.
     */
    private fun checkContactsPermission(onGranted: () -> Unit) {
        val permissionGroups = arrayListOf<PermissionItem>()
        if (!hasPermission(Manifest.permission.READ_CONTACTS) ||
                !hasPermission(Manifest.permission.WRITE_CONTACTS)) {
            permissionGroups.add(PermissionItem(
                    getString(R.string.permission_contacts_title),
                    getString(R.string.permission_contacts_description),
                    listOf(Manifest.permission.READ_CONTACTS,
                            Manifest.permission.WRITE_CONTACTS)
            ))
        }
        if (permissionGroups.isNotEmpty()) {
            PermissionRequestDialog.newInstance(permissionGroups, true).apply {
                setResultCallback(object : BaseActivity.PermissionCallback {
                    override fun onAllPermissionsGranted() {
                        onGranted()
                    }

                    override fun onPermissionsDenied(deniedPermissions: List<String>) {
                    }
                })
            }.show(childFragmentManager, "permission")
        } else {
            onGranted()
        }
    }

    /**
     * On API 23 and up, asks for contact permissions through BaseActivity before opening
     * RingtoneContactsActivity with the ringtone; below 23 it opens the activity directly.
     */
    private fun openContactsPicker(ringtone: RingtoneData) {
        if (Build.VERSION.SDK_INT >= 23) {
            val perms = arrayOf(
                    "android.permission.READ_CONTACTS",
                    "android.permission.WRITE_CONTACTS")
            (requireActivity() as BaseActivity).requestPermissions(requireActivity(), perms,
                    object : BaseActivity.PermissionCallback {
                        override fun onAllPermissionsGranted() {
                            RingtoneContactsActivity.start(requireContext(), ringtone)
                        }

                        override fun onPermissionsDenied(deniedPermissions: List<String>) {
                            ToastTool.showWhiteToast(requireContext(), "需要联系人权限才可设置，请同意")
                        }
                    })
        } else {
            RingtoneContactsActivity.start(requireContext(), ringtone)
        }
    }

    /**
     * Each factory stores just one of the two argument keys; setupRecyclerView reads both and
     * falls back to an empty string.
     */
    companion object Factory {

        @JvmStatic
        fun newByCategory(categoryId: String): RingtoneListFragment {
            return RingtoneListFragment().apply {
                arguments = Bundle().apply {
                    putString("category", categoryId)
                }
            }
        }

        fun newByKeyword(keyword: String): RingtoneListFragment {
            return RingtoneListFragment().apply {
                arguments = Bundle().apply {
                    putString("keyword", keyword)
                }
            }
        }
    }

    /**
     * rootView is kept because initListeners, the fetch handlers and the progress ticker look up
     * views through it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.fragment_ringtone_list, container, false)
        return rootView
    }

    /**
     * Order matters: setupRecyclerView reads the arguments that the listeners and fetches depend
     * on, and attaches the adapter before the listeners are wired.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireContext().startService(Intent(requireContext(), RingtonePlayService::class.java))
        setupRecyclerView(view)
        initListeners()
        subscribeDownloadEvents()
    }

    /**
     * Besides the list, this registers playReceiver for the four playback actions, copies the
     * arguments into category and keyword, and loads page 0.
     */
    private fun setupRecyclerView(rootView: View) {
        requireContext().registerReceiver(playReceiver, IntentFilter().apply {
            addAction("action.ringtone.play.next")
            addAction("action.ringtone.play.other")
            addAction("action.ringtone.play")
            addAction("action.ringtone.stop")
        })
        arguments?.let {
            category = it.getString("category") ?: ""
            keyword = it.getString("keyword") ?: ""
        }
        rootView.findViewById<RecyclerView>(R.id.rvRingtoneList).adapter = adapter
        rootView.findViewById<RecyclerView>(R.id.rvRingtoneList).setHasFixedSize(true)
        if (category.isNotBlank()) {
            fetchIndexPage(pageIndex)
            // For this one category id a header is added with shortcut images that open other
            // category pages and a search field; fetchIndexPage also prepends the asset list for
            // the same id.
            if (category == "243345") {
                val headerView = LayoutInflater.from(requireContext()).inflate(R.layout.ringtone_header_index,
                        rootView.findViewById<RecyclerView>(R.id.rvRingtoneList), false)
                headerView.findViewById<ImageView>(R.id.ivRingtone).setOnClickListener {
                    openCategoryPage("彩铃", "彩铃", "")
                }
                headerView.findViewById<ImageView>(R.id.ivCalling).setOnClickListener {
                    openCategoryPage("来电", "", "245621")
                }
                headerView.findViewById<ImageView>(R.id.ivAlert).setOnClickListener {
                    openCategoryPage("闹铃", "", "245629")
                }
                headerView.findViewById<ImageView>(R.id.ivMessage).setOnClickListener {
                    openCategoryPage("短信", "", "245625")
                }
                headerView.findViewById<TextView>(R.id.tvSearch).setOnClickListener {
                    headerView.context.startActivity(Intent(headerView.context, RingtoneSearchActivity::class.java))
                }
                // The header shifts adapter positions, which startProgressTimer corrects with
                // getHeaderCount.
                adapter.addHeaderView(headerView)
            }
        } else if (keyword.isNotBlank()) {
            fetchSearchPage(pageIndex)
        }
    }

    private fun openCategoryPage(title: String, cid: String, cid2: String) {
        RingtoneDiffCategoryActivity.launcher.launch(requireContext(), title, cid, cid2)
    }

    /**
     * A non-empty external copy skips the download and goes straight to the set dialog. Example: a
     * 0-byte file is deleted and recreated empty, and then the download starts.
     */
    private fun downloadRingtone(ringtone: RingtoneData) {
        val externalFile = File(RingtoneDownloader.getExternalPath(requireContext(), ringtone))
        if (!externalFile.parentFile.exists()) {
            externalFile.parentFile.mkdirs()
        }
        if (externalFile.exists() && externalFile.length() > 0L) {
            showUserSetDialog(ringtone)
        } else {
            if (externalFile.delete()) {
                externalFile.createNewFile()
            }
            startDownload(ringtone)
        }
    }

    /**
     * Reuses the single lazy dialog instance, giving it the ringtone before showing it under the
     * tag "ringtone".
     */
    private fun showUserSetDialog(ringtone: RingtoneData) {
        userSetDialog.setRingtoneData(ringtone).show(childFragmentManager, "ringtone")
    }

    /**
     * currentRingtone is set just before enqueueing so that the download event handler can match
     * the finished download by id.
     */
    private fun startDownload(ringtone: RingtoneData) {
        // Favorite path: an existing file only shows a toast and nothing is downloaded; the flag is
        // cleared, as after every other download.
        if (toastIfExists) {
            val externalFile = File(RingtoneDownloader.getExternalPath(requireContext(), ringtone))
            if (externalFile.exists()) {
                ToastTool.showWhiteToast(requireContext(), "歌曲已经存在")
                toastIfExists = false
                return
            }
        }
        if (skipIfExists) {
            val externalFile = File(RingtoneDownloader.getExternalPath(requireContext(), ringtone))
            if (externalFile.exists()) {
                return
            }
        }
        loadingDialog.show()
        // Any leftover local file is deleted before a new download; if the delete fails, only the
        // spinner is closed and the download is still enqueued.
        val localFile = File(RingtoneDownloader.getLocalPath(requireContext(), ringtone))
        if (localFile.exists()) {
            if (!localFile.delete()) {
                dismissLoading()
            }
        }
        currentRingtone = ringtone
        RingtoneDownloader.enqueueDownload(requireContext(), ringtone)
    }

    /**
     * Below API 23 every permission counts as granted.
     */
    private fun hasPermission(permission: String): Boolean {
        return Build.VERSION.SDK_INT < 23 ||
                ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Disposing the previous request means only the latest page result reaches the adapter. Page 0
     * replaces the data, later pages append, and an empty later page marks the end of the list.
     */
    private fun fetchIndexPage(page: Int) {
        pageDisposable?.dispose()
        pageDisposable = null
        pageDisposable = RingtoneRepository.fetchIndex(category, page)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(Consumer<RingtoneInfo> {
                    if (page == 0) {
                        if (category == "243345") {
                            val list = arrayListOf<RingtoneData>()
                            // When CallApplication.SHOW_AD is on, a list parsed with Gson from the
                            // asset special_songs.json goes before the first page of this
                            // category.
                            if (CallApplication.SHOW_AD) {
                                val specialJson = AssetReader.readAssetText(requireContext(), "special_songs.json")
                                list.addAll(com.google.gson.Gson().fromJson<ArrayList<RingtoneData>>(specialJson,
                                        object : com.google.gson.reflect.TypeToken<ArrayList<RingtoneData>>() {}.type))
                            }
                            list.addAll(it.data as ArrayList<RingtoneData>)
                            adapter.setData(list)
                        } else {
                            adapter.setData(it.data as ArrayList<RingtoneData>)
                        }
                    } else {
                        if (it.data.isNullOrEmpty()) {
                            rootView.findViewById<SmartRefreshLayout>(R.id.srlRingtone).finishLoadMoreWithNoMoreData()
                        } else {
                            adapter.addData(it.data as ArrayList<RingtoneData>)
                        }
                    }
                }, Consumer<Throwable> {
                    // Errors are only logged; the list keeps what it had.
                    Log.e(logTag, "fetchIndex", it)
                })
    }

    /**
     * Works the same way as fetchIndexPage but queries by keyword and never prepends the asset
     * list.
     */
    private fun fetchSearchPage(page: Int) {
        pageDisposable?.dispose()
        pageDisposable = null
        pageDisposable = RingtoneRepository.fetchSearch(keyword, page)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(Consumer<RingtoneInfo> {
                    if (page == 0) {
                        adapter.setData(it.data as ArrayList<RingtoneData>)
                    } else {
                        if (it.data.isNullOrEmpty()) {
                            rootView.findViewById<SmartRefreshLayout>(R.id.srlRingtone).finishLoadMoreWithNoMoreData()
                        } else {
                            adapter.addData(it.data as ArrayList<RingtoneData>)
                        }
                    }
                }, Consumer<Throwable> {
                    Log.e(logTag, "fetchSearch", it)
                })
    }

    /**
     * Starts the service if it is not running, then after 200 ms on the io scheduler broadcasts
     * the URL with its category or keyword tag. The timer's disposable is dropped, hence the lint
     * suppression.
     */
    @SuppressLint("CheckResult")
    private fun playAudio(audioUrl: String, audioCategory: String) {
        if (!RingtonePlayService.isRunning()) {
            requireContext().startService(Intent(requireContext(), RingtonePlayService::class.java))
        }
        io.reactivex.Flowable.timer(200L, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(Consumer<Long> {
                    requireContext().sendBroadcast(Intent("action.ringtone.play")
                            .putExtra("param.ringtone.audio.url", audioUrl)
                            .putExtra("param.ringtone.audio.category", audioCategory))
                })
    }

    /**
     * Error handler for the progress ticker.
     */
    private val ERROR_LOGGER = Consumer<Throwable> {
        Log.e("", "==error==$it")
    }

    private val logTag: String by lazy { RingtoneListFragment::class.java.simpleName }

    /**
     * Resets the service's playback position to 0 and then, every 500 ms on the main thread,
     * pushes the service position to the fold view of the selected row. Example: with one header
     * and position 3 the view is looked up at adapter position 4. A row that is off screen returns
     * null and is skipped.
     */
    private fun startProgressTimer(position: Int) {
        progressDisposable?.dispose()
        progressDisposable = null
        // The previous progress subscription is disposed first, so only the newly selected row
        // receives RingtonePlayService.getPlaybackPosition() values.
        RingtonePlayService.setPlaybackPosition(0)
        progressDisposable = io.reactivex.Flowable.interval(0L, 500L, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(Consumer<Long> {
                    val recyclerView = rootView.findViewById<RecyclerView>(R.id.rvRingtoneList)
                    val layoutManager = recyclerView.layoutManager
                    if (layoutManager != null) {
                        val foldView = layoutManager.findViewByPosition(adapter.getHeaderCount() + position)
                                ?.findViewById<View>(R.id.fvRingtone) as? RingtoneFoldView
                        foldView?.setRingtoneProgress(RingtonePlayService.getPlaybackPosition())
                    }
                }, ERROR_LOGGER)
    }
}
