/*
 * Drives the catalog list, the directory chooser and the splash screen under Robolectric with
 * native graphics, on folders written under external storage. Catalogs come in through the UI (add
 * button, chooser result, name dialog, waiting dialog) or straight through CatalogsManager with
 * added(). The tests cover adding, opening, deleting, layout, restart and save back for JPEG, raw
 * and Lightroom folders. PaidStore decides whether user catalogs open and is reset after every
 * test. Rows bind asynchronously, so every row lookup waits until the wanted index exists.
 */
package com.obvatra.pickitall.catalog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obvatra.pickitall.Idle;
import com.obvatra.pickitall.R;
import com.obvatra.pickitall.common.app.AppApplication;
import com.obvatra.pickitall.common.catalog.CatalogsManager;
import com.obvatra.pickitall.common.catalog.model.CatalogFile;
import com.obvatra.pickitall.common.catalog.model.Image;
import com.obvatra.pickitall.stubs.billing.PaidStore;
import com.obvatra.pickitall.ui.dialog.LicenseDialog;
import com.obvatra.pickitall.ui.dialog.WaitingDialog;
import com.obvatra.pickitall.ui.launch.chooser.DirPath;
import com.obvatra.pickitall.ui.launch.chooser.DirectoryChooser;
import com.obvatra.pickitall.ui.launch.chooser.DirectoryChooserActivity;
import com.obvatra.pickitall.ui.launch.list.CatalogListActivity;
import com.obvatra.pickitall.ui.launch.main.MainActivity;
import com.obvatra.pickitall.ui.launch.splash.SplashActivity;
import com.obvatra.pickitall.utils.storage.StorageUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 3-6 through the catalog list as the app joins it: add, open, delete and save back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CatalogListTest {

    /**
     * Test folders are made under the external storage root so choose() can build a DirPath for
     * them on the first listed storage.
     */
    private final File root = Environment.getExternalStorageDirectory();

    @After
    public void unpaid() {
        // PaidStore is global, so each test ends unpaid whatever it set.
        PaidStore.reset();
    }

    private static CatalogsManager manager() {
        return AppApplication.getComponent().provideCatalogsManager();
    }

    private static CatalogListActivity list() throws Exception {
        // Unlike the licence tests this does not wait for a row; row() waits for the index it
        // needs instead.
        CatalogListActivity list = Robolectric.buildActivity(CatalogListActivity.class).setup().get();
        Idle.until(() -> true);
        return list;
    }

    /**
     * Waits until the recycler has more than position children, so the index exists, then returns
     * the view with id inside that row; only bound rows are children, so positions count from the
     * first bound row.
     */
    private static View row(CatalogListActivity list, int position, int id) throws Exception {
        RecyclerView recycler = (RecyclerView) list.findViewById(R.id.recycler);
        Idle.until(() -> recycler.getChildCount() > position);
        return recycler.getChildAt(position).findViewById(id);
    }

    private File jpegFolder(String name) throws Exception {
        // Two JPEGs with EXIF per folder, so a JPEG catalog made from it counts 2 images, the
        // first entry of the counts array below.
        File dir = new File(root, name);
        TestFiles.jpegWithExif(new File(dir, "IMG_1.jpg"), "0.125");
        TestFiles.jpegWithExif(new File(dir, "IMG_2.jpg"), "0.125");
        return dir;
    }

    /** A catalog added as the list's create button does it. */
    private static CatalogFile added(File dir, int type) {
        // Skips the chooser and dialogs; 320 and 200 are the same firstInit sizes
        // CatalogReadersTest passes.
        CatalogFile file = manager().createNewCatalog(dir.getPath(), dir.getName(), type);
        file.firstInit(320, 200);
        manager().addCatalog(file);
        return file;
    }

    /** The add button, then the chooser's answer for {@code dir}. */
    private static void choose(CatalogListActivity list, File dir) {
        // The add button must start the chooser for a result with RQS_CHOOSER; the answer is then
        // fed back as RESULT_OK carrying a DirPath for dir, as the chooser would send it.
        list.findViewById(R.id.fab).performClick();
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(DirectoryChooser.RQS_CHOOSER, started.requestCode);
        DirPath path = DirPath.fromFile(list, StorageUtils.getStorageList(list).get(0), dir);
        shadowOf(list).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra(DirectoryChooserActivity.EXTRA_PATH, (Parcelable) path));
    }

    /** Presses "create" in the name dialog, keeping the folder's name it shows. */
    private static Dialog create(String expectedName) {
        // The name field must already hold the folder's name; the dialog is returned so a caller
        // can check whether it stayed open.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(expectedName, ((EditText) dialog.findViewById(R.id.dialog_catalog_name)).getText().toString());
        dialog.findViewById(R.id.dialog_pos_button).performClick();
        return dialog;
    }

    private static void clickRow(RecyclerView recycler, String title) throws Exception {
        Idle.until(() -> find(recycler, title) != null);
        find(recycler, title).performClick();
    }

    /**
     * Matches bound rows by their chooser_title text and returns null when none has it, which
     * clickRow waits past.
     */
    private static View find(RecyclerView recycler, String title) {
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View child = recycler.getChildAt(i);
            if (title.equals(((TextView) child.findViewById(R.id.chooser_title)).getText().toString())) {
                return child;
            }
        }
        return null;
    }

    @Test
    public void addJpegRawAndLightroomFolders() throws Exception {
        // Three folders, one per type: Trip with two JPEGs, Shoot with one CR2 wrapping a 64x48
        // JPEG, and Studio as a Lightroom folder.
        File jpegDir = jpegFolder("Trip");
        File rawDir = new File(root, "Shoot");
        TestFiles.write(new File(rawDir, "C_1.cr2"), TestFiles.cr2(TestFiles.jpeg(64, 48)));
        File lrDir = TestFiles.lightroom(new File(root, "Studio"));
        CatalogListActivity list = list();

        // the chooser screen: storage, folder, "choose"
        list.findViewById(R.id.fab).performClick();
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        DirectoryChooserActivity chooser = Robolectric.buildActivity(DirectoryChooserActivity.class, started.intent)
                .setup().get();
        RecyclerView folders = (RecyclerView) chooser.findViewById(R.id.recycler);
        Idle.until(() -> folders.getChildCount() > 0);
        folders.getChildAt(0).performClick();
        clickRow(folders, "Trip");
        clickRow(folders, "IMG_1.jpg"); // a file row leaves the folder open
        // ".." goes back up and Trip is opened again, so the folder chosen is Trip itself.
        clickRow(folders, "..");
        clickRow(folders, "Trip");
        // Choosing must finish the chooser; its result code and intent are then handed to the list
        // by hand through receiveResult.
        shadowOf(chooser).clickMenuItem(R.id.action_choose);
        assertTrue(chooser.isFinishing());
        shadowOf(list).receiveResult(started.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        create("Trip");
        // A WaitingDialog is showing while the catalog is built and is gone once the manager holds
        // it.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof WaitingDialog && wait.isShowing());
        Idle.until(() -> manager().getCatalogs().size() == 1);
        assertFalse(wait.isShowing());

        choose(list, rawDir);
        create("Shoot");
        Idle.until(() -> manager().getCatalogs().size() == 2);
        choose(list, lrDir);
        create("Studio");
        Idle.until(() -> manager().getCatalogs().size() == 3);

        // Expected per row in the order added: types 0, 1, 2; image counts 2, 1, 2; picked text
        // 0/2, 0/1 and 1/2, the Lightroom folder bringing one picked image, as pickedCount 1 in
        // CatalogReadersTest.
        int[] types = {0, 1, 2};
        int[] counts = {2, 1, 2};
        String[] picked = {"0/2", "0/1", "1/2"};
        for (int i = 0; i < 3; i++) {
            CatalogFile file = manager().getCatalogs().get(i);
            assertEquals(types[i], file.type);
            assertEquals(counts[i], file.imagesCount);
            // Each catalog must have a cover file and be marked internal.
            assertTrue(file.name, new File(file.coverPath).exists());
            assertTrue(file.internal);
            assertEquals(picked[i], ((TextView) row(list, i, R.id.catalog_storage_count)).getText().toString());
        }
        // Only the Lightroom row, position 2, is checked for its render mark.
        assertEquals(View.VISIBLE, row(list, 2, R.id.catalog_render).getVisibility());

        // a taken name shows the error and keeps the dialog
        choose(list, jpegDir);
        // Trip is already taken, so create leaves the dialog up with the exists message and the
        // count stays 3.
        Dialog dialog = create("Trip");
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_catalog_exists).getVisibility());
        assertEquals(3, manager().getCatalogs().size());
        dialog.dismiss();

        // nothing supported in the folder: a toast, no dialog
        TestFiles.write(new File(root, "Docs/readme.txt"), new byte[]{1});
        choose(list, new File(root, "Docs"));
        assertEquals(list.getString(R.string.catalog_error), ShadowToast.getTextOfLatestToast());
        // The same dialog object is still the latest, so no new dialog opened for the folder with
        // only a text file.
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
    }

    /**
     * A documents-picker tree URI whose last segment holds no colon must still be accepted: the
     * chooser finishes and the DirPath's short name is Trip.
     */
    @Test
    public void documentsPickerFolderWithoutColonIsChosen() throws Exception {
        DirectoryChooserActivity chooser = Robolectric.buildActivity(DirectoryChooserActivity.class).setup().get();
        RecyclerView rows = (RecyclerView) chooser.findViewById(R.id.recycler);
        clickRow(rows, chooser.getString(R.string.storage_documents));
        ShadowActivity.IntentForResult picker = shadowOf(chooser).getNextStartedActivityForResult();
        shadowOf(chooser).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.example.documents/tree/Trip")));
        assertTrue(chooser.isFinishing());
        DirPath path = shadowOf(chooser).getResultIntent().getParcelableExtra(DirectoryChooserActivity.EXTRA_PATH);
        assertEquals("Trip", path.shortName);
    }

    @Test
    public void lightroomFolderThatLostItsCatalogIsRejectedAfterRestart() throws Exception {
        // The Lightroom catalog file is deleted after the catalog was added; after a restart
        // through the splash screen, a paid tap on the row must give the catalog error toast
        // instead of opening anything.
        File lrDir = TestFiles.lightroom(new File(root, "Studio"));
        CatalogFile lr = added(lrDir, 2);
        assertTrue(new File(lrDir, "My Photos.lrcat").delete());
        lr.catalog = null; // as read back from the saved list at the next start
        // The splash screen needs storage read permission to go on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Idle.nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
        // Paid is set only now, so the tap takes the open path rather than the licence dialog.
        PaidStore.setPaid("sub_year");

        row(list(), 0, R.id.catalog_main).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.catalog_error),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void demoOpensFreeAndUserCatalogAsksForLicenceUntilPaid() throws Exception {
        // After the splash the first catalog is the demo one and a user JPEG catalog is added
        // second; the demo opens without a licence, the user catalog only once sub_year is owned.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Idle.nextStarted(splash);
        // Clears the started activities recorded so far so the list's own starts are the ones
        // checked.
        shadowOf(splash).clearNextStartedActivities();
        CatalogFile demo = manager().getCatalogs().get(0);
        added(jpegFolder("Trip"), 0);

        CatalogListActivity list = list();
        row(list, 0, R.id.catalog_main).performClick();
        Idle.until(() -> shadowOf(list).peekNextStartedActivityForResult() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(list).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertTrue(manager().getCatalog() == demo.catalog);
        // The started intent is not followed by Robolectric, so MainActivity is built directly; it
        // must not finish at start with the demo as the current catalog.
        assertFalse(Robolectric.buildActivity(MainActivity.class).setup().get().isFinishing());
        shadowOf(list).clearNextStartedActivities();

        row(list, 1, R.id.catalog_main).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LicenseDialog);
        assertNull(shadowOf(list).getNextStartedActivityForResult());

        PaidStore.setPaid("sub_year");
        // A new list is built after paying, as the earlier one was checked while unpaid.
        CatalogListActivity paid = list();
        row(paid, 1, R.id.catalog_main).performClick();
        Idle.until(() -> shadowOf(paid).peekNextStartedActivityForResult() != null);
        assertTrue(manager().getCatalog() == manager().getCatalogs().get(1).catalog);
    }

    @Test
    public void deleteAfterConfirmation() throws Exception {
        // The internal copy lives in the cover file's parent folder, which deletion must remove.
        CatalogFile file = added(jpegFolder("Trip"), 0);
        File internal = new File(file.coverPath).getParentFile();
        assertTrue(internal.exists());
        // Delete is gated by the licence, so a month plan is owned first.
        PaidStore.setPaid("sub_month");
        CatalogListActivity list = list();

        row(list, 0, R.id.catalog_action_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Pressing delete alone only asks; the catalog stays until the positive button.
        assertEquals(1, manager().getCatalogs().size());
        confirm.findViewById(R.id.dialog_pos_button).performClick();

        assertTrue(manager().getCatalogs().isEmpty());
        assertFalse(internal.exists());
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty_view).getVisibility());
        // The user's own picture stays after the catalog is deleted.
        assertTrue(new File(root, "Trip/IMG_1.jpg").exists());
    }

    /**
     * On a 360x640 dp screen with four catalogs, after scrolling to the end, the last row's upload
     * and delete buttons must be visible and must not overlap the add button.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void lastRowScrollsClearOfTheAddButton() throws Exception {
        for (String name : new String[]{"A", "B", "C", "D"}) {
            added(jpegFolder(name), 0);
        }
        CatalogListActivity list = list();
        RecyclerView recycler = (RecyclerView) list.findViewById(R.id.recycler);
        // RecyclerView stops scrolling at the end, so a large distance lands on the last row.
        recycler.scrollBy(0, 10000);
        Idle.until(() -> true);
        Rect fab = new Rect();
        list.findViewById(R.id.fab).getGlobalVisibleRect(fab);
        for (int id : new int[]{R.id.catalog_action_upload, R.id.catalog_action_delete}) {
            Rect button = new Rect();
            // getChildCount() - 1 is the last bound row after the scroll.
            assertTrue(row(list, recycler.getChildCount() - 1, id).getGlobalVisibleRect(button));
            assertFalse(button + " under " + fab, Rect.intersects(button, fab));
        }
    }

    /**
     * JPEG image 0 is picked with 2 stars and Lightroom image 1 rejected with 5, then both rows'
     * upload is pressed. The JPEG must get IMG_1.xmp beside the picture with Green and rating 2;
     * the Lightroom folder must hold only its catalog and data folder, with row 2 of Adobe_images
     * at pick -1 and rating 5.
     */
    @Test
    public void saveBackWritesSidecarsAndTheLightroomCatalog() throws Exception {
        File jpegDir = jpegFolder("Trip");
        File lrDir = TestFiles.lightroom(new File(root, "Studio"));
        CatalogFile jpeg = added(jpegDir, 0);
        CatalogFile lr = added(lrDir, 2);
        CatalogReadersTest.flagAndRate(jpeg.catalog, jpeg.catalog.getImage(0), Image.PICKED, 2);
        CatalogReadersTest.flagAndRate(lr.catalog, lr.catalog.getImage(1), Image.REJECTED, 5);
        PaidStore.setPaid("sub_year");
        CatalogListActivity list = list();

        row(list, 0, R.id.catalog_action_upload).performClick();
        row(list, 1, R.id.catalog_action_upload).performClick();

        try (Scanner xmp = new Scanner(new FileInputStream(new File(jpegDir, "IMG_1.xmp")), "UTF-8")) {
            // The \A delimiter makes next() return the whole file as one token.
            String text = xmp.useDelimiter("\\A").next();
            assertTrue(text, text.contains("Green") && text.contains("Rating=\"2\""));
        }
        // written over the user's catalog under its own name
        assertEquals(Arrays.asList("My Photos.lrcat", "My Photos.lrdata"), sorted(lrDir.list()));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(lrDir, "My Photos.lrcat").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("SELECT pick, rating FROM Adobe_images WHERE id_local = ?", new String[]{"2"});
        cursor.moveToFirst();
        assertEquals(-1, cursor.getInt(0));
        assertEquals(5, cursor.getInt(1));
        cursor.close();
        db.close();
    }

    private static java.util.List<String> sorted(String[] names) {
        // Sorts the given array in place and wraps it as a list.
        Arrays.sort(names);
        return Arrays.asList(names);
    }
}
