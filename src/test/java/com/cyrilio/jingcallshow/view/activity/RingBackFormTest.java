/*
 * Robolectric test of the ring-back form and its SMS code. A stub HTTP server is started once for
 * the class and stopped after all its tests, and the form's requests go to it. Replies come back
 * off the main thread, so toastAfter clicks a button and then polls until a toast appears,
 * alternating short sleeps with idling the main looper.
 */
package com.cyrilio.jingcallshow.view.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.cyrilio.jingcallshow.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.util.concurrent.TimeUnit;

import server.StubServer;

/** J27: the ring-back form and its SMS code (the stub server on the port ringtone_url_configs.json names). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class RingBackFormTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start(18080);
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    private static String toastAfter(View button) throws InterruptedException {
        ShadowToast.reset();
        button.performClick();
        // Polls at most 200 rounds of a 20 ms sleep plus 50 ms of looper time. If no toast ever
        // appears, the cast below throws a NullPointerException and the test fails.
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void theFormSetsTheRingBackToneOnlyWithTheCodeThatTheServerSent() throws Exception {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        RingtoneFakeActivity.Companion.start(list, "夏天的风", "夏天的风（铃声版）"); // as a row's ring-back action does
        RingtoneFakeActivity form = Robolectric.buildActivity(RingtoneFakeActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        TextView phone = form.findViewById(R.id.etPhone), code = form.findViewById(R.id.etVerification);
        View fetch = form.findViewById(R.id.tvFetchVerification), set = form.findViewById(R.id.tvSetRingtone);
        assertEquals("未填写手机", toastAfter(fetch));
        phone.setText("13800000000");
        assertEquals("发送成功", toastAfter(fetch));
        String sent = RingtoneFakeActivity.getExpectedCode(form); // the SMS
        assertEquals(4, sent.length()); // as the code field takes
        // The wrong code cannot equal the sent one. If the sent code starts with 1, "2222" is
        // used; otherwise "1111" is used.
        code.setText(sent.startsWith("1") ? "2222" : "1111");
        assertEquals("验证码不匹配，请检查", toastAfter(set));
        code.setText(sent);
        assertEquals("设置成功", toastAfter(set));
        assertTrue(form.isFinishing());
    }
}
