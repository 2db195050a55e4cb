package com.cyrilio.jingcallshow.api;

import android.content.Context;

import com.cyrilio.jingcallshow.dao.CallShowPrefs;
import com.cyrilio.jingcallshow.network.HttpClients;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The theme server's calls. Each answers the raw body (Base64 text, see CryptionJNI) and fails with an
 * IOException on a status other than 2xx. Theme pages start at 1; an empty page ends the list.
 */
public class ThemeApi {

    private static final ThemeApi INSTANCE = new ThemeApi();

    public static ThemeApi getInstance() {
        return INSTANCE;
    }

    /** type "hot" (most liked first) or "latest". */
    public Observable<ResponseBody> getThemes(String type, int page) {
        return get("themes", "type", type, "page", page);
    }

    /** tag as the callers pass it, "@" + tag name. */
    public Observable<ResponseBody> getThemesByTag(String tag, int page) {
        return get("themes", "tag", tag, "page", page);
    }

    public Observable<ResponseBody> getAuthorThemes(int authorId, int page) {
        return get("themes", "author", authorId, "page", page);
    }

    public Observable<ResponseBody> getCategoryThemes(int categoryId, int page) {
        return get("themes", "category", categoryId, "page", page);
    }

    public Observable<ResponseBody> getSubCategoryThemes(int id, int page) {
        return get("themes", "sub_category", id, "page", page);
    }

    /** The themes of a hot sub-category (its tag_id). */
    public Observable<ResponseBody> getVideoList(int tagId, int page) {
        return getSubCategoryThemes(tagId, page);
    }

    public Observable<ResponseBody> searchThemes(String keyword, int page) {
        return get("themes", "keyword", keyword == null ? "" : keyword, "page", page);
    }

    public Observable<ResponseBody> getCategories() {
        return get("categories");
    }

    public Observable<ResponseBody> getHotCategoryThemes() {
        return getHotCategoryThemes(1);
    }

    /** Hot sub-categories, each with its first themes. */
    public Observable<ResponseBody> getHotCategoryThemes(int page) {
        return get("hot_categories", "page", page);
    }

    /** A few hot tags; each call answers the next few. */
    public Observable<ResponseBody> getHotTags() {
        return get("hot_tags");
    }

    /** count themes picked afresh on every call. */
    public Observable<ResponseBody> getExploreVideos(int count) {
        return get("explore", "count", count);
    }

    public Observable<ResponseBody> likeTheme(Context context, int themeId) {
        return post(context, url("themes/like", "id", themeId), new FormBody.Builder().build());
    }

    public Observable<ResponseBody> unlikeTheme(Context context, int themeId) {
        return post(context, url("themes/unlike", "id", themeId), new FormBody.Builder().build());
    }

    public Observable<ResponseBody> likeThemeAsGuest(int themeId) {
        return post(null, url("themes/like", "id", themeId), new FormBody.Builder().build());
    }

    public Observable<ResponseBody> unlikeThemeAsGuest(int themeId) {
        return post(null, url("themes/unlike", "id", themeId), new FormBody.Builder().build());
    }

    /** The signed-in user's favourites. */
    public Observable<ResponseBody> getCollectedThemes(Context context, int page) {
        return call(context, new Request.Builder().url(url("favourites", "page", page)));
    }

    /** ids: theme ids joined by ",". */
    public Observable<ResponseBody> uploadCollected(Context context, String ids) {
        return post(context, url("favourites"), new FormBody.Builder().add("ids", ids).build());
    }

    /** link: the pasted share text; answers the video it names. */
    public Observable<ResponseBody> analyzeLink(Context context, String link) {
        return post(context, url("analyze"), new FormBody.Builder().add("link", link).build());
    }

    /** The upload form: the video file, its description and tag, and the address it came from (null: none). */
    public Observable<ResponseBody> uploadTheme(Context context, File video, String description, String tag, String networkUrl) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("description", description)
                .addFormDataPart("tag", tag)
                .addFormDataPart("video", video.getName(), RequestBody.create(MediaType.parse("video/mp4"), video));
        if (networkUrl != null) {
            body.addFormDataPart("url", networkUrl);
        }
        return post(context, url("themes/upload"), body.build());
    }

    private Observable<ResponseBody> get(String path, Object... query) {
        return call(null, new Request.Builder().url(url(path, query)));
    }

    private Observable<ResponseBody> post(Context context, HttpUrl url, RequestBody body) {
        return call(context, new Request.Builder().url(url).post(body));
    }

    private static HttpUrl url(String path, Object... query) {
        HttpUrl.Builder builder = HttpUrl.parse(HttpClients.baseUrl + path).newBuilder();
        for (int i = 0; i < query.length; i += 2) {
            builder.addQueryParameter((String) query[i], String.valueOf(query[i + 1]));
        }
        return builder.build();
    }

    /** With a context the request carries the sign-in token (empty when not signed in). */
    private Observable<ResponseBody> call(Context context, Request.Builder builder) {
        if (context != null) {
            String token = CallShowPrefs.getAccessToken(context);
            builder.header("token", token == null ? "" : token);
        }
        final Request request = builder.build();
        return Observable.fromCallable(new Callable<ResponseBody>() {
            @Override
            public ResponseBody call() throws Exception {
                Response response = HttpClients.getClient().newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("HTTP " + response.code() + " for " + request.url());
                }
                return response.body();
            }
        });
    }
}
