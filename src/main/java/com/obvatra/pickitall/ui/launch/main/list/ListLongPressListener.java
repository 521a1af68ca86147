/*
 * Turns a long press on a list thumbnail into a zoomed, draggable view of a larger bitmap, and
 * puts the thumbnail back on release. A press inside the image stores the touched point as a
 * fraction of the image and asks the callback to load a bitmap. Once the bitmap arrives, it is
 * scaled to four times the fit and placed so that point sits at the view centre. Drags move the
 * image from its last clamped position. Release clears the mode, restores the thumbnail and
 * recycles the loaded bitmap.
 */
package com.obvatra.pickitall.ui.launch.main.list;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;

import com.obvatra.pickitall.ui.view.LongPressImageView;
import com.obvatra.pickitall.utils.bitmap.BitmapData;
import com.obvatra.pickitall.utils.bitmap.BitmapLoadListener;

public class ListLongPressListener implements LongPressImageView.TouchListener {
    private boolean fullscreenMode;
    private float lastX;
    private float lastY;
    private float scale;
    private float imageWidth;
    private float imageHeight;
    private Callback callback;
    private Bitmap fullScreenBitmap;
    private int iWidth;
    private int iHeight;
    private int viewWidth;
    private int viewHeight;

    public ListLongPressListener(int iWidth, int iHeight, int viewWidth, int viewHeight, Callback callback) {
        this.callback = callback;
        this.iWidth = iWidth;
        this.iHeight = iHeight;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    @Override
    public boolean onLongPressStarted(PointF point) {
        // The image is centred in the view, so subtracting half the slack gives image coordinates;
        // a 720-wide image in a 1080 view turns a touch at 600 into 420.
        float x = point.x - (viewWidth - iWidth) / 2;
        float y = point.y - (viewHeight - iHeight) / 2;
        boolean insideImage = (x >= 0 && x <= iWidth && y >= 0 && y <= iHeight);
        if (insideImage) {
            fullscreenMode = true;

            final float xRatio = x / iWidth;
            final float yRatio = y / iHeight;

            callback.loadBitmap(new BitmapLoadListener() {
                public void onLoaded(BitmapData data) {
                    if (data != null) {
                        Bitmap bitmap = data.bitmap;
                        // The bitmap is shown only if the press is still held when loading ends;
                        // otherwise nothing will display it, so it is recycled at once.
                        if (fullscreenMode) {
                            // A second press's load may arrive while the first one's is shown.
                            if (fullScreenBitmap != null) {
                                fullScreenBitmap.recycle();
                            }
                            fullScreenBitmap = bitmap;
                            callback.setMatrixBitmap(bitmap);
                            float bWidth = bitmap.getWidth();
                            float bHeight = bitmap.getHeight();

                            // For a 1080x720 view and a 2000x1500 bitmap, min(0.54, 0.48) is 0.48,
                            // so the scale is 1.92 and the image is 3840x2880.
                            scale = Math.min(viewWidth / bWidth, viewHeight / bHeight);
                            scale = (scale * 4);
                            imageWidth = scale * bWidth;
                            imageHeight = scale * bHeight;
                            // This places the touched fraction of the scaled image at the view
                            // centre, before clamping.
                            float initX = (-imageWidth * xRatio + viewWidth / 2);
                            float initY = (-imageHeight * yRatio + viewHeight / 2);
                            updateMatrix(initX, initY);
                        } else {
                            bitmap.recycle();
                        }
                    }
                }
            });
        }
        return insideImage;
    }

    @Override
    public void onLongPressFinished() {
        // Cleared first so that a load still pending recycles its bitmap instead of showing it.
        fullscreenMode = false;
        callback.restoreBitmap();
        if (fullScreenBitmap != null) {
            fullScreenBitmap.recycle();
            fullScreenBitmap = null;
        }
    }

    @Override
    public void onDrag(float x, float y) {
        // The values are added to the last clamped translation, so they act as offsets from where
        // the image now sits.
        updateMatrix(lastX + x, lastY + y);
    }

    private void updateMatrix(float x, float y) {
        // Clamps the translation to the range from view minus image up to 0; a 3840-wide image in
        // a 1080 view keeps x between -2760 and 0.
        x = Math.max(Math.min(x, 0), viewWidth - imageWidth);
        y = Math.max(Math.min(y, 0), viewHeight - imageHeight);
        this.lastX = x;
        this.lastY = y;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(this.lastX, this.lastY);
        callback.updateImageMatrix(matrix);
    }

    @Override
    public void onClick() {
        callback.onClick();
    }

    public interface Callback {

        void updateImageMatrix(Matrix matrix);
        void setMatrixBitmap(Bitmap bitmap);
        void restoreBitmap();
        void loadBitmap(BitmapLoadListener bitmapLoadListener);
        void onClick();
    }
}
