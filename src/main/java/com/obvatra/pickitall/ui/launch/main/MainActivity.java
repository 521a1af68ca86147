/*
 * Shows the current catalog's images in either a grid or a list fragment, chosen by tab, and
 * applies sort and filter settings to the catalog. The filter, preferences, analytics and catalog
 * manager are inherited. The activity owns a worker thread and a billing helper, and onDestroy
 * releases both. Other screens and fragments report changes through applyChanges with a bit mask,
 * which chooses between refiltering the catalog and a plain redraw. Sort and filter controls stay
 * hidden until onStateChanged reports the catalog fully loaded.
 */
package com.obvatra.pickitall.ui.launch.main;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.obvatra.pickitall.R;
import com.obvatra.pickitall.common.billing.BillingHelper;
import com.obvatra.pickitall.common.catalog.StateChangeListener;
import com.obvatra.pickitall.common.catalog.model.Catalog;
import com.obvatra.pickitall.common.catalog.model.lr.LrCatalog;
import com.obvatra.pickitall.ui.base.BaseActivity;
import com.obvatra.pickitall.ui.dialog.FilterDialog;
import com.obvatra.pickitall.ui.dialog.LicenseDialog;
import com.obvatra.pickitall.ui.dialog.RateDialog;
import com.obvatra.pickitall.ui.launch.fullscreen.FullScreenActivity;
import com.obvatra.pickitall.ui.launch.main.grid.MainGridFragment;
import com.obvatra.pickitall.ui.launch.main.list.MainListFragment;
import com.obvatra.pickitall.ui.launch.settings.SettingsActivity;
import com.obvatra.pickitall.utils.Utils;
import com.obvatra.pickitall.utils.thread.AsyncMultiThread;
import com.obvatra.pickitall.utils.thread.AsyncThreadPool;
import com.obvatra.pickitall.utils.thread.IThread;

public class MainActivity extends BaseActivity implements StateChangeListener {

    private static final String KEY_TAB = "tab";

    /**
     * Bit flags for applyChanges. They can be OR-ed together, for example status plus rating gives
     * 3. MASK_UPDATE sets no bit, so it only redraws.
     */
    public static final int MASK_UPDATE = 0;
    public static final int MASK_STATUS_CHANGED = 1;
    public static final int MASK_RATING_CHANGED = 2;
    public static final int MASK_FILTER_CHANGED = 4;

    private FloatingActionButton mFilterActionButton;

    private BillingHelper mHelper;

    private Catalog mCatalog;

    private TabLayout mTabLayout;
    private Spinner mSpinner;
    private View mEmptyView, mFragmentContainer, mProgress;

    private MainFragment mCurrentFragment;
    private IThread mThread;

    /**
     * Set only when a catalog exists in onCreate, so onDestroy skips releasing objects that were
     * never created after an early finish.
     */
    private boolean mIsInit;

    @Override
    protected int shellLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    protected boolean useBackNavigation() {
        return true;
    }

