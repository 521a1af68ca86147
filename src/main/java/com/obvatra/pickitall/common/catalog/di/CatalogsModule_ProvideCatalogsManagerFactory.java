/*
 * Dagger Factory that produces a CatalogsManager by delegating to
 * CatalogsModule.provideCatalogsManager. The static create method wires the factory from the
 * module and two providers. Each get call pulls a Context and Preferences from those providers,
 * hands them to the module and rejects a null result, so callers of get never receive null.
 */
package com.obvatra.pickitall.common.catalog.di;

import android.content.Context;

import com.obvatra.pickitall.common.catalog.CatalogsManager;
import com.obvatra.pickitall.common.preferences.Preferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CatalogsModule_ProvideCatalogsManagerFactory implements Factory<CatalogsManager> {
    private final CatalogsModule module;

    private final Provider<Context> contextProvider;

    private final Provider<Preferences> preferencesProvider;

    public CatalogsModule_ProvideCatalogsManagerFactory(
            CatalogsModule module,
            Provider<Context> contextProvider,
            Provider<Preferences> preferencesProvider) {
        // The asserts run only when assertions are enabled; otherwise a null argument is stored
        // and only fails later, when get dereferences it.
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
        assert preferencesProvider != null;
        this.preferencesProvider = preferencesProvider;
    }

    @Override
    public CatalogsManager get() {
        // Preconditions.checkNotNull throws a NullPointerException carrying this message if the
        // module method returns null.
        return Preconditions.checkNotNull(
                module.provideCatalogsManager(contextProvider.get(), preferencesProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<CatalogsManager> create(
            CatalogsModule module,
            Provider<Context> contextProvider,
            Provider<Preferences> preferencesProvider) {
        return new CatalogsModule_ProvideCatalogsManagerFactory(module, contextProvider, preferencesProvider);
    }
}
