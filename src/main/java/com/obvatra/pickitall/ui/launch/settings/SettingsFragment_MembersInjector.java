/*
 * Holds the single provider behind SettingsFragment's injected preferences field and writes one
 * value from it into the fragment.
 */
package com.obvatra.pickitall.ui.launch.settings;

import com.obvatra.pickitall.common.preferences.Preferences;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets SettingsFragment's @Inject preferences from the provider on every injection.
 */
public final class SettingsFragment_MembersInjector implements MembersInjector<SettingsFragment> {
  private final Provider<Preferences> preferencesProvider;

  public SettingsFragment_MembersInjector(Provider<Preferences> preferencesProvider) {
    // With assertions off, a null provider is accepted here and fails only inside injectMembers.
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
  }

  public static MembersInjector<SettingsFragment> create(Provider<Preferences> preferencesProvider) {
    return new SettingsFragment_MembersInjector(preferencesProvider);
  }

  @Override
  public void injectMembers(SettingsFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // A fresh get() runs on every call, so whether fragments share one Preferences depends on the
    // provider.
    instance.preferences = preferencesProvider.get();
  }
}
