package com.obvatra.pickitall.common.filter;

/**
 * The catalog screen's filter and sort order, one instance for the whole app. By default every
 * image passes and images are sorted by date.
 */
public class Filters {
    private static final int RATE_MIN = 0;
    private static final int RATE_MAX = 5;

    /**
     * Flags filter: 0 - picked, 1 - rejected, 2 - unflagged.
     */
    private final boolean[] mStatus = new boolean[] {true, true, true};
    private int mRateFrom = RATE_MIN;
    private int mRateTo = RATE_MAX;
    /**
     * 0 - by date, otherwise by name.
     */
    private int mSortType;

    /**
     * Hands out a copy, so the filter changes only through updateStatus.
     */
    public boolean[] getStatus() {
        return mStatus.clone();
    }

    public boolean hasStatus(int index) {
        return mStatus[index];
    }

    public void updateStatus(boolean[] status) {
        System.arraycopy(status, 0, mStatus, 0, mStatus.length);
    }

    public int getRateFrom() {
        return mRateFrom;
    }

    public int getRateTo() {
        return mRateTo;
    }

    public void updateRate(int from, int to) {
        mRateFrom = from;
        mRateTo = to;
    }

    public int getSortType() {
        return mSortType;
    }

    public void updateSortType(int type) {
        mSortType = type;
    }

    public boolean isStatusChecked() {
        for (boolean status : mStatus) {
            if (!status) {
                return true;
            }
        }
        return false;
    }

    public boolean isRateChecked() {
        return mRateFrom > RATE_MIN || mRateTo < RATE_MAX;
    }

    public boolean isActive() {
        return isStatusChecked() || isRateChecked();
    }
}
