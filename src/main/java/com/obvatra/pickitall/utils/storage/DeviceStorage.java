/*
 * Describes a storage root backed by a filesystem directory that is marked as internal or
 * removable. StorageUtils creates these objects, removes duplicates, and then numbers the
 * removable ones through setIndex so that getName can tell several cards apart.
 */
package com.obvatra.pickitall.utils.storage;

import android.content.Context;

import com.obvatra.pickitall.R;

import java.io.File;

public class DeviceStorage implements Storage {

    private final File file;
    private int index = 1;
    private final boolean internal;

    DeviceStorage(File file, boolean internal) {
        this.file = file;
        this.internal = internal;
    }

    void setIndex(int index) {
        this.index = index;
    }

    @Override
    public File getFile() {
        return file;
    }

    @Override
    public boolean isInternal() {
        return internal;
    }

    @Override
    public String getName(Context context) {
        // Internal storage ignores the index. A removable root with index 1 gets the plain card
        // label, and index 2 or higher gets the numbered label with that index filled in.
        return internal
                ? context.getString(R.string.storage_internal)
                : index == 1
                ? context.getString(R.string.storage_sd)
                : context.getString(R.string.storage_sd_mult, index);
    }

    @Override
    public int getIconId() {
        return internal ? R.drawable.svg_chooser_internal : R.drawable.svg_chooser_sd;
    }

    @Override
    public String toString() {
        return file.getPath();
    }
}
