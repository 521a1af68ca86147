/*
 * Shows the catalog as a grid with a contextual action mode for batch edits. It gives its base
 * fragment a grid layout manager and adapter, and keeps the column count in step with the
 * grid-size preference and configuration changes, keeping the first visible item in view after
 * each change. A long press opens action mode and selects the pressed cell; taps then toggle
 * selection, the title shows the count and offers select all, and the status or rating menus apply
 * one value to every selected image before finishing the mode. Finishing the mode clears the
 * selection and leaves selectable mode.
 */
package com.obvatra.pickitall.ui.launch.main.grid;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bignerdranch.android.multiselector.ModalMultiSelectorCallback;
import com.bignerdranch.android.multiselector.MultiSelector;
import com.bignerdranch.android.multiselector.MultiSelectorBindingHolder;
import com.obvatra.pickitall.R;
import com.obvatra.pickitall.common.catalog.model.Image;
import com.obvatra.pickitall.ui.launch.main.MainFragment;
import com.obvatra.pickitall.ui.launch.main.RecyclerViewAdapter;
import com.obvatra.pickitall.utils.Utils;

import java.util.List;

public class MainGridFragment extends MainFragment implements GridAdapterCallback, SharedPreferences.OnSharedPreferenceChangeListener {

    private ActionMode					mActionMode;
    private TextView					mActionTextView;
	/**
	 * Shared by the action mode callback, the adapter and every holder; its selectable flag is
	 * what makes taps toggle selection instead of opening full screen.
	 */
	private MultiSelector mMultiSelector = new MultiSelector();
	/**
	 * Zero until updateGrid first runs, and getItemSize returns 0 while it is zero.
	 */
	private int mColumnsCount;

	@Override
	protected void initView()
	{
		super.initView();
		getMainActivity().showHideFABOnScroll(true);
	}

