/*
 * Backs FileInterface with a DocumentFile, so content URIs are handled through the content
 * resolver. Listings wrap each child in a new LDocument via the private constructor. Bitmap
 * decoding reads through a read-only file descriptor. Random access is handed to RAFDocument on
 * the same URI. Exif is available only when the URI resolves to a filesystem path.
 */
package com.obvatra.pickitall.utils.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;

import com.obvatra.pickitall.utils.Utils;

import java.io.FileInputStream;
import java.io.IOException;

public class LDocument implements FileInterface {

    private DocumentFile file;

    public LDocument(Context context, String path, boolean tree) {
        Uri uri = Uri.parse(path);
        // fromTreeUri yields a DocumentFile that can list children. fromSingleUri points at one
        // document.
        file = tree ? DocumentFile.fromTreeUri(context, uri) : DocumentFile.fromSingleUri(context, uri);
    }

    private LDocument(DocumentFile file) {
        this.file = file;
    }

    @Override
    public String getName() {
        return file.getName();
    }

    @Override
    public FileInterface[] listFiles() {
        DocumentFile[] result = file.listFiles();
        // An empty array replaces null so callers can iterate without a check.
        if (result == null) {
            return new FileInterface[0];
        }
        FileInterface[] docs = new FileInterface[result.length];
        for (int i = 0; i < result.length; i++) {
            docs[i] = new LDocument(result[i]);
        }
        return docs;
    }

    @Override
    public boolean canRead() {
        return file.canRead();
    }

    @Override
    public boolean isDirectory() {
        return file.isDirectory();
    }

    @Override
    public boolean exists() {
        return file.exists();
    }

    @Override
    public long lastModified() {
        return file.lastModified();
    }

    @Override
    public String toString() {
        return file.getUri().toString();
    }

    @Override
    public RAF createRAF(Context context) throws IOException {
        return new RAFDocument(context, file.getUri());
    }

    @Override
    public Bitmap createBitmap(Context context, BitmapFactory.Options options) throws Exception {
        FileInputStream is = openIS(context);
        try {
            // BitmapFactory returns null when the stream cannot be decoded. The Rect receives any
            // padding the image declares.
            return BitmapFactory.decodeStream(is, new Rect(), options);
        } finally {
            // The stream is closed even when decoding throws.
            is.close();
        }
    }

    @Override
    public ExifInterface createExif(Context context) throws Exception {
        String realPath = FileUtility.getRealPathFromURI(context, file.getUri());
        // Null means no filesystem path was found, so callers must handle a missing ExifInterface.
        return TextUtils.isEmpty(realPath) ? null : new ExifInterface(realPath);
    }

    private FileInputStream openIS(Context context) throws Exception {
        // Opened read-only. Closing the stream closes the descriptor too.
        ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(file.getUri(), "r");
        return new ParcelFileDescriptor.AutoCloseInputStream(pfd);
    }

    @Override
    public FileInterface getChild(Context context, String name) {
        String uri = file.getUri().toString();
        // The encoded name is appended straight onto the parent URI string with no separator
        // added. The result is always a single-document LDocument, so it cannot be listed.
        uri += Utils.encodeURL(name);
        return new LDocument(context, uri, false);
    }
}
