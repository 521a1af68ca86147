/*
 * Robolectric tests that build the app's activities directly and drive them through Idle, which
 * pumps the main looper while worker threads finish. The tests read the catalog manager and
 * preferences through AppApplication's component rather than through the activities. The splash
 * tests grant or withhold READ_EXTERNAL_STORAGE before building SplashActivity, then check which
 * activity it starts or which dialog it shows. The settings test changes two list preferences and
 * then opens the catalog screen to check that they are applied.
 */
package com.obvatra.pickitall.app;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.obvatra.pickitall.Idle;
import com.obvatra.pickitall.R;
import com.obvatra.pickitall.common.app.AppApplication;
import com.obvatra.pickitall.common.catalog.CatalogsManager;
import com.obvatra.pickitall.common.catalog.model.CatalogFile;
import com.obvatra.pickitall.common.preferences.Preferences;
import com.obvatra.pickitall.ui.launch.catalog.XmpCatalogActivity;
import com.obvatra.pickitall.ui.launch.list.CatalogListActivity;
import com.obvatra.pickitall.ui.launch.main.MainActivity;
import com.obvatra.pickitall.ui.launch.main.MainFragment;
import com.obvatra.pickitall.ui.launch.settings.SettingsActivity;
import com.obvatra.pickitall.ui.launch.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start (launcher, first run, permission), settings and the XMP catalog screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Builds the splash and waits until the catalog manager lists at least one catalog. If that
     * never happens, Idle fails after its 20-second limit.
     */
    private SplashActivity startSplash() throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Idle.until(() -> !AppApplication.getComponent().provideCatalogsManager().getCatalogs().isEmpty());
        return splash;
    }

    @Test
    public void grantedStartReachesCatalogListWithDemoRow() throws Exception {
        // Granted before the splash is built, so it does not stop at the permission request tested
        // below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        SplashActivity splash = startSplash();
        Intent next = Idle.nextStarted(splash);
        // The splash must start the catalog list and also finish itself.
        assertEquals(CatalogListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        CatalogsManager manager = AppApplication.getComponent().provideCatalogsManager();
        // A first run must end with exactly one catalog, flagged as the demo, and with the
        // first-run flag cleared.
        assertEquals(1, manager.getCatalogs().size());
        CatalogFile demo = manager.getCatalogs().get(0);
        assertTrue(demo.isDemo);
        assertFalse(AppApplication.getComponent().providePreferences().isFirstRun());

        // The list is built from the splash's own intent, so any extras it carries reach the list.
        CatalogListActivity list = Robolectric.buildActivity(CatalogListActivity.class, next).setup().get();
        // One idle binds the adapter and lays out the rows before child 0 is read.
        Idle.until(() -> true);
        RecyclerView recycler = (RecyclerView) list.findViewById(R.id.recycler);
        assertEquals(1, recycler.getAdapter().getItemCount());
        TextView name = (TextView) recycler.getChildAt(0).findViewById(R.id.catalog_name);
        assertEquals(demo.name, name.getText().toString());
    }

    @Test
    public void splashRecreatedWhileInitialisingStillGoesOn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // recreate destroys and rebuilds the splash while start-up may still be running, and the
        // new instance must still move on.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        controller.recreate();
        // controller.get() now returns the recreated instance, so the start and the finishing are
        // checked on it, not on the destroyed one.
        Intent next = Idle.nextStarted(controller.get());
        assertEquals(CatalogListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void refusedPermissionShowsRetryDialog() throws Exception {
        // No permission is granted here, so the splash has to ask for it.
        final SplashActivity splash = startSplash();
        // Pumps until a permission request has been recorded.
        Idle.until(() -> shadowOf(splash).getLastRequestedPermission() != null);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        // Answers with a denial under the recorded request code, as the system does when the user
        // refuses.
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Drains every start the splash made; each must lack a component, so none of them opened
        // one of the app's screens.
        for (Intent started; (started = shadowOf(splash).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent());
        }

        // exit closes the app
        dialog.findViewById(R.id.dialog_neg_button).performClick();
        assertTrue(splash.isFinishing());
    }

    /**
     * Delegates to JUnit's assertNull, which is not among the static imports.
     */
    private static void assertNull(Object o) {
        org.junit.Assert.assertNull(o);
    }

    @Test
    public void settingsReachPreferencesAndScreens() throws Exception {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // SettingsActivity sets RESULT_OK in onCreate, before the user does anything.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        PreferenceFragment screen = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.content_frame);
        // The keys must match those in the preference XML, or findPreference returns null and the
        // calls below throw.
        ListPreference selectMode = (ListPreference) screen.findPreference("select_mode");
        ListPreference gridSize = (ListPreference) screen.findPreference("grid_size");
        String[] selectEntries = settings.getResources().getStringArray(R.array.select_mode_entries);
        String[] gridEntries = settings.getResources().getStringArray(R.array.grid_size_entries);

        // Values are list indexes written as strings: "1" selects entry 1, so the summary must
        // then read selectEntries[1].
        change(selectMode, "1");
        change(gridSize, "2");
        assertEquals(selectEntries[1], selectMode.getSummary());
        assertEquals(gridEntries[2], gridSize.getSummary());
        // The app's Preferences must then return the new choices as the ints 1 and 2.
        Preferences preferences = AppApplication.getComponent().providePreferences();
        assertEquals(1, preferences.getSettingsSelectMode());
        assertEquals(2, preferences.getSettingsGridSize());

        // the catalog screen obeys them: one column fewer, select mode 1
        startSplash();
        // startSplash fills the catalog list; the first catalog becomes current so MainActivity
        // has one to show.
        CatalogsManager manager = AppApplication.getComponent().provideCatalogsManager();
        manager.setCurrent(manager.getCatalogs().get(0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Idle.until(() -> true);
        MainFragment fragment = (MainFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals(1, fragment.getSelectMode());
        RecyclerView grid = (RecyclerView) fragment.getView();
        // Grid size 2 must give one column fewer than the num_columns resource.
        assertEquals(main.getResources().getInteger(R.integer.num_columns) - 1,
                ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
    }

    private static void change(ListPreference preference, String value) {
        // Calls the listener the settings fragment attached, as a click would, and stores the
        // value only if the listener accepts it. setValue alone does not run that listener.
        if (preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value)) {
            preference.setValue(value);
        }
    }

    @Test
    public void xmpCatalogActivityOpens() {
        // Built with no intent extras; the test only checks that the screen stays open and has a
        // content frame.
        Activity activity = Robolectric.buildActivity(XmpCatalogActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        assertNotNull(activity.findViewById(R.id.content_frame));
    }
}
