/*
 * Builds the BaseScreenComponent graph by forwarding every dependency to an ApplicationComponent
 * supplied through the Builder. initialize wraps each ApplicationComponent getter in a Factory
 * that fails fast on null, then passes those factories to the members injectors of BaseActivity
 * and BaseFragment. The inject methods only hand the target to the matching injector. The Builder
 * must receive a non-null ApplicationComponent before build(), or construction stops with an
 * exception.
 */
package com.obvatra.pickitall.ui.base.di;

import android.content.Context;

import com.obvatra.pickitall.common.analytics.Analytics;
import com.obvatra.pickitall.common.app.di.ApplicationComponent;
import com.obvatra.pickitall.common.catalog.CatalogsManager;
import com.obvatra.pickitall.common.filter.Filters;
import com.obvatra.pickitall.common.preferences.Preferences;
import com.obvatra.pickitall.ui.base.BaseActivity;
import com.obvatra.pickitall.ui.base.BaseActivity_MembersInjector;
import com.obvatra.pickitall.ui.base.BaseFragment;
import com.obvatra.pickitall.ui.base.BaseFragment_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerBaseScreenComponent implements BaseScreenComponent {
  private Provider<Context> provideContextProvider;
  
  private Provider<Preferences> providePreferencesProvider;
  
  private Provider<Analytics> provideAnalyticsProvider;
  
  private Provider<CatalogsManager> provideCatalogsManagerProvider;
  
  private Provider<Filters> provideFilterProvider;
  
  private MembersInjector<BaseActivity> baseActivityMembersInjector;
  
  private MembersInjector<BaseFragment> baseFragmentMembersInjector;
  
  /**
   * Reachable only through Builder.build(), which has already checked that applicationComponent is
   * set.
   */
  private DaggerBaseScreenComponent(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }
  
  public static Builder builder() {  
    return new Builder();
  }
  
  /**
   * Every provider reads builder.applicationComponent once, when it is created, so changing the
   * builder after build() has no effect on this component.
   */
  private void initialize(final Builder builder) {
    this.provideContextProvider = new Factory<Context>() {
      private final ApplicationComponent applicationComponent = builder.applicationComponent;
      
      // A Factory holds no cached value, so each get() asks the ApplicationComponent again; a null
      // result throws NullPointerException with the message below.
      @Override
      public Context get() {    
        return Preconditions.checkNotNull(
            applicationComponent.provideContext(), "Cannot return null from a non-@Nullable component method");
      }
    };
    
    this.providePreferencesProvider = new Factory<Preferences>() {
      private final ApplicationComponent applicationComponent = builder.applicationComponent;
      
      @Override
      public Preferences get() {    
        return Preconditions.checkNotNull(
            applicationComponent.providePreferences(), "Cannot return null from a non-@Nullable component method");
      }
    };
    
    this.provideAnalyticsProvider = new Factory<Analytics>() {
      private final ApplicationComponent applicationComponent = builder.applicationComponent;
      
      @Override
      public Analytics get() {    
        return Preconditions.checkNotNull(
            applicationComponent.provideAnalytics(), "Cannot return null from a non-@Nullable component method");
      }
    };
    
    this.provideCatalogsManagerProvider = new Factory<CatalogsManager>() {
      private final ApplicationComponent applicationComponent = builder.applicationComponent;
      
      @Override
      public CatalogsManager get() {    
        return Preconditions.checkNotNull(
            applicationComponent.provideCatalogsManager(), "Cannot return null from a non-@Nullable component method");
      }
    };
    
    this.provideFilterProvider = new Factory<Filters>() {
      private final ApplicationComponent applicationComponent = builder.applicationComponent;
      
      @Override
      public Filters get() {    
        return Preconditions.checkNotNull(
            applicationComponent.provideFilter(), "Cannot return null from a non-@Nullable component method");
      }
    };
    
    // The activity injector takes all five providers, in the order its create method expects.
    this.baseActivityMembersInjector = BaseActivity_MembersInjector.create(
        provideContextProvider, providePreferencesProvider, provideAnalyticsProvider, provideCatalogsManagerProvider, provideFilterProvider);
    
    // The fragment injector takes only preferences, analytics and catalogs; context and filters
    // are not injected into fragments.
    this.baseFragmentMembersInjector = BaseFragment_MembersInjector.create(
        providePreferencesProvider, provideAnalyticsProvider, provideCatalogsManagerProvider);
  }
  
  @Override
  public void inject(BaseActivity activity) {  
    baseActivityMembersInjector.injectMembers(activity);
  }
  
  @Override
  public void inject(BaseFragment fragment) {  
    baseFragmentMembersInjector.injectMembers(fragment);
  }
  
  public static final class Builder {
    private ApplicationComponent applicationComponent;
    
    private Builder() {  
    }
    
    /**
     * Throws IllegalStateException naming ApplicationComponent when the setter was never called.
     */
    public BaseScreenComponent build() {  
      if (applicationComponent == null) {
        throw new IllegalStateException(ApplicationComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerBaseScreenComponent(this);
    }
    
    /**
     * Passing null throws NullPointerException at once instead of failing later in build().
     */
    public Builder applicationComponent(ApplicationComponent applicationComponent) {  
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }
  }
}
