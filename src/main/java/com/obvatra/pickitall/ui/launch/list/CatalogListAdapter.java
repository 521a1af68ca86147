/*
 * Binds a list of CatalogFile to CatalogViewHolder rows inflated from catalog_list_item, passing
 * each holder the shared listener. setItems only swaps the list reference, so the caller must call
 * notifyDataSetChanged, as CatalogListActivity.updateList does.
 */
package com.obvatra.pickitall.ui.launch.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvatra.pickitall.R;
import com.obvatra.pickitall.common.catalog.model.CatalogFile;

import java.util.List;

public class CatalogListAdapter extends RecyclerView.Adapter<CatalogViewHolder> {

    private Context mContext;
    private OnCatalogClickListener mListener;

    private List<CatalogFile> mItems;

    public CatalogListAdapter(Context context, OnCatalogClickListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void setItems(List<CatalogFile> items) {
        this.mItems = items;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so nothing is drawn before setItems.
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public CatalogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.catalog_list_item, parent, false);
        return new CatalogViewHolder(v, mListener);
    }

    @Override
    public void onBindViewHolder(CatalogViewHolder holder, int position) {
        holder.update(mItems.get(position));
    }

    /**
     * The cast assumes the holder came from this adapter. The activity calls this in onDestroy to
     * release cover loads and bitmaps.
     */
    void destroyHolder(RecyclerView.ViewHolder holder) {
        ((CatalogViewHolder) holder).destroy();
    }
}
