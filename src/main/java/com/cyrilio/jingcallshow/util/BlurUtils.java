package com.cyrilio.jingcallshow.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs bitmaps (the author header's background, through BlurTransformation) with a plain box
 * blur: the picture is scaled down, blurred there and scaled up to the size asked for.
 */
public class BlurUtils {

    /**
     * The picture is blurred at 1/SCALE of its size, which is both quicker and softer.
     */
    private static final int SCALE = 4;
    /**
     * Two box passes in each direction come close to a gaussian blur.
     */
    private static final int PASSES = 2;

    private static volatile BlurUtils instance;

    private BlurUtils() {
    }

    public static BlurUtils getInstance() {
        if (instance == null) {
            synchronized (BlurUtils.class) {
                if (instance == null) {
                    instance = new BlurUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Returns a new outWidth x outHeight bitmap holding src blurred by about radius pixels (of
     * src); src itself is left as it was.
     */
    public Bitmap blur(Context context, Bitmap src, float radius, int outWidth, int outHeight) {
        int width = Math.max(1, src.getWidth() / SCALE);
        int height = Math.max(1, src.getHeight() / SCALE);
        Bitmap small = Bitmap.createScaledBitmap(src, width, height, true);

        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        if (small != src) {
            small.recycle();
        }

        int boxRadius = Math.max(1, Math.round(radius / SCALE));
        for (int i = 0; i < PASSES; i++) {
            // Rows, then columns.
            boxPass(pixels, buffer, width, height, 1, width, boxRadius);
            boxPass(buffer, pixels, height, width, width, 1, boxRadius);
        }

        Bitmap blurred = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        Bitmap result = Bitmap.createScaledBitmap(blurred, outWidth, outHeight, true);
        if (result != blurred) {
            blurred.recycle();
        }
        return result;
    }

    /**
     * Averages each pixel with the boxRadius pixels on both sides along one direction, the edge
     * pixel standing in for those beyond the edge. A line has length pixels step apart; lines
     * start lineStep apart.
     */
    private static void boxPass(int[] in, int[] out, int length, int lines, int step, int lineStep, int boxRadius) {
        int size = 2 * boxRadius + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int k = -boxRadius; k <= boxRadius; k++) {
                int c = in[base + clamp(k, length) * step];
                a += c >>> 24;
                r += (c >> 16) & 0xFF;
                g += (c >> 8) & 0xFF;
                b += c & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                out[base + i * step] = ((a / size) << 24) | ((r / size) << 16) | ((g / size) << 8) | (b / size);
                int leaving = in[base + clamp(i - boxRadius, length) * step];
                int entering = in[base + clamp(i + boxRadius + 1, length) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xFF) - ((leaving >> 16) & 0xFF);
                g += ((entering >> 8) & 0xFF) - ((leaving >> 8) & 0xFF);
                b += (entering & 0xFF) - (leaving & 0xFF);
            }
        }
    }

    private static int clamp(int index, int length) {
        return index < 0 ? 0 : (index >= length ? length - 1 : index);
    }
}
