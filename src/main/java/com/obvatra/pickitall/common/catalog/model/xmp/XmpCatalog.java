/*
 * Builds a catalog from a folder tree of image files with .xmp sidecars. copyToInternal copies
 * every .xmp under the tree into one flat internal folder and counts the picked ones. loadImages
 * walks the tree again and creates an image for each file that the subclass accepts, pointing it
 * at its internal sidecar by base name. loadDetails then reads each image's info. Edits change the
 * image in memory and rewrite its sidecar on a background thread, and only existing sidecars are
 * offered for upload.
 */
package com.obvatra.pickitall.common.catalog.model.xmp;

import android.content.Context;

import com.obvatra.pickitall.common.catalog.model.Catalog;
import com.obvatra.pickitall.utils.ImageUtils;
import com.obvatra.pickitall.utils.Utils;
import com.obvatra.pickitall.utils.file.FileInterface;
import com.obvatra.pickitall.utils.xmp.XmpReadWriteUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class XmpCatalog extends Catalog<XmpImage> {

	public XmpCatalog(Context context, String name,
			FileInterface externalFile, File internalFile) {
		super(context, name, externalFile, internalFile);
	}

	@Override
	public boolean isValid() {
		// Any folder is accepted, even one with no images.
		return true;
	}

	@Override
	public void copyToInternal() {
		loadXmpFiles();
	}

	@Override
	public void loadImages() {
		loadImagesFiles();
	}

	@Override
	public void loadDetails() {
		loadImagesInfo();
	}

	private void loadXmpFiles() {
		List<FileInterface> xmpListExternal = new ArrayList<FileInterface>();
		findRecursiveXmp(mExternalFile, xmpListExternal);

		for (FileInterface xmpExternal : xmpListExternal) {
			File xmpInternal = null;
			try {
				// Sidecars are flattened by file name, so two same-named .xmp files in different
				// subfolders map to one internal path. Each is still counted when picked.
				xmpInternal = new File(mInternalFile, xmpExternal.getName());
				Utils.copyFile(context, xmpExternal, xmpInternal);
				
				XmpBody image = new XmpBody();
				// The sidecar is parsed only to count picks. An exception skips that sidecar and
				// does not stop the loop.
				XmpReadWriteUtils.read(image, xmpInternal);
				
				if (image.isPicked()) {
					pickedCount++;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void loadImagesFiles() {
		List<FileInterface> imagesList = new ArrayList<FileInterface>();
		findRecursive(mExternalFile, imagesList);
		
		for (FileInterface file : imagesList) {
			// A null from createImage leaves the file out of the catalog.
			XmpImage image = createImage(file);
			if (image != null) {
				initImage(image);
				mAllImages.add(image);
			}
		}
	}

	private void initImage(XmpImage image) {
		String xmpName = image.getFile().getName();
		// pos > 0 strips only the last extension, so "a.b.jpg" gives "a.b", while ".hidden" keeps
		// its whole name. "photo.jpg" and "photo.nef" in the same catalog share "photo.xmp".
		int pos = xmpName.lastIndexOf(".");
		if (pos > 0) {
			xmpName = xmpName.substring(0, pos);
		}
		
		File xmp = new File(mInternalFile, xmpName + ".xmp");
		
		image.setName(xmpName);
		image.setXmp(xmp);
	}

	private void loadImagesInfo() {
		for (XmpImage image : mAllImages) {
			image.loadImageInfo();
		}
	}

	@Override
	public boolean updateImageStatus(XmpImage image, int status) {
		// Always returns true: the write runs later on its own thread, and its outcome is not
		// reported back.
		if (image.status != status) {
			image.status = status;
			writeXmp(image);
		}
		return true;
	}

	@Override
	public boolean updateImageRating(XmpImage image, int rating) {
		if (image.rating != rating) {
			image.rating = rating;
			writeXmp(image);
		}
		return true;
	}

	private void writeXmp(final XmpImage image) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// One write per image at a time, so none parses a sidecar another is rewriting.
				synchronized (image) {
					XmpReadWriteUtils.write(image, image.getXmp());
				}
			}
		}).start();
	}

	@Override
	public void fillFilesToUpload(ArrayList<File> files) {
		for (XmpImage image : mAllImages) {
			// Only sidecars that exist are listed: those copied in or written since.
			if (image.getXmp().exists()) {
				files.add(image.getXmp());
			}
		}
	}
	
	private void findRecursive(FileInterface file, List<FileInterface> list) {
		// A null listing counts as an empty folder. Subfolders are searched depth-first.
		FileInterface[] files = file.listFiles();
		if (files != null) {
			for (FileInterface f : files) {
				if (f.isDirectory()) {
					findRecursive(f, list);	
					continue;
				}
				if (passFile(f)) {
					list.add(f);	
					continue;
				}
			}
		}
	}

	private void findRecursiveXmp(FileInterface file, List<FileInterface> list) {
		FileInterface[] files = file.listFiles();
		if (files != null) {
			for (FileInterface f : files) {
				if (f.isDirectory()) {
					findRecursiveXmp(f, list);					
					continue;
				}

				if (ImageUtils.fileEndsWith(f, ".xmp")) {
					list.add(f);					
					continue;
				}
			}
		}
	}

	
	/**
	 * Subclasses decide which files count as images and how each is built.
	 */
	protected abstract XmpImage createImage(FileInterface file);
	protected abstract boolean passFile(FileInterface file);
}
