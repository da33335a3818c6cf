/*
 * Mirrors local backup folders into Drive's hidden app-data space and pulls them back for a
 * restore. Lookups are Drive list queries built as strings such as "'<id>' in parents and
 * trashed=false", and every list is limited to the appDataFolder space, so only items this app
 * created there are seen. The backup methods (backupFiles, syncFiles, uploadMissingFiles) compare
 * local names with remote names, then create, delete or re-upload. The restore methods download
 * each remote file into a local folder and may hand a database file to NoteDatabaseHelper.
 * Progress lines go into report lists held by the application object, and dismissProgress closes
 * the shared backup dialog before a report or consent screen appears.
 */
package app.drivebackup;

import android.app.Activity;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;

import app.helper.AppConstants;
import app.helper.AppHelper;
import app.helper.DateFormatter;
import app.helper.NoteDatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Google Drive backup and restore operations in the "appDataFolder" space. Every Drive call
 * catches UserRecoverableAuthIOException, starts the consent intent and then returns normally, so
 * callers continue with a null or partial result; consentRequested then keeps the task from
 * its success path.
 */
public class DriveBackupHelper {
    RemindNoteApp app;
    Drive drive;
    Activity activity;
    /**
     * Backup report lines, taken from the application object in the constructor; it may be null,
     * so every append checks it first.
     */
    ArrayList backupMessages;
    /**
     * Restore report lines from the application object; like backupMessages, each append is
     * guarded by a null check.
     */
    ArrayList restoreMessages;
    /**
     * Set by every consent catch here and by DriveRestoreTask; nothing in this class resets it, so
     * one helper instance serves one run.
     */
    boolean consentRequested = false;
    /**
     * Used only in syncFiles, to format local and remote timestamps.
     */
    DateFormatter settings;
    /**
     * Shows the report alert in showReport.
     */
    AppHelper dialogs;
    /**
     * The activity's application context must be a RemindNoteApp, because the cast below throws
     * ClassCastException for any other type.
     */
    public DriveBackupHelper(Activity activity, Drive drive) {
        this.activity = activity;
        this.drive = drive;
        this.dialogs = new AppHelper(activity.getApplicationContext());
        settings = new DateFormatter(this.activity);
        app = (RemindNoteApp) this.activity.getApplicationContext();
        restoreMessages = app.getRestoreReport();
        backupMessages = app.getBackupReport();
    }
    /**
     * Rebuilds the local path from the folder path and name, so the file must exist there under
     * the same name it will get on Drive. No MIME type is passed, and createFile does the actual
     * upload. This method has no consent catch of its own, so the caller's catch handles that
     * case.
     */
    private void uploadFile(String driveFolderPath, String fileName, String folderId) throws IOException {
        String filePath = driveFolderPath + File.separator + fileName;
        java.io.File gDriveFile = new java.io.File(filePath);
        com.google.api.services.drive.model.File metaData = new com.google.api.services.drive.model.File();
        metaData.setName(fileName);
        metaData.setParents(Collections.singletonList(folderId));
        FileContent fileContent = new FileContent(null, gDriveFile);
        createFile(metaData, fileContent);
    }
    /**
     * Upload-only pass: names found locally but not in the Drive folder are uploaded, while
     * remote-only files and outdated remote copies are left as they are. Matching is by exact
     * name, so a renamed local file is uploaded as a new file.
     */
    public void uploadMissingFiles(String folderId, String folderName, java.io.File[] localFiles, String driveFolderPath) throws IOException {
        try {
            ArrayList localFileNames = new ArrayList();
            ArrayList remoteFileNames = new ArrayList();
            HashMap localModifiedTimes = new HashMap();
            for (int j = 0; j < localFiles.length; j++) {
                localFileNames.add(localFiles[j].getName());
                long localModifiedTime = localFiles[j].lastModified();
                localModifiedTimes.put(localFiles[j].getName(), localModifiedTime);
            }
            // Trashed children are excluded from the listing, so a file that sits in the Drive
            // trash counts as missing and is uploaded again.
            String folderQuery = "'" + folderId + "' in parents and trashed=false";
            List<com.google.api.services.drive.model.File> remoteFilesList = listFiles(folderQuery);
            // The cast holds because listFiles always builds an ArrayList, even when a consent
            // request cut the listing short.
            ArrayList remoteFiles = (ArrayList) remoteFilesList;
            for (int j=0; j < remoteFiles.size(); j++) {
                remoteFileNames.add(((com.google.api.services.drive.model.File) remoteFiles.get(j)).getName());
            }
            // Lets the report line below be added only when at least one file was actually
            // uploaded.
            boolean uploaded = false;
            for (int i = 0; i < localFiles.length; i++) {
                if (!remoteFileNames.contains(localFiles[i].getName())) {
                    uploadFile(driveFolderPath, localFiles[i].getName(), folderId);
                    uploaded = true;
                }
            }
            String incomplete = activity.getResources().getString(R.string.added_rel_vf_in_vn_folder_gdrive, folderName);
            if (backupMessages != null && uploaded) {
                backupMessages.add(incomplete);
            }
        } catch (UserRecoverableAuthIOException e) {
            // Sets the app's skip-lock flag before leaving for the consent screen;
            // consentRequested then lets the task tell this early return apart from success.
            app.setSkipLockOnReturn(true);
            consentRequested = true;
            dismissProgress();
            // Every consent catch in both classes uses this same request code, so one result code
            // covers all of them.
            int A_RC_REQ = 444;
            activity.startActivityForResult(e.getIntent(), A_RC_REQ);
        }
    }
    /**
     * Uploads the content under the given name and parent and asks only for id and parents back;
     * the returned file is not used. Auth errors propagate to the caller's catch, because this
     * method has none.
     */
    public void createFile(com.google.api.services.drive.model.File metaData, FileContent fileContent) throws IOException {
        com.google.api.services.drive.model.File uploadedFile = drive.files()
                .create(metaData, fileContent)
                .setFields("id, parents")
                .execute();
    }
    /**
     * Returns the new folder's id, or null when the call led to a consent request. A null parent
     * places the folder at the root of appDataFolder.
     */
    public String createFolder(String folderName, String parentFolderId) throws IOException {
        String folderId = null;
        try {
            com.google.api.services.drive.model.File metaData = new com.google.api.services.drive.model.File();
            // Only the top folder gets the extraId app property. restoreMainFolder in
            // DriveRestoreTask searches for this exact key and value, so changing either one here
            // hides existing backups from restore.
            if(folderName.equals("RemindNote")) {
                HashMap<String,String> filePropertyMap = new HashMap<>();
                String extraId = "99rn99rn";
                filePropertyMap.put("extraId",extraId);
                metaData.setAppProperties(filePropertyMap);
            }
            metaData.setName(folderName);
            if(parentFolderId != null) {
                metaData.setParents(Collections.singletonList(parentFolderId));
            } else {
                metaData.setParents(Collections.singletonList("appDataFolder"));
            }
            // Drive treats an item with this MIME type as a folder; it has no content, so the
            // create call takes metadata alone.
            metaData.setMimeType("application/vnd.google-apps.folder");

            com.google.api.services.drive.model.File uploadedFile = drive.files().create(metaData).setFields("id").execute();
            folderId = uploadedFile.getId();
        } catch (UserRecoverableAuthIOException e) {
            app.setSkipLockOnReturn(true);
            consentRequested = true;
            dismissProgress();
            int A_RC_REQ = 444;
            activity.startActivityForResult(e.getIntent(), A_RC_REQ);
        }
        return folderId;
    }
    /**
     * Deletes the item by id without moving it to the trash; removeFile makes the same call and is
     * the name DriveRestoreTask uses.
     */
    public void deleteFile(String fileId) throws IOException {
        try {
            drive.files().delete(fileId).execute();
        } catch(UserRecoverableAuthIOException e) {
            app.setSkipLockOnReturn(true);
            consentRequested = true;
            dismissProgress();
            int A_RC_REQ = 444;
            activity.startActivityForResult(e.getIntent(), A_RC_REQ);
        }
    }
    public void removeFile(String fileId) throws IOException {
        try {
            drive.files().delete(fileId).execute();
        } catch(UserRecoverableAuthIOException e) {
            app.setSkipLockOnReturn(true);
            consentRequested = true;
            dismissProgress();
            int A_RC_REQ = 444;
            activity.startActivityForResult(e.getIntent(), A_RC_REQ);
        }
    }
    /**
     * Downloads every file of one Drive folder into driveFolderPath and overwrites local files of
     * the same name; the target directory must already exist, because FileOutputStream does not
     * create it. At most one report line is added per folder, on the last listed file.
     */
    public void restoreBackupFolder(String driveId, String driveFolderName, String driveFolderPath) throws IOException {
        try {
            String folderQuery = "'" + driveId + "' in parents and trashed=false";

            List<com.google.api.services.drive.model.File> driveFilesList = listFiles(folderQuery);
            ArrayList driveFiles = (ArrayList) driveFilesList;

            // An empty list also comes back when a consent request interrupted listFiles, and in
            // that case the folder is reported as having no backup files.
            if (driveFiles == null || driveFiles.isEmpty()) {
                if(restoreMessages != null) {
                    String noBackupFiles = activity.getResources().getString(R.string.no_backup_files_in_folder_gdrive, driveFolderName);
                    restoreMessages.add(noBackupFiles);
                }
            } else {
                for (int m = 0; m < driveFiles.size(); m++) {
                    String fileId = ((com.google.api.services.drive.model.File) driveFiles.get(m)).getId();
                    String fileName = ((com.google.api.services.drive.model.File) driveFiles.get(m)).getName();
                    String filePath = driveFolderPath + "/" + fileName;
                    FileOutputStream outputStream;

                    try {
                        // Opening the stream truncates any existing local file before the download
                        // starts.
                        outputStream = new FileOutputStream(new java.io.File(filePath));
                        drive.files().get(fileId).executeMediaAndDownloadTo(outputStream);
                        // The last index decides the report line, so if the last file fails to
                        // download, this folder gets no line.
                        if (m == driveFiles.size() - 1) {
                            // The database is restored only when the last file listed from the
                            // first sub-folder is named REMINDNOTE.db. In any other position it is
                            // downloaded but not applied, and the generic folder message is added
                            // instead.
                            if (driveFolderName.equals(AppConstants.folderNames[0]) && fileName.equals("REMINDNOTE.db")) {
                                NoteDatabaseHelper.getInstance(activity).restoreBackup(activity, filePath);
                                if(restoreMessages != null) {
                                    String message = activity.getResources().getString(R.string.restored_backup_db);
                                    restoreMessages.add(message);
                                }
                            } else {
                                String backedUpFolder = activity.getResources().getString(R.string.restored_backup_files_gdrive, driveFolderName);
                                if(restoreMessages != null) {
                                    restoreMessages.add(backedUpFolder);
                                }
                            }
                        }
                    } catch (IOException ex) {
                        // skip a file that cannot be downloaded
                    }
                }
            }
        } catch (UserRecoverableAuthIOException e) {
            app.setSkipLockOnReturn(true);
            consentRequested = true;
            dismissProgress();
            int A_RC_REQ = 444;
            activity.startActivityForResult(e.getIntent(), A_RC_REQ);
        }

    }
    /**
     * Works like restoreBackupFolder but downloads only the files whose names appear in
     * linkedFileNames. A listed name with no Drive copy is skipped without a message.
     */
    public void restoreLinkedFiles(String driveId, String driveFolderName, String driveFolderPath, ArrayList linkedFileNames) throws IOException {
        try {
            String folderQuery = "'" + driveId + "' in parents and trashed=false";
            List<com.google.api.services.drive.model.File> driveFilesList = listFiles(folderQuery);
            ArrayList driveFiles = (ArrayList) driveFilesList;
            if (driveFiles == null || driveFiles.isEmpty()) {
                if(restoreMessages != null) {
                    String noBackupFiles = activity.getResources().getString(R.string.no_backup_files_in_folder_gdrive, driveFolderName);
                    restoreMessages.add(noBackupFiles);
                }
            } else {
                for (int m = 0; m < driveFiles.size(); m++) {
                    String fileId = ((com.google.api.services.drive.model.File) driveFiles.get(m)).getId();
                    String fileName = ((com.google.api.services.drive.model.File) driveFiles.get(m)).getName();
                    String filePath = driveFolderPath + "/" + fileName;
                    FileOutputStream outputStream;
                    try {
                        if (linkedFileNames.contains(fileName)) {
                            outputStream = new FileOutputStream(new java.io.File(filePath));
                            drive.files().get(fileId).executeMediaAndDownloadTo(outputStream);
                        }
                        // The completion line is added on the last listed file whether or not that
                        // file was in the list, so it appears even when nothing matched.
                        if (m == driveFiles.size() - 1) {
                            String backedUpFolder = activity.getResources().getString(R.string.restored_backup_db_linked_files_gdrive, driveFolderName);
                            if(restoreMessages != null) {
                                restoreMessages.add(backedUpFolder);
                            }
                        }
                    } catch (IOException ex) {
                        // skip a file that cannot be downloaded
                    }
                }
            }
        } catch (UserRecoverableAuthIOException e) {
            app.setSkipLockOnReturn(true);
            consentRequested = true;
            dismissProgress();
            int A_RC_REQ = 444;
            activity.startActivityForResult(e.getIntent(), A_RC_REQ);
        }

    }
    /**
     * Collects every match across all result pages by following nextPageToken until Drive returns
     * none. createdTime is fetched because syncFiles compares it with local modification times. If
     * consent is needed partway through, the pages read so far are returned.
     */
    public List listFiles(String folderQuery) throws IOException {
        String fileQuery = folderQuery;
        List fileList = new ArrayList<>();
        String pageToken = null;
        com.google.api.services.drive.model.FileList list;
        try {
            // A null page token on the first request asks for the first page; each later request
            // sends the token returned with the previous page.
            do {
                list = drive.files().list()
                        .setQ(fileQuery)
                        .setSpaces("appDataFolder")
                        .setFields("nextPageToken, files(id, name, parents , createdTime )")
                        .setPageToken(pageToken)
                        .execute();
                for (com.google.api.services.drive.model.File file : list.getFiles()) {
                    fileList.add(file);
                }
                pageToken = list.getNextPageToken();
            } while (pageToken != null);

            int j=fileList.size();
        } catch (UserRecoverableAuthIOException e) {
            app.setSkipLockOnReturn(true);
            consentRequested = true;
            dismissProgress();
            int A_RC_REQ = 444;
            activity.startActivityForResult(e.getIntent(), A_RC_REQ);
        }
        return fileList;
    }
    /**
     * Reads a single page of results and returns the first match's id, or null when nothing
     * matched or consent was requested. When several files share the name, Drive's ordering
     * decides which one wins.
     */
    public String findFileId(String fileQuery, String name) throws IOException {
        String fileId = null;
        FileList fileList;
        try {
            fileList = drive.files().list()
                    .setQ(fileQuery)
                    .setSpaces("appDataFolder")
                    .setFields("files(id, name)")
                    .execute();
            List<com.google.api.services.drive.model.File> files = fileList.getFiles();
            if (files != null && !files.isEmpty()) {
                for (int i = 0; i < files.size(); i++) {
                    com.google.api.services.drive.model.File file = files.get(i);
                    if (i == 0) {
                        fileId = file.getId();
                    }
                }
            }
        } catch (UserRecoverableAuthIOException e) {
            app.setSkipLockOnReturn(true);
            consentRequested = true;
            dismissProgress();
            int A_RC_REQ = 444;
            activity.startActivityForResult(e.getIntent(), A_RC_REQ);
        }

        return fileId;
    }
    /**
     * Same single-page, first-match lookup as findFileId, used with folder queries; null means no
     * folder matched or consent was requested.
     */
    public String findFolderId(String mainFolderSearch) throws IOException {
        String mainFolderId = null;
        FileList list;
        try {
            list = drive.files().list()
                    .setQ(mainFolderSearch)
                    .setSpaces("appDataFolder")
                    .setFields("files(id, name)")
                    .execute();
            List<com.google.api.services.drive.model.File> folderList = list.getFiles();
            if (folderList != null && !folderList.isEmpty()) {
                for (int i = 0; i < folderList.size(); i++) {
                    com.google.api.services.drive.model.File file = folderList.get(i);
                    if (i == 0) {
                        mainFolderId = file.getId();
                    }
                }
            }
        } catch (UserRecoverableAuthIOException e) {
            app.setSkipLockOnReturn(true);
            consentRequested = true;
            dismissProgress();
            int A_RC_REQ = 444;
            activity.startActivityForResult(e.getIntent(), A_RC_REQ);
        }

        return mainFolderId;
    }
    /**
     * Formats the first message as a heading and numbers the rest from 1. For messages A, B, C the
     * body is "\nA\n\n1. B\n2. C", and an empty list gives an empty body. The progress dialog is
     * dismissed after the alert call.
     */
    public void showReport(ArrayList messages, String title) {
        String operation = "";
        for (int i = 0; i < messages.size(); i++) {
            String text = (String) messages.get(i);
            if (i == 0)
                operation += "\n" + text + "\n";
            else
                operation = operation + "\n" + i + ". " + text;
        }
        dialogs.showAlert(activity, title, operation, true);
        dismissProgress();
    }

