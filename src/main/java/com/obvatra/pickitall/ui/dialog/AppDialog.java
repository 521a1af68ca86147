/*
 * Builds the app's styled dialog from a fixed layout in which title, message, buttons, separators
 * and an extra-content area all start hidden. Each setter fills one part and makes it visible, so
 * the dialog shows only what was configured. The Builder collects the same settings and applies
 * them through the private constructor. Button clicks can dismiss the dialog first and then call
 * the caller's listener.
 */
package com.obvatra.pickitall.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvatra.pickitall.R;

public class AppDialog extends Dialog {

    /**
     * Sentinel for unset resource ids in the Builder; a field equal to it means the matching part
     * is skipped.
     */
    private static final int ID_NONE = -1;
    /**
     * Read when a button is clicked, not when the button is set, so changing it later still
     * affects existing buttons.
     */
    private boolean mDismissOnClick;
    private TextView titleView, messageView, positiveButton, negativeButton;
    private View topSeparator, bottomSeparator, buttonSeparator;
    private FrameLayout addGroup;

    /**
     * Defaults: dismiss on button click, cancelable with the back key, and cancelled by a touch
     * outside the window.
     */
    public AppDialog(Context context) {
        super(context, R.style.AppDialog);
        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_base);

        titleView = (TextView) findViewById(R.id.dialog_title);
        titleView.setVisibility(View.GONE);
        topSeparator = findViewById(R.id.dialog_top_separator);
        topSeparator.setVisibility(View.GONE);
        messageView = (TextView) findViewById(R.id.dialog_message);
        messageView.setVisibility(View.GONE);
        positiveButton = (TextView) findViewById(R.id.dialog_pos_button);
        positiveButton.setVisibility(View.GONE);
        negativeButton = (TextView) findViewById(R.id.dialog_neg_button);
        negativeButton.setVisibility(View.GONE);
        bottomSeparator = findViewById(R.id.dialog_bottom_separator);
        bottomSeparator.setVisibility(View.GONE);
        buttonSeparator = findViewById(R.id.dialog_button_separator);
        buttonSeparator.setVisibility(View.GONE);
        addGroup = (FrameLayout) findViewById(R.id.dialog_add_view);
        addGroup.setVisibility(View.GONE);

        setDismissOnClick(true);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Runs the public constructor first, so every part starts hidden and the builder only turns on
     * what it sets. Resource ids win over plain values: with titleId and title both set, only
     * titleId is shown.
     */
    private AppDialog(Context context, Builder builder) {
        this(context);
        setDismissOnClick(builder.dismissOnClick);
        if (builder.titleId != ID_NONE) {
            setTitle(builder.titleId);
        } else if (builder.title != null) {
            setTitle(builder.title);
        }
        if (builder.messageId != ID_NONE) {
            setMessage(builder.messageId);
        } else if (builder.message != null) {
            setMessage(builder.message);
        }
        // A button appears only when its text id was given; a listener without a text id is
        // ignored.
        if (builder.positiveButtonTextId != ID_NONE) {
            setPositiveButton(builder.positiveButtonTextId, builder.positiveButtonClickListener);
        }
        if (builder.negativeButtonTextId != ID_NONE) {
            setNegativeButton(builder.negativeButtonTextId, builder.negativeButtonClickListener);
        }
        // A layout id takes precedence over a view; with neither set, the extra area stays hidden.
        if (builder.additionalLayoutId != ID_NONE) {
            addLayoutId(builder.additionalLayoutId);
        } else if (builder.additionalLayout != null) {
            addLayoutView(builder.additionalLayout);
        }
        // Applied last so the builder's values replace the defaults set by this(context).
        setCanceledOnTouchOutside(builder.isCancelOutside);
        setCancelable(builder.isCancelable);
    }

