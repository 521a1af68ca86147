/*
 * Settings screen: a BaseActivity with back navigation and the settings title, hosting a
 * SettingsFragment in its content frame.
 */
package com.obvatra.pickitall.ui.launch.settings;

import android.os.Bundle;

import com.obvatra.pickitall.R;
import com.obvatra.pickitall.ui.base.BaseActivity;

/**
 * Shows the settings; it always reports RESULT_OK so the calling screen redraws with them.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected int titleResId() {
        return R.string.action_settings;
    }

    @Override
    protected boolean useBackNavigation() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the fragment is added, so the result is already OK however the user leaves.
        setResult(RESULT_OK);
        // After a recreation the fragment in content_frame is restored, so adding another would
        // stack a duplicate.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, new SettingsFragment())
                    .commit();
        }
    }
}
