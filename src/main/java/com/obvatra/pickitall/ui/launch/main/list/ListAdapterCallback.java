/*
 * Names the list screen's adapter callback; it adds nothing to AdapterCallback.
 */
package com.obvatra.pickitall.ui.launch.main.list;

import com.obvatra.pickitall.ui.launch.main.AdapterCallback;

public interface ListAdapterCallback extends AdapterCallback {
}
