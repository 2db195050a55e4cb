/*
 * Runs the call show end to end. setUp starts the server, registers one contact through Host.Rows
 * and stores the default theme's url. call() creates CallService once, from the intent
 * MainActivity starts, and feeds it call states through the telephony shadow. shown() looks for
 * views in the windows added to the WindowManager, where the call show appears. tearDown closes
 * screens and destroys the service so none of them carry over into the next test.
 */
package com.cyrilio.jingcallshow.service;

import static android.telephony.TelephonyManager.CALL_STATE_IDLE;
import static android.telephony.TelephonyManager.CALL_STATE_RINGING;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.*;
import android.widget.*;

import com.cyrilio.jingcallshow.*;
import com.cyrilio.jingcallshow.dao.*;
import com.cyrilio.jingcallshow.network.HttpClients;
import com.cyrilio.jingcallshow.util.*;
import com.cyrilio.jingcallshow.view.activity.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/** J16 a theme for the ticked contacts; J18 the call show, its flash and, after the call, the assistant. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class CallShowTest {

    /**
     * Stored as selected_url in setUp. Its video exists only after Host.downloaded copies a file
     * to its cache path.
     */
    private static final String DEFAULT = HttpClients.baseUrl + "media/video/theme_5.mp4";
    private final Application app = RuntimeEnvironment.getApplication();
    private CallService service;
    /**
     * Counts endCall calls on the TelecomManager that replaces the system one.
     */
    private int ended;

    @Before
    public void setUp() throws Exception {
        StubServer.start(java.net.URI.create(HttpClients.baseUrl).getPort());
        // The key column is data1, so a lookup or filter uri ending in 13800000001 matches this
        // row.
        Host.Rows.register(ContactsContract.AUTHORITY, "data1",
                Host.row("contact_id", "7", "lookup", "7", "display_name", "张三", "data1", "13800000001"));
        SharedPrefsHelper.putString(app, "selected_url", DEFAULT);
    }

    @After
    public void tearDown() {
        Host.closeAll();
        if (service != null) service.onDestroy();
        StubServer.stop();
    }

    /** MainActivity starts CallService; the phone passes it the states of a call from that number. */
    private void call(String number, int... states) {
        // The service is created on the first call only, and later calls reuse it. Host.main()
        // must come first because startedService reads the intent MainActivity started.
        if (service == null) {
            Host.main();
            service = Robolectric.buildService(CallService.class, Host.startedService(CallService.class)).create().get();
        }
        // States are applied in the order given, so RINGING followed by IDLE plays out a whole
        // call.
        for (int state : states) {
            shadowOf((TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, number);
        }
    }

    private View shown(int id) {
        // Windows are searched in WindowManager order and the first match is returned. null means
        // no window holds the id, which the tests use to check that the show has closed.
        for (View window : Shadow.<ShadowWindowManagerImpl>extract(app.getSystemService(WindowManager.class)).getViews()) {
            if (window.findViewById(id) != null) return window.findViewById(id);
        }
        return null;
    }

    private String text(int id) {
        return ((TextView) shown(id)).getText().toString();
    }

    private void assertPlays(String path) {
        VideoView video = (VideoView) shown(R.id.call_show_videoView);
        // The file uri of the expected path must equal the uri the VideoView was given, and
        // playback must have started.
        assertEquals(Uri.fromFile(new File(path)).toString(), shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
    }

    /** As the app opens it: an imported video's preview, "set as call show", "for someone". */
    private RecyclerView contactsScreen(String video) throws Exception {
        // Everything is granted first so that the permission checks behind "set as call show" pass
        // and the popup is shown.
        Host.grantAll();
        Activity host = Host.open(AppCompatActivity.class, null);
        TikTokPreviewActivity.start(host, video);
        Activity preview = Host.open(TikTokPreviewActivity.class, shadowOf(host).getNextStartedActivity());
        preview.findViewById(R.id.set_no_water_marker_call_show).performClick();
        Host.tapPopup(R.id.set_for_someone);
        RecyclerView list = Host.open(ContactsActivity.class, shadowOf(preview).getNextStartedActivity()).findViewById(R.id.contacts_recyclerView);
        Host.settle(() -> list.getChildCount() == 2); // the initial Z, 张三
        // Index 1 is the contact row after the section header; the click ticks it.
        list.getChildAt(1).performClick();
        return list;
    }

    @Test
    public void tickedContactsGetTheThemeAndItsSoundAsRingtoneAndTheirCallsPlayIt() throws Exception {
        Host.downloaded(DEFAULT);
        String theme = Host.downloaded(HttpClients.baseUrl + "media/video/theme_3.mp4");
        RecyclerView list = contactsScreen(theme);
        list.getRootView().findViewById(R.id.tv_confirm).performClick();
        // Confirm writes the ringtone in the background, so the test waits until the provider has
        // recorded an update.
        Host.settle(() -> !Host.Rows.updates.isEmpty());
        assertEquals("抖音分享", ((TextView) list.getChildAt(1).findViewById(R.id.contact_item_hint_textView)).getText().toString());
        // Updates are keyed by the uri's last segment, here the contact id 7.
        assertEquals(Uri.fromFile(new File(DownloadUtils.getAudioPath(app, theme))).toString(),
                Host.Rows.updates.get("7").getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));

        call("13800000001", CALL_STATE_RINGING);
        assertPlays(DownloadUtils.getVideoPathByUrl(app, theme)); // the preview's copy
        assertEquals("张三", text(R.id.call_show_caller_textView));
        assertEquals("13800000001", text(R.id.call_show_number_textView));
    }

    @Test
    public void cancelledTicksAndNothingTickedChangeNothing() throws Exception {
        RecyclerView list = contactsScreen(Host.downloaded(DEFAULT));
        // The count is taken before cancel, so an unchanged count shows that neither button stored
        // rows.
        long rows = DatabaseManager.getInstance().getDaoSession().getContactsEntityDao().count();
        list.getRootView().findViewById(R.id.tv_cancel).performClick();
        list.getRootView().findViewById(R.id.tv_confirm).performClick();

        assertEquals(app.getString(R.string.contact_not_check), ShadowToast.getTextOfLatestToast());
        assertEquals(rows, DatabaseManager.getInstance().getDaoSession().getContactsEntityDao().count());
        assertTrue(Host.Rows.updates.isEmpty());
    }

    @Test
    public void unknownNumberPlaysTheDefaultThemeRefuseEndsTheCallAndItsEndShowsTheAssistant() throws Exception {
        // With no file at the default theme's path, a ringing call shows no video.
        call("10086", CALL_STATE_RINGING, CALL_STATE_IDLE);
        assertNull(shown(R.id.call_show_videoView)); // no theme video yet

        String theme = Host.downloaded(DEFAULT);
        call("10086", CALL_STATE_RINGING);
        assertPlays(theme);
        assertEquals("", text(R.id.call_show_caller_textView));

        // Replaces TELECOM_SERVICE so that the refuse button's endCall is counted; ++ended > 0 is
        // always true, so the call reports success.
        Shadow.<ShadowContextImpl>extract(app.getBaseContext()).setSystemService(Context.TELECOM_SERVICE,
                new TelecomManager(app) {
                    @Override
                    public boolean endCall() {
                        return ++ended > 0;
                    }
                });
        shown(R.id.call_show_refuse_imageView).performClick();
        assertEquals(1, ended);
        assertNull(shown(R.id.call_show_videoView));
        // The IDLE state after refuse ends the call, and the assistant then shows the last
        // caller's number.
        call(null, CALL_STATE_IDLE);
        assertEquals("10086", text(R.id.tv_phone));
    }

    @Test
    public void theDrawersFlashSwitchLetsARingingCallBlinkTheTorch() throws Exception {
        // A registered camera gives the torch calls a camera to switch.
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        List<Boolean> torch = new ArrayList<>();
        app.getSystemService(CameraManager.class).registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                torch.add(enabled);
            }
        }, null);
        Host.downloaded(DEFAULT);
        call("10086", CALL_STATE_RINGING);
        // Idling runs torch changes that were posted to the main looper.
        ShadowLooper.idleMainLooper();
        assertFalse(torch.contains(true)); // the switch is off at first
        call("10086", CALL_STATE_IDLE);

        MainActivity main = Host.main();
        ((DrawerLayout) main.findViewById(R.id.main_drawer)).openDrawer(Gravity.START);
        // The tap turns the drawer's flash switch on; the same service handles the next ringing
        // call.
        main.findViewById(R.id.menu_led_flash).performClick();
        call("10086", CALL_STATE_RINGING);
        ShadowLooper.idleMainLooper();
        assertTrue(torch.contains(true));
        call("10086", CALL_STATE_IDLE);
        // The last torch event is false, so the torch is off once the call ends.
        assertEquals(false, torch.get(torch.size() - 1));
    }
}