    public void dismissProgress() {
        // Acts only when the app-wide dialog exists and is showing, so repeated calls do nothing.
        if(app.getBackupDialog() != null && app.getBackupDialog().isShowing()) {
            app.getBackupDialog().dismiss();
        }
    }
    /**
     * Makes the Drive folder match the local files. Remote files with no local counterpart are
     * deleted, remote copies older than their local file are replaced, and local files with no
     * remote name are uploaded.
     */
    public void syncFiles(String folderId, String folderName, java.io.File[] localFiles, String driveFolderPath) throws IOException {
        try {
            ArrayList localFileNames = new ArrayList();
            ArrayList remoteFileNames = new ArrayList();
            HashMap localModifiedTimes = new HashMap();
            for (int j = 0; j < localFiles.length; j++) {
                localFileNames.add(localFiles[j].getName());
                long localModifiedTime = localFiles[j].lastModified();
                localModifiedTimes.put(localFiles[j].getName(), localModifiedTime);
            }
            String folderQuery = "'" + folderId + "' in parents and trashed=false";
            List<com.google.api.services.drive.model.File> remoteFilesList = listFiles(folderQuery);
            ArrayList remoteFiles = (ArrayList) remoteFilesList;
            // Every remote name is recorded before any delete, so a file replaced in this loop is
            // not uploaded a second time by the final loop.
            for (int missingRemote = 0; missingRemote < remoteFiles.size(); missingRemote++) {
                String fileId = ((com.google.api.services.drive.model.File) remoteFiles.get(missingRemote)).getId();
                String fileName = ((com.google.api.services.drive.model.File) remoteFiles.get(missingRemote)).getName();
                // The remote side is judged by its creation time; a replacement is always a fresh
                // create, so this equals the time of the last upload.
                long remoteModifiedTime = ((com.google.api.services.drive.model.File) remoteFiles.get(missingRemote)).getCreatedTime().getValue();
                String remoteModifiedTimeFormat = settings.formatMillisDateTimeSeconds(remoteModifiedTime);
                remoteFileNames.add(fileName);
                if (!localFileNames.contains(fileName)) {
                    deleteFile(fileId);
                }
                if (localFileNames.contains(fileName)) {
                    try {
                        // A failure while comparing or replacing one file is passed on, so the
                        // task reports it instead of leaving the file missing on Drive unseen.
                        long localModifiedTimeValue = (long) localModifiedTimes.get(fileName);
                        String localModifiedTimeFormat = settings.formatMillisDateTimeSeconds(localModifiedTimeValue);
                        // Example: a local file modified at 1,700,000,050,000 ms against a remote
                        // copy created at 1,700,000,000,000 ms is deleted and uploaded again. An
                        // equal or older local time leaves the remote copy alone.
                        if (localModifiedTimeValue > remoteModifiedTime) {
                            deleteFile(fileId);
                            uploadFile(driveFolderPath, fileName, folderId);
                        }

                    } catch (Exception ex) {
                        throw ex;
                    }
                }
            }
            // Uploads local files that had no remote name; the files deleted above were
            // remote-only, so none of them is in the local array.
            for (int j = 0; j < localFiles.length; j++) {
                if (!remoteFileNames.contains(localFiles[j].getName())) {
                    uploadFile(driveFolderPath, localFiles[j].getName(), folderId);
                }
            }


        } catch (UserRecoverableAuthIOException e) {
            app.setSkipLockOnReturn(true);
            consentRequested = true;
            dismissProgress();
            int A_RC_REQ = 444;
            activity.startActivityForResult(e.getIntent(), A_RC_REQ);
        }
    }
    /**
     * For each file, looks up a same-named child of the folder. With replaceContent, an existing
     * copy is deleted and uploaded again; without it, an existing copy is kept. A missing copy is
     * always created.
     */
    public void backupFiles(String folderId, String folderName, java.io.File[] localFiles, boolean replaceContent) throws IOException {
        try {
            for (int m = 0; m < localFiles.length; m++) {

                // The query matches by name and parent only, with no trashed condition.
                String fileName = "name='" + localFiles[m].getName() + "' and  '" + folderId + "' in parents";
                String fileId = findFileId(fileName, localFiles[m].getName());

                com.google.api.services.drive.model.File metaData = new com.google.api.services.drive.model.File();
                metaData.setName(localFiles[m].getName());
                metaData.setParents(Collections.singletonList(folderId));
                FileContent mediaContent = new FileContent(null, localFiles[m]);

                if (fileId != null && replaceContent) {
                    deleteFile(fileId);
                    createFile(metaData, mediaContent);
                } else if (fileId == null) {
                    createFile(metaData, mediaContent);
                }
                // The folder's done message follows the last file, so an empty array adds no
                // message.
                if (m == localFiles.length - 1) {
                    String backedUpFolder = activity.getResources().getString(R.string.backup_done_folder_gdrive, folderName);
                    if(backupMessages != null) {
                        backupMessages.add(backedUpFolder);
                    }
                }
            }
        } catch (UserRecoverableAuthIOException e) {
            app.setSkipLockOnReturn(true);
            consentRequested = true;
            dismissProgress();
            int A_RC_REQ = 444;
            activity.startActivityForResult(e.getIntent(), A_RC_REQ);
        }
    }
}
