/*
 * Turns raw photo metadata into display values. APEX aperture and shutter-speed values become
 * f-number and exposure-time strings, and ISO is passed through. Timestamps are parsed with three
 * fallback patterns, XMP header text is rewritten toward JSON-like syntax, and two-letter
 * orientation codes become rotation degrees. Formatting helpers return null for values they treat
 * as absent, zero or empty.
 */
package com.obvatra.pickitall.utils.lr;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LrImageUtils {

    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    private static final SimpleDateFormat TIME_FORMAT_FRACTION = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SS");
    private static final SimpleDateFormat TIME_FORMAT_ZONE = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

    /**
     * Get formatted APE value.
     * @param apertureValue double apex value.
     * @return String with formatted aperture value.
     */
    public static String getApe(double apertureValue) {
        // The f-number is 2^(Av/2), so Av 4 gives 2^2 and prints "f / 4.0". An Av of zero yields
        // null.
        return apertureValue != 0 ? String.format("f / %.1f", Math.pow(2, apertureValue / 2)) : null;
    }

    /**
     * Get formatted ISO value.
     * @param iso String value.
     * @return String with formatted ISO value.
     */
    public static String getIso(String iso) {
        return TextUtils.isEmpty(iso) ? null : iso;
    }

    /**
     * Get formatted Shutter Speed value.
     * @param shutterSpeedValue double apex value.
     * @return String with formatted Shutter Speed value.
     */
    public static String getShs(double shutterSpeedValue) {
        if (shutterSpeedValue < 0) {
            // Longer than a second: whole seconds, so Tv -1.58 gives 3".
            return String.format("%.0f\"", Math.pow(2, -shutterSpeedValue));
        }
        // The exposure is 1/2^Tv, so Tv 7 gives 2^7 = 128 and prints "1 / 128". A Tv of zero
        // yields null.
        return shutterSpeedValue != 0 ? String.format("1 / %.0f", Math.pow(2, shutterSpeedValue)) : null;
    }

    public static Date getCaptureDate(String dateString) {
        Date captureDate;
        try {
            // Tries plain seconds first, then fractional seconds, then a numeric zone suffix. If
            // all three fail, the current time is returned, so the result is never null for a
            // non-null string.
            captureDate = TIME_FORMAT.parse(dateString);
        } catch (ParseException e) {
            try {
                captureDate = TIME_FORMAT_FRACTION.parse(dateString);
            } catch (ParseException pe) {
                try {
                    captureDate = TIME_FORMAT_ZONE.parse(dateString);
                } catch (ParseException e1) {
                    captureDate = new Date();
                    e1.printStackTrace();
                }
            }
        }

        return captureDate;
    }

    public static String fixHeader(String xmp) {
        // Changes "=" to ":", removes spaces beside colons, tabs and newlines, drops commas before
        // "}", and turns doubled braces into brackets. For example, "a = 1,}" becomes "a:1}".
        String xmpFixed = xmp.replaceAll("=", ":")
            .replaceAll(" :", ":")
            .replaceAll(": ", ":")
            .replaceAll("\t", "")
            .replaceAll("\n", "")
            .replaceAll(",\\}", "\\}")
            .replaceAll("\\{\\{", "[\\{")
            .replaceAll("\\}\\}", "\\}]");
        // Drops everything before the first "{". With no brace, indexOf gives -1 and substring
        // throws.
        return xmpFixed.substring(xmpFixed.indexOf('{'));
    }

    public static float getRotationByOrientation(String orientation) {
        float rotation;
        // Any code other than the three listed, including null, falls through to 270.
        if ("AB".equals(orientation)) {
            rotation = 0;
        } else if ("BC".equals(orientation)) {
            rotation = 90;
        } else if ("CD".equals(orientation)) {
            rotation = 180;
        } else {
            rotation = 270;
        }
        return rotation;
    }
}
