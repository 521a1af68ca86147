/*
 * Decodes image data into bitmaps at a reduced sample size, saves bitmaps as PNG files, sorts
 * image lists and checks file name suffixes. The sampled decode paths share calculateInSampleSize,
 * which derives a ratio from LoadOptions, rounds it down to a power of two, then doubles it until
 * neither decoded side exceeds 2048 pixels. The decode and save methods print failures, including
 * out-of-memory errors, and return null or simply stop instead of throwing.
 */
package com.obvatra.pickitall.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obvatra.pickitall.common.catalog.model.Image;
import com.obvatra.pickitall.utils.bitmap.LoadOptions;
import com.obvatra.pickitall.utils.file.FileInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ImageUtils {

	private static final int MAX_BITMAP_SIZE = 2048;

	/**
	 * Orders by capture time, earliest first; images without a capture time come before dated
	 * ones, and two undated images compare equal.
	 */
	private static final Comparator<Image> sDateComparator = new Comparator<Image>() {

		@Override
		public int compare(Image lhs, Image rhs) {
			int difference = 0;
			if (lhs.captureTime != null && rhs.captureTime != null) {
				difference = Long.compare(lhs.captureTime.getTime(), rhs.captureTime.getTime());
			} else if (lhs.captureTime != null) {
				difference = 1;
			} else if (rhs.captureTime != null) {
				difference = -1;
			}

			return difference;
		}

	};

	/**
	 * Case-sensitive ordering that follows String.compareTo, so uppercase letters sort before
	 * lowercase ones.
	 */
	private static final Comparator<Image> sNameComparator = new Comparator<Image>() {

		@Override
		public int compare(Image lhs, Image rhs) {
			return lhs.name.compareTo(rhs.name);
		}

	};

	public static Bitmap getBitmap(byte[] data, int inSampleSize) {
		Bitmap bitmap = null;

		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = inSampleSize;
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * width and height are the source image's full dimensions and are used only to choose the
	 * sample size.
	 */
	public static Bitmap getBitmap(byte[] data, int width, int height, LoadOptions params) {
		int inSampleSize = calculateInSampleSize(width, height, params);

		return getBitmap(data, inSampleSize);
	}

	public static Bitmap getBitmap(Context context, FileInterface file, LoadOptions params) {
		Bitmap bitmap = null;

		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass only fills outWidth and outHeight; the second decodes pixels with the
			// sample size derived from them. This relies on createBitmap handing these options to
			// the decoder.
			options.inJustDecodeBounds = true;
			file.createBitmap(context, options);
			
			options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, params);
			options.inJustDecodeBounds = false;
			bitmap = file.createBitmap(context, options);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		return bitmap;
	}
	
	/**
	 * Decodes at full size with no sampling, so for a large file only the OutOfMemoryError catch
	 * stands between it and a failed decode.
	 */
	public static Bitmap getBitmap(String file) {
		Bitmap bitmap = null;

		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			bitmap = BitmapFactory.decodeFile(file, options);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	public static void saveBitmap(Bitmap bitmap, File file) {
		FileOutputStream fos = null;

		try {
			// Failures from here on are only printed, so the caller cannot tell whether the file
			// was written.
			Utils.createFile(file);

			fos = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Calculate an inSampleSize for use in a {@link BitmapFactory.Options}
	 * object when decoding bitmaps using the decode* methods from
	 * {@link BitmapFactory}. The result is a power of 2, increased further
	 * until neither decoded side exceeds the maximum bitmap size.
	 * 
	 * @return A value to be used for inSampleSize
	 */
	public static int calculateInSampleSize(int width, int height, LoadOptions params) {
		int inSampleSize = 1;

		// When checkImage is false the ratio stays 1, but the power-of-two and maximum-size steps
		// still run.
		if (params.checkImage(width, height)) {
			// FIT scales by the longer side and other modes by the shorter side. Example: a
			// 4000x3000 image with reqWidth 1000 in FIT mode gives round(4.0) = 4.
			if (params.picMode == LoadOptions.FIT) {
				if (height > width) {
					inSampleSize = Math.round((float) height / (float) params.reqHeight);
				} else {
					inSampleSize = Math.round((float) width / (float) params.reqWidth);
				}
			} else {
				if (width > height) {
					inSampleSize = Math.round((float) height / (float) params.reqHeight);
				} else {
					inSampleSize = Math.round((float) width / (float) params.reqWidth);
				}
			}
		}

		// Example: a ratio of 6 becomes 4, and a ratio rounded to 0 becomes 1.
		inSampleSize = nearestDownPowerOfTwo(inSampleSize);
		inSampleSize = checkMaxSize(inSampleSize, width, height);

		return inSampleSize;
	}

	private static int checkMaxSize(int inSampleSize, int bitmapWidth, int bitmapHeight) {
		int result = inSampleSize;
		// Example: a 10000x3000 source at 1 is 10000 wide, so the loop tries 2 (5000), 4 (2500)
		// and stops at 8 (1250x375).
		int imageWidth = (int) (bitmapWidth / (float) result);
		int imageHeight = (int) (bitmapHeight / (float) result);
		while (imageWidth > MAX_BITMAP_SIZE || imageHeight > MAX_BITMAP_SIZE) {
			result = result << 1;
			imageWidth = (int) (bitmapWidth / (float) result);
			imageHeight = (int) (bitmapHeight / (float) result);
		}

		return result;
	}

	private static int nearestDownPowerOfTwo(int inSampleSize) {
		int powerOfTwo = 1;
		int result = 1;
		// Each step doubles powerOfTwo and keeps it only while it does not exceed inSampleSize.
		// Example: 5 keeps 2, then 4, then 8 fails, returning 4; any input below 2 returns 1.
		while (powerOfTwo <= inSampleSize) {
			powerOfTwo = powerOfTwo << 1;
			if (powerOfTwo <= inSampleSize) {
				result = powerOfTwo;
			}
		}

		return result;
	}

	public static void recycleBitmap(Bitmap bitmap) {
		// Accepts null and already recycled bitmaps, so callers need not track whether a bitmap
		// was released.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	public static <T extends Image> void sortImagesByDate(List<T> images) {
		// Sorts the caller's list in place.
		Collections.sort(images, sDateComparator);
	}

	public static <T extends Image> void sortImagesByName(List<T> images) {
		Collections.sort(images, sNameComparator);
	}

	public static boolean fileEndsWith(FileInterface file, String... allowedFormats) {
		return fileEndsWith(file.getName(), allowedFormats);
	}

	public static boolean fileEndsWith(File file, String... allowedFormats) {
		return fileEndsWith(file.getName(), allowedFormats);
	}

	public static boolean fileEndsWith(String name, String... allowedFormats) {
		boolean result = false;

		// Both sides are lowercased, so matching ignores case. It is a plain suffix test, so a
		// format given without a dot also matches names that merely end in those letters. An empty
		// format list returns false.
		String fileName = name.toLowerCase();

		for (String s : allowedFormats) {
			if (fileName.endsWith(s.toLowerCase())) {
				result = true;
				break;
			}
		}

		return result;
	}

}
