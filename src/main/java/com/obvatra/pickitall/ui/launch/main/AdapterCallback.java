/*
 * Declares what the list and grid adapters need from their host: the activity, selection mode,
 * preferences, worker thread, full-screen opening and pick results.
 */
package com.obvatra.pickitall.ui.launch.main;

import com.obvatra.pickitall.common.preferences.Preferences;
import com.obvatra.pickitall.utils.thread.IThread;

public interface AdapterCallback {
    MainActivity getMainActivity();
    int getSelectMode();
    Preferences getPreferences();
    IThread getThread();
    void showFullScreen(int position);
    void onImagePick(boolean result, boolean status, boolean list);
}
