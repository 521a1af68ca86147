/*
 * Runs on a background AsyncThread that the constructor starts itself: it first rebuilds the
 * Catalog of each saved entry, then, on the first run only, copies the bundled demo photos into
 * private storage, builds a catalog over them with a cropped cover and adds it to the manager. The
 * cover size is measured beforehand on the calling thread, where the activity is at hand.
 */
package com.obvatra.pickitall.common.initialize;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;

import com.obvatra.pickitall.R;
import com.obvatra.pickitall.common.catalog.CatalogsManager;
import com.obvatra.pickitall.common.catalog.model.CatalogFile;
import com.obvatra.pickitall.common.catalog.model.Image;
import com.obvatra.pickitall.common.preferences.Preferences;
import com.obvatra.pickitall.utils.ImageUtils;
import com.obvatra.pickitall.utils.Utils;
import com.obvatra.pickitall.utils.bitmap.BitmapData;
import com.obvatra.pickitall.utils.bitmap.LoadOptions;
import com.obvatra.pickitall.utils.thread.AsyncThread;
import com.obvatra.pickitall.utils.thread.CompleteListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Start-up work off the main thread: builds the saved catalogs and, on the first run, the free
 * demo catalog from the photos bundled in assets/demo. The listener is called on the main thread.
 */
public class Initializer {

    private static final String DEMO_NAME = "Demo";
    private static final String DEMO_ASSETS = "demo";
    private static final String DEMO_DIR = "demo";

    public Initializer(Activity activity, final Preferences preferences,
                       final CatalogsManager catalogsManager, CompleteListener listener) {
        // Only the application context goes to the background work; the activity is used just for
        // measurements on this thread.
        final Context context = activity.getApplicationContext();
        // Same cover size as a catalog added from the list.
        final int coverWidth = Utils.getScreenWidth(activity) / 2;
        final int coverHeight = activity.getResources().getDimensionPixelSize(R.dimen.catalog_image_height);

        new AsyncThread(new Runnable() {
            @Override
            public void run() {
                for (CatalogFile file : catalogsManager.getCatalogs()) {
                    file.createCatalog(context);
                }

                // The first-run flag is cleared only after the demo catalog was added; an
                // IOException leaves it set, so the next start tries again.
                if (preferences.isFirstRun()) {
                    try {
                        catalogsManager.addCatalog(createDemoCatalog(context, coverWidth, coverHeight));
                        preferences.setFirstRun(false);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, listener).start();
    }

    private static CatalogFile createDemoCatalog(Context context, int coverWidth, int coverHeight) throws IOException {
        // Under files/demo, photos holds the copied images and data holds the catalog's internal
        // files and cover.
        File dir = new File(context.getFilesDir(), DEMO_DIR);
        File photos = new File(dir, "photos");
        File internal = new File(dir, "data");
        internal.mkdirs();
        copyAssets(context, photos);

        CatalogFile file = new CatalogFile(DEMO_NAME, photos.getPath(), internal.getPath(), 0, true,
                new File(internal, "cover.png").getPath(), true);
        file.createCatalog(context);
        file.loadDemoCatalog();

        // The first image becomes the cover, cropped to the cover size; with no image or no bitmap
        // the catalog is returned without a cover file.
        Image cover = file.catalog.getImage(0);
        if (cover != null) {
            BitmapData data = cover.getBitmap(new LoadOptions(coverWidth, coverHeight, LoadOptions.CROP));
            if (data != null) {
                ImageUtils.saveBitmap(data.bitmap, new File(file.coverPath));
            }
        }
        return file;
    }

    private static void copyAssets(Context context, File photos) throws IOException {
        AssetManager assets = context.getAssets();
        photos.mkdirs();
        // Each entry listed under assets/demo is copied by name, overwriting a file of that name
        // left by an earlier attempt.
        for (String name : assets.list(DEMO_ASSETS)) {
            Utils.copy(assets.open(DEMO_ASSETS + "/" + name), new FileOutputStream(new File(photos, name)));
        }
    }
}
