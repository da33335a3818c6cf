/*
 * Deletes the marked Drive backup in the background and reports each step. deleteBackup first
 * removes a trashed copy of the app folder if one exists, then removes the live folder and clears
 * the application's driveBackupExists flag. When the task was built with disconnectFromApp, it
 * also calls completeSignIn. Each step appends a message to the delete report held by the
 * application. Errors are caught in doInBackground and stored in errorMessage for onPostExecute to
 * show as an alert; otherwise, unless a consent screen was launched, the backup dialog is
 * dismissed and the deletion report is shown.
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

import app.helper.AppConstants;
import app.helper.AppHelper;

import java.util.ArrayList;

import api.DriveConnectionException;

public class BackupDeleteTask extends AsyncTask {
    boolean pending=false;
    final String appName="RemindNote";
    final String[] folderNames= AppConstants.folderNames;
    Drive drive;
    RemindNoteApp app;
    DriveBackupHelper driveHelper;
    Activity activity;
    AppHelper uiHelper;
    String errorMessage=null;
    /**
     * When true, deleteBackup also calls completeSignIn after removing the folders, provided the
     * application has a sign-in client.
     */
    boolean disconnectFromApp=false;
    public BackupDeleteTask(Activity activity,Drive drive,boolean disconnectFromApp){
        this.activity=activity;
        app=(RemindNoteApp)activity.getApplicationContext();
        uiHelper=new AppHelper(this.activity.getApplicationContext());
        this.drive=drive;
        this.disconnectFromApp=disconnectFromApp;
        driveHelper=new DriveBackupHelper(this.activity,drive);
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    private void deleteBackup() throws Exception {

        // Both queries match the same folder name and appProperties marker and differ only in the
        // trashed flag, so one finds the live backup folder and the other a copy already in the
        // trash.
        String s_F_Query= "mimeType='" + "application/vnd.google-apps.folder" + "' " +
                "and name='" + appName + "' and trashed=false " +
                "and appProperties has { key='extraId' and value = '99rn99rn' }";
        String delete_folder_Query = "mimeType='" + "application/vnd.google-apps.folder" + "' " +
                "and name='" + appName + "' and trashed=true " +
                "and appProperties has { key='extraId' and value = '99rn99rn' }";

        // Both ids are looked up before anything is removed.
        String appFolderId = driveHelper.findFolderId(s_F_Query);
        String trashFolderId = driveHelper.findFolderId(delete_folder_Query);

        ArrayList report=app.getBackupDeleteReport();
        if (trashFolderId != null) {
            // The trashed copy is removed and reported whether or not a live folder exists.
            driveHelper.removeFile(trashFolderId);
            String msg = activity
                    .getResources()
                    .getString(R.string.delete_trashed, appName);
            if(report!=null){
                report.add(msg);
            }
        }

        if (appFolderId != null) {
            driveHelper.removeFile(appFolderId);
            // The flag is cleared only after removeFile returns without throwing; if it throws,
            // the flag keeps its value and the exception reaches doInBackground.
            app.setDriveBackupExists(false);
            String msg = activity.getResources().getString(R.string.deleted_gdrive_backup);
            if(report!=null) {
                report.add(msg);
            }
        }
        else {
            // With no live folder a no-backup message is reported instead; a trashed copy may
            // still have been removed above.
            String msg = activity.getResources().getString(R.string.no_backup_gdrive, appName);
            if(report!=null) {
                report.add(msg);
            }
        }

        // The disconnect step runs even when no backup folder was found, and is skipped when
        // getSignInClient returns null.
        if (disconnectFromApp && app.getSignInClient() != null) {
            uiHelper.completeSignIn(activity,app.getSignInClient());
            String msg = activity.getResources().getString(R.string.gdrive_disconnected_from_rn);
            if(report!=null) {
                report.add(msg);
            }
        }
    }
    @Override
    protected Object doInBackground(Object[] objects) {
        if(activity!=null && !activity.isFinishing()) {
            if (app == null) {
                app = (RemindNoteApp) activity.getApplicationContext();
            }
            try {
                deleteBackup();

            }
            catch (UserRecoverableAuthIOException e) {
                // Unlike BackupCheckTask, this path marks nothing done; it sets consentRequested
                // so onPostExecute shows no report while the consent screen from the exception is
                // open.
                app.setSkipLockOnReturn(true);
                driveHelper.consentRequested = true;

                driveHelper.dismissProgress();
                activity.startActivityForResult(e.getIntent(), 444);
            }
            catch (DriveConnectionException e) {
                // Same status-code mapping as the other tasks: code 17 also calls completeSignIn,
                // three further codes get fixed messages, and the rest fall back to the generic
                // access-error string.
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
        // This branch also dismisses the progress indicator; exceptions thrown while the alert is
        // shown are caught and ignored.
        if (errorMessage != null && activity != null && !activity.isFinishing()) {
            try {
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
            // No report is shown while a consent request is pending or once the activity is
            // finishing.
            if(!driveHelper.consentRequested && activity!=null && !activity.isFinishing()){
                try{
                    if(app.getBackupDialog()!=null && app.getBackupDialog().isShowing()){
                        app.getBackupDialog().dismiss();
                    }
                    // Reads back the shared list that deleteBackup appended to.
                    ArrayList report=app.getBackupDeleteReport();
                    driveHelper.showReport(report,"BackUp Deletion Report");

                }catch (Exception e){

                }

            }
        }
    }
}
