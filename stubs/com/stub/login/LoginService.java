// Stand-in for the outside sign-in service the app hands its sign-in to (not rebuilt here): it asks the app's server
// (the stub server's "login" path) for a token for this device.
package com.stub.login;

import android.content.Context;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Sign-in for this device. */
public final class LoginService {

    private LoginService() {
    }

    /**
     * Blocking (call it off the main thread): a fresh token for this device from the server at serverUrl (ending
     * in "/"). Fails with an IOException when the server does not answer one.
     */
    public static String login(Context context, OkHttpClient client, String serverUrl) throws IOException {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Request request = new Request.Builder().url(serverUrl + "login")
                .post(new FormBody.Builder().add("device", device == null ? "unknown" : device).build())
                .build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + request.url());
            }
            return new JSONObject(response.body().string()).getString("token");
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
