/*
 * Moves an image's pick status and rating between the image object and an XMP sidecar file. read
 * parses the file and maps its Label and Rating properties onto IXmpWrite. write parses the
 * existing file or starts from empty metadata, sets those two properties from IXmpRead, and
 * rewrites the whole file. Errors are printed and not rethrown.
 */
package com.obvatra.pickitall.utils.xmp;

import com.adobe.xmp.XMPConst;
import com.adobe.xmp.XMPMeta;
import com.adobe.xmp.XMPMetaFactory;
import com.adobe.xmp.options.SerializeOptions;
import com.obvatra.pickitall.common.catalog.model.Image;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class XmpReadWriteUtils {

    /**
     * A missing or unparseable file leaves the image's values untouched.
     */
    public static void read(IXmpWrite image, File fileXmp) {
        XMPMeta xmpMeta = null;
        try {
            if (fileXmp.exists()) {
                FileInputStream is = new FileInputStream(fileXmp);
                try {
                    xmpMeta = XMPMetaFactory.parse(is);
                } finally {
                    is.close();
                }
            }

            if (xmpMeta != null) {
                readMeta(image, xmpMeta);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Resets status to UNPICKED and rating to 0 first, so a file that lacks either property clears
     * the earlier value. Labels match without regard to case: "Red" or "Rejected" gives REJECTED,
     * "Green" or "Picked" gives PICKED, and any other label stays UNPICKED.
     */
    private static void readMeta(IXmpWrite image, XMPMeta xmpMeta) {
        image.setStatus(Image.UNPICKED);
        image.setRating(0);

        try {
            if (xmpMeta.doesPropertyExist(XMPConst.NS_XMP, "xmp:Label")) {
                String value = xmpMeta.getPropertyString(XMPConst.NS_XMP, "xmp:Label");

                if ("Rejected".equalsIgnoreCase(value)
                        || "Red".equalsIgnoreCase(value)) {
                    image.setStatus(Image.REJECTED);

                } else if ("Picked".equalsIgnoreCase(value)
                        || "Green".equalsIgnoreCase(value)) {
                    image.setStatus(Image.PICKED);

                }
            }

            if (xmpMeta.doesPropertyExist(XMPConst.NS_XMP, "xmp:Rating")) {
                int rating = xmpMeta.getPropertyInteger(XMPConst.NS_XMP, "xmp:Rating");
                image.setRating(rating);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void write(IXmpRead image, File fileXmp) {

        try {
            writeToFile(image, fileXmp);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Parsing the existing file first keeps its other properties. The compact form, without a
     * packet wrapper, then replaces the file's contents.
     */
    private static void writeToFile(IXmpRead image, File fileXmp) {

        try {
            XMPMeta xmpMeta;
            if (fileXmp.exists()) {
                FileInputStream is = new FileInputStream(fileXmp);
                try {
                    xmpMeta = XMPMetaFactory.parse(is);
                } finally {
                    is.close();
                }
            } else {
                fileXmp.createNewFile();
                xmpMeta = XMPMetaFactory.create();
            }
            writeMeta(image, xmpMeta);

            SerializeOptions options = new SerializeOptions();
            options.setUseCompactFormat(true);
            options.setOmitPacketWrapper(true);
            byte[] buffer = XMPMetaFactory.serializeToBuffer(xmpMeta, options);
            OutputStream stream = new FileOutputStream(fileXmp);
            try {
                stream.write(buffer);
            } finally {
                stream.close();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes "Green" or "Red", which readMeta maps back to the same status, and any other status
     * removes the label. The rating is always written, so a rating of 0 is stored rather than
     * removed.
     */
    private static void writeMeta(IXmpRead image, XMPMeta xmpMeta) {
        try {
            if (image.getStatus() == Image.PICKED) {
                xmpMeta.setProperty(XMPConst.NS_XMP, "xmp:Label", "Green");
            } else if (image.getStatus() == Image.REJECTED) {
                xmpMeta.setProperty(XMPConst.NS_XMP, "xmp:Label", "Red");
            } else {
                xmpMeta.deleteProperty(XMPConst.NS_XMP, "xmp:Label");
            }
            xmpMeta.setPropertyInteger(XMPConst.NS_XMP, "xmp:Rating", image.getRating());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
