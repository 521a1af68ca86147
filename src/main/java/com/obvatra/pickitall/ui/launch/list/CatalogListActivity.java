/*
 * Shows the catalogs held by catalogsManager in a RecyclerView and lets the user add, open, upload
 * or delete them. onCreate starts a worker thread, wires swipe-to-refresh and the add button,
 * fills the adapter and starts billing setup. Most later events end in updateList, which re-reads
 * catalogsManager and redraws every row: billing setup finishing, a purchase, a return from
 * settings or a catalog, an add, a delete. Adding runs from the directory chooser result through
 * detectCatalogType and a name dialog to addNewCatalogFile. Catalogs that are not free pass
 * through checkLicense first, and the rows borrow the worker thread through getThread.
 */
package com.obvatra.pickitall.ui.launch.list;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.obvatra.pickitall.Constants;
import com.obvatra.pickitall.R;
import com.obvatra.pickitall.common.billing.BillingHelper;
import com.obvatra.pickitall.common.billing.PurchaseCallback;
import com.obvatra.pickitall.common.catalog.model.CatalogFile;
import com.obvatra.pickitall.ui.base.BaseActivity;
import com.obvatra.pickitall.ui.dialog.AppDialog;
import com.obvatra.pickitall.ui.dialog.AppToast;
import com.obvatra.pickitall.ui.dialog.LicenseDialog;
import com.obvatra.pickitall.ui.dialog.RateDialog;
import com.obvatra.pickitall.ui.dialog.WaitingDialog;
import com.obvatra.pickitall.ui.launch.chooser.DirPath;
import com.obvatra.pickitall.ui.launch.chooser.DirectoryChooser;
import com.obvatra.pickitall.ui.launch.main.MainActivity;
import com.obvatra.pickitall.ui.launch.settings.SettingsActivity;
import com.obvatra.pickitall.utils.ImageUtils;
import com.obvatra.pickitall.utils.Utils;
import com.obvatra.pickitall.utils.file.FileInterface;
import com.obvatra.pickitall.utils.file.FileInterfaceCreator;
import com.obvatra.pickitall.utils.thread.AsyncMultiThread;
import com.obvatra.pickitall.utils.thread.CompleteListener;
import com.obvatra.pickitall.utils.thread.IThread;

import java.util.List;

public class CatalogListActivity extends BaseActivity implements OnCatalogClickListener {

    private BillingHelper mHelper;

    private SwipeRefreshLayout mSwipeLayout;

    private View mEmptyView;
    private RecyclerView mRecyclerView;
    private CatalogListAdapter mListAdapter;

    /**
     * Worker thread, started in onCreate and stopped in onDestroy. It runs each new catalog's
     * firstInit, and view holders use it for cover loading and bitmap recycling.
     */
    protected IThread mThread;

    @Override
    protected int titleResId() {
        return R.string.catalogs_title;
    }

    @Override
    protected int contentLayoutResId() {
        return R.layout.activity_raw_list;
    }

