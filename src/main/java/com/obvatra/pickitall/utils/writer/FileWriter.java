/*
 * Writes straight to a local file, creating it on disk and opening a FileOutputStream that
 * replaces its contents.
 */
package com.obvatra.pickitall.utils.writer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileWriter extends Writer {


    public FileWriter(File file) {
        super(file);
    }

    @Override
    public OutputStream getOutputStream() throws Exception {
        return new FileOutputStream(file);
    }

    @Override
    public void createNewFile() throws IOException {
        file.createNewFile();
    }

}
