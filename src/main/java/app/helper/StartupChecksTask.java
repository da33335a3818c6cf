/*
 * Runs a startup check that may offer the user a secure-lock dialog. onPreExecute shows an
 * indeterminate progress dialog and loads the "apphelper" and "apprater" preferences.
 * doInBackground builds the message only if the user has not opted out and at least two hours have
 * passed since the stored first-launch time. onPostExecute shows the dialog when a message was
 * built, then dismisses the progress dialog. The preferences are loaded only in onPreExecute, so
 * doInBackground relies on that step having run with a live activity.
 */
package app.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.teldemex.app.remindnote.R;

import java.util.Calendar;

import app.compose.AlarmSettingsFragment;

public class StartupChecksTask extends AsyncTask<Void, Void, String> {
    Activity activity;
    String startingMessage;
    private ProgressDialog progressDialog;
	SharedPreferences appPrefs;
	SharedPreferences ratePrefs;
	SharedPreferences.Editor prefsEditor;
	String securityMessage;
	String rateMessage;
	public StartupChecksTask(Activity activity) {
        super();
        this.activity = activity;
    }
	
	private void initPrefs() {
		appPrefs = activity.getApplicationContext().getSharedPreferences("apphelper", Context.MODE_PRIVATE);
		ratePrefs = activity.getApplicationContext().getSharedPreferences("apprater", Context.MODE_PRIVATE);
	}

	private int getSdkVersion() {
		return android.os.Build.VERSION.SDK_INT;
	}

	private boolean isDeviceSecure() {
        KeyguardManager km = (KeyguardManager)activity.getSystemService(Context.KEYGUARD_SERVICE);
        return km.isKeyguardSecure();
	}
	
	private String buildSecureMessage() {
		int x = getSdkVersion();
		String devicePinSet = "";
		if (isDeviceSecure()) {
			devicePinSet = activity.getResources().getString(R.string.your_device_secured);
		}
		// The string resource is formatted with the SDK level and either the "device secured" text
		// or an empty string.
		securityMessage = activity.getResources().getString(R.string.secure_pin_message, x, devicePinSet);
        return securityMessage;

	}
	
	private void showSecureDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView  = inflater.inflate(R.layout.three_button_message_dialog_layout, null);
        builder.setView(dialogView).setIcon(R.mipmap.ic_launcher).setTitle(R.string.secure_lock);
        // The dialog is created and shown before its custom view is filled. The text, listeners
        // and colours are set on the already-inflated view afterwards and still take effect.
        final AlertDialog alertDialog = builder.create();
        if ((activity != null) && !activity.isFinishing()){
            try {
                // Any exception from show is ignored, and the setup below still runs.
                alertDialog.show();
            } catch (Exception e) {
            }
        }
	    TextView tvMessage = (TextView) dialogView.findViewById(R.id.tvMessage);
	    tvMessage.setText(message);
        
	    Button bPositive = (Button) dialogView.findViewById(R.id.bPositive);
        Button bNeutral = (Button) dialogView.findViewById(R.id.bNeutral);
        Button bNegative = (Button) dialogView.findViewById(R.id.bNegative);
        
        bNeutral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        bNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        		// Persists the opt-out flag that doInBackground checks, so the dialog is not built
        		// again.
        		prefsEditor = appPrefs.edit();
        		prefsEditor.putBoolean("do_not_show_secure_message_again", true);
        		prefsEditor.commit();
                alertDialog.dismiss();
            }
        });
        bPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = activity.getFragmentManager();
                Fragment frag = new AlarmSettingsFragment ();
                android.app.FragmentTransaction fTrans = fragmentManager
                        .beginTransaction ();
                // Requires the activity layout to contain content_frame; its current fragment is
                // replaced with the alarm settings screen.
                fTrans.replace (R.id.content_frame, frag);
                fTrans.commit ();
                alertDialog.dismiss();
            }
        });

        bPositive.setTextColor(activity.getResources().getColor(R.color.green_700));
        bNegative.setTextColor(activity.getResources().getColor(R.color.red_700));
        bNeutral.setTextColor(activity.getResources().getColor(R.color.indigo_700));
        bPositive.setBackgroundColor(activity.getResources().getColor(R.color.green_50));
        bNegative.setBackgroundColor(activity.getResources().getColor(R.color.red_50));
        bNeutral.setBackgroundColor(activity.getResources().getColor(R.color.indigo_50));
        if (alertDialog.getWindow() != null) {
            WindowManager.LayoutParams wmlp = alertDialog.getWindow().getAttributes();
            wmlp.gravity = Gravity.TOP;
            // Places the dialog one sixth of the screen height below the top. For example, with
            // screenHeight 1920, y is 320.
            wmlp.y = (DeviceHelper.screenHeight / 2)/3;
            alertDialog.getWindow().setAttributes(wmlp);
        }
}
	
	private String buildRateMessage() {
        long firstLaunchDateTime;
        // A missing first-launch time reads as 0 and yields null, so no dialog is shown.
        firstLaunchDateTime = ratePrefs.getLong("date_first_launch", 0);
        boolean shouldShow = false;
        if (firstLaunchDateTime != 0){
            Calendar fld = Calendar.getInstance();
            fld.setTimeInMillis(firstLaunchDateTime);
            // Example: a first launch at 10:00 allows the message only after 12:00 the same day.
            fld.add(Calendar.HOUR_OF_DAY, 2);
            Calendar now = Calendar.getInstance();
            shouldShow = (now.after(fld));
            if (shouldShow) {
				// Despite the method name, what is returned here is the secure-lock message.
				return buildSecureMessage();
			} else {
				return null;
			}
        }
        return null;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		// When the user opted out, rateMessage stays null and onPostExecute shows nothing.
		if ((activity != null) && !activity.isFinishing() && !appPrefs.getBoolean("do_not_show_secure_message_again", false)){
			rateMessage = buildRateMessage();
        }
		return rateMessage;

	}
	
	@Override
	protected void onPostExecute(String message) {
        super.onPostExecute(message);
        // Tests the field, which holds the same value as the message parameter returned by
        // doInBackground.
        if (rateMessage != null) {
	        if ((activity != null) && !activity.isFinishing()){
	            showSecureDialog(message);
	        }
        }
        // Each check guards dismiss against a finishing activity or a detached window; any
        // remaining exception is ignored.
        if ((activity != null) && (progressDialog != null)){
            if (!activity.isFinishing()) {
                if (progressDialog.getWindow() != null) {
                    if (progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        }

	}
	
	protected void onPreExecute() {
        super.onPreExecute();
        if ((activity != null) && !activity.isFinishing()){
        	progressDialog = new ProgressDialog(activity);
        	startingMessage = activity.getResources().getString(R.string.remindnote_starting_checks);
        	progressDialog.setMessage(startingMessage);
        	progressDialog.setIndeterminate(true);
            progressDialog.show();
            initPrefs();
        }

	}
}
