/*
 * Gives random access over a content URI through one ParcelFileDescriptor opened read-only, using
 * a FileChannel from a stream on its descriptor. It keeps its own position because it swaps
 * between an input and an output channel. Each read or write first moves the current channel to
 * the stored position, then stores where the channel ended. close releases both the channel and
 * the descriptor.
 */
package com.obvatra.pickitall.utils.file;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class RAFDocument implements RAF {
    private FileChannel fileChannel;
    private ParcelFileDescriptor pfd;

    /**
     * This is the offset that carries across channel swaps; the channel's own position is reset
     * from it before each use.
     */
    private long position;
    private boolean isInputChannel;

    public RAFDocument(Context context, Uri uri) throws IOException {
        try {
            pfd = context.getContentResolver().openFileDescriptor(uri, "r");
            FileInputStream fis = new FileInputStream(pfd.getFileDescriptor());
            fileChannel = fis.getChannel();
            isInputChannel = true;
        } catch (FileNotFoundException e) {
            // The failure is logged and rethrown, so construction still fails for the caller.
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        // After a write, the output channel is closed and the same descriptor is wrapped again for
        // input.
        if (!isInputChannel) {
            fileChannel.close();
            FileInputStream fis = new FileInputStream(pfd.getFileDescriptor());
            fileChannel = fis.getChannel();
            isInputChannel = true;
        }
        fileChannel.position(position);
        int res = fileChannel.read(ByteBuffer.wrap(buffer));
        position = fileChannel.position();
        return res;
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        // Symmetric to read: the input channel is replaced by an output channel on the same
        // descriptor.
        if (isInputChannel) {
            fileChannel.close();
            FileOutputStream fos = new FileOutputStream(pfd.getFileDescriptor());
            fileChannel = fos.getChannel();
            isInputChannel = false;
        }
        fileChannel.position(position);
        fileChannel.write(ByteBuffer.wrap(buffer));
        position = fileChannel.position();
    }

    @Override
    public void seek(long pos) throws IOException {
        fileChannel.position(pos);
        position = pos;
    }

    @Override
    public void skip(int length) throws IOException {
        // Moves relative to the stored offset. At 100, skip(20) moves to 120.
        position += length;
        fileChannel.position(position);
    }

    @Override
    public void close() throws IOException {
        fileChannel.close();
        pfd.close();
    }

}
