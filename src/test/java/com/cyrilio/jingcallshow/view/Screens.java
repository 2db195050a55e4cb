/*
 * Shared helpers for screen tests. Subclasses open activities from intents built by main() or
 * sent(), drive them with tap(), row() and until(), and read list contents through data(),
 * themes() and ids(). The server is started once per class, and each screen in opened is paused,
 * stopped and destroyed after each test.
 */
package com.cyrilio.jingcallshow.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyrilio.cryption.CryptionJNI;
import com.cyrilio.jingcallshow.bean.VideoDataBean;
import com.cyrilio.jingcallshow.bean.VideoThemeBean;
import com.cyrilio.jingcallshow.network.HttpClients;
import com.cyrilio.jingcallshow.view.activity.MainActivity;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import server.StubServer;

/** Base of the screen tests: the stub server; screens opened from the app's intents, destroyed after each test. */
public abstract class Screens {
    static final String X = "com.cyrilio.callshow.";
    final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start(java.net.URI.create(HttpClients.baseUrl).getPort());
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @After
    public void closeScreens() {
        opened.forEach(c -> c.pause().stop().destroy());
    }

    /** The main screen as the splash opens it. */
    Intent main() {
        return new Intent(app, MainActivity.class).putExtra("loadInterstitial", false);
    }

    <T extends Activity> T open(Intent intent) throws Exception {
        // The activity class comes from the intent's component, so the intent must be explicit;
        // without a component this line throws.
        opened.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup());
        return (T) opened.get(opened.size() - 1).get();
    }

    /** The intent that a screen's own start method sends. */
    static Intent sent(Consumer<Activity> start) {
        // A plain Activity hosts the start call so the shadow records the intent it starts. The
        // result is null if the start method sends nothing.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        start.accept(host);
        return shadowOf(host).getNextStartedActivity();
    }

    /** Runs the app's clock while server calls finish, until done (at most 30 s of app time). */
    static boolean until(BooleanSupplier done) throws InterruptedException {
        // 300 steps of 100 ms make 30 s of app time. The 20 ms real sleep lets server threads
        // finish, and the final check is returned so callers can assert on it.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        return done.getAsBoolean();
    }

    static Intent tap(Activity screen, View view, Class<?> opens) {
        view.performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // An intent is required; a click that starts nothing makes getComponent throw here.
        assertEquals(opens.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static View row(RecyclerView list, int position) {
        // Scrolling first and idling the looper let layout create the holder; otherwise
        // findViewHolderForAdapterPosition gives null.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static List<?> data(RecyclerView list) {
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
    }

    static List<VideoDataBean> themes(Observable<ResponseBody> call) {
        try {
            // Replies are decrypted before Gson parses them. An IOException is rethrown unchecked,
            // so callers need not declare it.
            return new Gson().fromJson(CryptionJNI.a(call.blockingFirst().string()), VideoThemeBean.class).getData();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    static List<Integer> ids(List<?> themes) {
        // Every element is cast to VideoDataBean; any other type throws ClassCastException.
        return themes.stream().map(t -> ((VideoDataBean) t).getTheme_id()).collect(Collectors.toList());
    }
}
