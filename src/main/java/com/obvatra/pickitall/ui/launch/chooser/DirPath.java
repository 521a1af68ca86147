/*
 * Describes a directory the user picked, either a filesystem folder or a storage-access tree URI,
 * as four strings. The private constructor is reached only through fromFile and fromContentUri,
 * which split the path differently. Instances travel between activities as Intent extras through
 * the Parcel methods, and all fields are strings, so Java serialization also works.
 */
package com.obvatra.pickitall.ui.launch.chooser;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.obvatra.pickitall.utils.Utils;
import com.obvatra.pickitall.utils.storage.Storage;

import java.io.File;
import java.io.Serializable;

public class DirPath implements Parcelable, Serializable {

    /**
     * Storage label: the Storage display name for files, or the text before the first colon of a
     * decoded content URI segment.
     */
    public final String storage;
    /**
     * Full path to directory
     */
    public final String path;

    /**
     * The whole file path for files, or the whole decoded last URI segment for content URIs.
     */
    public final String fullName;

    /**
     * Directory name
     */
    public final String shortName;

    private DirPath(String storage, String path, String fullName, String shortName) {
        this.storage = storage;
        this.path = path;
        this.fullName = fullName;
        this.shortName = shortName;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so changing the order or count
     * in one method requires the same change in the other.
     */
    public DirPath(Parcel parcel) {
        storage = parcel.readString();
        path = parcel.readString();
        fullName = parcel.readString();
        shortName = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(storage);
        parcel.writeString(path);
        parcel.writeString(fullName);
        parcel.writeString(shortName);
    }

    public static final Creator<DirPath> CREATOR = new Creator<DirPath>() {
        public DirPath createFromParcel(Parcel in) {
            return new DirPath(in);
        }

        public DirPath[] newArray(int size) {
            return new DirPath[size];
        }
    };

    /**
     * Splits the last decoded URI segment at the first colon. If it decodes to
     * "primary:DCIM/Camera", storage is "primary", fullName is the whole segment and shortName is
     * "Camera". A segment with no colon gives an empty storage. The path keeps the full raw URI
     * string.
     */
    public static DirPath fromContentUri(Uri uri) {
        String path = uri.toString();
        // The segment is cut from the raw, still-encoded URI, so encoded slashes inside a document
        // id stay in this segment until decoded on the next line.
        String fullName = path.substring(path.lastIndexOf(File.separator) + 1);
        fullName = Utils.decodeURL(fullName);

        int sepIndex = fullName.indexOf(":");
        // With no colon, sepIndex is -1, and Math.max turns it into 0, giving an empty storage
        // name instead of throwing.
        String storageName = fullName.substring(0, Math.max(sepIndex, 0));
        String shortName = "";
        // When there is no colon, sepIndex + 1 is 0 and shortName starts as the whole decoded
        // segment.
        if (fullName.length() > sepIndex) {
            shortName = fullName.substring(sepIndex + 1);
            sepIndex = shortName.lastIndexOf(File.separator);
            // A slash at index 0 is not stripped, because only positions above 0 trigger the cut.
            if (sepIndex > 0) {
                shortName = shortName.substring(sepIndex + 1);
            }
        }
        return new DirPath(storageName, path, fullName, shortName);
    }

    /**
     * For "/storage/emulated/0/DCIM", path and fullName are that whole string and shortName is
     * "DCIM"; the storage name comes from the Storage that holds the file.
     */
    public static DirPath fromFile(Context context, Storage storage, File file) {
        String path = file.getPath();
        String storageName = storage.getName(context);
        String fullName = path;
        String shortName = path.substring(path.lastIndexOf(File.separator) + 1);
        return new DirPath(storageName, path, fullName, shortName);
    }
}
