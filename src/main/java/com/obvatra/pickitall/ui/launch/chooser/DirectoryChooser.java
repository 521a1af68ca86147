/*
 * Entry point for picking a directory: start opens DirectoryChooserActivity for a result, and the
 * caller passes its onActivityResult arguments to checkResult to get the chosen DirPath.
 */
package com.obvatra.pickitall.ui.launch.chooser;

import android.app.Activity;
import android.content.Intent;

public class DirectoryChooser {
    public static final int RQS_CHOOSER = 101;
    /**
     * Request code the chooser activity uses for its own system tree picker; it must differ from
     * RQS_CHOOSER.
     */
    public static final int RQS_OPEN_DOCUMENT_TREE = 102;

    public static void start(Activity context) {
        Intent intent = new Intent(context, DirectoryChooserActivity.class);
        context.startActivityForResult(intent, RQS_CHOOSER);
    }

    /**
     * Returns null for any other request code or for a cancelled result; otherwise the DirPath
     * stored under EXTRA_PATH.
     */
    public static DirPath checkResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RQS_CHOOSER && resultCode == Activity.RESULT_OK) {
            return data.getParcelableExtra(DirectoryChooserActivity.EXTRA_PATH);
        }
        return null;
    }
}
