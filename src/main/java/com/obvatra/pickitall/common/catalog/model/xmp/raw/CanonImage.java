package com.obvatra.pickitall.common.catalog.model.xmp.raw;

import android.content.Context;

import com.obvatra.pickitall.utils.file.FileInterface;
import com.obvatra.pickitall.utils.raw.RawUtils;
import com.obvatra.pickitall.utils.xmp.ExifUtils;
import com.obvatra.pickitall.utils.xmp.IfdEntries;
import com.obvatra.pickitall.utils.xmp.IfdEntry;
import com.obvatra.pickitall.utils.xmp.RAFReader;

public class CanonImage extends RawImage {

    public CanonImage(Context context, FileInterface f) {
        super(context, f);
    }

    @Override
    protected void readParamsFromRAFile(RAFReader reader) throws Exception {
        // Parse header of file; result - offset of first IFD
        int offset = reader.parseHeader();
        reader.seek(offset);

        // First IFD describes the embedded JPEG image
        IfdEntries rawSubIfd = reader.getEntries();

        // Get orientation, Exif IFD offset and DateTime location
        int lowResOrientation = rawSubIfd.get(RawUtils.TAG_ORIENTATION);
        int exifIfdOffset = rawSubIfd.get(RawUtils.TAG_EXIF_OFFSET);
        int dateTimeOffset = rawSubIfd.get(RawUtils.TAG_DATETIME);
        int dateTimeSize = rawSubIfd.getCount(RawUtils.TAG_DATETIME);

        // Store size and resolution of JPEG image
        image = new RawImageInfo(
                rawSubIfd.get(RawUtils.TAG_WIDTH),
                rawSubIfd.get(RawUtils.TAG_HEIGHT),
                lowResOrientation,
                rawSubIfd.get(273), // JPEG starts here
                rawSubIfd.get(279)); // JPEG size

        // Get DateTime of this image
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
