/*
 * Replacement for the afinal library's FinalBitmap (not served by any registry): loads an image
 * URL off the main thread over okhttp and shows it in the view; loaded images are kept in memory.
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FinalBitmap {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    /**
     * LruCache counts entries here because sizeOf is not overridden, so at most 16 bitmaps are
     * kept, and only in memory, unlike afinal, which also keeps a disk cache.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<>(16);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private FinalBitmap() {
    }

    public static FinalBitmap create(Context context) {
        return new FinalBitmap();
    }

    public void display(final ImageView view, final String url) {
        if (view == null || url == null || url.isEmpty()) {
            return;
        }
        Bitmap cached = CACHE.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                byte[] bytes = response.body() == null ? new byte[0] : response.body().bytes();
                response.close();
                final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (bitmap != null) {
                    CACHE.put(url, bitmap);
                    MAIN.post(() -> view.setImageBitmap(bitmap));
                }
            }
        });
    }
}
