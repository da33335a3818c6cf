/*
 * Shows the privacy policy text in a cancelable alert with an OK button, styled through AppHelper.
 * It sets link navigation on the message and also attaches a tap handler that checks network
 * availability, showing an error when there is no network and enabling links when there is.
 */
package app.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.teldemex.app.remindnote.R;

public class PrivacyPolicyDialog {

    private Activity activity;
    TextView messageView;
    AppHelper helper;
    /**
     * Starts false and is updated only by the message tap handler, so it carries that state across
     * later showDialog calls on the same instance.
     */
    boolean linkEnabled = false;

    public PrivacyPolicyDialog(Activity activity) {
        this.activity = activity;
        this.helper = new AppHelper(activity);
    }

    public void showDialog() {

        SpannableString ss = new SpannableString(activity.getText(R.string.priv_pol_link));

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.privacy_policy_title)
                .setIcon(R.mipmap.ic_launcher)
                .setCancelable(true)
                .setMessage(ss)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        dialog.show();

        // Can only be found after show(), because the dialog's views are created then.
        messageView = (TextView) dialog.findViewById(android.R.id.message);
        messageView.setTextSize(14);
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        helper.styleDialog(dialog, activity, false);

        // Can only be true here if an earlier tap on this same instance found a network.
        if (linkEnabled) {
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each tap checks the network again, so a connection that drops later brings back
                // the error alert.
                linkEnabled = helper.isNetworkAvailable(activity);

                if (!linkEnabled) {
                    helper.showAlert(activity, activity.getResources().getString(R.string.alert), activity.getResources().getString(R.string.network_error), true);
                } else {
                    messageView.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        });
    }
}
