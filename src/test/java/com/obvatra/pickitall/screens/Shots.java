package com.obvatra.pickitall.screens;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obvatra.pickitall.Idle;
import com.obvatra.pickitall.R;
import com.obvatra.pickitall.common.app.AppApplication;
import com.obvatra.pickitall.common.catalog.CatalogsManager;
import com.obvatra.pickitall.common.catalog.model.Catalog;
import com.obvatra.pickitall.common.catalog.model.CatalogFile;
import com.obvatra.pickitall.common.catalog.model.Image;
import com.obvatra.pickitall.common.catalog.model.xmp.XmpImage;
import com.obvatra.pickitall.utils.xmp.IXmpRead;
import com.obvatra.pickitall.utils.xmp.IXmpWrite;
import com.obvatra.pickitall.utils.xmp.XmpReadWriteUtils;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A JPEG catalog made in a folder, opened as the catalog list opens it: by date b d a c, by name
 * a b c d; a picked 3 stars, b rejected 1, c unflagged 0, d picked 5.
 */
final class Shots {

    private static final Object[][] IMAGES = {
            {"a", 3, 1, 3}, {"b", 1, -1, 1}, {"c", 4, 0, 0}, {"d", 2, 1, 5}};

    private Shots() {
    }

    /** Makes the catalog in {@code dir}, loads it as the list does and sets it current. */
    static CatalogFile open(File dir) throws Exception {
        CatalogFile file = make(dir);
        load(file);
        return file;
    }

    /** Makes the catalog in {@code dir} and adds it, as the catalog list does. */
    static CatalogFile make(File dir) throws Exception {
        for (Object[] row : IMAGES) {
            File jpeg = new File(dir, row[0] + ".jpg");
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            FileOutputStream os = new FileOutputStream(jpeg);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
            os.close();
            ExifInterface exif = new ExifInterface(jpeg.getPath());
            exif.setAttribute(ExifInterface.TAG_DATETIME, "2020:01:0" + row[1] + " 10:00:00");
            exif.saveAttributes();
            final int status = (Integer) row[2];
            final int rating = (Integer) row[3];
            XmpReadWriteUtils.write(new IXmpRead() {
                @Override
                public int getStatus() {
                    return status;
                }

                @Override
                public int getRating() {
                    return rating;
                }
            }, new File(dir, row[0] + ".xmp"));
        }
        return add(dir);
    }

    /** Adds the photos in {@code dir} as a JPEG catalog, as the catalog list does. */
    static CatalogFile add(File dir) {
        final CatalogsManager manager = AppApplication.getComponent().provideCatalogsManager();
        final CatalogFile file = manager.createNewCatalog(dir.getPath(), "Shots", 0);
        file.firstInit(100, 100);
        manager.addCatalog(file);
        return file;
    }

    /** Opens the catalog as a tap on its row does: loads it, then sets it current. */
    static void load(final CatalogFile file) {
        final CatalogsManager manager = AppApplication.getComponent().provideCatalogsManager();
        file.loadCatalogAsync(() -> manager.setCurrent(file));
    }

    static void loaded(final CatalogFile file) throws Exception {
        Idle.until(() -> file.catalog.getState() == Catalog.STATE_FULLY_LOADED);
    }

    static void setting(String key, Object value) {
        Context app = RuntimeEnvironment.getApplication();
        if (value instanceof Boolean) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, (Boolean) value).commit();
        } else {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, (String) value).commit();
        }
    }

    /** Names of the images the catalog screen shows, in order. */
    static List<String> shown(Catalog catalog) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < catalog.getFilterImagesCount(); i++) {
            names.add(catalog.getFilterImage(i).name);
        }
        return names;
    }

    static Image image(Catalog catalog, String name) {
        for (int i = 0; i < catalog.getFilterImagesCount(); i++) {
            if (catalog.getFilterImage(i).name.equals(name)) {
                return catalog.getFilterImage(i);
            }
        }
        return null;
    }

    /** Waits until the image's sidecar (the catalog's internal copy) holds the flag and rating. */
    static void sidecar(Image image, final int status, final int rating) throws Exception {
        final File xmp = ((XmpImage) image).getXmp();
        final int[] read = new int[2];
        Idle.until(() -> {
            if (xmp.length() == 0) {
                return false;
            }
            XmpReadWriteUtils.read(new IXmpWrite() {
                @Override
                public void setStatus(int value) {
                    read[0] = value;
                }

                @Override
                public void setRating(int value) {
                    read[1] = value;
                }
            }, xmp);
            return read[0] == status && read[1] == rating;
        });
    }

    /** A finger going down at (x, y), moving by (dx, dy) over {@code millis} and lifting. */
    static void swipe(View view, float x, float y, float dx, float dy, int millis) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        int steps = millis / 10;
        for (int i = 1; i <= steps; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x + dx * i / steps, y + dy * i / steps, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    static void tap(View view, float x, float y) throws Exception {
        swipe(view, x, y, 0, 0, 0);
        Idle.until(() -> true);
    }

    static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString();
    }
}
