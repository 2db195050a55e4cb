/*
 * Tests how AdManager decides whether to show an ad from the ad config served by the stub server.
 * Before each test, loadConfig() opens a plain Activity, asks AdRepository for the config, polls
 * until entries arrive and gives the activity a FrameLayout container. show() asks for a native
 * express ad at a position and returns the callbacks it received, joined in order. The tests cover
 * positions that get no ad, a disabled config written to the "ad_config" preferences, the show
 * cap, the splash bottom space and a confirmation dialog before a download ad's click is reported.
 */
package com.demo.kuky.thirdadpart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cyrilio.jingcallshow.Host;
import com.cyrilio.jingcallshow.network.HttpClients;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.URI;

import server.StubServer;

/** J34: AdManager shows an ad only as the server's ad config allows (the placeholder ad itself: LaunchTest). */
@RunWith(RobolectricTestRunner.class)
public class AdGatingTest {

    private Activity activity;
    private FrameLayout container;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start(URI.create(HttpClients.baseUrl).getPort());
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void loadConfig() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdRepository.loadAdConfig(activity);
        // The poll waits up to 100 times 50 ms of real time and goes on even if the config is
        // still empty.
        for (int i = 0; i < 100 && AdRepository.getAdEntities(activity).isEmpty(); i++) Thread.sleep(50);
        activity.setContentView(container = new FrameLayout(activity));
    }

    private String show(String position) {
        // The callbacks are appended in order, so "" means none was called.
        StringBuilder calls = new StringBuilder();
        AdManager.Companion.getInstance().showNativeExpress(activity, container, position, null, new AdListener() {
            @Override public void onAdShow() { calls.append("show"); }
            @Override public void onNoAd() { calls.append("none"); }
            @Override public void onAdDisabled() { calls.append("disabled"); }
        });
        // Idling the looper runs any callback AdManager posted before the calls are read.
        ShadowLooper.idleMainLooper();
        return calls.toString();
    }

    @Test
    public void positionsWithoutUnitOrAllowanceGetNoAdAndDisabledConfigNone() {
        assertEquals("none", show("main_tuia_float")); // blank unit id
        assertEquals("none", show("slide_preview_insert2.0")); // max 0
        assertEquals("none", show("main_insert_3.0")); // not in the config
        // Replacing the stored config with a disabled one makes the same request report disabled
        // instead of an ad.
        activity.getSharedPreferences("ad_config", Context.MODE_PRIVATE).edit()
                .putString("config", "{\"disabled\": true, \"data\": []}").commit();
        assertEquals("disabled", show("set_call_show"));
    }

    @Test
    public void showCapCountsExposures() {
        int shown = 0;
        while (shown < 10 && show("set_call_show").equals("show")) shown++;
        // Counts 0 through 5 do not exceed max 5, which gives 6 shows before the first "none".
        assertEquals(6, shown); // max 5: a position shows while its count does not exceed max
        assertEquals("none", show("set_call_show"));
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void splashOnAPortraitScreenKeepsItsBottomSpace() {
        // A config with one splash unit that asks for 100 of bottom space; on the 360x800 portrait
        // screen, showSplash returns that space.
        activity.getSharedPreferences("ad_config", Context.MODE_PRIVATE).edit().putString("config", "{\"data\": [{\"position\": "
                + "\"splash_page\", \"max\": 1, \"units\": [{\"ad_unit_id\": \"1\", \"platform\": \"tencent\", \"quantity\": 1, "
                + "\"splash_bottom_space\": 100}]}]}").commit();
        assertEquals(100, AdManager.Companion.getInstance().showSplash(activity, container, "splash_page", new AdListener() {}));
    }

    @Test
    public void tapOnAnAdThatDownloadsAsksFirst() throws Exception {
        StringBuilder calls = new StringBuilder();
        AdManager.Companion.getInstance().showInterstitial(activity, "main_insert_2.0", new AdListener() { // need_to_confirm 1
            @Override public void onAdClicked() { calls.append("clicked"); }
        });
        // The interstitial is shown as a Dialog, so the test waits for one to appear.
        Host.settle(() -> ShadowDialog.getLatestDialog() != null);
        Dialog ad = ShadowDialog.getLatestDialog();
        // The ad view is the first child of the dialog's content frame.
        View adView = ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
        adView.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("下载确认", shadowOf(confirm).getTitle().toString());
        // Declining the download confirmation must not report a click.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("", calls.toString());
        adView.performClick();
        // On the second tap, confirming reports exactly one click.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("clicked", calls.toString());
    }
}
