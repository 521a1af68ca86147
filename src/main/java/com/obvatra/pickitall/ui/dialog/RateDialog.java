/*
 * Asks the user to rate the app: the positive button opens the app's store listing, and the
 * negative button starts a support email filled with device and app details.
 */
package com.obvatra.pickitall.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.obvatra.pickitall.R;
import com.obvatra.pickitall.utils.Utils;

public class RateDialog extends AppDialog implements DialogInterface.OnClickListener {

    /**
     * Gets the app's own package name by String.format in onClick.
     */
    private static final String PLAY_STORE_LINK = "https://play.google.com/store/apps/details?id=%s";

    public RateDialog(Context context) {
        super(context);
        // Back and outside touches do nothing, so only the two buttons close this dialog.
        setCancelable(false);
        setTitle(R.string.action_rate);
        setMessage(R.string.dlg_rate_msd);
        setNegativeButton(R.string.dlg_rate_negative, this);
        setPositiveButton(R.string.dlg_rate_positive, this);
    }

    /**
     * Both buttons dismiss first, because dismiss-on-click is on by default, and then call this
     * method with their button constant.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        final Context context = getContext();

        if (which == DialogInterface.BUTTON_NEGATIVE) {
            try {
                // ACTION_SENDTO with a mailto URI directs the intent to email apps; the body is
                // support_message filled with device name, app version and OS.
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                sendIntent.setType("message/rfc822");
                sendIntent.setData(Uri.parse("mailto:support@mail.example"));
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.support_title));
                sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(
                        R.string.support_message,
                        Utils.getDeviceName(),
                        Utils.getAppVersion(context),
                        Utils.getDeviceOS()));
                context.startActivity(sendIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (which == DialogInterface.BUTTON_POSITIVE) {
            try {
                Uri uri = Uri.parse(String.format(PLAY_STORE_LINK, context.getPackageName()));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
