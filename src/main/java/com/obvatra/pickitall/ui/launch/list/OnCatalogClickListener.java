/*
 * Link from a catalog row to its host: the host supplies the worker thread and license state, and
 * receives open, long-press, upload and delete requests.
 */
package com.obvatra.pickitall.ui.launch.list;

import com.obvatra.pickitall.common.catalog.model.CatalogFile;
import com.obvatra.pickitall.utils.thread.IThread;

public interface OnCatalogClickListener {

    public IThread getThread();

    public boolean isLicensed();

    public void onCatalogClick(CatalogFile file);

    public void onCatalogLongClick(CatalogFile file);

    public void uploadCatalog(CatalogFile file);

    public void deleteCatalog(CatalogFile file);
}
