/*
 * Holds one list row: the thumbnail, the name and three text fields, the rating and the two flags.
 * layout must run before update, because update reads the viewWidth and viewHeight that layout
 * sets; the adapter calls them in that order. update fills the fields and flags and starts the
 * thumbnail load, which applies the fields again when it completes. It also installs a
 * ListLongPressListener whose callback sends zoom matrices and bitmaps to the image holder and
 * loads a larger bitmap capped by the max photo size setting.
 */
package com.obvatra.pickitall.ui.launch.main.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvatra.pickitall.R;
import com.obvatra.pickitall.common.catalog.model.Image;
import com.obvatra.pickitall.ui.view.AdobeImageViewHolder;
import com.obvatra.pickitall.ui.view.LongPressImageView;
import com.obvatra.pickitall.ui.view.RatingView;
import com.obvatra.pickitall.utils.Utils;
import com.obvatra.pickitall.utils.bitmap.BitmapAsyncLoader;
import com.obvatra.pickitall.utils.bitmap.BitmapLoadListener;
import com.obvatra.pickitall.utils.bitmap.LoadOptions;
import com.obvatra.pickitall.utils.thread.CompleteListener;

public class ListRecyclerViewHolder extends RecyclerView.ViewHolder {
    public final View itemView;
    public final AdobeImageViewHolder imageHolder;

    private Image currentImage;
    private final TextView name;
    private final TextView iso;
    private final TextView ape;
    private final TextView shs;
    /**
     * Package-visible so that the adapter can attach listeners to these controls.
     */
    final RatingView rating;
    final ImageView statusSelected;
    final ImageView statusRejected;
    private ListAdapterCallback callback;
    private int position;
    private int viewWidth;
    private int viewHeight;

    public ListRecyclerViewHolder(View itemView, ListAdapterCallback callback) {
        super(itemView);
        this.itemView = itemView;
        this.callback = callback;
        imageHolder = new AdobeImageViewHolder((ImageView) itemView.findViewById(R.id.item_image));
        imageHolder.setThread(callback.getThread());
        name = (TextView) itemView.findViewById(R.id.item_name);
        iso = (TextView) itemView.findViewById(R.id.item_iso);
        ape = (TextView) itemView.findViewById(R.id.item_ape);
        shs = (TextView) itemView.findViewById(R.id.item_shs);
        statusSelected = (ImageView) itemView.findViewById(R.id.item_status_selected);
        statusRejected = (ImageView) itemView.findViewById(R.id.item_status_rejected);
        rating = (RatingView) itemView.findViewById(R.id.item_rating);
    }

    public void destroy() {
        imageHolder.destroy();
    }

    public void layout(Context context, Image item) {
        viewWidth = getViewWidth(context);
        // With a width of 1080, a ratio of 1.5 gives 720, since ratios of 1 or more divide; a
        // ratio of 0.75 gives 810, since smaller ratios multiply.
        int viewHeight = (int) (item.ratio >= 1 ? viewWidth / item.ratio : viewWidth * item.ratio);
        // Layout params are rewritten only when the height changes, so rebinding a row of the same
        // height does not request a new layout.
        if(this.viewHeight != viewHeight) {
            this.viewHeight = viewHeight;
            ViewGroup.LayoutParams params = imageHolder.getView().getLayoutParams();
            params.height = viewHeight;
            imageHolder.getView().setLayoutParams(params);

        }
    }

    private int getViewWidth(Context context) {
        int result = Utils.getScreenWidth(context);
        int h = Utils.getScreenHeight(context);
        if(result >= h) {
            // When width is at least height, rows use 60% of the screen width; a width of 2400
            // gives 1440.
            result = (int) (result * 0.6f);
        }
        return result;
    }

    public void update(int position, final Image item) {
        this.position = position;
        currentImage = item;

        applyParams(item);
        applyIcon(item);

        // This is the drawn image's width: the full row width when the ratio is 1 or more,
        // otherwise the height times the ratio, so 810 times 0.75 gives 607. The listener uses it
        // to locate the image inside the view.
        int imageWidth = item.ratio >= 1 ? viewWidth : (int) (viewHeight * item.ratio);
        final int maxSize = callback.getPreferences().getSettingsMaxPhotoSize();
        // A new listener is made on each bind, so the zoom state and the captured item belong to
        // the item now bound.
        ListLongPressListener listener = new ListLongPressListener(imageWidth, viewHeight, viewWidth, viewHeight, new ListLongPressListener.Callback() {

            @Override
            public void updateImageMatrix(Matrix matrix) {
                imageHolder.getView().setImageMatrix(matrix);
            }

            @Override
            public void setMatrixBitmap(Bitmap bitmap) {
                imageHolder.setMatrixBitmap(bitmap);
            }

            @Override
            public void restoreBitmap() {
                imageHolder.restoreBitmap();
            }

            @Override
            public void loadBitmap(BitmapLoadListener bitmapLoadListener) {
                LoadOptions options = new LoadOptions(maxSize, maxSize, LoadOptions.FIT);
                // Each long press starts a fresh load on the callback's thread, fitted within
                // maxSize both ways, and its result goes to the listener.
                new BitmapAsyncLoader(item, options, callback.getThread(), bitmapLoadListener);
            }

            @Override
            public void onClick() {
                // getAdapterPosition is read at tap time rather than the stored position, so it
                // reflects later inserts or removals.
                callback.showFullScreen(getAdapterPosition());
            }
        });
        LongPressImageView lImageView = (LongPressImageView) imageHolder.getView();
        lImageView.setTouchListener(listener);
    }

    private void applyIcon(final Image item) {
        // When the thumbnail finishes loading, the text, flags and rating are applied again from
        // the same item.
        imageHolder.updateImage(item, new LoadOptions(viewWidth, viewHeight, LoadOptions.FIT), new CompleteListener() {
            public void complete() {
                applyParams(item);
            }
        });
    }

    private void applyParams(Image item) {
        iso.setText(item.getIso());
        ape.setText(item.getApe());
        shs.setText(item.getShs());
        applyStatus(item);
        applyRating(item);
        applyName(item);
    }

    private void applyName(Image item) {
        name.setText(item.name);
    }


    private void applyRating(Image item) {
        rating.setRating(item.rating);
    }

    private void applyStatus(Image item) {
        // Each flag shows its selected drawable only when the status matches it; any other status
        // shows both flags plain.
        statusSelected.setImageResource(item.status == Image.PICKED ? R.drawable.svg_flag_picked_selected : R.drawable.svg_flag_picked);
        statusRejected.setImageResource(item.status == Image.REJECTED ? R.drawable.svg_flag_rejected_selected : R.drawable.svg_flag_rejected);
    }


}
