/* Stand-in for the Umeng share SDK's image media (a share service, not rebuilt): keeps what it is given. */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

public class UMImage {
    public final Bitmap bitmap;
    public final String url;
    public final File file;
    public String title;
    public String description;
    public UMImage thumb;

    public UMImage(Context context, String url) {
        this(null, url, null);
    }

    public UMImage(Context context, File file) {
        this(null, null, file);
    }

    public UMImage(Context context, Bitmap bitmap) {
        this(bitmap, null, null);
    }

    private UMImage(Bitmap bitmap, String url, File file) {
        this.bitmap = bitmap;
        this.url = url;
        this.file = file;
    }

    /** Whether there is anything to send: a picture, an address or an existing file. */
    public boolean hasData() {
        return bitmap != null || (url != null && !url.isEmpty()) || (file != null && file.exists());
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
