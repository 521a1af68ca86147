/*
 * Callback that receives an integer progress value as work advances.
 */
package com.obvatra.pickitall.utils;

public interface ProgressListener {
	void onProgress(int progress);
}
