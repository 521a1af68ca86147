package com.obvatra.pickitall.ui.base.preference;

/**
 * Base of the app's preference screens: the platform's preference fragment, which reads a
 * preference XML into the default SharedPreferences.
 */
public abstract class PreferenceFragment extends android.preference.PreferenceFragment {
}
