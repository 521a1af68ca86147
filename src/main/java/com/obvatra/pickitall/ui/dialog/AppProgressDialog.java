/*
 * Shows a copy-progress dialog with a horizontal bar and a percent label, built on AppDialog's
 * extra-content area.
 */
package com.obvatra.pickitall.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvatra.pickitall.R;

public class AppProgressDialog extends AppDialog {

    private ProgressBar progressView;
    private TextView messageView;

    public AppProgressDialog(Context context) {
        super(context);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_progress_hor, null);
        progressView = (ProgressBar) view.findViewById(R.id.dialog_progress);
        // The maximum is 100, so the bar reads directly as a percent.
        progressView.setMax(100);
        messageView = (TextView) view.findViewById(R.id.dialog_message);

        setTitle(R.string.dialog_copy);
        addLayoutView(view);
        // A null listener makes Cancel only dismiss the dialog, since dismiss-on-click is on by
        // default.
        setNegativeButton(R.string.dialog_cancel, null);
        setCancelable(false);
    }

    /**
     * The value is neither clamped nor checked: 42 sets the bar to 42 of 100 and the label to
     * "42%".
     */
    public void setProgress(int progress) {
        progressView.setProgress(progress);
        messageView.setText(progress + "%");
    }
}
