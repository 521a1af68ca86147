/*
 * Holds one provider per injected field of a BaseActivity and copies a value from each into the
 * matching field when injectMembers runs. The injector keeps no state beyond the providers, so one
 * instance can fill any number of activities. Whether two activities end up sharing an object
 * depends on each provider, not on this class.
 */
package com.obvatra.pickitall.ui.base;

import android.content.Context;

import com.obvatra.pickitall.common.analytics.Analytics;
import com.obvatra.pickitall.common.catalog.CatalogsManager;
import com.obvatra.pickitall.common.filter.Filters;
import com.obvatra.pickitall.common.preferences.Preferences;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets BaseActivity's @Inject fields from the providers, asking each provider on every injection.
 */
public final class BaseActivity_MembersInjector implements MembersInjector<BaseActivity> {
  private final Provider<Context> contextProvider;

  private final Provider<Preferences> preferencesProvider;

  private final Provider<Analytics> analyticsProvider;

  private final Provider<CatalogsManager> catalogsManagerProvider;

  private final Provider<Filters> mFilterProvider;

  public BaseActivity_MembersInjector(
      Provider<Context> contextProvider,
      Provider<Preferences> preferencesProvider,
      Provider<Analytics> analyticsProvider,
      Provider<CatalogsManager> catalogsManagerProvider,
      Provider<Filters> mFilterProvider) {
    // Asserts only run when the JVM enables them, so a null provider normally gets past this point
    // and only throws a NullPointerException later, inside injectMembers.
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
    assert catalogsManagerProvider != null;
    this.catalogsManagerProvider = catalogsManagerProvider;
    assert mFilterProvider != null;
    this.mFilterProvider = mFilterProvider;
  }

  /**
   * Returns the injector as its interface type, so callers depend only on
   * MembersInjector<BaseActivity>.
   */
  public static MembersInjector<BaseActivity> create(
      Provider<Context> contextProvider,
      Provider<Preferences> preferencesProvider,
      Provider<Analytics> analyticsProvider,
      Provider<CatalogsManager> catalogsManagerProvider,
      Provider<Filters> mFilterProvider) {
    return new BaseActivity_MembersInjector(
        contextProvider, preferencesProvider, analyticsProvider, catalogsManagerProvider, mFilterProvider);
  }

  @Override
  public void injectMembers(BaseActivity instance) {
    // A null activity is refused before any provider is asked, so no provider does work for it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are written in this order, and each get() may build or look up a value. If a provider
    // throws, the fields before it are already set and the rest stay untouched.
    instance.context = contextProvider.get();
    instance.preferences = preferencesProvider.get();
    instance.analytics = analyticsProvider.get();
    instance.catalogsManager = catalogsManagerProvider.get();
    instance.mFilter = mFilterProvider.get();
  }
}
