/*
 * Dagger module that supplies a CatalogsManager, constructing a new one from the Context and
 * Preferences the component provides each time Dagger calls this provider.
 */
package com.obvatra.pickitall.common.catalog.di;

import android.content.Context;

import com.obvatra.pickitall.common.app.di.Application;
import com.obvatra.pickitall.common.catalog.CatalogsManager;
import com.obvatra.pickitall.common.preferences.Preferences;

import dagger.Module;
import dagger.Provides;

@Module
public class CatalogsModule {

    @Provides @Application
    public CatalogsManager provideCatalogsManager(Context context, Preferences preferences) {
        return new CatalogsManager(context, preferences);
    }

}
