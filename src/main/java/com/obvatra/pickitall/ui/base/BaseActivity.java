/*
 * Subclasses shape their screen by overriding the hook methods, which onCreate reads once:
 * layouts, title, and whether the toolbar shows, has an up arrow and casts a shadow. Injection
 * comes first, so the services are ready when a subclass's onCreate continues after calling super.
 */
package com.obvatra.pickitall.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvatra.pickitall.R;
import com.obvatra.pickitall.common.analytics.Analytics;
import com.obvatra.pickitall.common.app.AppApplication;
import com.obvatra.pickitall.common.catalog.CatalogsManager;
import com.obvatra.pickitall.common.filter.Filters;
import com.obvatra.pickitall.common.preferences.Preferences;
import com.obvatra.pickitall.ui.base.di.DaggerBaseScreenComponent;

import javax.inject.Inject;

/**
 * Base of every screen: injects the app services, sets up the shell layout whose Toolbar is the
 * support action bar, and puts the screen's content layout into it.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Inject
    protected Context context;
    @Inject
    protected Preferences preferences;
    @Inject
    protected Analytics analytics;
    @Inject
    protected CatalogsManager catalogsManager;
    @Inject
    protected Filters mFilter;

    /**
     * Looked up even when the toolbar is hidden, so updateToolBarTitle still has a view to write
     * to.
     */
    protected TextView mToolbarTitle;

    /**
     * Layout put into the shell's content frame; 0 when the shell holds the whole screen.
     */
    protected int contentLayoutResId() {
        return 0;
    }

    /**
     * A replacement shell must still contain the toolbar and toolbar_title views, and
     * content_frame when a content layout is used, since onCreate looks them up.
     */
    protected int shellLayoutResId() {
        return R.layout.activity_base;
    }

    /**
     * Title shown in the toolbar; 0 leaves it empty.
     */
    protected int titleResId() {
        return R.string.app_name;
    }

    protected boolean useActionBar() {
        return true;
    }

    protected boolean useBackNavigation() {
        return false;
    }

    protected boolean actionBarShadow() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the injected fields are set even for work that
        // super.onCreate triggers, such as restoring fragments.
        DaggerBaseScreenComponent.builder()
                .applicationComponent(AppApplication.getComponent())
                .build()
                .inject(this);
        super.onCreate(savedInstanceState);
        setContentView(shellLayoutResId());
        if (contentLayoutResId() != 0) {
            // Inflated with attach set, so the content's root becomes a child of content_frame.
            getLayoutInflater().inflate(contentLayoutResId(), (ViewGroup) findViewById(R.id.content_frame), true);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        if (!useActionBar()) {
            toolbar.setVisibility(View.GONE);
            // Returning here means no title, up arrow or elevation is set.
            return;
        }
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The built-in title is off because the title is shown in the toolbar_title view.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(useBackNavigation());
        // Elevation is 4dp turned into pixels: at density 2.0 that is 8px; without a shadow it is
        // 0.
        ViewCompat.setElevation(toolbar, actionBarShadow() ? 4 * getResources().getDisplayMetrics().density : 0);
        if (titleResId() != 0) {
            mToolbarTitle.setText(titleResId());
        }
    }

    protected void updateToolBarTitle(String title) {
        mToolbarTitle.setText(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
