/*
 * Backs FileInterface with java.io.File; every Context parameter here is ignored. Listings wrap
 * each child File in a new LFile. Decoding goes straight to BitmapFactory.decodeFile, Exif is read
 * from the path, and random access uses RAFFile over the same file.
 */
package com.obvatra.pickitall.utils.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

public class LFile implements FileInterface {

    private File file;

    public LFile(String path) {
        file = new File(path);
    }

    private LFile(File file) {
        this.file = file;
    }

    @Override
    public String getName() {
        return file.getName();
    }

    @Override
    public FileInterface[] listFiles() {
        File[] result = file.listFiles();
        // File.listFiles gives null for a non-directory or an I/O error, so an empty array is
        // returned instead.
        if (result == null) {
            return new FileInterface[0];
        }
        FileInterface[] files = new FileInterface[result.length];
        for (int i = 0; i < result.length; i++) {
            files[i] = new LFile(result[i]);
        }
        return files;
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
        return file.getPath();
    }

    @Override
    public RAF createRAF(Context context) throws IOException {
        return new RAFFile(file);
    }

    @Override
    public Bitmap createBitmap(Context context, BitmapFactory.Options options) throws Exception {
        // Returns null rather than throwing when the file cannot be decoded.
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    @Override
    public ExifInterface createExif(Context context) throws Exception {
        return new ExifInterface(file.getPath());
    }

    @Override
    public FileInterface getChild(Context context, String name) {
        // No separator is inserted, so "/a/b" with "c" gives "/a/bc". The path must already end in
        // "/" to reach a child.
        return new LFile(file.getPath() + name);
    }
}
