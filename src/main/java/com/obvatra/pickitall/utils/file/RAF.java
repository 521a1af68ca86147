/*
 * A small random-access contract shared by RAFFile and RAFDocument: positioned reads and writes,
 * seek, skip and close.
 */
package com.obvatra.pickitall.utils.file;

import java.io.IOException;

public interface RAF {
    int read(byte[] buffer) throws IOException;

    void write(byte[] buffer) throws IOException;

    void seek(long pos) throws IOException;

    void skip(int length) throws IOException;

    void close() throws IOException;
}
