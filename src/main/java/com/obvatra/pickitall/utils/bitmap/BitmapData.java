/*
 * Pairs a decoded bitmap with a rotation value; both fields are final once built.
 */
package com.obvatra.pickitall.utils.bitmap;

import android.graphics.Bitmap;

public class BitmapData {
    public final Bitmap bitmap;
    public final float rotation;
    
    public BitmapData(Bitmap bitmap, float rotation) {
        this.bitmap = bitmap;
        this.rotation = rotation;
    }
}
