/*
 * Robolectric tests drive MainActivity over a small catalog made by the Shots helpers and check
 * what the catalog screen shows. That covers the progress view while loading, then the filter
 * button and sort spinner, the grid or list tab, the filter dialog's effect on the photos shown,
 * and the empty view. Each UI action is followed by Idle.until(() -> true) as a settle step before
 * asserting. Shots.shown gives the names in the order the catalog presents them. The filter
 * button's state is read from the resource its drawable was created from.
 */
package com.obvatra.pickitall.screens;

import android.app.Dialog;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Spinner;

import com.obvatra.pickitall.Idle;
import com.obvatra.pickitall.R;
import com.obvatra.pickitall.common.catalog.model.Catalog;
import com.obvatra.pickitall.common.catalog.model.CatalogFile;
import com.obvatra.pickitall.ui.launch.main.MainActivity;
import com.obvatra.pickitall.ui.launch.main.grid.MainGridFragment;
import com.obvatra.pickitall.ui.launch.main.list.MainListFragment;
import com.obvatra.pickitall.ui.view.DialogCheckbox;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The catalog screen (tabs, sort, filter dialog, empty view, loading progress).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CatalogScreenTest {

    /**
     * A fresh folder per test holds the catalog files, so nothing on disk carries over between
     * tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The fragment in the container tells which tab is active: MainGridFragment for the grid,
     * MainListFragment for the list.
     */
    private static Fragment fragment(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void progressUntilLoadedThenSortAndRememberedTab() throws Exception {
        CatalogFile file = Shots.make(folder.getRoot());
        ActivityController<MainActivity> controller;
        // the photo info load waits on "d" while it is held: the screen opens still loading
        synchronized (file.catalog.getImage(3)) {
            Shots.load(file);
            // setup() takes the activity through create, start and resume while the load is still
            // held, so the screen is first built in its loading state.
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            // The state must be checked inside the block: once the monitor is released the load
            // can go on and may finish before the assertion.
            assertEquals(Catalog.STATE_LOADING, file.catalog.getState());
        }
        MainActivity main = controller.get();
        View progress = main.findViewById(R.id.catalog_progress);
        View fab = main.findViewById(R.id.paging_float_button);
        Spinner spinner = (Spinner) main.findViewById(R.id.spinner);
        // progress shown, filter button and sort hidden
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.GONE, fab.getVisibility());
        assertEquals(View.GONE, spinner.getVisibility());
        assertTrue(fragment(main) instanceof MainGridFragment);

        // Once the load is done the progress hides and the filter button and spinner appear; the
        // default order here is b d a c.
        Shots.loaded(file);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.VISIBLE, fab.getVisibility());
        assertEquals(View.VISIBLE, spinner.getVisibility());
        Catalog catalog = file.catalog;
        assertEquals(Arrays.asList("b", "d", "a", "c"), Shots.shown(catalog));

        // Spinner position 1 sorts this catalog by name, a b c d.
        spinner.setSelection(1);
        Idle.until(() -> true);
        assertEquals(Arrays.asList("a", "b", "c", "d"), Shots.shown(catalog));

        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        Idle.until(() -> true);
        assertTrue(fragment(main) instanceof MainListFragment);
        // The first activity is torn down fully, so the second must bring back the list tab and
        // sort position 1 from what was stored. The same Catalog object is then checked for order.
        controller.pause().stop().destroy();

        // a new start keeps the list tab and the sort
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Idle.until(() -> true);
        assertTrue(fragment(main) instanceof MainListFragment);
        assertEquals(1, ((Spinner) main.findViewById(R.id.spinner)).getSelectedItemPosition());
        assertEquals(Arrays.asList("a", "b", "c", "d"), Shots.shown(catalog));
    }

    private static Dialog filterDialog(MainActivity main) throws Exception {
        // The floating button opens the filter dialog; the latest dialog Robolectric recorded is
        // the one just shown.
        main.findViewById(R.id.paging_float_button).performClick();
        Idle.until(() -> true);
        return ShadowDialog.getLatestDialog();
    }

    private static int fabIcon(MainActivity main) {
        FloatingActionButton fab = (FloatingActionButton) main.findViewById(R.id.paging_float_button);
        // Reads the drawable resource the FAB image was made from, which tells the active filter
        // icon from the inactive one.
        return shadowOf(fab.getDrawable()).getCreatedFromResId();
    }

    /** Taps star {@code star} (1..5) of a rating view, near its left edge. */
    private static void star(Dialog dialog, int id, int star) throws Exception {
        View rating = dialog.findViewById(id);
        // The tap lands 5 px right of the left edge of the star's fifth and 5 px from the top:
        // with a 200 px wide view, star 4 gives x = 3 * 40 + 5 = 125.
        Shots.tap(rating, (star - 1) * rating.getWidth() / 5f + 5, 5);
    }

    @Test
    public void filterDialogNarrowsByFlagAndRatingWithIconAndEmptyView() throws Exception {
        CatalogFile file = Shots.open(folder.getRoot());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Shots.loaded(file);
        Catalog catalog = file.catalog;
        assertEquals(R.drawable.svg_card_event_filter_inactive, fabIcon(main));

        // flags: picked only
        Dialog dialog = filterDialog(main);
        // Every flag starts ticked; unticking rejected and unpicked leaves picked only.
        dialog.findViewById(R.id.filter_status_rejected).performClick();
        dialog.findViewById(R.id.filter_status_unpicked).performClick();
        dialog.findViewById(R.id.dialog_pos_button).performClick();
        Idle.until(() -> true);
        assertEquals(Arrays.asList("d", "a"), Shots.shown(catalog));
        assertEquals(R.drawable.svg_card_event_filter_active, fabIcon(main));

        // all flags, rating from 4 ("to" cannot go below it)
        dialog = filterDialog(main);
        // The dialog reopens with the last applied filter, so these clicks tick rejected and
        // unpicked again rather than untick them.
        dialog.findViewById(R.id.filter_status_rejected).performClick();
        dialog.findViewById(R.id.filter_status_unpicked).performClick();
        star(dialog, R.id.filter_rate_from, 4);
        // Tapping star 3 on "to" while "from" is 4 leaves the range at 4 to 5, so only d passes.
        star(dialog, R.id.filter_rate_to, 3);
        dialog.findViewById(R.id.dialog_pos_button).performClick();
        Idle.until(() -> true);
        assertEquals(Arrays.asList("d"), Shots.shown(catalog));
        assertEquals(R.drawable.svg_card_event_filter_active, fabIcon(main));

        // rejected only, 4..5 stars: nothing passes
        dialog = filterDialog(main);
        // Unticking picked and unpicked leaves rejected only, and the rating range 4 to 5 is kept
        // from the last apply.
        dialog.findViewById(R.id.filter_status_picked).performClick();
        dialog.findViewById(R.id.filter_status_unpicked).performClick();
        dialog.findViewById(R.id.dialog_pos_button).performClick();
        Idle.until(() -> true);
        // With no photo passing, the empty view takes the fragment container's place.
        assertEquals(0, catalog.getFilterImagesCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.fragment_container).getVisibility());

        // everything again: a second tap on star 4 clears "from"
        dialog = filterDialog(main);
        dialog.findViewById(R.id.filter_status_picked).performClick();
        dialog.findViewById(R.id.filter_status_unpicked).performClick();
        star(dialog, R.id.filter_rate_from, 4);
        dialog.findViewById(R.id.dialog_pos_button).performClick();
        Idle.until(() -> true);
        assertEquals(Arrays.asList("b", "d", "a", "c"), Shots.shown(catalog));
        assertEquals(View.GONE, main.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_container).getVisibility());
        // With every flag ticked and no rating range the filter counts as inactive, so the button
        // shows the inactive icon again.
        assertEquals(R.drawable.svg_card_event_filter_inactive, fabIcon(main));

        // Cancel keeps the filter as it was: the untick is gone on reopening
        dialog = filterDialog(main);
        dialog.findViewById(R.id.filter_status_unpicked).performClick();
        // The negative button drops the pending untick: the icon stays inactive and the next
        // opening shows unpicked still ticked.
        dialog.findViewById(R.id.dialog_neg_button).performClick();
        Idle.until(() -> true);
        assertEquals(R.drawable.svg_card_event_filter_inactive, fabIcon(main));
        dialog = filterDialog(main);
        assertTrue(((DialogCheckbox) dialog.findViewById(R.id.filter_status_unpicked)).isChecked());
        dialog.findViewById(R.id.dialog_pos_button).performClick();
        Idle.until(() -> true);
        assertEquals(Arrays.asList("b", "d", "a", "c"), Shots.shown(catalog));
    }
}
