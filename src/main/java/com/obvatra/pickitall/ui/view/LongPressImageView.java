/*
 * Image view that tells apart a long press, a drag during a long press and a quick tap, and
 * reports each to a TouchListener. ACTION_DOWN schedules mRunnable on a Handler, and if it fires,
 * the listener decides whether long-press mode starts. Moves past the touch slop cancel a pending
 * long press and, once in long-press mode, are reported as drag deltas. UP or CANCEL ends
 * long-press mode; otherwise a short, undragged touch that ends in UP is reported as a click.
 */
package com.obvatra.pickitall.ui.view;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class LongPressImageView extends SafeImageView {
    private static final int LONG_PRESS_TIMEOUT = 500;
    private static final int TAP_TIMEOUT = 300;

    public interface TouchListener {
        public boolean onLongPressStarted(PointF downPoint);

        public void onDrag(float x, float y);

        public void onLongPressFinished();

        public void onClick();
    }


    private long mDownTime;
    private boolean mIsBeingDragged;
    private PointF mDownPoint = new PointF();
    private PointF mLastPoint = new PointF();
    private TouchListener mListener;
    private Handler mHandler;
    private boolean mIsInLongTouchMode;
    private float mTouchSlop;
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Long-press mode starts only if a listener exists and accepts. The parent is then
            // kept from intercepting later events, so a scrolling container does not take over the
            // drag.
            mIsInLongTouchMode = (mListener != null && mListener.onLongPressStarted(mDownPoint));
            if (mIsInLongTouchMode) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    };

    public LongPressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHandler = new Handler();
    }

    public void setTouchListener(TouchListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        long nowTime = System.currentTimeMillis();
        float nowX = event.getX();
        float nowY = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownTime = nowTime;
                mDownPoint.set(nowX, nowY);
                mLastPoint.set(nowX, nowY);
                mIsBeingDragged = false;
                mHandler.removeCallbacks(mRunnable);
                // This fires after 501 ms, so a touch released between 300 and 501 ms without
                // dragging reports neither a click nor a long press.
                mHandler.postDelayed(mRunnable, LONG_PRESS_TIMEOUT + 1);
                break;
            case MotionEvent.ACTION_MOVE:
                // Slop is measured from the down point, not the last point, and once it is
                // exceeded the touch counts as dragged until the next down.
                if (Math.abs(mDownPoint.x - event.getX()) > mTouchSlop
                        || Math.abs(mDownPoint.y - event.getY()) > mTouchSlop) {
                    mIsBeingDragged = true;
                    mHandler.removeCallbacks(mRunnable);
                }
                if (mIsBeingDragged && mIsInLongTouchMode && mListener != null) {
                    // Deltas are relative to the previous move: last (100,100) and now (110,95)
                    // give onDrag(10,-5).
                    mListener.onDrag(nowX - mLastPoint.x, nowY - mLastPoint.y);
                }
                mLastPoint.set(nowX, nowY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mHandler.removeCallbacks(mRunnable);
                if (mIsInLongTouchMode) {
                    mIsInLongTouchMode = false;
                    if (mListener != null) {
                        mListener.onLongPressFinished();
                    }
                } else if (!mIsBeingDragged && (nowTime - mDownTime) <= TAP_TIMEOUT) {
                    if (event.getAction() == MotionEvent.ACTION_UP && mListener != null) {
                        mListener.onClick();
                    }
                }
                break;
            default:
                break;
        }
        // Every event is consumed, so this view keeps the whole gesture.
        return true;
    }
}
