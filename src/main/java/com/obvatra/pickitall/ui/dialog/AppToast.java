/*
 * Shows short toasts that use the app's custom toast layout in place of the default view.
 */
package com.obvatra.pickitall.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obvatra.pickitall.R;

public class AppToast {

    /**
     * Keeps only the most recently shown toast; a new call never cancels the earlier one.
     */
    private static Toast sToast;

    public static void show(Context context, int messageResId) {
        // Resolves the string resource and passes it to the String overload.
        show(context, context.getString(messageResId));
    }

    public static void show(Context context, String message) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.toast, null);
        TextView text = (TextView) layout.findViewById(R.id.toast_message);
        text.setText(message);

        // makeText sets duration and text, then setView swaps in the inflated layout that already
        // holds the message.
        sToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        sToast.setView(layout);
        sToast.show();
    }
}
