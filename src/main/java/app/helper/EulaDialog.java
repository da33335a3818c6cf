/*
 * Shows the licence agreement dialog and persists the user's choice in the default
 * SharedPreferences. The constructor calls loadAcceptance, which migrates the older "eula_1" flag
 * into the EULA_ACCEPTED_* keys and sets accepted. showEulaDialog does nothing once accepted is
 * true. Otherwise it shows a non-cancelable dialog: accepting stores the version code and status,
 * while declining shows a warning and leaves the status unset. After the dialog closes, it asks
 * for notification permission if that is still denied. Link taps inside the message are enabled
 * only while a network connection is available.
 */
package app.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.teldemex.app.remindnote.R;

public class EulaDialog {

    private Activity activity;
    TextView messageView, warningText;
    FrameLayout warningLayout;
    AppHelper helper;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    boolean connected = false, accepted = false;
    /**
     * Together with "1" this forms the older acceptance key "eula_1" that loadAcceptance migrates.
     */
    private String keyPrefix = "eula_";

    public EulaDialog(Activity activity) {
        this.activity = activity;
        this.helper = new AppHelper(activity);
        // Runs here so that isAccepted is correct before showEulaDialog is ever called, and so
        // that prefs is set before the button handlers use it.
        loadAcceptance();
    }

    public boolean isAccepted() {
        return accepted;
    }

    public void showEulaDialog()
    {
        // Needs DeviceHelper.loadPackageInfo to have run already, because versionName and
        // versionCode are read from this static without a null check.
        final PackageInfo versionInfo = DeviceHelper.packageInfo;

        if (!accepted) {

            String appName = " - v" + DeviceHelper.packageInfo.versionName;
            String title = activity.getString(R.string.app_name) + appName;
            SpannableString ss = new SpannableString(activity.getText(R.string.eula_text));

            // make URLs in message clickable
            Linkify.addLinks(ss, Linkify.WEB_URLS);

            //Initialize warning views

            warningLayout = (FrameLayout) activity.findViewById(R.id.fl_eula_warning);
            // The warning views come from the activity's own layout, not the dialog, so the
            // activity must contain fl_eula_warning with a tvEulaWarning inside it.
            warningText = (TextView) warningLayout.findViewById(R.id.tvEulaWarning);

            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(ss)
                    .setCancelable(false)
                    .setPositiveButton(activity.getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            // Accepting stores the current versionCode under both keys plus the
                            // status flag, so the next loadAcceptance reads accepted as true.
                            prefsEditor = prefs.edit();
                            prefsEditor.putInt("EULA_ACCEPTED_VERSION_CODE", versionInfo.versionCode);
                            prefsEditor.putInt("LATEST_UPDATE_VERSION_CODE", versionInfo.versionCode);
                            prefsEditor.putBoolean("EULA_ACCEPTED_STATUS", true);
                            prefsEditor.commit();
                            warningText.setVisibility(View.GONE);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(activity.getResources().getString(R.string.decline), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining records only LATEST_UPDATE_VERSION_CODE and never sets
                            // EULA_ACCEPTED_STATUS, so accepted stays false and the dialog appears
                            // again the next time showEulaDialog is called.
                            warningText.setVisibility(View.VISIBLE);
                            prefsEditor = prefs.edit();
                            prefsEditor.putInt("LATEST_UPDATE_VERSION_CODE", versionInfo.versionCode);
                            prefsEditor.commit();
                            helper.showAlert(activity, activity.getResources().getString(R.string.alert), activity.getResources().getString(R.string.eula_warning), false);
                            return;
                        }
                    })
                    .create();

            dialog.show();

            // The message TextView exists only after show(), so this lookup has to follow
            // dialog.show().
            messageView = (TextView) dialog.findViewById(android.R.id.message);
            messageView.setTextSize(14);

            // AlertDialog buttons dismiss the dialog, so this check runs after both accept and
            // decline. The permission request uses request code 1.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {

                    //Check notification permission
                    if (ContextCompat.checkSelfPermission(activity, AppConstants.notificationPermission[0]) == PackageManager.PERMISSION_DENIED) {

                        String permTxt = activity.getResources().getString(R.string.notification_perm_text, "POST NOTIFICATIONS");
                        helper.showPermissionDialog(activity, permTxt, AppConstants.notificationPermission, 1, false);
                    }
                }
            });

            helper.styleDialog(dialog, activity, false);
            // Check if a connection is available
            connected = helper.isNetworkAvailable(activity);

            // Link navigation is turned on at once only when a network is available. Otherwise a
            // tap on the message checks again and either enables links or shows the network error.
            if (connected) {
                messageView.setMovementMethod(LinkMovementMethod.getInstance());
            }
            messageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    connected = helper.isNetworkAvailable(activity);

                    if (!connected) {
                        helper.showAlert(activity, activity.getResources().getString(R.string.alert), activity.getResources().getString(R.string.network_error), true);
                    } else {
                        messageView.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                }
            });
        }
    }

    public void loadAcceptance()
    {
        // Check old acceptance string first
        String oldPrefsFlag = keyPrefix + "1";
        // The later migration and both button handlers depend on prefs being set here.
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        if (prefs.contains(oldPrefsFlag)) // If EULA agreed, then will be old
        { // clear and put a new one
            // New keys are written only when one of them is missing, with version code 1 standing
            // in for the migrated acceptance. The old flag is removed in the same commit.
            if (!(prefs.contains("EULA_ACCEPTED_VERSION_CODE") && prefs.contains("EULA_ACCEPTED_STATUS")))
            {
                prefsEditor = prefs.edit();
                prefsEditor.putInt("EULA_ACCEPTED_VERSION_CODE", 1);
                prefsEditor.putBoolean("EULA_ACCEPTED_STATUS", true);
                prefsEditor.remove(oldPrefsFlag); // remove old prefs entry
                prefsEditor.commit();
            }
            // The presence of the old flag alone counts as acceptance, even when the new keys
            // already existed.
            accepted = true;
        }
        else
        { //if there's no old entry, read the stored status
            // With no stored status, the default of false makes the dialog show.
            accepted = prefs.getBoolean("EULA_ACCEPTED_STATUS", false);
        }
    }
}
