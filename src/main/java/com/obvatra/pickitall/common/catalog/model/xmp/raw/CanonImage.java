package com.obvatra.pickitall.common.catalog.model.xmp.raw;

import android.content.Context;

import com.obvatra.pickitall.utils.file.FileInterface;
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
        int lowResOrientation = rawSubIfd.get(274); // Orientation
        int exifIfdOffset = rawSubIfd.get(34665); // Exif IFD pointer
        int dateTimeOffset = rawSubIfd.get(306); // DateTime
        int dateTimeSize = rawSubIfd.getCount(306);

        // Store size and resolution of JPEG image
        image = new RawImageInfo(
                rawSubIfd.get(256), // image width
                rawSubIfd.get(257), // image length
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
