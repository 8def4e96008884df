/*
 * Encodes the whole bitmap as PNG, which is lossless, so the quality of 100 has no effect and the
 * output is usually larger than ImageUtil's JPEG thumbnails.
 */
package com.tallalia.dtzm.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {

    /**
     * 整张图片的字节（PNG）；needRecycle 为 true 时随后回收图片。
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