    @Override
    protected boolean useBackNavigation() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mThread = new AsyncMultiThread();
        mThread.start();

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setColorSchemeResources(R.color.action_bar_bg, R.color.action_bar_bg, R.color.action_bar_bg, R.color.action_bar_bg);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is hidden at once and nothing shows it again, so a swipe only asks
                // the manager to refresh and then redraws the list.
                mSwipeLayout.setRefreshing(false);
                catalogsManager.refreshCatalogs();
                updateList();
            }
        });

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DirectoryChooser.start(CatalogListActivity.this);
            }
        });

        // The list is read before the adapter exists so the empty view is set first; the same list
        // is then handed to the adapter.
        final List<CatalogFile> files = catalogsManager.getCatalogs();
        mEmptyView = findViewById(R.id.empty_view);
        updateEmptyView(files);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mListAdapter = new CatalogListAdapter(this, this);
        mListAdapter.setItems(files);
        mRecyclerView.setAdapter(mListAdapter);

        mHelper = new BillingHelper(this, preferences);
        // When billing setup completes, the list is redrawn so each row recomputes its lock
        // through isLicensed.
        mHelper.startSetup(new CompleteListener() {
            @Override
            public void complete() {
                updateList();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Besides stopping the worker and billing, each row holder is destroyed so its pending
        // cover load is cancelled and its bitmap recycled.
        mThread.dead();
        mHelper.destroy();

        // getChildCount counts only views currently attached to the RecyclerView, so only those
        // holders are visited.
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            View child = mRecyclerView.getChildAt(i);
            RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(child);
            if (holder != null) {
                mListAdapter.destroyHolder(holder);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The billing helper sees every result first. checkResult yields a path only for a
        // directory chooser result, and that path opens the name dialog.
        mHelper.handleActivityResult(requestCode, resultCode, data);

        final DirPath path = DirectoryChooser.checkResult(requestCode, resultCode, data);
        if (path != null) {
            openNewCatalogDialog(path);
        }

        // 2: settings screen, 3: catalog screen
        if (requestCode == 2 || requestCode == 3) {
            updateList();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.catalogs, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true; any other item goes to the superclass.
        if (item.getItemId() == R.id.action_license) {
            openLicenseDialog();
        } else if (item.getItemId() == R.id.action_rate) {
            new RateDialog(this).show();
        } else if (item.getItemId() == R.id.action_settings) {
            startActivityForResult(new Intent(this, SettingsActivity.class), 2);
        } else return super.onOptionsItemSelected(item);
        return true;
    }

    @Override
    public IThread getThread() {
        return mThread;
    }

    @Override
    public boolean isLicensed() {
        return preferences.isLicensed();
    }

    /**
     * A successful purchase redraws the list so lock overlays update; a failed purchase is
     * ignored.
     */
    private void openLicenseDialog() {
        LicenseDialog dialog = new LicenseDialog(this, mHelper, analytics);
        dialog.setPurchaseCallback(new PurchaseCallback() {

            @Override
            public void onProductPurchased() {
                updateList();
            }

            @Override
            public void onPurchaseFailed(String reason) {
            }
        });
        dialog.show();
    }

    /**
     * A directory with no recognised image file is rejected with a toast. Otherwise the name field
     * is prefilled with path.shortName and the cursor is put at its end.
     * dismissOnButtonClick(false) keeps the dialog open, so a duplicate name can show its error
     * while the user edits it.
     */
    private void openNewCatalogDialog(final DirPath path) {
        final int type = detectCatalogType(path);
        if (type == -1) {
            AppToast.show(this, R.string.catalog_error);
            return;
        }

        LayoutInflater li = LayoutInflater.from(this);
        View view = li.inflate(R.layout.dialog_new_catalog, null);
        final EditText textView = (EditText) view.findViewById(R.id.dialog_catalog_name);
        textView.setText(path.shortName);
        textView.setSelection(textView.getText().length());
        final View errorView = view.findViewById(R.id.dialog_catalog_exists);
        errorView.setVisibility(View.GONE);

        AppDialog dialog = new AppDialog.Builder(this)
                .setTitle(R.string.dlg_new_catalog_title)
                .setAddLayoutView(view)
                .dismissOnButtonClick(false)
                .setPositiveButton(R.string.dialog_create, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String name = textView.getText().toString();
                        // A name that already exists shows the error and keeps the dialog open.
                        // Nothing hides that error again, even after the text changes.
                        if (catalogsManager.isExists(name)) {
                            errorView.setVisibility(View.VISIBLE);
                        } else {
                            dialog.dismiss();
                            addNewCatalogFile(path, name, type);
                        }
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    /**
     * An invalid new catalog gets a toast and is never added to the manager. A valid one runs
     * firstInit on the worker behind a waiting dialog. It is added and the list redrawn only after
     * that finishes, so the list never shows a catalog before its first init.
     */
    private void addNewCatalogFile(final DirPath path, final String name, final int type) {
        final CatalogFile file = catalogsManager.createNewCatalog(path.path, name, type);

        if (!file.catalog.isValid()) {
            AppToast.show(this, R.string.catalog_error);
            return;
        }

        final Dialog progress = new WaitingDialog(this, R.string.dialog_please_wait);
        progress.show();

        // The cover is half the screen width by the catalog_image_height dimension; on a 1080 px
        // wide screen the width is 540.
        final int coverWidth = Utils.getScreenWidth(this) / 2;
        final int coverHeight = getResources().getDimensionPixelSize(R.dimen.catalog_image_height);
        mThread.runTask(new Runnable() {
            @Override
            public void run() {
                file.firstInit(coverWidth, coverHeight);
            }
        }, new CompleteListener() {
            @Override
            public void complete() {
                progress.cancel();
                catalogsManager.addCatalog(file);
                updateList();
            }
        });
    }

    /**
     * Replaces the adapter's list with a fresh read from the manager; notifyDataSetChanged rebinds
     * every visible row.
     */
    private void updateList() {
        final List<CatalogFile> files = catalogsManager.getCatalogs();
        updateEmptyView(files);
        mListAdapter.setItems(files);
        mListAdapter.notifyDataSetChanged();
    }

    private void updateEmptyView(final List<CatalogFile> files) {
        // The empty view shows only when the list has zero items.
        mEmptyView.setVisibility(files.size() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Returns true for free catalogs or when licensed. Otherwise it opens the license dialog and
     * returns false so the caller stops. That dialog gets no purchase callback, unlike the one
     * from openLicenseDialog.
     */
    private boolean checkLicense(CatalogFile file) {
        boolean result = false;
        if (file.isFree() || isLicensed()) {
            result = true;
        } else {
            new LicenseDialog(this, mHelper, analytics).show();
        }
        return result;
    }

    /**
     * After the license check, an invalid catalog only shows a toast. A valid one is loaded
     * asynchronously behind a waiting dialog, then set as current and opened in MainActivity with
     * request code 3. onActivityResult redraws the list when that screen returns.
     */
    @Override
    public void onCatalogClick(final CatalogFile file) {
        if (!checkLicense(file)) return;

        if (!file.catalog.isValid()) {
            AppToast.show(this, R.string.catalog_error);
        } else {
            final Dialog dialog = new WaitingDialog(this, R.string.dialog_please_wait);
            // Not cancelable: only the load's completion callback closes this dialog.
            dialog.setCancelable(false);
            dialog.show();

            file.loadCatalogAsync(new CompleteListener() {
                @Override
                public void complete() {
                    dialog.cancel();
                    catalogsManager.setCurrent(file);
                    startActivityForResult(new Intent(CatalogListActivity.this, MainActivity.class), 3);
                }
            });
        }
    }

    /**
     * The row's long-click listener returns true, so long presses are consumed but do nothing.
     */
    @Override
    public void onCatalogLongClick(final CatalogFile file) {
    }

    /**
     * Once the license check passes, the catalog model is handed to the manager for upload.
     */
    @Override
    public void uploadCatalog(final CatalogFile file) {
        if (!checkLicense(file)) return;

        catalogsManager.uploadCatalog(file.catalog);
    }

    /**
     * Once the license check passes, a confirmation dialog is shown; only the Yes button removes
     * the catalog and redraws.
     */
    @Override
    public void deleteCatalog(final CatalogFile file) {
        if (!checkLicense(file)) return;

        AppDialog dlg = new AppDialog.Builder(this)
                .setMessage(R.string.dlg_remove_catalog_message)
                .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        catalogsManager.removeCatalog(file);
                        updateList();
                    }
                }).setNegativeButton(R.string.dialog_cancel, null).create();
        dlg.show();
    }

    // -1: unknown, 0: JPEG, 1: RAW, 2: Lightroom
    private int detectCatalogType(final DirPath path) {
        // The first listed file that matches any group decides the type; the directory as a whole
        // is not weighed. Each file is tested against Lightroom, then JPEG, then RAW. For example,
        // if a RAW file is listed before a JPEG one the result is 1. An empty directory or no
        // match gives -1.
        int res = -1;
        FileInterface dir = FileInterfaceCreator.createTree(this, path.path);
        FileInterface[] files = dir.listFiles();
        for (FileInterface file : files) {
            if (ImageUtils.fileEndsWith(file, Constants.FILES_LR)) {
                res = 2;
                break;
            } else if (ImageUtils.fileEndsWith(file, Constants.FILES_JPEG)) {
                res = 0;
                break;
            } else if (ImageUtils.fileEndsWith(file, Constants.FILES_RAW)) {
                res = 1;
                break;
            }
        }
        return res;
    }
}
