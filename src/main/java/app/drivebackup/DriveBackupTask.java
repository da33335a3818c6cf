/*
 * Backs up chosen local data to Google Drive off the UI thread and reports the outcome on the UI
 * thread. doInBackground finds the app's root folder on Drive and hands each configured subfolder
 * to syncFolder. syncFolder creates the remote folder if needed and uploads either the database
 * file or a local folder's files through DriveBackupHelper. Failures leave a message in
 * errorMessage, which onPostExecute reads to show either an alert or the success screens and the
 * report collected in the app object. A consent request sets consentRequested instead, so neither
 * path runs.
 */
package app.drivebackup;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAuthIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.drive.Drive;
import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;

import app.helper.AppConstants;
import app.helper.DateFormatter;
import app.helper.NoteDatabaseHelper;
import app.helper.AppHelper;
import app.reminder.list.DashboardFragment;

import api.DriveConnectionException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class DriveBackupTask extends AsyncTask {

    FragmentManager fragmentManager;
    Fragment fragment;

    RemindNoteApp app;
    Activity activity;
    AppHelper dialogHelper;
    private DateFormatter dateFormatter;

    Drive drive;
    DriveBackupHelper driveHelper;
    /**
     * Names of subfolders the user picked; only these are uploaded, though every name in
     * folderNames still gets a remote folder.
     */
    ArrayList selectedNames;
    /**
     * Used both as the Drive root folder name and as the getExternalFilesDir subdirectory that
     * holds local folders.
     */
    final String folderName = "RemindNote";
    /**
     * The entry at index 0 is backed by the database file, not by a local directory.
     */
    final String[] folderNames = AppConstants.folderNames;

    /**
     * Null means success; set only in doInBackground and read in onPostExecute, after the
     * background work has finished.
     */
    String errorMessage = null;

    public DriveBackupTask(Activity activity, Drive service, ArrayList selectedNames) {
        this.activity = activity;
        app = (RemindNoteApp) this.activity.getApplicationContext();
        dialogHelper = new AppHelper(this.activity.getApplicationContext());
        dateFormatter = new DateFormatter(this.activity);
        drive = service;
        this.selectedNames = selectedNames;
        driveHelper = new DriveBackupHelper(this.activity, drive);
    }

    /**
     * Returns a one-element array holding the database file, closing the helper's database before
     * the file is handed on for upload.
     */
    private File[] getLocalRootFiles() {
        NoteDatabaseHelper dbHelper = NoteDatabaseHelper.getInstance(activity);
        String path = dbHelper.getDbPath();
        dbHelper.closeDatabase();
        File[] files = new File[1];
        files[0] = new File(path);
        return files;
    }

    private File[] listFilesIn(String path) {
        File directory = new File(path);
        File[] files = directory.listFiles();
        // a missing directory gives null, which the caller treats as "no files"
        if (files != null) {
            for (File f : files) {
                f.isFile();
            }
        }
        return files;
    }

    private void syncRootFolders(ArrayList selectedNames) throws IOException {
        // first check if backup folder already exists.
        //if yes, check if it is trashed, delete from cloud, else retrieve folder Id.
        String rootFolderId;
        // Besides name and mime type, the appProperties marker must match, so a user's own folder
        // with the same name is never chosen.
        final String queryTrashed = "mimeType='application/vnd.google-apps.folder' and name='"+ folderName + "' and trashed=true and appProperties has { key='extraId' and value = '99rn99rn' }";
        final String query = "mimeType='application/vnd.google-apps.folder' and name='"+ folderName + "' and trashed=false and appProperties has { key='extraId' and value = '99rn99rn' }";
        String sFile = driveHelper.findFolderId(queryTrashed);
        rootFolderId = driveHelper.findFolderId(query);

        if (sFile != null) {
            // A trashed copy of the root is deleted outright, so it cannot be found again later.
            driveHelper.removeFile(sFile);
        }
        // With no live root folder, nothing is created or uploaded and the method simply returns,
        // so the caller still adds its done message.
        if (rootFolderId != null) {
            for(int i=0; i< folderNames.length; i++) {
                syncFolder(folderNames[i], rootFolderId, selectedNames);
            }
        }
    }

    private void syncFolder(String folderName, String rootId, ArrayList selectedNames) throws IOException {
        // first check if backup folder already exists.
        //if yes, check if it is trashed, delete from cloud, else retrieve folder Id.
        String queryTrashed = "mimeType='application/vnd.google-apps.folder' and name='"+ folderName + "' and '" + rootId + "' in parents and trashed=true";
        String query = "mimeType='application/vnd.google-apps.folder' and name='"+ folderName + "' and '" + rootId + "' in parents and trashed=false";

        String sFile = driveHelper.findFolderId(queryTrashed);
        String fileId = driveHelper.findFolderId(query);

        if (sFile !=null) {
            driveHelper.removeFile(sFile);
        }

        if (fileId == null) {
            // fileId may still be null if creation fails; then the upload below is skipped.
            fileId = driveHelper.createFolder(folderName, rootId);
        }
        String localPath = null;
        if(fileId!= null && selectedNames.contains(folderName)) {
            File[] files;
            if(folderName.equals(folderNames[0])) {
                files = getLocalRootFiles();
            } else {
                // For example, with folder name "Images" this is the app's external files
                // directory, then /RemindNote/Images.
                localPath = activity.getExternalFilesDir(this.folderName) + "/" + folderName;
                files = listFilesIn(localPath);
            }

            // An empty or missing local folder removes the remote folder just found or created and
            // records a report line instead of uploading.
            if(files == null || files.length <= 0) {
                driveHelper.removeFile(fileId);
                String reportString =activity.getResources().getString(R.string.no_files_to_sync, folderName);
                // If the app holds no report list, the message is dropped.
                ArrayList reminders = app.getDriveSyncReport();
                if(reminders != null) {
                    reminders.add(reportString);
                }
                return;
            }
            if(folderName.equals(folderNames[0])) {
                // The database file goes through backupFiles with the flag set; other folders use
                // syncFiles with their local path.
                driveHelper.backupFiles(fileId, folderName, files, true);
            } else if(!folderName.equals(folderNames[0]) && localPath != null) {
                driveHelper.syncFiles(fileId, folderName, files, localPath);
            }
        }

    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // Nothing runs when the activity is gone or closing, since resources and the result
        // callback need it.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        if(app == null) {
            app = (RemindNoteApp) activity.getApplicationContext();
        }
        try {
            syncRootFolders(selectedNames);
            String reportString = activity.getResources().getString(R.string.sync_done_folder_gdrive);
            ArrayList reminders = app.getDriveSyncReport();
            if(reminders != null) {
                reminders.add(reportString);
            }

        } catch (UserRecoverableAuthIOException e) {
            // The consent screen is shown with request code 444; consentRequested keeps
            // onPostExecute from treating this run as a success.
            app.setSkipLockOnReturn(true);
            driveHelper.consentRequested = true;
            driveHelper.dismissProgress();
            activity.startActivityForResult(e.getIntent(), 444);
        } catch (DriveConnectionException e) {
            // Codes 17, 7, 8 and 15 get the fixed messages below; only 17 also starts a new
            // sign-in with the app's sign-in client.
            if (e.getErrorCode() == 17) {
                errorMessage = "API failed to connect, Trying to Fix, You are Signed Out, Sign In again and Try to access BackUp / Restore";
                dialogHelper.completeSignIn(activity, app.getSignInClient());

            } else if (e.getErrorCode() == 7) {
                errorMessage = "Network Error occurred, Check for a stable Internet connection and try again ";
            } else if (e.getErrorCode() == 8) {
                errorMessage =  "An Internal Error occurred , Try again after some time";
            } else if (e.getErrorCode() == 15) {
                errorMessage = "Timed Out waiting for Result , Try again after some time";
            } else {
                errorMessage = activity.getResources().getString(R.string.gdrive_access_error);
            }
        } catch (GoogleAuthIOException e) {
            // The library's message is shown as is when present, otherwise a fixed sign-in hint.
            if (e.getMessage() != null) {
                errorMessage = e.getMessage();
            } else {
                errorMessage = "Google Authentication I/O error,  You are Signed Out, Sign In again and Try to access BackUp / Restore";
            }
        }  catch (Exception e) {
            if (e.getMessage() != null) {
                // The generic access error, followed by a blank line and the exception text when
                // there is one.
                errorMessage = activity.getResources().getString(R.string.gdrive_access_error) + "\n\n" + e.getMessage();
            } else {
                errorMessage = activity.getResources().getString(R.string.gdrive_access_error);
            }
        }
        return null;
    }

    /**
     * Only used on the success path of onPostExecute.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        try {
            // Error path: shows the message and dismisses the progress shown by the Drive helper.
            if (errorMessage != null) {
                if (activity != null && !activity.isFinishing()) {
                    dialogHelper.showAlert(activity, activity.getResources().getString(R.string.alert), errorMessage, true);
                    driveHelper.dismissProgress();
                }
            } else if (!driveHelper.consentRequested && activity != null && !activity.isFinishing()) {
                if(app.getBackupDialog() != null && app.getBackupDialog().isShowing()) {
                    app.getBackupDialog().dismiss();
                }
                // Set before the dashboard is shown.
                app.setSkipLockOnReturn(true);
                dialogHelper.cleanBackupDb(false);
                prefs = activity.getApplicationContext().getSharedPreferences("apphelper", Context.MODE_PRIVATE);
                prefsEditor = prefs.edit();
                // Stores the current time as an ISO date-time with milliseconds under
                // latest_backup_date in the "apphelper" preferences; commit writes synchronously.
                String backupDateString = dateFormatter.formatIsoDateTimeMillis(System.currentTimeMillis());
                prefsEditor.putString("latest_backup_date", backupDateString);
                prefsEditor.commit();
                // Marks Home in the navigation and replaces the content frame with a new
                // DashboardFragment.
                int navItemId = R.id.nav_home;
                dialogHelper.setNavCheckedItem(activity, navItemId);
                fragment = new DashboardFragment();
                fragmentManager = activity.getFragmentManager();
                if (fragment != null) {
                    fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
                }
                // Shows every line collected in the app's sync report, including the done message
                // and any empty-folder notes.
                ArrayList reminders = app.getDriveSyncReport();
                driveHelper.showReport(reminders, "BackUp Sync Report");
            }
        } catch (Exception e) {}
    }

    /**
     * Adds nothing to the base behaviour.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
