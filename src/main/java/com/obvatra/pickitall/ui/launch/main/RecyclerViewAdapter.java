/*
 * Adapter base over a catalog's filtered images. Positions and item count both come from the
 * filtered list, so they stay consistent after the catalog is refiltered. Subclasses supply the
 * views and release them in destroyHolder, and the context comes from the callback's activity.
 */
package com.obvatra.pickitall.ui.launch.main;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.obvatra.pickitall.common.catalog.model.Catalog;
import com.obvatra.pickitall.common.catalog.model.Image;

public abstract class RecyclerViewAdapter extends RecyclerView.Adapter {

    protected Catalog mCatalog;
    private AdapterCallback callback;

    public RecyclerViewAdapter(Catalog catalog, AdapterCallback callback) {
        mCatalog = catalog;
        this.callback = callback;
    }

    abstract public void destroyHolder(RecyclerView.ViewHolder holder);

    public Image getItem(int position) {
        return mCatalog.getFilterImage(position);
    }

    @Override
    public int getItemCount() {
        return mCatalog.getFilterImagesCount();
    }

    protected Context getContext() {
        return callback.getMainActivity();
    }
}
