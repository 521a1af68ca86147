package com.obvatra.pickitall.screens;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obvatra.pickitall.Idle;
import com.obvatra.pickitall.R;
import com.obvatra.pickitall.common.catalog.model.CatalogFile;
import com.obvatra.pickitall.common.catalog.model.Image;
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

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The list tab: flag toggles and stars per row, a tap on the image opens full screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A view of the first row, looked up again since a change rebinds the rows. */
    private static View first(RecyclerView list, int id) throws Exception {
        Idle.until(() -> true);
        return list.findViewHolderForAdapterPosition(0).itemView.findViewById(id);
    }

    @Test
    public void rowFlagsAndStarsWriteSidecarAndImageTapOpensFullScreen() throws Exception {
        Shots.setting("select_mode", "2");
        CatalogFile file = Shots.open(folder.getRoot());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Shots.loaded(file);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        Idle.until(() -> true);
        RecyclerView list = (RecyclerView) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        // the list opens where the grid was left (its last visible photo): back to the top
        list.scrollToPosition(0);
        Image b = file.catalog.getFilterImage(0);
        assertEquals("b", b.name);

        // b is rejected: "picked" picks it, a second tap unflags it, "rejected" rejects it again
        first(list, R.id.item_status_selected).performClick();
        assertEquals(1, b.status);
        Shots.sidecar(b, 1, 1);
        first(list, R.id.item_status_selected).performClick();
        assertEquals(0, b.status);
        first(list, R.id.item_status_rejected).performClick();
        assertEquals(-1, b.status);

        View stars = first(list, R.id.item_rating);
        Shots.tap(stars, 3 * stars.getWidth() / 5f + 5, 5);
        assertEquals(4, b.rating);
        Shots.sidecar(b, -1, 4);

        View image = first(list, R.id.item_image);
        Shots.tap(image, image.getWidth() / 2f, image.getHeight() / 2f);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(FullScreenActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(0, started.intent.getIntExtra(FullScreenActivity.EXTRA_START, -1));
    }
}
