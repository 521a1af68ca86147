/*
 * Chooses the FileInterface implementation from the path prefix. Strings starting with "content"
 * become LDocument, and anything else becomes LFile.
 */
package com.obvatra.pickitall.utils.file;

import android.content.Context;

public class FileInterfaceCreator {

    /**
     * The tree form builds a DocumentFile whose children can be listed. The single form used by
     * createSingle points at one document only.
     */
    public static FileInterface createTree(Context context, String path) {
        if (path.startsWith("content"))
            return new LDocument(context, path, true);
        return new LFile(path);
    }

    public static FileInterface createSingle(Context context, String path) {
        if (path.startsWith("content"))
            return new LDocument(context, path, false);
        return new LFile(path);
    }

}
