/*
 * Stores, queries and removes collected video themes in the greenDAO CollectedEntity table reached
 * through DatabaseManager. Beans are converted by toEntity, which derives the local video path the
 * same way DownloadUtils.getVideoPathByUrl does, so a stored row points at where a downloaded
 * video is expected. Every call needs DatabaseManager to be initialised first, because
 * getDaoSession throws otherwise.
 */
package com.cyrilio.jingcallshow.util;

import android.content.Context;

import com.cyrilio.jingcallshow.bean.VideoDataBean;
import com.cyrilio.jingcallshow.dao.CollectedEntityDao;
import com.cyrilio.jingcallshow.entity.CollectedEntity;

import java.util.ArrayList;
import java.util.List;

public class CollectionUtils {

    /**
     * Joins the theme ids with commas and drops the trailing one, e.g. theme ids 3 and 7 give "3,7";
     * an empty list gives "".
     */
    public static String joinIds(List<CollectedEntity> entityList) {
        StringBuilder builder = new StringBuilder();
        for (CollectedEntity collectedEntity : entityList) {
            builder.append(collectedEntity.getThemeId()).append(",");
        }
        return builder.length() > 0 ? builder.substring(0, builder.length() - 1) : "";
    }

    public static List<CollectedEntity> getAllCollected() {
        // Returns every stored row; an empty table gives an empty list.
        return DatabaseManager.getInstance().getDaoSession().getCollectedEntityDao().loadAll();
    }

    public static void saveCollected(Context context, VideoDataBean bean) {
        // Does not check isCollected first; insertOrReplace replaces a row whose key matches
        // instead of adding a second one.
        DatabaseManager.getInstance().getDaoSession().getCollectedEntityDao().insertOrReplace(toEntity(context, bean));
    }

    /**
     * All beans are converted before the single DAO call, so a failing conversion stops the batch
     * before anything reaches the DAO. Themes already stored are skipped, so none is stored twice.
     */
    public static void saveCollectedList(Context context, List<VideoDataBean> beanList) {
        List<CollectedEntity> entityList = new ArrayList<>();
        for (VideoDataBean bean: beanList) {
            // One database query per bean, so a list of n beans costs n lookups before the batch
            // insert.
            if (!isCollected(bean.getTheme_id())) {
                entityList.add(toEntity(context, bean));
            }
        }
        // The batch runs in one transaction, so the whole list is written together.
        DatabaseManager.getInstance().getDaoSession().getCollectedEntityDao().insertOrReplaceInTx(entityList, false);
    }

    public static boolean isCollected(int themeId) {
        List<CollectedEntity> entityList = DatabaseManager.getInstance().getDaoSession()
                .getCollectedEntityDao().queryBuilder()
                .where(CollectedEntityDao.Properties.ThemeId.eq(themeId)).build().list();
        // True as soon as at least one row carries the theme id.
        return !entityList.isEmpty();
    }

    private static CollectedEntity toEntity (Context context, VideoDataBean bean) {
        CollectedEntity entity = new CollectedEntity();
        // The bean's publisher must be non-null; a bean without one throws here and nothing is
        // stored.
        entity.setAuthorId(bean.getPublisher().getId());
        entity.setAuthorName(bean.getPublisher().getName());
        entity.setDownloadCount(bean.getDownload_count());
        entity.setLikeCount(bean.getLike_count());
        entity.setTransmitCount(bean.getTransmit_count());
        entity.setGifUrl(bean.getGif());
        entity.setJpegUrl(bean.getJpeg());
        entity.setThemeId(bean.getTheme_id());
        entity.setThemeTitle(bean.getTitle());
        entity.setVideoUrl(bean.getVideo());
        // Example: video URL u becomes <external files dir>/videos/<32 hex digits of md5(u)>; an
        // empty URL gives a path ending in "/videos/".
        entity.setLocaleFilePath(context.getExternalFilesDir(null) + "/videos/" + Md5Utils.md5(bean.getVideo()));
        return entity;
    }

    public static void removeCollected(int themeId) {
        List<CollectedEntity> entityList = DatabaseManager.getInstance().getDaoSession()
                .getCollectedEntityDao().queryBuilder()
                .where(CollectedEntityDao.Properties.ThemeId.eq(themeId)).build().list();
        // Deletes only the first matching row; with no row for themeId, get(0) throws
        // IndexOutOfBoundsException.
        DatabaseManager.getInstance().getDaoSession().getCollectedEntityDao().delete(entityList.get(0));
    }
}
