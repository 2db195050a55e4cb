/*
 * Drives the app screen by screen. start() builds each activity from the intent the previous one
 * started, settle() advances the looper until a new start appears, and show() prints and draws
 * what is on screen. The field screen numbers the captures and also caps the loop. The server runs
 * only inside start's try block, so it is stopped even when a screen throws.
 */
package com.cyrilio.jingcallshow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import server.StubServer;

/**
 * README's start command (not part of the test suite): the stub server on loopback, then the launcher activity of
 * the manifest as a user opens it. Prints the texts of each screen reached and saves it as target/screens/N.png.
 * With -Dagree=true the consent dialog of the first launch is agreed to, and the system's permission question
 * that follows is answered "allow". On the main screen, its drawer is then opened, as a swipe from the edge opens it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /**
     * Counts calls to show(). Each png is named by it, and start() stops opening screens once it
     * reaches 6.
     */
    private int screen;

    @Test
    public void start() throws Exception {
        StubServer.start(18080);
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // The launcher activity is resolved through the package manager, so the run begins
            // where a user's tap would. Without a launcher entry, resolveActivity returns null and
            // this line throws.
            launch.setClassName(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication()
                    .getPackageManager().resolveActivity(launch, 0).activityInfo.name);
            Activity activity = null;
            // Each pass opens the screen the previous one started. The loop ends when a screen
            // starts nothing within the settle window, or after six captures.
            while (launch != null && screen < 6) {
                activity = Robolectric.buildActivity(
                        Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
                launch = settle(activity, 10_000);
                show(activity);
                // Boolean.getBoolean reads the system property, so the consent button is looked up
                // only when the run was started with -Dagree=true.
                View agree = Boolean.getBoolean("agree") ? consentButton(activity) : null;
                // Consent is given only when the screen stayed where it was and shows the button;
                // a screen that already moved on was not waiting for it.
                if (launch == null && agree != null) {
                    agree.performClick();
                    // The click made the permission request read here. Its permissions are granted
                    // in the shadow application before the result callback runs, so checks the app
                    // makes afterwards see them as held.
                    String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
                    // A new int array is all zeros, which equals
                    // PackageManager.PERMISSION_GRANTED, so each permission is reported as
                    // allowed.
                    int[] granted = new int[asked.length];
                    activity.onRequestPermissionsResult(1, asked, granted);
                    // A short settle captures the screen right after consent; if nothing has
                    // started yet, a longer one waits for the next screen.
                    launch = settle(activity, 1_000);
                    show(activity);
                    if (launch == null) {
                        launch = settle(activity, 10_000);
                    }
                }
            }
            // After the loop, activity is the last screen opened. Only a screen that has the main
            // drawer gets an extra capture with it open; passing false opens it without animation,
            // so it is fully open at once.
            if (activity != null && activity.findViewById(R.id.main_drawer) != null) {
                ((DrawerLayout) activity.findViewById(R.id.main_drawer)).openDrawer(Gravity.START, false);
                settle(activity, 1_000);
                show(activity);
            }
        } finally {
            StubServer.stop();
        }
    }

    /** Runs the app's clock up to the given time, letting server calls finish; returns the next screen's intent. */
    private static Intent settle(Activity activity, long millis) throws InterruptedException {
        // Each step moves the app clock by 100 ms but sleeps only 20 ms of real time, which gives
        // background threads time to finish server calls. For example, 10_000 gives 100 steps.
        // Started intents without a component are skipped, and the first one with a component is
        // returned.
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
        }
        return null;
    }

    private static View consentButton(Activity activity) {
        // Only dialog fragments that have a view are searched, and the first grant_permissions
        // view found is returned. An activity that is not a FragmentActivity never has a consent
        // button.
        if (!(activity instanceof FragmentActivity)) return null;
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && fragment.getView() != null) {
                View button = fragment.getView().findViewById(R.id.grant_permissions);
                if (button != null) return button;
            }
        }
        return null;
    }

    private void show(Activity activity) throws Exception {
        screen++;
        System.out.println("== screen " + screen + ": " + activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // Both sides are at least 1 because createBitmap rejects a zero size, which the decor view
        // has before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) { // in the order shown, the last one on top
            // Dialogs that are no longer showing, or that belong to another activity, are skipped.
            // A dialog with no owner is drawn over whichever screen is captured.
            if (!dialog.isShowing() || dialog.getOwnerActivity() != null && dialog.getOwnerActivity() != activity) continue;
            View window = dialog.getWindow().getDecorView();
            System.out.println("-- dialog over it:");
            printTexts(window);
            canvas.save();
            // The whole capture is shaded, then the dialog window is centred on it. For example, a
            // 720-pixel-wide capture and a 600-pixel-wide window give an x offset of 60.
            // save/restore undo the translate before the next dialog.
            canvas.drawColor(0x99000000);
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        File file = new File("target/screens/" + screen + ".png");
        // mkdirs lets the first run create target/screens.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + file);
    }

    private static void printTexts(View view) {
        // Invisible or gone views are skipped together with their children. Texts print depth
        // first, parents before children, and empty texts are left out.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
