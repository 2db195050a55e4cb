/*
 * Tests MainActivity's tools popup, the ringtone success dialog and the two background services it
 * starts. The stub server runs once for the whole class. Before each test a fresh MainActivity
 * opens with loadInterstitial false, and the test registers itself on EventBus. Network types,
 * finished download URLs and exceptions thrown by other subscribers go into events in the order
 * they arrive, and the tests compare that list whole, so an unexpected event or subscriber
 * exception makes it differ. create() finds the start intent of a given service among those
 * MainActivity started and builds the service from it.
 */
package com.cyrilio.jingcallshow.view.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.net.*;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.PopupWindow;

import com.cyrilio.jingcallshow.Host;
import com.cyrilio.jingcallshow.R;
import com.cyrilio.jingcallshow.bean.SetRingtoneSuccessEvent;
import com.cyrilio.jingcallshow.bean.VideoDataBean;
import com.cyrilio.jingcallshow.event.*;
import com.cyrilio.jingcallshow.network.HttpClients;
import com.cyrilio.jingcallshow.service.*;
import com.cyrilio.jingcallshow.util.DownloadUtils;
import com.cyrilio.jingcallshow.util.RxEventBus;

import org.greenrobot.eventbus.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.net.URI;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.TimeUnit;

import server.StubServer;

/** J3: the main screen's tools popup and the two background services it starts. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the three subscribers below and compared whole, so any extra or missing event
     * fails a test.
     */
    private final List<Object> events = new ArrayList<>();
    private ActivityController<MainActivity> main;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start(URI.create(HttpClients.baseUrl).getPort());
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void open() {
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("loadInterstitial", false)).setup();
        // Registration follows setup, so events posted while the screen starts are not recorded.
        EventBus.getDefault().register(this);
    }

    @After
    public void close() {
        // Unregistering first keeps the destroyed screen's last posts out of events and leaves the
        // bus free for the next test.
        EventBus.getDefault().unregister(this);
        main.destroy();
    }

    @Subscribe
    public void on(NetworkChangeEvent event) {
        events.add(event.getNetworkType());
    }

    @Subscribe
    public void on(DownloadFinishEvent event) {
        events.add(event.getUrl());
    }

    @Subscribe
    public void on(SubscriberExceptionEvent event) {
        // EventBus posts this event when another subscriber throws, so such a failure shows up in
        // events.
        events.add(event.throwable);
    }

    /** Creates the service from the intent MainActivity started it with. */
    private void create(Class<? extends Service> cls) {
        Intent intent;
        // Started services are taken in order until one matches; any before it are dropped, and if
        // none matches the null intent throws.
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(cls.getName()));
        Robolectric.buildService(cls, intent).create();
    }

    @Test
    public void toolsPopupEntriesStartTheirScreens() {
        int[] entries = {R.id.local_wallpaper, R.id.share_tik_tok, 0}; // 0: the sheet itself (the share entry)
        Class<?>[] screens = {VideosActivity.class, TikTokLinkShareActivity.class, VideosActivity.class};
        String[] actions = {"wallpaper", null, "share"};
        for (int i = 0; i < 3; i++) {
            main.get().findViewById(R.id.tools).performClick();
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            View sheet = popup.getContentView();
            (entries[i] == 0 ? sheet : sheet.findViewById(entries[i])).performClick();
            Intent started = shadowOf(main.get()).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals(actions[i], started.getStringExtra("action"));
            // Each entry closes the popup, so the next round opens it again.
            assertFalse(popup.isShowing());
        }
    }

    @Test
    public void ringtoneSuccessDialogOfAScreenLeftWithinItsDelayShowsOnReturn() throws Exception {
        Thread.sleep(200); // the screen subscribes to the bus on an io thread
        // The success event reaches the screen, and the screen is stopped before the dialog's
        // delay has passed.
        RxEventBus.getInstance().postEvent(new SetRingtoneSuccessEvent());
        ShadowLooper.idleMainLooper();
        main.pause().saveInstanceState(new Bundle()).stop(); // e.g. the Home key
        // The delay runs out while the screen is stopped; the dialog must appear only after
        // restart and resume.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        main.restart().resume();
        DialogFragment dialog = (DialogFragment) main.get().getSupportFragmentManager().findFragmentByTag("ringtone_success");
        assertTrue(dialog.getDialog().isShowing());
    }

    @Test
    public void finishedVideoDownloadIsRenamedAndAnnounced() throws Exception {
        create(FileDownloadService.class);
        VideoDataBean video = new VideoDataBean();
        video.setVideo(HttpClients.baseUrl + "media/video/theme_1.mp4");
        // Only the video URL is set; it alone decides the download and the final path.
        long id = DownloadUtils.downloadVideo(app, video);
        // The host's part: the file arrives and DownloadManager announces it.
        ShadowDownloadManager.ShadowRequest request =
                shadowOf(shadowOf(app.getSystemService(DownloadManager.class)).getRequest(id));
        File temp = new File(request.getDestination().getPath());
        temp.getParentFile().mkdirs();
        Files.copy(Paths.get("stubs/server/media/video.mp4"), temp.toPath());
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // The broadcast id matches the request, so the service finds the finished download.
        ShadowLooper.idleMainLooper();

        String path = DownloadUtils.getVideoPath(app, video);
        // Exactly one event, the final path: the temporary file was moved there and is gone.
        assertEquals(Arrays.asList(path), events);
        assertTrue(new File(path).exists());
        assertFalse(temp.exists());
    }

    @Test
    public void connectivityChangesPostTheNetworkType() {
        create(NetworkStateDetectorService.class);
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        shadowOf(manager).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        // Wi-Fi is posted as 1, and no active network as -1.
        assertEquals(Arrays.asList(1, -1), events);
    }

    @Test
    public void networkChangeBeforeTheExploreFeedHasAVideoIsIgnored() throws Exception {
        StubServer.stop(); // this main screen's first explore request fails
        ActivityController<MainActivity> offline = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("loadInterstitial", false)).setup();
        // Waits until the explore fragment logs its failed request.
        Host.settle(() -> !ShadowLog.getLogsForTag("SubExploreFragment").isEmpty());
        EventBus.getDefault().post(new NetworkChangeEvent(0));
        offline.destroy();
        // The class-level server was stopped above and later tests need it.
        startServer();
        // Only this test's subscriber saw the type; no subscriber exception reached the list.
        assertEquals(Arrays.asList(0), events);
    }
}
