/*
 * Robolectric tests for the video preview pagers, setting a theme as call show or ringtone,
 * choosing a live wallpaper, and the explore feed. A preview opens on the first page of category
 * 2's themes, with chosen videos copied beforehand to the path the app reads, so they count as
 * downloaded. wifi() makes the active network Wi-Fi, so pages play and download without asking
 * about mobile data. The tests do the system's part by hand: they copy files where DownloadManager
 * would put them, mark requests successful, send the completion broadcast, and fill in settings,
 * permissions and content-resolver rows. Playback is judged by JZMediaManager's current data
 * source, and downloads by ShadowDownloadManager's request count.
 */
package com.cyrilio.jingcallshow.view;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.*;
import android.media.RingtoneManager;
import android.os.Environment;
import android.provider.*;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyrilio.jingcallshow.CallApplication;
import com.cyrilio.jingcallshow.Host;
import com.cyrilio.jingcallshow.R;
import com.cyrilio.jingcallshow.api.ThemeApi;
import com.cyrilio.jingcallshow.bean.*;
import com.cyrilio.jingcallshow.dao.*;
import com.cyrilio.jingcallshow.event.NetworkChangeEvent;
import com.cyrilio.jingcallshow.service.*;
import com.cyrilio.jingcallshow.util.DownloadUtils;
import com.cyrilio.jingcallshow.util.RingtoneInstaller;
import com.cyrilio.jingcallshow.view.activity.HotSummaryPreviewActivity;
import com.cyrilio.jingcallshow.view.activity.ThemePreviewActivity;
import com.demo.kuky.thirdadpart.AdRepository;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.Files;
import java.util.*;

import cn.jzvd.JZMediaManager;

/** J4, J14, J15, J17: the video pages (play, download, like), set as call show, live wallpaper; the explore feed. */
@RunWith(RobolectricTestRunner.class)
public class ThemePreviewTest extends Screens {
    /**
     * A relative path, resolved against the working directory the tests run in.
     */
    private static final File VIDEO = new File("stubs/server/media/video.mp4");
    /**
     * Fetched once for each test instance; pages, file paths and like counts all index into this
     * list.
     */
    private final List<VideoDataBean> themes = themes(ThemeApi.getInstance().getCategoryThemes(2, 1));

    @After
    public void resetFlag() {
        // The allowance is a static field, so it is cleared after each test to keep one test's
        // choice from reaching the next.
        CallApplication.allowMobileNetwork = false;
    }

