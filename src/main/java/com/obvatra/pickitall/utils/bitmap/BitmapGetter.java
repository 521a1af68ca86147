/*
 * Produces bitmap data for given load options; BitmapAsyncLoader.run calls it.
 */
package com.obvatra.pickitall.utils.bitmap;

public interface BitmapGetter {
    BitmapData getBitmap(LoadOptions options);
}
