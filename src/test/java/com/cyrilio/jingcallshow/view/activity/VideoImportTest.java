/*
 * Robolectric tests of importing a video from a share link (analyse, download, preview, set) and
 * from the local picker with its upload form, both reached from MainActivity's tools popup. Each
 * test starts the stub server on the port in HttpClients.baseUrl and gets a main screen from Host.
 * tearDown closes the screens, stops the server and clears allowMobileNetwork. Downloads never
 * really run: the tests read the shadow DownloadManager's queued requests, copy a stub file to the
 * destination themselves and broadcast the completion. Mobile data versus wifi decides whether a
 * download waits for consent.
 */
package com.cyrilio.jingcallshow.view.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.net.*;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyrilio.jingcallshow.*;
import com.cyrilio.jingcallshow.bean.VideoDataBean;
import com.cyrilio.jingcallshow.clipvideo.Constant;
import com.cyrilio.jingcallshow.clipvideo.record.VideoCropActivity;
import com.cyrilio.jingcallshow.dao.*;
import com.cyrilio.jingcallshow.event.NetworkChangeEvent;
import com.cyrilio.jingcallshow.network.HttpClients;
import com.cyrilio.jingcallshow.service.FileDownloadService;
import com.cyrilio.jingcallshow.util.*;

import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.*;
import java.util.Map;

import server.StubServer;

