/*
 * Turns EXIF attributes read through Android's ExifInterface into display strings, an aspect
 * ratio, a capture date and a rotation angle. Every method is static and reads one or two tags.
 * Absent values give null, 0 or the current date rather than an exception.
 */
package com.obvatra.pickitall.utils.xmp;

import android.media.ExifInterface;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ExifUtils {

    /**
     * Matches the EXIF "yyyy:MM:dd HH:mm:ss" date layout, and this one instance is shared by every
     * call to getCaptureDate.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");

    /**
     * Prefixes the raw F-number, so "2.8" becomes "f / 2.8"; the result is null when the tag is
     * absent.
     */
    public static String getApe(ExifInterface exif) {
        String value = exif.getAttribute(ExifInterface.TAG_F_NUMBER);
        return value != null ? String.format("f / %s", value) : null;
    }

    public static String getIso(ExifInterface exif) {
        return exif.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS);
    }

    /**
     * Returns the exposure time as a reciprocal string, or whole seconds when over a second, or
     * null when the tag is absent, unparseable or not positive.
     */
    public static String getShs(ExifInterface exif) {
        String value = exif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);
        if (value != null) {
            float fValue = 0;
            try {
                fValue = Float.parseFloat(value);
            } catch (NumberFormatException ignored) {
            }
            if (fValue > 1) {
                // Longer than a second: whole seconds, so "3" gives 3".
                value = String.format("%d\"", Math.round(fValue));
            } else if (fValue > 0) {
                // The reciprocal is rounded: "0.004" gives "1 / 250" and "0.003" gives "1 /
                // 333".
                value = String.format("1 / %d", Math.round(1 / fValue));
            } else {
                value = null;
            }
        }
        return value;
    }

    /**
     * Divides width by height, so 4000 by 3000 gives about 1.333; the result is 0 when either
     * dimension is missing or zero.
     */
    public static float getImageRatio(ExifInterface exif) {
        int width = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
        int height = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);

        return width > 0 && height > 0 ? width / (float)height : 0;
    }

    public static Date getCaptureDate(ExifInterface exif) {
        String date = exif.getAttribute(ExifInterface.TAG_DATETIME);
        return getCaptureDate(date);
    }

    /**
     * Falls back to the current time when the string is empty or cannot be parsed, so callers get
     * a Date in every case.
     */
    public static Date getCaptureDate(String stringDate) {
        if (!TextUtils.isEmpty(stringDate)) {
            try {
                return DATE_FORMAT.parse(stringDate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new Date();
    }

    public static int getOrientation(ExifInterface exif) {
        return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_UNDEFINED);
    }

    /**
     * Only the three plain rotations map to degrees; flipped, undefined or any other orientation
     * values give 0.
     */
    public static float getRotationByOrientation(int orientation) {
        return orientation == ExifInterface.ORIENTATION_ROTATE_90
                ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180
                ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270
                ? 270
                : 0;
    }
}
