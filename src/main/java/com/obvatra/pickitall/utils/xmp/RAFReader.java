/*
 * Reads TIFF-style binary data from a RAF file in the byte order given by its header. parseHeader
 * must be called first, because it sets the order that readShort and readInt use. getEntries then
 * reads one directory at the current position, and seek or skip move between directories and their
 * data.
 */
package com.obvatra.pickitall.utils.xmp;

import com.obvatra.pickitall.utils.file.RAF;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class RAFReader {

    private static final short LITTLE_ENDIAN = 18761;

    private ByteOrder endian;
    private RAF file;

    public RAFReader(RAF file) {
        this.file = file;
    }

    /**
     * Reads the byte-order mark, skips the two-byte field after it, and returns the four-byte
     * offset of the first directory.
     */
    public int parseHeader() throws IOException {
        short endian = readShort();
        setEndian(endian == LITTLE_ENDIAN ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
        readShort();

        return readInt();
    }

    private void setEndian(ByteOrder endian) {
        this.endian = endian;
    }

    /**
     * The count is a signed short, and it is followed by that many 12-byte entries, each read by
     * IfdEntry.
     */
    public IfdEntries getEntries() throws IOException {
        short entriesNumber = readShort();
        IfdEntries entries = new IfdEntries();

        for (int index = 0; index < entriesNumber; index++) {
            entries.put(new IfdEntry(this));
        }

        return entries;
    }

    public short readShort() throws IOException {
        byte[] data = new byte[2];
        file.read(data);
        return ByteBuffer.wrap(data).order(endian).getShort();
    }

    public int readInt() throws IOException {
        byte[] data = new byte[4];
        file.read(data);
        return ByteBuffer.wrap(data).order(endian).getInt();
    }

    public String readString(int size) throws IOException {
        byte[] data = new byte[size];
        file.read(data);
        return new String(data, "UTF-8");
    }

    public byte[] readBytes(int size) throws IOException {
        byte[] data = new byte[size];
        file.read(data);
        return data;
    }

    public void seek(long offset) throws IOException {
        file.seek(offset);
    }

    public void skip(long count) throws IOException {
        file.skip((int) count);
    }

}
