package com.obvatra.pickitall.common.catalog.model.xmp.raw;

import android.content.Context;

import com.obvatra.pickitall.utils.file.FileInterface;
import com.obvatra.pickitall.utils.raw.RawUtils;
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
        int lowResOrientation = rawSubIfd.get(RawUtils.TAG_ORIENTATION);
        int exifIfdOffset = rawSubIfd.get(RawUtils.TAG_EXIF_OFFSET);
        int dateTimeOffset = rawSubIfd.get(RawUtils.TAG_DATETIME);
        int dateTimeSize = rawSubIfd.getCount(RawUtils.TAG_DATETIME);
        int subFileOffset = rawSubIfd.get(330); // SubIFDs

        // Navigate to first IFD in sub file
        reader.seek(subFileOffset);

        // Get two offsets for two subIfd structures
        int mainSubIfdOffset = reader.readInt();
        int reducedSubIfdOffset = reader.readInt();

        // Get data from sub IFDs (IFD entries)
        reader.seek(reducedSubIfdOffset);
        IfdEntries zeroSubIfd = reader.getEntries();
        int imageWidth = zeroSubIfd.get(RawUtils.TAG_WIDTH);
        int imageLength = zeroSubIfd.get(RawUtils.TAG_HEIGHT);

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
