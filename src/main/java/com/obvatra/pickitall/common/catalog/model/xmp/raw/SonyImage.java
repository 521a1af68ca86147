package com.obvatra.pickitall.common.catalog.model.xmp.raw;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.obvatra.pickitall.utils.file.FileInterface;
import com.obvatra.pickitall.utils.raw.RawUtils;
import com.obvatra.pickitall.utils.xmp.ExifUtils;
import com.obvatra.pickitall.utils.xmp.IfdEntries;
import com.obvatra.pickitall.utils.xmp.IfdEntry;
import com.obvatra.pickitall.utils.xmp.RAFReader;

public class SonyImage extends RawImage {

    public SonyImage(Context context, FileInterface f) {
        super(context, f);
    }

    @Override
    protected void readParamsFromRAFile(RAFReader reader) throws Exception {
        // Parse header of file; result - offset of first IFD
        int offset = reader.parseHeader();
        reader.seek(offset);

        IfdEntries rawSubIfd = reader.getEntries();

        // Get orientation, Exif IFD offset, DateTime location and sub IFDs offset
        int lowResOrientation = rawSubIfd.get(RawUtils.TAG_ORIENTATION);
        int exifIfdOffset = rawSubIfd.get(RawUtils.TAG_EXIF_OFFSET);
        int dateTimeOffset = rawSubIfd.get(RawUtils.TAG_DATETIME);
        int dateTimeSize = rawSubIfd.getCount(RawUtils.TAG_DATETIME);
        int subFileOffset = rawSubIfd.get(330); // SubIFDs
        int jpegOffset = rawSubIfd.get(513); // JPEG starts here
        int jpegSize = rawSubIfd.get(514); // JPEG size

        // First IFD holds the preview JPEG but not its size: take the size from the JPEG itself
        reader.seek(jpegOffset);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(reader.readBytes(jpegSize), 0, jpegSize, bounds);

        // Store size and resolution of JPEG image
        image = new RawImageInfo(bounds.outWidth, bounds.outHeight, lowResOrientation, jpegOffset, jpegSize);

        // Navigate to sub-file
        reader.seek(subFileOffset);

        // Get three offsets for three subIfd structures
        int subZeroIfdOffset = reader.readInt();
        int subFirstIfdOffset = reader.readInt();
        int subSecondIfdOffset = reader.readInt();

        reader.seek(subZeroIfdOffset);
        reader.getEntries();

        reader.seek(subFirstIfdOffset);
        reader.getEntries();

        reader.seek(subSecondIfdOffset);
        reader.getEntries();

        reader.seek(dateTimeOffset);

        String dateTimeStr = reader.readString(dateTimeSize);
        captureTime = ExifUtils.getCaptureDate(dateTimeStr);

        reader.seek(exifIfdOffset);

        // Read data from all Exif entries
        IfdEntries exifIfd = reader.getEntries();
        for (IfdEntry entry : exifIfd.values()) {
            entry.readData(reader);
        }

        parseExifParams(exifIfd);
    }
}
