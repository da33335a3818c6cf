/*
 * Checks in the background whether a marked Drive backup folder exists, then reports the result on
 * the UI thread. doInBackground runs checkBackup, which queries for the folder, records the answer
 * in the application's driveBackupExists flag and appends one line to the check report held by the
 * application. Any failure becomes errorMessage, and onPostExecute shows it as an alert.
 * Otherwise, unless a consent screen was launched, onPostExecute closes the backup dialog and
 * shows the report.
 */
package app.drivebackup;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAuthIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.drive.Drive;
import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;

import app.helper.AppHelper;

import java.util.ArrayList;

import api.DriveConnectionException;

public class BackupCheckTask extends AsyncTask {
    final String appName="RemindNote";
    Drive drive;
    RemindNoteApp app;
    DriveBackupHelper driveHelper;
    Activity activity;
    AppHelper uiHelper;
    /**
     * Set only by the catch blocks in doInBackground; a non-null value sends onPostExecute down
     * the alert branch.
     */
    String errorMessage=null;
    public BackupCheckTask(Activity activity, Drive drive){
        this.activity=activity;
        // The application context is cast to RemindNoteApp, which holds the shared flags, dialog
        // and report lists used here.
        app=(RemindNoteApp)activity.getApplicationContext();
        uiHelper=new AppHelper(this.activity.getApplicationContext());
        this.drive=drive;
        driveHelper=new DriveBackupHelper(this.activity,drive);
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
   private void checkBackup() throws Exception {

       // Matches a non-trashed folder named appName whose appProperties contain key extraId with
       // this value, so a same-named folder without that property is not found.
       String s_F_Query= "mimeType='" + "application/vnd.google-apps.folder" + "' " +
               "and name='" + appName + "' and trashed=false " +
               "and appProperties has { key='extraId' and value = '99rn99rn' }";
       String appFolderId = driveHelper.findFolderId(s_F_Query);
       // The report list belongs to the application and is read again in onPostExecute; when it is
       // null, the message is simply not recorded.
       ArrayList report=app.getBackupCheckReport();
       if (appFolderId != null) {
           app.setDriveBackupExists(true);
           String text = activity.getResources().getString(R.string.gdrive_backup_exists, appName);
           if(report!=null){
               report.add(text);
           }

       }
       else {
           app.setDriveBackupExists(false);
           String text = activity.getResources().getString(R.string.no_gdrive_backup_exists, appName);
           if(report!=null){
               report.add(text);
           }

       }
   }
    @Override
    protected Object doInBackground(Object[] objects) {
        // For a missing or finishing activity nothing runs and errorMessage stays null, so
        // onPostExecute takes its else branch, where the same check stops it too.
        if(activity!=null && !activity.isFinishing()) {
            if (app == null) {
                app = (RemindNoteApp) activity.getApplicationContext();
            }
            try {
                checkBackup();

            }
            catch (UserRecoverableAuthIOException e) {
                // On the consent path the check is marked done and consentRequested is set, so
                // onPostExecute skips the report while the consent intent from the exception is
                // shown.
                app.setBackupCheckDone(true);
                app.setSkipLockOnReturn(true);
                driveHelper.consentRequested = true;

                driveHelper.dismissProgress();
                activity.startActivityForResult(e.getIntent(), 444);
            }
            catch (DriveConnectionException e) {
                // Status code 17 also signs the user out through completeSignIn; the other listed
                // codes only set a fixed message, and unlisted codes use the generic access-error
                // string.
                if (e.getStatusCode() == 17) {
                    errorMessage = "API failed to connect, Trying to Fix, You are Signed Out, Sign In again and Try to access BackUp / Restore";
                    uiHelper.completeSignIn(activity,app.getSignInClient());
                }
                else if (e.getStatusCode() == 7) {
                    errorMessage = "Network Error occurred, Check for a stable Internet connection and try again ";
                }
                else if (e.getStatusCode() == 8) {
                    errorMessage = "An Internal Error occurred , Try again after some time";
                }
                else if (e.getStatusCode() == 15) {
                    errorMessage = "Timed Out waiting for Result , Try again after some time";
                }
                else {
                    errorMessage = activity
                            .getResources()
                            .getString(R.string.gdrive_access_error);
                }
            }
            catch (GoogleAuthIOException e) {
                if (e.getMessage() != null) {
                    errorMessage = e.getMessage();
                }
                else {
                    errorMessage = "Google Authentication I/O error, Sign In again and Try to access BackUp / Restore";
                }
            }
            catch (Exception e) {
                // Any other failure shows the generic access-error text, with the exception
                // message appended after a blank line when there is one.
                if (e.getMessage() != null) {
                    errorMessage = activity.getResources().getString(R.string.gdrive_access_error) + "\n\n" + e.getMessage();
                }
                else {
                    errorMessage = activity.getResources().getString(R.string.gdrive_access_error);
                }
            }

        }
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        if (errorMessage != null && activity != null && !activity.isFinishing()) {
            try {
                // setBackupCheckDone(true) is called on both the error and the success path.
                app.setBackupCheckDone(true);
                uiHelper.showAlert(activity,
                        activity.getResources().getString(R.string.alert),
                        errorMessage, true);
                driveHelper.dismissProgress();

            }
            catch (Resources.NotFoundException e) {

            }
            catch (Exception e) {

            }
        }
        else {
            // Reached with no error; while consentRequested is set the consent screen is up, so no
            // report is shown.
            if(!driveHelper.consentRequested && activity!=null && !activity.isFinishing()){
               try{
                   if(app.getBackupDialog()!=null && app.getBackupDialog().isShowing()){
                       app.getBackupDialog().dismiss();
                   }
                   app.setBackupCheckDone(true);
                   ArrayList report=app.getBackupCheckReport();
                   // Shows the lines that checkBackup appended to the shared report list.
                   driveHelper.showReport(report,"BackUp Check Report");

               }catch (Exception e){

               }

            }
        }
    }
}
