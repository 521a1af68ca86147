/*
 * Holds one catalog image row and decodes its preview from the previews file. The constructor maps
 * query columns to fields and joins the global id and digest into the guid that LrCatalog uses to
 * find the preview. getBitmapInternal reads the preview as a series of sections. The first is a
 * header whose JSON "levels" describe the stored sizes, and each later section holds one level's
 * image data. It picks a level, skips to it, decodes it with a sample size and returns the bitmap
 * with a rotation taken from the orientation.
 */
package com.obvatra.pickitall.common.catalog.model.lr;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.obvatra.pickitall.common.catalog.model.Image;
import com.obvatra.pickitall.utils.ImageUtils;
import com.obvatra.pickitall.utils.bitmap.BitmapData;
import com.obvatra.pickitall.utils.bitmap.LoadOptions;
import com.obvatra.pickitall.utils.file.FileInterface;
import com.obvatra.pickitall.utils.file.RAF;
import com.obvatra.pickitall.utils.lr.LrImageUtils;
import com.obvatra.pickitall.utils.xmp.RAFReader;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LrImage extends Image {

	public final long id;
	public final String guid;
	private final String colorLabel;

	private final String orientation;
	private FileInterface file;

	/**
	 * Indices follow the SELECT in LrCatalog.loadImages, and reordering either side breaks the
	 * mapping.
	 */
	public LrImage(Context context, Cursor cursor) {
		super(context);
		this.id = cursor.getLong(0);
		this.guid = cursor.getString(1) + "-" + cursor.getString(2);
		this.colorLabel = cursor.getString(3);
		this.status = cursor.getInt(4);
		this.rating = cursor.getInt(5);
		this.name = cursor.getString(6);
		this.orientation = cursor.getString(7);
		this.captureTime = LrImageUtils.getCaptureDate(cursor.getString(8));
		this.ape = LrImageUtils.getApe(cursor.getDouble(9));
		this.iso = LrImageUtils.getIso(cursor.getString(10));
		this.shs = LrImageUtils.getShs(cursor.getDouble(11));
		this.ratio = cursor.getFloat(12);
	}

	public void setFile(FileInterface file) {
		this.file = file;
	}

	/**
	 * ratio comes from the cached aspect-ratio column; below 1 counts as portrait.
	 */
	private boolean isPortrait() {
		return ratio < 1;
	}

	@Override
	protected BitmapData getBitmapInternal(LoadOptions options) {

		Bitmap bm = null;
		RAF raf = null;
		try {
			raf = file.createRAF(context);
			RAFReader reader = new RAFReader(raf);
			int currentImgLevel = -1;
			int desiredImgLevel = -1;
			int inSampleSize = 1;
			// Each section starts with 4 bytes and then a 2-byte big-endian length that includes
			// those 6 bytes, hence the minus 6. The loop ends when no further section can be read.
			while (reader.readBytes(4) != null) {
				int headerSize = ByteBuffer.wrap(reader.readBytes(2))
						.order(ByteOrder.BIG_ENDIAN).asShortBuffer().get() - 6;
				byte[] headerBytes = reader.readBytes(headerSize);
				// Two big-endian longs in the section header give the data length and the count of
				// extra bytes after the data.
				long rawSize = ByteBuffer.wrap(headerBytes, 2, 8)
						.order(ByteOrder.BIG_ENDIAN).asLongBuffer().get();
				long wrapSize = ByteBuffer.wrap(headerBytes, 10, 8)
						.order(ByteOrder.BIG_ENDIAN).asLongBuffer().get();

				// currentImgLevel is -1 until the header section has been parsed; after that it is
				// the level index of the section being read.
				if (currentImgLevel >= 0) {
					// Example: if level 1 is chosen, level 0's data and extra bytes are skipped,
					// the counter moves to 1, and the next section is decoded.
					if (currentImgLevel != desiredImgLevel) {
						reader.skip(rawSize + wrapSize);
						currentImgLevel++;
						continue;
					}

					byte[] imgBytes = reader.readBytes((int) rawSize);
					bm = ImageUtils.getBitmap(imgBytes, inSampleSize);
					// A failed decode falls through to break and returns null; no later level is
					// tried.
					if (bm != null) {
						float degree = LrImageUtils
								.getRotationByOrientation(orientation);
						return new BitmapData(bm, degree);
					}
				} else {
					byte[] lrHeaderBytes = reader.readBytes((int) rawSize);
					String lrHeaderString = LrImageUtils
							.fixHeader(new String(lrHeaderBytes));
					try {
						JSONObject lrHeader = new JSONObject(lrHeaderString);
						JSONArray jsonArray = lrHeader.getJSONArray("levels");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject imgObject = jsonArray.getJSONObject(i);
							int w = imgObject.getInt("width");
							int h = imgObject.getInt("height");
							// For portrait images, width and height are swapped before sizing and
							// checking.
							if (isPortrait()) {
								int tmp = w;
								w = h;
								h = tmp;
							}
							// The first level that passes checkImage is chosen. If none passes,
							// the last level is kept, with the sample size computed for it.
							desiredImgLevel = i;
							inSampleSize = ImageUtils.calculateInSampleSize(w,
									h, options);
							if (options.checkImage(w, h)) {
								break;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					reader.skip(wrapSize);
					// When the JSON fails or has no levels, desiredImgLevel stays -1 and reading
					// stops with a null result.
					if (desiredImgLevel >= 0) {
						currentImgLevel++;
						continue;
					}
				}

				break;
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (raf != null)
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}

		return null;
	}
}
