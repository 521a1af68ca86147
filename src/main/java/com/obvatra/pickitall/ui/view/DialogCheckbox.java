/*
 * Dialog row that pairs a checkbox with a label taken from the DialogCheckbox label attribute, and
 * toggles the checkbox when any part of the row is clicked. The inner checkbox is made
 * non-clickable so every click lands on the row, and onClick flips the state and then tells the
 * listener.
 */
package com.obvatra.pickitall.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvatra.pickitall.R;

public class DialogCheckbox extends LinearLayout implements View.OnClickListener {

    private AppCompatCheckBox mCheckBox;
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;


    public DialogCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundResource(R.drawable.dialog_item_bg);
        LayoutInflater.from(context).inflate(R.layout.dialog_checkbox, this, true);
        mCheckBox = (AppCompatCheckBox) findViewById(R.id.checkbox);
        // Without this the checkbox would take its own clicks and toggle without the row listener
        // being told.
        mCheckBox.setClickable(false);
        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DialogCheckbox, 0, 0);
            try {
                String title = a.getString(R.styleable.DialogCheckbox_label);
                TextView checkboxText = (TextView) findViewById(R.id.checkbox_text);
                checkboxText.setText(title);
            } finally {
                // The TypedArray is recycled in finally so it is released even if setting the
                // label throws.
                a.recycle();
            }
        }
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        boolean newState = !mCheckBox.isChecked();
        mCheckBox.setChecked(newState);
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(mCheckBox, newState);
        }
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    public boolean isChecked() {
        return mCheckBox.isChecked();
    }

    /**
     * Does not call the change listener; only row clicks in onClick do.
     */
    public void setChecked(boolean isChecked) {
        mCheckBox.setChecked(isChecked);
    }

}
