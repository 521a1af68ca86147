/*
 * Implements RAF directly over a RandomAccessFile opened in "r" mode. Each call maps to the
 * matching RandomAccessFile method, which keeps its own file pointer.
 */
package com.obvatra.pickitall.utils.file;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class RAFFile implements RAF {

    private RandomAccessFile raf;

    public RAFFile(File file) throws IOException {
        raf = new RandomAccessFile(file, "r");
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return raf.read(buffer);
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        raf.write(buffer);
    }

    @Override
    public void seek(long pos) throws IOException {
        raf.seek(pos);
    }

    @Override
    public void skip(int length) throws IOException {
        // skipBytes can skip fewer bytes than asked, for example near the end of the file. The
        // count it returns is discarded.
        raf.skipBytes(length);
    }

    @Override
    public void close() throws IOException {
        raf.close();
    }
}
