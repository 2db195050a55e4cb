/*
 * Robolectric tests that drive MainActivity's About tab against a stub HTTP server, which is
 * started before each test on the port in HttpClients.baseUrl and stopped after it. They cover how
 * a like in ThemePreviewActivity reaches the favourites grid, how signing in merges guest
 * favourites with the server's, how imported videos land in the upload grid after a RefreshEvent,
 * and the CollectionUtils storage rules. Every activity is opened through open(), which records
 * its controller so stop() can destroy it. settle() polls a condition while sleeping briefly and
 * advancing the main looper, and grid() reads a grid's live adapter data.
 */
package com.cyrilio.jingcallshow.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyrilio.cryption.CryptionJNI;
import com.cyrilio.jingcallshow.CallApplication;
import com.cyrilio.jingcallshow.R;
import com.cyrilio.jingcallshow.api.ThemeApi;
import com.cyrilio.jingcallshow.bean.TikTokAnalysisBean;
import com.cyrilio.jingcallshow.bean.VideoDataBean;
import com.cyrilio.jingcallshow.bean.VideoThemeBean;
import com.cyrilio.jingcallshow.dao.CallShowPrefs;
import com.cyrilio.jingcallshow.dao.LocalVideoEntity;
import com.cyrilio.jingcallshow.entity.CollectedEntity;
import com.cyrilio.jingcallshow.event.RefreshEvent;
import com.cyrilio.jingcallshow.network.HttpClients;
import com.cyrilio.jingcallshow.util.AnalysisStore;
import com.cyrilio.jingcallshow.util.CollectionUtils;
import com.cyrilio.jingcallshow.view.activity.MainActivity;
import com.cyrilio.jingcallshow.view.activity.ThemePreviewActivity;
import com.google.gson.Gson;
import com.stub.login.LoginService;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.StubServer;

/** J29/J30: the About tab's favourites and imported videos, sign-in and sign-out. */
@RunWith(RobolectricTestRunner.class)
public class AboutTabTest {

