/*
 * Builds OkHttp POST requests and runs them through one private send path on a shared client. A
 * request is either a form made from Parameter fields and headers or a plain-text body. send
 * reports to the ResponseListener with the exception when the request cannot be built or the call
 * fails. Otherwise it passes the body text, plus an IOException naming the status when the code is
 * not 2xx. DEBUGMODE gates the extra logging here, and HeLog's own switches still apply.
 */
package com.misarel.hei.android.okhttp;

import android.content.Context;

import com.misarel.hei.android.okhttp.listener.ResponseListener;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.HeLog;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The SDK's HTTP client over OkHttp. Every answer reaches the listener on OkHttp's thread.
 */
public class HttpRequest {
    /** Logs each request and answer when set. */
    public static boolean DEBUGMODE = false;

    private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
    /**
     * One client serves every request, so its connection pool and dispatcher are shared; connect
     * and read each time out after 15 seconds.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    /** A form POST with the given headers. */
    public static void POST(Context context, String url, Parameter headers, Parameter params, ResponseListener listener) {
        FormBody.Builder form = new FormBody.Builder();
        // With null params the form body is empty but is still sent as a POST.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.getParams().entrySet()) {
                form.add(entry.getKey(), entry.getValue());
            }
        }
        Request.Builder request = new Request.Builder().url(url).post(form.build());
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.getParams().entrySet()) {
                // header() replaces any earlier value under the same name instead of adding a
                // second one.
                request.header(entry.getKey(), entry.getValue());
            }
        }
        if (DEBUGMODE) {
            HeLog.d("HttpRequest POST " + url + " " + params);
        }
        send(request, listener);
    }

    /** A POST whose body is the given text. */
    public static void StringPOST(Context context, String url, String body, ResponseListener listener) {
        if (DEBUGMODE) {
            HeLog.d("HttpRequest StringPOST " + url);
        }
        // A null body is sent as empty text with a UTF-8 text/plain type.
        send(new Request.Builder().url(url).post(RequestBody.create(TEXT, body == null ? "" : body)), listener);
    }

    private static void send(Request.Builder request, final ResponseListener listener) {
        Request built;
        try {
            // A build failure caught here reaches the listener as (null, exception), and nothing
            // is enqueued.
            built = request.build();
        } catch (IllegalArgumentException e) {
            listener.onResponse(null, e);
            return;
        }
        client.newCall(built).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                HeLog.e("HttpRequest", "request failed " + call.request().url(), e);
                listener.onResponse(null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body = null;
                Exception error = null;
                try {
                    // string() reads the whole body into memory; if reading fails, body stays null
                    // and that IOException is reported.
                    body = response.body().string();
                } catch (IOException e) {
                    error = e;
                } finally {
                    // Closing in finally releases the connection even when reading the body fails.
                    response.close();
                }
                // A read error takes precedence; otherwise a non-2xx code keeps the body, so a 404
                // gives the server's text and an IOException "HTTP 404".
                if (error == null && !response.isSuccessful()) {
                    error = new IOException("HTTP " + response.code());
                }
                if (DEBUGMODE) {
                    HeLog.d("HttpRequest answer " + response.code() + " " + body);
                }
                listener.onResponse(body, error);
            }
        });
    }
}
