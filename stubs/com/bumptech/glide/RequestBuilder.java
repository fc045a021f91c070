/*
 * Stand-in for Glide's com.bumptech.glide.RequestBuilder. into(view) works at once on the calling
 * thread: the view first shows the placeholder (l(int), the app's short name for placeholder) or
 * nothing, then a resource id, a local file (path or file: Uri) decoded to a bitmap (scaled to fit
 * override(w, h) when given), or a content:/android.resource: Uri. Anything else (http URLs) is not
 * fetched: no network here, so the placeholder stays. diskCacheStrategy and set(option, value) are
 * kept but change nothing, as there is no cache and no GIF decoding.
 */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class RequestBuilder {
    private final Context context;
    private final Object model;
    private final Map<Option<?>, Object> options = new HashMap<>();
    private DiskCacheStrategy diskCacheStrategy;
    private int placeholderId;
    private int overrideWidth;
    private int overrideHeight;

    RequestBuilder(Context context, Object model) {
        this.context = context;
        this.model = model;
    }

    public RequestBuilder diskCacheStrategy(DiskCacheStrategy strategy) {
        this.diskCacheStrategy = strategy;
        return this;
    }

    public RequestBuilder override(int width, int height) {
        this.overrideWidth = width;
        this.overrideHeight = height;
        return this;
    }

    public <Y> RequestBuilder set(Option<Y> option, Y value) {
        options.put(option, value);
        return this;
    }

    /** placeholder(int) */
    public RequestBuilder l(int resourceId) {
        this.placeholderId = resourceId;
        return this;
    }

    public ImageView into(ImageView view) {
        if (placeholderId != 0) view.setImageResource(placeholderId);
        else view.setImageDrawable(null);
        if (model instanceof Integer) {
            view.setImageResource((Integer) model);
        } else if (model instanceof String && !((String) model).isEmpty()) {
            String s = (String) model;
            Uri uri = Uri.parse(s);
            File file = s.startsWith("/") ? new File(s) : "file".equals(uri.getScheme()) ? new File(uri.getPath()) : null;
            if (file != null) {
                Bitmap bitmap = file.isFile() ? decode(file) : null;
                if (bitmap != null) view.setImageBitmap(bitmap);
            } else if ("content".equals(uri.getScheme()) || "android.resource".equals(uri.getScheme())) {
                view.setImageURI(uri);
            }
        }
        return view;
    }

    private Bitmap decode(File file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null || overrideWidth <= 0 || overrideHeight <= 0) return bitmap;
        float scale = Math.min(overrideWidth / (float) bitmap.getWidth(), overrideHeight / (float) bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