    /**
     * The application passed to CallShowPrefs, CollectionUtils and ThemeApi, so the tests read and
     * write the same stores as the activities.
     */
    private final CallApplication app = CallApplication.instance;
    /**
     * Controllers in opening order; the sign-in test removes and destroys entry 0 itself, so
     * stop() does not destroy it a second time.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // The port is taken from the app's own base URL so the app's HTTP client reaches this
        // server; the sign-in test also calls this mid-test to bring the server back after
        // stopping it.
        StubServer.start(java.net.URI.create(HttpClients.baseUrl).getPort());
    }

    @After
    public void stop() {
        // EventBus.getDefault() is one process-wide bus, so destroying every activity keeps a
        // later test's RefreshEvent from reaching an activity left over from an earlier test.
        for (ActivityController<?> controller : opened) controller.destroy(); // unregisters from EventBus
        StubServer.stop();
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are laid out before the test reads them.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** MainActivity as the app opens it, on its About tab. */
    private MainActivity aboutTab() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        ((TabLayout) main.findViewById(R.id.main_tab)).getTabAt(1).select();
        // Waits until both the favourites grid and the upload grid have finished their first load;
        // settle returns silently on timeout, so a load that never arrives shows up as a failed
        // assertion later.
        settle(() -> loaded(main, R.id.favourite_list, R.id.no_favourite_hint) && loaded(main, R.id.upload_list, R.id.no_upload_hint), 3000);
        return main;
    }

    /** The pager takes both pages' views down and makes them again, the fragments kept; they load anew. */
    private static void recreatePages(MainActivity main) throws InterruptedException {
        // get() throws if no MainUserInformationFragment is attached; the two pages are that
        // fragment's child fragments.
        FragmentManager pages = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MainUserInformationFragment).findFirst().get().getChildFragmentManager();
        for (Fragment page : pages.getFragments()) {
            // commitNow applies each transaction at once, so the attach sees a detached page and
            // rebuilds its view while the same fragment instance is kept.
            pages.beginTransaction().detach(page).commitNow();
            pages.beginTransaction().attach(page).commitNow();
        }
        settle(() -> loaded(main, R.id.favourite_list, R.id.no_favourite_hint) && loaded(main, R.id.upload_list, R.id.no_upload_hint), 3000);
    }

    /** The grid's first load has come: it shows items or its empty hint. */
    private static boolean loaded(Activity activity, int grid, int hint) {
        // An empty grid whose hint is not visible counts as still loading; either items or a
        // visible hint ends the wait.
        return !grid(activity, grid).isEmpty() || activity.findViewById(hint).getVisibility() == View.VISIBLE;
    }

    private static void settle(BooleanSupplier done, long millis) throws InterruptedException {
        // t advances 100 per step to match the 100 ms of looper time each step runs, so millis is
        // a looper-time budget; for example, 3000 allows at most 30 steps, which is only 600 ms of
        // real sleep.
        for (long t = 0; t < millis && !done.getAsBoolean(); t += 100) {
            // The real sleep gives work on other threads, such as requests to the stub server,
            // time to finish before the looper runs their posted results.
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    private static List<?> grid(Activity activity, int id) {
        // Both grids are taken to use BaseQuickAdapter; the adapter's live data list is returned,
        // so re-reading it after settle reflects any later updates.
        return ((BaseQuickAdapter<?, ?>) ((RecyclerView) activity.findViewById(id)).getAdapter()).getData();
    }

    private static List<Integer> ids(List<?> beans) {
        List<Integer> ids = new ArrayList<>();
        // Every element is cast to VideoDataBean, so this is used only on the favourites grid and
        // on server lists, never on the upload grid of LocalVideoEntity rows.
        for (Object bean : beans) ids.add(((VideoDataBean) bean).getTheme_id());
        return ids;
    }

    private List<VideoDataBean> serverList(boolean favourites) throws Exception {
        // With favourites set, this fetches page 1 of the collected themes for app; otherwise page
        // 1 of category 2. It blocks on the first emission and passes the body through
        // CryptionJNI.a before Gson parses the result.
        String body = favourites ? CryptionJNI.a(ThemeApi.getInstance().getCollectedThemes(app, 1).blockingFirst().string())
                : CryptionJNI.a(ThemeApi.getInstance().getCategoryThemes(2, 1).blockingFirst().string());
        return new Gson().fromJson(body, VideoThemeBean.class).getData();
    }

    @Test
    public void themeLikedInThePreviewShowsInTheFavouritesGridAndATapOpensIt() throws Exception {
        MainActivity main = aboutTab();
        // The pages are rebuilt once, so the empty state below is checked after a second load.
        recreatePages(main);
        assertTrue(grid(main, R.id.favourite_list).isEmpty());
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_favourite_hint).getVisibility());

        // The first theme of the server's category page is the one liked below and later expected
        // in the favourites grid.
        ArrayList<VideoDataBean> themes = new ArrayList<>(serverList(false));
        ThemePreviewActivity.start(main, 0, themes);
        // In Robolectric, start only queues the intent, so the preview is built from that queued
        // intent and registered for destruction.
        RecyclerView pages = open(ThemePreviewActivity.class, shadowOf(main).getNextStartedActivity()).findViewById(R.id.preview_theme_list);
        settle(() -> pages.getChildCount() > 0, 3000);
        // The like is tapped on the preview's first page, and the favourites grid in main then
        // updates without the test reloading it.
        pages.getChildAt(0).findViewById(R.id.like_theme).performClick();
        settle(() -> grid(main, R.id.favourite_list).size() == 1, 3000);

        assertEquals(List.of(themes.get(0).getTheme_id()), ids(grid(main, R.id.favourite_list)));
        assertEquals(View.GONE, main.findViewById(R.id.no_favourite_hint).getVisibility());
        ((RecyclerView) main.findViewById(R.id.favourite_list)).getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ThemePreviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(themes.get(0).getVideo(), intent.<VideoDataBean>getParcelableArrayListExtra("com.cyrilio.callshow.theme_list").get(0).getVideo());
    }

    @Test
    public void signingInUploadsTheLocalFavouritesOnceAndBringsTheServersSigningOutKeepsThem() throws Exception {
        List<VideoDataBean> themes = serverList(false);
        // a is liked as a guest before sign-in, b is stored on the server only, and c is liked as
        // a guest after signing out.
        int a = themes.get(0).getTheme_id(), b = themes.get(1).getTheme_id(), c = themes.get(2).getTheme_id();
        CollectionUtils.saveCollected(app, themes.get(0)); // liked as a guest
        MainActivity main = aboutTab();
        TextView button = main.findViewById(R.id.user_login), state = main.findViewById(R.id.user_login_state);

        StubServer.stop(); // the sign-in fails: still signed out
        button.performClick();
        // The progress view is visible while the failing request is still pending, before any
        // looper time has passed.
        assertEquals(View.VISIBLE, main.findViewById(R.id.login_progress).getVisibility());
        settle(() -> ShadowToast.getLatestToast() != null, 3000);
        assertEquals(main.getString(R.string.user_login_failed), ((TextView) ShadowToast.getLatestToast().getView()).getText());
        assertEquals(View.GONE, main.findViewById(R.id.login_progress).getVisibility());
        assertEquals(main.getString(R.string.user_state_logout), state.getText());
        // An empty access token is the signed-out state that the later steps check for.
        assertEquals("", CallShowPrefs.getAccessToken(app));

        startServer(); // the server holds b for this device from an earlier sign-in
        // The test signs in outside the UI only to get a token for uploading b; the next two lines
        // upload b and then clear the token again, so the button still starts from the signed-out
        // state.
        CallShowPrefs.setAccessToken(app, LoginService.login(app, HttpClients.getClient(), HttpClients.baseUrl));
        ThemeApi.getInstance().uploadCollected(app, String.valueOf(b)).blockingFirst().close();
        CallShowPrefs.setAccessToken(app, "");
        button.performClick();
        // Both the sync flag and a two-item grid are needed: the upload of a and the download of
        // the server list must both have finished.
        settle(() -> CallShowPrefs.isHasSyncLocal2Net(app) && grid(main, R.id.favourite_list).size() == 2, 5000);
        assertEquals(View.GONE, main.findViewById(R.id.login_progress).getVisibility());
        assertEquals(main.getString(R.string.user_state_login), state.getText());
        // The server now lists a, uploaded from the guest favourites, followed by b, and the grid
        // shows the same ids in the same order.
        assertEquals(List.of(a, b), ids(serverList(true)));
        assertEquals(List.of(a, b), ids(grid(main, R.id.favourite_list)));

        button.performClick();
        // A condition that never holds just runs three looper steps, letting the sign-out's work
        // finish before the checks.
        settle(() -> false, 300);
        assertEquals("", CallShowPrefs.getAccessToken(app));
        assertEquals(main.getString(R.string.user_login), button.getText());
        assertEquals(List.of(a, b), ids(grid(main, R.id.favourite_list)));

        CollectionUtils.saveCollected(app, themes.get(2)); // liked as a guest again; the app is opened anew
        // Entry 0 is the first MainActivity, since no other activity was opened in this test, so
        // the app is reopened with c stored only locally.
        opened.remove(0).destroy();
        MainActivity again = aboutTab();
        again.findViewById(R.id.user_login).performClick();
        settle(() -> !CallShowPrefs.getAccessToken(app).isEmpty() && grid(again, R.id.favourite_list).size() == 3, 5000);
        settle(() -> false, 300);
        // c shows in the grid, but the server still lists only a and b, so guest favourites are
        // uploaded at the first sign-in only.
        assertEquals(List.of(a, b), ids(serverList(true))); // not uploaded again
        assertEquals(List.of(a, b, c), ids(grid(again, R.id.favourite_list)));
    }

    @Test
    public void anImportedVideoShowsInItsGridAfterRefreshNewestFirstOnce() throws Exception {
        MainActivity main = aboutTab();
        recreatePages(main);
        assertTrue(grid(main, R.id.upload_list).isEmpty());
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_upload_hint).getVisibility());

        List<VideoDataBean> themes = serverList(false);
        // Order a, b, a: each import should put its video at the top, and the second import of a
        // moves a back to the front without adding a row, leaving [a, b].
        for (VideoDataBean theme : List.of(themes.get(0), themes.get(1), themes.get(0))) { // the first one imported twice
            String link = "http://v.douyin.com/" + theme.getShare_id() + "/";
            // The link is analysed on the stub server, its body goes through CryptionJNI.a, and
            // Gson parses the result into the bean that is saved.
            String body = ThemeApi.getInstance().analyzeLink(app, link).blockingFirst().string();
            TikTokAnalysisBean bean = new Gson().fromJson(CryptionJNI.a(body), TikTokAnalysisBean.class);
            AnalysisStore.save(app, bean); // as the link import does, then RefreshEvent
            EventBus.getDefault().post(new RefreshEvent());
            // Each pass waits until the grid's first entry carries this bean's video URL, which is
            // what newest first means here.
            settle(() -> !grid(main, R.id.upload_list).isEmpty()
                    && ((LocalVideoEntity) grid(main, R.id.upload_list).get(0)).getNetUrl().equals(bean.getVideo()), 3000);
        }

        // Three imports of two distinct videos leave two rows.
        assertEquals(2, grid(main, R.id.upload_list).size());
        RecyclerView list = main.findViewById(R.id.upload_list);
        assertEquals(themes.get(0).getTitle(), ((TextView) list.getChildAt(0).findViewById(R.id.video_analysis_title)).getText());
        // This hint is hidden with INVISIBLE, whereas the favourites hint uses GONE.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.no_upload_hint).getVisibility());
        // Tapping row 1, which is b, should open the preview at position 1 over the whole imported
        // list in grid order.
        list.getChildAt(1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("com.cyrilio.callshow.theme_layout_position", -1));
        List<VideoDataBean> shown = intent.getParcelableArrayListExtra("com.cyrilio.callshow.theme_list");
        assertEquals(List.of(themes.get(0).getVideo(), themes.get(1).getVideo()), List.of(shown.get(0).getVideo(), shown.get(1).getVideo()));
    }

    @Test
    public void favouritesStoreRulesInTheDatabase() throws Exception {
        List<VideoDataBean> themes = serverList(false);
        VideoDataBean a = themes.get(0), b = themes.get(1);
        assertFalse(CollectionUtils.isCollected(a.getTheme_id()));
        CollectionUtils.saveCollected(app, a);
        assertTrue(CollectionUtils.isCollected(a.getTheme_id()));

        // saveCollectedList skips a theme that is already stored, so a stays a single row.
        CollectionUtils.saveCollectedList(app, List.of(a, b)); // a is stored already: not twice
        List<CollectedEntity> all = CollectionUtils.getAllCollected();
        assertEquals(2, all.size());
        // joinIds joins the theme ids with commas in stored order, so a comes first because it was
        // saved first.
        assertEquals(a.getTheme_id() + "," + b.getTheme_id(), CollectionUtils.joinIds(all)); // theme ids, not row ids

        CollectionUtils.removeCollected(a.getTheme_id());
        assertFalse(CollectionUtils.isCollected(a.getTheme_id()));
        assertTrue(CollectionUtils.isCollected(b.getTheme_id()));
        // An empty list joins to an empty string.
        assertEquals("", CollectionUtils.joinIds(new ArrayList<CollectedEntity>()));
    }
}
