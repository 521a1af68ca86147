/*
 * Shows the images of the current catalog's filtered list one at a time, full screen, and lets the
 * user flag and rate each one. onCreate wires the views and a gesture detector: horizontal flings
 * page between images, vertical flings change the flag or the rating, a single tap toggles the
 * chrome, and a long press clears both. setCurrentItem loads each bitmap on the worker thread
 * started in onCreate, and on arrival onCurrentItemChanged refreshes the title, flag, rating and
 * info texts. Every edit goes through updateStatus or updateRate, which write to the catalog and
 * rebuild the activity result so the caller learns the last position and whether anything changed.
 */
package com.obvatra.pickitall.ui.launch.fullscreen;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvatra.pickitall.R;
import com.obvatra.pickitall.common.catalog.model.Catalog;
import com.obvatra.pickitall.common.catalog.model.Image;
import com.obvatra.pickitall.ui.base.BaseActivity;
import com.obvatra.pickitall.ui.dialog.AppToast;
import com.obvatra.pickitall.ui.view.RatingView;
import com.obvatra.pickitall.ui.view.TouchImageView;
import com.obvatra.pickitall.utils.ImageUtils;
import com.obvatra.pickitall.utils.bitmap.BitmapAsyncLoader;
import com.obvatra.pickitall.utils.bitmap.BitmapData;
import com.obvatra.pickitall.utils.bitmap.BitmapLoadListener;
import com.obvatra.pickitall.utils.bitmap.LoadOptions;
import com.obvatra.pickitall.utils.thread.AsyncMultiThread;
import com.obvatra.pickitall.utils.thread.IThread;

public class FullScreenActivity extends BaseActivity implements View.OnClickListener, RatingView.OnRateChangeListener {

    /**
     * Key for the starting index in the launch intent, the saved state and the result intent.
     */
    public static final String EXTRA_START = "start";
    /**
     * Result extra; true once any flag edit has succeeded in this session.
     */
    public static final String EXTRA_STATUS_CHANGED = "status";
    /**
     * Result extra; true once any rating edit has succeeded in this session.
     */
    public static final String EXTRA_RATE_CHANGED = "rate";

    private View mRootView;
    private ViewGroup mBottomPanel;
    private RatingView mRatingView;
    private ImageView mStatusSelectedView;
    private ImageView mStatusRejectedView;
    private TextView mNameView;
    private TextView mIsoView;
    private TextView mApeView;
    private TextView mShsView;

    private View mBriefPanel;
    private TextView mBriefRatingTextView;
    private ImageView mBriefRatingIconView;
    private ImageView mBriefStatusIconView;

    private TouchImageView mImageView;

    private GestureDetector mGestureDetector;

    private ImageView mFlagHintView;
    private TextView mRatingHintView;

    /**
     * True while the bottom panel and action bar are hidden and the compact brief panel is shown
     * instead.
     */
    private boolean mIsFullScreen;

    private Catalog mCatalog;
    /**
     * Filtered image count taken once in onCreate; used as the upper bound when paging forward.
     */
    private int mCount;
    private int mCurrent;
    private Image mCurrentImage;
    /**
     * Bitmap currently displayed; destroyItem recycles it before a new one is shown and when the
     * activity is destroyed.
     */
    private Bitmap mCurrentBitmap;

    /**
     * Sticky flags: set to true on the first successful write and never reset, so the result
     * reports any change made during the session.
     */
    private boolean mIsStatusChanged;
    private boolean mIsRateChanged;
    /**
     * Worker thread that the bitmap loader runs on; started in onCreate and stopped in onDestroy.
     */
    private IThread mThread;

    @Override
    protected int titleResId() {
        // No fixed title resource; the toolbar title is set to the "n/total" position text in
        // onCurrentItemChanged.
        return 0;
    }

    @Override
    protected int shellLayoutResId() {
        return R.layout.image_viewer_activity;
    }

