/*
 * Draws one catalog row and forwards its clicks to OnCatalogClickListener. update fills the text,
 * counts, progress bar and lock state, then the cover. It also rebinds the click listeners to the
 * given file, because holders are reused across positions. The cover loads through
 * BitmapAsyncLoader on the listener's worker thread. coverPath, coverLoader and coverBitmap track
 * the current image: rebinding to the same path keeps it, and a new path cancels the old load and
 * recycles the old bitmap. destroy releases both when the row is finished.
 */
package com.obvatra.pickitall.ui.launch.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvatra.pickitall.R;
import com.obvatra.pickitall.common.catalog.model.CatalogFile;
import com.obvatra.pickitall.utils.ImageUtils;
import com.obvatra.pickitall.utils.bitmap.BitmapAsyncLoader;
import com.obvatra.pickitall.utils.bitmap.BitmapData;
import com.obvatra.pickitall.utils.bitmap.BitmapGetter;
import com.obvatra.pickitall.utils.bitmap.BitmapLoadListener;
import com.obvatra.pickitall.utils.bitmap.LoadOptions;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CatalogViewHolder extends RecyclerView.ViewHolder {

    /**
     * Day and month only, for example 5 March prints as 05.03.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM");

    private Context mContext;
    private OnCatalogClickListener mListener;

    private View main;
    private ImageView coverView;
    private TextView dateView;
    private TextView nameView;
    private TextView renderView;
    private ImageView storageIcon;
    private TextView pickView;
    private ProgressBar progressView;
    private View uploadView;
    private View deleteView;

    private ImageView lockView;

    /**
     * Path of the cover shown or loading. updateImage compares against it to skip reloading the
     * same image.
     */
    private String coverPath;
    private BitmapAsyncLoader coverLoader;
    private Bitmap coverBitmap;

    public CatalogViewHolder(View itemView, OnCatalogClickListener listener) {
        super(itemView);
        mContext = itemView.getContext();
        mListener = listener;

        main = itemView.findViewById(R.id.catalog_main);
        coverView = (ImageView) itemView.findViewById(R.id.catalog_image);
        dateView = (TextView) itemView.findViewById(R.id.catalog_date);
        nameView = (TextView) itemView.findViewById(R.id.catalog_name);
        renderView = (TextView) itemView.findViewById(R.id.catalog_render);
        storageIcon = (ImageView) itemView.findViewById(R.id.catalog_storage_icon);
        pickView = (TextView) itemView.findViewById(R.id.catalog_storage_count);
        progressView = (ProgressBar) itemView.findViewById(R.id.catalog_progress);
        uploadView = itemView.findViewById(R.id.catalog_action_upload);
        deleteView = itemView.findViewById(R.id.catalog_action_delete);

        lockView = (ImageView) itemView.findViewById(R.id.catalog_lock);
    }

    public void update(final CatalogFile file) {
        updateInfo(file);
        updateCounts(file);
        updateLocked(file);
        updateImage(file.coverPath);

        // One listener serves three views and tells them apart by identity. It is rebuilt on every
        // update, so a recycled holder acts on its current file.
        final View.OnClickListener l = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v == main) {
                    mListener.onCatalogClick(file);
                } else if (v == uploadView) {
                    mListener.uploadCatalog(file);
                } else if (v == deleteView) {
                    mListener.deleteCatalog(file);
                }
            }
        };
        main.setOnClickListener(l);
        uploadView.setOnClickListener(l);
        // Demo catalogs hide the delete button, and its listener is set only when the button is
        // visible.
        if (file.isDemo) {
            deleteView.setVisibility(View.GONE);
        } else {
            deleteView.setVisibility(View.VISIBLE);
            deleteView.setOnClickListener(l);
        }
        main.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mListener.onCatalogLongClick(file);
                return true;
            }
        });
    }

    private void updateInfo(final CatalogFile file) {
        nameView.setText(file.name);
        // Demo rows repeat the name in the date field and show no storage icon. Other rows show
        // the formatted time and a phone icon for internal storage, or an SD icon otherwise.
        if (file.isDemo) {
            dateView.setText(file.name);
            storageIcon.setVisibility(View.GONE);
        } else {
            dateView.setText(DATE_FORMAT.format(new Date(file.time)));
            storageIcon.setVisibility(View.VISIBLE);
            storageIcon.setImageResource(file.internal ? R.drawable.svg_cellphone : R.drawable.svg_sd);
        }
        // A render size of zero or below hides the label.
        if (file.renderSize <= 0) {
            renderView.setVisibility(View.GONE);
        } else {
            renderView.setVisibility(View.VISIBLE);
            renderView.setText(mContext.getString(R.string.catalog_render, file.renderSize));
        }
    }

    private void updateCounts(final CatalogFile file) {
        final int total = file.imagesCount;
        final int picked = file.pickedCount;
        final String pickSuccess = mContext.getString(R.string.catalog_item_picked, picked, total);

        final SpannableStringBuilder ssb = new SpannableStringBuilder(pickSuccess);
        final ForegroundColorSpan fcs = new ForegroundColorSpan(mContext.getResources().getColor(R.color.catalog_progress));
        // The colour covers as many leading characters as picked has digits; for picked = 12 that
        // is the first 2. The number is coloured only if catalog_item_picked puts the picked count
        // first.
        ssb.setSpan(fcs, 0, String.valueOf(picked).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        pickView.setText(ssb);
        // With 12 picked out of 48, the bar fills a quarter.
        progressView.setMax(total);
        progressView.setProgress(picked);
    }

    private void updateLocked(final CatalogFile file) {
        // A row is locked when the catalog is not free and there is no licence. It is then faded
        // to 25% opacity; INVISIBLE keeps the lock icon's space in the layout.
        boolean locked = (!file.isFree()) && !mListener.isLicensed();
        lockView.setVisibility(locked ? View.VISIBLE : View.INVISIBLE);
        main.setAlpha(locked ? 0.25f : 1f);
    }

    private void updateImage(final String path) {
        // TextUtils.equals treats two nulls as equal, so rebinding with an unchanged path, null
        // included, keeps the current bitmap and loader.
        if (!TextUtils.equals(coverPath, path)) {
            coverPath = path;
            if (coverLoader != null) {
                coverLoader.cancel();
                coverLoader = null;
            }

            // The view is cleared before the old bitmap is recycled, so it never draws a recycled
            // bitmap.
            coverView.setImageBitmap(null);

            if (coverBitmap != null) {
                recycleBitmap(coverBitmap);
                coverBitmap = null;
            }

            // A null path leaves the cover empty.
            if (path != null) {
                BitmapGetter getter = new BitmapGetter() {

                    @Override
                    public BitmapData getBitmap(LoadOptions o) {
                        // The getter ignores LoadOptions and always reports rotation 0; a failed
                        // decode returns null.
                        Bitmap bmp = ImageUtils.getBitmap(path);
                        return bmp != null ? new BitmapData(bmp, 0f) : null;
                    }
                };
                coverLoader = new BitmapAsyncLoader(getter, null, mListener.getThread(), new BitmapLoadListener() {

                    @Override
                    public void onLoaded(BitmapData data) {
                        // A null result is dropped, leaving the cover empty.
                        if (data != null) {
                            updateBitmap(data);
                        }
                    }
                });
            }
        }
    }

    private void updateBitmap(BitmapData data) {
        // The bitmap is kept so it can be recycled when the path changes or the holder is
        // destroyed.
        coverBitmap = data.bitmap;
        coverView.setImageBitmap(coverBitmap);
        coverView.setRotation(data.rotation);
    }

    private void recycleBitmap(final Bitmap bmp) {
        // Recycling runs on the shared worker thread when there is one, otherwise right here.
        if (mListener.getThread() != null) {
            mListener.getThread().runTask(new Runnable() {

                @Override
                public void run() {
                    ImageUtils.recycleBitmap(bmp);
                }
            }, null);
        } else {
            ImageUtils.recycleBitmap(bmp);
        }
    }

    public void destroy() {
        if (coverLoader != null) {
            coverLoader.cancel();
            coverLoader = null;
        }
        if (coverBitmap != null) {
            recycleBitmap(coverBitmap);
            coverBitmap = null;
        }
    }
}
