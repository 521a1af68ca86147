/*
 * Serializable record of one catalog: source path, internal copy path, type code and cover path,
 * plus counts cached from the live Catalog. createCatalog must run first to build the Catalog
 * subclass matching type, because the load methods use the catalog field without a null check.
 * firstInit, loadDemoCatalog and loadCatalogAsync then drive the catalog through its states, and
 * refresh copies counts back once it is fully loaded. The catalog field is transient, so after
 * deserialization it is null and createCatalog has to build it again.
 */
package com.obvatra.pickitall.common.catalog.model;

import android.content.Context;

import com.obvatra.pickitall.common.catalog.model.lr.LrCatalog;
import com.obvatra.pickitall.common.catalog.model.xmp.jpeg.JpegCatalog;
import com.obvatra.pickitall.common.catalog.model.xmp.raw.RawCatalog;
import com.obvatra.pickitall.utils.ImageUtils;
import com.obvatra.pickitall.utils.bitmap.BitmapData;
import com.obvatra.pickitall.utils.bitmap.LoadOptions;
import com.obvatra.pickitall.utils.file.FileInterface;
import com.obvatra.pickitall.utils.file.FileInterfaceCreator;
import com.obvatra.pickitall.utils.thread.AsyncThread;
import com.obvatra.pickitall.utils.thread.CompleteListener;

import java.io.File;
import java.io.Serializable;

public class CatalogFile implements Serializable {
    public final String name;
    public final String path;
    /**
     * Set once in the constructor from the current clock in milliseconds; reloading the catalog
     * does not change it.
     */
    public final long time;
    public final int type;
    public final boolean isDemo;
    public final String coverPath;
    public final boolean free;

    private final String internalPath;
    public int imagesCount;
    public int pickedCount;
    public int renderSize;

    public transient Catalog catalog;
    public boolean internal;

    public CatalogFile(String name,  String path, String internalPath, int type, boolean isDemo, String coverPath, boolean free) {
        this.name = name;
        this.path = path;
        this.time = System.currentTimeMillis();

        this.internalPath = internalPath;
        this.type = type;
        this.isDemo = isDemo;
        this.coverPath = coverPath;
        this.free = free;
    }

    public boolean createCatalog(Context context) {
        // An existing catalog is kept, so repeated calls return true without rebuilding; false
        // comes only when type matches no subclass.
        if (catalog == null) {
            FileInterface file = FileInterfaceCreator.createTree(context, path);
            File internalFile = new File(internalPath);
            catalog = createCatalog(context, file, internalFile);
            if (catalog == null) {
                return false;
            }
        }

        return true;
    }

    /**
     * Runs copyToInternal and loadImages on the calling thread. Reaching STATE_PRE_LOADED sorts
     * images by name, so the cover below is the first image by name.
     */
    public void firstInit(int width, int height) {
        catalog.setState(Catalog.STATE_LOADING);
        catalog.copyToInternal();
        catalog.loadImages();
        catalog.setState(Catalog.STATE_PRE_LOADED);

        // pickedCount is copied from the catalog's field here, whereas loadDemoCatalog and refresh
        // count with getPickedImagesCount.
        imagesCount = catalog.getImagesCount();
        pickedCount = catalog.pickedCount;
        renderSize = catalog.renderSize;

        loadCover(width, height);
    }

    private void loadCover(int width, int height) {
        // The cover is written to coverPath; with no images, or when no bitmap loads, nothing is
        // written and any existing file there is left alone.
        File coverFile = new File(coverPath);

        Image coverImage = catalog.getImage(0);
        if (coverImage != null) {
            LoadOptions options = new LoadOptions(width, height, LoadOptions.CROP);
            BitmapData data = coverImage.getBitmap(options);
            if (data != null) {
                ImageUtils.saveBitmap(data.bitmap, coverFile);
            }
        }
    }

    /**
     * The listener fires once the catalog is pre-loaded, not fully loaded; loadDetails then
     * continues in the background.
     */
    public void loadCatalogAsync(final CompleteListener listener) {
        // The branch depends on the state read once here; STATE_LOADING, like STATE_FULLY_LOADED,
        // falls to the last branch and completes at once even though a load is still running.
        int state = catalog.getState();
        if (state == Catalog.STATE_NOT_LOADED) {
            catalog.setState(Catalog.STATE_LOADING);
            new AsyncThread(new Runnable() {
                @Override
                public void run() {
                    catalog.loadImages();
                }
            }
            , new CompleteListener() {
                @Override
                public void complete() {
                    catalog.setState(Catalog.STATE_PRE_LOADED);
                    // Re-enters with STATE_PRE_LOADED, which completes the listener and starts
                    // loadDetails.
                    loadCatalogAsync(listener);
                }
            }
            ).start();
        } else if (state == Catalog.STATE_PRE_LOADED) {
            // The caller is completed before details load; the state then returns to LOADING while
            // loadDetails runs and ends at FULLY_LOADED.
            listener.complete();

            catalog.setState(Catalog.STATE_LOADING);
            new AsyncThread(new Runnable() {
                @Override
                public void run() {
                    catalog.loadDetails();
                }
            }
            , new CompleteListener() {
                @Override
                public void complete() {
                    catalog.setState(Catalog.STATE_FULLY_LOADED);
                }
            }
            ).start();
        } else {
            listener.complete();
        }
    }

    /**
     * Runs every load stage on the calling thread; copyToInternal is not called here.
     */
    public void loadDemoCatalog() {
        // Unlike firstInit, renderSize is not copied afterwards, and pickedCount is counted from
        // the images rather than read from the catalog's field.
        catalog.setState(Catalog.STATE_LOADING);
        catalog.loadImages();
        catalog.setState(Catalog.STATE_PRE_LOADED);
        catalog.loadDetails();
        catalog.setState(Catalog.STATE_FULLY_LOADED);

        imagesCount = catalog.getImagesCount();
        pickedCount = catalog.getPickedImagesCount();
    }

    public void refresh() {
        // Counts are only refreshed after loadDetails has finished.
        if (catalog.getState() == Catalog.STATE_FULLY_LOADED) {
            imagesCount = catalog.getImagesCount();
            pickedCount = catalog.getPickedImagesCount();
        }
    }

    private Catalog createCatalog(Context context, FileInterface file, File internalFile) {
        // Type 0 builds a JpegCatalog, 1 a RawCatalog and 2 an LrCatalog; any other value yields
        // null, which the public createCatalog reports as false.
        switch (type) {
            case 0:
                return new JpegCatalog(context, name, file, internalFile);

            case 1:
                return new RawCatalog(context, name, file, internalFile);

            case 2:
                return new LrCatalog(context, name, file, internalFile);

            default:
                return null;
        }
    }

    public boolean isFree() {
        return isDemo;
    }

}
