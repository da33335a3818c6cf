/*
 * Uploads selected local data to a marked Drive backup folder in the background, then records the
 * backup date and returns to the dashboard. backupRoot removes any trashed copy, finds or creates
 * the app folder and calls syncFolder for every name in AppConstants.folderNames. syncFolder makes
 * sure each subfolder exists and uploads local files only for names in the selected-items list,
 * using the database file for the first name instead of a directory listing. Every step appends
 * messages to the application's backup report, captured in the constructor. Errors become
 * errorMessage and are shown as an alert in onPostExecute; on success it cleans the backup
 * database, stores latest_backup_date, opens a DashboardFragment and shows the report.
 */
package app.drivebackup;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAuthIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.drive.Drive;
import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;

import app.reminder.list.DashboardFragment;

import app.helper.AppConstants;
import app.helper.DateFormatter;
import app.helper.NoteDatabaseHelper;
import app.helper.AppHelper;

import java.io.File;
import java.util.ArrayList;

import api.DriveConnectionException;
import app.db.VoiceFileDao;

public class BackupTask extends AsyncTask {
    /**
     * Same list as app.getBackupReport() at construction; every method here appends to it and
     * onPostExecute shows it, so a null list just disables reporting.
     */
    ArrayList report;
    final String appName="RemindNote";
    /**
     * When false, syncFolder adds an overwrite_false note for each non-database folder and passes
     * false to backupFiles.
     */
    boolean overwrite=true;
    Drive drive;
    /**
     * Names from folderNames to back up; syncFolder tests membership with contains, so entries
     * must equal those strings.
     */
    ArrayList selectedItems;
    RemindNoteApp app;
    DriveBackupHelper driveHelper;
    Activity activity;
    AppHelper uiHelper;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    final String[] folderNames= AppConstants.folderNames;
    private DateFormatter dateFormatter;
    Fragment fragment=null;
    FragmentManager fragmentManager;
    String errorMessage=null;
    public BackupTask(Activity activity,Drive drive,ArrayList selectedItems,boolean overwrite){
        this.activity=activity;
        app=(RemindNoteApp)activity.getApplicationContext();
        uiHelper=new AppHelper(this.activity.getApplicationContext());
        dateFormatter=new DateFormatter(this.activity);
        this.drive=drive;
        this.selectedItems=selectedItems;
        this.overwrite=overwrite;
        driveHelper=new DriveBackupHelper(this.activity,drive);
        report=app.getBackupReport();
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Handles folderNames[2] directly under the app folder; syncFolder calls it only when the
     * database folder is the sole selection, after the database upload.
     */
    private void backupFolder(String appFolderId) throws Exception {
        // find the folder inside the app folder, create it if missing, then upload its local files
        String conditions = "mimeType='"
                +"application/vnd.google-apps.folder"+"' and name='"+folderNames[2]+"' and '"
                +appFolderId+"' in parents and trashed=false";
        String txAudioFolderId = driveHelper.findFolderId(conditions);

        // A missing folder is created and reported, and the id that createFolder returns is used
        // for the upload.
        if (txAudioFolderId == null) {
            txAudioFolderId = driveHelper.createFolder(folderNames[2], appFolderId);
            String msg = activity.getResources().getString(R.string.created_folder_gdrive,
                    folderNames[2]);
            if(report!=null){
                report.add(msg);
            }
        }

        // Local files sit under the app-specific external files directory, in a subdirectory named
        // after the Drive folder, e.g. .../RemindNote/ followed by folderNames[2].
        String folderPath=  activity.getExternalFilesDir(appName)+"/"+folderNames[2];
        File[] contents = this.listFiles2(folderPath);

        // contents is null when the directory does not exist or cannot be listed; it is passed on
        // as it is.
        driveHelper.uploadMissingFiles(txAudioFolderId,
                folderNames[2], contents, folderPath);
    }
    /**
     * Returns a one-element array holding the database file at the path reported by
     * NoteDatabaseHelper, and closes the database through the helper before the file is handed to
     * backupFiles.
     */
    private File[] getDatabaseFiles(){
        NoteDatabaseHelper helper=NoteDatabaseHelper.getInstance(activity);
        String dbPath=helper.getDbPath();
        helper.closeDatabase();
        File[] pathFile=new File[1];
        pathFile[0]=new File(dbPath);
        return pathFile;
    }
    /**
     * Returns File.listFiles for the path: null if the path is not a readable directory, otherwise
     * every entry, directories included.
     */
    private File[] listFiles2(String path){
        File f = new File(path);
        File[] paths = f.listFiles();
        if (paths != null) {
            for(File fl: paths){
                if(fl.isFile()){

                }
            }
        }
        return paths;
    }
    private void backupRoot(ArrayList chosen) throws Exception {

        String delete_folder_Query = "mimeType='" + "application/vnd.google-apps.folder" + "' " +
                "and name='" + appName + "' and trashed=true and appProperties has { key='extraId' and value = '99rn99rn' }";
        String s_F_Query= "mimeType='" + "application/vnd.google-apps.folder" + "' " +
                "and name='" + appName + "' and trashed=false and appProperties has { key='extraId' and value = '99rn99rn' }";

        // Both ids are fetched before anything is removed.
        String trashFolderId = driveHelper.findFolderId(delete_folder_Query);

        String appFolderId = driveHelper.findFolderId(s_F_Query);

        // A trashed copy carrying the marker is removed and reported before any syncing.
        if (trashFolderId != null) {
            driveHelper.removeFile(trashFolderId);
            String msg = activity
                    .getResources()
                    .getString(R.string.delete_trashed, appName);
            if(report!=null){
                report.add(msg);
            }
        }

        if (appFolderId != null) {
            // Every folder name is synced, not only the selected ones, so missing subfolders are
            // created even when nothing is uploaded to them.
            for (int i=0; i<folderNames.length; i++) {
                syncFolder(folderNames[i], appFolderId, chosen);

            }
        }
        else {
            // The folder is created with no parent, then the method recurses so the lookup runs
            // again; the recursion ends only once the marked-folder query returns an id.
            driveHelper.createFolder(appName, null);
            String msg = activity
                    .getResources()
                    .getString(R.string.created_folder_gdrive, appName);
            if(report!=null) {
                report.add(msg);
            }
            backupRoot(chosen);
        }
    }
    private void syncFolder(String folderName, String appFolderId, ArrayList files) throws Exception {
        // As in backupRoot, the subfolder is looked up both in the trash and live, here limited to
        // children of appFolderId.
        String trashQuery = "mimeType='" + "application/vnd.google-apps.folder" + "' "
                + "and name='" + folderName + "' and '" + appFolderId + "' in parents and trashed=true";
        String folderQuery = "mimeType='" + "application/vnd.google-apps.folder" + "' "
                + "and name='" + folderName + "' and '" + appFolderId + "' in parents and trashed=false";

        String trashFolderId = driveHelper.findFolderId(trashQuery);
        String folderId = driveHelper.findFolderId(folderQuery);

        if (trashFolderId != null) {
            driveHelper.removeFile(trashFolderId);
            String msg = activity
                    .getResources()
                    .getString(R.string.delete_trashed, folderName);
            if(report!=null){
                report.add(msg);
            }
        }

        // createFolder's return value is not used; the method calls itself so the new id is
        // fetched by query, and the recursion ends only when folderQuery finds the folder.
        if (folderId == null) {
            driveHelper.createFolder(folderName, appFolderId);
            String msg = activity.getResources().getString(R.string.created_folder_gdrive, folderName);
            if(report!=null){
                report.add(msg);
            }
            syncFolder(folderName, appFolderId, files);
        }
        else {
            // Unselected folders stop here, after the trash and existence handling above.
            if (files.contains(folderName)) {
                String folderPath = activity.getExternalFilesDir(appName)+"/"+folderName;
                File[] contents;
                // folderNames[0] is backed up from the database file rather than from a directory
                // listing.
                if (folderName.equals(folderNames[0])) {
                    contents = getDatabaseFiles();
                }
                else {
                    contents = listFiles2(folderPath);
                }

                // An empty or missing listing reports no_files_to_backup instead of uploading.
                if (contents != null && contents.length > 0) {
                    if (folderName.equals(folderNames[0])) {
                        // The database file is always uploaded with overwrite true, whatever the
                        // task's overwrite setting.
                        driveHelper.backupFiles(folderId, folderName, contents, true);

                        // Only when the selection is exactly one item equal to folderNames[0] is
                        // folderNames[2] also backed up here; a selection of folderNames[0] and
                        // folderNames[2] instead reaches folderNames[2] through the loop in
                        // backupRoot.
                        if (files.size() == 1 && files.get(0).equals(AppConstants.folderNames[0])) {
                            new VoiceFileDao(activity).getAllVoiceFileNames();
                            backupFolder(appFolderId);
                        }
                    }
                    else {

                        if (!overwrite) {
                            String msg = activity.getResources().getString(R.string.overwrite_false, folderName);
                            if(report!=null){
                                report.add(msg);
                            }
                        }
                        driveHelper.backupFiles(folderId, folderName, contents, overwrite);

                    }
                }
                else {

                    String msg = activity.getResources().getString(R.string.no_files_to_backup, folderName);
                    if(report!=null) {
                        report.add(msg);
                    }
                }
            }
        }

    }
    @Override
    protected Object doInBackground(Object[] objects) {
        // Nothing runs for a missing or finishing activity, and errorMessage stays null.
        if (activity != null && !activity.isFinishing()) {
            if(app==null){
                app=(RemindNoteApp)activity.getApplicationContext();
            }
            try {
                backupRoot(selectedItems);

            }
            catch (UserRecoverableAuthIOException e) {
                // The skip-lock flag is set and the progress dismissed before the consent screen
                // carried by the exception is launched with request code 444.
                app.setSkipLockOnReturn(true);
                driveHelper.consentRequested = true;

                driveHelper.dismissProgress();
                activity.startActivityForResult(e.getIntent(), 444);
            }
            catch (DriveConnectionException e) {
                // Status code 17 also calls completeSignIn; 7, 8 and 15 get fixed texts; any other
                // code uses gdrive_access_error.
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
                // GoogleAuthIOException prefers its own message; the fallback text here also tells
                // the user they are signed out.
                if (e.getMessage() != null) {
                    errorMessage = e.getMessage();
                }
                else {
                    errorMessage = "Google Authentication I/O error,  You are Signed Out, Sign In again and Try to access BackUp / Restore";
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
        // An error reaches the user only while the activity is still alive; otherwise it is
        // dropped.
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
            // Success path, skipped while a consent screen launched from doInBackground is
            // pending.
            if (!driveHelper.consentRequested && activity != null && !activity.isFinishing()) {
                try {
                    if(app.getBackupDialog()!=null && app.getBackupDialog().isShowing()){
                        app.getBackupDialog().dismiss();
                    }
                    // The skip-lock flag is set here as well as on the consent path.
                    app.setSkipLockOnReturn(true);
                    // Runs before the date is written; an exception anywhere in this block skips
                    // every later step, the report included.
                    uiHelper.cleanBackupDb(false);
                    // record the date of this successful backup
                    prefs= activity.getApplicationContext().
                            getSharedPreferences("apphelper", Context.MODE_PRIVATE);
                    prefsEditor=prefs.edit();
                    // Stored as an ISO date-time with milliseconds under latest_backup_date in the
                    // apphelper preferences; commit writes synchronously on the main thread.
                    String dateOfBackUp=dateFormatter.formatIsoDateTimeMillis(System.currentTimeMillis());
                    prefsEditor.putString("latest_backup_date",dateOfBackUp);
                    prefsEditor.commit();
                    // The navigation selection moves to home to match the DashboardFragment placed
                    // in content_frame.
                    uiHelper.setNavCheckedItem(activity,R.id.nav_home);
                    fragment=new DashboardFragment();
                    fragmentManager=activity.getFragmentManager();
                    if(fragment!=null){
                        fragmentManager.beginTransaction().replace(R.id.content_frame,fragment).commit();
                    }
                    // Shows the report list captured in the constructor, which holds every message
                    // appended during the backup.
                    driveHelper.showReport(report,"BackUp Report");

                }
                catch (Exception e) {

                }
            }
        }
    }
}
