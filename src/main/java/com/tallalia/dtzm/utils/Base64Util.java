/*
 * Encodes a bitmap as Base64 text through a full-quality JPEG, so any alpha channel is lost.
 */
package com.tallalia.dtzm.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class Base64Util {

    /**
     * 图片压成 JPEG 后的 Base64 文本。
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
        // NO_WRAP keeps the text on one line with no newline characters, so it can sit inside a
        // JSON string as is.
        return Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP);
    }
}
