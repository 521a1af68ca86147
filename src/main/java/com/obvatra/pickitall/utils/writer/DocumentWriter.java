/*
 * Writes files through Android's DocumentFile API by finding each file's document under a storage
 * root document whose file-system path is storagePath. The constructor resolves a file that
 * already exists; for a new one, createNewFile must run before getOutputStream, which opens
 * whichever document is set.
 */
package com.obvatra.pickitall.utils.writer;

import android.content.Context;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class DocumentWriter extends Writer {

    private Context context;
    private DocumentFile document;
    private DocumentFile storageDocument;
    private String storagePath;

    public DocumentWriter(Context context, File file, String storagePath, DocumentFile storageDocument) {
        super(file);

        this.context = context;
        this.storagePath = storagePath;
        this.storageDocument = storageDocument;

        if (file.exists()) {
            document = getDocumentFile(file.getPath());
        }
    }

    @Override
    public OutputStream getOutputStream() throws Exception {
        return context.getContentResolver().openOutputStream(document.getUri());
    }

    @Override
    public void createNewFile() throws IOException {
        document = getDocumentFile(file.getParentFile().getPath()).createFile("text/xmp", file.getName());
    }

    /**
     * Walks down from the root one path segment at a time: with storagePath "/storage/X" and
     * "/storage/X/DCIM/a.xmp", it calls findFile("DCIM") and then findFile("a.xmp"). filePath must
     * start with storagePath plus a separator, and a missing segment yields null.
     */
    private DocumentFile getDocumentFile(String filePath) {
        DocumentFile document = storageDocument;

        if (!TextUtils.equals(filePath, storagePath)) {
            String relativePath = filePath.substring(storagePath.length() + 1);
            String[] dirs = relativePath.split(File.separator);
            for (String dir : dirs) {
                if (document != null) {
                    document = document.findFile(dir);
                }
            }
        }

        return document;
    }

}
