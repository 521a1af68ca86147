/*
 * Base for the grid and list fragments: builds a RecyclerView with a subclass-chosen layout
 * manager and adapter over the current catalog, and acts as the adapter's AdapterCallback. The
 * scroll position is stored per catalog key in preferences: it is saved in onStop and restored
 * after the view is created. Pick results and full-screen results are routed back into
 * MainActivity.applyChanges so it can decide whether to refilter.
 */
package com.obvatra.pickitall.ui.launch.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvatra.pickitall.R;
import com.obvatra.pickitall.common.catalog.model.Catalog;
import com.obvatra.pickitall.common.preferences.Preferences;
import com.obvatra.pickitall.ui.base.BaseFragment;
import com.obvatra.pickitall.ui.dialog.AppToast;
import com.obvatra.pickitall.ui.launch.fullscreen.FullScreenActivity;
import com.obvatra.pickitall.utils.thread.IThread;

public abstract class MainFragment extends BaseFragment implements AdapterCallback {

    protected Catalog mCatalog;
    protected RecyclerViewAdapter mAdapter;
    protected RecyclerView mRecyclerView;
    protected LinearLayoutManager mLayoutManager;
    protected int mSelectMode;

    public MainFragment() {
        // Takes the catalog at construction from the inherited catalog manager. MainActivity
        // builds a new fragment on each tab change, so each fragment sees the catalog current at
        // that time.
        mCatalog = catalogsManager.getCatalog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mSelectMode = preferences.getSettingsSelectMode();

        // The RecyclerView is itself the fragment's root view, so the returned view and
        // mRecyclerView are the same object.
        mRecyclerView = (RecyclerView) inflater.inflate(R.layout.recycler_view, container, false);
        mLayoutManager = getLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = getAdapter();
        mRecyclerView.setAdapter(mAdapter);
        final int position = preferences.getCatalogScrollPosition(mCatalog.getKey());
        // Posted so the scroll runs after the view is attached with its layout manager and adapter
        // in place. The position is the last visible item saved in onStop.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                mLayoutManager.scrollToPosition(position);
            }
        });

        initView();

        return mRecyclerView;
    }

    protected void initView() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only currently attached children are visited. Each holder is handed to the subclass
        // adapter to release its resources.
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            View v = mRecyclerView.getChildAt(i);
            RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(v);
            if (holder != null) {
                mAdapter.destroyHolder(holder);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mCatalog != null) {
            // Saves the last visible position, not the first, and it is restored as the scroll
            // target later.
            int scrollPosition = mLayoutManager.findLastVisibleItemPosition();
            preferences.saveCatalogScrollPosition(mCatalog.getKey(), scrollPosition);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // On recreation the saved preference drives a smooth scroll as well as the posted jump in
        // onCreateView.
        if (savedInstanceState != null) {
            int position = preferences.getCatalogScrollPosition(mCatalog.getKey());
            mRecyclerView.smoothScrollToPosition(position);
        }
    }

    public void update() {
        // The select mode is re-read so a change in settings applies on the next bind.
        mSelectMode = preferences.getSettingsSelectMode();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showFullScreen(int position) {
        Intent intent = new Intent(getActivity(), FullScreenActivity.class);
        intent.putExtra(FullScreenActivity.EXTRA_START, position);
        // Started from the activity, not the fragment, so the request code stays 1 and
        // MainActivity.onActivityResult recognises it.
        getActivity().startActivityForResult(intent, 1);
    }

    @Override
    public void onImagePick(boolean result, boolean status, boolean list) {
        // A failed write shows an error toast. On success, status true maps to MASK_STATUS_CHANGED
        // and false to MASK_RATING_CHANGED, and list only chooses the analytics label.
        if (result) {
            getMainActivity().applyChanges(status? MainActivity.MASK_STATUS_CHANGED: MainActivity.MASK_RATING_CHANGED);
            getMainActivity().onImagePicked();
            analytics.trackGA("Pick", status? "Status": "Rating",
                    list? "List": "Grid", null);
        } else {
            onWriteError();
        }
    }

    private void onWriteError() {
        AppToast.show(getContext(), R.string.error_write);
        analytics.trackGA("Error", "Status", null, null);
    }

    @Override
    public MainActivity getMainActivity() {
        // The cast requires the host to be MainActivity.
        return (MainActivity) getActivity();
    }

    @Override
    public int getSelectMode() {
        return mSelectMode;
    }

    @Override
    public Preferences getPreferences() {
        return preferences;
    }

    @Override
    public IThread getThread() {
        return getMainActivity().getThread();
    }

    protected abstract LinearLayoutManager getLayoutManager(Context context);
    protected abstract RecyclerViewAdapter getAdapter();
}
