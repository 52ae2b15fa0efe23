/*
 * Stand-in for im.fir.sdk.FIR, the entry point of the fir.im update-check and crash-report SDK
 * (not served by any registry here). init installs the project's CrashHandler;
 * checkForUpdateInFIR asks fir.im's "latest version" API with OkHttp and reports on the main thread.
 */
package im.fir.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import im.fir.sdk.callback.VersionCheckCallback;
import im.fir.sdk.crash.CrashHandler;
import im.fir.sdk.version.AppVersion;

public final class FIR {
    private static final String LATEST_URL = "http://api.fir.im/apps/latest?api_token=";
    private static CrashHandler crashHandler;
    private static OkHttpClient client;

    private FIR() {
    }

    /** Installs the crash handler once; crash reports go to files/crashLog/. */
    public static synchronized void init(Context context) {
        if (crashHandler == null) {
            Context app = context.getApplicationContext();
            crashHandler = new CrashHandler(app != null ? app : context);
        }
    }

    public static void checkForUpdateInFIR(String apiToken, final VersionCheckCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        final Request request;
        try {
            request = new Request.Builder()
                    .url(LATEST_URL + URLEncoder.encode(apiToken == null ? "" : apiToken, "UTF-8"))
                    .build();
        } catch (IOException e) {
            deliver(main, callback, null, null, e);
            return;
        }
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request req, IOException e) {
                deliver(main, callback, req, null, e);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    String body = response.body().string();
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + ": " + body);
                    }
                    JSONObject json = new JSONObject(body);
                    AppVersion version = new AppVersion(Integer.parseInt(json.optString("version", "0").trim()),
                            json.optString("versionShort", null), json.optString("changelog", null),
                            json.optString("update_url", null));
                    deliver(main, callback, request, version, null);
                } catch (Exception e) {
                    deliver(main, callback, request, null, e);
                }
            }
        });
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
            client.setConnectTimeout(15, TimeUnit.SECONDS);
            client.setReadTimeout(15, TimeUnit.SECONDS);
        }
        return client;
    }

    /** Reports the outcome, then onFinish, on the main thread. */
    private static void deliver(Handler main, final VersionCheckCallback callback, final Request request,
                                final AppVersion version, final Exception error) {
        main.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (version != null) callback.onSuccess(version, true);
                    else callback.onFail(request, error);
                } finally {
                    callback.onFinish();
                }
            }
        });
    }
}
