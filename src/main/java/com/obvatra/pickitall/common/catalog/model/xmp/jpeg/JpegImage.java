/*
 * Image backed by a JPEG file whose metadata comes from its EXIF block and whose bitmap is decoded
 * straight from the file. readParams fills orientation, captureTime, ape, iso, shs and ratio
 * through ExifUtils. getBitmapInternal decodes the file with the given LoadOptions and pairs the
 * result with a rotation derived from the stored orientation.
 */
package com.obvatra.pickitall.common.catalog.model.xmp.jpeg;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;

import com.obvatra.pickitall.common.catalog.model.xmp.XmpImage;
import com.obvatra.pickitall.utils.ImageUtils;
import com.obvatra.pickitall.utils.bitmap.BitmapData;
import com.obvatra.pickitall.utils.bitmap.LoadOptions;
import com.obvatra.pickitall.utils.file.FileInterface;
import com.obvatra.pickitall.utils.xmp.ExifUtils;

public class JpegImage extends XmpImage {
   /**
     * Image orientation
     */
    private int orientation;

    public JpegImage(Context context, FileInterface file) {
        super(context, file);
    }

    @Override
    protected void readParams() {
        readParamsFromExif();
    }

    @Override
    protected BitmapData getBitmapInternal(LoadOptions options) {
        loadImageInfo();

        BitmapData resultBitmap = null;

        Bitmap bitmap = ImageUtils.getBitmap(context, getFile(), options);
        if (bitmap != null) {
            // orientation keeps its default of 0 unless readParamsFromExif assigned it.
            float rotation = ExifUtils.getRotationByOrientation(orientation);
            resultBitmap = new BitmapData(bitmap, rotation);
        }

        return resultBitmap;
    }

    /**
     * Read exif information
     */
    private void readParamsFromExif() {
        try {
            ExifInterface exif = getFile().createExif(context);
            // A null ExifInterface leaves every field unchanged.
            if (exif != null) {
                orientation =  ExifUtils.getOrientation(exif);
                captureTime = ExifUtils.getCaptureDate(exif);
                ape = ExifUtils.getApe(exif);
                iso = ExifUtils.getIso(exif);
                shs = ExifUtils.getShs(exif);
                ratio = ExifUtils.getImageRatio(exif);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
