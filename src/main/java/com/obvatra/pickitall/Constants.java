package com.obvatra.pickitall;

/**
 * File endings of the supported catalog types, in the form ImageUtils.fileEndsWith takes.
 */
public class Constants {

    public static final String[] FILES_JPEG = {".jpg", ".jpeg"};

    public static final String[] FILES_RAW = {".cr2", ".nef", ".arw"};

    public static final String[] FILES_LR = {".lrcat"};
}
