/*
 * Loads Roboto typefaces from asset files and caches each one in a static map, so repeated calls
 * for a type return the same Typeface object.
 */
package com.obvatra.pickitall.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.EnumMap;
import java.util.Map;

/**
 * Roboto typefaces from the font files in assets, each loaded once.
 */
public class FontUtils {

    public enum FontType {
        ROBOTO_REGULAR("fonts/Roboto-Regular.ttf"),
        ROBOTO_MEDIUM("fonts/Roboto-Medium.ttf"),
        ROBOTO_BOLD("fonts/Roboto-Bold.ttf"),
        ROBOTO_LIGHT("fonts/Roboto-Light.ttf"),
        ROBOTO_THIN("fonts/Roboto-Thin.ttf");

        private final String path;

        FontType(String path) {
            this.path = path;
        }
    }

    /**
     * Entries are never removed, so a typeface stays loaded for as long as the class does.
     */
    private static final Map<FontType, Typeface> sTypefaces = new EnumMap<>(FontType.class);

    /**
     * Synchronized so two threads cannot both miss the cache and load the same type twice. If
     * createFromAsset throws, nothing is cached.
     */
    public static synchronized Typeface getTypeface(Context context, FontType type) {
        Typeface typeface = sTypefaces.get(type);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), type.path);
            sTypefaces.put(type, typeface);
        }
        return typeface;
    }
}
