/*
 * Runs a Google Drive restore off the main thread and then refreshes the screen. doInBackground
 * finds the app's top folder in appDataFolder, deletes trashed copies, and restores each selected
 * sub-folder through DriveBackupHelper in the order of AppConstants.folderNames. The first
 * sub-folder, whose REMINDNOTE.db may be applied to the database, is downloaded into a Temp
 * folder; linked voice files are then fetched by the names the database lists. A failure sets
 * errorMessage, which onPostExecute shows in place of the report. Otherwise, unless a consent
 * screen was launched, it resets the navigation menu, shows the dashboard and lists the collected
 * messages.
 */
package app.drivebackup;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.AsyncTask;

import com.google.android.material.navigation.NavigationView;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAuthIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.drive.Drive;
import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;

import app.db.VoiceFileDao;
import app.helper.AppConstants;
import app.helper.AppHelper;
import app.reminder.list.DashboardFragment;

import api.DriveConnectionException;

import java.io.IOException;
import java.util.ArrayList;

public class DriveRestoreTask extends AsyncTask {
    Activity activity;
    RemindNoteApp app;
    AppHelper dialogs;
    Drive drive;
    Fragment fragment = null;
    ArrayList messages;
    /**
     * Names of the sub-folders to restore; restoreSubFolder skips any sub-folder whose name is not
     * in this list.
     */
    ArrayList files;
    /**
     * Set by doInBackground on failure; a non-null value switches onPostExecute to the error
     * alert.
     */
    String errorMessage = null;
    FragmentManager fragmentManager;
    final String tempFolderName = "Temp";
    final String mainFolderName = "RemindNote";
    /**
     * restoreMainFolder walks this array in order, so index 0 is handled before index 2.
     */
    final String[] subFolderNames = AppConstants.folderNames;
    boolean started = false;
    DriveBackupHelper driveHelper;
    public DriveRestoreTask(Activity activity, Drive drive, ArrayList files) {
        this.activity = activity;
        app = (RemindNoteApp) this.activity.getApplicationContext();
        this.dialogs = new AppHelper(this.activity.getApplicationContext());
        this.drive = drive;
        this.files = files;
        driveHelper = new DriveBackupHelper(this.activity, drive);
        messages = app.getRestoreReport();
    }
    /**
     * Downloads from the linked-files folder only the voice files whose names VoiceFileDao
     * returns. It is called right after the first sub-folder has been restored.
     */
    private void restoreLinkedFiles(String driveMainFolderId) throws IOException {
        String linkedFolderName = AppConstants.folderNames[2];
        String driveLinkedFolderSearch = "mimeType='application/vnd.google-apps.folder' and name='"
                + linkedFolderName + "' and '"
                + driveMainFolderId + "' in parents and trashed=false";
        String driveLinkedFolderId = driveHelper.findFolderId(driveLinkedFolderSearch);
        VoiceFileDao voiceFileDao = new VoiceFileDao(activity);
        ArrayList linkedFileNames = voiceFileDao.getAllVoiceFileNames();

        String linkedFolderPath = activity.getExternalFilesDir(mainFolderName) + "/" + linkedFolderName;
        driveHelper.restoreLinkedFiles(driveLinkedFolderId, linkedFolderName, linkedFolderPath, linkedFileNames);

    }
    /**
     * A trashed copy of the sub-folder is deleted and reported whether or not it was selected. A
     * selected folder that exists is downloaded, and a selected folder missing from Drive gets a
     * report line.
     */
    private void restoreSubFolder(String subFolderName, String driveMainFolderId, ArrayList files) throws IOException {
        String driveSubFolderTrashedSearch = "mimeType='application/vnd.google-apps.folder' and name='" + subFolderName + "' and '" + driveMainFolderId + "' in parents and trashed=true";
        String driveSubFolderNotTrashedSearch = "mimeType='application/vnd.google-apps.folder' and name='" + subFolderName + "' and '" + driveMainFolderId + "' in parents and trashed=false";
        String driveSubFolderTrashedId = driveHelper.findFolderId(driveSubFolderTrashedSearch);
        String driveSubFolderId = driveHelper.findFolderId(driveSubFolderNotTrashedSearch);
        if (driveSubFolderTrashedId != null) {
            driveHelper.removeFile(driveSubFolderTrashedId);
            if(messages != null) {
                String subFolderTrashed = activity.getResources().getString(R.string.no_backup_sub_folder_trashed, subFolderName);
                messages.add(subFolderTrashed);
            }
        }
        if(files.contains(subFolderName)) {
            if (driveSubFolderId != null) {
                if (files.contains(subFolderName)) {
                    String driveSubFolderPath = activity.getExternalFilesDir(mainFolderName) + "/" + subFolderName;
                    String restoredVoiceNotesFolderPath;
                    // The first sub-folder is downloaded into Temp rather than its own folder;
                    // restoreBackupFolder applies REMINDNOTE.db from that path.
                    if (subFolderName.equals(subFolderNames[0])) {
                        restoredVoiceNotesFolderPath = activity.getExternalFilesDir(mainFolderName) + "/" + tempFolderName;
                        driveHelper.restoreBackupFolder(driveSubFolderId, subFolderName, restoredVoiceNotesFolderPath);
                    } else
                        driveHelper.restoreBackupFolder(driveSubFolderId, subFolderName, driveSubFolderPath);
                    // Linked files are fetched separately only when the linked folder itself is
                    // not selected; if it is selected, its whole content is restored later in the
                    // loop.
                    if (subFolderName.equals(AppConstants.folderNames[0]) && !files.contains(AppConstants.folderNames[2])) {
                        restoreLinkedFiles(driveMainFolderId);
                    }
                }
            } else {
                if(messages != null) {
                    String subFolderNotInDrive = activity.getResources().getString(R.string.no_backup_sub_folder_gdrive, subFolderName);
                    messages.add(subFolderNotInDrive);
                }
            }
        }
    }

