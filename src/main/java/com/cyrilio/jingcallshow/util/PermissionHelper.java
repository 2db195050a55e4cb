/*
 * Works out which runtime permissions and special settings the app still lacks, and prompts the
 * user to fix them. countMissingPermissions picks one of two checklists: the legacy one for
 * devices matched by isOppoLegacy below Android 6.0, or the normal one otherwise.
 * ensurePermissionsWithRepair shows a non-cancelable dialog when that count is above zero and
 * sends the user to the matching repair activity. checkOverlayPermission does the same for the
 * draw-over-apps permission alone. Some items cannot be read from the system here; they come from
 * SharedPrefsHelper flags that default to false. requestAutoStart prepares guide popups for the
 * auto-start setting.
 */
package com.cyrilio.jingcallshow.util;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import com.cyrilio.jingcallshow.R;
import com.cyrilio.jingcallshow.bean.PermissionItemInfo;
import com.cyrilio.jingcallshow.dao.SharedPrefsHelper;
import com.cyrilio.jingcallshow.view.activity.LeadActivity;
import com.cyrilio.jingcallshow.view.activity.OppoPermissionsSupportActivity;
import com.cyrilio.jingcallshow.view.activity.PermissionsActivity;
import com.cyrilio.jingcallshow.view.fragment.LeadCheckPopup;
import com.cyrilio.jingcallshow.view.fragment.LeadClickPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * All members are static and the class keeps no state of its own.
 */
public class PermissionHelper {

    /**
     * 缺少权限时，弹出明确的对话框提示用户修复
     */
    public static boolean ensurePermissions(Context context) {
        // Same check with no callback; returns true only when no item is missing, and false when
        // the repair dialog was shown.
        return ensurePermissionsWithRepair(context, null);
    }