    /**
     * Both title setters also show the top separator, so a dialog without a title has no separator
     * under it.
     */
    @Override
    public void setTitle(@Nullable CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        topSeparator.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(@StringRes int titleId) {
        titleView.setText(titleId);
        titleView.setVisibility(View.VISIBLE);
        topSeparator.setVisibility(View.VISIBLE);
    }

    public void setMessage(@Nullable CharSequence message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }

    public void setMessage(@StringRes int messageId) {
        messageView.setText(messageId);
        messageView.setVisibility(View.VISIBLE);
    }

    /**
     * Inflates straight into the extra area; each call adds more content after what is already
     * there instead of replacing it.
     */
    public void addLayoutId(int layoutId) {
        LayoutInflater.from(getContext()).inflate(layoutId, addGroup, true);
        addGroup.setVisibility(View.VISIBLE);
    }

    public void addLayoutView(View view) {
        addGroup.addView(view);
        addGroup.setVisibility(View.VISIBLE);
    }

    /**
     * The click handler dismisses before it calls the listener, and a null listener only
     * dismisses. Either button shows both bottom separators.
     */
    public void setPositiveButton(@StringRes int titleId,
                                  final DialogInterface.OnClickListener listener) {
        positiveButton.setText(titleId);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDismissOnClick) {
                    dismiss();
                }
                if (listener != null) {
                    listener.onClick(AppDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
        positiveButton.setVisibility(View.VISIBLE);
        bottomSeparator.setVisibility(View.VISIBLE);
        buttonSeparator.setVisibility(View.VISIBLE);
    }

    public void setNegativeButton(@StringRes int titleId,
                                  final DialogInterface.OnClickListener listener) {
        negativeButton.setText(titleId);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDismissOnClick) {
                    dismiss();
                }
                if (listener != null) {
                    listener.onClick(AppDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });
        negativeButton.setVisibility(View.VISIBLE);
        bottomSeparator.setVisibility(View.VISIBLE);
        buttonSeparator.setVisibility(View.VISIBLE);
    }

    public void setDismissOnClick(boolean value) {
        mDismissOnClick = value;
    }

    /**
     * Fields are package-private so the private AppDialog constructor can read them directly.
     */
    public static class Builder {

        View additionalLayout;
        String title;
        int titleId = ID_NONE;
        CharSequence message;
        int messageId = ID_NONE;
        boolean isCancelable, isCancelOutside;
        int positiveButtonTextId = ID_NONE;
        DialogInterface.OnClickListener positiveButtonClickListener;
        int negativeButtonTextId = ID_NONE;
        DialogInterface.OnClickListener negativeButtonClickListener;
        boolean dismissOnClick;
        int additionalLayoutId = ID_NONE;
        private Context mContext;

        /**
         * Starts cancelable, cancellable by an outside touch, and dismiss-on-click, the same as
         * the AppDialog defaults.
         */
        public Builder(Context context) {
            isCancelOutside = true;
            isCancelable = true;
            dismissOnClick = true;
            mContext = context;
        }

        public Builder setCancelOutside(boolean cancelOutside) {
            isCancelOutside = cancelOutside;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            isCancelable = cancelable;
            return this;
        }

        public Builder setTitle(int titleId) {
            this.titleId = titleId;

            return this;
        }

        /**
         * Used only when no title resource id was set.
         */
        public Builder setTitle(String title) {
            this.title = title;

            return this;
        }

        public Builder setMessage(int messageId) {
            this.messageId = messageId;

            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;

            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            positiveButtonTextId = textId;
            positiveButtonClickListener = listener;

            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            negativeButtonTextId = textId;
            negativeButtonClickListener = listener;

            return this;
        }

        public Builder dismissOnButtonClick(boolean value) {
            dismissOnClick = value;

            return this;
        }

        public Builder setAddLayoutId(int layoutId) {
            additionalLayoutId = layoutId;

            return this;
        }

        public Builder setAddLayoutView(View view) {
            additionalLayout = view;

            return this;
        }

        /**
         * Each call makes a new dialog from the builder's current values, so one builder can
         * create several dialogs.
         */
        public AppDialog create() {
            return new AppDialog(mContext, this);
        }
    }
}
