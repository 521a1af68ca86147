package com.obvatra.pickitall.ui.base;

import android.support.v4.app.Fragment;

import com.obvatra.pickitall.common.analytics.Analytics;
import com.obvatra.pickitall.common.app.AppApplication;
import com.obvatra.pickitall.common.catalog.CatalogsManager;
import com.obvatra.pickitall.common.preferences.Preferences;
import com.obvatra.pickitall.ui.base.di.DaggerBaseScreenComponent;

import javax.inject.Inject;

/**
 * Base of the screens' fragments; the app services are injected in the constructor, so a
 * subclass constructor can already use them.
 */
public abstract class BaseFragment extends Fragment {

    @Inject
    protected Preferences preferences;
    @Inject
    protected Analytics analytics;
    @Inject
    protected CatalogsManager catalogsManager;

    public BaseFragment() {
        DaggerBaseScreenComponent.builder()
                .applicationComponent(AppApplication.getComponent())
                .build()
                .inject(this);
    }
}