    /**
     * 缺少权限时，弹出明确的对话框提示用户修复，点击对话框按钮后回调 RepairCallback
     */
    public static boolean ensurePermissionsWithRepair(Context context, RepairCallback callback) {
        // The dialog is shown and false is returned at once. The callback runs later, after a
        // button is pressed, so the false return is not the user's final answer.
        if (countMissingPermissions(context) > 0) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.repair_dialog_title)
                    .setMessage(R.string.repair_dialog_message)
                    .setPositiveButton(R.string.repair_dialog_positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The choice of repair screen uses the same isOppoLegacy split as
                            // countMissingPermissions, so the screen belongs to the checklist that
                            // produced the count.
                            Intent intent = isOppoLegacy(context)
                                    ? new Intent(context, OppoPermissionsSupportActivity.class)
                                    : new Intent(context, PermissionsActivity.class);
                            context.startActivity(intent);
                            // onDone runs right after the repair activity is requested, not when
                            // that screen finishes.
                            if (null != callback) {
                                callback.onDone();
                            }
                        }
                    })
                    .setNegativeButton(R.string.repair_dialog_negative, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Declining also reports onDone, so the callback cannot tell which
                            // button was pressed.
                            if (null != callback) {
                                callback.onDone();
                            }
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
            return false;
        } else {
            // Nothing is missing, so no dialog is built and callers can proceed immediately.
            return true;
        }
    }

    /**
     * 检测悬浮窗权限，未授权时弹出明确的对话框提示用户修复
     *
     * @param blocking 是否弹出提示对话框
     */
    public static boolean checkOverlayPermission(final Context context, final boolean blocking) {
        // Settings.canDrawOverlays exists only from Android 6.0, so older devices on the isOppo
        // manufacturer are checked through OverlayUtils instead. Other pre-6.0 devices match
        // neither branch and get true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && isOppo(context)
                && !OverlayUtils.hasOverlayPermission(context)) {
            // With blocking false the method only reports the state and shows nothing.
            if (blocking) {
                new AlertDialog.Builder(context)
                        .setTitle(R.string.overlay_dialog_title)
                        .setMessage(R.string.overlay_dialog_message)
                        .setPositiveButton(R.string.overlay_dialog_positive, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The overlay settings screen is opened first and LeadActivity
                                // started after it. FLAG_ACTIVITY_NEW_TASK lets the start work
                                // from a non-activity context.
                                OverlayUtils.openOverlaySettings(context);
                                Intent intent = new Intent(context, LeadActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        })
                        .setNegativeButton(R.string.overlay_dialog_negative, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
            }
            // false means the permission is missing, whether or not a dialog was shown.
            return false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            if (blocking) {
                new AlertDialog.Builder(context)
                        .setTitle(R.string.overlay_dialog_title)
                        .setMessage(R.string.overlay_dialog_message)
                        .setPositiveButton(R.string.overlay_dialog_positive, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                //开启弹窗
                                Intent leadIntent = new Intent(context,LeadActivity.class);
                                // The package: URI opens the overlay page for this app rather than
                                // the list of all apps.
                                Intent overlayIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + context.getPackageName()));
                                // startActivities stacks the intents in array order, so
                                // LeadActivity is on top and shows first; the overlay settings
                                // page appears when the user leaves it.
                                context.startActivities(new Intent[]{overlayIntent,leadIntent});
                            }
                        })
                        .setNegativeButton(R.string.overlay_dialog_negative, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * 是否 OPPO android 6.0以前的
     */
    public static boolean isOppoLegacy(Context context){
        // The manufacturer test is an exact comparison with a lower-cased literal, so it matches
        // only when AutoStartUtils.getManufacturer returns the name in lower case.
        return TextUtils.equals("OPPO".toLowerCase(), AutoStartUtils.getManufacturer())
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    public static boolean isOppo(Context context){
        // Same manufacturer test without the version limit; checkOverlayPermission adds its own
        // version check on top.
        return TextUtils.equals("OPPO".toLowerCase(), AutoStartUtils.getManufacturer());
    }

    /**
     * 缺失了多少个权限
     */
    public static int countMissingPermissions(Context context){
        // Uses the same isOppoLegacy split that ensurePermissionsWithRepair uses to pick the
        // repair activity.
        List<PermissionItemInfo> permissionItemInfos = isOppoLegacy(context)?
                PermissionHelper.getLegacyMissingPermissions(context):
                PermissionHelper.getMissingPermissions(context);
        // Each missing item is one list entry, so the count is the list size. If a builder throws,
        // only the items collected before the exception are counted.
        return permissionItemInfos.size();
    }

    /**
     * 获取缺失的权限列表 OPPO android 6.0以前的（用..SupportActivity）
     */
    public static List<PermissionItemInfo> getLegacyMissingPermissions(Context context) {

        // Items are added in a fixed order: overlay, app details, contacts, phone, storage.
        List<PermissionItemInfo> list = new ArrayList<>();
        try {
            // Only the overlay item is read from the system here. The other four come from
            // SharedPrefsHelper flags that default to false, so each counts as missing until true
            // is stored under its key.
            if (!OverlayUtils.hasOverlayPermission(context)) {
                PermissionItemInfo itemInfo = new PermissionItemInfo(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, context.getString(R.string.permission_manage_overlay), false);
                itemInfo.setResId(R.drawable.ic_permission_call_phone);
                list.add(itemInfo);
            }
            // 应用详情页
            if(! SharedPrefsHelper.getBoolean(context, "application_details_settings",false)) {
                    // The action is the plain text "APPLICATION_DETAILS_SETTINGS" rather than a
                    // Settings constant, so whatever consumes the item must recognise this exact
                    // text.
                    PermissionItemInfo itemInfo = new PermissionItemInfo("APPLICATION_DETAILS_SETTINGS", context.getString(R.string.permission_application_details_settings), false);
                    itemInfo.setResId(R.drawable.ic_permission_read_contacts);
                    list.add(itemInfo);
            }
            // 权限 READ_CONTACTS
                if(! SharedPrefsHelper.getBoolean(context, "oppo_permission_contacts",false)) {
                    PermissionItemInfo itemInfo = new PermissionItemInfo(Manifest.permission.READ_CONTACTS, context.getString(R.string.permission_read_contacts), false);
                    itemInfo.setResId(R.drawable.ic_permission_constacts);
                    list.add(itemInfo);
                }
            // 权限 CALL_PHONE
                if(! SharedPrefsHelper.getBoolean(context, "oppo_permission_call_phone",false)){
                    PermissionItemInfo itemInfo = new PermissionItemInfo(Manifest.permission.CALL_PHONE, context.getString(R.string.permission_call_phone), false);
                    itemInfo.setResId(R.drawable.ic_permission_per_phone);
                    list.add(itemInfo);
                }
            // 权限WRITE_EXTERNAL_STORAGE
                if(! SharedPrefsHelper.getBoolean(context, "oppo_permission_storage",false)){
                    PermissionItemInfo itemInfo = new PermissionItemInfo(Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getString(R.string.permission_write_external_storage), false);
                    itemInfo.setResId(R.drawable.ic_permission_sdcart);
                    list.add(itemInfo);
                }


        } catch (Exception e) {
            // Any exception stops the remaining checks, but the items already added are still
            // returned.
            e.printStackTrace();
        }

        // Example: overlay granted and only the contacts flag stored as true gives three items:
        // app details, phone and storage.
        return list;
    }

    /**
     * 获取缺失的权限列表 其他
     */
    public static List<PermissionItemInfo> getMissingPermissions(Context context) {

        // Items are added in the order of the checks below, and each check runs independently of
        // the others.
        List<PermissionItemInfo> list = new ArrayList<>();
        try {
            // Overlay is checked only from Android 6.0, where Settings.canDrawOverlays exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    !Settings.canDrawOverlays(context)) {
                PermissionItemInfo itemInfo = new PermissionItemInfo(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, context.getString(R.string.permission_manage_overlay), false);
                itemInfo.setResId(R.drawable.ic_permission_call_phone);
                list.add(itemInfo);
            }
            // READ_CALL_LOG is checked only from Android 9. On older versions this item is never
            // added.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                PermissionItemInfo itemInfo = new PermissionItemInfo(Manifest.permission.READ_CALL_LOG, context.getString(R.string.permission_call_log), false);
                itemInfo.setResId(R.drawable.ic_permission_call_log);
                list.add(itemInfo);
            }
            // Notification listener access is a special setting, not a runtime permission, so it
            // is read from secure settings by isNotificationListenerEnabled.
            if (!isNotificationListenerEnabled(context)
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                PermissionItemInfo itemInfo = new PermissionItemInfo("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", context.getString(R.string.permission_notification), false);
                itemInfo.setResId(R.drawable.ic_permission_listener);
                list.add(itemInfo);
            }
            // PROCESS_OUTGOING_CALLS is checked on every version, unlike the items in the block
            // below.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.PROCESS_OUTGOING_CALLS)
                    != PackageManager.PERMISSION_GRANTED) {
                PermissionItemInfo itemInfo = new PermissionItemInfo(Manifest.permission.PROCESS_OUTGOING_CALLS, context.getString(R.string.permission_call_window_default), false);
                itemInfo.setResId(R.drawable.ic_permission_call_window);
                list.add(itemInfo);
            }
            // The storage, phone, contacts, write-settings and app-details items apply only from
            // Android 6.0; below that none of them is added.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                if(ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
                    PermissionItemInfo itemInfo = new PermissionItemInfo(Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getString(R.string.permission_write_external_storage), false);
                    itemInfo.setResId(R.drawable.ic_permission_sdcart);
                    list.add(itemInfo);
                }
                if(ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)!= PackageManager.PERMISSION_GRANTED){
                    PermissionItemInfo itemInfo = new PermissionItemInfo(Manifest.permission.CALL_PHONE, context.getString(R.string.permission_call_phone), false);
                    itemInfo.setResId(R.drawable.ic_permission_per_phone);
                    list.add(itemInfo);
                }
                if(ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)!= PackageManager.PERMISSION_GRANTED){
                    PermissionItemInfo itemInfo = new PermissionItemInfo(Manifest.permission.READ_CONTACTS, context.getString(R.string.permission_read_contacts), false);
                    itemInfo.setResId(R.drawable.ic_permission_read_contacts);
                    list.add(itemInfo);
                }
                // 修改系统设置
                if(! Settings.System.canWrite(context)) {
                    // Writing system settings is a special permission. It is checked with
                    // Settings.System.canWrite and repaired through ACTION_MANAGE_WRITE_SETTINGS.
                    PermissionItemInfo itemInfo = new PermissionItemInfo(Settings.ACTION_MANAGE_WRITE_SETTINGS, context.getString(R.string.permission_set_ringtone), false);
                    itemInfo.setResId(R.drawable.ic_permission_ringtone);
                    list.add(itemInfo);
                }
                // 应用详情页
                if(! SharedPrefsHelper.getBoolean(context, "application_details_settings",false)) {
                    // Same stored flag as in the legacy list, with a different icon.
                    PermissionItemInfo itemInfo = new PermissionItemInfo("APPLICATION_DETAILS_SETTINGS", context.getString(R.string.permission_application_details_settings), false);
                    itemInfo.setResId(R.drawable.ic_permission_contact);
                    list.add(itemInfo);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Example: on Android 9 with only overlay and READ_CALL_LOG missing, and the details flag
        // stored as true, this returns two items and countMissingPermissions returns 2.
        return list;
    }

    /**
     * 判断是否授予通知监听服务权限
     */
    public static boolean isNotificationListenerEnabled(Context context) {

        // The secure setting enabled_notification_listeners holds flattened component names joined
        // by ':'. The app counts as enabled when any of them belongs to its package.
        String pkgName = context.getPackageName();
        final String flat = Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners");
        // An empty or absent value means no listener is enabled, which gives false.
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                // Entries that cannot be parsed give null and are skipped.
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    // Only the package is compared, so any listener service of this app is enough
                    // to return true.
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 设置自启动引导弹窗；非 OPPO 设备或判断厂商出错时显示 LeadCheckPopup
     */
    public static void requestAutoStart(Context context) {
        // flag is set before any popup work begins. An exception while configuring a popup on a
        // matched device therefore does not fall back to LeadCheckPopup.
        boolean flag = false;
        try {
            if(AutoStartUtils.getManufacturer().equals("OPPO".toLowerCase())){
                flag = true;
                // Android 8.0 and up uses the check-style popup with its icon hidden. Lower
                // versions use the click-style popup with two icons and four text fields.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    LeadCheckPopup.getInstance(context).updateContent("允许自动启动","允许自动启动", 0);
                    LeadCheckPopup.getInstance(context).setIconVisibility(View.INVISIBLE);

                }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    // On Android 7.x both icons are visible.
                    LeadClickPopup.getInstance(context).setIconResources(R.drawable.ic_oppo_self_starting,R.drawable.icon);
                    LeadClickPopup.getInstance(context).setIconVisibility(View.VISIBLE,View.VISIBLE);
                    LeadClickPopup.getInstance(context).updateContent("自启动管理",context.getResources().getString(R.string.app_name),"自启动管理",context.getResources().getString(R.string.app_name));

                }else if(Build.VERSION.SDK_INT  == Build.VERSION_CODES.M){
                    LeadClickPopup.getInstance(context).setIconResources(R.drawable.ic_oppo_self_starting,R.drawable.icon);
                    // From 6.0 down the first icon is removed with GONE, so 6.0 and older versions
                    // get the same setup.
                    LeadClickPopup.getInstance(context).setIconVisibility(View.GONE,View.VISIBLE);
                    LeadClickPopup.getInstance(context).updateContent("自启动管理",context.getResources().getString(R.string.app_name),"自启动管理",context.getResources().getString(R.string.app_name));

                }else{
                    LeadClickPopup.getInstance(context).setIconResources(R.drawable.ic_oppo_self_starting,R.drawable.icon);
                    LeadClickPopup.getInstance(context).setIconVisibility(View.GONE,View.VISIBLE);
                    LeadClickPopup.getInstance(context).updateContent("自启动管理",context.getResources().getString(R.string.app_name),"自启动管理",context.getResources().getString(R.string.app_name));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(!flag){
                // show is called only on this path; the matched branch above configures the popups
                // without showing them.
                LeadCheckPopup.getInstance(context).show();
            }
        }
    }

    /**
     * Callback 回调
     */
    public interface RepairCallback {
        /**
         * Receives no result. Callers that need to know whether permissions were fixed must check
         * again, for example with countMissingPermissions.
         */
        void onDone();
    }

}
