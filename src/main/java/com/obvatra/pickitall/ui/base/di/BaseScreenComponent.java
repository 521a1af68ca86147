/*
 * Declares the screen-level injection graph, scoped with @Screen and built on
 * ApplicationComponent, that fills dependencies into BaseActivity and BaseFragment instances.
 */
package com.obvatra.pickitall.ui.base.di;

import com.obvatra.pickitall.common.app.di.ApplicationComponent;
import com.obvatra.pickitall.common.app.di.Screen;
import com.obvatra.pickitall.ui.base.BaseActivity;
import com.obvatra.pickitall.ui.base.BaseFragment;

import dagger.Component;

@Screen
@Component(dependencies = ApplicationComponent.class)
public interface BaseScreenComponent {

    void inject(BaseActivity activity);

    void inject(BaseFragment fragment);
}
