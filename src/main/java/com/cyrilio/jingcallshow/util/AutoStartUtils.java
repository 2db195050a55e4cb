/*
 * Sends the user to the device's own auto-start or background permission screen for this app,
 * picking the target from the lower-cased build manufacturer. openAutoStartSettings fills one
 * intent with a vendor component, a vendor action or this app's details page, then starts it,
 * optionally followed by a second intent from the caller. Any exception along the way, such as a
 * component the device does not have, drops to the general system settings screen instead.
 */
package com.cyrilio.jingcallshow.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

public class AutoStartUtils {

    public static String getManufacturer() {
        // Lower-cased so it can be compared with the lower-cased Manufacturer constants, whatever
        // case the device reports.
        return android.os.Build.MANUFACTURER.toLowerCase();
    }

    public static void openAutoStartSettings(Context context) {
        // Same as the two-argument form with no follow-up intent, so only the settings screen is
        // started.
        openAutoStartSettings(context, null);
    }

    public static void openAutoStartSettings(Context context, Intent intent) {
        Intent localIntent = new Intent();

        try {
            // Needed because the context may not be an Activity, and starting an activity from a
            // non-Activity context needs a new task.
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (getManufacturer().equals(Manufacturer.XIAOMI.toLowerCase())) {
                localIntent.setComponent(ComponentName.unflattenFromString("com.miui.securitycenter" +
                        "/com.miui.permcenter.autostart.AutoStartManagementActivity"));
            } else if (getManufacturer().equals(Manufacturer.LETV.toLowerCase())) {
                localIntent.setAction("com.letv.android.permissionautoboot");
            } else if (getManufacturer().equals(Manufacturer.SAMSUNG.toLowerCase())) {
                // unflattenFromString expands a class name that starts with a dot by prefixing the
                // package before the slash, so this resolves to a fully qualified class.
                localIntent.setComponent(ComponentName.unflattenFromString("com.samsung.android.sm" +
                        "/.app.dashboard.SmartManagerDashBoardActivity"));
            } else if (getManufacturer().equals(Manufacturer.HUAWEI.toLowerCase())) {
                localIntent.setComponent(ComponentName.unflattenFromString("com.huawei.systemmanager" +
                        "/.startupmgr.ui.StartupNormalAppListActivity"));
            } else if (getManufacturer().equals(Manufacturer.VIVO.toLowerCase())) {
                localIntent.setComponent(ComponentName.unflattenFromString("com.iqoo.secure" +
                        "/.safeguard.PurviewTabActivity"));
            } else if (getManufacturer().equals(Manufacturer.MEIZU.toLowerCase())) {
                localIntent.setComponent(ComponentName.unflattenFromString("com.meizu.safe" +
                        "/.permission.SmartBGActivity"));
            } else if (getManufacturer().equals(Manufacturer.OPPO.toLowerCase())) {
                // Below API 26 a vendor component is tried; from API 26 on, this app's details
                // settings page is opened, as in the final else branch.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    localIntent.setComponent(ComponentName.unflattenFromString(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                            "com.coloros.safecenter/com.coloros.privacypermissionsentry.PermissionTopActivity" :
                            Build.VERSION.SDK_INT == Build.VERSION_CODES.M ? "com.coloros.safecenter/com.coloros.privacypermissionsentry.PermissionTopActivity" :
                                    "com.coloros.safecenter/com.coloros.privacypermissionsentry.PermissionTopActivity"));
                } else {
                    localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                    localIntent.setData(uri);
                }
            } else if (getManufacturer().equals(Manufacturer.UNLONG.toLowerCase())) {
                localIntent.setComponent(new ComponentName("com.yulong.android.coolsafe",
                        ".ui.activity.autorun.AutoRunListActivity"));
            } else {
                // Reached for any manufacturer not matched above; the standard app-details page is
                // addressed by a package: URI built from this app's package name.
                Log.e("MobileUtils", "APPLICATION_DETAILS_SETTINGS");
                localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                localIntent.setData(uri);
            }

            if (intent != null) {
                // With startActivities the last intent ends up on top, so the caller's intent is
                // shown first and backing out of it returns to the settings screen.
                context.startActivities(new Intent[]{localIntent, intent});
            } else {
                context.startActivity(localIntent);
            }

        } catch (Exception e) {
            // The fallback intent is also flagged as a new task, for the same reason as the main
            // intent.
            e.printStackTrace();
            context.startActivity(new Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Values compared against the manufacturer in openAutoStartSettings; only their lower-cased
     * form is used, so their case here has no effect.
     */
    private interface Manufacturer {
        String XIAOMI = "Xiaomi";  //小米
        String LETV = "Letv";  //乐视
        String SAMSUNG = "samsung"; //三星
        String HUAWEI = "HUAWEI"; //华为
        String VIVO = "vivo"; //vivo
        String MEIZU = "Meizu"; //魅族
        String OPPO = "OPPO";
        String UNLONG = "ulong"; //酷派
    }


}