    /**
     * The top folder is identified by name plus the extraId app property that
     * DriveBackupHelper.createFolder sets, so same-named folders without that property are
     * ignored. Both lookups run before any delete, so deleting the trashed copy does not change
     * the active id.
     */
    public void restoreMainFolder(ArrayList files) throws IOException {
        String driveMainFolderSearch = "mimeType='application/vnd.google-apps.folder' and name='" + mainFolderName + "' and trashed=false and appProperties has { key='extraId' and value = '99rn99rn' }";
        String driveMainFolderSearchTrashed = "mimeType='application/vnd.google-apps.folder' and name='" + mainFolderName + "' and trashed=true and appProperties has { key='extraId' and value = '99rn99rn' }";
        String driveMainFolderId = driveHelper.findFolderId(driveMainFolderSearch);
        String driveMainFolderIdTrashed = driveHelper.findFolderId(driveMainFolderSearchTrashed);
        if (driveMainFolderIdTrashed != null) {
            driveHelper.removeFile(driveMainFolderIdTrashed);
            if(messages != null) {
                String mainFolderTrashed = activity.getResources().getString(R.string.no_backup_main_folder_trashed);
                messages.add(mainFolderTrashed);
            }
        }
        if (driveMainFolderId != null) {
            for (int k = 0; k < subFolderNames.length; k++) {
                restoreSubFolder(subFolderNames[k], driveMainFolderId, files);
            }
        } else {
            if(messages != null) {
                String doesnotExist = activity.getResources().getString(R.string.no_backup_folder_gdrive, mainFolderName);
                messages.add(doesnotExist);
            }
        }
    }
    @Override
    protected Object doInBackground(Object[] params) {
        // When the activity is gone or finishing, nothing runs and errorMessage stays null.
        if (activity != null && !activity.isFinishing()) {
            if (app == null) {
                app = (RemindNoteApp) activity.getApplicationContext();
            }

            try {
                restoreMainFolder(files);
                // This line is added even when a helper call asked for consent, because those
                // calls return normally; onPostExecute then holds the report back through
                // consentRequested.
                if(messages != null) {
                    String successRe = activity.getResources().getString(R.string.restored_backup_gdrive);
                    messages.add(successRe);
                }
            } catch (UserRecoverableAuthIOException e) {
                app.setSkipLockOnReturn(true);
                driveHelper.consentRequested = true;
                driveHelper.dismissProgress();
                int A_RC_REQ = 444;
                activity.startActivityForResult(e.getIntent(), A_RC_REQ);
            }

            catch (DriveConnectionException ex) {
                // Each listed error code selects its own message, and code 17 also starts sign-in
                // again. Any other code falls back to the generic restore error.
                if (ex.getErrorCode() == 17) {
                    errorMessage = "API failed to connect, Trying to Fix, " +
                            "You are Signed Out, Sign In again and Try to access BackUp / Restore";
                    dialogs.completeSignIn(activity, app.getSignInClient());
                } else if (ex.getErrorCode() == 7) {
                    errorMessage = "Network Error occurred, " +
                            "Check for a stable Internet connection and try again ";
                } else if (ex.getErrorCode() == 8) {
                    errorMessage = "An Internal Error occurred , " +
                            "Try again after some time";
                } else if (ex.getErrorCode() == 15) {
                    errorMessage = "Timed Out waiting for Result , " +
                            "Try again after some time";
                } else {
                    errorMessage = activity.getResources().getString(R.string.gdrive_restore_error);
                }
            } catch (GoogleAuthIOException ex) {
                // Refreshes the signed-in account before reporting; the exception's message is
                // used when there is one.
                dialogs.refreshSignedInAccount(activity, app.getSignInClient());
                if (ex.getMessage() != null) {
                    errorMessage = ex.getMessage();
                } else {
                    errorMessage = "Google Authentication I/O error, " +
                            "You are Signed Out, Sign In again and Try to access BackUp / Restore";
                }
            }  catch (Exception ex) {
                // Any other failure, including an IOException from a Drive call the helper does
                // not catch, is shown as the access error followed by its message.
                if (ex.getMessage() != null) {
                    errorMessage = activity.getResources().getString(R.string.gdrive_access_error) + "\n\n" +
                            ex.getMessage();
                } else {
                    errorMessage = activity.getResources().getString(R.string.gdrive_access_error);
                }
            }
        }
        return null;
    }
    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);

        // The error alert replaces the report, so the messages collected so far are not shown.
        if (errorMessage != null) {
            try {
                dialogs.showAlert(activity, activity.getResources().getString(R.string.alert),
                        errorMessage, true);
                driveHelper.dismissProgress();
            } catch (Exception e)
            {
            }
        } else {
            // If any helper call set consentRequested, the consent screen is open, so the screen
            // refresh and the report are skipped.
            if (!driveHelper.consentRequested && activity != null && !activity.isFinishing()) {
                try {
                    if (app.getBackupDialog() != null && app.getBackupDialog().isShowing()) {
                        app.getBackupDialog().dismiss();
                    }
                    app.setSkipLockOnReturn(true);
                    dialogs.cleanBackupDb(false);
                    NavigationView navigationView = activity.findViewById(R.id.nav_view);
                    // The drawer menu is inflated again only when it lacks the home item, and home
                    // is then marked as checked.
                    if(navigationView.getMenu().findItem(R.id.nav_home)==null) {
                        navigationView.getMenu().clear();
                        navigationView.inflateMenu(R.menu.activity_main_drawer);
                        dialogs.setNavCheckedItem(activity, R.id.nav_home);
                    }
                    // Replaces the current content so the dashboard is shown once the restore
                    // finishes.
                    fragment = new DashboardFragment();
                    fragmentManager = activity.getFragmentManager();
                    if (fragment != null)
                        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();

                } catch (Exception ex) {
                }
                // The report is shown even if the UI work above threw, because that catch block is
                // empty.
                driveHelper.showReport(messages, "Restore Report");
            }
        }
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
