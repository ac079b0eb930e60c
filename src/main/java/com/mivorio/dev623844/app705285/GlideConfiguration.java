package com.mivorio.dev623844.app705285;

import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.d.a {
    /**
     * Holds no state; every call sets the same decode format.
     */
    @Override
    public void a(f_2 builder) {
        // decode images as full-colour ARGB_8888
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
