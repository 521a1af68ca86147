package com.obvatra.pickitall.common.catalog.model.xmp.raw;

import android.content.Context;

import com.obvatra.pickitall.utils.file.FileInterface;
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

        // Get Exif IFD offset, DateTime location and sub IFDs offset
        rawSubIfd.get(274); // Orientation
        int exifIfdOffset = rawSubIfd.get(34665); // Exif IFD pointer
        int dateTimeOffset = rawSubIfd.get(306); // DateTime
        int dateTimeSize = rawSubIfd.getCount(306);
        int subFileOffset = rawSubIfd.get(330); // SubIFDs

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
