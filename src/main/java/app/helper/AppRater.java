/*
 * Decides in the background whether to ask the user to rate the app and, if so, shows a
 * three-button dialog. As an AsyncTask, onPreExecute fills the app, helper and preference fields
 * on the main thread, doInBackground updates launch counters in the "apprater" preferences, and
 * onPostExecute shows the dialog when the count and age thresholds are met. The prefs, editor and
 * app fields are shared between these steps and the button handlers, so prefs must be loaded
 * before showRateDialog runs.
 */
package app.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;

/**
 * The Class AppRater. This class wraps a quick module for query the user to
 * rate your app on Google Play.
 */
public class AppRater extends AsyncTask {
    /**
     * Only ever set to true, so once the thresholds pass it stays true for the life of this task.
     */
    Boolean shouldRate=false;
    /**
     * Holds the launch_count, date_first_launch, do_not_show_again and not_now_maybe_later keys.
     */
    SharedPreferences prefs;

    /**
     * Replaced by several methods; each button handler commits through whichever editor this field
     * holds at click time.
     */
    SharedPreferences.Editor editor;

    DateFormatter store;

    /**
     * Filled lazily from the activity's application context; used to skip the lock screen on
     * return and to pick button colours.
     */
    RemindNoteApp app;

    /**
     * Created in onPreExecute; shows the toast when no store page can be opened.
     */
    AppHelper toaster;

    Activity activity;

    public AppRater(Activity activity) {
        this.activity = activity;
    }

    /**
     * Mode 0 is private to the app, and the name matches the one shouldShowRate uses, so both read
     * the same file.
     */
    private void loadPrefs() {
        prefs = activity.getApplicationContext().getSharedPreferences("apprater", 0);
    }


    /**
     * Static bridge for the anonymous click listener; it returns whatever launchStore returns.
     */
    static boolean tryLaunchIntent(AppRater appRater, Context mContext, Intent intent, SharedPreferences.Editor editor) {
        return appRater.launchStore(mContext, intent, editor);
    }


    /**
     * Flags the app to skip its lock screen before leaving, since the user comes back from the
     * store. On success it commits do_not_show_again so the prompt is never offered again.
     * ActivityNotFoundException yields false so the caller can try the next URI.
     */
    private boolean launchStore(Context mContext, Intent intent, SharedPreferences.Editor editor) {
        try {
            if (app == null) {
                app = (RemindNoteApp) mContext.getApplicationContext();
            }
            app.setSkipLockOnReturn(true);
            mContext.startActivity(intent);
            if (editor != null) {
                editor.putBoolean("do_not_show_again", true);
                editor.commit();
            }
            return true;
        } catch (ActivityNotFoundException anf) {
            return false;
        }
    }

    /**
     * Each call adds one launch and persists it, even when the result is false.
     */
    public Boolean shouldShowRate(){
        prefs = activity.getSharedPreferences("apprater", 0);
        editor = prefs.edit();
        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        long date_firstLaunch = prefs.getLong("date_first_launch", 0);
        // Zero means no first launch was stored, so the current time becomes the first launch.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_first_launch", date_firstLaunch);
        }

