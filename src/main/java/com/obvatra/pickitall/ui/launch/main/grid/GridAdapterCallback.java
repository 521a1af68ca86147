/*
 * Extends the shared adapter callback with what grid cells need from their host: the shared
 * multi-selector, opening action mode, cell size and title refresh.
 */
package com.obvatra.pickitall.ui.launch.main.grid;

import com.bignerdranch.android.multiselector.MultiSelector;
import com.bignerdranch.android.multiselector.MultiSelectorBindingHolder;
import com.obvatra.pickitall.ui.launch.main.AdapterCallback;

public interface GridAdapterCallback extends AdapterCallback
{

    MultiSelector getMultiSelector();

    boolean openActionMode(MultiSelectorBindingHolder holder);

    int getItemSize();

	void updateActionBarTitle();
}
