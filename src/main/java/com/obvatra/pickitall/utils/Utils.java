package com.obvatra.pickitall.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;

import com.obvatra.pickitall.utils.file.FileInterface;
import com.obvatra.pickitall.utils.file.RAF;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * Screen, device and file helpers shared by the screens.
 */
public class Utils {

    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    private static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * Makes the action bar show its overflow menu button even on devices with a hardware menu key.
     */
    public static void forceShowOverflow(Activity activity) {
        try {
            ViewConfiguration config = ViewConfiguration.get(activity);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            menuKeyField.setAccessible(true);
            menuKeyField.setBoolean(config, false);
        } catch (Exception e) {
            DebugLogger.e("Overflow menu: " + e.getMessage());
        }
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        return model.startsWith(manufacturer) ? model : manufacturer + " " + model;
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getDeviceOS() {
        return "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    public static String[] concatArrays(String[]... arrays) {
        int length = 0;
        for (String[] array : arrays) {
            length += array.length;
        }
        String[] result = Arrays.copyOf(arrays[0], length);
        int offset = arrays[0].length;
        for (int i = 1; i < arrays.length; i++) {
            System.arraycopy(arrays[i], 0, result, offset, arrays[i].length);
            offset += arrays[i].length;
        }
        return result;
    }

    /**
     * The store's price text with the rouble sign (U+20BD) in place of "rub." in Cyrillic or "RUB".
     */
    public static Spannable getSpannableWithRubSymbol(Context context, String price) {
        return new SpannableString(price.replaceAll("\u0440\u0443\u0431\\.?|RUB", "\u20BD"));
    }

    /**
     * Copies a file through its random-access reader, creating the target's folders first. An
     * existing target is overwritten.
     */
    public static void copyFile(Context context, FileInterface from, File to) throws IOException {
        RAF raf = from.createRAF(context);
        createFile(to);
        OutputStream os = new FileOutputStream(to);
        try {
            byte[] buffer = new byte[64 * 1024];
            int count;
            while ((count = raf.read(buffer)) > 0) {
                os.write(buffer, 0, count);
            }
        } finally {
            os.close();
            raf.close();
        }
    }

    /**
     * Copies the stream to the end and closes both streams.
     */
    public static void copy(InputStream is, OutputStream os) throws IOException {
        try {
            byte[] buffer = new byte[64 * 1024];
            int count;
            while ((count = is.read(buffer)) > 0) {
                os.write(buffer, 0, count);
            }
        } finally {
            is.close();
            os.close();
        }
    }

    /**
     * Creates the file and its missing parent folders; an existing file is left as it is.
     */
    public static void createFile(File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        file.createNewFile();
    }

    /**
     * Percent-encodes every character a URI segment may not hold, "/" included.
     */
    public static String encodeURL(String text) {
        return Uri.encode(text);
    }

    public static String decodeURL(String text) {
        return Uri.decode(text);
    }
}
