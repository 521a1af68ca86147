/*
 * Robolectric tests for the grid tab of MainActivity over a Shots catalog. A tap on a cell starts
 * FullScreenActivity for result with the cell's position. A long press starts a selection, whose
 * count title opens a popup to select all. The status and rating buttons then open popups whose
 * items set every selected photo. Other tests check cell view sizes in dp against the display
 * density, and that selection marks follow their photos as RecyclerView reuses cell views during
 * scrolling.
 */
package com.obvatra.pickitall.screens;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.obvatra.pickitall.Idle;
import com.obvatra.pickitall.R;
import com.obvatra.pickitall.common.catalog.model.Catalog;
import com.obvatra.pickitall.common.catalog.model.CatalogFile;
import com.obvatra.pickitall.ui.launch.fullscreen.FullScreenActivity;
import com.obvatra.pickitall.ui.launch.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The grid tab: a tap opens full screen, a long press starts selection.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GridTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private CatalogFile file;
    private MainActivity main;

    /** Picks an item (by id, or the first for 0) of the popup menu shown last. */
    private static void popup(int itemId) throws Exception {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = itemId == 0 ? popup.getMenu().getItem(0) : popup.getMenu().findItem(itemId);
        // Calls the popup's listener directly with the chosen item, as a click on it would; id 0
        // takes the first item, which is how the select-all popup is used.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        Idle.until(() -> true);
    }

    private static View cell(RecyclerView grid, int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Long press on a cell, "select all" from the count title, then an action's popup item. */
    private static void setOnAll(MainActivity main, RecyclerView grid, int action, int item) throws Exception {
        // A long press on cell 1 starts a selection with a count of one, and the first item in the
        // count's popup raises it to all four photos.
        cell(grid, 1).performLongClick();
        TextView count = (TextView) main.findViewById(R.id.title);
        assertEquals(main.getString(R.string.action_mode_selected, 1), count.getText().toString());
        count.performClick();
        popup(0);
        assertEquals(main.getString(R.string.action_mode_selected, 4), count.getText().toString());
        // The action button opens its own popup, and the chosen item applies to every selected
        // photo.
        main.findViewById(action).performClick();
        popup(item);
    }

    /** The catalog screen with flags and rating shown, fully loaded, on its grid tab. */
    private RecyclerView openGrid() throws Exception {
        // select_mode "2" is set before the activity starts, so the cells show flags and rating.
        Shots.setting("select_mode", "2");
        file = Shots.open(folder.getRoot());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Shots.loaded(file);
        return (RecyclerView) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    @Test
    public void tapOpensFullScreenAndSelectionSetsFlagAndRatingOnAll() throws Exception {
        RecyclerView grid = openGrid();
        Catalog catalog = file.catalog;

        cell(grid, 2).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(FullScreenActivity.class.getName(), started.intent.getComponent().getClassName());
        // The intent carries the tapped position 2 and is started with request code 1, the code
        // the result comes back under.
        assertEquals(2, started.intent.getIntExtra(FullScreenActivity.EXTRA_START, -1));
        assertEquals(1, started.requestCode);

        // The menu item ids are the filter ids, here rejected, and every one of the four photos
        // must end at -1.
        setOnAll(main, grid, R.id.action_status, R.id.filter_status_rejected);
        for (int i = 0; i < 4; i++) {
            assertEquals(-1, catalog.getFilterImage(i).status);
        }
        setOnAll(main, grid, R.id.action_rating, R.id.filter_rating_4);
        for (int i = 0; i < 4; i++) {
            assertEquals(4, catalog.getFilterImage(i).rating);
        }
        Shots.sidecar(catalog.getFilterImage(0), -1, 4);

        // selection is over: a tap opens full screen again
        cell(grid, 0).performClick();
        // The selection ended with the last action, so this tap starts the viewer at position 0,
        // and exactly one start was queued.
        assertEquals(0, shadowOf(main).getNextStartedActivityForResult().intent.getIntExtra(FullScreenActivity.EXTRA_START, -1));
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void smallCellShowsFlagAndFiveStarsMediumKeepsItsSizes() throws Exception {
        RecyclerView grid = openGrid();
        float dp = main.getResources().getDisplayMetrics().density;
        View rating = cell(grid, 0).findViewById(R.id.item_rating);
        // At the default grid size the rating view measures 72 x 12 dp, turned into pixels with
        // the display density and rounded.
        assertEquals(Math.round(72 * dp), rating.getWidth());
        assertEquals(Math.round(12 * dp), rating.getHeight());

        // grid_size "0" switches to small cells; the flag and the five stars must then fit inside
        // their panel from left edge to right.
        Shots.setting("grid_size", "0");
        Idle.until(() -> true);
        View panel = (View) cell(grid, 0).findViewById(R.id.item_status).getParent();
        for (int id : new int[]{R.id.item_status, R.id.item_rating}) {
            View view = panel.findViewById(id);
            assertTrue(view.getLeft() >= 0 && view.getRight() <= panel.getWidth());
        }
    }

    @Test
    public void selectionMarksStayWithTheirPhotosWhileScrolling() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // 45 small JPEGs give a grid taller than the screen, so the cells scroll and their views
        // are reused.
        for (int i = 0; i < 45; i++) {
            try (FileOutputStream os = new FileOutputStream(new File(folder.getRoot(), "p" + i + ".jpg"))) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
            }
        }
        // Shots.add builds the catalog from the folder, and Shots.load starts loading before the
        // activity opens.
        file = Shots.add(folder.getRoot());
        Shots.load(file);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Shots.loaded(file);
        RecyclerView grid = (RecyclerView) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        Idle.until(() -> true);
        // Only photo 0 is selected.
        cell(grid, 0).performLongClick();

        // a row at a time down to the end and back: each cell marked only while its photo is
        for (int dy : new int[]{60, -60}) {
            // 40 steps of 60 px go 2400 px down and then back up. After each step, each attached
            // child must show the select mark only if its adapter position is 0, so a reused view
            // never keeps a mark from the photo it showed before.
            for (int step = 0; step < 40; step++) {
                grid.scrollBy(0, dy);
                for (int i = 0; i < grid.getChildCount(); i++) {
                    View child = grid.getChildAt(i);
                    int position = grid.getChildAdapterPosition(child);
                    assertEquals("cell " + position, position == 0 ? View.VISIBLE : View.GONE,
                            child.findViewById(R.id.item_image_select).getVisibility());
                }
            }
        }
    }
}
