/*
 * Shows a list of still-missing permission items on Oppo devices, fetched from
 * PermissionHelper.getLegacyMissingPermissions, and lets the user act on each row. A tap either
 * opens a system screen and sets a pending flag, or runs a quick probe (device ID read, contact
 * group load, file creation) and, on success, stores a preference and drops the row. onPause turns
 * pending flags into the LeadActivity guide or a delayed auto-start request. onResume reloads the
 * list and closes the activity once nothing is left. The permissions list, the adapter and the
 * three flags are the state these callbacks share.
 */
package com.cyrilio.jingcallshow.view.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyrilio.jingcallshow.R;
import com.cyrilio.jingcallshow.base.BaseActivity;
import com.cyrilio.jingcallshow.bean.PermissionItemInfo;
import com.cyrilio.jingcallshow.dao.SharedPrefsHelper;
import com.cyrilio.jingcallshow.util.AutoStartUtils;
import com.cyrilio.jingcallshow.util.ContactUtils;
import com.cyrilio.jingcallshow.util.OverlayUtils;
import com.cyrilio.jingcallshow.util.PermissionHelper;
import com.cyrilio.jingcallshow.view.adapter.PermissionRvAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OppoPermissionsSupportActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener {
    ImageView backButton;
    RecyclerView recyclerView;
    /**
     * Same list instance handed to the adapter; every change below edits it in place so the
     * adapter keeps showing it.
     */
    private List<PermissionItemInfo> permissions;
    PermissionRvAdapter adapter;

    /**
     * Set when a tap sends the user toward the overlay step; read and cleared in onPause.
     */
    private boolean overlayPending = false;
    private boolean notificationPending;
    private boolean appDetailsPending;

    /**
     * The dialog cannot be cancelled. Only the positive button records the auto-start step as
     * done, by writing the pref and removing the row; the negative button just closes it and
     * leaves the row.
     */
    private void showAppDetailsDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.while_dialog_title)
                .setMessage(R.string.while_dialog_message)
                .setPositiveButton(R.string.while_dialog_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SharedPrefsHelper.putBoolean(OppoPermissionsSupportActivity.this, "application_details_settings", true);
                        removePermission("APPLICATION_DETAILS_SETTINGS");
                    }
                })
                .setNegativeButton(R.string.while_dialog_negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    private void removePermission(String name) {
        try {
            // Iterating a copy lets items be removed from the live list without a
            // ConcurrentModificationException. Every row whose name matches is removed, so
            // duplicates all go.
            List<PermissionItemInfo> copy = new ArrayList<>(permissions);
            for (PermissionItemInfo item : copy) {
                if (TextUtils.equals(item.getPermission(), name)) {
                    permissions.remove(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (permissions.size() <= 0) {
                finish();
            }
        }
    }

    private View createHeaderView(int size) {
        View view = getLayoutInflater().inflate(R.layout.permissions_header, null, false);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        // Appending to an empty string turns the count into text, so 3 becomes "3"; passing the
        // int alone would pick the setText(resource id) overload.
        tvTitle.setText(size + "");
        return view;
    }

    private void loadPermissions() {
        permissions = PermissionHelper.getLegacyMissingPermissions(getApplicationContext());
        // With no missing items no adapter is made; onResume then sees the empty list and
        // finishes.
        if (permissions.size() > 0) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);

            adapter = new PermissionRvAdapter(R.layout.item_rv_permission, permissions);
            adapter.addHeaderView(createHeaderView(permissions.size()));
            adapter.setOnItemClickListener(this);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);

        backButton = findViewById(R.id.iv_back);
        recyclerView = findViewById(R.id.setting_rv);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        loadPermissions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // An auto-start row tapped while the overlay check fails only flags the overlay step and
        // stops. The auto-start branch further down therefore runs only once the overlay check
        // passes.
        if (permissions.get(position).getPermission().equals("APPLICATION_DETAILS_SETTINGS")
                && !PermissionHelper.checkOverlayPermission(this, true)) {
            overlayPending = true;
            return;
        } else if (permissions.get(position).getPermission().equals("android.settings.action.MANAGE_OVERLAY_PERMISSION")) {
            OverlayUtils.requestOverlayPermission(this);

            // On API 23 and up, or below 20, this only sets the flag; on 20 to 22 it opens
            // LeadActivity at once. onPause acts on the flag only on 20 and 21, so on API 23 the
            // flag stays set and no guide is launched.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
                overlayPending = true;
                return;
            } else {
                overlayPending = false;
                Intent intent = new Intent(this, LeadActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

        } else if (permissions.get(position).getPermission().equals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS")) {
            notificationPending = true;
            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            startActivity(intent);
        } else if (permissions.get(position).getPermission().equals(Manifest.permission.CALL_PHONE)) {
            // Reading the device ID serves as a probe of telephony access; the value is only
            // tested for emptiness and not kept. A null or empty result, or an exception, leaves
            // the row in place.
            String imei = null;
            try {
                TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                if (tm != null) {
                    imei = tm.getDeviceId();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (TextUtils.isEmpty(imei)) {
                return;
            }
            SharedPrefsHelper.putBoolean(this, "oppo_permission_call_phone", true);
            removePermission(Manifest.permission.CALL_PHONE);
        } else if (TextUtils.equals("APPLICATION_DETAILS_SETTINGS", permissions.get(position).getPermission())) {
            // Opens the auto-start screen, flags the delayed request for onPause and shows the
            // confirm dialog over this activity.
            AutoStartUtils.openAutoStartSettings(this);
            appDetailsPending = true;
            showAppDetailsDialog(this);
        } else if (TextUtils.equals(Manifest.permission.READ_CONTACTS, permissions.get(position).getPermission())) {
            // A null group list counts as no contacts access; any non-null result, even an empty
            // one, marks the step done.
            if (ContactUtils.loadContactGroups(this) == null) {
                return;
            }
            SharedPrefsHelper.putBoolean(this, "oppo_permission_contacts", true);
            removePermission(Manifest.permission.READ_CONTACTS);
        } else if (TextUtils.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE, permissions.get(position).getPermission())) {
            // The pref is written and the item dropped only if creating the probe file throws
            // nothing (a file already there is left alone). An exception keeps the item, with no message.
            try {
                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/a.jpg";
                File file = new File(path);
                if (file.createNewFile()) {
                    file.delete();
                }
                SharedPrefsHelper.putBoolean(this, "oppo_permission_storage", true);
                removePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // KITKAT < SDK <= LOLLIPOP means API 20 or 21 only; on other levels the overlay flag is
        // left set.
        if (overlayPending && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            overlayPending = false;
            Intent intent = new Intent(this, LeadActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        // Notification-listener settings were opened from a tap, so the guide screen is launched
        // on top as this activity leaves the foreground.
        if (notificationPending) {
            notificationPending = false;
            Intent intent = new Intent(this, LeadActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        if (appDetailsPending) {
            appDetailsPending = false;
            // Posts to this thread's looper, so the auto-start request fires 500 ms after the
            // pause rather than at once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PermissionHelper.requestAutoStart(OppoPermissionsSupportActivity.this);
                }
            }, 500);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first requested permission and its result are checked; a grant removes the row
        // of that name.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            removePermission(permissions[0]);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is re-queried on every resume so that grants made in system screens show up. It
        // is refilled in place to keep the adapter's list instance, and the header is replaced to
        // show the new count.
        List<PermissionItemInfo> newPermissions = PermissionHelper.getLegacyMissingPermissions(getApplicationContext());
        if (adapter != null) {
            permissions.clear();
            permissions.addAll(newPermissions);
            adapter.setHeaderView(createHeaderView(newPermissions.size()));
            adapter.notifyDataSetChanged();
        }
        // Also reached when no adapter was ever created, because the first fetch was empty, so
        // such a launch closes straight after onCreate.
        if (permissions.size() <= 0) {
            finish();
        }
    }
}
