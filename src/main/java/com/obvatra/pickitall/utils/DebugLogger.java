/*
 * Static logging helpers that write messages to the Android log under a Tag's string; the
 * overloads without a Tag use Tag.DEFAULT.
 */
package com.obvatra.pickitall.utils;

import android.util.Log;

public class DebugLogger {

	public static void e(Tag tag, String text) {
		write(tag, text, true);
	}

	public static void e(String text) {
		e(Tag.DEFAULT, text);
	}

	public static void d(Tag tag, String text) {
		write(tag, text, false);
	}

	public static void d(String text) {
		d(Tag.DEFAULT, text);
	}

	// Only error messages are written; debug messages are suppressed.
	private static void write(Tag tag, String text, boolean error) {
		// Null text is dropped as well.
		if (text != null && error) {
			if (error) {
				Log.e(tag.getTag(), text);
			} else {
				Log.d(tag.getTag(), text);
			}
		}
	}

	/**
	 * Each constant pairs an enabled flag with the tag string passed to Log.
	 */
	public static enum Tag {
		DEFAULT(true, "picsort_def"),

		IMAGE_LOAD(true, "picsort_image"),

		ANALYTICS(true, "picsort_analytics");

		private final boolean enabled;

		private final String tag;

		Tag(boolean enabled, String tag) {
			this.enabled = enabled;
			this.tag = tag;
		}

		public boolean isEnabled() {
			return enabled;
		}

		public String getTag() {
			return tag;
		}
	}
}
