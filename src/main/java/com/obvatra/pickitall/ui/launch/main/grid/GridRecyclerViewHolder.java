/*
 * Holds one grid cell's views and paints an image's status flag, rating, name and thumbnail into
 * them. update records the position and image, fills the fields at once and requests a square
 * cropped thumbnail sized by the host, repainting the fields again when loading completes.
 * Selection is shown from the multi-selector's state: the selector calls setSelectable, which
 * shows or hides the selection mark for the stored position. A long press asks the host to open
 * action mode.
 */
package com.obvatra.pickitall.ui.launch.main.grid;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bignerdranch.android.multiselector.MultiSelectorBindingHolder;
import com.obvatra.pickitall.R;
import com.obvatra.pickitall.common.catalog.model.Image;
import com.obvatra.pickitall.ui.view.AdobeImageViewHolder;
import com.obvatra.pickitall.ui.view.RatingView;
import com.obvatra.pickitall.utils.bitmap.LoadOptions;
import com.obvatra.pickitall.utils.thread.CompleteListener;

class GridRecyclerViewHolder extends MultiSelectorBindingHolder implements View.OnLongClickListener {
	private final View imageContainer;
	private final AdobeImageViewHolder imageHolder;
	private final ImageView status;
	private final RatingView rating;
	private final TextView name;
	private final View		imageSelect;
	private GridAdapterCallback callback;
	final View itemView;
	private int position;
	private Image currentImage;

    GridRecyclerViewHolder(View itemView, GridAdapterCallback callback)
    {
        super(itemView, callback.getMultiSelector());

        this.callback = callback;
		this.itemView = itemView;
		this.imageContainer = itemView.findViewById(R.id.item_image_layout);
		this.imageHolder = new AdobeImageViewHolder((ImageView)itemView.findViewById(R.id.item_image));
		this.imageHolder.setThread(callback.getThread());
		this.status = (ImageView) itemView.findViewById(R.id.item_status);
		this.rating = (RatingView) itemView.findViewById(R.id.item_rating);
		this.name = (TextView) itemView.findViewById(R.id.item_name);
		this.imageSelect = itemView.findViewById(R.id.item_image_select);
		// The selection mark starts hidden; setSelectable shows it only for a selected position.
		imageSelect.setVisibility(View.GONE);

		// The rating view only displays the value here and takes no clicks of its own.
		rating.setClickable(false);

		itemView.setLongClickable(true);
		itemView.setOnLongClickListener(this);
	}

	public void destroy()
	{
		imageHolder.destroy();
	}

	@Override
	public boolean onLongClick(View view)
	{
		if (callback.openActionMode(this))
			view.invalidate();
		// Returns true even when action mode was already open, so the long press is always
		// consumed.
		return true;
	}

	@Override
	public boolean isSelectable()
	{
		// isSelectable and isActivated always report false; the visible state lives in imageSelect
		// instead.
		return false;
	}

	// Shows the selection mark according to the multi selector state for this position
	@Override
	public void setSelectable(boolean selectable)
	{
		// Uses the position stored by update rather than the flag passed in, so the mark follows
		// this position's selection and not the selector's mode.
		boolean isSelected = callback.getMultiSelector().isSelected(position, 0L);
		imageSelect.setVisibility(isSelected ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean isActivated()
	{
		return false;
	}

	@Override
	public void setActivated(boolean isActivated)
	{
	}

	public void update(int position, Image item)
	{
		// setSelectable reads this field, so update has to run before the adapter binds the holder
		// to the selector.
		this.position = position;
		currentImage = item;
		applyParams(item);
		applyIcon(item);
	}

	private void applyParams(Image item)
	{
		applyStatus(item);
		applyRating(item);
		applyName(item);
	}

	private void applyIcon(final Image item)
	{
		// Rejected images are dimmed to a quarter opacity.
		imageContainer.setAlpha(item.status == Image.REJECTED ? 0.25f : 1.0f);
		// Square target from the host's cell size, which is 0 before the column count is known.
		int size = callback.getItemSize();
		imageHolder.updateImage(item, new LoadOptions(size, size, LoadOptions.CROP), new CompleteListener() {
            @Override
			public void complete() {
				// Repaints status, rating and name from the item captured when the load was
				// requested.
				applyParams(item);
			}
		});
	}

	private void applyStatus(Image item)
	{
        if (item.status == Image.PICKED) {
            status.setImageResource(R.drawable.svg_flag_picked_selected);
        } else if (item.status == Image.REJECTED) {
            status.setImageResource(R.drawable.svg_flag_rejected_selected);
        } else {
            status.setImageResource(R.drawable.svg_flag_nonselected);
        }
	}

	private void applyRating(Image item)
	{
		rating.setRating(item.rating);
	}

	private void applyName(Image item)
    {
        name.setText(item.name);
    }
}
