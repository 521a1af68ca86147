/*
 * Catalog of camera raw files. It accepts names ending with one of Constants.FILES_RAW and hands
 * each one to RawImage.create, which picks the reader for that format.
 */
package com.obvatra.pickitall.common.catalog.model.xmp.raw;

import android.content.Context;

import com.obvatra.pickitall.Constants;
import com.obvatra.pickitall.common.catalog.model.xmp.XmpCatalog;
import com.obvatra.pickitall.common.catalog.model.xmp.XmpImage;
import com.obvatra.pickitall.utils.ImageUtils;
import com.obvatra.pickitall.utils.file.FileInterface;

import java.io.File;

public class RawCatalog extends XmpCatalog {

    public RawCatalog(Context context, String name, FileInterface externalFile, File internalFile) {
        super(context, name, externalFile, internalFile);
    }

    @Override
    protected boolean passFile(FileInterface file) {
        return ImageUtils.fileEndsWith(file, Constants.FILES_RAW);
    }

    @Override
    protected XmpImage createImage(FileInterface file) {
        // Returns null for any accepted file whose name ends with none of .cr2, .nef or .arw.
        return RawImage.create(context, file);
    }
}
