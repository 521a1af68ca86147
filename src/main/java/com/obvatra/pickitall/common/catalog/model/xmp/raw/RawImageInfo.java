/*
 * Immutable description of a raw file's embedded JPEG preview: its pixel size, EXIF orientation
 * code, and the byte offset and length that RawImage reads to decode it.
 */
package com.obvatra.pickitall.common.catalog.model.xmp.raw;

public class RawImageInfo {

    public final int width;
    public final int height;
    public final int orientation;
    public final int offset;
    public final int size;

    public RawImageInfo(int width, int height, int orientation, int offset, int size) {
        this.width = width;
        this.height = height;
        this.orientation = orientation;
        this.offset = offset;
        this.size = size;
    }
}
