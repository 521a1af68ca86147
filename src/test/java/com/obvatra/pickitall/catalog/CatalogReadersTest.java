/*
 * Checks the Lightroom, JPEG and raw readers on files built by TestFiles. Each test adds a catalog
 * through the app's CatalogsManager and checks counts, exposure texts and previews. It then writes
 * a flag and rating through the catalog and reads them back with reload(), which builds a second
 * CatalogsManager from the saved list. flagAndRate and awaitWritten are package-level so
 * CatalogListTest can prepare save-back data with them.
 */
package com.obvatra.pickitall.catalog;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.obvatra.pickitall.Idle;
import com.obvatra.pickitall.common.app.AppApplication;
import com.obvatra.pickitall.common.catalog.CatalogsManager;
import com.obvatra.pickitall.common.catalog.model.Catalog;
import com.obvatra.pickitall.common.catalog.model.CatalogFile;
import com.obvatra.pickitall.common.catalog.model.Image;
import com.obvatra.pickitall.utils.bitmap.BitmapData;
import com.obvatra.pickitall.utils.bitmap.LoadOptions;
import com.obvatra.pickitall.common.catalog.model.xmp.XmpImage;
import com.obvatra.pickitall.utils.raw.RawUtils;
import com.obvatra.pickitall.utils.xmp.ExifUtils;
import com.obvatra.pickitall.utils.xmp.IXmpWrite;
import com.obvatra.pickitall.utils.xmp.IfdEntries;
import com.obvatra.pickitall.utils.xmp.XmpReadWriteUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The three formats on files made here: first load as the list screen does it, a flag and a
 * rating written, then a fresh manager (an app restart) loads the catalog again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CatalogReadersTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final File root = Environment.getExternalStorageDirectory();

    private CatalogFile addCatalog(File dir, int type) {
        CatalogsManager manager = AppApplication.getComponent().provideCatalogsManager();
        CatalogFile file = manager.createNewCatalog(dir.getPath(), dir.getName(), type);
        // Fails early if the reader rejects the folder, before firstInit and addCatalog register
        // it.
        assertTrue(file.catalog.isValid());
        file.firstInit(320, 200);
        manager.addCatalog(file);
        return file;
    }

    /** What the next start does: read the saved list, create and load the catalog. */
    private static Catalog<?> reload(String name) throws Exception {
        // The new manager reads the saved list; the entry with the given name gets its catalog
        // created and loaded, and the method waits for the fully loaded state. An unknown name
        // fails with the name as the message.
        CatalogsManager manager = new CatalogsManager(RuntimeEnvironment.getApplication(),
                AppApplication.getComponent().providePreferences());
        for (final CatalogFile file : manager.getCatalogs()) {
            if (file.name.equals(name)) {
                file.createCatalog(RuntimeEnvironment.getApplication());
                file.loadCatalogAsync(() -> { });
                Idle.until(() -> file.catalog.getState() == Catalog.STATE_FULLY_LOADED);
                return file.catalog;
            }
        }
        throw new AssertionError(name);
    }

    private static Image image(Catalog<?> catalog, String name) {
        // Walks indexes until getImage returns null; names are matched without extension, so IMG_2
        // finds IMG_2.JPG.
        for (int i = 0; catalog.getImage(i) != null; i++) {
            if (catalog.getImage(i).getName().equals(name)) {
                return catalog.getImage(i);
            }
        }
        throw new AssertionError(name);
    }

    @SuppressWarnings("unchecked")
    static void flagAndRate(Catalog<?> catalog, Image image, int status, int rating) throws Exception {
        // The cast lets a wildcard catalog take a plain Image.
        Catalog<Image> c = (Catalog<Image>) catalog;
        // The old rating is kept so the first wait expects the new status alongside the rating not
        // yet changed.
        int before = image.rating;
        assertTrue(c.updateImageStatus(image, status));
        awaitWritten(image, status, before);
        assertTrue(c.updateImageRating(image, rating));
        awaitWritten(image, status, rating);
    }

    /** XMP is written on a thread of its own: waits until the sidecar holds the values. */
    static void awaitWritten(Image image, final int status, final int rating) throws Exception {
        // Only XMP images have a sidecar to poll; for other kinds both waits return at once.
        if (image instanceof XmpImage) {
            final File xmp = ((XmpImage) image).getXmp();
            final int[] values = new int[2];
            Idle.until(() -> {
                // Reset to 99 before every read, so a value the sidecar lacks cannot match from an
                // earlier poll.
                values[0] = values[1] = 99;
                XmpReadWriteUtils.read(new IXmpWrite() {
                    @Override
                    public void setStatus(int s) {
                        values[0] = s;
                    }

                    @Override
                    public void setRating(int r) {
                        values[1] = r;
                    }
                }, xmp);
                return values[0] == status && values[1] == rating;
            });
        }
    }

    /**
     * The Lightroom folder gives 2 images, 1 picked and a render size of 1440; IMG_2 reads ISO
     * 400, f / 5.7 and 1 / 64, and a 64x48 FIT preview is 64 wide. After rejecting it with 3 stars
     * a reload sees the change, while the user's lrcat still has rating 0 for id_local 2.
     */
    @Test
    public void lightroomRowsPreviewsAndChangesInTheInternalCopy() throws Exception {
        File dir = TestFiles.lightroom(new File(root, "Lr"));
        CatalogFile file = addCatalog(dir, 2);
        assertEquals(2, file.imagesCount);
        assertEquals(1, file.pickedCount);
        assertEquals(1440, file.renderSize);
        assertTrue(new File(file.coverPath).exists());

        Image second = image(file.catalog, "IMG_2");
        assertEquals("400", second.getIso());
        assertEquals("f / 5.7", second.getApe());
        assertEquals("1 / 64", second.getShs());
        BitmapData preview = second.getBitmap(new LoadOptions(64, 48, LoadOptions.FIT));
        assertEquals(64, preview.bitmap.getWidth());

        flagAndRate(file.catalog, second, Image.REJECTED, 3);
        Image again = image(reload("Lr"), "IMG_2");
        assertEquals(Image.REJECTED, again.status);
        assertEquals(3, again.rating);

        // the user's own catalog is untouched until it is saved back
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(dir, "My Photos.lrcat").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("SELECT rating FROM Adobe_images WHERE id_local = ?", new String[]{"2"});
        cursor.moveToFirst();
        assertEquals(0, cursor.getInt(0));
        cursor.close();
        db.close();
    }

    @Test
    public void jpegExifAndSidecarsAndChangesInTheInternalCopy() throws Exception {
        File dir = new File(root, "Jpeg");
        // Exposure 0.125 s is expected as 1 / 8 and 0.004 s as 1 / 250; the second picture sits in
        // a subfolder and is still counted.
        TestFiles.jpegWithExif(new File(dir, "IMG_1.jpg"), "0.125");
        TestFiles.jpegWithExif(new File(dir, "sub/IMG_2.JPG"), "0.004");
        // A Red, 2-star sidecar next to IMG_1 is read as rejected with rating 2.
        TestFiles.xmp(new File(dir, "IMG_1.xmp"), "Red", 2);
        CatalogFile file = addCatalog(dir, 0);
        assertEquals(2, file.imagesCount);
        assertEquals(1, file.pickedCount);

        file.loadCatalogAsync(() -> { });
        Idle.until(() -> file.catalog.getState() == Catalog.STATE_FULLY_LOADED);
        Image first = image(file.catalog, "IMG_1");
        assertEquals(Image.REJECTED, first.status);
        assertEquals(2, first.rating);
        assertEquals("200", first.getIso());
        assertEquals("f / 2.8", first.getApe());
        assertEquals("1 / 8", first.getShs());
        assertEquals(ExifUtils.getCaptureDate(TestFiles.DATE), first.captureTime);
        assertNotNull(first.getBitmap(new LoadOptions(64, 48, LoadOptions.FIT)));

        Image second = image(file.catalog, "IMG_2");
        assertEquals("1 / 250", second.getShs());
        // The change goes to the internal copy: after reload IMG_2 is picked with 5 stars, yet no
        // IMG_2.xmp appears in the user folder.
        flagAndRate(file.catalog, second, Image.PICKED, 5);
        Image again = image(reload("Jpeg"), "IMG_2");
        assertEquals(Image.PICKED, again.status);
        assertEquals(5, again.rating);
        assertFalse(new File(dir, "IMG_2.xmp").exists());
    }

    @Test
    public void rawTiffsExifPreviewsAndChanges() throws Exception {
        File dir = new File(root, "Raw");
        byte[] jpeg = TestFiles.jpeg(64, 48);
        TestFiles.write(new File(dir, "C_1.CR2"), TestFiles.cr2(jpeg));
        TestFiles.write(new File(dir, "N_1.nef"), TestFiles.nef(jpeg));
        TestFiles.write(new File(dir, "S_1.arw"), TestFiles.arw(jpeg));
        TestFiles.write(new File(dir, "notes.txt"), new byte[]{1});
        CatalogFile file = addCatalog(dir, 1);
        assertEquals(3, file.imagesCount);
        assertTrue(new File(file.coverPath).exists());

        file.loadCatalogAsync(() -> { });
        Idle.until(() -> file.catalog.getState() == Catalog.STATE_FULLY_LOADED);
        for (String name : new String[]{"C_1", "N_1", "S_1"}) {
            Image image = image(file.catalog, name);
            assertEquals(name, "200", image.getIso());
            assertEquals(name, "f / 2.8", image.getApe());
            assertEquals(name, "1 / 250", image.getShs());
            assertEquals(name, ExifUtils.getCaptureDate(TestFiles.DATE), image.captureTime);
        }
        // no aperture and no exposure tags: no text at all
        assertNull(RawUtils.getApe(new IfdEntries()));
        assertNull(RawUtils.getShs(new IfdEntries()));
        for (String name : new String[]{"C_1", "N_1", "S_1"}) {
            Image image = image(file.catalog, name);
            assertEquals(name, 64f / 48f, image.ratio, 0.001f);
            assertEquals(name, 64, image.getBitmap(new LoadOptions(64, 48, LoadOptions.FIT)).bitmap.getWidth());
        }

        // A raw image keeps its flag and rating across a reload just like the other formats.
        flagAndRate(file.catalog, image(file.catalog, "N_1"), Image.PICKED, 4);
        Image again = image(reload("Raw"), "N_1");
        assertEquals(Image.PICKED, again.status);
        assertEquals(4, again.rating);
    }
}
