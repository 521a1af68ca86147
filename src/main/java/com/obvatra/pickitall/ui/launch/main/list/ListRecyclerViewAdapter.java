/*
 * Binds catalog images to list rows whose controls follow the callback's select mode. Mode 0 shows
 * only the status flags, mode 1 shows only the rating, and any other value shows both plus an
 * offset spacer. Binding sizes the row, fills it, and wires the rating and flag controls. These
 * write through to the catalog and report to the callback.
 */
package com.obvatra.pickitall.ui.launch.main.list;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obvatra.pickitall.R;
import com.obvatra.pickitall.common.catalog.model.Catalog;
import com.obvatra.pickitall.common.catalog.model.Image;
import com.obvatra.pickitall.ui.launch.main.RecyclerViewAdapter;
import com.obvatra.pickitall.ui.view.RatingView;

public class ListRecyclerViewAdapter extends RecyclerViewAdapter {

    private ListAdapterCallback callback;


    public ListRecyclerViewAdapter(Catalog catalog, ListAdapterCallback callback) {
        super(catalog, callback);
        this.callback = callback;
    }

    @Override
    public void destroyHolder(RecyclerView.ViewHolder viewHolder) {
        // The cast holds because every holder comes from onCreateViewHolder here.
        ListRecyclerViewHolder holder = (ListRecyclerViewHolder) viewHolder;
        holder.destroy();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View layoutView = inflater.inflate(R.layout.main_list_item, parent, false);

        final View iStatus = layoutView.findViewById(R.id.item_status);
        final View iRating = layoutView.findViewById(R.id.item_rating);
        final View iOffset = layoutView.findViewById(R.id.item_controls_offset);
        // viewType is the select mode returned by getItemViewType.
        if (viewType == 0) {
            iStatus.setVisibility(View.VISIBLE);
            setGravityToView(iStatus, Gravity.CENTER);
            iRating.setVisibility(View.GONE);
            iOffset.setVisibility(View.GONE);
        } else if (viewType == 1) {
            iStatus.setVisibility(View.GONE);
            iRating.setVisibility(View.VISIBLE);
            setGravityToView(iRating, Gravity.CENTER);
            iOffset.setVisibility(View.GONE);
        } else {
            iStatus.setVisibility(View.VISIBLE);
            setGravityToView(iStatus, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            iRating.setVisibility(View.VISIBLE);
            setGravityToView(iRating, Gravity.CENTER_HORIZONTAL);
            iOffset.setVisibility(View.VISIBLE);
        }
        return new ListRecyclerViewHolder(layoutView, callback);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the current select mode. RecyclerView pools holders by type, so
        // rows built for one mode's layout are not reused once the mode changes.
        return callback.getSelectMode();
    }

    private void setGravityToView(View view, int gravity) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Gravity is set only when the parent uses FrameLayout params; other params are left as
        // they are.
        if (params instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) params).gravity = gravity;
            view.setLayoutParams(params);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ListRecyclerViewHolder listHolder = (ListRecyclerViewHolder) holder;
        final Image item = getItem(position);
        listHolder.layout(getContext(), item);
        listHolder.update(position, item);

        // Listeners are replaced on each bind so that they capture the item now bound, not one
        // from a recycled row.
        listHolder.rating.setOnRateChangeListener(new RatingView.OnRateChangeListener() {
            @Override
            public boolean onRateChanged(int rate) {
                return updateImageRating(item, rate);
            }
        });
        listHolder.statusSelected.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The pick flag toggles between PICKED and UNPICKED; a REJECTED item goes straight
                // to PICKED.
                if (item.status != Image.PICKED) {
                    updateImageStatus(item, Image.PICKED);
                } else {
                    updateImageStatus(item, Image.UNPICKED);
                }
            }
        });
        listHolder.statusRejected.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The reject flag toggles between REJECTED and UNPICKED; a PICKED item goes
                // straight to REJECTED.
                if (item.status != Image.REJECTED) {
                    updateImageStatus(item, Image.REJECTED);
                }else {
                    updateImageStatus(item, Image.UNPICKED);
                }
            }
        });

    }

    /**
     * Reports the catalog's result to the callback, with the second argument false here where
     * status changes pass true. It also returns the result as the RatingView listener's answer.
     */
    private boolean updateImageRating(Image image, int rating) {
        boolean result = mCatalog.updateImageRating(image, rating);
        callback.onImagePick(result, false, true);
        return result;
    }

    private boolean updateImageStatus(Image image, int status) {
        boolean result = mCatalog.updateImageStatus(image, status);
        callback.onImagePick(result, true, true);
        return result;
    }
}
