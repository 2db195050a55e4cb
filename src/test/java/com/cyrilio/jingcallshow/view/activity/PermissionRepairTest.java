/*
 * Robolectric tests of the permission repair flow. Each test fakes which of nine items the host
 * has granted, through grantAllBut and grant, and then opens the repair screen the way the app
 * does: ensurePermissions on a host activity, then the dialog's positive button. It then reads or
 * taps the rows of the screen's RecyclerView by their titles. Grant state has to be set before
 * openRepairScreen, because the asserted rows are exactly the items missing when the screen
 * starts. list idles the main looper so that rows are bound before titles or tap look them up.
 */
package com.cyrilio.jingcallshow.view.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyrilio.jingcallshow.R;
import com.cyrilio.jingcallshow.dao.SharedPrefsHelper;
import com.cyrilio.jingcallshow.util.AutoStartUtils;
import com.cyrilio.jingcallshow.util.PermissionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J33: setting a call show with something missing opens the repair screen; its items, taps and guides. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class PermissionRepairTest {

    /**
     * These four keys stand for items that are not plain runtime permissions, and grant fakes each
     * of them its own way. Every other key in ALL is a manifest permission, granted through the
     * shadow application.
     */
    private static final String OVERLAY = Settings.ACTION_MANAGE_OVERLAY_PERMISSION;
    private static final String LISTENER = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";
    private static final String WRITE_SETTINGS = Settings.ACTION_MANAGE_WRITE_SETTINGS;
    private static final String AUTO_START = "APPLICATION_DETAILS_SETTINGS";
    /**
     * The nine items the repair screen can list, in the order its rows are asserted. grantAllBut
     * grants every one not named, so a test names only what should be missing.
     */
    private static final List<String> ALL = Arrays.asList(OVERLAY, Manifest.permission.READ_CALL_LOG, LISTENER,
            Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS, WRITE_SETTINGS, AUTO_START);

    private final Application app = RuntimeEnvironment.getApplication();

    /** The host's part (the user granted these in the system's screens), for every item but the missing ones. */
    private void grantAllBut(String... missing) {
        // Overlay and write-settings are set to denied here, so a key left out of the loop really
        // reads as missing. The runtime permissions are denied just by not being granted.
        ShadowSettings.setCanDrawOverlays(false);
        shadowOf((AppOpsManager) app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        // For example, grantAllBut(OVERLAY) grants the other eight items, leaving overlay as the
        // only row.
        for (String key : ALL) {
            if (!Arrays.asList(missing).contains(key)) {
                grant(key);
            }
        }
    }

    /**
     * Dispatches on the key. The four special keys each have their own fake, and any other string
     * is passed to grantPermissions as a runtime permission.
     */
    private void grant(String key) {
        if (key.equals(OVERLAY)) {
            ShadowSettings.setCanDrawOverlays(true);
        } else if (key.equals(LISTENER)) {
            // The listener is granted by writing a component of this package into the secure
            // setting enabled_notification_listeners.
            Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                    app.getPackageName() + "/.CallListener");
        } else if (key.equals(WRITE_SETTINGS)) {
            shadowOf((AppOpsManager) app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                    Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        } else if (key.equals(AUTO_START)) {
            // Auto-start has no system state to fake, so it is granted by a shared-preferences
            // flag under this name.
            SharedPrefsHelper.putBoolean(app, "application_details_settings", true);
        } else {
            shadowOf(app).grantPermissions(key);
        }
    }

    private static void clickPositive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the click posted to the main looper, such as starting an activity,
        // before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /** As the app does it: "set as call show" calls ensurePermissions; the user taps "fix now". */
    private ActivityController<PermissionsActivity> openRepairScreen() {
        // A bare AppCompatActivity is the host. The test requires that ensurePermissions returns
        // false while something is missing and shows a dialog whose positive button starts
        // PermissionsActivity.
        Activity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        assertFalse(PermissionHelper.ensurePermissions(host));
        clickPositive();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), started.getComponent().getClassName());
        // The repair screen is built from the very intent the helper started, so any extras on it
        // reach the screen.
        return Robolectric.buildActivity(PermissionsActivity.class, started).setup();
    }

    private static RecyclerView list(Activity activity) {
        RecyclerView rv = activity.findViewById(R.id.setting_rv);
        // Without this idle the RecyclerView has not laid out, and
        // findViewHolderForAdapterPosition returns null.
        ShadowLooper.idleMainLooper();
        return rv;
    }

    /** The rows' titles; row 0 is the header with the count. */
    private static List<String> titles(Activity activity) {
        RecyclerView rv = list(activity);
        List<String> titles = new ArrayList<>();
        // Starts at 1 to skip the header. With three missing items getItemCount is 4, and titles
        // come from positions 1 to 3.
        for (int i = 1; i < rv.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) rv.findViewHolderForAdapterPosition(i).itemView
                    .findViewById(R.id.item_permission_title_tv)).getText().toString());
        }
        return titles;
    }

    private static void tap(Activity activity, String title) {
        RecyclerView rv = list(activity);
        // Adds 1 to map a title's list index back to its adapter position. A title that is not
        // listed gives indexOf -1, so position 0, the header, would be clicked.
        rv.findViewHolderForAdapterPosition(titles(activity).indexOf(title) + 1).itemView.performClick();
    }

    private String label(int resId) {
        return app.getString(resId);
    }

    @Test
    public void repairScreenListsExactlyTheMissingItems() {
        // Three items are missing, so the header shows "3". The rows follow ALL's order, and the
        // write-settings row carries the set-ringtone label.
        grantAllBut(OVERLAY, Manifest.permission.CALL_PHONE, WRITE_SETTINGS);
        PermissionsActivity screen = openRepairScreen().get();
        View header = list(screen).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("3", ((TextView) header.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(Arrays.asList(label(R.string.permission_manage_overlay), label(R.string.permission_call_phone),
                label(R.string.permission_set_ringtone)), titles(screen));

        // Once all is granted, setting a call show goes ahead with no dialog.
        grant(OVERLAY);
        grant(Manifest.permission.CALL_PHONE);
        grant(WRITE_SETTINGS);
        // Counting the shown dialogs before and after proves that ensurePermissions returned true
        // without showing any dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        assertTrue(PermissionHelper.ensurePermissions(screen));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void eachTapOpensItsRuntimeRequestOrSettingsScreen() {
        // Seven items are missing; only overlay and auto-start are granted.
        grantAllBut(Manifest.permission.READ_CALL_LOG, LISTENER, Manifest.permission.PROCESS_OUTGOING_CALLS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CONTACTS, WRITE_SETTINGS);
        ActivityController<PermissionsActivity> controller = openRepairScreen();
        PermissionsActivity screen = controller.get();
        ShadowActivity shadow = shadowOf(screen);

        // Each row pairs a row label with the exact permissions its tap requests. The call-phone
        // row asks for three permissions in one request, and every request uses code 100.
        Object[][] runtime = {
                {R.string.permission_call_log, new String[]{Manifest.permission.READ_CALL_LOG}},
                {R.string.permission_call_window_default, new String[]{Manifest.permission.PROCESS_OUTGOING_CALLS}},
                {R.string.permission_write_external_storage, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}},
                {R.string.permission_call_phone, new String[]{Manifest.permission.CALL_PHONE,
                        Manifest.permission.READ_PHONE_STATE, Manifest.permission.ANSWER_PHONE_CALLS}},
                {R.string.permission_read_contacts, new String[]{Manifest.permission.READ_CONTACTS}}};
        for (Object[] row : runtime) {
            tap(screen, label((Integer) row[0]));
            assertEquals(100, shadow.getLastRequestedPermission().requestCode);
            assertArrayEquals((String[]) row[1], shadow.getLastRequestedPermission().requestedPermissions);
        }

        // The notification listener screen, and the guide once the app is left for it.
        tap(screen, label(R.string.permission_notification));
        // Tapping the listener row starts the listener settings action.
        assertEquals(LISTENER, shadow.getNextStartedActivity().getAction());
        // Pausing the screen, as leaving it for settings does, is what starts the LeadActivity
        // guide. Resuming brings the screen back so that the later taps reach it.
        controller.pause();
        assertEquals(LeadActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        controller.resume();

        // Write settings: its screen for this app, and the guide over other apps naming the switch.
        tap(screen, label(R.string.permission_set_ringtone));
        Intent settings = shadow.getNextStartedActivity();
        assertEquals(WRITE_SETTINGS, settings.getAction());
        // The settings screen is scoped to this app by a package: URI.
        assertEquals(Uri.parse("package:" + app.getPackageName()), settings.getData());
        // Here the guide is a view added to the window manager rather than an activity, so the
        // last view added is taken as the guide.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        View guide = windows.getViews().get(windows.getViews().size() - 1);
        assertEquals(app.getString(R.string.lead_check, label(R.string.permission_system_setting)),
                ((TextView) guide.findViewById(R.id.lead_title_textView)).getText().toString());
        // Confirming must remove the guide's view from the window manager.
        guide.findViewById(R.id.confirm_textView).performClick();
        assertFalse(windows.getViews().contains(guide));
    }

    @Test
    public void grantedItemLeavesTheListAndAnEmptyListClosesTheScreen() {
        // Two items are missing: call phone and auto-start.
        grantAllBut(Manifest.permission.CALL_PHONE, AUTO_START);
        PermissionsActivity screen = openRepairScreen().get();

        tap(screen, label(R.string.permission_call_phone));
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        // The shadow grant comes first, so the permission state matches the three grant results
        // passed to onRequestPermissionsResult next.
        shadowOf(app).grantPermissions(asked);
        screen.onRequestPermissionsResult(100, asked, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList(label(R.string.permission_application_details_settings)), titles(screen));

        // Auto-start: the app's details page, then "enabled" in the dialog takes the last item away.
        tap(screen, label(R.string.permission_application_details_settings));
        // Auto-start opens the app's details page. Its positive button, "enabled", removes the
        // last item, and an empty list finishes the screen.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        clickPositive();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void autoStartFromTheAppContextWithoutTheVendorScreenFallsBackToSettings() {
        // With checkActivities on, a start fails for any intent that nothing resolves. Only the
        // registered plain settings intent can start, so the fallback from the application context
        // must be ACTION_SETTINGS.
        shadowOf(app).checkActivities(true);
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_SETTINGS), settings);
        AutoStartUtils.openAutoStartSettings(app);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void overlayItemOpensItsSettingsThenTheGuideAndTheGrantClosesTheScreen() {
        // The device maker is set before the screen opens. Under it the test expects the overlay
        // guide as a LeadActivity titled with the app name.
        ShadowBuild.setManufacturer("OPPO");
        grantAllBut(OVERLAY);
        ActivityController<PermissionsActivity> controller = openRepairScreen();
        PermissionsActivity screen = controller.get();

        tap(screen, label(R.string.permission_manage_overlay));
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(OVERLAY, settings.getAction());
        assertEquals(Uri.parse("package:" + app.getPackageName()), settings.getData());
        // Pausing the screen stands for leaving it for the settings screen. This is what starts
        // the guide.
        controller.pause();
        Intent guideIntent = shadowOf(screen).getNextStartedActivity();
        assertEquals(LeadActivity.class.getName(), guideIntent.getComponent().getClassName());
        LeadActivity guide = Robolectric.buildActivity(LeadActivity.class, guideIntent).setup().get();
        assertEquals(app.getString(R.string.lead_check, app.getString(R.string.app_name)),
                ((TextView) guide.findViewById(R.id.lead_title_textView)).getText().toString());
        guide.findViewById(R.id.confirm_textView).performClick();
        assertTrue(guide.isFinishing());

        // Granting before resume means the screen, on coming back, finds nothing missing and
        // finishes.
        grant(OVERLAY);
        controller.resume();
        assertTrue(screen.isFinishing());
    }
}
