/*
 * Base for images described by a file plus an internal .xmp sidecar. XmpCatalog sets the name and
 * sidecar path through the package-private setters before loadImageInfo runs. The status and
 * rating accessors serve the XMP read and write utilities.
 */
package com.obvatra.pickitall.common.catalog.model.xmp;

import android.content.Context;

import com.obvatra.pickitall.common.catalog.model.Image;
import com.obvatra.pickitall.utils.file.FileInterface;
import com.obvatra.pickitall.utils.xmp.IXmpRead;
import com.obvatra.pickitall.utils.xmp.IXmpWrite;
import com.obvatra.pickitall.utils.xmp.XmpReadWriteUtils;

import java.io.File;
import java.util.Date;

public abstract class XmpImage extends Image implements IXmpRead, IXmpWrite {

	protected boolean isInfoLoaded;
	private FileInterface file;
	private File xmpFile;

	public XmpImage(Context context, FileInterface file) {
		super(context);
		this.file = file;
	}

	void setName(String name) {
		this.name = name;
	}
	
	void setXmp(File xmpFile) {
		this.xmpFile = xmpFile;
	}
	
	protected abstract void readParams();
	
	/**
	 * synchronized on the image, the same lock XmpCatalog.writeXmp takes, so loading cannot
	 * overlap a sidecar rewrite. After the first run, isInfoLoaded makes later calls do nothing.
	 */
	protected synchronized void loadImageInfo() {
		if (!isInfoLoaded) {
			readParams();
			// A missing ratio defaults to 0.7 and a missing capture time to now. The sidecar is
			// read after these defaults, so any values it sets replace them.
			if (ratio == 0) {
				ratio = 0.7f;
			}
			if (captureTime == null) {
				captureTime = new Date();
			}
			XmpReadWriteUtils.read(this, getXmp());
			isInfoLoaded = true;
		}
	}
	
	public File getXmp() {
		return xmpFile;
	}
	
	public FileInterface getFile() {
		return file;
	}
	

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public int getRating() {
		return rating;
	}

	@Override
	public void setRating(int rating) {
		this.rating = rating;
	}
}
