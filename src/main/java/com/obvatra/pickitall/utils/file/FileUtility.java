package com.obvatra.pickitall.utils.file;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import java.io.File;

public class FileUtility {

    /**
     * Maps an external storage document URI to its file path: "primary:DCIM/a.jpg" lies on the
     * built-in storage, any other volume under /storage. Returns null for other URIs.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if (!"com.android.externalstorage.documents".equals(uri.getAuthority())) {
            return null;
        }
        try {
            String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
            if (split.length == 2) {
                File root = "primary".equalsIgnoreCase(split[0])
                        ? Environment.getExternalStorageDirectory()
                        : new File("/storage", split[0]);
                return new File(root, split[1]).getPath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
