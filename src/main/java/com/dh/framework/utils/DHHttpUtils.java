/*
 * Sends form POST, GET and JSON POST requests through one shared OkHttpClient. Each public method
 * builds its request and hands the builder to send, which builds it, logs it and enqueues it.
 * Every outcome then goes either to onSuccess or to fail, and both post their callback to
 * DHFramework.MAINLOOP_HANDLER. Nothing here waits on a request: each call returns before the
 * response arrives.
 */
package com.dh.framework.utils;

import android.content.Context;

import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.logsdk.log.Log;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Form POST, GET and JSON POST over okhttp. The response body reaches the callback's onSuccess on
 * the main thread; an error or a non-2xx status reaches onFailure (errorNo = HTTP status, or -1).
 */
public final class DHHttpUtils {
    /**
     * Content type of postJson bodies only; its UTF-8 charset is how the JSON text is encoded on
     * the wire.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client is reused by every request, so all calls share its connection pool and its
     * timeouts (15 s to connect, 20 s between reads).
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build();

    private DHHttpUtils() {
    }

    /**
     * Each map entry becomes one form field; a null map sends an empty form body.
     */
    public static <T> void post(Context context, String url, ConcurrentHashMap<String, String> params, DHHttpCallBack<T> callBack) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                form.add(entry.getKey(), entry.getValue());
            }
        }
        send(new Request.Builder().url(url).post(form.build()), callBack);
    }

    public static <T> void get(Context context, String url, ConcurrentHashMap<String, String> params, DHHttpCallBack<T> callBack) {
        // Parsing first means a malformed URL is reported through fail with errorNo -1 rather than
        // thrown to the caller.
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            fail(callBack, new IOException("bad url: " + url), -1, "bad url: " + url);
            return;
        }
        HttpUrl.Builder builder = parsed.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // addQueryParameter percent-encodes both key and value, so raw text can be passed
                // in the map.
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        send(new Request.Builder().url(builder.build()).get(), callBack);
    }

    public static <T> void postJson(Context context, String url, ConcurrentHashMap<String, String> params, DHHttpCallBack<T> callBack) {
        // Each entry becomes a string member of one JSON object; a null map sends "{}".
        String body = params == null ? "{}" : new JSONObject(params).toString();
        send(new Request.Builder().url(url).post(RequestBody.create(JSON, body)), callBack);
    }

    private static <T> void send(Request.Builder builder, final DHHttpCallBack<T> callBack) {
        final Request request;
        try {
            // build can throw, for example when no URL was set; that is reported as errorNo -1
            // with the exception's message.
            request = builder.build();
        } catch (RuntimeException e) {
            fail(callBack, e, -1, String.valueOf(e.getMessage()));
            return;
        }
        Log.d("http " + request.method() + " " + request.url());
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callBack, e, -1, String.valueOf(e.getMessage()));
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read in full even on an error status, so onFailure receives the
                // server's error text as its message.
                final String body = response.body() == null ? "" : response.body().string();
                final int code = response.code();
                // Closing frees the connection for reuse; the status code was already copied, and
                // isSuccessful only reads the code.
                response.close();
                // Success means a status from 200 to 299; for example, 404 reaches onFailure with
                // errorNo 404.
                if (!response.isSuccessful()) {
                    fail(callBack, new IOException("HTTP " + code), code, body);
                    return;
                }
                if (callBack != null) {
                    DHFramework.MAINLOOP_HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            // The cast is unchecked, so the body arrives as a String whatever T
                            // the callback declares.
                            callBack.onSuccess((T) body);
                        }
                    });
                }
            }
        });
    }

    /**
     * Always logs the failure; with a null callback the log is all that happens.
     */
    private static void fail(final DHHttpCallBack<?> callBack, final Throwable t, final int code, final String msg) {
        Log.e("http failed: " + code + " " + msg);
        if (callBack != null) {
            DHFramework.MAINLOOP_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onFailure(t, code, msg);
                }
            });
        }
    }
}
