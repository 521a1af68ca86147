package com.obvatra.pickitall.utils.raw;

import com.obvatra.pickitall.utils.xmp.IfdEntries;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class RawUtils {

    public static final int TAG_DATETIME = 306;
    public static final int TAG_EXIF_OFFSET = 34665;
    public static final int TAG_ORIENTATION = 274;
    public static final int TAG_WIDTH = 256;
    public static final int TAG_HEIGHT = 257;

    /**
     * Returns the ISO tag value as text, in whatever form IfdEntries.get yields it.
     */
    public static String getIso(IfdEntries ifdEntries) {
        return String.valueOf(ifdEntries.get(34855)); // Iso
    }

    /**
     * Formats the aperture as "f / N" with at most one decimal and a dot separator: 5.6 gives "f /
     * 5.6" and 4.0 gives "f / 4". Returns null when neither tag gives a positive value.
     */
    public static String getApe(IfdEntries ifdEntries) {
        double aNumber = ifdEntries.getRational(33437); // FNumber
        if (aNumber == 0 && ifdEntries.getEntry(37378) != null) {
            double apertureValue = ifdEntries.getRational(37378); // ApertureValue
            // APEX conversion N = √2^value, so a value of 4 gives f / 4.
            aNumber = Math.pow(Math.sqrt(2), apertureValue);
        }

        String ape = null;
        if (aNumber > 0) {
            DecimalFormat decimalFormat = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
            ape = String.format("f / %s", decimalFormat.format(aNumber));
        }

        return ape;
    }

    /**
     * Returns "1 / N", where N is the rounded reciprocal of the exposure time: 0.004 s gives "1 /
     * 250". An exposure over a second gives whole seconds instead. Returns null when there is
     * no positive time.
     */
    public static String getShs(IfdEntries ifdEntries) {
        float time = ifdEntries.getRational(33434); // ExposureTime
        if (time == 0) {
            double shutterSpeedValue = ifdEntries.getRational(37377); // ShutterSpeedValue
            // This value is already log2 of the reciprocal, so 8 gives 2^8 = 256.
            time = ifdEntries.getEntry(37377) != null ? (float) Math.pow(2, shutterSpeedValue) : 0;
        } else {
            time = 1 / time;
        }

        String shs = null;
        if (time >= 1) {
            shs = String.format("1 / %d", Math.round(time));
        } else if (time > 0) {
            // Longer than a second: whole seconds, so 3 s gives 3".
            shs = String.format("%d\"", Math.round(1 / time));
        }

        return shs;
    }
}
