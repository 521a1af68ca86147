/*
 * Drives the catalog list screen under Robolectric to check the licence gate. A user catalog row
 * stays locked and dimmed until PaidStore reports an owned product, and the licence dialog's rows
 * and prices follow what PaidStore holds. Opening, deleting or saving back a locked catalog only
 * brings up the licence dialog. Each test builds its catalog in a temporary folder through the
 * shared CatalogsManager, then builds a fresh CatalogListActivity and waits for a bound row.
 * PaidStore state is global, so it is reset after every test; the last test covers the rate
 * dialog's two buttons.
 */
package com.obvatra.pickitall.billing;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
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
import com.obvatra.pickitall.stubs.billing.PaidStore;
import com.obvatra.pickitall.ui.dialog.LicenseDialog;
import com.obvatra.pickitall.ui.dialog.RateDialog;
import com.obvatra.pickitall.ui.launch.list.CatalogListActivity;
import com.obvatra.pickitall.utils.Utils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 12 and 13 and the licence gate, through the catalog list as the app joins them. The
 * billing stand-in answers unpaid unless a test sets it paid through PaidStore.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

    /**
     * Gives each test an empty folder for its picture directory, removed after the test, so the
     * Trip folder made by paidCatalog does not clash between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void unpaid() {
        // PaidStore keeps its state across tests in the same process, so it is put back to unpaid
        // here whether a test passed or failed; without this a paid test would unlock the next
        // test's row.
        PaidStore.reset();
    }

    private static CatalogsManager manager() {
        // The application's own manager, so catalogs added here are the ones the list screen
        // reads.
        return AppApplication.getComponent().provideCatalogsManager();
    }

    /** A user's (paid) JPEG catalog, loaded and added as the list's create button does it. */
    private CatalogFile paidCatalog() throws Exception {
        File dir = folder.newFolder("Trip");
        // A 32x24 bitmap saved as a JPEG at quality 80 gives the folder one picture, which is
        // enough for createNewCatalog to build a catalog from it.
        Bitmap bitmap = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        FileOutputStream os = new FileOutputStream(new File(dir, "IMG_1.jpg"));
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
        os.close();
        // Type 0 is the JPEG type, as in the other test files where JPEG folders use 0, raw 1 and
        // Lightroom 2; firstInit runs before addCatalog in the same order they use.
        CatalogFile file = manager().createNewCatalog(dir.getPath(), "Trip", 0);
        file.firstInit(64, 48);
        manager().addCatalog(file);
        return file;
    }

    private static CatalogListActivity list() throws Exception {
        // setup() takes the activity through create, start and resume, but rows bind later, so the
        // helper waits for a first child before returning.
        final CatalogListActivity list = Robolectric.buildActivity(CatalogListActivity.class).setup().get();
        final RecyclerView recycler = (RecyclerView) list.findViewById(R.id.recycler);
        Idle.until(() -> recycler.getChildCount() > 0);
        return list;
    }

    private static View row(CatalogListActivity list) {
        // Only position 0 is read, since each test in this file adds a single catalog.
        return ((RecyclerView) list.findViewById(R.id.recycler)).getChildAt(0);
    }

    /**
     * Checks the three signs of a lock together: the lock icon VISIBLE rather than INVISIBLE, the
     * row body at alpha 0.25 instead of 1 (within 0.001, as alpha is a float), and the preferences
     * licence flag false.
     */
    private static void assertLocked(boolean locked, CatalogListActivity list) {
        View row = row(list);
        assertEquals(locked ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.catalog_lock).getVisibility());
        assertEquals(locked ? 0.25f : 1f, row.findViewById(R.id.catalog_main).getAlpha(), 0.001f);
        assertEquals(locked, !AppApplication.getComponent().providePreferences().isLicensed());
    }

    private static LicenseDialog openLicenceDialog(CatalogListActivity list) {
        // clickMenuItem returns true only when the item was handled; the dialog it opened is taken
        // as the latest one Robolectric recorded.
        assertTrue(shadowOf(list).clickMenuItem(R.id.action_license));
        return (LicenseDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static boolean logged(String text) {
        // The purchase flow is checked through the messages the app logs under this tag, as the
        // test has no other view of the store's answer.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("picsort_analytics")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * While unpaid, the dialog hides the lifetime row and shows "-" for both prices; pressing the
     * annual row only logs a canceled purchase with the unavailable reason, the dialog stays open
     * and the row stays locked.
     */
    @Test
    public void unpaidStoreShowsNoPricesAndEveryPurchaseFails() throws Exception {
        paidCatalog();
        CatalogListActivity list = list();
        assertLocked(true, list);

        LicenseDialog dialog = openLicenceDialog(list);
        assertEquals(View.GONE, dialog.findViewById(R.id.license_item_lt).getVisibility());
        assertEquals("-", text(dialog, R.id.license_item_month_price));
        assertEquals("-", text(dialog, R.id.license_item_annual_price));

        dialog.findViewById(R.id.license_item_annual).performClick();
        assertTrue(logged("Purchase / Canceled / sub_year (Billing service unavailable)"));
        assertFalse(logged("Purchased"));
        assertTrue(dialog.isShowing());
        assertLocked(true, list);
    }

    /**
     * setPaid() with no product makes the store answer without owning anything, which is why the
     * row still starts locked.
     */
    @Test
    public void paidStoreSellsASubscriptionAndTheRowsUnlock() throws Exception {
        PaidStore.setPaid();
        // Only sub_year gets details, so the month row keeps "-" while the annual row shows the
        // price in the dialog's own form.
        PaidStore.putDetails("sub_year", "{\"title\":\"Year\",\"price\":\"1 490,00 \u0440\u0443\u0431.\","
                + "\"price_amount_micros\":1490000000,\"price_currency_code\":\"RUB\"}");
        paidCatalog();
        CatalogListActivity list = list();
        assertLocked(true, list);

        LicenseDialog dialog = openLicenceDialog(list);
        assertEquals("-", text(dialog, R.id.license_item_month_price));
        assertEquals("1 490,00 \u20BD", text(dialog, R.id.license_item_annual_price));

        // Buying the month plan closes the dialog and logs the purchase; the row does not redraw
        // at once, so the lock icon is waited on before the full check.
        dialog.findViewById(R.id.license_item_month).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(logged("Purchase / Purchased / sub_month"));
        // the list rebinds on its next layout
        Idle.until(() -> row(list).findViewById(R.id.catalog_lock).getVisibility() == View.INVISIBLE);
        assertLocked(false, list);

        // Once bought, the month row is disabled and shows the bought text in place of its price,
        // while the annual row can still be bought.
        dialog = openLicenceDialog(list);
        assertFalse(dialog.findViewById(R.id.license_item_month).isEnabled());
        assertEquals(list.getString(R.string.license_bought), text(dialog, R.id.license_item_month_price));
        assertTrue(dialog.findViewById(R.id.license_item_annual).isEnabled());
    }

    @Test
    public void ownedLifetimeShowsAsOwnedAndLapsesOnceTheStoreNoLongerOwnsIt() throws Exception {
        // Lifetime is owned before the list is built, so its start sees it: the row is open, the
        // lifetime row shows but is disabled, and both subscription rows are hidden.
        paidCatalog();
        PaidStore.setPaid("lifetime");
        CatalogListActivity list = list();
        assertLocked(false, list);
        LicenseDialog dialog = openLicenceDialog(list);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.license_item_lt).getVisibility());
        assertFalse(dialog.findViewById(R.id.license_item_lt).isEnabled());
        assertEquals(View.GONE, dialog.findViewById(R.id.license_item_month).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.license_item_annual).getVisibility());

        // the flag saved by the last start does not carry over: the store is asked again
        PaidStore.reset();
        // A new activity is built for this check; the first list is left as it is.
        assertLocked(true, list());
    }

    /**
     * Picking image 0 gives the internal copy a change; the sidecar is waited for so the final
     * check, that no sidecar was copied beside the user's pictures, follows a real write.
     */
    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void paidCatalogIsRefusedWhileUnpaidForOpenDeleteAndSaveBack() throws Exception {
        CatalogFile file = paidCatalog();
        Catalog catalog = file.catalog;
        Image image = catalog.getImage(0);
        assertTrue(catalog.updateImageStatus(image, Image.PICKED));
        final File sidecar = ((XmpImage) image).getXmp();
        Idle.until(sidecar::exists);
        CatalogListActivity list = list();

        // Open, delete and upload are each expected to show a LicenseDialog that is showing;
        // dismissing it lets the next click be checked against a fresh dialog.
        for (int id : new int[]{R.id.catalog_main, R.id.catalog_action_delete, R.id.catalog_action_upload}) {
            row(list).findViewById(id).performClick();
            Dialog shown = ShadowDialog.getLatestDialog();
            assertTrue(shown instanceof LicenseDialog && shown.isShowing());
            shown.dismiss();
        }
        Idle.until(() -> true);
        // After the clicks nothing started, no catalog became current, the catalog is still
        // listed, and no sidecar reached the user folder.
        assertNull(shadowOf(list).getNextStartedActivityForResult());
        assertNull(manager().getCatalog());
        assertEquals(1, manager().getCatalogs().size());
        assertFalse(new File(file.path, sidecar.getName()).exists());
    }

    /**
     * Needs no catalog, as the rate item is in the menu. The positive button opens a view intent
     * ending in the store details path for this package; the negative button opens a mailto SENDTO
     * whose body must hold the device name, app version and OS from Utils.
     */
    @Test
    public void rateDialogOpensTheStorePageOrASupportMail() throws Exception {
        CatalogListActivity list = Robolectric.buildActivity(CatalogListActivity.class).setup().get();

        assertTrue(shadowOf(list).clickMenuItem(R.id.action_rate));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RateDialog);
        dialog.findViewById(R.id.dialog_pos_button).performClick();
        assertFalse(dialog.isShowing());
        Intent view = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString(), view.getDataString().endsWith("details?id=" + list.getPackageName()));

        shadowOf(list).clickMenuItem(R.id.action_rate);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_neg_button).performClick();
        Intent mail = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        String version = Utils.getAppVersion(list);
        // An empty version would make its contains check pass on any body, so it is ruled out
        // first.
        assertFalse(version.isEmpty());
        assertTrue(body, body.contains(Utils.getDeviceName()) && body.contains(version)
                && body.contains(Utils.getDeviceOS()));
    }
}