    /**
     * A connected Wi-Fi NetworkInfo becomes the active network.
     */
    private void wifi() {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private String file(int theme) {
        // This is the path the app itself uses for a theme's video, so a file copied here is one
        // the preview treats as downloaded.
        return DownloadUtils.getVideoPath(app, themes.get(theme));
    }

    /** The preview as the grids open it, the videos of the given themes already downloaded. */
    private RecyclerView preview(int position, int... downloaded) throws Exception {
        for (int i : downloaded) {
            new File(file(i)).getParentFile().mkdirs();
            // Without REPLACE_EXISTING the copy throws if the file is already there, so each index
            // in downloaded must appear at most once per test.
            Files.copy(VIDEO.toPath(), new File(file(i)).toPath());
        }
        // The pager gets a copy of the themes and starts on the page at position.
        return open(sent(h -> ThemePreviewActivity.start(h, position, new ArrayList<>(themes)))).findViewById(R.id.preview_theme_list);
    }

    private static View page(RecyclerView pager, int id) {
        // The shown page is the first fully visible item; if no holder is laid out at that
        // position, the lookup returns null and the call fails.
        int shown = ((LinearLayoutManager) pager.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        return pager.findViewHolderForAdapterPosition(shown).itemView.findViewById(id);
    }

    /** The user slides the pager to the given page and lets it settle. */
    private static void slide(RecyclerView pager, int to) throws Exception {
        // A smooth scroll is asynchronous, so the wait needs both an idle pager and the target
        // page fully visible.
        pager.smoothScrollToPosition(to);
        assertTrue(until(() -> pager.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                && ((LinearLayoutManager) pager.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == to));
    }

    private static boolean playing(String path) throws Exception {
        // A video counts as playing once the player's data source is that file's path.
        return until(() -> path.equals(JZMediaManager.getCurrentDataSource()));
    }

    private void choose(int id) {
        // Clicks inside the most recent popup, so it must follow the click that opened that popup.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    private ShadowDownloadManager downloads() {
        return shadowOf(app.getSystemService(DownloadManager.class));
    }

    @Test
    public void previewPlaysADownloadedVideoAndDownloadsAMissingOneThenPlaysIt() throws Exception {
        wifi();
        RecyclerView pager = preview(0, 0);
        // Theme 0 is already on disk: it plays from the file and no download is asked for.
        assertTrue(playing(file(0)));
        assertEquals(0, downloads().getRequestCount());
        slide(pager, 1);
        // Theme 1 has no file: sliding to it asks DownloadManager for its video URL once, and the
        // page shows its loading view.
        assertTrue(until(() -> downloads().getRequestCount() == 1));
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(0));
        assertEquals(Uri.parse(themes.get(1).getVideo()), request.getUri());
        assertEquals(View.VISIBLE, page(pager, R.id.theme_loading).getVisibility());
        // The host's part: the file arrives and the system tells the app's download service.
        Files.copy(VIDEO.toPath(), new File(request.getDestination().getPath()).toPath());
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        Robolectric.buildService(FileDownloadService.class).create();
        // The user has left the screen when the file arrives: it plays on return, not before.
        Instrumentation host = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        // The screen is paused first; id 0 in the broadcast matches the request read with
        // getRequest(0).
        host.callActivityOnPause((Activity) pager.getContext());
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        assertTrue(until(() -> new File(file(1)).exists()));
        // The file is in place while the screen is paused, yet the player must not switch to it.
        assertNotEquals(file(1), JZMediaManager.getCurrentDataSource());
        host.callActivityOnResume((Activity) pager.getContext());
        assertTrue(playing(file(1)));
    }

    @Test
    public void hotSummaryPagerPlaysTheChosenVideoOfItsSubCategory() throws Exception {
        wifi();
        List<VideoDataBean> tagThemes = themes(ThemeApi.getInstance().getSubCategoryThemes(102, 1));
        File second = new File(DownloadUtils.getVideoPath(app, tagThemes.get(1)));
        second.getParentFile().mkdirs();
        // REPLACE_EXISTING lets the copy succeed even when the file already exists.
        Files.copy(VIDEO.toPath(), second.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // As a hot row's second thumbnail opens it (J11 -> J13).
        RecyclerView pager = open(sent(h -> HotSummaryPreviewActivity.start(h, 1, 102))).findViewById(R.id.preview_theme_list);
        assertTrue(playing(second.getPath()));
        // The summary pager holds the whole first page of sub-category 102.
        assertEquals(ids(tagThemes), ids(data(pager)));
        // A sub-category without themes: a switch to mobile data finds no video to look up.
        HotSummaryPreviewActivity empty = open(sent(h -> HotSummaryPreviewActivity.start(h, 0, 999)));
        // No assertion follows: the test passes if this call returns without throwing.
        empty.networkChangeDetector(new NetworkChangeEvent(0));
    }

    @Test
    public void onMobileDataKeepPlayingLetsTheDownloadStart() throws Exception {
        // Without wifi(), the screen treats the network as mobile data: a dialog shows and nothing
        // is downloaded until its positive button is pressed.
        preview(1);
        assertTrue(until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        assertEquals(0, downloads().getRequestCount());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(until(() -> downloads().getRequestCount() == 1));
    }

    private int likesOnServer(int id) {
        // The page is fetched again on each call so the count reflects the server's state; get()
        // fails if the theme is gone.
        return themes(ThemeApi.getInstance().getCategoryThemes(2, 1)).stream().filter(t -> t.getTheme_id() == id).findFirst().get().getLike_count();
    }

    @Test
    public void likeThenUnlikeChangesTheCountOnTheServer() throws Exception {
        wifi();
        View like = page(preview(0, 0), R.id.like_theme);
        int id = themes.get(0).getTheme_id(), before = themes.get(0).getLike_count();
        // Each click toggles the like: the first adds one on the server, the second takes it back.
        like.performClick();
        assertTrue(until(() -> likesOnServer(id) == before + 1));
        like.performClick();
        assertTrue(until(() -> likesOnServer(id) == before));
    }

    @Test
    public void setAsCallShowStoresTheThemeAndKeepsOrReplacesTheRingtone() throws Exception {
        wifi();
        // The host's part: all granted, storage mounted, MediaStore's row for the sound.
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", app.getPackageName() + "/.CallListener");
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        SharedPrefsHelper.putBoolean(app, "application_details_settings", true);
        shadowOf(app).grantPermissions(READ_CALL_LOG, PROCESS_OUTGOING_CALLS, WRITE_EXTERNAL_STORAGE, CALL_PHONE, READ_CONTACTS);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Uri row = Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/1");
        ByteArrayOutputStream sound = new ByteArrayOutputStream();
        // The sound written for MediaStore row 1 lands in this stream, and queries on the audio
        // table get a cursor that finds _id 1.
        shadowOf(app.getContentResolver()).registerOutputStream(row, sound);
        RoboCursor found = new RoboCursor();
        found.setColumnNames(Arrays.asList(MediaStore.Audio.Media._ID));
        found.setResults(new Object[][]{{1}});
        shadowOf(app.getContentResolver()).setCursor(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, found);

        // Themes 0 and 1 are on disk, and theme 2 is not.
        RecyclerView pager = preview(0, 0, 1);
        page(pager, R.id.set_call_show).performClick();
        choose(R.id.set_as_default);
        // Keeping the ringtone stores the theme's URL and bean, while the system ringtone stays
        // unset.
        choose(R.id.keep_ringtone);
        assertEquals(themes.get(0).getVideo(), SharedPrefsHelper.getString(app, "selected_url"));
        assertTrue(SharedPrefsHelper.getString(app, "selected_bean").contains(themes.get(0).getTitle()));
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // "set OK"
        assertNull(Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));

        slide(pager, 1);
        page(pager, R.id.call_set_default_button).performClick();
        choose(R.id.replace_ringtone);
        // Replacing the ringtone writes the whole video file to row 1 and points the system
        // ringtone at that row's URI; the two sizes match byte for byte.
        assertTrue(until(() -> row.toString().equals(Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE))));
        assertEquals(VIDEO.length(), sound.size());
        assertEquals(themes.get(1).getVideo(), SharedPrefsHelper.getString(app, "selected_url"));

        slide(pager, 2); // not downloaded yet: nothing is set, and the progress dialog closes
        page(pager, R.id.call_set_default_button).performClick();
        choose(R.id.replace_ringtone);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The stored URL is still theme 1's, so the failed attempt changed nothing.
        assertEquals(themes.get(1).getVideo(), SharedPrefsHelper.getString(app, "selected_url"));
    }

    @Test
    public void aSoundTheMediaStoreDoesNotFindLeavesTheRingtone() {
        String before = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/9";
        Host.Rows.register(MediaStore.AUTHORITY, "_id", Host.row("_id", "9")); // the host's media store, whose insert fails
        Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, before);
        RingtoneInstaller.INSTANCE.setAsRingtone(app, RingtoneManager.TYPE_RINGTONE, VIDEO.getPath(), themes.get(0).getTitle());
        // The setter leaves the earlier ringtone in place when the insert fails.
        assertEquals(before, Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));
    }

