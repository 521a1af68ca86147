/*
 * Base for raw images that carry an embedded JPEG preview. create picks CanonImage, NikonImage or
 * SonyImage by extension. readParams opens the file and lets the subclass parse its IFDs into
 * image, captureTime, ape, iso and shs, then derives ratio from image. getBitmapInternal later
 * reads image.size bytes at image.offset and decodes them, rotated by image.orientation.
 */
package com.obvatra.pickitall.common.catalog.model.xmp.raw;

import android.content.Context;
import android.graphics.Bitmap;

import com.obvatra.pickitall.common.catalog.model.xmp.XmpImage;
import com.obvatra.pickitall.utils.DebugLogger;
import com.obvatra.pickitall.utils.ImageUtils;
import com.obvatra.pickitall.utils.bitmap.BitmapData;
import com.obvatra.pickitall.utils.bitmap.LoadOptions;
import com.obvatra.pickitall.utils.file.FileInterface;
import com.obvatra.pickitall.utils.file.RAF;
import com.obvatra.pickitall.utils.raw.RawUtils;
import com.obvatra.pickitall.utils.xmp.ExifUtils;
import com.obvatra.pickitall.utils.xmp.IfdEntries;
import com.obvatra.pickitall.utils.xmp.IfdEntry;
import com.obvatra.pickitall.utils.xmp.RAFReader;

import java.io.IOException;

public abstract class RawImage extends XmpImage {
    /**
     * Store size and resolution of JPEG image
     */
    protected RawImageInfo image;

    /**
     * Extensions are tested in the order .cr2, .nef, .arw, and any other name yields null.
     */
    public static RawImage create(Context context, FileInterface file) {
        RawImage image = null;
        if (ImageUtils.fileEndsWith(file, ".cr2")) {
            image = new CanonImage(context, file);
        } else if (ImageUtils.fileEndsWith(file, ".nef")) {
            image = new NikonImage(context, file);
        } else if (ImageUtils.fileEndsWith(file, ".arw")) {
            image = new SonyImage(context, file);
        }

        return image;
    }

    public RawImage(Context context, FileInterface file) {
        super(context, file);
    }

    @Override
    protected void readParams() {
        // Declared outside the try so that finally can close it even when createRAF or parsing
        // fails.
        RAF raf = null;
        try {
            raf = getFile().createRAF(context);
            RAFReader reader = new RAFReader(raf);

            readParamsFromRAFile(reader);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (raf != null) {
                    raf.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        // ratio is set only for positive dimensions; for example, 6000 by 4000 gives 1.5.
        // Otherwise ratio keeps its earlier value.
        if (image != null && image.width > 0 && image.height > 0) {
            ratio = (float)image.width / (float)image.height;
        }
    }

    /**
     * Implementations must assign image, or getBitmapInternal returns null and ratio is not set.
     */
    protected abstract void readParamsFromRAFile(RAFReader reader) throws Exception;

    protected void parseExifParams(IfdEntries exifIfd) {
        DebugLogger.d(name + " entries ");
        for (IfdEntry entry : exifIfd.values()) {
            DebugLogger.d(entry.toString());
        }

        ape = RawUtils.getApe(exifIfd);
        iso = RawUtils.getIso(exifIfd);
        shs = RawUtils.getShs(exifIfd);
    }

    @Override
    protected BitmapData getBitmapInternal(LoadOptions options) {
        loadImageInfo();
        BitmapData resultBitmap = null;
        // Without parsed image info there is no preview location, so null is returned.
        if (image != null) {
            RAF raf = null;
            try {
                raf = getFile().createRAF(context);

                RAFReader reader = new RAFReader(raf);
                // The whole preview is read into memory and decoded at image.width by
                // image.height.
                reader.seek(image.offset);

                byte[] data = reader.readBytes(image.size);
                Bitmap bitmap = ImageUtils.getBitmap(data, image.width, image.height, options);
                if (bitmap != null) {
                    float rotation = ExifUtils.getRotationByOrientation(image.orientation);
                    resultBitmap = new BitmapData(bitmap, rotation);
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                try {
                    if (raf != null) {
                        raf.close();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return resultBitmap;
    }
}
