/*
 * Tests for the launch path: SplashActivity, its consent dialog, the remote switch read from a
 * stub server, the splash ad, and the move to MainActivity. Each test starts its own StubServer
 * when it needs one, and reset() stops the server and clears CallApplication.useFakeUrl after
 * every test. next() runs the main looper in 100 ms steps, with short real sleeps between steps so
 * background requests can finish, and returns the first started Intent that names a component.
 * consent() returns the dialog's view only while the dialog is showing, so null means no dialog.
 */
package com.cyrilio.jingcallshow.view.activity;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.*;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyrilio.jingcallshow.*;
import com.cyrilio.jingcallshow.dao.SharedPrefsHelper;
import com.cyrilio.jingcallshow.network.HttpClients;
import com.demo.kuky.thirdadpart.AdRepository;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.net.URI;
import java.nio.file.*;
import java.security.Permission;
import java.util.concurrent.*;

import server.StubServer;

/** J1, J2: the splash, its consent dialog, the remote switch, the splash ad, then MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void reset() {
        StubServer.stop();
        CallApplication.useFakeUrl = false;
    }

    private static View consent(SplashActivity splash) {
        DialogFragment dialog = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("permission");
        // Null both when no fragment has the tag and when its dialog is not showing.
        return dialog == null || !dialog.getDialog().isShowing() ? null : dialog.getView();
    }

    /** Runs the app's clock (and its server calls) until it opens the next screen. */
    private static Intent next(SplashActivity splash) throws InterruptedException {
        // Up to 100 rounds: about 2 s of real sleep and 10 s of looper time; on timeout it returns
        // null, and a caller that reads the component then fails.
        for (int t = 0; t < 100; t++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(splash).getNextStartedActivity();
            // Intents without a component are skipped, and the loop keeps going.
            if (next != null && next.getComponent() != null) return next;
        }
        return null;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 100 checks, about 5 s, without failing, so callers assert the condition
        // afterwards.
        for (int i = 0; i < 100 && !condition.call(); i++) Thread.sleep(50);
    }

    @Test
    public void firstLaunchAsksConsentThenFollowsTheRemoteSwitchToTheTwoTabs() throws Exception {
        // The switch URL of assets/ringtone_url_configs.json names port 18080; here the data's switch is on.
        Path dir = Files.createTempDirectory(Paths.get("target"), "data");
        // A copy of the server data with the switch turned on; media is linked beside it so the
        // copied data still finds its files.
        Files.write(dir.resolve("data.json"), new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), UTF_8)
                .replace("\"switch\": false", "\"switch\": true").getBytes(UTF_8));
        Files.createSymbolicLink(dir.resolve("media"), Paths.get("stubs/server/media").toAbsolutePath());
        System.setProperty("jingcallshow.server.data", dir.resolve("data.json").toString());
        try {
            // The property is cleared whether or not the start succeeds, so it does not reach
            // later tests.
            StubServer.start(18080);
        } finally {
            System.clearProperty("jingcallshow.server.data");
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        consent(splash).findViewById(R.id.grant_permissions).performClick();
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        // The result is replayed with an all-zero array, and 0 is PERMISSION_GRANTED, so every
        // asked permission counts as granted.
        splash.onRequestPermissionsResult(1, asked, new int[asked.length]);
        Intent main = next(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The flag is set asynchronously after the switch is read, so the test waits and then
        // asserts it.
        waitFor(() -> CallApplication.useFakeUrl);
        assertTrue(CallApplication.useFakeUrl);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        TabLayout tabs = controller.get().findViewById(R.id.main_tab);
        // With the switch on, the main screen has two tabs: home and about.
        assertEquals(2, tabs.getTabCount());
        for (int i = 0; i < 2; i++) {
            assertEquals(controller.get().getString(i == 0 ? R.string.home : R.string.about),
                    ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tab_text)).getText().toString());
        }
        controller.destroy();

        SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Consent was given in the first launch, so a second splash shows no dialog and goes
        // straight to MainActivity.
        assertNull(consent(second));
        assertEquals(MainActivity.class.getName(), next(second).getComponent().getClassName());
    }

    @Test
    public void laterLaunchShowsTheSplashAdThenMainWithoutInterstitial() throws Exception {
        // The server listens on the port of the app's base URL.
        StubServer.start(URI.create(HttpClients.baseUrl).getPort());
        // As the launch before left it: consent given, the ad config loaded.
        SharedPrefsHelper.putBoolean(app, "dialog_has_agreed", true);
        AdRepository.loadAdConfig(app);
        waitFor(() -> !AdRepository.getAdEntities(app).isEmpty());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ViewGroup ad = splash.findViewById(R.id.ad_container);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals("Ad", ((TextView) ((ViewGroup) ad.getChildAt(0)).getChildAt(0)).getText().toString());
        // The default of true means the extra must be present and false for this to pass.
        assertFalse(next(splash).getBooleanExtra("loadInterstitial", true));
    }

    @Test
    public void decliningEndsTheApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        int[] status = {-1};
        // The security manager turns System.exit into a SecurityException after recording its
        // code; checkPermission allows everything else, including putting the manager back to null
        // below.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int code) { status[0] = code; throw new SecurityException("exit"); }
        });
        try {
            consent(splash).findViewById(R.id.disagree_exit).performClick();
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(null);
        }
        // Declining exits with status 0.
        assertEquals(0, status[0]);
    }

    @Test
    public void consentLinksOpenTheirPages() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The dialog's width is 90% of the screen's, cut to an int.
        assertEquals((int) (app.getResources().getDisplayMetrics().widthPixels * 0.90), // the dialog's width
                consent(splash).getRootView().getWidth());
        TextView links = consent(splash).findViewById(R.id.dialog_links);
        Spanned text = (Spanned) links.getText();
        int[] names = {R.string.permission_part2, R.string.permission_append1, R.string.permission_part4};
        String[] pages = {"privacy.html", "personal_information.html", "user_agreement.txt"};
        String[] titles = {"隐私政策", "个人信息清单", "用户协议"};
        // The spans are expected in text order, matching the names, pages and titles at the same
        // index.
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(3, spans.length);
        for (int i = 0; i < 3; i++) {
            assertEquals(splash.getString(names[i]),
                    text.subSequence(text.getSpanStart(spans[i]), text.getSpanEnd(spans[i])).toString());
            spans[i].onClick(links);
            WebDetailActivity page = Robolectric.buildActivity(WebDetailActivity.class,
                    shadowOf(splash).getNextStartedActivity()).setup().get();
            WebView web = page.findViewById(R.id.dialog_content);
            // Each link opens WebDetailActivity on the page whose file name ends the URL, with the
            // matching title.
            assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/" + pages[i]));
            assertEquals(titles[i], ((TextView) page.findViewById(R.id.web_title)).getText().toString());
        }
    }
}
