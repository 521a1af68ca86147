/*
 * Robolectric tests reach FullScreenActivity the way a user does: the catalog screen is opened and
 * loaded, a grid cell is tapped, and the intent MainActivity started for result is used to build
 * the viewer. Robolectric records a started activity without launching it, hence that last step.
 * Swipes, taps and long presses then page, flag and rate photos. The title "n/m" gives the
 * position among the photos the current filter lets through. The viewer's result intent is handed
 * back to MainActivity with receiveResult, and the catalog's shown order is checked after the
 * refilter.
 */
package com.obvatra.pickitall.screens;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvatra.pickitall.Idle;
import com.obvatra.pickitall.R;
import com.obvatra.pickitall.common.app.AppApplication;
import com.obvatra.pickitall.common.catalog.model.CatalogFile;
import com.obvatra.pickitall.common.catalog.model.Image;
import com.obvatra.pickitall.ui.launch.fullscreen.FullScreenActivity;
import com.obvatra.pickitall.ui.launch.main.MainActivity;
import com.obvatra.pickitall.ui.view.TouchImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The full-screen viewer, opened from the grid, and its result back on the catalog screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FullScreenTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by open and read afterwards: the catalog to inspect photos, the main activity that
     * receives the result, and the recorded start whose intent the result answers.
     */
    private CatalogFile file;
    private MainActivity main;
    private ShadowActivity.IntentForResult started;

    /** Opens the catalog screen and taps the grid cell at {@code position}. */
    private FullScreenActivity open(int position, String title) throws Exception {
        file = Shots.open(folder.getRoot());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Shots.loaded(file);
        // The grid tab is the default fragment and its view is the RecyclerView, so a cell can be
        // tapped through its view holder.
        RecyclerView grid = (RecyclerView) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        started = shadowOf(main).getNextStartedActivityForResult();
        // The viewer is built from the recorded intent, which carries the tapped position, so it
        // opens on that photo.
        final FullScreenActivity full = Robolectric.buildActivity(FullScreenActivity.class, started.intent).setup().get();
        shown(full, title);
        return full;
    }

    private static void shown(final Activity full, final String title) throws Exception {
        // Waits until the title reads the expected "n/m" text before the test goes on.
        Idle.until(() -> title.equals(Shots.title(full)));
    }

    private static String name(Activity full) {
        return ((TextView) full.findViewById(R.id.item_name)).getText().toString();
    }

    private static void later(int millis) throws Exception {
        // Advances the main looper's clock so delayed posts, such as the auto-advance after a
        // flag, run before settling.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
        Idle.until(() -> true);
    }

    private static void doubleTap(View view) {
        long t = SystemClock.uptimeMillis();
        // Two down/up pairs at one point, the second 150 ms after the first and each up 50 ms
        // after its down, make up the double tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    @Test
    public void flingsPageAndFlagWithAutoAdvanceAndResultRefiltersCatalog() throws Exception {
        Shots.setting("auto_switch_flag", true);
        // rejected photos filtered out: d a c
        AppApplication.getComponent().provideFilter().updateStatus(new boolean[] {true, false, true});
        FullScreenActivity full = open(0, "1/3");
        TouchImageView image = (TouchImageView) full.findViewById(R.id.viewer_image);
        assertEquals("d", name(full));

        // A leftward swipe pages forward, from 1/3 to 2/3, and the rightward one below pages back.
        Shots.swipe(image, 250, 200, -200, 10, 40);
        shown(full, "2/3");
        assertEquals("a", name(full));
        Shots.swipe(image, 50, 200, 200, -10, 40);
        shown(full, "1/3");

        // zoomed in, a fling pans the photo and does not page
        doubleTap(image);
        // A double tap zooms in and makes the view active, and the second double tap turns that
        // off.
        assertTrue(image.isActive());
        Shots.swipe(image, 250, 200, -200, 10, 40);
        Idle.until(() -> true);
        assertEquals("1/3", Shots.title(full));
        doubleTap(image);
        assertFalse(image.isActive());

        // a downward fling rejects d, then the next photo follows
        Image d = Shots.image(file.catalog, "d");
        Shots.swipe(image, 150, 100, 10, 200, 40);
        assertEquals(-1, d.status);
        // Flagging shows the flag hint at once; 300 ms later auto_switch_flag moves on to the next
        // photo and the hint hides.
        assertEquals(View.VISIBLE, full.findViewById(R.id.viewer_hint_flag).getVisibility());
        later(300);
        shown(full, "2/3");
        assertEquals(View.GONE, full.findViewById(R.id.viewer_hint_flag).getVisibility());

        // an advance still pending when the user flings on to the last photo stops there
        Shots.swipe(image, 150, 300, 10, -200, 40);
        Shots.swipe(image, 250, 200, -200, 10, 40);
        shown(full, "3/3");
        later(300);
        Shots.swipe(image, 50, 200, 200, -10, 40);
        shown(full, "2/3");

        Intent result = shadowOf(full).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(full).getResultCode());
        assertTrue(result.getBooleanExtra(FullScreenActivity.EXTRA_STATUS_CHANGED, false));
        // With default true, this passes only if the extra is present and set to false.
        assertFalse(result.getBooleanExtra(FullScreenActivity.EXTRA_RATE_CHANGED, true));
        full.finish();
        // The viewer's result is delivered by hand; main refilters and, with d now rejected, shows
        // a and c.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result);
        Idle.until(() -> true);
        assertEquals(Arrays.asList("a", "c"), Shots.shown(file.catalog));
    }

    @Test
    public void ratingSwipeFlagButtonsAndLongPressWithoutAutoAdvance() throws Exception {
        // With select_mode "2" and swipe_mode "1", vertical swipes change the rating instead of
        // the flag, as the asserts below show.
        Shots.setting("select_mode", "2");
        Shots.setting("swipe_mode", "1");
        // photos with no stars filtered out: b d a
        AppApplication.getComponent().provideFilter().updateRate(1, 5);
        FullScreenActivity full = open(1, "2/3");
        View image = full.findViewById(R.id.viewer_image);
        Image d = Shots.image(file.catalog, "d");
        assertEquals("d", name(full));

        Shots.swipe(image, 150, 100, 10, 200, 40);
        // A downward swipe sets d to 4, and the hint shows the new rating.
        assertEquals(4, d.rating);
        assertEquals("4", ((TextView) full.findViewById(R.id.viewer_hint_rating)).getText().toString());
        Shots.swipe(image, 150, 300, 10, -200, 40);
        Shots.swipe(image, 150, 300, 10, -200, 40);
        // Two upward swipes from 4 end at 5, not 6: the rating stops at 5.
        assertEquals(5, d.rating);
        // a slow vertical fling changes nothing
        Shots.swipe(image, 150, 100, 0, 60, 400);
        assertEquals(5, d.rating);
        // Without auto advance the viewer stays on 2/3 even after the delay.
        later(300);
        assertEquals("2/3", Shots.title(full));

        // The picked button toggles: on a picked photo it clears the flag to 0 and a second tap
        // sets 1 again, while the rejected button sets -1.
        full.findViewById(R.id.item_status_selected).performClick();
        assertEquals(0, d.status);
        full.findViewById(R.id.item_status_selected).performClick();
        assertEquals(1, d.status);
        full.findViewById(R.id.item_status_rejected).performClick();
        assertEquals(-1, d.status);

        // a long press clears flag and rating
        long t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 150, 0));
        // The down event stays held past the long-press timeout while the looper clock moves, so
        // the long-press callback runs before the up.
        later(ViewConfiguration.getLongPressTimeout() + 50);
        image.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 150, 150, 0));
        assertEquals(0, d.status);
        assertEquals(0, d.rating);
        Shots.sidecar(d, 0, 0);
        later(300);
        assertEquals("2/3", Shots.title(full));

        Intent result = shadowOf(full).getResultIntent();
        assertTrue(result.getBooleanExtra(FullScreenActivity.EXTRA_STATUS_CHANGED, false));
        assertTrue(result.getBooleanExtra(FullScreenActivity.EXTRA_RATE_CHANGED, false));
        // EXTRA_START reports the viewer's last position, index 1 for 2/3.
        assertEquals(1, result.getIntExtra(FullScreenActivity.EXTRA_START, -1));
        full.finish();
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result);
        Idle.until(() -> true);
        // d now has no stars, so the 1 to 5 filter drops it and b and a remain.
        assertEquals(Arrays.asList("b", "a"), Shots.shown(file.catalog));
    }

    @Test
    public void aPhotoThatFailsToLoadLeavesNoRecycledBitmapShown() throws Exception {
        FullScreenActivity full = open(0, "1/4");
        ImageView image = (ImageView) full.findViewById(R.id.viewer_image);
        // Deleting d.jpg before paging to it makes its load fail.
        assertTrue(new File(folder.getRoot(), "d.jpg").delete());
        Shots.swipe(image, 250, 200, -200, 10, 40);
        shown(full, "2/4");
        assertEquals("d", name(full));
        Drawable shown = image.getDrawable();
        Bitmap bitmap = shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap() : null;
        // The viewer may show nothing, but any bitmap it shows must not be recycled.
        assertTrue(bitmap == null || !bitmap.isRecycled());
    }
}
