/*
 * Keeps decoded images in one process-wide map keyed by asset path. getBitmap answers a hit at
 * once; on a miss it starts the given ThumbnailLoader, whose callback later calls put.
 */
package com.mivorio.dev623844.app705285;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's one cache of loaded images, by asset path. A miss is handed to the ThumbnailLoader,
 * which loads the image in the background and puts it here.
 */
public class ImageCache {
    private static ImageCache instance;

    private final Context context;
    private final Map<String, BitmapDrawable> images = new HashMap<>();

    private ImageCache(Context context) {
        this.context = context;
    }

    public static synchronized ImageCache getInstance(Context context) {
        // Storing the application context rather than the one passed in keeps the shared instance
        // from holding on to an activity after that activity is gone.
        if (instance == null)
            instance = new ImageCache(context.getApplicationContext());
        return instance;
    }

    /** The image at once when it is cached; else null, and the loader fetches it. */
    public BitmapDrawable getBitmap(String path, ThumbnailLoader loader) {
        BitmapDrawable image = images.get(path);
        // Every miss starts a new load; the caller gets null, and the image arrives later through
        // the loader's callback.
        if (image == null)
            loader.load(context, this);
        return image;
    }

    void put(String path, BitmapDrawable image) {
        images.put(path, image);
    }
}
