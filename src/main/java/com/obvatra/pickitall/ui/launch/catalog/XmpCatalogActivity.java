/*
 * Supplies the catalog screen's layout to BaseActivity through contentLayoutResId, and onCreate
 * only delegates to the base class without adding behaviour.
 */
package com.obvatra.pickitall.ui.launch.catalog;

import android.os.Bundle;

import com.obvatra.pickitall.R;
import com.obvatra.pickitall.ui.base.BaseActivity;

public class XmpCatalogActivity extends BaseActivity {
    @Override
    protected int contentLayoutResId() {
        return R.layout.activity_catalog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
