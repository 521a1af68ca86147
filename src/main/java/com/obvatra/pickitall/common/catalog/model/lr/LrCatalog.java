/*
 * Opens a folder-based catalog whose data lives in an SQLite database. The constructor finds the
 * database (.lrcat), its previews folder (.lrdata) and an optional journal. copyToInternal copies
 * the database and journal into internal storage. loadImages then reads image rows and a preview
 * size from that copy into the shared mAllImages, pickedCount and renderSize fields. Pick and
 * rating edits are written into the internal copy, and fillFilesToUpload lists that copy so it can
 * be sent back.
 */
package com.obvatra.pickitall.common.catalog.model.lr;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.obvatra.pickitall.common.catalog.model.Catalog;
import com.obvatra.pickitall.utils.Utils;
import com.obvatra.pickitall.utils.file.FileInterface;

import java.io.File;
import java.util.ArrayList;

public class LrCatalog extends Catalog<LrImage> {

	private FileInterface mExternalLrFile;
	private FileInterface mExternalPreviewsFile;
	private FileInterface mExternalJournalFile;
	private File mInternalLrFile;
	private File mInternalJournalFile;
	private String mCatalogName;

	public LrCatalog(Context context, String name,
			FileInterface externalFile, File internalFile) {
		super(context, name, externalFile, internalFile);

		// A null listing leaves every file field null, so isValid returns false.
		FileInterface[] files = externalFile.listFiles();
		if (files != null) {
			for (FileInterface file : files) {
				// Names are lowercased for matching only; the internal copy keeps the original name,
				// so saving back replaces the same file. If several files match, the last one
				// listed wins.
				String fileName = file.getName().toLowerCase();
				if (fileName.endsWith(".lrcat")) {
					mCatalogName = file.getName();
					mExternalLrFile = file;
					continue;
				}
				if (fileName.endsWith(".lrdata")) {
					mExternalPreviewsFile = file;
					continue;
				}
				if (fileName.endsWith("-journal")) {
					mExternalJournalFile = file;
					continue;
				}
			}
		}

		// Without a .lrcat the name stays null; isValid then rejects the catalog.
		mInternalLrFile = new File(internalFile, mCatalogName != null ? mCatalogName : "");
		// Appending "-journal" follows SQLite's rollback-journal naming, e.g. "Shoot.lrcat"
		// becomes "Shoot.lrcat-journal", so a copied journal sits where SQLite looks for it when
		// the copy is opened.
		mInternalJournalFile = new File(mInternalLrFile.getPath() + "-journal");
	}

	@Override
	public boolean isValid() {
		// The journal is optional, but the previews folder is required because getImageSubPath
		// builds every preview path from its name.
		return (mExternalLrFile != null && mExternalPreviewsFile != null);
	}

	private SQLiteDatabase openDB(int flag) throws SQLiteException {
		return SQLiteDatabase.openDatabase(mInternalLrFile.getPath(), null,
				flag);

	}

	/**
	 * With previews folder "Shoot.lrdata" and guid "AB12-xyz", the path is
	 * "/Shoot.lrdata/a/AB12/AB12-xyz.lrprev". The guid must have at least four characters or
	 * substring throws.
	 */
	private String getImageSubPath(String guid) {
		return File.separator + mExternalPreviewsFile.getName()
				+ File.separator + guid.substring(0, 1).toLowerCase()
				+ File.separator + guid.substring(0, 4) + File.separator + guid
				+ ".lrprev";
	}

	@Override
	public void copyToInternal() {
		// loadImages opens the internal copy, so this copy must run first.
		copyCatalogToInternal();
	}

