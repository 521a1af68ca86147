/*
 * Gives a storage location's root directory, its internal flag, display name and icon resource.
 */
package com.obvatra.pickitall.utils.storage;

import android.content.Context;

import java.io.File;

public interface Storage {
    File getFile();

    boolean isInternal();

    String getName(Context context);

    int getIconId();
}