    @Override
    protected boolean actionBarShadow() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCatalog = catalogsManager.getCatalog();
        // With no catalog the activity finishes at once and none of its fields or views are set
        // up.
        if (mCatalog == null) {
            finish();
        } else {
            mIsInit = true;
            createThread();
            updateToolBarTitle(mCatalog.getName());

            // Passing null to startSetup means no setup callback. Purchases are later handled
            // through handleActivityResult and the license dialog.
            mHelper = new BillingHelper(this, preferences);
            mHelper.startSetup(null);

            mCatalog.filterImages(mFilter);

            mFragmentContainer = findViewById(R.id.fragment_container);
            mEmptyView = findViewById(R.id.empty_view);
            mProgress = findViewById(R.id.catalog_progress);

            mFilterActionButton = (FloatingActionButton) findViewById(R.id.paging_float_button);
            mFilterActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFilterDialog();
                }
            });

            // The spinner must exist before the loading check below hides it. initTabs must run
            // before updateFragment, which reads the selected tab.
            initSpinner();
            initTabs(savedInstanceState);

            Utils.forceShowOverflow(this);

            // The listener is attached after initTabs has made the initial selection, so that
            // selection does not build a fragment. The explicit updateFragment call below builds
            // the first one.
            mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    updateFragment();
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

            updateFragment();
            updateViews();
            determineFilterButtonState();

            int state = mCatalog.getState();
            updateProgress(state);

            // Until the catalog is fully loaded, sorting and filtering are hidden. onStateChanged
            // shows them again and refilters.
            if (state == Catalog.STATE_FULLY_LOADED) {
                mCatalog.filterImages(mFilter);
            } else {
                mFilterActionButton.setVisibility(View.GONE);
                mSpinner.setVisibility(View.GONE);
            }

            // Registered last, so a state change cannot reach views that are not yet found.
            mCatalog.addStateListener(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves whenever the screen leaves the foreground, not only when it is destroyed.
        catalogsManager.saveCurrentCatalog();
    }

    /**
     * The thread type depends on the catalog type: an LrCatalog gets an AsyncMultiThread, and any
     * other catalog gets a pool of 5. Fragments reach it through getThread, and onDestroy ends it
     * with dead().
     */
    private void createThread() {
        if (mCatalog instanceof LrCatalog) {
            mThread = new AsyncMultiThread();
        } else {
            mThread = new AsyncThreadPool(5);
        }
        mThread.start();
    }

    @Override
    public void finish() {
        // Every close reports RESULT_OK to the screen that opened this one, including the early
        // finish when there is no catalog.
        setResult(RESULT_OK);
        super.finish();
    }

    /**
     * Adds exactly two tabs. Position 0 is the grid and 1 is the list, matching updateFragment. A
     * saved bundle wins over the stored preference, so a recreated activity keeps its tab.
     */
    private void initTabs(Bundle savedInstanceState) {
        mTabLayout = (TabLayout) findViewById(R.id.tabs);

        View container = getLayoutInflater().inflate(R.layout.tab, null);
        container.findViewById(R.id.icon).setBackgroundResource(R.drawable.ic_flag_grid);
        TabLayout.Tab tab = mTabLayout.newTab().setCustomView(container);
        mTabLayout.addTab(tab);

        container = getLayoutInflater().inflate(R.layout.tab, null);
        container.findViewById(R.id.icon).setBackgroundResource(R.drawable.ic_flag_fp);
        tab = mTabLayout.newTab().setCustomView(container);
        mTabLayout.addTab(tab);

        if (savedInstanceState != null) {
            mTabLayout.getTabAt(savedInstanceState.getInt(KEY_TAB, 0)).select();
        } else {
            mTabLayout.getTabAt(preferences.getCatalogTab()).select();
        }
    }

    private void initSpinner() {
        mSpinner = (Spinner) findViewById(R.id.spinner);
        // Spinner positions come straight from the sort array, so each array index must equal the
        // sort type the filter stores.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.sort, R.layout.spinner_item);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first layout reports the saved sort, which the catalog already has.
                if (position != mFilter.getSortType()) {
                    onSortChanged(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mSpinner.setAdapter(adapter);
        // Set after the adapter so the saved sort is shown. The resulting selection callback is
        // ignored because its position equals the current sort type.
        mSpinner.setSelection(mFilter.getSortType());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Covers recreation within a session. onDestroy also writes the tab to preferences for the
        // next launch.
        outState.putInt(KEY_TAB, mTabLayout.getSelectedTabPosition());
    }

    @Override
    protected void onDestroy() {
        if (mIsInit) {
            mThread.dead();
            mHelper.destroy();
            // Read before super.onDestroy while the tab layout is still intact.
            preferences.saveCatalogTab(mTabLayout.getSelectedTabPosition());
            mCatalog.removeStateListener(this);
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each known action returns true. Anything else, such as back navigation, goes to the base
        // class.
        boolean consumed = true;

        if (item.getItemId() == R.id.action_save) {
            catalogsManager.uploadCatalog(mCatalog);
        } else if (item.getItemId() == R.id.action_license) {
            new LicenseDialog(this, mHelper, analytics).show();
        } else if (item.getItemId() == R.id.action_rate) {
            new RateDialog(this).show();
        } else if (item.getItemId() == R.id.action_settings) {
            // Request code 2 falls into the non-1 branch of onActivityResult, which re-reads the
            // select mode through the fragment's update.
            startActivityForResult(new Intent(this, SettingsActivity.class), 2);
        } else {
            consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The billing helper sees every result first, whatever the request code.
        mHelper.handleActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // Request code 1 comes from MainFragment.showFullScreen. The extras turn into mask
            // bits, for example only a rating change gives mask 2.
            if (requestCode == 1) {
                int mask = MASK_UPDATE;
                if (data.getBooleanExtra(FullScreenActivity.EXTRA_STATUS_CHANGED, false)) {
                    mask |= MASK_STATUS_CHANGED;
                }
                if (data.getBooleanExtra(FullScreenActivity.EXTRA_RATE_CHANGED, false)) {
                    mask |= MASK_RATING_CHANGED;
                }
                applyChanges(mask);
            } else {
                mCurrentFragment.update();
            }
        }
    }

    private void updateFragment() {
        // A new fragment is built on every tab change, and replace drops the old one. The fragment
        // restores its own scroll position from preferences.
        mCurrentFragment = (mTabLayout.getSelectedTabPosition() == 0) ? new MainGridFragment() : new MainListFragment();

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.fragment_container, mCurrentFragment);
        transaction.commit();
    }

    /**
     * Refilters only when a change can alter which images pass the filter. A status change matters
     * only if status filtering is on, and a rating change only if rating filtering is on. An
     * explicit filter change always refilters. Example: mask 2 with rating filtering off redraws
     * the fragment without refiltering.
     */
    public void applyChanges(int mask) {
        boolean filter = false;

        if ((mask & MASK_STATUS_CHANGED) > 0 && mFilter.isStatusChecked()) {
            filter = true;
        }

        if ((mask & MASK_RATING_CHANGED) > 0 && mFilter.isRateChecked()) {
            filter = true;
        }

        if ((mask & MASK_FILTER_CHANGED) > 0) {
            filter = true;
        }

        if (filter) {
            mCatalog.filterImages(mFilter);
            updateViews();
        } else if (mCurrentFragment != null) {
            mCurrentFragment.update();
        }
    }

    /**
     * Swaps between the fragment container and the empty view by the filtered image count. With
     * zero matches the fragment is hidden and not updated.
     */
    private void updateViews() {
        mTabLayout.setVisibility(View.VISIBLE);
        if (mCatalog.getFilterImagesCount() > 0) {
            mEmptyView.setVisibility(View.GONE);
            mFragmentContainer.setVisibility(View.VISIBLE);

            if (mCurrentFragment != null) {
                mCurrentFragment.update();
            }
        } else {
            mFragmentContainer.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sorting reorders the images but does not change which ones match. So MASK_UPDATE, with no
     * bits set, makes applyChanges only redraw the current fragment.
     */
    private void onSortChanged(int type) {
        mFilter.updateSortType(type);
        mCatalog.sortImages(mFilter);
        applyChanges(MASK_UPDATE);
        analytics.trackGA("Filter", "Sort", null, null);
    }

    private void showFilterDialog() {
        new FilterDialog(this, mFilter, new FilterDialog.FilterListener() {
            @Override
            public void onFilterSelected(boolean[] status, int ratingFrom, int ratingTo) {
                mFilter.updateStatus(status);
                mFilter.updateRate(ratingFrom, ratingTo);
                // MASK_FILTER_CHANGED always forces a refilter. The button icon is refreshed
                // afterwards so it reflects the updated filter.
                applyChanges(MASK_FILTER_CHANGED);
                analytics.trackGA("Filter", "Filter", null, null);
                determineFilterButtonState();
            }
        }).show();
    }

    public void onCreateActionMode() {
        mTabLayout.setVisibility(View.GONE);
        // On Lollipop and later, the translucent-status flag is cleared and system-bar backgrounds
        // are enabled so the status bar colour can be set. It uses the active colour while an
        // action mode is open.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.status_bar_bg_active));
        }
    }

    /**
     * Mirrors onCreateActionMode, restoring the tabs and the normal status bar colour.
     */
    public void onDestroyActionMode() {
        mTabLayout.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.status_bar_bg));
        }
    }

    public void onImagePicked() {
    }

    private void determineFilterButtonState() {
        setFilterActionButtonState(mFilter.isActive());
    }

    private void setFilterActionButtonState(boolean active) {
        // Picks the active icon when the filter restricts images, otherwise the inactive one.
        int resource = active? R.drawable.svg_card_event_filter_active: R.drawable.svg_card_event_filter_inactive;
        mFilterActionButton.setImageResource(resource);
    }

    public IThread getThread() {
        return mThread;
    }

    @Override
    public void onStateChanged(int state) {
        updateProgress(state);
        if (state == Catalog.STATE_FULLY_LOADED) {
            mFilterActionButton.setVisibility(View.VISIBLE);
            mSpinner.setVisibility(View.VISIBLE);
            mCatalog.filterImages(mFilter);
            applyChanges(MASK_FILTER_CHANGED);
        }
    }

    private void updateProgress(int state) {
        // Visible only while loading. Any other state hides it.
        mProgress.setVisibility((state == Catalog.STATE_LOADING) ? View.VISIBLE : View.GONE);
    }

    public void showHideFABOnScroll(boolean show) {
        // Does nothing before the catalog is fully loaded, so scrolling cannot bring back a button
        // hidden during loading. The isShown checks keep repeated scroll events from calling show
        // or hide again on a button already in that state.
        if (mCatalog != null && mCatalog.getState() == Catalog.STATE_FULLY_LOADED) {
            if (show) {
                if (!mFilterActionButton.isShown()) {
                    mFilterActionButton.show();
                }
            } else {
                if (mFilterActionButton.isShown()) {
                    mFilterActionButton.hide();
                }
            }
        }
    }
}