	@Override
	public void loadImages() {
		SQLiteDatabase db = null;
		try {
			// The flags are separate bits, so adding them equals OR-ing them. If the copy cannot
			// be opened, nothing is loaded.
			db = openDB(SQLiteDatabase.OPEN_READONLY
					+ SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch (SQLiteException e) {
			e.printStackTrace();
			return;
		}

		// The inner joins drop any image that lacks a develop-settings or EXIF row. The column
		// order is what the LrImage constructor reads by index.
		String sql = "SELECT a.id_local, b.id_global, c.digest, a.colorLabels, a.pick, a.rating, b.baseName, a.orientation,"
				+ " a.captureTime, d.aperture, d.isoSpeedRating, d.shutterSpeed, a.aspectRatioCache"
				+ " FROM Adobe_images a JOIN AgLibraryFile b ON a.rootFile=b.id_local"
				+ " JOIN Adobe_imageDevelopSettings c ON a.id_local=c.image"
				+ " JOIN AgHarvestedExifMetadata d ON a.id_local=d.image";

		Cursor cursor = db.rawQuery(sql, null);

		if (cursor != null) {
			// On an empty result, moveToFirst leaves the cursor after the last row, so the loop
			// body never runs.
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				LrImage image = new LrImage(context, cursor);

				String imagePath = getImageSubPath(image.guid);
				// The preview is resolved under the external catalog folder; whether it exists is
				// only found out when the bitmap is read.
				FileInterface imageFile = mExternalFile.getChild(context,
						imagePath);
				image.setFile(imageFile);

				mAllImages.add(image);
				if (image.isPicked()) {
					pickedCount++;
				}

				cursor.moveToNext();
			}
			cursor.close();
		}

		// The preview size is stored as a float value and cut to an int. If the first variable is
		// missing or reads as 0, the second name is tried.
		sql = "SELECT value FROM Adobe_variablesTable WHERE name = ?";
		cursor = db.rawQuery(sql,
				new String[] { "AgPreviewBuilder_standardSize" });
		if (cursor != null) {
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				try {
					renderSize = (int) cursor.getFloat(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cursor.close();
		}

		if (renderSize == 0) {
			cursor = db.rawQuery(sql, new String[] { "AgImportDialog_standardPreviewSize" });
			if (cursor != null) {
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {

					try {
						renderSize = (int) cursor.getFloat(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				cursor.close();
			}
		}

		db.close();
	}

	@Override
	public void loadDetails() {
	}

	@Override
	public boolean updateImageStatus(LrImage image, int status) {
		boolean ret = true;
		if (image.status != status) {
			ContentValues cv = new ContentValues();
			cv.put("pick", status);
			int updated = saveAdobeImageChanges(image, cv);
			if (updated == 1) {
				image.status = status;
			} else {
				ret = false;
			}
		}

		return ret;
	}

	@Override
	public boolean updateImageRating(LrImage image, int rating) {
		boolean ret = true;
		if (image.rating != rating) {
			ContentValues cv = new ContentValues();
			cv.put("rating", rating);
			int updated = saveAdobeImageChanges(image, cv);
			if (updated == 1) {
				image.rating = rating;
			} else {
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * Returns the number of rows changed, or 0 when opening or updating fails. Each call opens and
	 * closes the database itself.
	 */
	private int saveAdobeImageChanges(LrImage image, ContentValues cv) {
		int ret = 0;
		SQLiteDatabase db = null;
		try {
			// NO_LOCALIZED_COLLATORS keeps Android from adding its android_metadata table to the
			// catalog that is saved back.
			db = openDB(SQLiteDatabase.OPEN_READWRITE
					+ SQLiteDatabase.NO_LOCALIZED_COLLATORS);

			db.enableWriteAheadLogging();
			db.setLockingEnabled(true);
			// The id is a long, so building it into the WHERE clause yields a plain number.
			ret = db.update("Adobe_images", cv, "id_local=" + image.id, null);
			db.setLockingEnabled(false);
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return ret;
	}

	private void copyCatalogToInternal() {
		try {
			// Failures are only logged. loadImages then finds no copy to open and loads nothing.
			Utils.copyFile(context, mExternalLrFile, mInternalLrFile);
			if (mExternalJournalFile != null) {
				Utils.copyFile(context, mExternalJournalFile,
						mInternalJournalFile);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void fillFilesToUpload(ArrayList<File> files) {
		// The catalog copy is always listed, even if copying failed; the journal is listed only
		// when it exists.
		files.add(mInternalLrFile);
		if (mInternalJournalFile.exists()) {
			files.add(mInternalJournalFile);
		}
	}
}
