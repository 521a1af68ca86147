/*
 * Holds the requested target size and picture mode for a load, and checks an image's size against
 * them.
 */
package com.obvatra.pickitall.utils.bitmap;

public class LoadOptions {
    public final int reqWidth;
    public final int reqHeight;
    public final int picMode;
    
    public static final int FIT = 0;
    public static final int CROP = 1;

    public LoadOptions(int reqWidth, int reqHeight, int picMode) {
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;
        this.picMode = picMode;
    }

    /**
     * In FIT mode, returns true when either side exceeds the request (2000x800 against 1024x1024
     * gives true). Any other mode returns true only when both sides reach it.
     */
    public boolean checkImage(int w, int h) {
        if (picMode == FIT)
            return h > reqHeight || w > reqWidth;
        else
            return w >= reqWidth && h >= reqHeight;
    }
}
