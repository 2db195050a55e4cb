/*
 * Checks how server replies are paged by calling the app's own API classes against the local
 * server. Category replies are decrypted with CryptionJNI.a and parsed with Gson; ringtone search
 * goes through RingtoneRepository. One server serves the whole class, so the like recorded in the
 * first test stays in its data for later calls.
 */
package com.cyrilio.jingcallshow.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyrilio.cryption.CryptionJNI;
import com.cyrilio.jingcallshow.api.ThemeApi;
import com.cyrilio.jingcallshow.bean.RingtoneData;
import com.cyrilio.jingcallshow.bean.RingtoneInfo;
import com.cyrilio.jingcallshow.bean.VideoDataBean;
import com.cyrilio.jingcallshow.bean.VideoThemeBean;
import com.google.gson.Gson;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.StubServer;

/** The app's calls against the stub server (J5-J12, J19, J24): pages of the data, an empty page past the end. */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // The port comes from the app's base url, so the app's clients reach this server
        // unchanged.
        StubServer.start(java.net.URI.create(HttpClients.baseUrl).getPort());
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    private static List<VideoDataBean> categoryPage(int page) throws Exception {
        // The first argument is category 1. Pages here count from 1, while ringtone search counts
        // from 0.
        String json = CryptionJNI.a(ThemeApi.getInstance().getCategoryThemes(1, page).blockingFirst().string());
        return new Gson().fromJson(json, VideoThemeBean.class).getData();
    }

    @Test
    public void categoryThemesComeInPagesOfNineMostLikedFirstThenAnEmptyPage() throws Exception {
        List<VideoDataBean> first = categoryPage(1);
        assertEquals(9, first.size()); // category 1 of the data holds 11 themes
        for (int i = 1; i < first.size(); i++) {
            assertTrue(first.get(i - 1).getLike_count() >= first.get(i).getLike_count());
        }
        VideoDataBean top = first.get(0);
        assertTrue(top.getVideo().startsWith(HttpClients.baseUrl + "media/"));
        assertEquals(2, top.getTags().size());
        // 11 themes at 9 a page leave 2 on page 2 and none on page 3.
        assertEquals(2, categoryPage(2).size());
        assertTrue(categoryPage(3).isEmpty());

        // close() releases the response body. The liked theme stays first on page 1 because its
        // count only rises, so its count is read there again.
        ThemeApi.getInstance().likeThemeAsGuest(top.getTheme_id()).blockingFirst().close();
        assertEquals(top.getLike_count() + 1, categoryPage(1).get(0).getLike_count());
    }

    @Test
    public void ringtoneSearchPagesFromZero() {
        RingtoneInfo first = RingtoneRepository.fetchSearch("乐队甲", 0).blockingFirst();
        assertEquals(14, first.getTotal());
        assertEquals(10, first.getData().size());
        for (RingtoneData ringtone : first.getData()) {
            assertTrue((ringtone.getTitle() + ringtone.getSinger() + ringtone.getAword()).contains("乐队甲"));
            assertTrue(ringtone.getAudiourl().startsWith(HttpClients.baseUrl));
        }
        // 14 results at 10 a page leave 4 on page 1 and none on page 2.
        assertEquals(4, RingtoneRepository.fetchSearch("乐队甲", 1).blockingFirst().getData().size());
        assertTrue(RingtoneRepository.fetchSearch("乐队甲", 2).blockingFirst().getData().isEmpty());
    }
}