        // Wait at least n days before opening
        // and n launches before opening
        if (launch_count >= 10 && !prefs.getBoolean("do_not_show_again", false)) {
            // 7*24*60*60*1000 is 604,800,000 ms, one week, which still fits in an int. Example:
            // first launch at time T; a tenth launch at T plus three days gives false, while a
            // twelfth launch at T plus eight days gives true.
            if (System.currentTimeMillis() >= date_firstLaunch + (7 * 24 * 60 * 60 * 1000)) {
                shouldRate = true;
            }
        }
        editor.commit();
        return shouldRate;
    }


    /**
     * Returns false without touching preferences when the activity is gone or finishing.
     */
    protected Boolean computeShouldRate(Void... voids) {
        Boolean shouldShow = false;

        if(activity != null && !activity.isFinishing()){
            shouldShow = shouldShowRate();
        }
        return shouldShow;
    }


    /**
     * Runs off the main thread; the Boolean result is passed on to onPostExecute.
     */
    @Override
    protected Object doInBackground(Object[] objects) {
        return computeShouldRate();
    }

    /**
     * The activity is checked again because it may have finished while the background step ran.
     */
    protected void showIfNeeded(Boolean shouldShow) {
        super.onPostExecute(shouldShow);
        if (shouldShow) {
            if(activity != null && !activity.isFinishing()){
                showRateDialog();
            }
        }
    }



    /**
     * Needs prefs already loaded, by onPreExecute or shouldShowRate, because edit() is called
     * before loadPrefs.
     */
    public void showRateDialog() {
        editor = prefs.edit();


        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);

        loadPrefs();
        // Captured once so the neutral and negative handlers can write the same first-launch date
        // back.
        long date_firstLaunch = prefs.getLong("date_first_launch", 0);

        View dialoglayout = inflater.inflate(R.layout.three_button_message_dialog_layout, null);
        builder.setView(dialoglayout).setIcon(R.mipmap.ic_launcher).setTitle(R.string.rate_app);
        String message = activity.getResources().getString(R.string.rate_our_app_message);
        // Created before the buttons are wired so each listener can dismiss it.
        final AlertDialog dialog = builder.create();

        TextView tv = dialoglayout.findViewById(R.id.tvMessage);

        Button btnPos = dialoglayout.findViewById(R.id.bPositive);
        Button btnNeutral = dialoglayout.findViewById(R.id.bNeutral);
        Button btnNeg = dialoglayout.findViewById(R.id.bNegative);

        tv.setText(message);
        btnPos.setText(activity.getResources().getString(R.string.rate_now));
        btnNeutral.setText(activity.getResources().getString(R.string.remind_later));
        btnNeg.setText(activity.getResources().getString(R.string.not_now_maybe_later));

        btnPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The market scheme opens the store app; the web URL below is the fallback for
                // devices without it.
                final Uri marketUri = Uri.parse("market://details?id=com.examplecorp.app.remindnote");

                final Uri webUri = Uri.parse("https://play.google.com/store/apps/details?id=com.examplecorp.app.remindnote");

                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(marketUri);
                boolean launched = tryLaunchIntent(AppRater.this, activity, intent, editor);
                if (!launched) {
                    intent.setData(webUri);
                    launched = tryLaunchIntent(AppRater.this, activity, intent, editor);
                    if (!launched) {
                        toaster.showTimedToast(activity, activity.getResources().getString(R.string.check_playstore), 4000);
                    }
                }
                // The dialog stays open when neither URI could be launched, so the user can try
                // again.
                if (launched) {
                    dialog.dismiss();
                }
            }
        });

        btnNeutral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resetting the count to 5 while keeping the first-launch date, already over a
                // week old, means the dialog returns when the count reaches 10 again: five more
                // counted launches (6, 7, 8, 9, 10).
                editor = prefs.edit();
                // Ask again after a few more launches
                final long resetLaunchTo = 5;

                editor.putLong("launch_count", resetLaunchTo);
                editor.putLong("date_first_launch", date_firstLaunch);
                editor.commit();
                dialog.dismiss();
            }
        });

        btnNeg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The gate in shouldShowRate reads only do_not_show_again, so, like the neutral
                // button, this restarts the count at 5.
                if (editor != null) {

                    editor.putBoolean("not_now_maybe_later", true);
                    // Ask again after a few more launches
                    final long resetLaunchTo = 5;
                    editor.putLong("launch_count", resetLaunchTo);
                    editor.putLong("date_first_launch", date_firstLaunch);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });

        // Any exception from show() is swallowed, leaving the dialog unshown instead of crashing.
        if (activity != null && !activity.isFinishing()) {
            try {
                dialog.show();
            } catch (Exception e) {
            }
        }

        // Styling is applied after show(); the buttons come from the inflated layout, so this
        // works either way.
        btnPos.setTextSize(12.0F);
        btnNeutral.setTextSize(12.0F);
        btnNeg.setTextSize(12.0F);

        btnPos.setTypeface(btnPos.getTypeface(), Typeface.BOLD);
        btnNeutral.setTypeface(btnNeutral.getTypeface(), Typeface.BOLD);
        btnNeg.setTypeface(btnNeg.getTypeface(), Typeface.BOLD);

        btnNeutral.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
        btnNeg.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));

        ViewGroup.LayoutParams params;
        params = btnPos.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        btnPos.setLayoutParams(params);

        params = btnNeutral.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        btnNeutral.setLayoutParams(params);

        params = btnNeg.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        btnNeg.setLayoutParams(params);

        // app may still be null if onPreExecute did not run, and getToolbarType needs it.
        if (app == null) {
            app = (RemindNoteApp) activity.getApplicationContext();
        }
        btnPos.setBackground(activity.getResources().getDrawable(R.drawable.custom_button_dark));
        // In dark mode the positive button keeps the text colour from its layout; otherwise it is
        // set to white on the dark drawable.
        if(app.getToolbarType().equals("DARK_MODE_TOOLBAR")) {
            btnNeutral.setTextColor(activity.getResources().getColor(R.color.lime_a700));
            btnNeg.setTextColor(activity.getResources().getColor(R.color.orange_a700_colorAccent));

        }else{
            btnPos.setTextColor(activity.getResources().getColor(R.color.white));
            btnNeutral.setTextColor(activity.getResources().getColor(R.color.green_600));
            btnNeg.setTextColor(activity.getResources().getColor(R.color.deep_orange_600));

        }

    }

    @Override
    protected void onPostExecute(Object object) {
        showIfNeeded((Boolean) object);
    }

    /**
     * Runs on the main thread before doInBackground and sets up the fields used by the background
     * step and the dialog.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(activity != null && !activity.isFinishing()){
            app = (RemindNoteApp) activity.getApplicationContext();
            store = new DateFormatter(activity.getApplicationContext());
            toaster = new AppHelper(activity.getApplicationContext());
            // Loading prefs here lets showRateDialog call prefs.edit() before it reloads them.
            loadPrefs();
            editor = prefs.edit();
            // Increment launch counter
            long launch_count = prefs.getLong("launch_count", 0) + 1;
            editor.putLong("launch_count", launch_count);

        }
    }
}
