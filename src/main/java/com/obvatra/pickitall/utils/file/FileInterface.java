/*
 * Lets plain filesystem paths and storage-framework document URIs be listed, inspected, decoded
 * and opened for random access the same way. LFile and LDocument implement it, and
 * FileInterfaceCreator picks between them. Methods take a Context because the document
 * implementation needs the content resolver.
 */
package com.obvatra.pickitall.utils.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.io.IOException;

public interface FileInterface {

    String getName();

    FileInterface[] listFiles();

    boolean canRead();

    boolean isDirectory();

    boolean exists();

    long lastModified();

    RAF createRAF(Context context) throws IOException;

    Bitmap createBitmap(Context context, BitmapFactory.Options options) throws Exception;

    ExifInterface createExif(Context context) throws Exception;

    FileInterface getChild(Context context, String name);
}