    @Override
    protected boolean useBackNavigation() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.viewer_action_bar_bg));

        mCatalog = catalogsManager.getCatalog();
        // Without a catalog there is nothing to show, so the activity closes before any view or
        // the worker thread is set up.
        if (mCatalog == null) {
            finish();
            return;
        }

        mThread = new AsyncMultiThread();
        mThread.start();

        mCount = mCatalog.getFilterImagesCount();
        mIsStatusChanged = false;
        mIsRateChanged = false;

        mRootView = findViewById(R.id.viewer_root);
        mImageView = (TouchImageView) findViewById(R.id.viewer_image);
        mImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector is assigned at the end of onCreate, which runs before any touch can
                // be delivered.
                return mGestureDetector.onTouchEvent(event);
            }
        });
        mBottomPanel = (ViewGroup) findViewById(R.id.viewer_bottom_panel);
        mBottomPanel.setOnClickListener(this);

        mRatingView = (RatingView) findViewById(R.id.item_rating);
        mRatingView.setOnRateChangeListener(this);

        mStatusSelectedView = (ImageView) findViewById(R.id.item_status_selected);
        mStatusSelectedView.setOnClickListener(this);
        mStatusRejectedView = (ImageView) findViewById(R.id.item_status_rejected);
        mStatusRejectedView.setOnClickListener(this);

        mNameView = (TextView) findViewById(R.id.item_name);
        mIsoView = (TextView) findViewById(R.id.item_iso);
        mApeView = (TextView) findViewById(R.id.item_ape);
        mShsView = (TextView) findViewById(R.id.item_shs);

        mBriefPanel = findViewById(R.id.viewer_brief_panel);
        mBriefRatingTextView = (TextView) findViewById(R.id.viewer_brief_rating_text);
        mBriefRatingIconView = (ImageView) findViewById(R.id.viewer_brief_rating_icon);
        mBriefStatusIconView = (ImageView) findViewById(R.id.viewer_brief_status_icon);

        View statusView = findViewById(R.id.item_status);

        // select mode: 0 - flags only, 1 - rating only, otherwise both
        int select = preferences.getSettingsSelectMode();
        if (select == 0) {
            mRatingView.setVisibility(View.GONE);
            setGravityToView(statusView, Gravity.CENTER);
            mBriefRatingTextView.setVisibility(View.GONE);
            mBriefRatingIconView.setVisibility(View.GONE);
        } else if (select == 1) {
            statusView.setVisibility(View.GONE);
            setGravityToView(mRatingView, Gravity.CENTER);
            mBriefStatusIconView.setVisibility(View.GONE);
        }

        // swipe mode: 0 - vertical swipe changes the flag, otherwise it changes the rating
        final int swipeMode = select == 1 ? 1 :
                select == 0 ? 0
                        : preferences.getSettingsSwipeMode();

        mFlagHintView = (ImageView) findViewById(R.id.viewer_hint_flag);
        mRatingHintView = (TextView) findViewById(R.id.viewer_hint_rating);
        mRatingHintView.setBackgroundResource(R.drawable.svg_star_fill);

        mIsFullScreen = false;
        // Starts in windowed mode; before the first layout the panel height is 0, so this initial
        // call slides the panel by nothing.
        updateMode();

        // The index comes from the caller, defaulting to the first image.
        setCurrentItem(getIntent().getIntExtra(EXTRA_START, 0));

        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A confirmed single tap, one not followed by a second tap, toggles between
                // windowed and full-screen chrome.
                mIsFullScreen = !mIsFullScreen;
                updateMode();
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                mImageView.onDoubleTap(e.getX(), e.getY());
                return super.onDoubleTap(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                // A long press resets the image to no rating and no flag; each update shows its
                // own error toast if the write fails.
                updateRate(0);
                updateStatus(Image.UNPICKED);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Flings are ignored while the image view reports itself active, so they do not
                // fight with zoom or pan inside it.
                if (e1 != null && e2 != null && !mImageView.isActive()) {
                    float dx = Math.abs(e2.getX() - e1.getX());
                    float dy = Math.abs(e2.getY() - e1.getY());
                    // The axis is chosen by the larger travel, not by velocity: for a drag of 40
                    // px across and 120 px down the gesture counts as vertical.
                    if (dy > dx) {
                        // Vertical speed must exceed 500 px/s either way; slower vertical flings
                        // change nothing but are still consumed.
                        boolean up = velocityY < -500;
                        boolean down = velocityY > 500;

                        boolean changed = false;
                        if (swipeMode == 0) {
                            if (up) {
                                changed = updateStatus(Image.PICKED);
                            } else if (down) {
                                changed = updateStatus(Image.REJECTED);
                            }
                            // The flag overlay shows for 300 ms, then the auto-advance setting for
                            // flags may move on to the next image.
                            if (changed) {
                                mFlagHintView.setImageResource(mCurrentImage.status == Image.PICKED ?
                                        R.drawable.svg_flag_picked_selected : R.drawable.svg_flag_rejected_selected);
                                mFlagHintView.setVisibility(View.VISIBLE);
                                mRootView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mFlagHintView.setVisibility(View.GONE);
                                    }
                                }, 300);
                                onPicked(true);
                            }
                        } else if (up || down) {
                            // Up raises and down lowers the rating by one, clamped to 0..5; for
                            // example rating 5 flung up gives 6, clamped back to 5.
                            int rate = up ? mCurrentImage.rating + 1 : mCurrentImage.rating - 1;
                            rate = Math.max(Math.min(rate, 5), 0);
                            changed = updateRate(rate);
                            if (changed) {
                                mRatingHintView.setText(String.valueOf(rate));
                                mRatingHintView.setVisibility(View.VISIBLE);
                                mRootView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mRatingHintView.setVisibility(View.GONE);
                                    }
                                }, 300);
                                // Rating edits consult the rating auto-advance setting rather than
                                // the flag one.
                                onPicked(false);
                            }
                        }
                    } else {
                        // Fling right (positive velocity) goes back and fling left goes forward,
                        // with the same 500 px/s threshold.
                        if (velocityX > 500) {
                            showPrev(false);
                        } else if (velocityX < -500) {
                            showNext(false);
                        }
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Only views inside a FrameLayout carry a gravity field; other layout params are left as they
     * are.
     */
    private void setGravityToView(View view, int gravity) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) lp).gravity = gravity;
            view.setLayoutParams(lp);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the index so a recreated activity reopens on the same image.
        outState.putInt(EXTRA_START, mCurrent);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        int start = savedInstanceState.getInt(EXTRA_START, 0);
        // mImageView is null when onCreate finished early for lack of a catalog, in which case
        // there is nothing to restore.
        if (mImageView != null) {
            setCurrentItem(start);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles the displayed bitmap; the thread is null when onCreate closed before starting
        // it.
        destroyItem();
        if (mThread != null) {
            mThread.dead();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Persists flag and rating edits whenever the activity leaves the foreground.
        catalogsManager.saveCurrentCatalog();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.item_status_selected) {
            // Each flag button toggles: tapping the already-active flag returns the image to
            // unpicked.
            if (mCurrentImage.status != Image.PICKED) {
                updateStatus(Image.PICKED);
            } else {
                updateStatus(Image.UNPICKED);
            }
            // Auto-advance is asked for even when the write failed.
            onPicked(true);
        } else if (v.getId() == R.id.item_status_rejected) {
            if (mCurrentImage.status != Image.REJECTED) {
                updateStatus(Image.REJECTED);
            } else {
                updateStatus(Image.UNPICKED);
            }
            onPicked(true);
        }
    }

    private void updateMode() {
        if (mIsFullScreen) {
            mBottomPanel.setVisibility(View.GONE);
            // Slides the panel down by its own height after hiding it, then hides the action bar
            // and shows the brief panel in its place.
            Animation animation = new TranslateAnimation(0, 0, 0, mBottomPanel.getHeight());
            animation.setDuration(200);
            mBottomPanel.startAnimation(animation);
            getSupportActionBar().hide();

            mBriefPanel.setVisibility(View.VISIBLE);
        } else {
            mBottomPanel.setVisibility(View.VISIBLE);
            // Reverse slide: the panel starts one height below and moves up into place.
            Animation animation = new TranslateAnimation(0, 0, mBottomPanel.getHeight(), 0);
            animation.setDuration(200);
            mBottomPanel.startAnimation(animation);
            getSupportActionBar().show();

            mBriefPanel.setVisibility(View.GONE);
        }
    }

    private boolean updateStatus(int value) {
        // The catalog decides whether the write succeeded; on failure the screen is left unchanged
        // and an error toast is shown.
        boolean isUpdated = mCatalog.updateImageStatus(mCurrentImage, value);
        if (isUpdated) {
            mIsStatusChanged = true;
            updateResult();
            updateViewStatus();

            analytics.trackGA("Pick", "Status", "Fullscreen", null);
        } else {
            onWriteError();
        }
        return isUpdated;
    }

    private boolean updateRate(int value) {
        // Same flow as updateStatus, but for the rating and its sticky flag.
        boolean isUpdated = mCatalog.updateImageRating(mCurrentImage, value);
        if (isUpdated) {
            mIsRateChanged = true;
            updateResult();
            updateViewRating();

            analytics.trackGA("Pick", "Rating", "Fullscreen", null);
        } else {
            onWriteError();
        }
        return isUpdated;
    }

    private void showNext(boolean delay) {
        // Does nothing on the last image; mCount is the count taken at creation.
        if (mCurrent < mCount - 1) {
            if (delay) {
                // The index is computed when the runnable runs, not when it is posted, so the
                // bounds are checked again then: the user may have paged on meanwhile.
                mRootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mCurrent < mCount - 1) {
                            setCurrentItem(mCurrent + 1);
                        }
                    }
                }, 300);
            } else {
                setCurrentItem(mCurrent + 1);
            }
        }
    }

    private void showPrev(boolean delay) {
        // Does nothing on the first image.
        if (mCurrent > 0) {
            if (delay) {
                mRootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setCurrentItem(mCurrent - 1);
                    }
                }, 300);
            } else {
                setCurrentItem(mCurrent - 1);
            }
        }
    }

    /**
     * Rebuilt after each successful edit and each item change, so the result always holds the
     * latest index and both change flags.
     */
    private void updateResult() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_START, mCurrent);
        intent.putExtra(EXTRA_STATUS_CHANGED, mIsStatusChanged);
        intent.putExtra(EXTRA_RATE_CHANGED, mIsRateChanged);
        setResult(RESULT_OK, intent);
    }

    private void onCurrentItemChanged() {
        updateResult();

        // Position is one-based for display, e.g. index 0 of 12 shows "1/12"; the total is read
        // from the catalog again here.
        String title = String.format("%d/%d", mCurrent + 1, mCatalog.getFilterImagesCount());
        updateToolBarTitle(title);

        updateViewStatus();
        updateViewRating();

        mNameView.setText(mCurrentImage.name);
        mIsoView.setText(mCurrentImage.getIso());
        mApeView.setText(mCurrentImage.getApe());
        mShsView.setText(mCurrentImage.getShs());
    }

    /**
     * Each of the two flag buttons shows its selected icon only when the status matches it; the
     * brief icon shows one of three states.
     */
    private void updateViewStatus() {
        int status = mCurrentImage.status;
        mStatusSelectedView.setImageResource(status == Image.PICKED ?
                R.drawable.svg_flag_picked_selected : R.drawable.svg_flag_picked);
        mStatusRejectedView.setImageResource(status == Image.REJECTED ?
                R.drawable.svg_flag_rejected_selected : R.drawable.svg_flag_rejected);

        if (status == Image.PICKED) {
            mBriefStatusIconView.setImageResource(R.drawable.svg_flag_picked_selected);
        } else if (status == Image.REJECTED) {
            mBriefStatusIconView.setImageResource(R.drawable.svg_flag_rejected_selected);
        } else {
            mBriefStatusIconView.setImageResource(R.drawable.svg_flag_nonselected);
        }
    }

    private void updateViewRating() {
        int rating = mCurrentImage.rating;
        mRatingView.setRating(rating);

        // A zero rating shows an empty star with no number; any other rating shows a filled star
        // with the digit.
        if (rating == 0) {
            mBriefRatingTextView.setText("");
            mBriefRatingIconView.setImageResource(R.drawable.svg_star);
        } else {
            mBriefRatingTextView.setText(String.valueOf(rating));
            mBriefRatingIconView.setImageResource(R.drawable.svg_star_fill);
        }
    }

    private void onWriteError() {
        AppToast.show(this, R.string.error_write);

        analytics.trackGA("Error", "Status", null, null);
    }

    /**
     * status true means a flag edit, false a rating edit; each has its own auto-advance setting,
     * and advancing waits 300 ms.
     */
    private void onPicked(boolean status) {
        boolean autoSwitch = status ? preferences.isSettingsAutoSwitchFlag() :
                preferences.isSettingsAutoSwitchRating();
        if (autoSwitch) {
            showNext(true);
        }
    }

    private void setCurrentItem(final int position) {
        // The index and image change at once, but the title and info texts only refresh once the
        // bitmap arrives.
        mCurrent = position;
        mCurrentImage = mCatalog.getFilterImage(position);

        // Keeps the image view locked while the new bitmap loads; it is unlocked only when the
        // load for this position finishes.
        mImageView.setLocked(true);

        // Bitmaps are decoded to fit within a square whose side is the max photo size setting.
        int maxSize = preferences.getSettingsMaxPhotoSize();
        LoadOptions options = new LoadOptions(maxSize, maxSize, LoadOptions.FIT);

        new BitmapAsyncLoader(mCurrentImage, options, mThread, new BitmapLoadListener() {
            @Override
            public void onLoaded(BitmapData bitmapData) {
                // Compares against the position captured at request time; a result for an image
                // the user has paged away from is thrown away.
                if (mCurrent == position) {
                    // Recycles the previously shown bitmap before the new one takes its place.
                    destroyItem();
                    mImageView.setLocked(false);
                    if (bitmapData != null) {
                        mCurrentBitmap = bitmapData.bitmap;
                        mImageView.setImageBitmap(bitmapData.bitmap);
                        // Applies the rotation reported with the decoded bitmap to the view.
                        mImageView.setRotation(bitmapData.rotation);
                        mImageView.requestLayout();
                    } else {
                        // The recycled bitmap must not stay on screen.
                        mCurrentBitmap = null;
                        mImageView.setImageBitmap(null);
                    }
                    onCurrentItemChanged();
                } else {
                    // the user has already moved to another item
                    if (bitmapData != null) {
                        ImageUtils.recycleBitmap(bitmapData.bitmap);
                    }
                }
            }
        });
    }

    private void destroyItem() {
        // Recycles whatever bitmap is current; mCurrentBitmap is null if none has loaded or the
        // last load returned nothing.
        ImageUtils.recycleBitmap(mCurrentBitmap);
    }

    @Override
    public boolean onRateChanged(int value) {
        boolean changed = updateRate(value);
        if (changed) {
            // Auto-advance is posted to the UI thread rather than run directly.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onPicked(false);
                }
            });
        }
        return changed;
    }

}
