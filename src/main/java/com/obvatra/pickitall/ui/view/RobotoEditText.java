/*
 * AppCompat edit text whose three constructors each finish by calling RobotoTextView.init on
 * itself with the given attributes.
 */
package com.obvatra.pickitall.ui.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class RobotoEditText extends AppCompatEditText {

    public RobotoEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        RobotoTextView.init(context, attrs, this);
    }

    public RobotoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        RobotoTextView.init(context, attrs, this);
    }

    public RobotoEditText(Context context) {
        super(context);
        // Built from code with no attribute set, so init receives null attrs.
        RobotoTextView.init(context, null, this);
    }
}
