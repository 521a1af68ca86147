/*
 * Applies a font and a letter-case style, read from XML attributes, to text views. Each
 * constructor passes the view to the static init, which reads the fontType and textCase integers,
 * installs a case transformation if one is asked for, then sets the typeface through FontUtils and
 * turns off font padding. The helpers are static and take any TextView, so other views can share
 * this styling without extending this class.
 */
package com.obvatra.pickitall.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatTextView;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.obvatra.pickitall.R;
import com.obvatra.pickitall.utils.FontUtils;

/**
 * a TextView that supports several Roboto font types, as well as upper case, lower case, or normal formatting.
 */
public class RobotoTextView extends AppCompatTextView {

    /**
     * These values match the integers read from the textCase attribute.
     */
    public static final int CASE_NORMAL = 0;
    public static final int CASE_LOWER = 1;
    public static final int CASE_UPPER = 2;

    public RobotoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, this);
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, this);
    }

    public RobotoTextView(Context context) {
        super(context);
        // With no attributes, init skips the lookup, so the view gets the regular font and no case
        // transformation.
        init(context, null, this);
    }

    /**
     * Takes the TextView as a parameter so the same font and case styling can be applied to other TextViews.
     */
    public static void init(Context context, AttributeSet attrs, TextView textView) {
        // Font 0 is also the fallback when the attribute is absent, and setTypeface maps it to
        // Roboto Regular.
        int font = 0;
        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RobotoFont, 0, 0);
            try {
                font = a.getInteger(R.styleable.RobotoFont_fontType, 0);
                setCaseType(textView, a.getInteger(R.styleable.RobotoFont_textCase, CASE_NORMAL));
            } finally {
                // Recycling in finally returns the TypedArray even if a lookup throws.
                a.recycle();
            }
        }
        setTypeface(textView, font);
        textView.setIncludeFontPadding(false);
    }

    public static void setCaseType(TextView textView, final int type) {
        // CASE_NORMAL installs nothing, so a transformation method set earlier on the view stays
        // in place.
        if (type != CASE_NORMAL) {
            textView.setTransformationMethod(new TransformationMethod() {
                @Override
                public CharSequence getTransformation(CharSequence source, View view) {

                    // The transformation only changes what is displayed; the view's stored text
                    // keeps its case. The result is a plain String, so spans on the source are not
                    // carried over, and the default locale decides the case mapping.
                    CharSequence ret = source;
                    if (source != null) {
                        if (type == CASE_UPPER) {
                            ret = source.toString().toUpperCase();

                        } else if (type == CASE_LOWER) {
							ret = source.toString().toLowerCase();
						}
                    }

                    return ret;
                }

                // Nothing is needed here because the transformation does not depend on focus.
                @Override
                public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction,
                                           Rect previouslyFocusedRect) {
                }
            });
        }
    }

    public static void setTypeface(TextView textView, int font) {
        // Any font value outside 0 to 3 keeps this Roboto Thin default. Example: 1 gives Roboto
        // Medium, while 7 gives Roboto Thin.
        FontUtils.FontType type = FontUtils.FontType.ROBOTO_THIN;
        switch (font) {
            case 0:
                type = FontUtils.FontType.ROBOTO_REGULAR;
                break;
            case 1:
                type = FontUtils.FontType.ROBOTO_MEDIUM;
                break;
            case 2:
                type = FontUtils.FontType.ROBOTO_BOLD;
                break;
            case 3:
                type = FontUtils.FontType.ROBOTO_LIGHT;
                break;
        }

        setTypeface(textView, type);
    }

    public static void setTypeface(TextView textView, FontUtils.FontType type) {
        textView.setTypeface(FontUtils.getTypeface(textView.getContext(), type));
    }
}
