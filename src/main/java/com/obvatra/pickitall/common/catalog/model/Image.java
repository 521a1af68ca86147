/*
 * Base type for one catalog image: it holds the pick status, star rating, capture metadata and
 * aspect ratio, decides whether the image passes a Filters selection, and hands out bitmaps
 * already turned upright. Subclasses only decode through getBitmapInternal, and getBitmap applies
 * whatever rotation that decode reports.
 */
package com.obvatra.pickitall.common.catalog.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.obvatra.pickitall.common.filter.Filters;
import com.obvatra.pickitall.utils.bitmap.BitmapData;
import com.obvatra.pickitall.utils.bitmap.BitmapGetter;
import com.obvatra.pickitall.utils.bitmap.LoadOptions;

import java.util.Date;

public abstract class Image implements BitmapGetter {
    public static final int UNPICKED = 0;
    public static final int PICKED = 1;
    public static final int REJECTED = -1;

    protected Context context;
    public String name;
    public int rating;
    public int status;
    protected String iso;
    protected String ape;
    protected String shs;

    public Date captureTime;
    public float ratio;

    public Image(Context context) {
        this.context = context;
        rating = 0;
        status = UNPICKED;
    }

    protected abstract BitmapData getBitmapInternal(LoadOptions options);

    public boolean isPicked() {
        // Any status other than UNPICKED counts, including REJECTED: status -1 with rating 0 is
        // picked, as is status 0 with rating 3.
        return status != UNPICKED || rating > 0;
    }

    public String getIso() {
        // A missing value is shown as "-" so callers never get null.
        return iso != null ? iso : "-";
    }

    public String getApe() {
        return ape != null ? ape : "-";
    }

    public String getShs() {
        return shs != null ? shs : "-";
    }

    public boolean passFilter(Filters filter) {
        boolean resultStatus;

        // filter status indices: 0 - picked, 1 - rejected, 2 - unpicked
        if (status == PICKED && filter.hasStatus(0) ||
            status == REJECTED && filter.hasStatus(1) ||
            status == UNPICKED && filter.hasStatus(2)) {

            resultStatus = true;
        } else {
            resultStatus = false;
        }

        // Both bounds are inclusive: with from 2 and to 4, ratings 2, 3 and 4 pass, and a rating
        // of 5 fails even with a matching status.
        boolean resultRating = rating >= filter.getRateFrom() && rating <= filter.getRateTo();

        return resultStatus && resultRating;
    }

    @Override
    public BitmapData getBitmap(LoadOptions options) {
        BitmapData result = getBitmapInternal(options);

        // A non-zero rotation is baked into a new bitmap, so every result returned has rotation 0;
        // data already at 0 is returned unchanged.
        if (result != null && result.rotation != 0) {
            Matrix m = new Matrix();
            m.postRotate(result.rotation);

            Bitmap bitmap = Bitmap.createBitmap(result.bitmap, 0, 0, result.bitmap.getWidth(), result.bitmap.getHeight(), m, true);
            // The decoded source is recycled to free its pixels, so only the new rotated bitmap in
            // the replacement BitmapData may be used.
            result.bitmap.recycle();

            result = new BitmapData(bitmap, 0f);
        }

        return result;
    }

    public String getName() {
        return name;
    }
}
