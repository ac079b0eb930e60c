/*
 * load records the cache and starts a Glide bitmap request with this object as its target. Glide
 * then calls onResourceReady, which stores the bitmap in the cache and sets it on the view. load
 * must run first, because the callback uses the cache that load sets.
 */
package com.mivorio.dev623844.app705285;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Loads one asset in the background through Glide, caches it and shows it on its view, but only
 * while the view's tag still holds that path: a recycled view has moved on to another photo.
 */
public class ThumbnailLoader extends SimpleTarget<Bitmap> {
    private final ImageView view;
    private final String path;
    private ImageCache cache;

    public ThumbnailLoader(ImageView view, String path) {
        this.view = view;
        this.path = path;
    }

    void load(Context context, ImageCache cache) {
        this.cache = cache;
        Glide.with(context).load(Uri.parse("file:///android_asset/" + path)).asBitmap().into(this);
    }

    @Override
    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
        BitmapDrawable image = new BitmapDrawable(view.getResources(), bitmap);
        cache.put(path, image);
        // The cache is filled even when the view has moved on, so the next request for this path
        // is a hit.
        if (path.equals(view.getTag()))
            view.setImageDrawable(image);
    }
}