    @Test
    public void wallpaperChoiceStoresTheFileAndOpensTheLiveWallpaperChooser() throws Exception {
        wifi();
        RecyclerView pager = preview(0, 0);
        page(pager, R.id.set_wallpaper_theme).performClick();
        // Choosing the silent wallpaper stores the downloaded file's path and starts the system
        // chooser set to this app's LiveWallpaperService.
        choose(R.id.set_without_volume);
        assertEquals(file(0), CallShowPrefs.getWallpaperFilePath(app));
        Intent chooser = shadowOf((Activity) pager.getContext()).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(new ComponentName(app, LiveWallpaperService.class), chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    @Test
    public void exploreFeedLoadsItsPageAndShowsTheAdAfterThreeSlides() throws Exception {
        wifi();
        AdRepository.loadAdConfig(app); // as the splash does
        assertTrue(until(() -> !AdRepository.getAdEntities(app).isEmpty()));
        View home = this.<com.cyrilio.jingcallshow.view.activity.MainActivity>open(main()).getSupportFragmentManager().getFragments().get(0).getView();
        RecyclerView feed = home.findViewById(R.id.video_list);
        // The first feed page holds 15 videos.
        assertTrue(until(() -> data(feed).size() == 15));
        slide(feed, 1);
        slide(feed, 2);
        // After two slides the ad is still hidden; the third slide shows it.
        assertEquals(View.GONE, home.findViewById(R.id.home_ad_container).getVisibility());
        slide(feed, 3);
        assertTrue(until(() -> home.findViewById(R.id.home_ad_container).getVisibility() == View.VISIBLE));

        stopServer(); // the next videos fail: a tap on the footer asks again
        // Position 15 is the footer after the 15 videos; its request fails and is logged.
        feed.scrollToPosition(15);
        assertTrue(until(() -> !ShadowLog.getLogsForTag("SubExploreFragment").isEmpty())); // its request fails
        startServer();
        row(feed, 15).performClick();
        // Tapping the footer once the server is back loads 15 more: 15 + 15 = 30.
        assertTrue(until(() -> data(feed).size() == 30));
    }
}
