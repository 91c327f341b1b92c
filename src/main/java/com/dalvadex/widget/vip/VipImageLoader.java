/*
 * Caches bitmaps in memory keyed by URL, with entries sized in kilobytes. Images are fetched
 * through an OkHttp client that has a 16 MB disk cache. The static entry points share one lazily
 * created instance. loadImage shows a cached bitmap right away when an ImageView is given.
 * Otherwise it fetches the URL on a small thread pool, decodes and caches the bitmap, and posts it
 * to the view, but only if the view still carries that URL as its tag and is shown. An optional
 * LoadImgCallback reports success or failure.
 */
package com.dalvadex.widget.vip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class VipImageLoader extends LruCache<String ,Bitmap> {

    static final String TAG="vip";
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    static volatile VipImageLoader INS;
    private final OkHttpClient mClient;
    private final Handler mHandler;
    private final ExecutorService mExecutor;

    public VipImageLoader(Context ctx){
        // maxMemory/1024 is in KB and /16 takes a sixteenth of it, matching the KB units of
        // sizeOf. Example: 256 MB gives 262144 KB, and the cache holds 16384 KB.
        this(ctx,(int) Runtime.getRuntime().maxMemory() / 1024 / 16);
    }

    public VipImageLoader(Context ctx,int maxSize){
        super(maxSize);
        // OkHttp stores responses under the app cache directory according to their HTTP cache
        // headers.
        Cache caches = new Cache(new File(ctx.getCacheDir(), "m3fk_caches"), 16 * 1024 * 1024 /*16M*/);
        mClient = new OkHttpClient.Builder().cache(caches).build();
        mHandler = new Handler(Looper.getMainLooper());
        // The four threads only build and enqueue requests. OkHttp performs the network calls on
        // its own threads.
        mExecutor = Executors.newFixedThreadPool(4);
    }

    /**
     * With no ImageView, loadImage skips the memory check and always sends a request, which may be
     * served from the disk cache. The bitmap is then stored in memory for later loads.
     */
    public static void onlyPreloadImg(String url,Context ctx,LoadImgCallback loadCallback){
        try {
            VipImageLoader loader = getInstance( ctx);
            loader.loadImage(url,null,loadCallback);
        } catch (Throwable error) {
            error.printStackTrace();
            Log.e(TAG, error.toString());
        }
    }

    /**
     * Only the first caller's context is used, for its cache directory. Contexts passed later are
     * ignored.
     */
    private static VipImageLoader getInstance(Context ctx){
        VipImageLoader ins = INS;
        if (ins == null) {
            synchronized (VipImageLoader.class) {
                if (INS == null) {
                    INS = new VipImageLoader(ctx);
                }
            }
            ins = INS;
        }
        return ins;
    }

    /**
     * Any Throwable is logged and swallowed, including a NullPointerException from a null iv, and
     * no callback fires.
     */
    public static void load(String url, ImageView iv) {
        try {
            VipImageLoader loader = getInstance( iv.getContext());
            loader.loadImage(url, iv, null);
        } catch (Throwable error) {
            error.printStackTrace();
            Log.e(TAG, error.toString());
        }
    }

    public static void loadWithCallback(String url, ImageView iv, LoadImgCallback loadCallback) {
        try {
            VipImageLoader loader = getInstance( iv.getContext());
            loader.loadImage(url, iv, loadCallback);
        } catch (Throwable error) {
            error.printStackTrace();
            Log.e(TAG, error.toString());
        }
    }


    @Override
    public int sizeOf(String key, Bitmap value) {
        // Works in KB to match maxSize. Example: a 100x100 ARGB_8888 bitmap is 40000 bytes and
        // counts as 39. Integer division makes a bitmap under 1024 bytes count as 0.
        return (value == null) ? super.sizeOf(key, null) : value.getByteCount() / 1024;
    }

    private void showImageFromCache(Bitmap bmp, ImageView iv, LoadImgCallback loadCallback) {
        iv.setImageBitmap(bmp);
        if (loadCallback != null) {
            loadCallback.onSuccess();
        }
    }

    /**
     * onSuccess runs on the main thread for a cache hit, and on an OkHttp thread after a download.
     */
    public interface  LoadImgCallback {

        void onSuccess();
        void onFail();
    }

    public void loadImage(String url,final ImageView iv,LoadImgCallback loadCallback){
        // An empty URL returns at once and fires neither callback.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final String key = url;
        final Bitmap bmp = get(key);
        if (iv != null) {
            // Tagging the view with the URL lets late or posted results for a reused view be
            // dropped.
            iv.setTag(key);
            if (bmp != null) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    showImageFromCache(bmp, iv, loadCallback);
                } else {
                    // Off the main thread, display is posted. If the view's tag has changed or the
                    // view is hidden by then, nothing is shown and no callback fires.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (key.equals(iv.getTag()) && iv.isShown()) {
                                showImageFromCache(bmp, iv, loadCallback);
                            }
                        }
                    });
                }
                return;
            }
        }
        // Reached on a memory miss, or whenever iv is null.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Request req = new Request.Builder()
                        .url(url)
                        .build();

                mClient.newCall(req).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A transport error fires only onFail, on an OkHttp thread.
                        if(loadCallback!=null){
                            loadCallback.onFail();
                        }

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // OkHttp callbacks run off the main thread. onSuccess fires once the
                        // image decoded; an error status or undecodable bytes fire onFail.
                        boolean loaded = false;
                        if (response.isSuccessful()) {
                            ResponseBody body = response.body();
                            if (body != null) {
                                byte[] bytes = body.bytes();
                                final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                if (bitmap != null) {
                                    // Cached before display. Two concurrent requests for the same
                                    // URL both download, and the later put replaces the earlier
                                    // bitmap.
                                    put(key, bitmap);
                                    loaded = true;
                                    if (iv != null) {
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (key.equals(iv.getTag()) && iv.isShown()) {
                                                    iv.setImageBitmap(bitmap);
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }
                        // Closing releases the connection. The callback then runs on this thread,
                        // possibly before the posted setImageBitmap has run.
                        response.close();
                        if (loadCallback != null) {
                            if (loaded) {
                                loadCallback.onSuccess();
                            } else {
                                loadCallback.onFail();
                            }
                        }
                    }
                });
            }
        });
    }
}
