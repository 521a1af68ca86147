/*
 * Wires the five app-wide bindings into scoped providers once, at construction, and answers each
 * accessor from them; nothing is built until an accessor first asks. The Builder must be given an
 * AppModule, which AppApplication supplies.
 */
package com.obvatra.pickitall.common.app.di;

import android.content.Context;

import com.obvatra.pickitall.common.analytics.Analytics;
import com.obvatra.pickitall.common.catalog.CatalogsManager;
import com.obvatra.pickitall.common.catalog.di.CatalogsModule;
import com.obvatra.pickitall.common.catalog.di.CatalogsModule_ProvideCatalogsManagerFactory;
import com.obvatra.pickitall.common.filter.Filters;
import com.obvatra.pickitall.common.preferences.Preferences;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Implements ApplicationComponent. Every binding is @Application-scoped, so each factory is
 * wrapped in DoubleCheck: the first get() builds the instance, later calls return the same one.
 */
public final class DaggerApplicationComponent implements ApplicationComponent {
  private Provider<Context> provideContextProvider;

  private Provider<Preferences> providePreferencesProvider;

  private Provider<Analytics> provideAnalyticsProvider;

  private Provider<CatalogsManager> provideCatalogsManagerProvider;

  private Provider<Filters> provideFilterProvider;

  private DaggerApplicationComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: the context provider is made first because the Preferences and CatalogsManager
   * factories take it, and Preferences precedes CatalogsManager for the same reason.
   */
  private void initialize(final Builder builder) {
    this.provideContextProvider = DoubleCheck.provider(AppModule_ProvideContextFactory.create(builder.appModule));

    this.providePreferencesProvider = DoubleCheck.provider(
        AppModule_ProvidePreferencesFactory.create(builder.appModule, provideContextProvider));

    this.provideAnalyticsProvider = DoubleCheck.provider(AppModule_ProvideAnalyticsFactory.create(builder.appModule));

    // CatalogsModule gets the same scoped context and Preferences providers, so whatever it builds
    // from them sees the instances the accessors return.
    this.provideCatalogsManagerProvider = DoubleCheck.provider(CatalogsModule_ProvideCatalogsManagerFactory.create(
        builder.catalogsModule, provideContextProvider, providePreferencesProvider));

    this.provideFilterProvider = DoubleCheck.provider(AppModule_ProvideFilterFactory.create(builder.appModule));
  }

  @Override
  public Context provideContext() {
    // The first call creates the binding through DoubleCheck; later calls, from any thread, return
    // the cached object.
    return provideContextProvider.get();
  }

  @Override
  public Preferences providePreferences() {
    return providePreferencesProvider.get();
  }

  @Override
  public Analytics provideAnalytics() {
    return provideAnalyticsProvider.get();
  }

  @Override
  public CatalogsManager provideCatalogsManager() {
    // The CatalogsManager is created on the first call, not when the component is built.
    return provideCatalogsManagerProvider.get();
  }

  @Override
  public Filters provideFilter() {
    return provideFilterProvider.get();
  }

  public static final class Builder {
    private AppModule appModule;

    private CatalogsModule catalogsModule;

    private Builder() {
    }

    /**
     * AppModule holds the context, so it must be given; CatalogsModule has no state and is made
     * here when it was not.
     */
    public ApplicationComponent build() {
      // Without an AppModule the graph has no context, so build fails at once instead of at the
      // first get.
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      if (catalogsModule == null) {
        this.catalogsModule = new CatalogsModule();
      }
      return new DaggerApplicationComponent(this);
    }

    public Builder appModule(AppModule appModule) {
      // Rejects null immediately with NullPointerException, so build's check only catches a module
      // that was never set.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder catalogsModule(CatalogsModule catalogsModule) {
      this.catalogsModule = Preconditions.checkNotNull(catalogsModule);
      return this;
    }
  }
}
