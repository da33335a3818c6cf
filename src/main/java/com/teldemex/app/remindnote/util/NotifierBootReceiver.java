/*
 * Cleans up app preferences whenever a boot or package-replaced broadcast arrives, and runs
 * maintenance work after it. Every broadcast first drops obsolete keys from the default
 * preferences. On a package update it also records the previous and current version codes, runs
 * the database and preference-file migration when the last recorded update is below 25, resets
 * several helper flags and, on Android O and later, creates notification channels. For boot and
 * update actions, goAsync hands a background thread the storage cleanup and the rater reset. That
 * thread reads fields assigned in onReceive, so onReceive must set them before the thread starts.
 */
package com.teldemex.app.remindnote.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import app.helper.AppHelper;
import app.helper.DateFormatter;
import app.helper.OreoChannelSetup;
import app.helper.StorageCleaner;

public class NotifierBootReceiver extends BroadcastReceiver {

    /**
     * Assigned in onReceive and reused later by the background thread, which has no other way to
     * reach them.
     */
    SharedPreferences helperPrefs, raterPrefs, defaultPrefs;
    SharedPreferences.Editor helperEditor, raterEditor, defaultEditor;
    Context context;
    DateFormatter dateFormatter;

    boolean dbRenameDone = false;
    boolean backupDbRenameDone = false;
    boolean oldPrefFileRemoved = false;
    PackageInfo packageInfo;

    /**
     * Stays 1 if the package info lookup fails, so LATEST_UPDATE_VERSION_CODE can then be written
     * as 1.
     */
    int versionCode = 1;

    @Override
    public void onReceive(Context context1, Intent intent) {

        context = context1;

        ComponentName componentName = new ComponentName(context, NotifierBootReceiver.class);
        PackageManager packageManager = context.getPackageManager();

        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        raterPrefs = context.getApplicationContext().getSharedPreferences("apprater", Context.MODE_PRIVATE);
        helperPrefs = context.getApplicationContext().getSharedPreferences("apphelper", Context.MODE_PRIVATE);
        dateFormatter = new DateFormatter(context.getApplicationContext());

        defaultEditor = defaultPrefs.edit();
        // These keys are removed for every action that reaches this receiver, not only on updates.
        if(defaultPrefs.contains("TUTORIAL_SHOWN_1")) defaultEditor.remove("TUTORIAL_SHOWN_1");
        if(defaultPrefs.contains("TUTORIAL_SHOWN_2")) defaultEditor.remove("TUTORIAL_SHOWN_2");
        if(defaultPrefs.contains("pref_turn_on_display")) defaultEditor.remove("pref_turn_on_display");
        if(defaultPrefs.contains("full_screen_show_on_lock")) defaultEditor.remove("full_screen_show_on_lock");
        defaultEditor.commit();


        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if(packageInfo != null)
                versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Defaults to 1 and serves as the fallback when no update version code has been recorded
        // yet.
        int EULAVersionCode = defaultPrefs.getInt("EULA_ACCEPTED_VERSION_CODE", 1);

        AppHelper appHelper = new AppHelper(context);

        if (intent.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
            // updates from a version code below 25 still need their database and preference files migrated

            int LATEST_UPDATE_VERSION_CODE = defaultPrefs.getInt("LATEST_UPDATE_VERSION_CODE", EULAVersionCode);

            // Example: with no recorded update code and EULA_ACCEPTED_VERSION_CODE 20, the value
            // is 20, so the migration runs; a recorded 30 skips it.
            if(LATEST_UPDATE_VERSION_CODE < 25) {

                dbRenameDone = helperPrefs.getBoolean("DB_RENAME_DONE", false);
                backupDbRenameDone = helperPrefs.getBoolean("BACKUP_DB_RENAME_DONE", false);

                // The helper flags keep each migration step from repeating on later updates that
                // still fall under the threshold.
                if(!dbRenameDone){
                    appHelper.renameDatabaseFiles();
                }

                oldPrefFileRemoved = helperPrefs.getBoolean("OLD_PREF_FILE_REMOVED", false);

                if(!oldPrefFileRemoved){
                    appHelper.removeOldPrefFile();
                }
            }

            // The old latest value is saved as the previous one before the current versionCode
            // replaces it, so the next update compares against this install.
            defaultEditor = defaultPrefs.edit();
            defaultEditor.putInt("PREVIOUS_UPDATE_VERSION_CODE", LATEST_UPDATE_VERSION_CODE);
            defaultEditor.putInt("LATEST_UPDATE_VERSION_CODE", versionCode);
            if(defaultPrefs.contains("PRIV_POL_CHANGE")) defaultEditor.remove("PRIV_POL_CHANGE");
            defaultEditor.commit();

            helperEditor = helperPrefs.edit();

            if(helperPrefs.contains("BACKUP_DB_SYNC_DONE")) helperEditor.remove("BACKUP_DB_SYNC_DONE");

            // Every update resets the layout to list mode and the home dashboard to "Overview".
            helperEditor.putBoolean("IS_GRID", false);
            helperEditor.putString("home_dashboard", "Overview");

            if (helperPrefs.contains("do_not_show_new_features_again")) helperEditor.remove("do_not_show_new_features_again");

            // if back to main menu interstitial ad stopped then remove it
            if (helperPrefs.contains("stop_back_to_main_menu_interstitial_ad_till")) helperEditor.remove("stop_back_to_main_menu_interstitial_ad_till");
            // if show files interstitial ad stopped then remove it
            if (helperPrefs.contains("stop_show_files_interstitial_ad_till")) helperEditor.remove("stop_show_files_interstitial_ad_till");
            // if back to settings interstitial ad stopped then remove it
            if (helperPrefs.contains("stop_settings_interstitial_ad_till")) helperEditor.remove("stop_settings_interstitial_ad_till");

            helperEditor.commit();

            // Notification channels only exist from API 26, so older devices skip this.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                OreoChannelSetup oreoChannelSetup = new OreoChannelSetup(context);
                oreoChannelSetup.createChannels();
            }

        }