	/**
	 * This initializer can use mMultiSelector because fields initialize in declaration order and
	 * the selector is declared above.
	 */
	private ModalMultiSelectorCallback mActionModeCallback = new ModalMultiSelectorCallback(mMultiSelector)
	{
		@Override
		public boolean onCreateActionMode(ActionMode actionMode, Menu menu)
		{
            getActivity().getMenuInflater().inflate(R.menu.main_action_grid, menu);
			getMainActivity().onCreateActionMode();
            return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode actionMode, Menu menu)
		{
			int mode = preferences.getSettingsSelectMode();
			// Select mode 1 hides the status action and 0 hides rating; any other mode shows both,
			// matching the panels the adapter inflates for that mode.
			menu.findItem(R.id.action_status).setVisible(mode != 1);
			menu.findItem(R.id.action_rating).setVisible(mode != 0);
			return super.onPrepareActionMode(actionMode, menu);
		}

		@Override
		public void onDestroyActionMode(ActionMode actionMode)
		{
			super.onDestroyActionMode(actionMode);
			getMainActivity().onDestroyActionMode();
			// Clearing selections and leaving selectable mode returns taps to opening images full
			// screen.
			mMultiSelector.clearSelections();
			mMultiSelector.setSelectable(false);
		}

		@Override
		public boolean onActionItemClicked(final ActionMode mode, MenuItem item)
		{
			boolean handled = true;
			if (item.getItemId() == R.id.action_status)
			{
				// The popup is anchored to the view of the tapped action.
				View menuItemView = getActivity().findViewById(item.getItemId());
				PopupMenu popupMenu = new PopupMenu(getContext(), menuItemView);
				popupMenu.inflate(R.menu.main_status_options);
				popupMenu.show();
				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item)
					{
						// Stays picked if the chosen item matches none of the cases.
						int status = Image.PICKED;
						switch (item.getItemId())
						{
							case R.id.filter_status_picked:
								status = Image.PICKED;
								break;
							case R.id.filter_status_unpicked:
								status = Image.UNPICKED;
								break;
							case R.id.filter_status_rejected:
								status = Image.REJECTED;
								break;
						}
						setStatusToGroup(status);
						// Finishing the mode runs onDestroyActionMode, which clears the selection.
						mode.finish();
						return true;
					}
				});
			}
			else if(item.getItemId() == R.id.action_rating)
			{
				View menuItemView = getActivity().findViewById(item.getItemId());
				PopupMenu popupMenu = new PopupMenu(getContext(), menuItemView);
				popupMenu.inflate(R.menu.main_rating_options);
				popupMenu.show();
				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item)
					{
						// Each menu id maps to a rating from 0 to 5; an unmatched id leaves 0.
						int rate = 0;
						switch (item.getItemId())
						{
							case R.id.filter_rating_0:
								rate = 0;
								break;
							case R.id.filter_rating_1:
								rate = 1;
								break;
							case R.id.filter_rating_2:
								rate = 2;
								break;
							case R.id.filter_rating_3:
								rate = 3;
								break;
							case R.id.filter_rating_4:
								rate = 4;
								break;
							case R.id.filter_rating_5:
								rate = 5;
								break;
						}
						setRatingToGroup(rate);
						mode.finish();
						return true;
					}
				});
			}
			else
			{
				handled = false;
			}
			return handled;
		}
	};

	/**
	 * Select all items in Grid Fragment
	 */
	private void selectAll()
	{
		// Marks every adapter position as selected, keyed by the adapter's item id, so the title
		// then counts all items.
		for(int i = 0; i < mAdapter.getItemCount(); i++) {
			mMultiSelector.setSelected(i, mAdapter.getItemId(i), true);
		}
		updateActionBarTitle();
	}

	@Override
	protected LinearLayoutManager getLayoutManager(Context context)
	{
		return new GridLayoutManager(context, getNumColumns());
	}

	@Override
	protected RecyclerViewAdapter getAdapter()
	{
		return new GridRecyclerViewAdapter(mCatalog, this);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// mColumnsCount starts at 0, so this first call records the computed count and sets it as
		// the span count.
		updateGrid();
		return view;
    }

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so grid-size changes made while the
		// fragment exists reach onSharedPreferenceChanged.
		PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only the grid_size key triggers a relayout.
		if (key.equals("grid_size"))
		{
			updateGrid();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// R.integer.num_columns can resolve to a different value after a configuration change.
		updateGrid();
	}

	private void updateGrid()
	{
		int num = getNumColumns();
		// Does nothing when the count is unchanged, leaving the scroll position untouched.
		if (num != mColumnsCount)
		{
			mColumnsCount = num;
			// The first visible position is read before the span changes and scrolled back to
			// afterwards, so the same item stays in view.
			int position = mLayoutManager.findFirstVisibleItemPosition();
			((GridLayoutManager)mLayoutManager).setSpanCount(mColumnsCount);
			mRecyclerView.scrollToPosition(position);
		}
	}

	private int getNumColumns()
	{
		int numColumns = getResources().getInteger(R.integer.num_columns);
		int gridSize = preferences.getSettingsGridSize();
		// Grid size 2 gives one fewer column and 0 one more; e.g. a base of 3 becomes 2 or 4, and
		// any other value keeps 3.
		if (gridSize == 2)
		{
			numColumns--;
		}
		else if(gridSize == 0)
		{
			numColumns++;
		}
		return numColumns;
	}

	/**
	 * Change status for group select items in Grid
	 * @param newStatus
	 */
	private void setStatusToGroup(int newStatus)
    {
		List<Integer> positions = mMultiSelector.getSelectedPositions();
		boolean success = false;
		for(int pos: positions) {
			Image image = mAdapter.getItem(pos);
			// success becomes true if any one image changed. onImagePick runs once after the loop,
			// and not at all for an empty selection.
			if (mCatalog.updateImageStatus(image, newStatus)) {
				success = true;
			}
		}
		if (!positions.isEmpty()) {
			onImagePick(success, true,  false);
		}
    }

	/**
	 * Change rating for group select items in Grid
	 * @param newRating
	 */
	private void setRatingToGroup(int newRating)
	{
		List<Integer> positions = mMultiSelector.getSelectedPositions();
		boolean success = false;
		for(int pos: positions) {
			Image image = mAdapter.getItem(pos);
			if (mCatalog.updateImageRating(image, newRating)) {
				success = true;
			}
		}
		if (!positions.isEmpty()) {
			onImagePick(success, false, false);
		}
	}

	@Override
	public boolean openActionMode(MultiSelectorBindingHolder holder)
    {
        boolean opened = false;
        // Opens only when not already selectable; otherwise returns false and the holder does not
        // invalidate.
        if (!mMultiSelector.isSelectable())
        {
            mActionMode = ((AppCompatActivity)getActivity()).startSupportActionMode(mActionModeCallback);
			// Selectable is switched on before the pressed holder is selected, so later taps
			// toggle selection.
			mMultiSelector.setSelectable(true);
			mMultiSelector.setSelected(holder, true);
            // The custom title view replaces the action mode's title, and tapping it offers select
            // all.
            View actionView = LayoutInflater.from(getContext()).inflate(R.layout.grid_action_menu_title, null);
			mActionTextView = (TextView) actionView.findViewById(R.id.title);
			mActionTextView.setBackgroundResource(R.drawable.action_menu_title_bg);
            mActionMode.setCustomView(actionView);
			mActionTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					PopupMenu popupMenu = new PopupMenu(getContext(), mActionTextView);
					popupMenu.inflate(R.menu.main_select_all);
					popupMenu.show();
					popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item)
						{
							selectAll();
							return true;
						}
					});
				}
			});
            updateActionBarTitle();
            opened = true;
        }
        return opened;
	}

	@Override
	public void updateActionBarTitle()
	{
        // Does nothing before action mode has first been opened.
        if (mActionMode != null)
        {
            // The title shows how many positions are selected, e.g. 3 selected cells give the
            // string filled with 3.
            String text = getString(R.string.action_mode_selected, mMultiSelector.getSelectedPositions().size());
			mActionTextView.setText(text);
        }
	}

	@Override
	public MultiSelector getMultiSelector()
	{
		return mMultiSelector;
	}

	@Override
	public int getItemSize()
	{
		// Screen width split evenly across columns, e.g. 1080 px over 4 columns gives 270; with no
		// columns yet it returns 0 instead of dividing by zero.
		return mColumnsCount > 0 ? Utils.getScreenWidth(getContext()) / mColumnsCount : 0;
	}
}
