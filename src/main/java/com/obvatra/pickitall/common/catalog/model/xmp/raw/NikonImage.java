package com.obvatra.pickitall.common.catalog.model.xmp.raw;

import android.content.Context;

import com.obvatra.pickitall.utils.file.FileInterface;
import com.obvatra.pickitall.utils.xmp.ExifUtils;
import com.obvatra.pickitall.utils.xmp.IfdEntries;
import com.obvatra.pickitall.utils.xmp.IfdEntry;
import com.obvatra.pickitall.utils.xmp.RAFReader;

public class NikonImage extends RawImage {

    public NikonImage(Context context, FileInterface f) {
        super(context, f);
    }

    @Override
    protected void readParamsFromRAFile(RAFReader reader) throws Exception {
        // Parse header of file; result - offset of first IFD
        int offset = reader.parseHeader();
        reader.seek(offset);

        // First IFD contains main description (like orientation, exifIfdOffset...),
        // while the JPEG image is described in the sub IFDs.
        IfdEntries rawSubIfd = reader.getEntries();

        // Get orientation, Exif IFD offset, DateTime location and sub IFDs offset
        int lowResOrientation = rawSubIfd.get(274); // Orientation
        int exifIfdOffset = rawSubIfd.get(34665); // Exif IFD pointer
        int dateTimeOffset = rawSubIfd.get(306); // DateTime
        int dateTimeSize = rawSubIfd.getCount(306);
        int subFileOffset = rawSubIfd.get(330); // SubIFDs

        // Navigate to first IFD in sub file
        reader.seek(subFileOffset);

        // Get two offsets for two subIfd structures
        int mainSubIfdOffset = reader.readInt();
        int reducedSubIfdOffset = reader.readInt();

        // Get data from sub IFDs (IFD entries)
        reader.seek(reducedSubIfdOffset);
        IfdEntries zeroSubIfd = reader.getEntries();
        int imageWidth = zeroSubIfd.get(256);
        int imageLength = zeroSubIfd.get(257);

        reader.seek(mainSubIfdOffset);
        IfdEntries firstSubIfd = reader.getEntries();

        // Store size and resolution of JPEG image
        image = new RawImageInfo(
                imageWidth,
                imageLength,
                lowResOrientation,
                firstSubIfd.get(513), // JPEG starts here
                firstSubIfd.get(514)); // JPEG size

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