        // An update broadcast also passes through the migration above before this background work
        // starts.
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED) || intent.getAction().equals(Intent.ACTION_LOCKED_BOOT_COMPLETED) || intent.getAction().equals("android.intent.action.QUICKBOOT_POWERON") || intent.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
            // do the work on a background thread and finish the broadcast once it is done
            final PendingResult pendingResult = goAsync();
            // goAsync keeps the broadcast alive past onReceive; finish must be called on the
            // PendingResult, or the system treats the receiver as still running.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    runBootInstall(NotifierBootReceiver.this);
                    resetRater(NotifierBootReceiver.this);
                    // setResultCode is only valid for ordered broadcasts, hence the check.
                    if(isOrderedBroadcast()) pendingResult.setResultCode(Activity.RESULT_OK);
                    pendingResult.finish();
                }
            }).start();
        }

        // Re-enables this receiver on every broadcast; DONT_KILL_APP keeps the running process
        // alive while the setting changes.
        packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

    }

    /**
     * Static entry points that the anonymous Runnable calls to reach the private instance methods.
     */
    static void runBootInstall(NotifierBootReceiver notifierBootReceiver) {
        notifierBootReceiver.performBootInstall();
    }

    static void resetRater(NotifierBootReceiver notifierBootReceiver) {
        notifierBootReceiver.clearRaterPrefs();
    }

    /**
     * Sets boot_install_run to true before the cleanup and false after it, so a true value left
     * behind means a run did not reach the end. Exceptions from cleanUp are swallowed, so the flag
     * is still cleared and the troubleshoot date still written.
     */
    private void performBootInstall(){

        helperPrefs = context.getApplicationContext().getSharedPreferences("apphelper", Context.MODE_PRIVATE);

        StorageCleaner storageCleaner = StorageCleaner.getInstance(context.getApplicationContext());

        helperEditor = helperPrefs.edit();
        helperEditor.putBoolean("boot_install_run", true);
        helperEditor.commit();

        try {
            storageCleaner.cleanUp();
        } catch (Exception e) {
        }

        helperEditor = helperPrefs.edit();
        // dateFormatter was created in onReceive on the main thread and is used here from the
        // background thread.
        String current_date = dateFormatter.formatIsoDateTimeMillis(System.currentTimeMillis());
        helperEditor.putString("latest_troubleshoot_date", current_date);
        helperEditor.putBoolean("boot_install_run", false);
        helperEditor.commit();

    }

    /**
     * Uses the raterPrefs that onReceive assigned; zeroing launch_count and date_first_launch
     * restarts the rater's counting.
     */
    private void clearRaterPrefs(){

        // reset the app rater state so the rating prompt can show again
        raterEditor = raterPrefs.edit();
        if(raterPrefs.contains("do_not_show_again")) raterEditor.remove("do_not_show_again");
        raterEditor.putBoolean("not_now_maybe_later", false);
        raterEditor.putLong("launch_count", 0);
        raterEditor.putLong("date_first_launch", 0);
        raterEditor.commit();

    }

}
