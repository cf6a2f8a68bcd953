package com.mivorio.dev674155.app786963;

import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.d.a_2 {
    @Override
    public final void a(f_2 builder) {
        // PREFER_ARGB_8888 uses four bytes per pixel, keeping alpha and full colour.
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
