package com.cyrilio.jingcallshow;

import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.*;
import android.content.pm.ProviderInfo;
import android.database.*;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.cyrilio.jingcallshow.dao.SharedPrefsHelper;
import com.cyrilio.jingcallshow.util.DownloadUtils;
import com.cyrilio.jingcallshow.view.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.*;
import java.util.*;
import java.util.function.BooleanSupplier;

/** The host's part in tests (what the phone and the user do), and MainActivity as the launch reaches it. */
public final class Host {

    private static final List<org.robolectric.android.controller.ActivityController<?>> OPENED = new ArrayList<>();

    public static MainActivity main() {
        return open(MainActivity.class, null);
    }

    /** Opens a screen; closeAll() ends it after the test, so that it leaves no EventBus subscriber behind. */
    public static <T extends android.app.Activity> T open(Class<T> cls, Intent intent) {
        OPENED.add(Robolectric.buildActivity(cls, intent).setup());
        return cls.cast(OPENED.get(OPENED.size() - 1).get());
    }

    public static void closeAll() {
        OPENED.forEach(c -> c.pause().stop().destroy());
        OPENED.clear();
    }

    /** The intent of the service of that class that the app started. */
    public static Intent startedService(Class<?> cls) {
        Intent intent;
        do intent = shadowOf(getApplication()).getNextStartedService();
        while (!intent.getComponent().getClassName().equals(cls.getName()));
        return intent;
    }

    /** A tap on a view of the popup window shown last (0: its content view). */
    public static void tapPopup(int id) {
        View content = shadowOf(getApplication()).getLatestPopupWindow().getContentView();
        (id == 0 ? content : content.findViewById(id)).performClick();
    }

    /** Runs the main looper, letting background work finish, until done (at most 5 s). */
    public static void settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The video of that url where its download leaves it; returns its path. */
    public static String downloaded(String url) throws Exception {
        File file = new File(DownloadUtils.getVideoPathByUrl(getApplication(), url));
        file.getParentFile().mkdirs();
        Files.copy(Paths.get("stubs/server/media/video.mp4"), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return file.getPath();
    }

    /** Everything that "set as call show" checks (PermissionHelper), granted. */
    public static void grantAll() {
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putString(getApplication().getContentResolver(), "enabled_notification_listeners",
                getApplication().getPackageName() + "/.L");
        SharedPrefsHelper.putBoolean(getApplication(), "application_details_settings", true);
        shadowOf(getApplication()).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE,
                Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS);
    }

    public static Map<String, Object> row(Object... pairs) {
        Map<String, Object> row = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) row.put((String) pairs[i], pairs[i + 1]);
        return row;
    }

    /**
     * A provider's rows (contacts, MediaStore): a query with no selection gets them (a filter or lookup uri: those
     * whose key column equals its last segment); updates are kept by the uri's last segment.
     */
    public static class Rows extends ContentProvider {
        static Map<String, Object>[] rows;
        static String key;
        public static final Map<String, ContentValues> updates = new HashMap<>();

        @SafeVarargs
        public static void register(String authority, String key, Map<String, Object>... rows) {
            Rows.rows = rows;
            Rows.key = key;
            updates.clear();
            ProviderInfo info = new ProviderInfo();
            info.authority = authority;
            Robolectric.buildContentProvider(Rows.class).create(info);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            boolean filter = uri.getPath().matches(".*(filter|lookup).*");
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection : rows[0].keySet().toArray(new String[0]));
            for (Map<String, Object> row : rows) {
                if (selection == null && (!filter || uri.getLastPathSegment().equals(row.get(key)))) {
                    MatrixCursor.RowBuilder builder = cursor.newRow();
                    for (String column : cursor.getColumnNames()) builder.add(row.get(column));
                }
            }
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            updates.put(uri.getLastPathSegment(), values);
            return 1;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    }
}
