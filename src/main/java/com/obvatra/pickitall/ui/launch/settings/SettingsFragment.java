/*
 * Settings screen that shows four list preferences from the settings XML and keeps each one's
 * summary in step with its value. The constructor fills the injected Preferences through the
 * settings component, and onCreate reads it once to seed each summary. After that, change
 * listeners update the summaries from the value the user picked and do not read Preferences again.
 * Three lists map a stored index to a label in a string array, while max photo size shows its raw
 * value.
 */
package com.obvatra.pickitall.ui.launch.settings;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;

import com.obvatra.pickitall.R;
import com.obvatra.pickitall.common.app.AppApplication;
import com.obvatra.pickitall.common.preferences.Preferences;
import com.obvatra.pickitall.ui.base.preference.PreferenceFragment;
import com.obvatra.pickitall.ui.launch.settings.di.DaggerSettingsComponent;

import javax.inject.Inject;

public class SettingsFragment extends PreferenceFragment {

    @Inject
    protected Preferences preferences;

    /**
     * Injection runs here, before the framework calls onCreate, so preferences is set when the
     * summaries are seeded. Retaining the instance keeps this fragment across configuration
     * changes.
     */
    public SettingsFragment() {
        inject();
        setRetainInstance(true);
    }

    protected void inject() {
        DaggerSettingsComponent.builder()
                .applicationComponent(AppApplication.getComponent())
                .build()
                .inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        // For the indexed lists the stored int is used directly as an array index, so each list
        // value must be a decimal index string: "2" becomes entries[2], and a non-numeric value
        // makes parseInt throw.
        final ListPreference selectMode = (ListPreference) findPreference("select_mode");
        final String[] entries = getResources().getStringArray(R.array.select_mode_entries);
        selectMode.setSummary(entries[preferences.getSettingsSelectMode()]);
        selectMode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                selectMode.setSummary(entries[Integer.parseInt((String) newValue)]);
                // Returning true lets the preference store the new value as well as show it.
                return true;
            }
        });
        final ListPreference gridSize = (ListPreference) findPreference("grid_size");
        final String[] gridEntries = getResources().getStringArray(R.array.grid_size_entries);
        gridSize.setSummary(gridEntries[preferences.getSettingsGridSize()]);
        gridSize.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                gridSize.setSummary(gridEntries[Integer.parseInt((String) newValue)]);
                return true;
            }
        });
        final ListPreference maxPhotoSize = (ListPreference) findPreference("max_photo_size");
        // The summary here is the stored number itself, with no entries array behind it.
        maxPhotoSize.setSummary(String.valueOf(preferences.getSettingsMaxPhotoSize()));
        maxPhotoSize.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                maxPhotoSize.setSummary((String) newValue);
                return true;
            }
        });
        final ListPreference swipeMode = (ListPreference) findPreference("swipe_mode");
        final String[] swipeEntries = getResources().getStringArray(R.array.swipe_mode_entries);
        swipeMode.setSummary(swipeEntries[preferences.getSettingsSwipeMode()]);
        swipeMode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                swipeMode.setSummary(swipeEntries[Integer.parseInt((String) newValue)]);
                return true;
            }
        });

    }
}
