package com.obvatra.pickitall.utils.bitmap;

/**
 * Receives the loaded bitmap data when a load completes uncancelled.
 */
public interface BitmapLoadListener {
    void onLoaded(BitmapData bitmapData);
}
