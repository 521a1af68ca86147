/*
 * Keeps the catalog entries in memory, loads them from a serialized file when constructed and
 * rewrites that whole file after each change made through its methods. It also makes the private
 * folder for a new catalog, tracks the open catalog, and copies a catalog's changed files back to
 * the catalog's folder, a plain path or a document-tree URI. getCatalogs returns the live list, so
 * changes made directly to it are stored only at the next save.
 */
package com.obvatra.pickitall.common.catalog;

import android.content.Context;
import android.net.Uri;
import android.support.v4.provider.DocumentFile;

import com.obvatra.pickitall.R;
import com.obvatra.pickitall.common.catalog.model.Catalog;
import com.obvatra.pickitall.common.catalog.model.CatalogFile;
import com.obvatra.pickitall.common.preferences.Preferences;
import com.obvatra.pickitall.ui.dialog.AppToast;
import com.obvatra.pickitall.utils.Utils;
import com.obvatra.pickitall.utils.file.FileUtility;
import com.obvatra.pickitall.utils.storage.Storage;
import com.obvatra.pickitall.utils.storage.StorageUtils;
import com.obvatra.pickitall.utils.writer.DocumentWriter;
import com.obvatra.pickitall.utils.writer.FileWriter;
import com.obvatra.pickitall.utils.writer.Writer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's catalogs, kept in a file in app-private storage and read back when created. Each
 * catalog gets its own internal folder under files/catalogs, holding its copies and its cover.
 */
public class CatalogsManager {

    private static final String CATALOGS_FILE = "catalogs.dat";
    private static final String CATALOGS_DIR = "catalogs";
    private static final String COVER_FILE = "cover.png";

    private final Context mContext;

    /**
     * The ArrayList produced by read, shared with callers through getCatalogs.
     */
    private List<CatalogFile> mCatalogs;
    /**
     * The open catalog; null when none is open or after it has been removed.
     */
    private CatalogFile mCurrent;

    public CatalogsManager(Context context, Preferences preferences) {
        mContext = context;
        mCatalogs = read();
    }

    public List<CatalogFile> getCatalogs() {
        return mCatalogs;
    }

    public void addCatalog(CatalogFile file) {
        mCatalogs.add(file);
        save();
    }

    public boolean isExists(String name) {
        for (CatalogFile file : mCatalogs) {
            if (file.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Also deletes the catalog's internal folder, the one holding its cover.
     */
    public void removeCatalog(CatalogFile file) {
        mCatalogs.remove(file);
        // Clears the open catalog when it is the removed one, so getCatalog no longer returns it.
        if (mCurrent == file) {
            mCurrent = null;
        }
        save();
        // The cover sits directly in the catalog's folder, so its parent is that folder; the list
        // is saved before the files are deleted.
        delete(new File(file.coverPath).getParentFile());
    }

    public void refreshCatalogs() {
        for (CatalogFile file : mCatalogs) {
            file.refresh();
        }
        save();
    }

    /**
     * The catalog is created at once, so isValid can be asked before anything is loaded.
     */
    public CatalogFile createNewCatalog(String path, String name, int type) {
        // Folder names are the current time in milliseconds, bumped by one until free: if folder
        // 500 exists, 501 is tried next.
        File root = new File(mContext.getFilesDir(), CATALOGS_DIR);
        File dir = new File(root, String.valueOf(System.currentTimeMillis()));
        while (dir.exists()) {
            dir = new File(root, String.valueOf(Long.parseLong(dir.getName()) + 1));
        }
        dir.mkdirs();

        CatalogFile file = new CatalogFile(name, path, dir.getPath(), type, false,
                new File(dir, COVER_FILE).getPath(), false);
        // Set after construction, from where the source path lives, and before createCatalog runs.
        file.internal = isOnInternalStorage(path);
        // The entry is not added to the list here; addCatalog must be called to keep and save it.
        file.createCatalog(mContext);
        return file;
    }

    public void setCurrent(CatalogFile file) {
        mCurrent = file;
    }

    public Catalog getCatalog() {
        return mCurrent != null ? mCurrent.catalog : null;
    }

    /**
     * Refreshes the current file's counts and persists the list.
     */
    public void saveCurrentCatalog() {
        if (mCurrent != null) {
            mCurrent.refresh();
            save();
        }
    }

    /**
     * Writes the catalog's changed files into its folder: a plain path through FileWriter, a
     * document tree through DocumentWriter.
     */
    public void uploadCatalog(Catalog catalog) {
        // Matches the entry by the identity of its Catalog; a catalog not in the list is ignored
        // without a message.
        CatalogFile catalogFile = null;
        for (CatalogFile file : mCatalogs) {
            if (file.catalog == catalog) {
                catalogFile = file;
            }
        }
        if (catalogFile == null) {
            return;
        }

        ArrayList<File> files = new ArrayList<>();
        catalog.fillFilesToUpload(files);

        try {
            DocumentFile tree = null;
            File folder = new File(catalogFile.path);
            // A path starting with content is taken as a document-tree URI; the resolved real
            // path, when there is one, names the targets and drives the existence check, while
            // writes still go through the tree.
            if (catalogFile.path.startsWith("content")) {
                tree = DocumentFile.fromTreeUri(mContext, Uri.parse(catalogFile.path));
                String realPath = FileUtility.getRealPathFromURI(mContext, tree.getUri());
                if (realPath != null) {
                    folder = new File(realPath);
                }
            }

            for (File from : files) {
                File target = new File(folder, from.getName());
                Writer writer = tree != null
                        ? new DocumentWriter(mContext, target, folder.getPath(), tree)
                        : new FileWriter(target);
                // Missing files are created first; existing ones are written over through the
                // writer's stream.
                if (!target.exists()) {
                    writer.createNewFile();
                }
                Utils.copy(new FileInputStream(from), writer.getOutputStream());
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppToast.show(mContext, R.string.error_write);
        }
    }

    private boolean isOnInternalStorage(String path) {
        // For a tree URI the decoded text is checked for the primary volume's tree segment.
        if (path.startsWith("content")) {
            return Utils.decodeURL(path).contains("/tree/primary:");
        }
        for (Storage storage : StorageUtils.getStorageList(mContext)) {
            // A plain path counts as internal when it begins with an internal storage root; this
            // is a text prefix test.
            if (storage.isInternal() && path.startsWith(storage.getFile().getPath())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes children depth-first because File.delete fails on a non-empty folder; listFiles
     * gives null for a plain file, which ends the recursion.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    @SuppressWarnings("unchecked")
    private List<CatalogFile> read() {
        File file = new File(mContext.getFilesDir(), CATALOGS_FILE);
        // A missing or unreadable file yields an empty list, so a first start and a damaged file
        // look the same.
        if (file.exists()) {
            try {
                ObjectInputStream is = new ObjectInputStream(new FileInputStream(file));
                try {
                    return (List<CatalogFile>) is.readObject();
                } finally {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new ArrayList<>();
    }

    private void save() {
        try {
            ObjectOutputStream os = new ObjectOutputStream(
                    new FileOutputStream(new File(mContext.getFilesDir(), CATALOGS_FILE)));
            try {
                // Writes an ArrayList copy, so the file holds an ArrayList whatever list mCatalogs
                // is; the whole file is replaced each time.
                os.writeObject(new ArrayList<>(mCatalogs));
            } finally {
                os.close();
            }
        } catch (Exception e) {
            // A failed write is only logged; the list in memory keeps the change.
            e.printStackTrace();
        }
    }
}
