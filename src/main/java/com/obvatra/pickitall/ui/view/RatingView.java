/*
 * Five-star rating control that draws filled stars up to the current rating and sets the rating
 * from a click. The touch listener only records the x of ACTION_DOWN and lets the event go on, so
 * the click listener can map that x to a star. A listener can veto a change. onMeasure picks the
 * star size and gap, and both onDraw and the click mapping depend on them.
 */
package com.obvatra.pickitall.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obvatra.pickitall.R;

public class RatingView extends View {
    public interface OnRateChangeListener {
        boolean onRateChanged(int rating);
    }


    private OnRateChangeListener mListener;
    private int mRating;
    private Drawable mStarDrawable;
    private Drawable mStarFillDrawable;
    private int mStarSize;
    private int mStarsOffset;
    private int mTouchX;
    private boolean mResetToMax;

    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mStarDrawable = getResources().getDrawable(R.drawable.svg_star);
        mStarFillDrawable = getResources().getDrawable(R.drawable.svg_star_fill);

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mTouchX = (int) event.getX();
                }
                // Returning false leaves the event to the view's normal handling, which is what
                // delivers the click.
                return false;
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isClickable() || !isEnabled()) {
                    return;
                }
                // Each star owns its width plus the gap after it. Size 40 and gap 10 give a step
                // of 50, so x 120 maps to 120/50+1 = 3, and x 239 at the right edge maps to 5.
                int rating = mTouchX / (mStarSize + mStarsOffset) + 1;
                if (rating == -1) {
                    return;
                }
                // Clicking the current rating clears it to 0, or sets it to 5 once resetToMax has
                // been called.
                if (rating == mRating) {
                    rating = mResetToMax ? 5 : 0;
                }
                // With no listener every change is kept; otherwise the rating changes and redraws
                // only when the listener returns true.
                if (mListener == null || mListener.onRateChanged(rating)) {
                    mRating = rating;
                    invalidate();
                }
            }
        });
    }

    public void setOnRateChangeListener(OnRateChangeListener listener) {
        mListener = listener;
    }

    public void resetToMax() {
        mResetToMax = true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1 : 0.4f);
    }

    /**
     * Sets the value and redraws without calling the listener or limiting the range. Since onDraw
     * fills the first rating stars, values above 5 look like 5 and values below 1 look like none.
     */
    public void setRating(int rating) {
        mRating = rating;
        invalidate();
    }

    public int getRating() {
        return mRating;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Star size is the full height spec, with vertical padding added on top. E.g. height 40
        // gives gap 10 and width 5*40+4*10 = 240; horizontal padding is not counted. Where the
        // width spec is narrower than that, the stars shrink so that all five fit.
        mStarSize = heightSize;
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED
                && mStarSize * 5 + mStarSize / 4 * 4 > maxWidth) {
            // A sixth of the width fits five stars and four quarter-size gaps: width 180 gives
            // star 30, gap 7 and total width 150+28 = 178.
            mStarSize = maxWidth / 6;
            heightSize = mStarSize;
        }
        heightSize += getPaddingTop() + getPaddingBottom();

        mStarsOffset = mStarSize / 4;
        int widthSize = mStarSize * 5 + mStarsOffset * 4;

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Stars start at x 0, so left padding is not applied; only the top padding offsets them.
        int left = 0;
        for (int i = 0; i < 5; i++) {
            Drawable drawable = i < mRating
                    ? mStarFillDrawable
                    : mStarDrawable;
            drawable.setBounds(
                    left,
                    getPaddingTop(),
                    left + mStarSize,
                    getPaddingTop() + mStarSize);
            drawable.draw(canvas);
            left += mStarSize + mStarsOffset;
        }
    }
}
