/*
 * Holds the in-memory list of a catalog's images, a filtered and sorted view of that list, and a
 * load state that notifies registered listeners on each change. Subclasses read from the external
 * FileInterface and the internal File and fill mAllImages in loadImages. The filtered view stays
 * empty until filterImages is called and is rebuilt on each call. Entering STATE_PRE_LOADED sorts
 * the full list by name before listeners are told.
 */
package com.obvatra.pickitall.common.catalog.model;

import android.content.Context;

import com.obvatra.pickitall.common.catalog.StateChangeListener;
import com.obvatra.pickitall.common.filter.Filters;
import com.obvatra.pickitall.utils.ImageUtils;
import com.obvatra.pickitall.utils.file.FileInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class Catalog<T extends Image> {
    public static final int STATE_NOT_LOADED = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_PRE_LOADED = 2;
    public static final int STATE_FULLY_LOADED = 3;

    protected Context context;
    protected FileInterface mExternalFile;
    protected File mInternalFile;

    /**
     * mState starts at 0, equal to STATE_NOT_LOADED, so the constructor's
     * setState(STATE_NOT_LOADED) changes nothing and notifies nobody.
     */
    private int mState;
    private String mName;

    protected int renderSize;
    protected int pickedCount;

    private List<StateChangeListener> mStateListeners = new ArrayList<>();
    protected List<T> mAllImages = new ArrayList<>();
    /**
     * Derived view over mAllImages; only filterImages fills it, and reset clears it along with the
     * full list.
     */
    private List<T> mFilterImages = new ArrayList<>();

    public Catalog(Context context, String name, FileInterface file, File internalFile) {
        this.context = context;
        mName = name;
        mExternalFile = file;
        mInternalFile = internalFile;

        setState(STATE_NOT_LOADED);
    }

    public String getName() {
        return mName;
    }

    public String getKey() {
        return mName;
    }

    public abstract void copyToInternal();

    public abstract void loadImages();

    public abstract void loadDetails();

    public abstract void fillFilesToUpload(ArrayList<File> files);

    public abstract boolean updateImageRating(T image, int rating);

    public abstract boolean updateImageStatus(T image, int status);

    public abstract boolean isValid();

    public void reset() {
        mAllImages.clear();
        mFilterImages.clear();
    }

    /**
     * Rebuilds the view from scratch: it clears it, keeps each image whose passFilter accepts the
     * filter in mAllImages order, then sorts, so repeating the call with the same filter gives the
     * same result.
     */
    public void filterImages(Filters filter) {
        mFilterImages.clear();

        for (T image : mAllImages) {
            if (image.passFilter(filter)) {
                mFilterImages.add(image);
            }
        }

        sortImages(filter);
    }

    public void sortImages(Filters filter) {
        // Sort type 0 orders by date; any other value, such as 1 or 5, orders by name.
        if (filter.getSortType() == 0) {
            ImageUtils.sortImagesByDate(mFilterImages);
        } else {
            ImageUtils.sortImagesByName(mFilterImages);
        }
    }

    public T getImage(int pos) {
        // Out-of-range positions return null instead of throwing; on an empty list size()-1 is -1,
        // so every position returns null.
        if (pos < 0 || pos > mAllImages.size()-1) {
            return null;
        }

        return mAllImages.get(pos);
    }

    int getImagesCount() {
        return mAllImages.size();
    }

    public T getFilterImage(int pos) {
        if (pos < 0 || pos > mFilterImages.size()-1) {
            return null;
        }

        return mFilterImages.get(pos);
    }

    public int getFilterImagesCount() {
        return mFilterImages.size();
    }

    /**
     * Counts on demand with Image.isPicked, so a rated but unpicked image counts too; it does not
     * read or update the pickedCount field.
     */
    int getPickedImagesCount() {
        int count = 0;
        for (T image : mAllImages) {
            if (image.isPicked()) {
                count++;
            }
        }

        return count;
    }

    /**
     * Setting the current state again is a no-op, so listeners hear only real transitions, on
     * whatever thread calls setState.
     */
    public void setState(int state) {
        if (state != mState) {
            mState = state;
            // The sort runs before the listeners loop, so any listener reacting to PRE_LOADED
            // already sees mAllImages in name order.
            if (mState == STATE_PRE_LOADED) {
                ImageUtils.sortImagesByName(mAllImages);
            }

            for (StateChangeListener listener : mStateListeners) {
                listener.onStateChanged(state);
            }
        }
    }

    public int getState() {
        return mState;
    }

    /**
     * There is no duplicate check: a listener added twice is notified twice per change, and one
     * removeStateListener call removes only one of those entries.
     */
    public void addStateListener(StateChangeListener listener) {
        mStateListeners.add(listener);
    }

    public void removeStateListener(StateChangeListener listener) {
        mStateListeners.remove(listener);
    }

    public Context getContext() {
        return context;
    }
}
