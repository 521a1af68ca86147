/*
 * Base for the writers: holds the target file and pairs an output stream with a way to create that
 * file.
 */
package com.obvatra.pickitall.utils.writer;

import com.obvatra.pickitall.utils.IOutputStream;

import java.io.File;
import java.io.IOException;

public abstract class Writer implements IOutputStream {

    File file;

    Writer(File file) {
        this.file = file;
    }

    public abstract void createNewFile() throws IOException;

}
