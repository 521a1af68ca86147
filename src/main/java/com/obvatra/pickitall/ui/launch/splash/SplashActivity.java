/*
 * Splash screen that runs app initialization, then makes sure storage read permission is held
 * before it opens the catalog list and finishes. onCreate starts an Initializer on first creation
 * only, and its completion goes through the static sCurrent so it reaches whichever instance is
 * alive. complete() either opens the list at once or requests permission.
 * onRequestPermissionsResult then opens the list, or shows a dialog that lets the user ask again
 * or leave. Back presses are swallowed, so the screen can only be left through these paths.
 */
package com.obvatra.pickitall.ui.launch.splash;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.obvatra.pickitall.R;
import com.obvatra.pickitall.common.initialize.Initializer;
import com.obvatra.pickitall.ui.base.BaseActivity;
import com.obvatra.pickitall.ui.dialog.AppDialog;
import com.obvatra.pickitall.ui.launch.list.CatalogListActivity;
import com.obvatra.pickitall.utils.thread.CompleteListener;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseActivity implements CompleteListener {
    /**
     * Request code that ties the permission result back to the request made in askPermissions.
     */
    private static final int REQUEST_STORAGE = 1;
    // The splash that initialization reports to: a recreated one takes over from the old one.
    private static SplashActivity sCurrent;

    @Override
    protected int contentLayoutResId() {
        return R.layout.splash_activity;
    }

    @Override
    protected boolean useActionBar() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialization starts only on first creation; after recreation the saved bundle is
        // non-null and it is not started again, but its completion reaches this instance.
        sCurrent = this;
        if (savedInstanceState == null) {
            new Initializer(this, preferences, catalogsManager, new CompleteListener() {
                @Override
                public void complete() {
                    sCurrent.complete();
                }
            });
        }
    }

    @Override
    public void complete() {
        if (!askPermissions()) {
            startMainActivity();
        }
    }

    /**
     * Returns true only when a request was actually made, so complete() leaves opening the list to
     * onRequestPermissionsResult. Below Jelly Bean the permission is not checked and this returns
     * false.
     */
    private boolean askPermissions() {
        boolean askPermissions = false;
        List<String> permissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }
        if (permissions.size() > 0) {
            askPermissions = true;
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), REQUEST_STORAGE);
        }
        return askPermissions;
    }

    private void startMainActivity() {
        startActivity(new Intent(this, CatalogListActivity.class));
        // Finishing removes the splash from the back stack, so back from the catalog list does not
        // return here.
        finish();
    }

    @Override
    public void onBackPressed() {
        // ignore
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Adds an entry to the saved state; onCreate only tests whether a saved bundle exists and
        // never reads this key.
        outState.putBoolean("resize", true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STORAGE) {
            // An empty result array, which the platform delivers when the request is interrupted,
            // counts as denied; otherwise every entry must be granted.
            boolean granted = grantResults.length > 0;
            if (granted) {
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
            }
            if (granted) {
                startMainActivity();
            } else {
                // The dialog cannot be cancelled, so the user must pick agree, which asks again,
                // or exit, which finishes the splash.
                new AppDialog.Builder(this)
                        .setMessage(R.string.error_permission_denied)
                        .setPositiveButton(R.string.dialog_agree, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // not check result
                                askPermissions();
                            }
                        })
                        .setNegativeButton(R.string.dialog_exit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finish();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
            }

        }
    }
}
