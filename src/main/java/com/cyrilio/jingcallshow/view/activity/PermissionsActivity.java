/*
 * Lists the permission items PermissionHelper.getMissingPermissions reports and lets the user
 * grant each one from a tapped row. Runtime permissions go through
 * ActivityCompat.requestPermissions with request code 100 and leave the list in
 * onRequestPermissionsResult. Settings-based items open a system screen and set a pending flag,
 * which onPause turns into the LeadActivity guide or a delayed auto-start request. onResume
 * re-queries the list, refills it in place and finishes once it is empty. The list, the adapter
 * and the three flags are shared across these callbacks.
 */
package com.cyrilio.jingcallshow.view.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.cyrilio.jingcallshow.util.PermissionHelper;
import com.cyrilio.jingcallshow.view.adapter.PermissionRvAdapter;
import com.cyrilio.jingcallshow.view.fragment.LeadCheckPopup;

import java.util.ArrayList;
import java.util.List;

public class PermissionsActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener {
    ImageView backButton;
    RecyclerView recyclerView;
    /**
     * Same instance as the adapter's data; edited in place by removePermission and onResume.
     */
    private List<PermissionItemInfo> permissions;
    PermissionRvAdapter adapter;

    /**
     * Each flag marks a system screen the user was just sent to; onPause consumes and clears it.
     */
    private boolean overlayPending = false;
    private boolean notificationPending;
    private boolean appDetailsPending;

    /**
     * The dialog cannot be cancelled. Only the positive button stores the auto-start pref and
     * drops its row; the negative one leaves the row for another try.
     */
    private void showAppDetailsDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.while_dialog_title)
                .setMessage(R.string.while_dialog_message)
                .setPositiveButton(R.string.while_dialog_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SharedPrefsHelper.putBoolean(PermissionsActivity.this, "application_details_settings", true);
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
        // Removing from a copy avoids a ConcurrentModificationException. All rows with the name
        // go, then the list is redrawn, and an empty list finishes the activity.
        List<PermissionItemInfo> copy = new ArrayList<>(permissions);
        for (PermissionItemInfo item : copy) {
            if (TextUtils.equals(item.getPermission(), name)) {
                permissions.remove(item);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (permissions.size() <= 0) {
            finish();
        }
    }

    private View createHeaderView(int size) {
        View view = getLayoutInflater().inflate(R.layout.permissions_header, null, false);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        // The count is passed as text, so 4 becomes "4"; an int alone would be read as a string
        // resource id.
        tvTitle.setText(size + "");
        return view;
    }

    private void loadPermissions() {
        // When nothing is missing no adapter is made, and onResume then finishes the activity.
        permissions = PermissionHelper.getMissingPermissions(getApplicationContext());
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
        // Both the auto-start row and the write-settings row need the overlay check to pass first.
        // Otherwise only the overlay flag is set and the tap ends here.
        if (permissions.get(position).getPermission().equals("APPLICATION_DETAILS_SETTINGS")
                || permissions.get(position).getPermission().equals("android.settings.action.MANAGE_WRITE_SETTINGS")) {

            if (!PermissionHelper.checkOverlayPermission(this, true)) {
                overlayPending = true;
                return;
            }
        }
        Intent intent;
        String permissionName = permissions.get(position).getPermission();

        if (permissionName.equals("android.settings.action.MANAGE_OVERLAY_PERMISSION")) {
            // The flag is set before leaving, so onPause launches the guide on top of the overlay
            // settings screen for this package.
            overlayPending = true;
            intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        } else if (permissionName.equals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS")) {
            notificationPending = true;
            intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            startActivity(intent);
        } else if (permissionName.equals(Manifest.permission.CALL_PHONE)) {
            // If the permission is already granted, the tap does nothing here and the row goes on
            // the next onResume re-query. From API 26 the request also asks for
            // ANSWER_PHONE_CALLS, a permission that level introduced.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ANSWER_PHONE_CALLS}, 100);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE}, 100);
                }
            }
        } else if (TextUtils.equals("APPLICATION_DETAILS_SETTINGS", permissions.get(position).getPermission())) {
            // Reached only after the overlay check above has passed.
            appDetailsPending = true;
            AutoStartUtils.openAutoStartSettings(this);
            showAppDetailsDialog(this);
        }
        else if(TextUtils.equals(Manifest.permission.READ_CONTACTS, permissionName)) {
            if (ContextCompat.checkSelfPermission(this, permissions.get(position).getPermission()) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{permissions.get(position).getPermission()}, 100);
            }
        }else if(TextUtils.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE, permissions.get(position).getPermission())) {
            if (ContextCompat.checkSelfPermission(this, permissions.get(position).getPermission()) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{permissions.get(position).getPermission()}, 100);
            }
        }
        else if (TextUtils.equals("android.settings.action.MANAGE_WRITE_SETTINGS", permissions.get(position).getPermission())) {
            // Opens write-settings for this package and shows the LeadCheckPopup without its icon,
            // with the same string as both content arguments. No pending flag is set, so onPause
            // launches nothing for this row.
            intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS", Uri.parse("package:" + getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            LeadCheckPopup leadCheckPopup = LeadCheckPopup.getInstance(this);
            leadCheckPopup.setIconVisibility(View.GONE);
            String string = getResources().getString(R.string.permission_system_setting);
            leadCheckPopup.updateContent(string, string, 0);
        } else {
            // Any other name is treated as a runtime permission and requested on its own.
            if (ContextCompat.checkSelfPermission(this, permissions.get(position).getPermission()) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{permissions.get(position).getPermission()}, 100);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared before launching, so a later pause does not open the guide again.
        if (overlayPending) {
            overlayPending = false;
            Intent intent;
            // Oppo devices get the same guide, LeadActivity, as all others.
            if(PermissionHelper.isOppo(this)){
                intent = new Intent(this, LeadActivity.class);
            }else{
                intent = new Intent(this, LeadActivity.class);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        if (notificationPending) {
            notificationPending = false;
            Intent intent = new Intent(this, LeadActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        if (appDetailsPending) {
            appDetailsPending = false;
            // Waits 500 ms after the pause, posted on this thread's looper, before requesting
            // auto-start.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PermissionHelper.requestAutoStart(PermissionsActivity.this);
                }
            }, 500);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is ignored and only index 0 is read. For the CALL_PHONE request that
        // index is CALL_PHONE, so its grant drops the row even if READ_PHONE_STATE was denied.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            removePermission(permissions[0]);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is re-queried on every resume to pick up grants made in system screens, and the
        // header is rebuilt with the new count.
        List<PermissionItemInfo> newPermissions = PermissionHelper.getMissingPermissions(getApplicationContext());
        if (adapter != null) {
            permissions.clear();
            permissions.addAll(newPermissions);
            adapter.setHeaderView(createHeaderView(newPermissions.size()));
            adapter.notifyDataSetChanged();
        }
        // Checked even when no adapter exists, so a list that was empty from the start closes the
        // activity right after creation.
        if (permissions.size() <= 0) {
            finish();
        }
    }
}
