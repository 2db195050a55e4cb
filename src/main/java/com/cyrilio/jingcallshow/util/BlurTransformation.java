/*
 * Glide bitmap transformation that blurs each image with radius 25 through BlurUtils at the
 * requested output size.
 */
package com.cyrilio.jingcallshow.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class BlurTransformation extends BitmapTransformation {

    private Context context;

    public BlurTransformation (Context context) {
        this.context = context;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Delegates to the shared BlurUtils instance; the bitmap returned here is what Glide
        // keeps.
        return BlurUtils.getInstance().blur(this.context, toTransform, 25F,outWidth, outHeight);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The key holds only the class name, so every instance shares one cache key.
        messageDigest.update(getClass().getName().getBytes(CHARSET));
    }
}
