/*
 * Builds catalog fixtures in code: JPEG bytes from a one-colour bitmap, JPEGs with EXIF set
 * through ExifInterface, XMP sidecar text, a Lightroom-style SQLite catalog with preview files,
 * and RAW files laid out as TIFF byte arrays. The Tiff helper appends blocks to one buffer, and
 * each call returns the offset where its block starts. So data blocks and sub IFDs must be written
 * before the IFD that points at them. root is called last to put the IFD0 offset into the header.
 */
package com.obvatra.pickitall.catalog;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Small catalog folders made in code: JPEGs with EXIF, XMP sidecars, a Lightroom catalog with
 * its previews, and RAW files as minimal TIFFs.
 */
final class TestFiles {

    /**
     * Shared capture date in the EXIF "yyyy:MM:dd HH:mm:ss" layout, written by jpegWithExif and
     * into each RAW's IFD0. Its 19 characters plus the NUL added by ascii give the count 20 used
     * with tag 306.
     */
    static final String DATE = "2015:06:11 10:07:00";

    private TestFiles() {
    }

    /**
     * Encodes a bitmap filled with one colour as JPEG at quality 80 and returns the bytes; nothing
     * is written to disk. Callers use 64 x 48, the size the RAW IFDs and the preview header also
     * state.
     */
    static byte[] jpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(60, 120, 90));
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
        return os.toByteArray();
    }

    static File write(File file, byte[] data) throws IOException {
        // Creates missing parent folders first, so callers can pass nested paths such as the
        // preview path inside the .lrdata folder.
        file.getParentFile().mkdirs();
        FileOutputStream os = new FileOutputStream(file);
        os.write(data);
        os.close();
        return file;
    }

    /** A JPEG with date, ISO, aperture and the given exposure time in its EXIF. */
    static File jpegWithExif(File file, String exposure) throws IOException {
        // ExifInterface edits an existing file, so a plain JPEG must be on disk before the tags
        // are set; saveAttributes then rewrites that file in place.
        write(file, jpeg(64, 48));
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_DATETIME, DATE);
        exif.setAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS, "200");
        exif.setAttribute(ExifInterface.TAG_F_NUMBER, "2.8");
        exif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, exposure);
        exif.saveAttributes();
        return file;
    }

    static File xmp(File file, String label, int rating) throws IOException {
        // Writes a one-element XMP packet whose rdf:Description carries the label and rating as
        // attributes, inserted as given and encoded as UTF-8.
        return write(file, ("<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF"
                + " xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"><rdf:Description rdf:about=\"\""
                + " xmlns:xmp=\"http://ns.adobe.com/xap/1.0/\" xmp:Label=\"" + label + "\" xmp:Rating=\""
                + rating + "\"/></rdf:RDF></x:xmpmeta>").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A folder with "My Photos.lrcat" holding two images (the first picked) and "My
     * Photos.lrdata" with one .lrprev each: a JSON header section and one JPEG level.
     */
    static File lightroom(File dir) throws IOException {
        dir.mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dir, "My Photos.lrcat"), null);
        db.execSQL("CREATE TABLE Adobe_images (id_local INTEGER PRIMARY KEY, rootFile INTEGER, colorLabels,"
                + " pick, rating, orientation, captureTime, aspectRatioCache)");
        db.execSQL("CREATE TABLE AgLibraryFile (id_local INTEGER PRIMARY KEY, id_global, baseName)");
        db.execSQL("CREATE TABLE Adobe_imageDevelopSettings (image INTEGER, digest)");
        db.execSQL("CREATE TABLE AgHarvestedExifMetadata (image INTEGER, aperture, isoSpeedRating, shutterSpeed)");
        db.execSQL("CREATE TABLE Adobe_variablesTable (name, value)");
        // The preview size variable is stored as the text "1440.0", not as a number.
        db.execSQL("INSERT INTO Adobe_variablesTable VALUES (?, ?)", new Object[]{"AgPreviewBuilder_standardSize", "1440.0"});
        // For i = 1 and 2, file rows get id_local 11 and 12 with global ids A1B2C3D1 and A1B2C3D2.
        // Image rows link to them through rootFile = 10 + i. Only image 1 gets pick 1, and the
        // capture times fall on the 11th and the 12th.
        for (int i = 1; i <= 2; i++) {
            String global = "A1B2C3D" + i;
            db.execSQL("INSERT INTO AgLibraryFile VALUES (?, ?, ?)", new Object[]{10 + i, global, "IMG_" + i});
            db.execSQL("INSERT INTO Adobe_images VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                    new Object[]{i, 10 + i, "", i == 1 ? 1 : 0, 0, "AB", "2015-06-1" + i + "T10:07:00", 1.5});
            db.execSQL("INSERT INTO Adobe_imageDevelopSettings VALUES (?, ?)", new Object[]{i, "d41d8"});
            db.execSQL("INSERT INTO AgHarvestedExifMetadata VALUES (?, ?, ?, ?)", new Object[]{i, 5.0, 400, 6.0});
            // The preview name joins the file's global id and the develop digest, e.g.
            // A1B2C3D1-d41d8.lrprev. Both previews land in a/A1B2, which matches the first four
            // characters of both ids.
            String guid = global + "-d41d8";
            write(new File(dir, "My Photos.lrdata/a/A1B2/" + guid + ".lrprev"), lrprev());
        }
        db.close();
        return dir;
    }

    private static byte[] lrprev() {
        // The header lists one level of 64 x 48, the size of the JPEG section that follows.
        byte[] header = "header = {\n\tlevels = {\n\t\t{\n\t\t\theight = 48,\n\t\t\twidth = 64,\n\t\t},\n\t},\n}"
                .getBytes(StandardCharsets.UTF_8);
        byte[] image = jpeg(64, 48);
        // Each section has a 32-byte header: the "AgHg" marker, 32 as a short, a zero short, the
        // section length and two zero longs (4 + 2 + 2 + 8 + 8 + 8). So 2 * 32 plus both section
        // lengths fills the buffer exactly, and array() returns no slack.
        ByteBuffer b = ByteBuffer.allocate(2 * 32 + header.length + image.length).order(ByteOrder.BIG_ENDIAN);
        for (byte[] section : new byte[][]{header, image}) {
            b.put("AgHg".getBytes(StandardCharsets.US_ASCII)).putShort((short) 32).putShort((short) 0)
                    .putLong(section.length).putLong(0).putLong(0).put(section);
        }
        return b.array();
    }

    /** Canon: IFD0 holds the embedded JPEG (strip offset and count) and the EXIF pointer. */
    static byte[] cr2(byte[] image) {
        // Each offset is known only once its block is in the buffer, so blocks come before the IFD
        // that points at them. IFD0 goes last, and root links it from the header. Entries read
        // {tag, TIFF type, count, value or offset}.
        Tiff t = new Tiff(ByteOrder.LITTLE_ENDIAN);
        int date = t.put(ascii(DATE));
        int jpeg = t.put(image);
        int exif = t.exif();
        return t.root(t.ifd(new int[][]{{256, 4, 1, 64}, {257, 4, 1, 48}, {273, 4, 1, jpeg}, {274, 3, 1, 1},
                {279, 4, 1, image.length}, {306, 2, 20, date}, {34665, 4, 1, exif}}));
    }

    /** Nikon, big-endian: the JPEG lies in the first sub IFD, the size in the second. */
    static byte[] nef(byte[] image) {
        Tiff t = new Tiff(ByteOrder.BIG_ENDIAN);
        int date = t.put(ascii(DATE));
        int jpeg = t.put(image);
        int exif = t.exif();
        int main = t.ifd(new int[][]{{513, 4, 1, jpeg}, {514, 4, 1, image.length}});
        int reduced = t.ifd(new int[][]{{256, 4, 1, 64}, {257, 3, 1, 48}});
        // ints writes the two sub IFD offsets as a LONG array, and tag 330 with count 2 points at
        // it.
        int subs = t.ints(main, reduced);
        return t.root(t.ifd(new int[][]{{274, 3, 1, 1}, {306, 2, 20, date}, {330, 4, 2, subs}, {34665, 4, 1, exif}}));
    }

    /** Sony: IFD0 holds the preview JPEG (offset and length, no size) beside three sub IFDs. */
    static byte[] arw(byte[] image) {
        Tiff t = new Tiff(ByteOrder.LITTLE_ENDIAN);
        int date = t.put(ascii(DATE));
        int jpeg = t.put(image);
        int exif = t.exif();
        // Three empty sub IFDs (no entries, next offset 0) are written only to be listed, and
        // count 3 on tag 330 matches them.
        int subs = t.ints(t.ifd(), t.ifd(), t.ifd());
        return t.root(t.ifd(new int[][]{{274, 3, 1, 1}, {306, 2, 20, date}, {330, 4, 3, subs}, {513, 4, 1, jpeg},
                {514, 4, 1, image.length}, {34665, 4, 1, exif}}));
    }

    private static byte[] ascii(String text) {
        // TIFF ASCII values end in NUL, so DATE becomes 20 bytes.
        return (text + "\0").getBytes(StandardCharsets.US_ASCII);
    }

    /** Writes data blocks and IFDs one after another; each call returns the block's offset. */
    private static final class Tiff {
        /**
         * Fixed 256 KiB buffer: if the total content, the embedded JPEG included, goes past it,
         * put throws BufferOverflowException.
         */
        final ByteBuffer b = ByteBuffer.allocate(256 * 1024);

        Tiff(ByteOrder order) {
            // The 8-byte TIFF header holds the byte-order mark, 42 in that order, and a zero
            // placeholder at offset 4 for the IFD0 offset that root fills in.
            b.order(order).put((order == ByteOrder.LITTLE_ENDIAN ? "II" : "MM").getBytes(StandardCharsets.US_ASCII))
                    .putShort((short) 42).putInt(0);
        }

        int put(byte[] data) {
            int at = b.position();
            b.put(data);
            return at;
        }

        int ints(int... values) {
            int at = b.position();
            for (int v : values) {
                b.putInt(v);
            }
            return at;
        }

        /** ExposureTime 1/250, FNumber 28/10, ISO 200. */
        int exif() {
            // Rationals are numerator and denominator pairs, written first so the entries can hold
            // their offsets; ISO 200 fits inline as a SHORT.
            int time = ints(1, 250);
            int number = ints(28, 10);
            return ifd(new int[][]{{33434, 5, 1, time}, {33437, 5, 1, number}, {34855, 3, 1, 200}});
        }

        /**
         * Each entry takes 12 bytes and the IFD ends with a zero next-IFD offset, so n entries
         * take 2 + 12n + 4 bytes, e.g. 90 for the seven-entry CR2 IFD0.
         */
        int ifd(int[]... entries) {
            int at = b.position();
            b.putShort((short) entries.length);
            for (int[] e : entries) {
                b.putShort((short) e[0]).putShort((short) e[1]).putInt(e[2]);
                // A SHORT value sits in the first two bytes of the four-byte value field whatever
                // the byte order. So it is written as a short plus two zero bytes instead of one
                // int.
                if (e[1] == 3) {
                    b.putShort((short) e[3]).putShort((short) 0);
                } else {
                    b.putInt(e[3]);
                }
            }
            b.putInt(0);
            return at;
        }

        byte[] root(int ifd0) {
            // The absolute putInt sets offset 4 without moving the position, and the copy is cut
            // at the position, which drops the unused rest of the buffer.
            b.putInt(4, ifd0);
            return Arrays.copyOf(b.array(), b.position());
        }
    }
}
