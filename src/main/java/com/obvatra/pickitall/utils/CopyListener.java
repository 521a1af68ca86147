/*
 * Progress listener that also receives the resulting file when a copy finishes.
 */
package com.obvatra.pickitall.utils;

import java.io.File;

public interface CopyListener extends ProgressListener {
	void onFinished(File file);
}
