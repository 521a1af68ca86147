/*
 * Holds the three providers behind the preferences, analytics and catalogsManager fields of a
 * BaseFragment, and copies one value from each into a fragment whenever injectMembers runs. Unlike
 * the activity's injector, it has no context or filter provider.
 */
package com.obvatra.pickitall.ui.base;

import com.obvatra.pickitall.common.analytics.Analytics;
import com.obvatra.pickitall.common.catalog.CatalogsManager;
import com.obvatra.pickitall.common.preferences.Preferences;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets BaseFragment's @Inject fields from the providers, asking each provider on every injection.
 */
public final class BaseFragment_MembersInjector implements MembersInjector<BaseFragment> {
  private final Provider<Preferences> preferencesProvider;

  private final Provider<Analytics> analyticsProvider;

  private final Provider<CatalogsManager> catalogsManagerProvider;

  public BaseFragment_MembersInjector(
      Provider<Preferences> preferencesProvider,
      Provider<Analytics> analyticsProvider,
      Provider<CatalogsManager> catalogsManagerProvider) {
    // With assertions off, a null provider passes here and only fails on the first injection.
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
    assert catalogsManagerProvider != null;
    this.catalogsManagerProvider = catalogsManagerProvider;
  }

  public static MembersInjector<BaseFragment> create(
      Provider<Preferences> preferencesProvider,
      Provider<Analytics> analyticsProvider,
      Provider<CatalogsManager> catalogsManagerProvider) {
    return new BaseFragment_MembersInjector(preferencesProvider, analyticsProvider, catalogsManagerProvider);
  }

  @Override
  public void injectMembers(BaseFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks every provider again, and the fields are set in this order. A provider that
    // throws leaves the fields before it filled and the later ones as they were.
    instance.preferences = preferencesProvider.get();
    instance.analytics = analyticsProvider.get();
    instance.catalogsManager = catalogsManagerProvider.get();
  }
}
