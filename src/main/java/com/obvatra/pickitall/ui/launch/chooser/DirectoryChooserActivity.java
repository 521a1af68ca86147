/*
 * Lets the user browse storage volumes and folders and returns the chosen folder as a DirPath.
 * displayDirectory rebuilds the shared item list that the adapter draws, and item clicks come back
 * through onItemClick to navigate. mCurrent tracks the open folder: null means the storage list,
 * which also controls back navigation and the choose action. On Lollipop and later, a documents
 * entry opens the system tree picker instead, and its URI result also finishes the activity.
 */
package com.obvatra.pickitall.ui.launch.chooser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.obvatra.pickitall.Constants;
import com.obvatra.pickitall.R;
import com.obvatra.pickitall.ui.base.BaseActivity;
import com.obvatra.pickitall.utils.ImageUtils;
import com.obvatra.pickitall.utils.Utils;
import com.obvatra.pickitall.utils.storage.Storage;
import com.obvatra.pickitall.utils.storage.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DirectoryChooserActivity extends BaseActivity implements ItemClickListener {

    public static final String[] SUPPORTED_FILES = Utils.concatArrays(Constants.FILES_JPEG, Constants.FILES_RAW, Constants.FILES_LR);
    public static final String EXTRA_PATH = "path";

    /**
     * The same list instance is handed to the adapter, so it is cleared and refilled in place,
     * followed by notifyDataSetChanged.
     */
    private List<Item> mItems = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private RecyclerViewAdapter mAdapter;
    private List<Storage> mStorageList;
    /**
     * Null while the storage list is shown; otherwise the folder or storage item being browsed.
     */
    private Item mCurrent;
    /**
     * Null until the options menu is created, which happens after onCreate has already called
     * displayDirectory.
     */
    private MenuItem mActionItem;

    @Override
    protected int contentLayoutResId() {
        return R.layout.chooser_activity;
    }

    @Override
    protected boolean useBackNavigation() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToolbarTitle.setSingleLine(true);
        // Ellipsizing at the start keeps the deepest path names visible in long titles.
        mToolbarTitle.setEllipsize(TextUtils.TruncateAt.START);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new RecyclerViewAdapter(this, mItems, this);
        mRecyclerView.setAdapter(mAdapter);
        mStorageList = StorageUtils.getStorageList(this);
        displayDirectory(null);
    }


    @Override
    public void onBackPressed() {
        // Inside a folder, back goes up one level; for a storage root, parent is null, so it
        // returns to the storage list.
        if (mCurrent != null) {
            displayDirectory(mCurrent.parent);
        } else {
            super.onBackPressed();
        }
    }

    private boolean passFile(File file) {
        // Only non-directory entries with an extension from SUPPORTED_FILES (JPEG, RAW, LR) are
        // listed.
        return ImageUtils.fileEndsWith(file, SUPPORTED_FILES);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chooser, menu);
        mActionItem = menu.findItem(R.id.action_choose);
        // Hidden at first because the activity opens on the storage list, where there is no folder
        // to choose.
        mActionItem.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        boolean handled = true;
        if (id == R.id.action_choose && mCurrent != null) {
            onDirectoryPicked(mCurrent);
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Passing null shows the storage list; any other item lists its parent entry and its readable
     * content, and mCurrent is updated to match.
     */
    private void displayDirectory(Item directory) {
        mItems.clear();
        final String title;
        if (directory == null) {
            addStorageItems();
            title = getString(R.string.dir_chooser_title);
        } else {
            addParentItem(directory);
            addContentItems(directory);
            title = directory.fullName;
        }
        mAdapter.notifyDataSetChanged();
        mCurrent = directory;
        updateToolBarTitle(title);
        // The menu may not exist yet during onCreate.
        if (mActionItem != null) {
            mActionItem.setVisible(directory != null);
        }
    }

    private void addStorageItems() {
        for (Storage storage : mStorageList) {
            mItems.add(new Item(Item.TYPE_STORAGE,
                storage.getFile(),
                null,
                storage.getName(this),
                storage.getIconId(),
                storage));
        }
        // ACTION_OPEN_DOCUMENT_TREE exists only from API 21 (Lollipop), so the entry is offered
        // only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mItems.add(new Item(Item.TYPE_DOCUMENTS,
                null,
                null,
                getString(R.string.storage_documents),
                R.drawable.svg_chooser_sd,
                null));
        }
    }

    private void addContentItems(Item directory) {
        final File[] files = directory.file.listFiles();
        // listFiles returns null when the directory cannot be listed, and then only the ".." entry
        // is shown.
        if (files != null) {
            for (final File file : files) {
                // Unreadable entries are skipped entirely.
                if (file.canRead()) {
                    if (file.isDirectory()) {
                        mItems.add(new Item(Item.TYPE_FOLDER,
                            file,
                            directory,
                            file.getName(),
                            R.drawable.svg_chooser_folder,
                            directory.storage));
                    } else {
                        if (passFile(file)) {
                            mItems.add(new Item(Item.TYPE_IMAGE,
                                file,
                                directory,
                                file.getName(),
                                R.drawable.svg_chooser_image,
                                directory.storage));
                        }
                    }
                }
            }
        }
    }

    private void addParentItem(Item directory) {
        // The back entry has no file, and its parent is the directory's own parent, so clicking it
        // moves one level up.
        mItems.add(new Item(Item.TYPE_BACK, null, directory.parent, "..", R.drawable.svg_chooser_up, directory.storage));
    }

    @Override
    public void onItemClick(Item item) {
        if (item.type == Item.TYPE_STORAGE) {
            displayDirectory(item);
            mRecyclerView.scrollToPosition(0);
        } else if (item.type == Item.TYPE_DOCUMENTS) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            startActivityForResult(intent, DirectoryChooser.RQS_OPEN_DOCUMENT_TREE);
        } else {
            // Only the ".." item has a null file here; image items are ignored because they are
            // not directories.
            if (item.file == null) {
                displayDirectory(item.parent);
            } else if (item.file.isDirectory()) {
                displayDirectory(item);
                mRecyclerView.scrollToPosition(0);
            }
        }
    }

    private void onDirectoryPicked(Item item) {
        Intent result = new Intent();
        // Folder items inherit the storage of the directory they were listed from, so item.storage
        // is the volume that holds item.file.
        DirPath path = DirPath.fromFile(this, item.storage, item.file);
        // The cast selects the Parcelable overload, since DirPath is also Serializable.
        result.putExtra(EXTRA_PATH, (Parcelable) path);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled tree picker leaves the chooser open on its current listing.
        if (resultCode == Activity.RESULT_OK
            && requestCode == DirectoryChooser.RQS_OPEN_DOCUMENT_TREE) {
            Uri uri = data.getData();
            if (uri != null) {
                Intent result = new Intent();
                DirPath path = DirPath.fromContentUri(uri);
                result.putExtra(EXTRA_PATH, (Parcelable) path);
                setResult(Activity.RESULT_OK, result);
                finish();
            }
        }
    }

}
