/*
 * Tells Glide to prefer decoding bitmaps in ARGB_8888 format and registers no custom components.
 */
package com.mivorio.dev623844.app705285;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // decode images as full-colour ARGB_8888
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    /**
     * Left empty, so Glide's default loaders are used unchanged.
     */
    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
