/*
 * Callback that hands over a Bitmap; MyRenderer uses it to deliver a captured frame.
 */
package com.tallalia.dtzm.inter;

import android.graphics.Bitmap;

public interface TakePictureInterface {
    void onTakePicture(Bitmap bitmap);
}
