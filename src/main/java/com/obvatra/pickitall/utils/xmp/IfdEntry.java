/*
 * Parses one 12-byte TIFF directory entry: a tag id, a type, a count and a four-byte value or
 * offset. For the rational types, readData follows the offset and computes the
 * numerator-over-denominator quotient.
 */
package com.obvatra.pickitall.utils.xmp;

import java.io.IOException;

public class IfdEntry {

    public final short tagId;
    public final short tagType;
    public final int count;
    public final int tagValue;

    private float rational;

    IfdEntry(RAFReader reader) throws IOException {
        this.tagId = reader.readShort();
        this.tagType = reader.readShort();
        this.count = reader.readInt();
        // Short values held in the field fill its first two bytes in either byte order.
        if (tagType == 3 && count <= 2) {
            this.tagValue = reader.readShort() & 0xFFFF;
            reader.readShort();
        } else {
            this.tagValue = reader.readInt();
        }
    }

    @Override
    public String toString() {
        return "entry 0x" + Integer.toHexString(tagId & 0xFFFF)
                + " tagType " + tagType + " value " + tagValue;
    }

    /**
     * Seeks to the stored offset and leaves the reader just after the two ints it reads, so
     * callers must reposition before reading more entries. For any other type, rational stays 0.
     */
    public void readData(RAFReader reader) throws Exception {
        if (tagValue > 0 && (tagType == 5 || tagType == 10)) {
            reader.seek(tagValue);
            rational = (float) reader.readInt() / reader.readInt();
        }
    }

    public float getRational() {
        return rational;
    }

}
