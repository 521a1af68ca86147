/*
 * Wraps an ImageView and loads one Image at a time into it with BitmapAsyncLoader, owning the
 * bitmap it shows. updateImage cancels the previous load, clears the view and recycles the old
 * bitmap, then starts a new load whose result becomes the shown bitmap. destroy does the same
 * teardown without starting a new load. setMatrixBitmap and restoreBitmap swap in a temporary
 * bitmap with matrix scaling and later put the owned one back. Recycling runs on the IThread from
 * setThread when one is set, otherwise on the calling thread.
 */
package com.obvatra.pickitall.ui.view;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.obvatra.pickitall.common.catalog.model.Image;
import com.obvatra.pickitall.utils.ImageUtils;
import com.obvatra.pickitall.utils.bitmap.BitmapAsyncLoader;
import com.obvatra.pickitall.utils.bitmap.BitmapData;
import com.obvatra.pickitall.utils.bitmap.BitmapLoadListener;
import com.obvatra.pickitall.utils.bitmap.LoadOptions;
import com.obvatra.pickitall.utils.thread.CompleteListener;
import com.obvatra.pickitall.utils.thread.IThread;

public class AdobeImageViewHolder {

    private ImageView mView;
    private Image mCurrentImage;
    private BitmapAsyncLoader mImageLoader;
    private Bitmap mBitmap;
    private ImageView.ScaleType mScaleType;
    private IThread thread;

    public AdobeImageViewHolder(ImageView view) {
        mView = view;
    }

    public void setThread(IThread thread) {
        this.thread = thread;
    }

    public ImageView getView() {
        return mView;
    }


    public void updateImage(Image newImage,
                            LoadOptions loadOptions) {
        updateImage(newImage, loadOptions, null);
    }

    public void updateImage(Image newImage,
                            LoadOptions loadOptions,
                            final CompleteListener listener) {
        // The check is by reference, so an equal but distinct Image object still reloads.
        if (mCurrentImage == newImage) {
            return;
        }

        mCurrentImage = newImage;

        if (mImageLoader != null) {
            mImageLoader.cancel();
            mImageLoader = null;
        }

        // The view is cleared before the old bitmap is recycled, so it never holds a recycled
        // bitmap.
        mView.setImageBitmap(null);
        if (mBitmap != null) {
            recycleBitmap(mBitmap);
            mBitmap = null;
        }

        mImageLoader = new BitmapAsyncLoader(newImage,
                loadOptions,
                thread,
                new BitmapLoadListener() {

            @Override
            public void onLoaded(BitmapData bitmapData) {
                // The listener runs before the bitmap is set, and it also runs when the load
                // yields no data.
                if (listener != null) {
                    listener.complete();
                }
                if (bitmapData != null) {
                    updateBitmap(bitmapData);
                }
            }

        });
    }

    public void destroy() {
        if (mImageLoader != null) {
            mImageLoader.cancel();
            mImageLoader = null;
        }

        if (mBitmap != null) {
            recycleBitmap(mBitmap);
            mBitmap = null;
        }
        mCurrentImage = null;
    }

    private void updateBitmap(BitmapData bitmapData) {
        mBitmap = bitmapData.bitmap;
        mView.setImageBitmap(mBitmap);
        mView.setRotation(bitmapData.rotation);
    }

    public void setMatrixBitmap(Bitmap bitmap) {
        // Saves the current scale type for restoreBitmap. Calling this twice in a row saves
        // MATRIX, so a later restore keeps matrix scaling.
        mScaleType = mView.getScaleType();
        mView.setScaleType(ImageView.ScaleType.MATRIX);
        mView.setImageBitmap(bitmap);
    }

    public void restoreBitmap() {
        mView.setScaleType(mScaleType);
        // Shows the owned bitmap again; it is null while a load is still pending.
        mView.setImageBitmap(mBitmap);
    }

    private void recycleBitmap(final Bitmap bitmap) {
        if (thread != null) {
            thread.runTask(new Runnable() {
                @Override
                public void run() {
                    ImageUtils.recycleBitmap(bitmap);
                }
            }, null);
        } else {
            ImageUtils.recycleBitmap(bitmap);
        }
    }

}
