package com.cyrilio.jingcallshow.util;

import android.content.Context;

import com.cyrilio.jingcallshow.CallApplication;
import com.cyrilio.jingcallshow.bean.TikTokAnalysisBean;
import com.cyrilio.jingcallshow.dao.LocalVideoEntity;
import com.cyrilio.jingcallshow.dao.SharedPrefsHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/** The imported videos (from link analysis), newest first, kept as a JSON list in the app's settings. */
public class AnalysisStore {

    private static final String LOCAL_VIDEOS = "local_videos";

    /** Adds the analysed video first; an earlier import of the same video is dropped. */
    public static void save(Context context, TikTokAnalysisBean bean) {
        List<LocalVideoEntity> videos = read(context);
        for (int i = videos.size() - 1; i >= 0; i--) {
            if (bean.getVideo().equals(videos.get(i).getNetUrl())) {
                videos.remove(i);
            }
        }
        videos.add(0, new LocalVideoEntity(bean.getTitle(), bean.getCover(), bean.getVideo()));
        SharedPrefsHelper.putString(context, LOCAL_VIDEOS, new Gson().toJson(videos));
    }

    public static List<LocalVideoEntity> getLocalVideos() {
        return read(CallApplication.instance);
    }

    private static List<LocalVideoEntity> read(Context context) {
        List<LocalVideoEntity> videos = new Gson().fromJson(SharedPrefsHelper.getString(context, LOCAL_VIDEOS),
                new TypeToken<List<LocalVideoEntity>>() {}.getType());
        return videos == null ? new ArrayList<LocalVideoEntity>() : videos;
    }
}