/** J31 a share link imported, then set; J32 the local video picker and the upload form. Both from MainActivity's tools popup. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class VideoImportTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each queued download is read back from this manager's shadow through its request ids.
     */
    private final DownloadManager downloads = app.getSystemService(DownloadManager.class);
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The port comes from the client's base URL, so the app's requests reach the stub server.
        StubServer.start(java.net.URI.create(HttpClients.baseUrl).getPort());
        main = Host.main();
    }

    @After
    public void tearDown() {
        Host.closeAll();
        StubServer.stop();
        // Reset after each test, so the next test starts with mobile downloads not allowed.
        CallApplication.allowMobileNetwork = false;
    }

    /** The screen that an item of the tools popup opens (0: the sheet itself, "share"). */
    private Intent tools(int item) {
        main.findViewById(R.id.tools).performClick();
        Host.tapPopup(item);
        return shadowOf(main).getNextStartedActivity();
    }

    private Activity submit(String link) {
        // With null the field is left as it is. The first test relies on this, because its link is
        // only on the clipboard.
        Activity screen = Host.open(TikTokLinkShareActivity.class, tools(R.id.share_tik_tok));
        if (link != null) ((TextView) screen.findViewById(R.id.link_content)).setText(link);
        screen.findViewById(R.id.submit_link).performClick();
        return screen;
    }

    @Test
    public void shareLinkIsAnalysedDownloadedAndItsPreviewSetsTheWallpaperAndTheCallShow() throws Exception {
        Robolectric.buildService(FileDownloadService.class, Host.startedService(FileDownloadService.class)).create();
        // Wifi is connected, so the download is queued without the consent dialog that mobile data
        // brings up in the next test.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText(null, "http://v.douyin.com/GybgKFE/"));
        Activity link = submit(null);
        Host.settle(() -> shadowOf(downloads).getRequestCount() > 0);

        // the host's part: the file arrives, the system broadcasts the completion
        long id = shadowOf(downloads).getRequestCount() - 1;
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        String video = HttpClients.baseUrl + "media/video/theme_1.mp4";
        assertEquals(video, shadowOf(request).getUri().toString());
        // The stub video is copied to the request's destination before the status is set and the
        // completion is broadcast with that id.
        Files.copy(Paths.get("stubs/server/media/video.mp4"), Paths.get(shadowOf(request).getDestination().getPath()));
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        ShadowLooper.idleMainLooper();

        Intent opened = shadowOf(link).getNextStartedActivity();
        String path = DownloadUtils.getVideoPathByUrl(app, video);
        assertEquals(path, opened.getStringExtra("com.cyrilio.callshow.file_path"));
        assertTrue(link.isFinishing());
        assertEquals(video, AnalysisStore.getLocalVideos().get(0).getNetUrl());
        // A network-change event after the download was queued must not queue the same URL a
        // second time.
        EventBus.getDefault().post(new NetworkChangeEvent(1)); // queued once: not again
        assertEquals(1, requests(video));

        Activity preview = Host.open(TikTokPreviewActivity.class, opened);
        preview.findViewById(R.id.set_no_water_marker_wallpaper).performClick();
        // The without-volume choice opens the live wallpaper picker and stores the downloaded path
        // as the wallpaper file.
        Host.tapPopup(R.id.set_without_volume);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, shadowOf(preview).getNextStartedActivity().getAction());
        assertEquals(path, CallShowPrefs.getWallpaperFilePath(app));

        Host.grantAll();
        preview.findViewById(R.id.set_no_water_marker_call_show).performClick();
        Host.tapPopup(R.id.set_as_default);
        Host.tapPopup(R.id.keep_ringtone);
        // The call show is stored by the local path, and the video file for that path must exist.
        assertEquals(path, SharedPrefsHelper.getString(app, "selected_url"));
        assertTrue(new File(DownloadUtils.getVideoPathByUrl(app, path)).exists()); // what the call window plays
    }

    /** The download requests of that url so far. */
    private long requests(String url) {
        // Counts every queued request whose URI equals the URL, by scanning all ids from 0 to the
        // count.
        return java.util.stream.LongStream.range(0, shadowOf(downloads).getRequestCount())
                .filter(id -> url.equals(shadowOf(shadowOf(downloads).getRequest(id)).getUri().toString())).count();
    }

    private static boolean ownedBy(Dialog dialog, Activity screen) {
        // Walks down the ContextWrapper chain until it reaches the screen. A null dialog, or a
        // chain that ends elsewhere, gives false.
        Context context = dialog == null ? null : dialog.getContext();
        while (context instanceof ContextWrapper && context != screen) context = ((ContextWrapper) context).getBaseContext();
        return context == screen;
    }

    @Test
    public void onMobileDataTheDownloadWaitsForTheUsersConsent() throws Exception {
        Activity link = submit("http://v.douyin.com/GybgKFE/"); // the host's network: mobile data
        Host.settle(() -> ownedBy(ShadowDialog.getLatestDialog(), link));
        android.support.v7.app.AlertDialog hint = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        String video = HttpClients.baseUrl + "media/video/theme_1.mp4";
        // A network-change event alone must not start the download while the consent dialog waits.
        EventBus.getDefault().post(new NetworkChangeEvent(0));
        assertEquals(0, requests(video));
        // Only the dialog's positive button lets the single request through.
        hint.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, requests(video));
    }

    @Test
    public void replacingTheRingtoneLeavesNoProgressDialogShowing() throws Exception {
        Host.grantAll();
        Host.Rows.register(MediaStore.AUTHORITY, "_id", Host.row("_id", 1)); // the host's media store
        TikTokPreviewActivity.start(main, Host.downloaded(HttpClients.baseUrl + "media/video/theme_3.mp4"));
        Activity preview = Host.open(TikTokPreviewActivity.class, shadowOf(main).getNextStartedActivity());
        preview.findViewById(R.id.set_no_water_marker_call_show).performClick();
        Host.tapPopup(R.id.set_as_default);
        Host.tapPopup(R.id.replace_ringtone);
        // Once selected_url is set the replace has finished, and no ProgressDialog may still be
        // showing.
        Host.settle(() -> !SharedPrefsHelper.getString(app, "selected_url").isEmpty());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
    }

    @Test
    public void emptyFieldBadLinkAndUnknownVideoStartNoDownload() throws Exception {
        submit(null);
        assertEquals("请输入内容再提交", ShadowToast.getTextOfLatestToast());
        // The https form of the link is expected to be rejected with the bad-link toast.
        submit("https://v.douyin.com/GybgKFE/");
        assertEquals("输入的链接有误，请检查", ShadowToast.getTextOfLatestToast());

        // A well-formed link that the server does not know shows the busy view until the analysis
        // fails, and nothing is queued.
        View busy = submit("http://v.douyin.com/NoSuch1/").findViewById(R.id.uploading);
        assertEquals(View.VISIBLE, busy.getVisibility());
        Host.settle(() -> busy.getVisibility() == View.GONE);
        assertEquals(View.GONE, busy.getVisibility());
        assertEquals(0, shadowOf(downloads).getRequestCount());
    }

    /** The picker of that tools item, listed on opening and again for "all videos"; the first video picked. */
    private Intent pick(int item) throws Exception {
        VideosActivity picker = Host.open(VideosActivity.class, tools(item));
        RecyclerView grid = picker.findViewById(R.id.rv);
        // Round 0 waits for the listing done on opening. Round 1 picks "all videos" from the menu
        // and waits for the grid to fill again.
        for (int i = 0; i < 2; i++) {
            if (i > 0) shadowOf(picker).clickMenuItem(R.id.item_all_videos);
            Host.settle(() -> grid.getAdapter().getItemCount() > 0);
        }
        ShadowLooper.idleMainLooper();
        // Exactly one item is expected from the two registered rows: the one under a second is
        // left out.
        assertEquals(1, grid.getAdapter().getItemCount());

        grid.getChildAt(0).performClick();
        Intent crop = shadowOf(picker).getNextStartedActivity();
        // The pick is copied into Constant.PIC_FILE under the same file name before cropping.
        assertEquals(Constant.PIC_FILE + "/clip.mp4", crop.getStringExtra("mCurrentVideoPath"));
        Activity cropScreen = Host.open(VideoCropActivity.class, crop);
        cropScreen.findViewById(R.id.crop_next).performClick();
        return shadowOf(cropScreen).getNextStartedActivity();
    }

    @Test
    public void pickerListsTheMediaStoreVideosOnceEachAndAPickReachesTheScreenForItsAction() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        File clip = new File(app.getExternalFilesDir(null), "clip.mp4");
        Files.copy(Paths.get("stubs/server/media/video.mp4"), clip.toPath());
        // The array alternates column names and values for Host.row.
        Object[] columns = {"_id", 1, "_data", clip.getPath(), "_size", 1000, "title", "", "album", "", "artist", "",
                "_display_name", "", "mime_type", "", "resolution", "", "date_added", "", "date_modified", ""};
        // Both rows share the same columns, _id included; only the duration set below differs.
        Map<String, Object> video = Host.row(columns), shortVideo = Host.row(columns);
        video.put("duration", 5000);
        shortVideo.put("duration", 900); // under one second: left out
        Host.Rows.register(MediaStore.AUTHORITY, "_id", video, shortVideo);
        String copy = Constant.PIC_FILE + "/clip.mp4";

        Intent wallpaper = pick(R.id.local_wallpaper);
        assertEquals(ThemePreviewActivity.class.getName(), wallpaper.getComponent().getClassName());
        VideoDataBean theme = wallpaper.<VideoDataBean>getParcelableArrayListExtra("com.cyrilio.callshow.theme_list").get(0);
        assertEquals(copy, theme.getVideo());
        assertTrue(new File(DownloadUtils.getVideoPathByUrl(app, copy)).exists());

        // Item 0 is the share item, so this pick ends at the upload form instead of the theme
        // preview.
        Intent share = pick(0);
        assertEquals(ThemeUploadActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(copy, share.getStringExtra("com.cyrilio.callshow.video_file_path"));

        ThemeUploadActivity form = Host.open(ThemeUploadActivity.class, share);
        ((TextView) form.findViewById(R.id.upload_description)).setText("我的视频");
        ((RecyclerView) form.findViewById(R.id.category_tags)).getChildAt(1).performClick();
        form.findViewById(R.id.ensure_upload).performClick();
        Host.settle(form::isFinishing);
        assertTrue(form.isFinishing());
        // The uploads the server recorded are read from the object StubServer.start returns for
        // the same port.
        StubServer.Upload upload = StubServer.start(java.net.URI.create(HttpClients.baseUrl).getPort()).uploads.get(0);
        assertArrayEquals(Files.readAllBytes(Paths.get(copy)), upload.video);
        assertEquals("我的视频", upload.description);
        assertEquals(form.getResources().getStringArray(R.array.upload_tags)[1], upload.tag);
    }
}
