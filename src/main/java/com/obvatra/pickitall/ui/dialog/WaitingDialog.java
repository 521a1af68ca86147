/*
 * Shows a message in the waiting layout, with no buttons and no title.
 */
package com.obvatra.pickitall.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obvatra.pickitall.R;

public class WaitingDialog extends AppDialog {

    public WaitingDialog(Context context, int textId) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.waiting_dialog, null);
        addLayoutView(view);

        TextView messageView = (TextView) view.findViewById(R.id.dialog_message);
        messageView.setText(textId);
        // Back and outside touches are ignored, so the dialog closes only when code dismisses it.
        setCancelable(false);
    }
}
