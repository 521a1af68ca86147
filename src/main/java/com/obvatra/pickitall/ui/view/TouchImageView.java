package com.obvatra.pickitall.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Full-screen image view: the bitmap is fitted to the view, pinch zooms it and a drag pans it
 * while zoomed. Locked, it takes no gestures.
 */
public class TouchImageView extends SafeImageView {
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2.5f;

    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private final PointF mLast = new PointF();
    /**
     * Zoom relative to the fitted image; 1 is not zoomed.
     */
    private float mScale = 1f;
    private boolean mLocked;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setLocked(boolean locked) {
        mLocked = locked;
    }

    /**
     * True while zoomed in: drags pan the image then.
     */
    public boolean isActive() {
        return mScale > 1f;
    }

    /**
     * Zooms in around (x, y), or back out to the fitted image when zoomed.
     */
    public void onDoubleTap(float x, float y) {
        if (mLocked) {
            return;
        }
        if (isActive()) {
            fit();
        } else {
            zoom(DOUBLE_TAP_SCALE, x, y);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always consumed, so the rest of the gesture (and the activity's detector) keeps coming.
        if (mLocked) {
            return true;
        }
        mScaleDetector.onTouchEvent(event);
        int index = 0;
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0) {
            index = 1;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
                && isActive() && !mScaleDetector.isInProgress()) {
            mMatrix.postTranslate(event.getX() - mLast.x, event.getY() - mLast.y);
            apply();
        }
        mLast.set(event.getX(index), event.getY(index));
        return true;
    }

    private void fit() {
        Drawable drawable = getDrawable();
        int width = getWidth();
        int height = getHeight();
        mScale = 1f;
        mMatrix.reset();
        if (drawable != null && width > 0 && height > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            float scale = Math.min((float) width / drawable.getIntrinsicWidth(),
                    (float) height / drawable.getIntrinsicHeight());
            mMatrix.setScale(scale, scale);
        }
        apply();
    }

    private void zoom(float factor, float x, float y) {
        float scale = Math.max(1f, Math.min(mScale * factor, MAX_SCALE));
        mMatrix.postScale(scale / mScale, scale / mScale, x, y);
        mScale = scale;
        apply();
    }

    /**
     * Centres an image smaller than the view and keeps a larger one over the view's edges.
     */
    private void apply() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mMatrix.mapRect(rect);
            mMatrix.postTranslate(shift(rect.left, rect.right, getWidth()), shift(rect.top, rect.bottom, getHeight()));
        }
        setImageMatrix(mMatrix);
    }

    private static float shift(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        } else if (start > 0) {
            return -start;
        } else if (end < size) {
            return size - end;
        }
        return 0;
    }
}
