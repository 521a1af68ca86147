/*
 * One row in the directory chooser: a storage volume, the up entry, a folder, an image file or the
 * documents entry. Items link to their parent item, which drives both back navigation and the
 * slash-joined fullName used as the toolbar title.
 */
package com.obvatra.pickitall.ui.launch.chooser;

import com.obvatra.pickitall.utils.storage.Storage;

import java.io.File;

class Item {

    static final int TYPE_STORAGE = 0;
    static final int TYPE_BACK = 1;
    static final int TYPE_FOLDER = 2;
    static final int TYPE_IMAGE = 3;
    static final int TYPE_DOCUMENTS = 4;

    int type;
    File file;
    Item parent;
    String name;
    String fullName;
    int iconId;
    Storage storage;

    /**
     * -1 means no count is known.
     */
    int imagesCount = -1;

    Item(int type, File file, Item parent, String name, int iconId, Storage storage) {
        this.type = type;
        this.file = file;
        this.parent = parent;
        this.name = name;
        this.iconId = iconId;
        // A storage item named "SD" with no parent gets "/SD", and its child "DCIM" gets
        // "/SD/DCIM".
        fullName = (parent != null) ? (parent.fullName + "/" + name) : ("/" + name);
        this.storage = storage;
    }
}
