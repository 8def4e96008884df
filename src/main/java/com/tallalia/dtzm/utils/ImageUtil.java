/*
 * Two bitmap helpers: a JPEG encoder for share thumbnails and a converter from a GL pixel
 * read-back to an upright ARGB bitmap.
 */
package com.tallalia.dtzm.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public class ImageUtil {
    /** 微信分享缩略图的边长：调用方先把图片缩到这个大小。 */
    public static final int THUMB_SIZE = 150;

    /**
     * 微信分享缩略图的字节（JPEG）；缩到 THUMB_SIZE 的图片压出来远在微信的缩略图上限
     * （WXMediaMessage.THUMB_LENGTH_LIMIT，64K）之内。
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Quality 85 trades a little detail for size; recycle runs only after compress has written
        // the bytes out.
        bmp.compress(Bitmap.CompressFormat.JPEG, 85, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }

    /**
     * 用 glReadPixels 读出这块区域，转成正向的 ARGB 图片（GL 的行自下而上，像素为 RGBA）。
     */
    public static Bitmap createBitmapFromGLSurface(int x, int y, int w, int h, GL10 gl) {
        int[] source = new int[w * h];
        // A direct buffer in little-endian order makes each group of four RGBA bytes read back as
        // one int with red in the lowest byte.
        IntBuffer buffer = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
        gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);
        buffer.position(0);
        buffer.get(source);
        int[] pixels = new int[w * h];
        // Rows flip as they are copied: with h = 4, source row 0, the bottom row in GL, lands in
        // row 3.
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                // RGBA 按小端读成 int 为 0xAABBGGRR，交换 R 和 B 得到 ARGB。
                int texel = source[row * w + col];
                int red = texel & 0xff;
                int blue = (texel >> 16) & 0xff;
                // Example: texel 0x80FF0010 (A 80, B FF, G 00, R 10) keeps 0x80000000 for alpha
                // and green, then adds 0x100000 and 0xFF, giving 0x801000FF, which in ARGB is A
                // 80, R 10, G 00, B FF.
                pixels[(h - row - 1) * w + col] = (texel & 0xff00ff00) | (red << 16) | blue;
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }
}
