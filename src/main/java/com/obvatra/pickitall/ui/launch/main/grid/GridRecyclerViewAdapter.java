/*
 * Builds the grid cells for a catalog and wires their taps. Each cell is inflated from a base
 * layout with a panel chosen by the view type, then bound to its image and to the host's
 * multi-selector. A tap either toggles the cell's selection and refreshes the action bar title, or
 * opens the image full screen. The view type returned for every position is the host's current
 * select mode, so that mode decides which panel is inflated.
 */
package com.obvatra.pickitall.ui.launch.main.grid;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvatra.pickitall.R;
import com.obvatra.pickitall.common.catalog.model.Catalog;
import com.obvatra.pickitall.common.catalog.model.Image;
import com.obvatra.pickitall.ui.launch.main.RecyclerViewAdapter;

public class GridRecyclerViewAdapter extends RecyclerViewAdapter {
	private GridAdapterCallback	callback;

	public GridRecyclerViewAdapter(Catalog catalog, GridAdapterCallback callback)
	{
		super(catalog, callback);
		this.callback = callback;
	}

	@Override
	public void destroyHolder(RecyclerView.ViewHolder holder)
	{
		((GridRecyclerViewHolder)holder).destroy();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View itemView = LayoutInflater.from(getContext()).inflate(R.layout.main_grid_item, parent, false);
		ViewGroup panelView = (ViewGroup) itemView.findViewById(R.id.item_panel);
		int panelLayoutId;
		// View type 0 gets the status panel, 1 the rating panel, and any other value the combined
		// status and rating panel; the value is the select mode from getItemViewType.
		if (viewType == 0) {
			panelLayoutId = R.layout.main_grid_item_status;
		} else if(viewType == 1) {
			panelLayoutId = R.layout.main_grid_item_raiting;
		} else {
			panelLayoutId = R.layout.main_grid_item_status_raiting;
		}
		LayoutInflater.from(getContext()).inflate(panelLayoutId, panelView, true);
		return new GridRecyclerViewHolder(itemView, callback);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position)
	{
		final GridRecyclerViewHolder holder = (GridRecyclerViewHolder)viewHolder;
		final Image item = getItem(position);
		holder.update(position, item);
		// Tracks the holder at its new position and refreshes its selection mark from it.
		callback.getMultiSelector().bindHolder(holder, position, 0L);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View view)
			{
				// tapSelection returns false when the selector is not in selectable mode, so a
				// plain tap opens full screen; the position is read at tap time rather than taken
				// from the bind.
				if (!callback.getMultiSelector().tapSelection(holder))
				{
					callback.showFullScreen(holder.getAdapterPosition());
				}
				else
				{
					callback.updateActionBarTitle();
					view.invalidate();
				}
			}
		});
	}

	@Override
	public int getItemViewType(int position)
	{
		// Every position shares one view type, so all cells show the same panel for the current
		// mode.
		return callback.getSelectMode();
	}
}
