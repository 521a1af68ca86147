/*
 * Shows the catalog as a vertical list through ListRecyclerViewAdapter, with this fragment as the
 * adapter callback. It also toggles the activity's floating button as the list scrolls.
 */
package com.obvatra.pickitall.ui.launch.main.list;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.obvatra.pickitall.ui.launch.main.MainFragment;
import com.obvatra.pickitall.ui.launch.main.RecyclerViewAdapter;

public class MainListFragment extends MainFragment implements ListAdapterCallback {

    @Override
    protected LinearLayoutManager getLayoutManager(Context context) {
        return new LinearLayoutManager(context);
    }

    @Override
    protected RecyclerViewAdapter getAdapter() {
        return new ListRecyclerViewAdapter(mCatalog, this);
    }

    @Override
    protected void initView() {
        super.initView();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                int visible = mLayoutManager.getChildCount();
                int total = mLayoutManager.getItemCount();
                int first = mLayoutManager.findFirstVisibleItemPosition();
                // The call passes false once the last item is in view, otherwise true; for
                // example, first 17 plus 3 visible reaches a total of 20.
                if (first + visible >= total) {
                    getMainActivity().showHideFABOnScroll(false);
                } else {
                    getMainActivity().showHideFABOnScroll(true);
                }
            }
        });
    }
}
