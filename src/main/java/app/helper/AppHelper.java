/*
 * Collects app-wide helpers bound to one Context: storage migrations, discovery of the local
 * backup folder and access to it through the Storage Access Framework, sign-in and the navigation
 * header, themed dialogs and timed toasts, fonts, ads and ad-free periods, reminder status
 * bookkeeping, recurrence text, note duplication and notification builders. Shared state is the
 * application object and the private apphelper preferences; findAndSetBackupVolume writes
 * volume_uuid there, and the backup lookups read it. The backup flow runs from startBackupOrPick
 * into either finishBackupSetup or a folder picker. Picker results return to the activity under
 * request codes 919, 929 and 959. Dialogs are shown first and styled afterwards, since styleDialog
 * needs their views in place.
 */
package app.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.storage.StorageManager;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.SpannableString;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.documentfile.provider.DocumentFile;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.internal.NavigationMenuItemView;
import com.google.android.material.internal.NavigationMenuView;
import com.google.android.material.navigation.NavigationView;
import com.teldemex.app.remindnote.MainActivity;
import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;
import com.teldemex.app.remindnote.util.NotifierAlarmReceiver;

import app.db.ActionTrackerDao;
import app.db.ContactDao;
import app.db.DefaultNotificationDao;
import app.db.DrawingDao;
import app.db.ReminderDao3;
import app.db.NoteCategoryDao;
import app.db.NoteDao;
import app.db.NoteListItemDao;
import app.db.PicDao;
import app.db.ReminderDao2;
import app.db.VoiceFileDao;
import model.ActionTracker;
import model.DismissedAction;
import model.Reminder2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Each instance carries its own preference handles, editors and popup references. Many methods
 * reassign appPrefs or editor before using them, so no method relies on a value an earlier call
 * left in those fields.
 */
public class AppHelper{

    /**
     * The Context given to the constructor. It is used for resources, the app-specific folders and
     * every DAO created here. The dialog in showTimedToast is also built on it rather than on the
     * activity argument.
     */
    private Context context;
    /**
     * The last client built by initSignInClient; promptSignIn replaces it before starting the
     * sign-in screen. Methods that take a client parameter use that parameter, not this field.
     */
    private GoogleSignInClient signInClient;
    /**
     * All date parsing and formatting in this class goes through it, so any date string passed in
     * must be in a form it can parse.
     */
    private DateFormatter dateUtil ;
    /**
     * Assigned only in duplicateNote, from the shared helper returned by getInstance.
     */
    private NoteDatabaseHelper dbHelper;
    /**
     * The account last read from the application in promptSignIn.
     */
    private GoogleSignInAccount account;
    /**
     * The application object, cast in the constructor. Methods reached from activity callbacks
     * fetch it again when it is null before calling its getters.
     */
    RemindNoteApp app;
    /**
     * Key for the primary volume. getStorageVolumes files the primary volume under it when the
     * system reports no uuid, and it is the default for the stored volume_uuid preference.
     */
    String primaryVolumeId = "primary";
    /**
     * Shared editor. Each user calls edit() again first and commits synchronously, so the write is
     * on disk before that method returns.
     */
    SharedPreferences.Editor editor;
    /**
     * Default preferences, read for the landing page, the chosen font and the previous update
     * version code.
     */
    SharedPreferences defaultPrefs;
    /**
     * Private preference file apphelper. It holds the migration flags, the backup volume uuid and
     * root path, ad counters and period ends, the last troubleshoot date and the name of an
     * unsaved recording.
     */
    SharedPreferences appPrefs;
    /**
     * Editor on defaultPrefs, used for the font choice and for the landing-page reset after
     * sign-out.
     */
    SharedPreferences.Editor fontEditor;
    /**
     * showFontPopup and showSecondaryPopup build these popups and store them here and in the
     * application; showing them is left to the caller.
     */
    ListPopupWindow popupWindow;
    ListPopupWindow secondaryPopupWindow;
    /**
     * Calendar field and amount of one ad-free period, set by setAdFreePeriod before each period
     * check.
     */
    int adCalendarField;
    int adCalendarAmount;
    /**
     * In-memory copy of the stored ad-free start counter, refreshed by each isInitialAdFreeOver
     * call.
     */
    int interstitialCounter = 0;

    /**
     * Transparent window background that showTimedToast applies after the toast is shown.
     */
    Drawable toastBackground;

    /*
     *
     * Constructor
     *
     */
    public AppHelper(Context context){

        this.context = context;
        dateUtil = new DateFormatter(context);
        // The cast throws ClassCastException unless the process's Application object is of the
        // cast type, and every later use of app depends on it.
        app = (RemindNoteApp) this.context.getApplicationContext();
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this.context.getApplicationContext());
        // Several methods reopen this same file name, so they all read and write one store.
        appPrefs = this.context.getApplicationContext().getSharedPreferences("apphelper", Context.MODE_PRIVATE);

    }

    /*
     *
     * One-time rename of the legacy database files
     *
     */
    public void renameDatabaseFiles(){

        // Renames the legacy database file in the app's database folder to the .db name, then
        // removes rollback journals under both names. runMigrations calls this only while
        // DB_RENAME_DONE is unset. The flag is written only when the legacy file existed, so on
        // installs without one the method keeps running on later starts and finds nothing to do.
        appPrefs = this.context.getApplicationContext().getSharedPreferences("apphelper", Context.MODE_PRIVATE);
        editor = appPrefs.edit();

        File originalDb = context.getApplicationContext().getDatabasePath("REMINDNOTEDB");
        File renamedDb = context.getApplicationContext().getDatabasePath("REMINDNOTE.db");
        if(originalDb.exists()){
            originalDb.renameTo(renamedDb);
            //mark the rename as done
            editor.putBoolean("DB_RENAME_DONE", true);
            // commit is synchronous, so the flag is stored before runMigrations moves on.
            editor.commit();
        }
        //journal of the legacy database
        File originalDbJournal = context.getApplicationContext().getDatabasePath("REMINDNOTEDB-journal");
        //journal of the renamed database
        File renamedDbJournal = context.getApplicationContext().getDatabasePath("REMINDNOTE.db-journal");
        //delete journals
        if(originalDbJournal.exists()){
            // Journals are removed whether or not a rename ran. A journal left beside the renamed
            // file carries its name, and SQLite would take it as belonging to that database on the
            // next open.
            originalDbJournal.delete();
        }
        if(renamedDbJournal.exists()){
            renamedDbJournal.delete();
        }

    }

    /*
     *
     * One time cleanup of the old preferences file
     *
     */
    public void removeOldPrefFile(){

        // Deletes a legacy preferences XML by its absolute path inside the app data folder,
        // bypassing SharedPreferences, and sets OLD_PREF_FILE_REMOVED only when the file existed.
        // The path contains a fixed package name, so it matches this app's data folder only when
        // the package name is the same.
        File prefFile = new File("/data/data/com.teldemex.app.remindnote/shared_prefs/MyPref.xml");
        appPrefs = this.context.getApplicationContext().getSharedPreferences("apphelper", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = appPrefs.edit();

        if(prefFile.exists()){
            prefFile.delete();
            //mark the file removal as done
            prefEditor.putBoolean("OLD_PREF_FILE_REMOVED", true);
            prefEditor.commit();
        }

    }

    /*
     *
     * One-time rename of the legacy backup database file
     *
     */
    public void renameBackupDb(){

        // Works at the top of primary shared storage rather than in the app-specific folder, so it
        // needs access to shared storage outside the app's own folders. It renames the backup
        // database to the .db name and sets BACKUP_DB_RENAME_DONE only when the old file existed.
        // Journals under both names are deleted in every case.
        String backupFolderPath = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"RemindNote/BackUpDb";
        File original = new File(backupFolderPath+File.separator+"REMINDNOTEDB");
        File renamed = new File(backupFolderPath+File.separator+"REMINDNOTE.db");

        appPrefs = this.context.getApplicationContext().getSharedPreferences("apphelper", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = appPrefs.edit();

        if(original.exists()){
            original.renameTo(renamed);
            //mark the file rename as done
            prefEditor.putBoolean("BACKUP_DB_RENAME_DONE", true);
            prefEditor.commit();
        }

        //journal of the legacy file
        File originalDbJournal = new File(backupFolderPath+File.separator+"REMINDNOTEDB-journal");
        //journal of the renamed file
        File renamedDbJournal = new File(backupFolderPath+File.separator+"REMINDNOTE.db-journal");
        //delete journals
        if(originalDbJournal.exists()){
            originalDbJournal.delete();
        }
        if(renamedDbJournal.exists()){
            renamedDbJournal.delete();
        }

    }

    /*
     *
     * One-time rename of the legacy backup folder
     *
     */
    public void renameBackupFolder(){

        // Moves the older BackUp folder to the BackUpDb name on primary shared storage, only when
        // the old path is a directory; otherwise nothing happens.
        String backupFolderPath = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"RemindNote/BackUpDb";
        String backupOldFolderPath = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"RemindNote/BackUp";
        File oldPath = new File(backupOldFolderPath);
        File newPath = new File(backupFolderPath);
        if(oldPath.exists() && oldPath.isDirectory()) {
            oldPath.renameTo(newPath);
        }

    }

    /*
    *
    * Delete BackUpDb folder for all Storage Volumes
    *
    */
    public void cleanBackupDb(boolean deleteFiles){

        // getExternalFilesDirs returns one app-specific BackUpDb folder per storage volume. An
        // empty folder is removed. A non-empty folder is emptied and removed only when deleteFiles
        // is true, and is left alone otherwise. The single catch wraps the whole loop, so an
        // exception on one volume skips every volume after it.
        try {
            File[] backDbDirs = context.getExternalFilesDirs("RemindNote/BackUpDb");
            for(int j=0;j<backDbDirs.length;j++){
                File backDbDir = backDbDirs[j];
                if(backDbDir.listFiles().length==0){
                    backDbDir.delete();
                }else if(deleteFiles){
                    File[] subFiles = backDbDir.listFiles();
                    for(int k=0;k<subFiles.length;k++){
                        // Only direct children are deleted. File.delete removes a directory only
                        // when it is empty, so a non-empty subfolder keeps both itself and the
                        // parent folder in place.
                        subFiles[k].delete();
                    }
                    backDbDir.delete();
                }
            }
        }catch(Exception e){
        }

    }

    /*
    *
    * Delete the local backup database and its folder
    *
    */
    public void deleteOldDb(){

        // getExternalFilesDir creates the folder when it is absent, so the existence check
        // normally passes. The method deletes the database copy and then the folder, which
        // File.delete removes only if nothing else is left in it.
        File oldDbFolder = new File(context.getExternalFilesDir("RemindNote/BackUpDb").getAbsolutePath());
        if(oldDbFolder.exists() && oldDbFolder.isDirectory()) {
            String oldDbPath = context.getExternalFilesDir("RemindNote/BackUpDb")
                    .getAbsolutePath()+ File.separator+"REMINDNOTE.db";
            File oldDb = new File(oldDbPath);
            if(oldDb.exists()){
                oldDb.delete();
            }
            oldDbFolder.delete();
        }

    }

    /*
     *
     * Method to check if the Local Storage contains files from previous backup
     *
     */
    public boolean hasLocalBackup(){

        // Returns true when any of the four app-specific folders holds at least one entry. A
        // folder that is missing, or whose listing throws, counts as empty because each exception
        // is swallowed per folder.
        boolean retVal = false;

        // These are the folder names deleteTempFolders moves from shared storage. createAppDirs
        // creates all of them except BackUpDb.
        String[] backupDirs = {"RemindNote/BackUpDb", "RemindNote/Scanned", "RemindNote/Temp", "RemindNote/VoiceNote"};

        for(int i=0;i<backupDirs.length;i++){

            String filesFolderPath = context.getExternalFilesDir(backupDirs[i]).getAbsolutePath();
            File filesFolder = new File(filesFolderPath);
            try {
                if (filesFolder.exists() && filesFolder.isDirectory() && filesFolder.listFiles().length > 0) {
                    //files exist, so return true
                    retVal = true;
                }
            }catch(Exception e){
            }
        }

        return retVal;

    }

    /*
     *
     * Sign out and reset the landing page if it needs a signed-in account
     *
     */
    public void refreshSignedInAccount(final Activity activity, GoogleSignInClient signInClient){

        // Starts an asynchronous sign-out and does the UI work in its callback. The callback is
        // bound to the activity and runs on the main thread. It runs whatever the task result, so
        // a failed sign-out still clears the account kept in the application.
        if(app==null){
            app = (RemindNoteApp)activity.getApplicationContext();
        }

        signInClient.signOut().addOnCompleteListener(activity, new OnCompleteListener(){

            @Override
            public void onComplete(Task task) {

                if(app==null){
                    app = (RemindNoteApp)activity.getApplicationContext();
                }
                // Clearing the stored account first makes updateNavAccountInfo below take its
                // signed-out branch.
                app.setSignInAccount(null);

                //reset to default landing page after sign-out
                AppHelper.this.defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                String[] landingPageSettings = activity.getResources().getStringArray(R.array.landing_page_array);
                // With nothing stored, the landing page is taken as entry 0 of landing_page_array.
                String savedLandingPage = AppHelper.this.defaultPrefs.getString("pref_landing_page", landingPageSettings[0]);
                // Entry 3 is the landing page that is reset on sign-out, so the array needs at
                // least four entries. contains tests for a substring, so a stored value equal to
                // entry 3 or to a part of it triggers the reset to entry 0. That case shows a 5500
                // ms toast instead of the 3000 ms one.
                if(landingPageSettings[3].contains(savedLandingPage)){
                    fontEditor = defaultPrefs.edit();
                    fontEditor.putString("pref_landing_page", landingPageSettings[0]);
                    // apply writes to disk asynchronously, but readers of the same preferences see
                    // the new value at once.
                    fontEditor.apply();
                    showTimedToast(activity, activity.getResources().getString(R.string.landing_page_reset_cal_to_home), 5500);
                }else{
                    showTimedToast(activity, activity.getResources().getString(R.string.signed_out), 3000);
                }

                updateNavAccountInfo(activity, app.getSignInAccount());
            }

        });

    }

    /*
     *
     * Method to validate an email address
     *
     */
    public final boolean isValidEmail(CharSequence target) {
        // A null target is rejected before matching. Otherwise the whole sequence must match the
        // platform email pattern, so leading or trailing spaces make it fail.
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /*
     *
     * Method to launch Drive sign-in using SignIn Intent
     *
     */
    public void startSignInIntent(Activity activity, GoogleSignInClient signInClient, int requestCode) {

        Intent intent = signInClient.getSignInIntent();
        // The flag on the application is raised before the sign-in screen opens. The result comes
        // back to this activity's onActivityResult under requestCode.
        app.setSkipLockOnReturn(true);
        activity.startActivityForResult(intent, requestCode);

    }

    /*
     *
     * Method to disconnect the account and sign out
     *
     */
    public void completeSignIn(Activity activity, GoogleSignInClient signInClient){

        // Revokes access and signs out only while the activity is alive and an account is stored.
        // revokeAccess runs asynchronously with only a failure listener, and
        // refreshSignedInAccount starts right after without waiting for it, so the two tasks can
        // finish in either order.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if(app.getSignInAccount()==null){
            return;
        }

        //disconnect previously connected Drive account
        if (signInClient != null) {
            // DriveDisconnectListener receives this helper and the activity, and is called only
            // when revocation fails.
            signInClient.revokeAccess().addOnFailureListener(new DriveDisconnectListener(this, activity));
        }

        refreshSignedInAccount(activity, signInClient);

    }

    /*
     *
     * Method to show a prompt to sign in before continuing
     *
     */
    public void promptSignIn(final Activity activity, final int requestCode){

        // Refreshes the navigation header from the stored account, and shows a sign-in prompt only
        // when no account is stored.
        if(app==null){
            app = (RemindNoteApp)activity.getApplicationContext();
        }
        account = app.getSignInAccount();
        updateNavAccountInfo(activity, account);

        if (account == null) {
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.sign_in_alert_title)
                    .setIcon(R.mipmap.ic_launcher)
                    .setMessage(R.string.sign_in_alert_message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int whichButton) {

                            // The network is checked when the button is tapped, not when the
                            // dialog opened. Without a network only a 5500 ms toast appears, and
                            // the dialog closes as builder buttons do by default.
                            if(isNetworkAvailable(activity)) {

                                app.setSkipLockOnReturn(true);
                                // A fresh client is built and stored both in the field and in the
                                // application before the intent starts.
                                signInClient = initSignInClient(activity);
                                startSignInIntent(activity, signInClient, requestCode);

                            }else{

                                String networkError = activity.getString(R.string.network_error);
                                showTimedToast(activity, networkError, 5500);

                            }

                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int whichButton) {
                            dialogInterface.dismiss();
                        }
                    })
                    .create();

            dialog.show();
            // Styling comes after show because styleDialog looks up the title, message and
            // buttons, which exist only once the dialog is shown.
            styleDialog(dialog, activity, true);

            // Registered after show. It fires for either button and for the back key, and clears
            // the navigation item highlight while the activity is still alive.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (activity != null && !activity.isFinishing()) {
                        resetNavItemColors(activity);
                    }

                }

            });

        }

    }

    /*
     *
     * Method to create the sign-in client and store it in the application
     *
     */
    public GoogleSignInClient initSignInClient(Activity activity){

        if(app==null){
            app = (RemindNoteApp)activity.getApplicationContext();
        }

        // Default sign-in options plus email, id and profile. The display name, email and photo
        // URL that updateNavAccountInfo reads come from these requested scopes.
        GoogleSignInClient client = GoogleSignIn.getClient(activity,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestId()
                        .requestProfile()
                        .build());
        signInClient = client;

        // The client is kept in the application as well as in the field.
        app.setSignInClient(client);

        return signInClient;

    }

    /*
     *
     * Method to move the legacy external folders into the app files folders
     *
     */
    public void deleteTempFolders(){

        //legacy folder names
        String[] originalFolderNames = {"RemindNote/BackUpDb", "RemindNote/Scanned","RemindNote/Temp","RemindNote/VoiceNote"};

        // Moves each legacy folder from the top of primary shared storage into the matching
        // app-specific folder. Each file is copied, and the original is deleted only when a copy
        // of the same length exists. The folder and then the shared root are deleted, which
        // succeeds only once they are empty. Each folder has its own try, so one failure does not
        // stop the others.
        for(int i=0;i<originalFolderNames.length;i++){

            String externalPath  = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + originalFolderNames[i];
            File externalFolder = new File(externalPath);
            // getExternalFilesDir creates the destination folder if needed, so the copy targets
            // have an existing parent.
            String cachePath = context.getExternalFilesDir(originalFolderNames[i]).getAbsolutePath();
            try{
                if(externalFolder.exists() && externalFolder.isDirectory()) {
                    //move all files into the app files folder
                    File[] files = externalFolder.listFiles();
                    for (int j = 0; j < files.length; j++) {
                        String fileName = files[j].getName();
                        File newPath = new File(cachePath + File.separator + fileName);
                        //copy
                        copyFile(files[j], newPath);
                        // copyFile reports no error, so this size check decides whether the
                        // original may go. A failed or partial copy keeps the source file.
                        if(newPath.exists() && newPath.length()==files[j].length()) {
                            files[j].delete();
                        }
                    }
                    //delete
                    externalFolder.delete();
                }
            }catch(Exception e){
            }
        }

        // The shared root is removed last; if a file is left in any subfolder, the root stays.
        String rootPath  = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "RemindNote";
        File rootFolder = new File(rootPath);
        if(rootFolder.exists()){
            rootFolder.delete();
        }

    }

    /*
     *
     * Method to copy a file
     *
     */
    public void copyFile(File source, File target){

        // Copies the whole source into target, creating or truncating it, with one channel
        // transfer from position 0. try-with-resources closes the channels, and with them the
        // streams behind them. IOExceptions are printed and not rethrown, so a caller learns of a
        // failure only by inspecting the target.
        try (FileChannel src = new FileInputStream(source).getChannel();
             FileChannel dst = new FileOutputStream(target).getChannel()) {
            dst.transferFrom(src, 0, src.size());
        }catch(IOException e){
            e.printStackTrace();
        }

    }

    /*
     *
     * Method to set the layout colors depending on selected theme
     *
     */
    public void applyToolbarBackground(Activity activity, Toolbar toolbar){

        // Colors the content frame and the bottom ad views for the current theme. The add, edit
        // and view pages are left alone; they are recognized by matching the toolbar title against
        // their localized titles. The toolbar must have a title, and all three views must be in
        // the activity layout.
        String toolbarTitle = toolbar.getTitle().toString();

        // content frame background
        FrameLayout contentFrameLayout = (FrameLayout) activity.findViewById(R.id.content_frame);
        // Both ad views are cast to specific classes, so the layout must declare them with those
        // types.
        View adBottomLayout = (FrameLayout) activity.findViewById(R.id.fl_ad_bottom);
        View adGoogleView = (AdManagerAdView) activity.findViewById(R.id.adBottomView);

        //"Add", "Edit" and "View" pages keep their background
        if (toolbarTitle.equals(activity.getResources().getString(R.string.add_page_title))) {
        } else if (toolbarTitle.equals(activity.getResources().getString(R.string.edit_page_title))) {
        } else if (toolbarTitle.equals(activity.getResources().getString(R.string.view_page_title))) {
        }else{

            // The value from getToolbarType is compared with DARK_MODE_TOOLBAR to pick the dark
            // color; any other value gives white.
            if(this.app.getToolbarType().equals("DARK_MODE_TOOLBAR")){

                contentFrameLayout.setBackgroundColor(activity.getResources().getColor(R.color.night_mode_toolbar_views));
                adBottomLayout.setBackgroundColor(activity.getResources().getColor(R.color.night_mode_toolbar_views));
                adGoogleView.setBackgroundColor(activity.getResources().getColor(R.color.night_mode_toolbar_views));

            }else {

                contentFrameLayout.setBackgroundColor(Color.WHITE);
                adBottomLayout.setBackgroundColor(Color.WHITE);
                adGoogleView.setBackgroundColor(Color.WHITE);

            }

        }

    }

    /*
     *
     * Get the storage volumes currently in operation (Primary, SD Card etc.)
     *
     */
    public Hashtable getStorageVolumes() {

        // Builds a table from volume uuid to root path for the mounted storage volumes.
        // StorageManager and StorageVolume methods are called through reflection: getDirectory
        // from Android R on, getPath before it. Volumes in any state other than mounted are left
        // out.
        Hashtable<String, String> mountTable = new Hashtable<>();
        String primaryPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        try {

            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");

            Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");
            Method getUuid = storageVolumeClazz.getMethod("getUuid");
            int sdkInt = Build.VERSION.SDK_INT;
            Method getPath = null;
            Method getDirectory = null;
            if (sdkInt >= Build.VERSION_CODES.R) {
                getDirectory = storageVolumeClazz.getMethod("getDirectory");
            } else {
                getPath = storageVolumeClazz.getMethod("getPath");
            }

            Method isPrimary = storageVolumeClazz.getMethod("isPrimary");
            Method getState = storageVolumeClazz.getMethod("getState");

            Object result = getVolumeList.invoke(storageManager);

            final int length = Array.getLength(result);
            for (int i = 0; i < length; i++) {
                Object storageVolumeElement = Array.get(result, i);

                String state = (String) getState.invoke(storageVolumeElement);
                if(state.equals(Environment.MEDIA_MOUNTED)){
                    //collect details
                    String uuid = (String) getUuid.invoke(storageVolumeElement);
                    final boolean primary = (Boolean) isPrimary.invoke(storageVolumeElement);
                    // The primary volume may report no uuid. It is filed under primaryVolumeId
                    // because Hashtable rejects null keys.
                    if (primary && uuid == null) {
                        uuid = primaryVolumeId;
                    }
                    String path = "";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        File file = (File) getDirectory.invoke(storageVolumeElement);
                        path = file.getAbsolutePath();
                    }else{
                        path = (String) getPath.invoke(storageVolumeElement);
                    }

                    // A non-primary volume without a uuid makes put throw on the null key, and
                    // control goes to the catch below.
                    mountTable.put(uuid,path);
                }

            }
        } catch (Exception ex) {
            // On any failure the primary root path is put under the primary key, and entries added
            // before the failure stay. A normal result holds the primary entry plus one entry per
            // mounted removable volume, keyed by its uuid.
            mountTable.put("primary", primaryPath);
        }

        return mountTable;

    }

    /*
     *
     * Method to find the backup root dir and store its volume
     *
     */
    public boolean findAndSetBackupVolume() {

        // Looks for the backup root folder at the top of every volume. Each hit stores that
        // volume's uuid and root path and recomputes the result with hasAllBackupFiles. When
        // several volumes have the folder, the last one in Hashtable enumeration order wins, and
        // that order is not defined by the class.
        boolean allFilesOK = false;
        Hashtable<String, String> tabs = getStorageVolumes();
        Enumeration<String> enumVol = tabs.keys();

        while (enumVol.hasMoreElements()) {

            String uuid = enumVol.nextElement();
            String rootDir = tabs.get(uuid);
            String backupVolumePath = rootDir + File.separator + "RemindNote_LocalBackUp";
            File backupRoot = new File(backupVolumePath);
            if(backupRoot.exists() && backupRoot.isDirectory()){
                //set path and id
                editor = appPrefs.edit();
                editor.putString("volume_uuid", uuid);
                editor.putString("backup_root_dir_path", rootDir);
                // commit makes the stored uuid visible to getBackupDocuments and the other Storage
                // Access Framework lookups that follow.
                editor.commit();
                //check
                allFilesOK = hasAllBackupFiles(rootDir);
            }

        }

        return allFilesOK;

    }

    /*
     *
     * Method to check if all required backup folders are present on a storage volume
     *
     */
    public boolean hasAllBackupFiles(String rootDir){

        // True only when every name in AppConstants.folderNames exists under the backup root on
        // rootDir. A single missing entry gives false. Only existence is tested, not that each
        // entry is a directory.
        boolean exists = true;

        for(int i=0;i<AppConstants.folderNames.length;i++) {
            String folderPath = rootDir+File.separator+"RemindNote_LocalBackUp"+ File.separator + AppConstants.folderNames[i];
            File folder = new File(folderPath);
            if(!folder.exists()){
                exists = false;
            }

        }

        return exists;

    }

    /*
     *
     * Method to return the uuid of a non-primary Storage Volume
     *
     */
    public String getNonPrimaryVolume(){

        // Returns the first key other than primaryVolumeId, or null when only the primary volume
        // is mounted. The table is rebuilt on each call. With more than one removable volume, the
        // one returned depends on enumeration order.
        Enumeration<String> enumVol = getStorageVolumes().keys();
        while(enumVol.hasMoreElements()){

            String volName = enumVol.nextElement();
            if(!volName.equals(primaryVolumeId)){
                return volName;
            }

        }

        return null;

    }

    /*
     *
     * Create the local backup folder if storage permission is granted
     *
     */
    public void startBackupIfPermitted(Activity activity){

        // Does nothing unless primary shared storage is mounted. With permission it opens the
        // create-folder picker. Without permission it shows the permission dialog for
        // writeStoragePermission, with request code 1 and the cancel button visible.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            boolean hasPermission = hasStoragePermission(activity);
            if (hasPermission) {
                try {
                    // The exception is printed and swallowed, so a picker that cannot be launched
                    // leaves the user without a message.
                    launchCreateDocument(activity, "RemindNote_LocalBackUp");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                showPermissionDialog(activity, activity.getResources().getString(R.string.need_perm_text, "WRITE to STORAGE"), AppConstants.writeStoragePermission, 1, false);
            }
        }

    }

    /*
     *
     * Method to create the missing backup sub-folders and report the result
     *
     */
    public void finishBackupSetup(final Activity activity, Uri uri, final String uuid, final String folder){

        // Opens the backup root through the picked tree uri, or through one built from uuid when
        // uri is null. It then creates each AppConstants.folderNames entry missing there.
        // createCompleted ends true when at least one folder was created, which selects the
        // created message over the validated one.
        boolean createCompleted = false;
        String treeUriString = "content://com.android.externalstorage.documents/tree/" + uuid + ":RemindNote_LocalBackUp";
        // The built uri names the backup folder at the top of the volume identified by uuid.
        DocumentFile backupBaseRoot = DocumentFile.fromTreeUri(activity, uri == null ? Uri.parse(treeUriString) : uri);

        if(backupBaseRoot!=null){

        }else{
            //create and update for use
            backupBaseRoot = backupBaseRoot.createDirectory("RemindNote_LocalBackUp");
            if(backupBaseRoot!=null) {
                createCompleted = true;
            }
        }

        String[] childFolderNames = AppConstants.folderNames;
        if(backupBaseRoot!=null){

            // Index 0 is the folder backupDbFile uploads the database into. A newly created one is
            // filled at once by backupDbFile. If it already exists, cleanBackupDb(true) empties
            // and removes the app-specific BackUpDb folders instead.
            for(int i=0;i<childFolderNames.length;i++){
                if(backupBaseRoot.findFile(childFolderNames[i])==null){
                    //now create the folder
                    if(backupBaseRoot.createDirectory(childFolderNames[i])!=null){
                        if(i==0){
                            backupDbFile();
                        }
                        //mark for completion
                        createCompleted = true;
                    }
                }else if(i==0){
                    cleanBackupDb(true);
                }

            }
        }

        if(app==null){
            app = (RemindNoteApp) activity.getApplicationContext();
        }

        // The repeat flag on the application selects the migration-completed dialog over the
        // backup result. The flag is cleared at the end in both cases, so the next setup shows the
        // normal result.
        if(app.isRepeatEnabled()){

            if (activity != null && !activity.isFinishing()) {
                ((MainActivity) activity).showMigrationCompletedDialog(activity, activity.getResources().getString(R.string.alert),
                        activity.getResources().getString(R.string.migration_completed));
            }


        }else {

            if (createCompleted) {
                // folder decides which ready dialog showBackupResult opens after this message.
                showBackupResult(activity, activity.getResources().getString(R.string.alert),
                        activity.getResources().getString(R.string.backup_local_folders_created), folder);
            } else {
                showBackupResult(activity, activity.getResources().getString(R.string.alert),
                        activity.getResources().getString(R.string.backup_local_folders_validated), folder);
            }
        }

        app.setRepeatEnabled(false);

    }

    /*
     *
     * Method to delete the contents of the Temp folder
     *
     */
    public void clearTempFiles(){

        // Deletes the direct files of the app-specific Temp folder and keeps the folder. Non-empty
        // subfolders survive. Any exception, including a null listing, is swallowed.
        String tempFolderPath = context.getExternalFilesDir("RemindNote/Temp").getAbsolutePath();

        try {
            File tempFolder = new File(tempFolderPath);
            if(tempFolder.isDirectory()){
                File[] tempFiles = tempFolder.listFiles();
                for(int i=0;i<tempFiles.length;i++){
                    tempFiles[i].delete();
                }
            }
        }catch(Exception e){
        }

    }

    /*
     *
     * Method to show the ready dialog for the requested operation
     *
     */
    public void showBackupResult(Activity activity, String title, String message, String folder){

        // The folder tag, compared against the literal tags, picks the follow-up: BackUp opens the
        // backup-ready dialog, Validate or Restore the restore-ready dialog. Any other tag, or a
        // finishing activity, shows nothing. The activity must be a MainActivity for the casts.
        if (folder != null && folder == "BackUp") {

            if (activity != null && !activity.isFinishing()) {

                ((MainActivity) activity).showBackupReadyDialog(activity, activity.getResources().getString(R.string.alert),
                        activity.getResources().getString(R.string.backup_local_folders_ready));

            }

        } else if (folder != null && (folder == "Validate" || folder == "Restore") && activity != null && !activity.isFinishing()) {

            ((MainActivity) activity).showRestoreReadyDialog(activity, activity.getResources().getString(R.string.alert),
                    activity.getResources().getString(R.string.backup_local_folders_ready));

        }

    }

    /*
     *
     * Get the list of docs in a backup folder of the selected storage volume
     *
     */
    public DocumentFile[] getBackupDocuments(String folderName){

        // Resolves the backup root through the volume uuid stored by findAndSetBackupVolume,
        // defaulting to the primary volume. The root's own name lists the root; any other name
        // lists the child folder of that name. Null is returned when the root cannot be opened or
        // the child is not found.
        String uuid = appPrefs.getString("volume_uuid",primaryVolumeId);
        Uri uri = Uri.parse("content://com.android.externalstorage.documents/tree/" + uuid + ":RemindNote_LocalBackUp");

        DocumentFile backupBaseRoot = DocumentFile.fromTreeUri(context, uri);

        if(backupBaseRoot!=null){

            // getName can return null; equals then gives false and the child lookup runs.
            if(folderName.equals(backupBaseRoot.getName())){
                return backupBaseRoot.listFiles();
            }

            // findFile lists the whole folder and compares names, so each lookup costs one full
            // listing.
            DocumentFile childRoot = backupBaseRoot.findFile(folderName);

            if(childRoot!=null && folderName.equals(childRoot.getName())){

                return childRoot.listFiles();

            }

        }

        return null;

    }

    /*
     *
     * Same as getBackupDocuments
     *
     */
    public DocumentFile[] listBackupDocuments(String folderName){

        return getBackupDocuments(folderName);

    }

    /*
     *
     * Method to read the display name of a content uri
     *
     */
    public String getDisplayName(Context context, Uri uri){

        // Queries every column of uri and reads display_name from the first row, returning null
        // when there are no rows. getColumnIndex gives -1 for an absent column and getString then
        // throws, so the provider must offer that column.
        String displayName=null;
        Cursor metaCursor = context.getContentResolver().query(uri, null, null, null, null);
        if (metaCursor.moveToFirst()) {
            displayName = metaCursor.getString(metaCursor.getColumnIndex("display_name"));
        }
        metaCursor.close();

        return displayName;

    }

    /*
     *
     * Method to return the Uri of a backup file in Storage Access Framework
     *
     */
    public Uri getBackupFileUri(String folderName, String fileName){

        // Walks from the backup root to folderName and then to fileName, and returns the document
        // uri. It returns null at the first step that finds nothing. The two findFile calls each
        // list a folder.
        String uuid = appPrefs.getString("volume_uuid",primaryVolumeId);
        Uri uri = Uri.parse("content://com.android.externalstorage.documents/tree/" + uuid + ":RemindNote_LocalBackUp");

        DocumentFile backupBaseRoot = DocumentFile.fromTreeUri(context, uri);

        if(backupBaseRoot!=null){

            DocumentFile childRoot = backupBaseRoot.findFile(folderName);

            if(childRoot!=null){

                DocumentFile grandChild = childRoot.findFile(fileName);
                if(grandChild!=null){

                    return grandChild.getUri();

                }

            }

        }

        return null;

    }

    /*
    *
    * Use an existing backup folder or ask to create one
    *
    */
    public void startBackupOrPick(Activity activity, String folder){

        //look for the backup volume
        String backupVolume = findBackupVolume();
        // The check uses plain File access to the volume roots. A found folder goes straight to
        // validation with no picker result; no folder starts the create-folder path.
        if(backupVolume != null){
            handleFolderPickResult(activity, null, backupVolume, folder);
        }else{
            startBackupIfPermitted(activity);
        }

    }

    /*
     *
     * Method to validate a picked folder or the granted backup folder
     *
     */
    public void handleFolderPickResult(final Activity activity, final Intent data, final String uuid, final String folder){

        String rootDir = appPrefs.getString("backup_root_dir_path", Environment.getExternalStorageDirectory().getAbsolutePath());

        // Three cases. Picker data is checked by name. Without data, an existing persisted grant
        // for the stored volume finishes setup directly. Without data and without a grant, the
        // grant dialog opens at the expected folder on volume uuid.
        final String infoLine2 = activity.getResources().getString(R.string.saf_perm_info, "RemindNote_LocalBackUp");

        if (data != null) {
            Uri uri = data.getData();
            final String uriString = uri.getLastPathSegment();
            // Grants read and write on the picked uri to this app's own package. This method takes
            // no persistable grant itself.
            activity.grantUriPermission(activity.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            DocumentFile singleFile = DocumentFile.fromSingleUri(activity, uri);
            //validate targeted folder is RemindNote_LocalBackUp
            String grantedPath = uriString.substring(uriString.lastIndexOf(":"));
            // A document id is volume:path, so the substring from the last colon holds the path
            // with its colon. The pick is accepted only when that is exactly the backup folder
            // name, which means a folder at the volume root. For example, primary:Download gives
            // :Download and is rejected, and so is a same-named folder nested under Docs.
            if(grantedPath.equals(":RemindNote_LocalBackUp")) {
                showGrantFolderDialog(activity, uri, folder);
            }else{
                // A rejected pick deletes the document at that uri before the explanation appears,
                // so the wrongly placed folder does not remain.
                if(singleFile!=null) {
                    singleFile.delete();
                }
                showAlert(activity, activity.getResources().getString(R.string.alert), infoLine2, true);
            }
        } else if (hasBackupPermission(activity)) {
            // No picker data and a persisted grant: setup finishes with a uri built from uuid.
            finishBackupSetup(activity, null, uuid, folder);
        } else {
            showGrantFolderDialog(activity,
                    Uri.parse("content://com.android.externalstorage.documents/document/" + uuid + ":RemindNote_LocalBackUp"), folder);
        }
    }

    /*
     *
     * Method to check if a persisted permission covers the backup folder
     *
     */
    public boolean hasBackupPermission(Activity activity){

        boolean hasPermFlag = false;

        // Scans the persisted uri grants for one whose text contains both the backup folder name
        // and the stored volume uuid. Both tests are substring matches, so the default primary
        // uuid matches any granted uri that contains that word.
        ArrayList<UriPermission> uriPermissions = (ArrayList<UriPermission>) activity.getContentResolver().getPersistedUriPermissions();
        for(int j=0;j<uriPermissions.size();j++){

            Uri currentUri = uriPermissions.get(j).getUri();
            String uriString = currentUri.toString();
            String uuid = appPrefs.getString("volume_uuid",primaryVolumeId);

            if(uriString.contains("RemindNote_LocalBackUp") && uriString.contains(uuid)){
                hasPermFlag = true;
            }

        }

        return hasPermFlag;

    }

    /*
     *
     * Method to ask the user to grant access to the backup folder
     *
     */
    private void showGrantFolderDialog(Activity activity, Uri uri, String folder) {
        // Wraps showBackupGrantDialog with the alert title and the message asking the user to
        // select the backup folder on local storage.
        showBackupGrantDialog(activity, activity.getResources().getString(R.string.alert),
                activity.getResources().getString(R.string.select_backup_folders_localstorage_for_perm), uri, folder);
    }

    /*
     *
     * Launch the intent for creating the backup directory
     *
     */
    private void launchCreateDocument(Activity activity, String dirName) {
        // Opens the system create-document screen for a directory named dirName. It starts on a
        // removable volume when one is mounted, and otherwise on the stored volume. The result
        // returns to the activity under request code 919.
        String uuid = getNonPrimaryVolume();
        if(uuid==null){
            uuid = appPrefs.getString("volume_uuid", primaryVolumeId);
        }
        Uri parsedUri = Uri.parse("content://com.android.externalstorage.documents/document/" + uuid + ":");
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.setType("vnd.android.document/directory");
        // The picker reads the initial-location extra from Android O on; earlier versions ignore
        // it.
        intent.putExtra("android.provider.extra.INITIAL_URI", parsedUri);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_TITLE, dirName);
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        activity.startActivityForResult(intent, 919);
    }

    /*
     *
     * Method to look for the backup folder on Storage volumes available
     *
     */
    public String findBackupVolume() {

        // Returns the uuid of the first volume, in enumeration order, whose root holds the backup
        // folder as a directory, or null if there is none. Unlike findAndSetBackupVolume, it
        // stores nothing.
        Hashtable<String, String> tabs = getStorageVolumes();
        Enumeration<String> enumVol = tabs.keys();

        while (enumVol.hasMoreElements()) {

            String uuid = enumVol.nextElement();
            String rootDir = tabs.get(uuid);
            String backupVolumePath = rootDir + File.separator + "RemindNote_LocalBackUp";
            File backupRoot = new File(backupVolumePath);
            if(backupRoot.exists() && backupRoot.isDirectory()){
                return uuid;
            }

        }

        return null;

    }

    /*
     *
     * Method to check for storage permission for the backup operation
     *
     */
    public boolean hasStoragePermission(Activity activity) {

        // From Android R on this returns true without asking the system. Before R, granted means
        // the first entry of AppConstants.writeStoragePermission is held.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
            return true;
        }else {
            if (ContextCompat.checkSelfPermission(activity, AppConstants.writeStoragePermission[0]) != PackageManager.PERMISSION_GRANTED) {
                return false;
            } else {
                return true;
            }
        }
    }

    /*
     *
     * Method to display permission dialog
     *
     */
    public void showPermissionDialog(final Activity activity, String msg, final String[] perm, final int reqCode, final boolean hideNegative) {

        // Shows a dialog with a custom layout that back presses and outside taps cannot close;
        // only its two buttons close it.
        String currentTheme = app.getToolbarType();

        //get standard dialog layout
        final View dialogLayout = activity.getLayoutInflater().inflate(R.layout.alert_dialog_req_perm_view, null);
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(dialogLayout)
                .setCancelable(false)
                .create();
        try {
            if (dialog != null && dialog.getWindow()!=null) {
                WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
                // With gravity TOP, y is an offset from the top edge of the screen.
                wmlp.gravity = Gravity.TOP;
                //position the dialog at a third of the upper screen half
                int screenHeight = DeviceHelper.screenHeight;
                int screenHalf = screenHeight/2;

                // Integer division: a 1920 px screen height gives 960 and then 320, so the dialog
                // sits 320 px below the top.
                int quartile = screenHalf/3;
                wmlp.y = quartile;
            }
            if(dialog!=null) {
                dialog.show();
            }
        }catch(Exception e){
        }

        // The message view is looked up on the shown dialog, while the buttons come directly from
        // the inflated layout.
        TextView textView = (TextView) dialog.findViewById(R.id.tvMessage);
        textView.setTextSize(14);
        textView.setText(msg);

        final Button bNegative = (Button) dialogLayout.findViewById(R.id.bNegative);
        final Button bPositive = (Button) dialogLayout.findViewById(R.id.bPositive);

        bNegative.setText(activity.getResources().getString(R.string.cancel));
        bPositive.setText(activity.getResources().getString(R.string.request_permission));

        //set styles
        bNegative.setTypeface(bNegative.getTypeface(), Typeface.BOLD);
        bPositive.setTypeface(bPositive.getTypeface(), Typeface.BOLD);

        // Cancel is red in both themes; the request button takes the accent color of the current
        // theme.
        bNegative.setTextColor(activity.getResources().getColor(R.color.red_a400_colorAccent));
        if(currentTheme.equals("DARK_MODE_TOOLBAR")){
            bPositive.setTextColor(activity.getResources().getColor(R.color.lime_a700));
        }else{
            bPositive.setTextColor(activity.getResources().getColor(R.color.logo_color));
        }

        //set on click listeners for both buttons
        bPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The permission result arrives in the activity's onRequestPermissionsResult under
                // reqCode, and the dialog closes right after the request is made.
                ActivityCompat.requestPermissions(activity, perm, reqCode);
                dialog.dismiss();

            }
        });

        bNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Since the dialog cannot be cancelled, hiding this button leaves the permission request
        // as the only way to close it.
        if(hideNegative){
            bNegative.setVisibility(View.GONE);
        }

    }

    /*
     *
     * Method to check if connected to the network
     *
     */
    public boolean isNetworkAvailable(Context context) {

        // Returns true only when an active network exists and reports itself connected; with no
        // active network it returns false.
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();

    }

    /*
     *
     * One-time upgrade steps for installs updated from version codes below 25
     *
     */
    public void runMigrations(final Activity activity) {

        // Runs the database rename and the old-preference cleanup only when the stored
        // PREVIOUS_UPDATE_VERSION_CODE is below 25. A missing value reads as 1, so installs that
        // never stored one run them as well. Each step is skipped once its own flag is set, and
        // this method writes no version code.
        this.defaultPrefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        appPrefs = activity.getApplicationContext().getSharedPreferences("apphelper", Context.MODE_PRIVATE);
        int prevUpdationVersionCode = defaultPrefs.getInt("PREVIOUS_UPDATE_VERSION_CODE", 1);

        //check if db rename done
        boolean isDbRenameDone = appPrefs.getBoolean("DB_RENAME_DONE", false);
        boolean isOldPrefRemoved = appPrefs.getBoolean("OLD_PREF_FILE_REMOVED", false);

        if(prevUpdationVersionCode < 25){
            if(!isDbRenameDone){
                renameDatabaseFiles();
            }
            if(!isOldPrefRemoved){
                removeOldPrefFile();
            }
        }

    }

    /*
     *
     * Method to open the note database
     *
     */
    public void openNoteDb(Activity activity){
        // Only constructs a NoteDao and discards it. Any opening of the database happens in its
        // constructor.
        NoteDao noteDao = new NoteDao(activity);
    }

    /*
     *
     * Create the local folders for storing the different files in the app
     *
     */
    public void createAppDirs(Activity activity){

        try {

            // getExternalFilesDir already creates the folder it returns, so these mkdirs calls are
            // a second guard. BackUpDb is not created here. A null result while shared storage is
            // unavailable throws, and the catch prints it.
            File rootFolder = new File(context.getExternalFilesDir("RemindNote").getAbsolutePath());
            if (!rootFolder.exists() || !rootFolder.isDirectory()) {
                rootFolder.mkdirs();
            }

            //Scanned
            File scannedFolder = new File(context.getExternalFilesDir("RemindNote/Scanned").getAbsolutePath());
            if (!scannedFolder.exists() || !scannedFolder.isDirectory()) {
                scannedFolder.mkdirs();
            }

            //Temp
            File tempFolder = new File(context.getExternalFilesDir("RemindNote/Temp").getAbsolutePath());
            if (!tempFolder.exists() || !tempFolder.isDirectory()) {
                tempFolder.mkdirs();
            }

            //VoiceNote
            File voiceNoteFolder = new File(context.getExternalFilesDir("RemindNote/VoiceNote").getAbsolutePath());
            if (!voiceNoteFolder.exists() || !voiceNoteFolder.isDirectory()) {
                voiceNoteFolder.mkdirs();
            }

        }catch(Exception e){
            e.printStackTrace();
        }


    }

    /*
     *
     * Show an interstitial ad
     *
     */
    public void showInterstitial(Activity activity, InterstitialAd interstitial) {

        // Skips showing once the activity is finishing. A null ad, which loadInterstitialAd stores
        // after a failed load, is ignored.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (interstitial != null) {
            interstitial.show(activity);
        }

    }

    /*
     *
     * Whether ads are disabled
     *
     */
    public boolean isAdDisabled(Activity activity){
        // Returns false for every activity, so loadAd, loadBottomAd and loadInterstitialAd always
        // go on to request ads.
        return false;
    }

    /*
     *
     * Query the Note table for the highest note id
     *
     */
     public int getNoteCount(Activity activity){
        // Returns the highest note id, not a row count. It equals the number of notes only when
        // ids run from 1 without gaps.
        NoteDao noteDao = new NoteDao(activity);
        int maxNoteId = noteDao.getMaxNoteId();
        return maxNoteId;
     }

    /*
     *
     * Set the checked navigation item
     *
     */
    public void setNavCheckedItem(final Activity activity, int id){
        NavigationView navigationView = (NavigationView) activity.findViewById(R.id.nav_view);
        navigationView.setCheckedItem(id);
    }

    /*
     *
     * Collect the dates of a weekday within the month of the calendar
     *
     */
    private ArrayList<String> collectWeekdayDates(int weekday, Calendar dueCalendar, int initialMonth){

        // Steps the passed calendar forward one day at a time until its month differs from
        // initialMonth. It collects the formatted date of each day that falls on weekday. The
        // caller's calendar is moved in place and ends on the 1st of the next month. Starting on
        // the 1st of a 30-day month that begins on a Wednesday, Mondays give the 6th, 13th, 20th
        // and 27th.
        ArrayList<String> countArray = new ArrayList<String>();

        // The do-while checks the starting day before the month test, so a calendar already
        // outside initialMonth still contributes that one day.
        do {
            //Check if day is same or not
            if(weekday==dueCalendar.get(Calendar.DAY_OF_WEEK)){
                String nextDate = dateUtil.formatDateTime(dueCalendar);
                countArray.add(nextDate);
                dueCalendar.add(Calendar.DATE, 1);
            }else{
                dueCalendar.add(Calendar.DATE, 1);
            }
        } while (initialMonth==dueCalendar.get(Calendar.MONTH));

        return countArray;

    }

    /*
     *
     * Get the repeat interval of the first reminder
     *
     */
    public int getFirstDay(ArrayList<Reminder2> reminders){
        // Returns the extra value of the first reminder, or 0 for an empty list.
        int firstDay = 0;
        if(reminders.size()>0){
            firstDay = reminders.get(0).getReminderTypeExtraValue();
        }
        return firstDay;
    }

    /*
     *
     * Show a dialog that opens the folder picker for the backup folder
     *
     */
    public void showBackupGrantDialog(final Activity activity, String title, String message, final Uri uri, final String folder){

        // A prompt that cannot be cancelled, with one button that opens the system folder picker.
        // The Migrate and BackUp tags return the pick under request code 929, and Validate and
        // Restore under 959. Any other tag closes the dialog without opening the picker.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setIcon(R.mipmap.ic_launcher)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.proceed,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                                    // The initial-location extra exists from Android O on, so on
                                    // older versions the picker opens at its own default.
                                    intent.putExtra("android.provider.extra.INITIAL_URI", uri);
                                }
                                // The persistable flag allows the activity to keep the folder
                                // grant across restarts by taking it when the result arrives.
                                intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                                if(folder!=null && (folder=="Migrate" || folder=="BackUp")) {
                                    if (activity != null && !activity.isFinishing()) {
                                        activity.startActivityForResult(intent, 929);
                                    }
                                }else if(folder!=null && (folder=="Validate" || folder=="Restore")){
                                    if (activity != null && !activity.isFinishing()) {
                                        activity.startActivityForResult(intent, 959);
                                    }
                                }
                                dialogInterface.dismiss();
                            }
                        })
                .create();

        try {
            if (dialog != null && dialog.getWindow()!=null) {
                WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
                wmlp.gravity = Gravity.TOP;
                //position the dialog at a third of the upper screen half
                int screenHeight = DeviceHelper.screenHeight;
                int screenHalf = screenHeight/2;

                int quartile = screenHalf/3;
                wmlp.y = quartile;
            }
            if(dialog!=null) {
                dialog.show();
                styleDialog(dialog, activity, true);
            }
        }catch(Exception e){
        }

    }

    /*
     *
     * Build the BYDAY rule of a monthly reminder from its positions and weekday
     *
     */
    public String buildMonthlyByDayRule(ArrayList<Reminder2> reminders, Activity activity){

        // Builds a BYDAY list that pairs each reminder's extra value, as a week position, with the
        // weekday of the first reminder's next date. The day code is the first two characters of
        // the localized day name, so it follows the device language; a name shorter than two
        // characters makes substring throw. Positions 1 and 3 on a Tuesday give BYDAY=1Tu,3Tu in
        // English.
        int weekDay = dateUtil.parseCalendar(reminders.get(0).getNextReminderDateTime()).get(Calendar.DAY_OF_WEEK);
        String dayCode = "";
        if(weekDay==1){
            dayCode = activity.getResources().getString(R.string.sunday).substring(0,2);
        }
        if(weekDay==2){
            dayCode = activity.getResources().getString(R.string.monday).substring(0,2);
        }
        if(weekDay==3){
            dayCode = activity.getResources().getString(R.string.tuesday).substring(0,2);
        }
        if(weekDay==4){
            dayCode = activity.getResources().getString(R.string.wednesday).substring(0,2);
        }
        if(weekDay==5){
            dayCode = activity.getResources().getString(R.string.thursday).substring(0,2);
        }
        if(weekDay==6){
            dayCode = activity.getResources().getString(R.string.friday).substring(0,2);
        }
        if(weekDay==7){
            dayCode = activity.getResources().getString(R.string.saturday).substring(0,2);
        }

        ArrayList<Integer> positions = new ArrayList<>();
        for(int i=0;i<reminders.size();i++){
            positions.add(reminders.get(i).getReminderTypeExtraValue());
        }

        String byDay = "BYDAY=";
        for(int i=0;i<positions.size();i++){
            // A comma follows every entry except the last; an empty list leaves just BYDAY=.
            if(i<positions.size()-1){
                byDay = byDay + positions.get(i) + dayCode + ",";
            }else{
                byDay = byDay + positions.get(i) + dayCode;
            }
        }

        return byDay;

    }

    /*
     *
     * Method to collect the list of repeat intervals from reminders
     *
     */
    public ArrayList collectWeekdayNumbers(ArrayList<Reminder2> reminders, Activity activity){

        // Collects each reminder's extra value in list order. buildByDayRule and buildWeekdayNames
        // read these values as weekday numbers 1 to 7.
        ArrayList<Integer> days = new ArrayList<>();

        for(int i=0;i<reminders.size();i++){

            days.add(reminders.get(i).getReminderTypeExtraValue());

        }

        return days;

    }

    /*
     *
     * Method to collect the list of repeat intervals from reminders
     *
     */
    public ArrayList collectRepeatIntervals(ArrayList<Reminder2> reminders, Activity activity){

        // Collects each reminder's extra value in list order, the same collection as
        // collectWeekdayNumbers.
        ArrayList<Integer> intervals = new ArrayList<>();

        for(int i=0;i<reminders.size();i++){

            intervals.add(reminders.get(i).getReminderTypeExtraValue());

        }

        return intervals;

    }

    /*
     *
     * Method to format a date shifted back by the given minutes
     *
     */
    public String formatMinutesBefore(String dateIso, int minutes){

        // Parses dateIso, subtracts the minutes and formats the result in the user-facing form;
        // 10:00 with 30 gives 9:30. A negative count moves the time forward instead.
        Date parsedDate= dateUtil.parseDateTime(dateIso);
        long dateTimeInMillis = parsedDate.getTime();
        // The product is taken in long, so large offsets do not wrap. 30 minutes gives 1,800,000 ms.
        long minutesInMillis = (minutes * 60000L);
        dateTimeInMillis = dateTimeInMillis - minutesInMillis;

        String retVal = dateUtil.formatUserDateTime(dateTimeInMillis);

        return retVal;

    }

    /*
     *
     * Method to parse each day into the value of the recurrence rule
     *
     */
    public String buildByDayRule(ArrayList<Integer> reminders, Activity activity){

        // Appends the two-letter localized code of each weekday number from 1 (Sunday) to 7 found
        // in the list, in calendar order whatever the list order. The list 4, 2 gives BYDAY=Mo,We
        // in English. An empty list, or one with no value from 1 to 7, leaves just BYDAY=.
        String weekDays = "BYDAY=";

        if(reminders.contains(1)){
            // The Sunday branch assigns instead of appending; because it runs first, the result is
            // the same string.
            weekDays = "BYDAY=" + activity.getResources().getString(R.string.sunday).substring(0,2)+ ",";
        }
        if(reminders.contains(2)){
            weekDays = weekDays + activity.getResources().getString(R.string.monday).substring(0,2)+ ",";
        }
        if(reminders.contains(3)){
            weekDays = weekDays + activity.getResources().getString(R.string.tuesday).substring(0,2)+ ",";
        }
        if(reminders.contains(4)){
            weekDays = weekDays + activity.getResources().getString(R.string.wednesday).substring(0,2)+ ",";
        }
        if(reminders.contains(5)){
            weekDays = weekDays + activity.getResources().getString(R.string.thursday).substring(0,2)+ ",";
        }
        if(reminders.contains(6)){
            weekDays = weekDays + activity.getResources().getString(R.string.friday).substring(0,2)+ ",";
        }
        if(reminders.contains(7)){
            weekDays = weekDays + activity.getResources().getString(R.string.saturday).substring(0,2)+ ",";
        }
        //to eliminate last comma
        int commaPos = weekDays.lastIndexOf(",");
        if(commaPos!=-1){
            weekDays = weekDays.substring(0, commaPos);
        }

        return weekDays;

    }

    /*
     *
     * Method to insert the default note category
     *
     */
    public void seedDefaultNoteCategory(){

        int[] noteCatIds = {1,2,3,4,5,6,7,8,9,10,11,12,13,14,15};

        String[] noteCatNames = context.getResources().getStringArray(R.array.master_note_cats);
        String[] noteCatImages = context.getResources().getStringArray(R.array.master_note_cat_image);

        //create single record
        NoteCategoryDao noteCategoryDao  = new NoteCategoryDao(context);

        HashMap<String,String>  catValue = new HashMap<>();
        // Only the first entry of each resource array is inserted, as category id 1, through
        // insertCategoryWithId, so both arrays must be non-empty.
        catValue.put("noteCatId",String.valueOf(noteCatIds[0]));
        catValue.put("noteCat",noteCatNames[0]);
        catValue.put("noteCatImage",noteCatImages[0]);

        noteCategoryDao.insertCategoryWithId(catValue);

    }

    /*
     *
     * Method to build a time-stamped scan file path
     *
     */
    public String buildScanFilePath(String fileName){

        // Appends a local timestamp to fileName and places a .jpeg file in the app-specific
        // Scanned folder. The month is raised by 1 from Calendar's 0-based value. The parts are
        // joined without zero padding, so 9:05:07 adds 957 rather than 090507.
        Calendar calendar = Calendar.getInstance();
        int month = (1+calendar.get(Calendar.MONTH));
        int min = calendar.get(Calendar.MINUTE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int seconds = calendar.get(Calendar.SECOND);
        int year = calendar.get(Calendar.YEAR);
        int day = calendar.get(Calendar.DATE);

        String fileNamePostFix = "_"+year+month+day+hour+min+seconds;

        fileName = fileName + fileNamePostFix;

        // getExternalFilesDir returns a File, and string concatenation uses its path.
        String scanFilePath = context.getExternalFilesDir("RemindNote/Scanned")
                + File.separator + fileName + ".jpeg";

        return scanFilePath;

    }

    /*
     *
     * Method to apply the selected font to a checkbox
     *
     */
    public void applyCheckBoxFont(CheckBox checkBox){

        // Leaves the checkbox font unchanged when no typeface is stored in the application.
        Typeface typeface = this.app.getFontTypeface();

        if(typeface!=null){
            checkBox.setTypeface(typeface);
        }

    }

    /*
     *
     * Method to apply and store the selected font theme
     *
     */
    public void applyFontTheme(Activity activity, String selectedKey){

        // Applies the style overlay for selectedKey to the activity theme, stores the key under
        // choose_font and caches the loaded Typeface in the application. Theme.applyStyle affects
        // views inflated afterwards, so it belongs before setContentView. An unknown key applies
        // no style but is still stored.
        if(app==null){
            app = (RemindNoteApp) activity.getApplicationContext();
        }

        if(selectedKey!=null) {

            if (selectedKey.equals("open_sans")) {
                activity.getTheme().applyStyle(R.style.open_sans, true);
            } else if (selectedKey.equals("roboto")) {
                activity.getTheme().applyStyle(R.style.roboto, true);
            } else if (selectedKey.equals("roboto_slab")) {
                activity.getTheme().applyStyle(R.style.roboto_slab, true);
            } else if (selectedKey.equals("droid_serif")) {
                activity.getTheme().applyStyle(R.style.droid_serif, true);
            } else if (selectedKey.equals("ubuntu")) {
                activity.getTheme().applyStyle(R.style.ubuntu, true);
            } else if (selectedKey.equals("noto_sans")) {
                activity.getTheme().applyStyle(R.style.noto_sans, true);
            } else if (selectedKey.equals("serif")) {
                activity.getTheme().applyStyle(R.style.serif, true);
            } else if (selectedKey.equals("prosto_one")) {
                activity.getTheme().applyStyle(R.style.prosto_one, true);
            } else if (selectedKey.equals("abeezee")) {
                activity.getTheme().applyStyle(R.style.abeezee, true);
            } else if (selectedKey.equals("sofadi_one")) {
                activity.getTheme().applyStyle(R.style.sofadi_one, true);
            } else if (selectedKey.equals("handlee")) {
                activity.getTheme().applyStyle(R.style.handlee, true);
            } else if (selectedKey.equals("cantata_one")) {
                activity.getTheme().applyStyle(R.style.cantata_one, true);
            } else if (selectedKey.equals("macondo_swash_caps")) {
                activity.getTheme().applyStyle(R.style.macondo_swash_caps, true);
            } else if (selectedKey.equals("happy_monkey")) {
                activity.getTheme().applyStyle(R.style.happy_monkey, true);
            } else if (selectedKey.equals("varela_round")) {
                activity.getTheme().applyStyle(R.style.varela_round, true);
            } else if (selectedKey.equals("salsa")) {
                activity.getTheme().applyStyle(R.style.salsa, true);
            } else if (selectedKey.equals("jockey_one")) {
                activity.getTheme().applyStyle(R.style.jockey_one, true);
            } else if (selectedKey.equals("kameron")) {
                activity.getTheme().applyStyle(R.style.kameron, true);
            } else if (selectedKey.equals("cherry_cream_soda")) {
                activity.getTheme().applyStyle(R.style.cherry_cream_soda, true);
            } else if (selectedKey.equals("oldenburg")) {
                activity.getTheme().applyStyle(R.style.oldenburg, true);
            } else if (selectedKey.equals("schoolbell")) {
                activity.getTheme().applyStyle(R.style.schoolbell, true);
            }

        }

        // The key is written even when null, and commit writes it synchronously.
        fontEditor = this.defaultPrefs.edit();
        fontEditor.putString("choose_font", selectedKey);
        fontEditor.commit();

        // A null key makes the switch in getFontTypeface throw, and so does a font that fails to
        // load. The catch then leaves the cached typeface as it was.
        try {
            Typeface typeface = getFontTypeface(activity.getApplicationContext(), selectedKey);
            //store in Application Context
            app.setFontTypeface(typeface);
        }catch(Exception e){
        }

    }

    /*
     *
     * Method to select the correct font
     *
     */
    public Typeface getFontTypeface(Context context, String selectedKey){

        // Maps a font key to a bundled font resource, or to the system serif family for serif.
        // Unknown keys give null. selectedKey must not be null, because a switch on a null String
        // throws.
        Typeface typeface = null;

        switch (selectedKey) {

            case "open_sans":
                typeface = ResourcesCompat.getFont(context, R.font.open_sans);
                break;

            case "roboto":
                typeface = ResourcesCompat.getFont(context, R.font.roboto);
                break;

            case "roboto_slab":
                typeface = ResourcesCompat.getFont(context, R.font.roboto_slab);
                break;

            case "droid_serif":
                typeface = ResourcesCompat.getFont(context, R.font.droid_serif);
                break;

            case "ubuntu":
                typeface = ResourcesCompat.getFont(context, R.font.ubuntu);
                break;

            case "noto_sans":
                typeface = ResourcesCompat.getFont(context, R.font.noto_sans);
                break;

            case "serif":
                typeface = Typeface.create("serif", Typeface.NORMAL);
                break;

            case "prosto_one":
                typeface = ResourcesCompat.getFont(context, R.font.prosto_one);
                break;

            case "abeezee":
                typeface = ResourcesCompat.getFont(context, R.font.abeezee);
                break;

            case "sofadi_one":
                typeface = ResourcesCompat.getFont(context, R.font.sofadi_one);
                break;

            case "handlee":
                typeface = ResourcesCompat.getFont(context, R.font.handlee);
                break;

            case "cantata_one":
                typeface = ResourcesCompat.getFont(context, R.font.cantata_one);
                break;

            case "macondo_swash_caps":
                typeface = ResourcesCompat.getFont(context, R.font.macondo_swash_caps);
                break;

            case "happy_monkey":
                typeface = ResourcesCompat.getFont(context, R.font.happy_monkey);
                break;

            case "varela_round":
                typeface = ResourcesCompat.getFont(context, R.font.varela_round);
                break;

            case "salsa":
                typeface = ResourcesCompat.getFont(context, R.font.salsa);
                break;

            case "jockey_one":
                typeface = ResourcesCompat.getFont(context, R.font.jockey_one);
                break;

            case "kameron":
                typeface = ResourcesCompat.getFont(context, R.font.kameron);
                break;

            case "cherry_cream_soda":
                typeface = ResourcesCompat.getFont(context, R.font.cherry_cream_soda);
                break;

            case "oldenburg":
                typeface = ResourcesCompat.getFont(context, R.font.oldenburg);
                break;

            case "schoolbell":
                typeface = ResourcesCompat.getFont(context, R.font.schoolbell);
                break;

        }

        return typeface;

    }

    /*
     *
     * Method to draw one picture over another
     *
     */
    public Bitmap overlayBitmaps(byte[] overLayImageBlob, byte[] picBlob){

        // Decodes both blobs and draws the second over the first onto a new ARGB_8888 bitmap the
        // size of the first, both at the top-left corner. Any part of the second beyond that size
        // is cut off.
        Bitmap overlayBitmap = BitmapFactory.decodeByteArray(overLayImageBlob, 0, overLayImageBlob.length);
        Bitmap bitmap = BitmapFactory.decodeByteArray(picBlob, 0, picBlob.length);

        Bitmap mutuableBitmap = Bitmap.createBitmap(overlayBitmap.getWidth(),overlayBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas mergeCanvas = new Canvas(mutuableBitmap);
        mergeCanvas.drawBitmap(overlayBitmap, 0f, 0f, null);
        mergeCanvas.drawBitmap(bitmap, 0f, 0f, null);

        return mutuableBitmap;
    }

    /*
     *
     * Method to combine action trackers with their reminder details
     *
     */
    public ArrayList<DismissedAction> toDismissedActions(ArrayList<ActionTracker> actionTrackers, int noteId){

        ArrayList<DismissedAction> dismissedActions = new ArrayList<DismissedAction>();

        for(int i=0;i<actionTrackers.size();i++){
            //get reminder id from tracker
            int reminderId = actionTrackers.get(i).getReminderId();
            String status = actionTrackers.get(i).getActionStatus();
            String date = actionTrackers.get(i).getRemDateTime();
            int reminderIdInt = Integer.valueOf(reminderId);
            if(reminderIdInt!=0){

                // For each tracker with a non-zero reminder id, builds an action carrying its
                // status, date, the note id and the reminder row loaded from the database.
                // Trackers with id 0 are dropped. Each one costs its own DAO and query.
                DismissedAction dismissedAction = new DismissedAction();
                dismissedAction.setReminderId(reminderIdInt);
                dismissedAction.setActionStatus(status);
                dismissedAction.setRemDateTime(date);

                //fetch from DB
                Reminder2 reminder2 = new ReminderDao2(context).findById(reminderIdInt);
                dismissedAction.setReminder(reminder2);
                dismissedAction.setNoteId(noteId);

                dismissedActions.add(dismissedAction);

            }

        }

        return dismissedActions;

    }

    /*
     *
     * Method to mark a reminder as snoozed until the given date
     *
     */
    public void snoozeReminder(int reminderId, Calendar snoozeCal){

        // Writes status Snoozed and the ISO-formatted snooze time only when the reminder row
        // exists; unknown ids are ignored.
        String snoozeDateStr = dateUtil.formatIsoDateTime(snoozeCal);

        ReminderDao2 reminderDao2 = new ReminderDao2(context);
        Reminder2 reminder2 = reminderDao2.findById(reminderId);
        if(reminder2!=null){
            reminderDao2.updateStatus(reminderId, "Snoozed");
            reminderDao2.updateSnoozedDate(reminderId, snoozeDateStr);
        }

    }

    /*
     *
     * Method to clear the snooze date of a reminder
     *
     */
    public void deleteReminder(int reminderId){

        // Only clears the snoozed date of an existing reminder; the row and its status stay.
        ReminderDao2 reminderDao2 = new ReminderDao2(context);
        Reminder2 reminder2 = reminderDao2.findById(reminderId);
        if(reminder2!=null){
            reminderDao2.clearSnoozedDate(reminderId);
        }

    }

    /*
     *
     * Method to store the status of a reminder for a date
     *
     */
    public void updateReminderStatus(int noteId, int reminderId, String actionDate, String status){

        // Keeps one tracker row per reminder and date: an existing row gets the new status, and
        // otherwise a row is inserted with the note id.
        ActionTrackerDao actionTrackerDao = new ActionTrackerDao(context);

        if(actionTrackerDao.existsForReminderAndDate(reminderId, actionDate)){
            actionTrackerDao.updateStatus(reminderId, actionDate, status);
        }else{
            actionTrackerDao.insertRecord(noteId, reminderId, actionDate, status);
        }

    }

    /*
     *
     * Method to close the reminders of a note and erase its status report
     *
     */
    public void deleteNoteReminders(Activity activity, int noteId){

        //get the action trackers for a note
        ActionTrackerDao actionTrackerDao = new ActionTrackerDao(context);
        // Tracker rows are read and converted to actions before deleteForNote removes them,
        // because they are the source of the reminder updates. Every tracker row of the note is
        // deleted afterwards.
        ArrayList<ActionTracker> actionTrackers = actionTrackerDao.findByNote(noteId);
        ArrayList<DismissedAction> dismissedActions = toDismissedActions(actionTrackers, noteId);

        updateReminderStatuses(dismissedActions, noteId, false);

        //delete the status
        actionTrackerDao.deleteForNote(noteId);

        String clearedNoteStatus = context.getResources().getString(R.string.rem_status_report_erased);
        showTimedToast(activity, clearedNoteStatus, 3000);

    }

    /*
     *
     * Method to show a styled alert with an OK button
     *
     */
    public void showAlert(Activity activity, String title, final String message, boolean cancelable){

        // The dialog is placed near the top like the permission dialog. cancelable decides whether
        // back or an outside tap closes it. Errors from showing or styling are swallowed, so a
        // closed activity simply gets no dialog.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setIcon(R.mipmap.ic_launcher)
                        .setMessage(message)
                        .setCancelable(cancelable)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int whichButton) {
                                dialogInterface.dismiss();
                            }
                        })
                        .create();

        try {
            if (dialog != null && dialog.getWindow()!=null) {
                WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
                wmlp.gravity = Gravity.TOP;
                //position the dialog at a third of the upper screen half
                int screenHeight = DeviceHelper.screenHeight;
                int screenHalf = screenHeight/2;

                int quartile = screenHalf/3;
                wmlp.y = quartile;
            }
            if(dialog!=null) {
                dialog.show();
                styleDialog(dialog, activity, true);
            }
        }catch(Exception e){
        }

    }

    /*
     *
     * Method to show a styled alert with a spannable message
     *
     */
    public void showSpannableAlert(Activity activity, String title, SpannableString message){

        // Keeps the default centered position and the default cancelable behavior. The spans in
        // message survive because setMessage takes a CharSequence.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setIcon(R.mipmap.ic_launcher)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int whichButton) {
                        dialogInterface.dismiss();
                    }
                })
                .create();

        if(dialog!=null) {
            try {
                if(dialog.getWindow()!=null) {
                    dialog.show();
                    styleDialog(dialog, activity, true);
                }
            } catch (Exception e) {
            }
        }

    }

    /*
     *
     * Method to mark a reminder for repeat and store it as dismissed
     *
     */
    public void repeatReminder(int noteId, int reminderId, String date){

        // For an existing reminder, sets status Repeat and records Dismissed in the tracker for
        // date; unknown ids change nothing.
        ReminderDao2 reminderDao2 = new ReminderDao2(context);

        Reminder2 reminder2 = reminderDao2.findById(reminderId);
        if(reminder2!=null){

            //update status
            reminderDao2.updateStatus(reminderId, "Repeat");
            //store the outcome for the date
            String lastExpiredNameStoredStatus = "Dismissed";

            updateReminderStatus(noteId, reminderId, date, lastExpiredNameStoredStatus);

        }

    }

    /*
     *
     * Method to mark a reminder as reached validity
     *
     */
    public void expireReminder(int noteId, int reminderId, String date){

        // Same shape as repeatReminder, but the reminder status becomes ValidityOver; the tracker
        // outcome for the date is also Dismissed.
        ReminderDao2 reminderDao2 = new ReminderDao2(context);

        Reminder2 reminder2 = reminderDao2.findById(reminderId);
        if(reminder2!=null){

            //update status
            reminderDao2.updateStatus(reminderId, "ValidityOver");
            //store the outcome for the date
            String lastExpiredNameStoredStatus = "Dismissed";

            updateReminderStatus(noteId, reminderId, date, lastExpiredNameStoredStatus);

        }

    }

    /*
     *
     * Method to store the dismiss date of a reminder and mark it "Done"
     *
     */
    public void markReminderDone(int noteId, int reminderId, String actionDate, String dismissedDate){

        // For an existing reminder, markCompleted stores dismissedDate as the completion time, and
        // the tracker row for actionDate becomes Done. actionDate identifies the occurrence, while
        // dismissedDate is when it was closed.
        ReminderDao2 reminderDao2 = new ReminderDao2(context);

        if(reminderDao2.findById(reminderId)!=null){
            reminderDao2.markCompleted(reminderId, dismissedDate);
            updateReminderStatus(noteId, reminderId, actionDate, "Done");
        }

    }

    /*
     *
     * Method to close the dismissed reminders that are not "Done" yet
     *
     */
    public void updateReminderStatuses(ArrayList<DismissedAction> dismissedReminders, int noteId, boolean notifyAction){

        // Closes every action whose status is not yet Done, using the current time as the close
        // date. A reminder past its validity is completed: with notifyAction it also gets a Done
        // tracker row, and without it only setReminderLastDate runs. A reminder still within
        // validity only gets a Done tracker row for its action date.
        String eventDismissedStatus = "Done";

        Calendar nowCal = Calendar.getInstance();

        String dismissSnoozedDate = dateUtil.formatDateTime(nowCal);

        for(int i=0;i<dismissedReminders.size();i++) {

            // getActionStatus must not return null here; actions already Done are skipped.
            if(!dismissedReminders.get(i).getActionStatus().equals(eventDismissedStatus)) {

                int reminderId = dismissedReminders.get(i).getReminderId();
                String actionDate = dismissedReminders.get(i).getRemDateTime();

                // A new DAO for each action; its isValidityOver answer picks the branch.
                ReminderDao2 reminderDao = new ReminderDao2(context);

                if(reminderDao.isValidityOver(reminderId)) {
                    if(notifyAction) {
                        markReminderDone(noteId, reminderId, actionDate, dismissSnoozedDate);
                    }else{
                        setReminderLastDate(reminderId, dismissSnoozedDate);
                    }
                }else{
                    updateReminderStatus(noteId, reminderId, actionDate, eventDismissedStatus);
                }

            }
        }

    }

    /*
     *
     * Method to set the last date field of a reminder
     *
     */
    public void setReminderLastDate(int reminderId, String dayAddedLastDate){

        // For an existing reminder, hands the date to markCompletedIfValidityOver; the DAO decides
        // whether the validity has passed.
        ReminderDao2 reminderDao4 = new ReminderDao2(context);

        Reminder2 reminder4 = reminderDao4.findById(reminderId);
        if(reminder4!=null){
            reminderDao4.markCompletedIfValidityOver(reminderId, dayAddedLastDate);
        }

    }

    /*
     *
     * Method to find the next date falling on the given weekday
     *
     */
    public String nextOccurrenceOnWeekday(int weekDayNo, String isoDateTime, String days){

        // Returns the date itself when it already falls on weekDayNo, otherwise the next later
        // date that does, up to six days ahead. For a Wednesday date and weekDayNo 2 (Monday), the
        // loop adds five days. weekDayNo must be 1 to 7; any other value never matches and the
        // loop does not end.
        Calendar dueCalendar;
        dueCalendar = dateUtil.parseCalendar(isoDateTime);
        String retVal;
        int currentWeekDayNo = dueCalendar.get(Calendar.DAY_OF_WEEK);
        String dueDate = dateUtil.formatDateTime(dueCalendar);

        if(weekDayNo==currentWeekDayNo){
            retVal = dateUtil.formatDateTime(dueCalendar);
        }else {
            do {
                dueCalendar.add(Calendar.DATE, 1);
            } while (weekDayNo!=dueCalendar.get(Calendar.DAY_OF_WEEK));
            retVal = dateUtil.formatDateTime(dueCalendar);
        }

        return retVal;

    }

    /*
     *
     * Method to find the date of the nth weekday in the month, or in the next month if it has passed
     *
     */
    public String nthWeekdayDate(int weekNumber, int weekDay, Calendar calendar, String dueDate){

        // Moves the passed calendar to the 1st of its month and lists that month's dates falling
        // on weekDay. Entry weekNumber-1 is the answer unless now is already past it; then the
        // same entry of the next month is used. weekNumber must not exceed the count in either
        // month, 4 or 5, or get throws. With Tuesdays on the 3rd, 10th, 17th, 24th and 31st,
        // weekNumber 2 gives the 10th.
        int month = calendar.get(Calendar.MONTH);
        calendar.set(Calendar.DATE, 1);
        ArrayList<String> weekdayDates = new ArrayList<>();
        dateUtil.formatDateTime(calendar);
        weekdayDates = collectWeekdayDates(weekDay, calendar, month);
        Calendar nowCal = Calendar.getInstance();
        int index = weekNumber - 1;
        String retVal;

        if(nowCal.after(dateUtil.parseCalendar(weekdayDates.get(index)))){
            Calendar nextMonthCal = dateUtil.parseCalendar(weekdayDates.get(index));
            // Steps forward from that date to the next 1st, so the list for the following month
            // starts on its first day.
            do {
                nextMonthCal.add(Calendar.DATE, 1);
            } while (nextMonthCal.get(Calendar.DATE) != 1);
            retVal = collectWeekdayDates(weekDay, nextMonthCal, nextMonthCal.get(Calendar.MONTH)).get(index);
        }else{
            retVal = weekdayDates.get(index);
        }

        return retVal;

    }

    /*
     *
     * Method to cancel the alarms of reminders and mark them "Done"
     *
     */
    public void rescheduleReminders(int noteId, ArrayList<Reminder2> reminders, String dismissSnoozedDate){

        // For each reminder, cancels the snooze preview alarm when the status is Snoozed, then
        // cancels its ping and advance alarms. It then marks the reminder done for its next date,
        // with dismissSnoozedDate as the completion time. No new alarm is set here.
        for(int i=0;i<reminders.size();i++){

            Reminder2 reminder = reminders.get(i);
            int reminderId = reminder.getReminderId();
            int typedNotificationId = reminder.getNotificationId();
            String actionDate = reminder.getNextReminderDateTime();
            String status = reminder.getReminderStatus();

            // Raw map holding the reminder and notification ids under reminderId and
            // notificationId, passed to the receiver's cancel methods.
            HashMap snoozeDismissRepeatExpireData = new HashMap();
            snoozeDismissRepeatExpireData.put("reminderId", reminderId);
            snoozeDismissRepeatExpireData.put("notificationId", typedNotificationId);

            NotifierAlarmReceiver alarmReceiver = new NotifierAlarmReceiver();
            if(status.equals("Snoozed")) {

                // The intent carries the receiver class, the snooze preview action and both ids,
                // and cancelAlarm receives it to identify the alarm.
                Intent preAlarmIntent = new Intent(context, NotifierAlarmReceiver.class);
                preAlarmIntent.setAction("com.teldemex.app.remindnote.ACTION_SNOOZE_PREVIEW");
                preAlarmIntent.putExtra("REMINDER_ID",reminderId);
                preAlarmIntent.putExtra("NOTIFICATION_ID",typedNotificationId);
                alarmReceiver.cancelAlarm(context, preAlarmIntent);

            }

            alarmReceiver.cancelPingAlarm(context, snoozeDismissRepeatExpireData, noteId);
            alarmReceiver.cancelAdvancedReminder(context, snoozeDismissRepeatExpireData, noteId);

            markReminderDone(noteId, reminderId, actionDate, dismissSnoozedDate);

        }

    }

    /*
     *
     * Method to cancel the alarms of expired reminders and mark them as validity over
     *
     */
    public void expireOverdueReminders(Context context){

        // Loads the expired reminders from ReminderDao3 and handles each like rescheduleReminders,
        // but finishes with expireReminder, so the status becomes ValidityOver and the tracker row
        // Dismissed. The context parameter serves the query and the alarm cancels, while
        // expireReminder uses the helper's own context.
        ArrayList reminders = new ReminderDao3(context).getExpiredReminders();

        for(int i=0;i<reminders.size();i++){

            // The list is raw, so each element is cast to Reminder2.
            Reminder2 reminder = (Reminder2) reminders.get(i);
            int reminderId = reminder.getReminderId();
            int typedNotificationId = reminder.getNotificationId();
            String status = reminder.getReminderStatus();
            String actionDate = reminder.getNextReminderDateTime();
            int noteId = reminder.getNoteId();

            HashMap expireData = new HashMap();
            expireData.put("reminderId", reminderId);
            expireData.put("notificationId", typedNotificationId);

            NotifierAlarmReceiver alarmReceiver = new NotifierAlarmReceiver();
            if(status.equals("Snoozed")) {

                Intent preAlarmIntent = new Intent(context, NotifierAlarmReceiver.class);
                preAlarmIntent.setAction("com.teldemex.app.remindnote.ACTION_SNOOZE_PREVIEW");
                preAlarmIntent.putExtra("REMINDER_ID",reminderId);
                preAlarmIntent.putExtra("NOTIFICATION_ID",typedNotificationId);
                alarmReceiver.cancelAlarm(context, preAlarmIntent);

            }

            alarmReceiver.cancelPingAlarm(context, expireData, noteId);
            alarmReceiver.cancelAdvancedReminder(context, expireData, noteId);

            expireReminder(noteId, reminderId, actionDate);

        }

    }

    /*
     *
     * Method to add default reminder notifications
     *
     */
    public void addDefaultMinutesAlarms(Activity activity, String userEmail){

        // Inserts one default notification for userEmail per value of the timed minutes array,
        // skipping any minutes and method pair already stored. The value 30 is stored with method
        // EMAIL and every other value with ALERT.
        int[] eventAlarmMinutesArray  = activity.getResources().getIntArray(R.array.select_event_alarm_minutes_before_values);
        DefaultNotificationDao defaultNotificationDao  = new DefaultNotificationDao(activity);

        for(int i=0; i < eventAlarmMinutesArray.length; i++){
            String minutes = String.valueOf(eventAlarmMinutesArray[i]);
            String method = (eventAlarmMinutesArray[i]==30)?"EMAIL":"ALERT";
            if(!defaultNotificationDao.hasDefaultNotification(userEmail, 0, eventAlarmMinutesArray[i] , method)){
                // Only 0 and 10 with ALERT, and 30 with EMAIL, are marked to show in the default
                // notification settings. For the values 0, 10, 30 and 60, the first three are
                // shown and 60 is stored hidden.
                HashMap<String,String>  defaultNotificationValue = new HashMap<>();
                defaultNotificationValue.put("defNotificationAcOwner", userEmail);
                defaultNotificationValue.put("defNotificationMinutes",minutes);
                defaultNotificationValue.put("defNotificationMethod",method);
                defaultNotificationValue.put("isAllDay","0");

                //entries shown in the default notification settings
                if((eventAlarmMinutesArray[i]==0) && method.equals("ALERT")){
                    defaultNotificationValue.put("showInDefNotificationSettings","1");

                }else if((eventAlarmMinutesArray[i]==10) && method.equals("ALERT")){
                    defaultNotificationValue.put("showInDefNotificationSettings","1");

                }else if((eventAlarmMinutesArray[i]==30) && method.equals("EMAIL")){
                    defaultNotificationValue.put("showInDefNotificationSettings","1");

                }else{
                    defaultNotificationValue.put("showInDefNotificationSettings","0");
                }

                defaultNotificationDao.insertDefaultNotification(defaultNotificationValue);
            }
        }

    }

    /*
     *
     * Method to add default reminder notifications for all-day reminders
     *
     */
    public void addDefaultAllDayAlarms(Activity activity, String userEmail){

        // Same as addDefaultMinutesAlarms for the all-day array, with isAllDay set to 1. Here 430
        // is the value stored with method EMAIL, and every other value gets ALERT.
        int[] eventAlarmMinutesArray  = activity.getResources().getIntArray(R.array.select_event_allday_alarm_values);
        DefaultNotificationDao defaultNotificationDao  = new DefaultNotificationDao(activity);

        for(int i=0; i < eventAlarmMinutesArray.length; i++){
            String minutes = String.valueOf(eventAlarmMinutesArray[i]);
            String method = (eventAlarmMinutesArray[i]==430)?"EMAIL":"ALERT";
            if(!defaultNotificationDao.hasDefaultNotification(userEmail,0, eventAlarmMinutesArray[i] , method)){
                // Whether an entry shows in the settings is decided per value and method pair;
                // pairs not listed below are stored hidden.
                HashMap<String,String>  defaultNotificationValue = new HashMap<>();
                defaultNotificationValue.put("defNotificationAcOwner", userEmail);
                defaultNotificationValue.put("defNotificationMinutes",minutes);
                defaultNotificationValue.put("defNotificationMethod",method);
                defaultNotificationValue.put("isAllDay","1");

                //entries shown in the default notification settings
                if((eventAlarmMinutesArray[i]==30) && method.equals("ALERT")){
                    defaultNotificationValue.put("showInDefNotificationSettings","1");

                }else if((eventAlarmMinutesArray[i]==430) && method.equals("ALERT")){
                    defaultNotificationValue.put("showInDefNotificationSettings","1");

                }else if((eventAlarmMinutesArray[i]==-540) && method.equals("ALERT")){
                    defaultNotificationValue.put("showInDefNotificationSettings","1");

                }else{
                    defaultNotificationValue.put("showInDefNotificationSettings","0");
                }

                defaultNotificationDao.insertDefaultNotification(defaultNotificationValue);
            }
        }

    }

    /*
     *
     * Method to check if the time the given minutes before a date is still ahead
     *
     */
    public boolean isWithinMinutesBefore(String startTimeStr, int eventMinutes){

        Date startDate = dateUtil.parseDateTime(startTimeStr);
        long startTimeInMillis = startDate.getTime();
        // This is the same long product as in formatMinutesBefore. For a 10:00 start and 30
        // minutes the check point is 9:30. The result is
        // true only while now is before 9:30, so an eventMinutes of zero or less always gives
        // false.
        long pastTimeInMillis = startTimeInMillis - (eventMinutes * 60000L);
        String pastTimeStr = dateUtil.formatMillisDateTime(pastTimeInMillis);
        Date pastDate = dateUtil.parseDateTime(pastTimeStr);

        //now
        Date currDate = new Date();

        boolean isBetween = pastDate.after(currDate) && pastDate.before(startDate);
        return isBetween;

    }

    /*
     *
     * Method to check if a value lies between two bounds in any order
     *
     */
    public boolean isInRange(int start, int end, int value){

        // Inclusive at both ends, whichever bound is larger: (10, 2, 5) and (2, 10, 10) give true,
        // and (2, 10, 11) gives false.
        if(end>start){

            if((value>=start)&&(value<=end)){
                return true;
            }

        }else{

            if((value>=end)&&(value<=start)){
                return true;
            }

        }

        return false;

    }

    /*
     *
     * Method to return weekday of the first reminder date
     *
     */
    public int getFirstReminderWeekday(ArrayList<Reminder2> reminders2){
        // Weekday of the first reminder's next date in Calendar numbering, 1 for Sunday to 7 for
        // Saturday. The list must not be empty.
        Reminder2 reminder = reminders2.get(0);
        Calendar repeatedCal = dateUtil.parseCalendar(reminder.getNextReminderDateTime());
        int dayNumber = repeatedCal.get(Calendar.DAY_OF_WEEK);
        return dayNumber;
    }

    /*
     *
     * Method to show a toast-like dialog that closes after a delay
     *
     */
    public void showTimedToast(final Activity activity, String message, long delayMilliseconds){

        // Shows the message as a small dialog near the top and closes it after delayMilliseconds
        // unless it was closed earlier. The dialog is built on the helper's context, not the
        // activity, so the helper must have been created with a context that can show windows.
        // Failures while showing are swallowed.
        View dialogLayout = activity.getLayoutInflater().inflate(R.layout.alert_dialog_toast_type_view, null);
        // The layout's own border drawable follows the theme; it shows because the window
        // background is made transparent after show.
        if(this.app.getToolbarType().equals("DARK_MODE_TOOLBAR")){
            dialogLayout.setBackground(activity.getResources().getDrawable(R.drawable.toast_dark_border));
        }else{
            dialogLayout.setBackground(activity.getResources().getDrawable(R.drawable.toast_white_border));
        }
        TextView textView = (TextView) dialogLayout.findViewById(R.id.tvMessage);
        textView.setText(message);
        textView.setTextSize(15);

        final AlertDialog toast = new AlertDialog.Builder(context)
                .setView(dialogLayout)
                .setIcon(R.mipmap.ic_launcher)
                .create();

        try {
            if (toast != null && toast.getWindow()!=null) {
                WindowManager.LayoutParams wmlp = toast.getWindow().getAttributes();
                wmlp.gravity = Gravity.TOP;
                //position the toast at a third of the upper screen half
                int screenHeight = DeviceHelper.screenHeight;
                int screenHalf = screenHeight/2;

                int quartile = screenHalf/3;
                wmlp.y = quartile;
            }
            if(toast!=null) {
                // requestWindowFeature has to come before show, when the window content is
                // installed; calling it afterwards throws.
                toast.requestWindowFeature(Window.FEATURE_NO_TITLE);
                toast.show();
                //customize after show
                toastBackground = new ColorDrawable(Color.TRANSPARENT);
                // Set after show, once the window is in place, so the default dialog frame is
                // replaced by transparency around the layout.
                toast.getWindow().setBackgroundDrawable(toastBackground);
            }
        }catch(Exception e){
        }

        // new Handler() binds to the calling thread's looper, so this method must run on a thread
        // that has one, normally the main thread.
        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The delayed close checks the activity and the dialog again, because it can run
                // after either has gone away.
                if (activity != null && !activity.isFinishing() && toast!=null && toast.isShowing()) {
                    toast.dismiss();
                }
            }
        };

        // Removing the queued runnable on any dismissal keeps the delayed close from running after
        // the toast was closed another way.
        toast.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if(handler!=null){
                    handler.removeCallbacks(runnable);
                }
            }
        });

        handler.postDelayed(runnable, delayMilliseconds);

    }

    /*
     *
     * Method to show a long toast
     *
     */
    public void showLongToast(Context context, String message){

        Toast.makeText(context, message, Toast.LENGTH_LONG).show();

    }

    /*
     *
     * Method to hide the soft keyboard of the activity's focused view (or its window)
     *
     */
    public void hideKeyboard(Activity activity){

        // Falls back to the decor view so a window token exists even when nothing has focus; with
        // no keyboard shown the call has no visible effect.
        View focused = activity.getCurrentFocus();
        if (focused == null) {
            focused = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);

    }

    /*
     *
     * Method to dismiss the backup/restore progress dialog kept in the application, if showing
     *
     */
    public void dismissProgress(){

        // Closes the backup progress dialog held by the application only when one exists and is
        // showing, so repeated calls do nothing more.
        if(app==null){
            app = (RemindNoteApp) context.getApplicationContext();
        }
        ProgressDialog progressDialog = app.getBackupDialog();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }

    /*
     *
     * Method to load banner ad
     *
     */
    public void loadAd(AdManagerAdView adView, Activity activity){

        // Attaches an AppVisibilityCallbacks built on the helper's context as listener and
        // requests a banner with a default request.
        boolean isAdDisabled = isAdDisabled(activity);
        if(!isAdDisabled) {
            AdManagerAdRequest.Builder requestBuilder = new AdManagerAdRequest.Builder();
            adView.setAdListener(new AppVisibilityCallbacks(this.context));
            adView.loadAd(requestBuilder.build());
        }

    }

    /*
     *
     * Method to load the bottom banner ad and show its frame once loaded
     *
     */
    public void loadBottomAd(AdManagerAdView adView, final FrameLayout adFrame, Activity activity){

        // The frame keeps whatever visibility the layout gave it until the first successful load
        // makes it visible; this method never hides it. A click or an opened ad sets the
        // notifications flag on the application.
        if(!isAdDisabled(activity)) {
            AdManagerAdRequest.Builder requestBuilder = new AdManagerAdRequest.Builder();
            if(app==null){
                app = (RemindNoteApp) context.getApplicationContext();
            }
            adView.setAdListener(new AdListener() {

                @Override
                public void onAdClicked() {
                    if(app==null){
                        app = (RemindNoteApp) context.getApplicationContext();
                    }
                    app.setNotificationsEnabled(true);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if(adFrame.getVisibility()!=View.VISIBLE){
                        adFrame.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAdOpened() {
                    if(app==null){
                        app = (RemindNoteApp) context.getApplicationContext();
                    }
                    app.setNotificationsEnabled(true);
                }

            });
            adView.loadAd(requestBuilder.build());
        }

    }

    /*
     *
     * Method to load an interstitial ad into the application
     *
     */
    public void loadInterstitialAd(Activity activity){

        // Requests an interstitial and stores the outcome in the application: the loaded ad, or
        // null after a failure, so showInterstitial receives null and skips.
        boolean isAdDisabled = isAdDisabled(activity);
        if(app==null){
            app = (RemindNoteApp) activity.getApplicationContext();
        }
        String adUnitId = activity.getResources().getString(R.string.remind_note_ad_unit_id_interstitial);
        if(!isAdDisabled){
            InterstitialAd.load(activity, adUnitId, new AdManagerAdRequest.Builder().build(), new InterstitialAdLoadCallback() {

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    app.setInterstitialAd(null);
                }

                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    onInterstitialLoaded(interstitialAd);
                }

                // A plain helper method inside the callback, called from onAdLoaded; it does not
                // override anything in InterstitialAdLoadCallback.
                public void onInterstitialLoaded(InterstitialAd interstitialAd) {
                    app.setInterstitialAd(interstitialAd);
                }

            });
        }

    }

    /*
     *
     * Hide the ad views when the first size exceeds 15% of the second, show them when below
     *
     */
    public void toggleAdViews(int height, int totalHeight, AdManagerAdView[] adViews){

        // Hides every given ad view when height is above 15% of totalHeight and shows them all
        // when it is below. With totalHeight 2000 the threshold is 300: 400 hides, 200 shows, and
        // exactly 300 leaves them as they were.
        double heightValue = height;
        double threshold = totalHeight * 0.15;
        if(heightValue > threshold){
            for(int i=0;i<adViews.length;i++){
                adViews[i].setVisibility(View.GONE);
            }
        }else if(heightValue < threshold){
            for(int i=0;i<adViews.length;i++){
                adViews[i].setVisibility(View.VISIBLE);
            }
        }

    }

    /*
     *
     * Count the app starts without interstitial ads, true once five are reached
     *
     */
    public boolean isInitialAdFreeOver(Activity activity){

        // Counts calls in INTERSTITIAL_INITIAL_AD_FREE_COUNTER and returns true from the fifth
        // call on. The stored value grows while it is 5 or less and stops at 6. The first four
        // calls store 1 to 4 and return false, the fifth stores 5 and returns true, and the sixth
        // stores 6. Later calls leave 6 and keep returning true.
        appPrefs = activity.getApplicationContext().getSharedPreferences("apphelper", Context.MODE_PRIVATE);
        int counter = appPrefs.getInt("INTERSTITIAL_INITIAL_AD_FREE_COUNTER", 0);
        interstitialCounter = counter;
        if(counter <= 5){
            interstitialCounter = counter + 1;
            editor = appPrefs.edit();
            editor.putInt("INTERSTITIAL_INITIAL_AD_FREE_COUNTER", interstitialCounter);
            editor.commit();
        }
        return interstitialCounter >= 5;

    }

    /*
     *
     * Set the calendar field and amount of the ad-free period
     *
     */
    private void setAdFreePeriod(String key){

        // The default and the branch for stop_interstitial_ad_till both give 8 hours, so every key
        // gets an 8-hour period.
        adCalendarField = Calendar.HOUR_OF_DAY;
        adCalendarAmount = 8;
        if(key != null && key.equals("stop_interstitial_ad_till")){
            adCalendarField = Calendar.HOUR_OF_DAY;
            adCalendarAmount = 8;
        }

    }

    /*
     *
     * Store the end of a new ad-free period if none is stored or the stored one has passed
     *
     */
    public void scheduleAdFreePeriod(Activity activity, String key){

        // Stores now plus the period under key when nothing is stored or the stored end has
        // passed. A period still running is neither shortened nor extended. With a stored end of
        // 14:00, a call at 15:00 stores 23:00 and a call at 13:00 changes nothing.
        appPrefs = activity.getApplicationContext().getSharedPreferences("apphelper", Context.MODE_PRIVATE);
        Calendar storedCal = Calendar.getInstance();
        long storedMillis = appPrefs.getLong(key, 0L);
        Calendar nowCal = Calendar.getInstance();
        setAdFreePeriod(key);
        if(storedMillis == 0L){
            nowCal.add(adCalendarField, adCalendarAmount);
            editor = appPrefs.edit();
            editor.putLong(key, nowCal.getTimeInMillis());
            editor.commit();
        }else{
            storedCal.setTimeInMillis(storedMillis);
            if(nowCal.after(storedCal)){
                nowCal.add(adCalendarField, adCalendarAmount);
                editor = appPrefs.edit();
                editor.putLong(key, nowCal.getTimeInMillis());
                editor.commit();
            }
        }

    }

    /*
     *
     * Check if the stored ad-free period has ended or was never set
     *
     */
    public boolean isAdFreePeriodOver(Activity activity, String key){

        // True when no end is stored under key or now is strictly after it; false while the stored
        // end is still ahead. setAdFreePeriod only sets the fields and does not change the answer.
        appPrefs = activity.getApplicationContext().getSharedPreferences("apphelper", Context.MODE_PRIVATE);
        Calendar storedCal = Calendar.getInstance();
        long storedMillis = appPrefs.getLong(key, 0L);
        Calendar nowCal = Calendar.getInstance();
        setAdFreePeriod(key);
        if(storedMillis != 0L){
            storedCal.setTimeInMillis(storedMillis);
            if(!nowCal.after(storedCal)){
                return false;
            }
        }
        return true;

    }

    /*
     *
     * Check if the stored wait period has ended or was never set
     *
     */
    public boolean isWaitPeriodOver(Activity activity, String key){

        // Same test as isAdFreePeriodOver, applied to the given key.
        appPrefs = activity.getApplicationContext().getSharedPreferences("apphelper", Context.MODE_PRIVATE);
        Calendar storedCal = Calendar.getInstance();
        long storedMillis = appPrefs.getLong(key, 0L);
        Calendar nowCal = Calendar.getInstance();
        setAdFreePeriod(key);
        if(storedMillis != 0L){
            storedCal.setTimeInMillis(storedMillis);
            if(!nowCal.after(storedCal)){
                return false;
            }
        }
        return true;

    }

    /*
     *
     * Check if the given number of days has passed since the last troubleshoot
     *
     */
    public boolean isTroubleshootDue(Context context, int days){

        // Due when now is at or past the last troubleshoot date plus days. With no stored date,
        // today's formatted time is used, so any positive days gives false until a date has been
        // stored.
        Calendar nowCal = Calendar.getInstance();
        appPrefs = context.getApplicationContext().getSharedPreferences("apphelper", Context.MODE_PRIVATE);
        String today = dateUtil.formatMillisDateTime(System.currentTimeMillis());
        String lastTroubleshootDate = appPrefs.getString("latest_troubleshoot_date", today);
        Calendar dueCal = Calendar.getInstance();
        dueCal.setTime(dateUtil.parseDateTime(lastTroubleshootDate));
        dueCal.add(Calendar.DATE, days);
        return nowCal.equals(dueCal) || nowCal.after(dueCal);

    }

    /*
     *
     * Method to move a past due date to the next repeat
     *
     */
    public String nextReminderDate(String repeatVar, String iDueDate, int rv, String ri, int intervalPosition){

        // A due date that has not passed comes back unchanged. A past one is moved forward by
        // RecurrenceCalculator according to repeatVar, with rv as the step count. Monthly with ri
        // CustomDayNumberOfMonth uses intervalPosition instead of rv. A repeatVar with no branch,
        // such as On Date, returns the past date as it was.
        Calendar nowCal = Calendar.getInstance();
        Calendar dueCal = dateUtil.parseCalendar(iDueDate);

        if(dueCal.before(nowCal)) {

            RecurrenceCalculator calculator = new RecurrenceCalculator(context);

            if(repeatVar.equals("Hourly")){

                iDueDate = calculator.addHours(nowCal, dueCal, rv);

            }else if(repeatVar.equals("Daily")){

                iDueDate = calculator.addDays(nowCal, dueCal, rv);

            }else if(repeatVar.equals("Weekly")){

                iDueDate = calculator.addWeeks(nowCal, dueCal, rv);

            }else if(repeatVar.equals("Every Two Weeks")){

                iDueDate = calculator.addTwoWeeks(nowCal, dueCal, rv);

            }else if(repeatVar.equals("Monthly")){

                if (ri.equals("CustomDayNumberOfMonth")){

                    iDueDate = calculator.customDayOfMonth(dueCal, iDueDate, repeatVar, intervalPosition);

                }else{

                    iDueDate = calculator.addMonths(nowCal, dueCal, rv);

                }

            }else if(repeatVar.equals("Quarterly")){

                iDueDate = calculator.addQuarters(nowCal, dueCal, rv);

            }else if(repeatVar.equals("HalfYearly")){

                iDueDate = calculator.addHalfYear(nowCal, dueCal, rv);

            }else if(repeatVar.equals("Yearly")){

                iDueDate = calculator.addYears(nowCal, dueCal, rv);

            }
        }

        return iDueDate;

    }

    /*
     *
     * Method to return the unit of a repeat interval
     *
     */
    public String getIntervalUnit(String interval){

        // Every Two Weeks maps to Weeks; Quarterly, HalfYearly and any other value give null.
        return interval.equals("Hourly") ? "Hours"
                : interval.equals("Daily") ? "Days"
                : interval.equals("Weekly") || interval.equals("Every Two Weeks") ? "Weeks"
                : interval.equals("Monthly") ? "Months" : interval.equals("Yearly") ? "Years" : null;

    }

    /*
     *
     * Method to return the unit label of a repeat interval, empty if none
     *
     */
    public String getIntervalUnitLabel(String interval){

        // Unlike getIntervalUnit, Every Two Weeks gets no unit here. It, Quarterly, HalfYearly and
        // any other value give an empty string.
        return interval.equals("Hourly") ? "Hours"
                : interval.equals("Daily") ? "Days"
                : interval.equals("Weekly") ? "Weeks" : interval.equals("Monthly") ? "Months" : interval.equals("Yearly") ? "Years" : "";

    }

    /*
     *
     * Method to create a thumbnail of a picture file
     *
     */
    public Bitmap createThumbnail(String path){

        // Decodes the whole file and returns a 100 by 100 centre crop scaled from it. An
        // unreadable file decodes to null, and the thumbnail is then null too.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        int thumbSize = 100;
        Bitmap thumbImage = ThumbnailUtils.extractThumbnail(bitmap, thumbSize, thumbSize);
        return thumbImage;

    }

    /*
     *
     * Method to check that the last date has not been passed by the next repeat
     *
     */
    public boolean shouldRepeatOn(String lastDate, String iDueDate, String selectedDate){


        // A null lastDate counts as Forever, or as Onetime when selectedDate is On Date, and both
        // return true. Otherwise the result is true only while the last date is at or after the
        // next due date: last 9:00 with due 9:00 gives true, due one day later gives false.
        // selectedDate must be non-null when lastDate is null.
        Date validityDate;
        Date nextRepeatDate;

        if(lastDate == null){

            lastDate = "Forever";

            if(selectedDate.equals("On Date")){

                lastDate = "Onetime";

            }

        }
        if(lastDate.equals("Onetime")||lastDate.equals("Forever")){

            return true;

        }else{

            boolean isLastDateBlank = false;

            //parse the last repeat date
            validityDate = dateUtil.parseDateTime(lastDate);

            //parse the next repeat date
            nextRepeatDate = dateUtil.parseDateTime(iDueDate);

            //repeat while the last date is on or after the next repeat date
            if(validityDate.equals(nextRepeatDate) || validityDate.after(nextRepeatDate)){

                isLastDateBlank =  true;

            }

            return isLastDateBlank;

        }

    }

    /*
     *
     * Method to show the category dropdown
     *
     */
    public void showFontPopup(Activity activity, View anchor, int[] images, String[] namesArray){

        // Builds a modal popup list of icons and names, anchored to anchor, as wide as the screen
        // and 5 px below it. It is stored in the application as the category popup and is not
        // shown here.
        popupWindow = new ListPopupWindow(activity);

        popupWindow.setAnchorView(anchor);
        popupWindow.setVerticalOffset(5);

        if(this.app.getToolbarType().equals("DARK_MODE_TOOLBAR")) {
            popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.action_dark_popup_border));
        }else{
            popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.action_white_popup_border));
        }
        this.app =(RemindNoteApp) activity.getApplicationContext();

        ActionMenuAdapter newAdapter = new ActionMenuAdapter(activity, images, namesArray, this.app);
        popupWindow.setAdapter(newAdapter);

        int screenWidth = DeviceHelper.screenWidth;
        popupWindow.setWidth(screenWidth);
        popupWindow.setModal(true);
        app.setCategoryPopup(popupWindow);

    }

    /*
     *
     * Method to show the repeat frequency category dropdown
     *
     */
    public void showSecondaryPopup(final Activity activity, View anchor, int[] images, String[] namesArray){

        // Same build as showFontPopup, stored in the application as the repeat popup.
        secondaryPopupWindow = new ListPopupWindow(activity);

        secondaryPopupWindow.setAnchorView(anchor);
        secondaryPopupWindow.setVerticalOffset(5);

        if(this.app.getToolbarType().equals("DARK_MODE_TOOLBAR")) {
            secondaryPopupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.action_dark_popup_border));
        }else{
            secondaryPopupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.action_white_popup_border));
        }
        this.app =(RemindNoteApp) activity.getApplicationContext();

        ActionMenuAdapter newAdapter = new ActionMenuAdapter(activity, images, namesArray, this.app);
        secondaryPopupWindow.setAdapter(newAdapter);

        int screenWidth = DeviceHelper.screenWidth;
        secondaryPopupWindow.setWidth(screenWidth);
        secondaryPopupWindow.setModal(true);

        app.setRepeatPopup(secondaryPopupWindow);

    }

    /*
     *
     * Method to set the background color of a layout
     *
     */
    public void applyViewBackground(View view){

        // The dark theme gets the night-mode color, and any other theme white.
        if(this.app.getToolbarType().equals("DARK_MODE_TOOLBAR")){
            view.setBackgroundColor(context.getResources().getColor(R.color.night_mode_toolbar_views));
        }else{
            view.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

    }

    /*
     *
     * Method to clear the background of the navigation menu items
     *
     */
    public void resetNavItemColors(final Activity activity){

        // Every direct child of the navigation view is cast to NavigationMenuView, so those
        // children must all be menu views. Only the item views currently attached get their
        // background cleared.
        NavigationView navView = (NavigationView) activity.findViewById(R.id.nav_view);
        for(int j = 0, size=navView.getChildCount(); j<size; j++){
            NavigationMenuView navigationMenuView = (NavigationMenuView) navView.getChildAt(j);
            int size2 = navigationMenuView.getChildCount();
            for (int i = 0; i < size2; i++) {
                if (navigationMenuView.getChildAt(i) instanceof NavigationMenuItemView) {
                    NavigationMenuItemView itemView = (NavigationMenuItemView) navigationMenuView.getChildAt(i);
                    itemView.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }

    }

    /*
     *
     * Method to show the signed-in account in the navigation header
     *
     */
    public void updateNavAccountInfo(Activity activity, GoogleSignInAccount account){

        // Fills header 0 of the navigation view. When signed in it shows the name and email, the
        // profile image and the sign-out button; otherwise the sign-in text and no button. With an
        // email it also adds the default timed and all-day notifications that account lacks, so
        // each refresh checks them and seeds any missing ones.
        NavigationView navView = (NavigationView) activity.findViewById(R.id.nav_view);
        TextView accountInfo = (TextView) navView.getHeaderView(0).findViewById(R.id.tvAccountInfo);
        View signOutButton = (Button) navView.getHeaderView(0).findViewById(R.id.bSignOut);

        if(account!=null){

            String displayName = account.getDisplayName();
            String email = account.getEmail();
            // Without a display name only the email is shown; otherwise the name is on the first
            // line and the email on the second.
            String accountText = displayName != null ? displayName + "\n" + email : email;
            Uri photoUrl = account.getPhotoUrl();
            if(photoUrl!=null){
                // ImageDownloadTask receives the header image view and the photo URL as its one
                // argument.
                new ImageDownloadTask((ImageView) navView.getHeaderView(0).findViewById(R.id.ivProfile)).execute(new String[]{photoUrl.toString()});
            }
            accountInfo.setText(accountText);
            signOutButton.setVisibility(View.VISIBLE);

            //add the default notifications of the account
            if(email!=null){
                DefaultNotificationDao defaultNotificationDao = new DefaultNotificationDao(activity);
                boolean hasMinutesDefaults = defaultNotificationDao.hasTimedDefaultNotification(email);
                boolean hasAllDayDefaults = defaultNotificationDao.hasAllDayDefaultNotification(email);
                if(!hasMinutesDefaults){
                    addDefaultMinutesAlarms(activity, email);
                }
                if(!hasAllDayDefaults){
                    addDefaultAllDayAlarms(activity, email);
                }
            }

        }else{

            signOutButton.setVisibility(View.GONE);
            accountInfo.setText(activity.getResources().getString(R.string.nav_sign_in).toString());

        }

    }

    /*
     *
     * Method to list the names of the given weekdays
     *
     */
    public String buildWeekdayNames(ArrayList<Integer> reminders, Activity activity){

        // Lists the localized full names of weekday numbers 1 (Sunday) to 7 in calendar order,
        // each followed by a space and then ', '. The last comma and everything after it are cut.
        // The list 1, 3 gives ' Sunday , Tuesday ' in English, and an empty list gives a single
        // space.
        String weekDays = " ";

        if(reminders.contains(1)){
            weekDays = " " + activity.getResources().getString(R.string.sunday)+ " " + ", ";
        }
        if(reminders.contains(2)){
            weekDays = weekDays + activity.getResources().getString(R.string.monday) + " " +", ";
        }
        if(reminders.contains(3)){
            weekDays = weekDays + activity.getResources().getString(R.string.tuesday) + " " + ", ";
        }
        if(reminders.contains(4)){
            weekDays = weekDays + activity.getResources().getString(R.string.wednesday) + " " + ", ";
        }
        if(reminders.contains(5)){
            weekDays = weekDays + activity.getResources().getString(R.string.thursday) + " " + ", ";
        }
        if(reminders.contains(6)){
            weekDays = weekDays + activity.getResources().getString(R.string.friday) + " " + ", ";
        }
        if(reminders.contains(7)){
            weekDays = weekDays + activity.getResources().getString(R.string.saturday) + " " + ", ";
        }
        //to eliminate last comma
        int commaPos = weekDays.lastIndexOf(",");
        if(commaPos!=-1){
            weekDays = weekDays.substring(0, commaPos);
        }

        return weekDays;

    }

    /*
     *
     * Method to describe the week positions and weekday of a monthly rule
     *
     */
    public String buildMonthlyRule(ArrayList<Integer> reminders, int weekDay, Activity activity){

        // Joins English position words for values 1 to 4 with the localized name of weekDay,
        // separated by ' - '. Positions 1 and 3 with weekday 2 give ' First , Third  -  Monday '.
        // Values outside 1 to 4 are left out, and with none in range the first part is empty.
        String weekDays = " ";

        if(reminders.contains(1)){
            weekDays = " " + "First" + " " + ", ";
        }
        if(reminders.contains(2)){
            weekDays = weekDays + "Second" + " " + ", ";
        }
        if(reminders.contains(3)){
            weekDays = weekDays + "Third" + " " + ", ";
        }
        if(reminders.contains(4)){
            weekDays = weekDays + "Fourth" + " " + ", ";
        }
        //to eliminate last comma
        int commaPos = weekDays.lastIndexOf(",");
        if(commaPos!=-1){
            weekDays = weekDays.substring(0, commaPos);
        }else{
            weekDays = "";
        }

        String weekDayList = " ";

        if(weekDay==1){
            weekDayList = " " + activity.getResources().getString(R.string.sunday)+ " " + ", ";
        }
        if(weekDay==2){
            weekDayList = weekDayList + activity.getResources().getString(R.string.monday) + " " +", ";
        }
        if(weekDay==3){
            weekDayList = weekDayList + activity.getResources().getString(R.string.tuesday) + " " + ", ";
        }
        if(weekDay==4){
            weekDayList = weekDayList + activity.getResources().getString(R.string.wednesday) + " " + ", ";
        }
        if(weekDay==5){
            weekDayList = weekDayList + activity.getResources().getString(R.string.thursday) + " " + ", ";
        }
        if(weekDay==6){
            weekDayList = weekDayList + activity.getResources().getString(R.string.friday) + " " + ", ";
        }
        if(weekDay==7){
            weekDayList = weekDayList + activity.getResources().getString(R.string.saturday) + " " + ", ";
        }

        //to eliminate last comma
        int commaPos2 = weekDayList.lastIndexOf(",");
        if(commaPos2!=-1){
            weekDayList = weekDayList.substring(0, commaPos2);
        }

        return weekDays + " - " + weekDayList;

    }

    /*
     *
     * Method to describe the monthly rule of the given reminders
     *
     */
    public String describeMonthlyRule(ArrayList<Reminder2> reminders, Activity activity){

        // Takes the weekday from the first reminder's next date and each reminder's extra value as
        // a position, then formats them with buildMonthlyRule. The list must not be empty.
        int weekDay = dateUtil.parseCalendar(reminders.get(0).getNextReminderDateTime()).get(Calendar.DAY_OF_WEEK);
        ArrayList<Integer> positions = new ArrayList<>();
        for(int i=0;i<reminders.size();i++){
            positions.add(reminders.get(i).getReminderTypeExtraValue());
        }
        return buildMonthlyRule(positions, weekDay, activity);

    }

    /*
     *
     * Method to map a localized date option to its key
     *
     */
    public String localizeDateLabel(Activity activity, String repeatTerm){

        // Maps a localized date-option label back to its fixed English key; a label that matches
        // none comes back unchanged.
        String localizedTerm = repeatTerm;

        if(repeatTerm.equals(activity.getResources().getString(R.string.sp_date_today))){

            localizedTerm = "Today";

        }else if(repeatTerm.equals(activity.getResources().getString(R.string.sp_date_tomorrow))){

            localizedTerm = "Tomorrow";

        }else if(repeatTerm.equals(activity.getResources().getString(R.string.sp_date_nwosday))){

            localizedTerm = "Next Week on Same Day";

        }else if(repeatTerm.equals(activity.getResources().getString(R.string.sp_date_nmosdate))){

            localizedTerm = "Next Month on Same Date";

        }else if(repeatTerm.equals(activity.getResources().getString(R.string.sp_date_pick_date))){

            localizedTerm = "Pick A Date";

        }

        return localizedTerm;

    }

    /*
     *
     * Method to map a localized time option to its key
     *
     */
    public String localizeTime(Activity activity, String repeatTerm){

        // Same mapping for time options. 12-hour and 24-hour labels map to separate keys; for
        // example the 24-hour 1 PM label becomes Afternoon 13:00.
        String localizedTerm = repeatTerm;

        if(repeatTerm.equals(activity.getResources().getString(R.string.sp_time_9am))){

            localizedTerm = "Morning 9:00 AM";

        }else if(repeatTerm.equals(activity.getResources().getString(R.string.sp_time_9am_24hrformat))){

            localizedTerm = "Morning 9:00";

        }else if(repeatTerm.equals(activity.getResources().getString(R.string.sp_time_1pm))){

            localizedTerm = "Afternoon 1:00 PM";

        }else if(repeatTerm.equals(activity.getResources().getString(R.string.sp_time_1pm_24hrformat))){

            localizedTerm = "Afternoon 13:00";

        }else if(repeatTerm.equals(activity.getResources().getString(R.string.sp_time_5pm))){

            localizedTerm = "Evening 5:00 PM";

        }else if(repeatTerm.equals(activity.getResources().getString(R.string.sp_time_5pm_24hrformat))){

            localizedTerm = "Evening 17:00";

        }else if(repeatTerm.equals(activity.getResources().getString(R.string.sp_time_10pm))){

            localizedTerm = "Night 10:00 PM";

        }else if(repeatTerm.equals(activity.getResources().getString(R.string.sp_time_10pm_24hrformat))){

            localizedTerm = "Night 22:00";

        }else if(repeatTerm.equals(activity.getResources().getString(R.string.sp_time_pick_time))){

            localizedTerm = "Pick A Time";

        }

        return localizedTerm;

    }

    /*
     *
     * Method to localize the frequency display on screen
     *
     */
    public String localizeInterval(Activity activity, String interval){

        // Goes the other way: an English interval key becomes its localized label, and unknown
        // keys come back unchanged. delocalizeInterval reverses it and also maps All Intervals and
        // Custom Interval, which have no branch here.
        String localizedTerm = interval;

        if(interval.equals("Customize")){

            localizedTerm = activity.getResources().getString(R.string.sp_reminderInterval_customize);

        }else if(interval.equals("On Date")){

            localizedTerm = activity.getResources().getString(R.string.sp_reminderInterval_ondate);

        }else if(interval.equals("Hourly")){

            localizedTerm = activity.getResources().getString(R.string.sp_reminderInterval_hourly);

        }else if(interval.equals("Daily")){

            localizedTerm = activity.getResources().getString(R.string.sp_reminderInterval_daily);

        }else if(interval.equals("Weekly")){

            localizedTerm = activity.getResources().getString(R.string.sp_reminderInterval_weekly);

        }else if(interval.equals("Every Two Weeks")){

            localizedTerm = activity.getResources().getString(R.string.sp_reminderInterval_biweekly);

        }else if(interval.equals("Monthly")){

            localizedTerm = activity.getResources().getString(R.string.sp_reminderInterval_monthly);

        }else if(interval.equals("Quarterly")){

            localizedTerm = activity.getResources().getString(R.string.sp_reminderInterval_quarterly);

        }else if(interval.equals("HalfYearly")){

            localizedTerm = activity.getResources().getString(R.string.sp_reminderInterval_halfyearly);

        }else if(interval.equals("Yearly")){

            localizedTerm = activity.getResources().getString(R.string.sp_reminderInterval_yearly);

        }

        return localizedTerm;

    }

    /*
     *
     * Method to map the localized "all" category to its key
     *
     */
    public String delocalizeCategory(Activity activity, String category){

        // Only the localized all-types label is mapped; every other category is returned as given.
        String localizedTerm = category;

        if(category.equals(activity.getResources().getString(R.string.sp_cat_all))){

            localizedTerm = "All Types";

        }

        return localizedTerm;

    }

    /*
     *
     * Method to map a localized interval to its key
     *
     */
    public String delocalizeInterval(Activity activity, String interval){

        // Maps localized interval labels back to English keys; if two labels have the same text,
        // the first matching branch wins.
        String localizedTerm = interval;

        if(interval.equals(activity.getResources().getString(R.string.sp_reminderInterval_customize))){

            localizedTerm = "Customize";

        }else if(interval.equals(activity.getResources().getString(R.string.sp_reminderInterval_ondate))){

            localizedTerm = "On Date";

        }else if(interval.equals(activity.getResources().getString(R.string.sp_reminderInterval_hourly))){

            localizedTerm = "Hourly";

        }else if(interval.equals(activity.getResources().getString(R.string.sp_reminderInterval_daily))){

            localizedTerm = "Daily";

        }else if(interval.equals(activity.getResources().getString(R.string.sp_reminderInterval_weekly))){

            localizedTerm = "Weekly";

        }else if(interval.equals(activity.getResources().getString(R.string.sp_reminderInterval_biweekly))){

            localizedTerm = "Every Two Weeks";

        }else if(interval.equals(activity.getResources().getString(R.string.sp_reminderInterval_monthly))){

            localizedTerm = "Monthly";

        }else if(interval.equals(activity.getResources().getString(R.string.sp_reminderInterval_quarterly))){

            localizedTerm = "Quarterly";

        }else if(interval.equals(activity.getResources().getString(R.string.sp_reminderInterval_halfyearly))){

            localizedTerm = "HalfYearly";

        }else if(interval.equals(activity.getResources().getString(R.string.sp_reminderInterval_yearly))){

            localizedTerm = "Yearly";

        }else if(interval.equals(activity.getResources().getString(R.string.sp_reminderInterval_all))){

            localizedTerm = "All Intervals";

        }else if(interval.equals(activity.getResources().getString(R.string.sp_cust_interval))){

            localizedTerm = "Custom Interval";

        }

        return localizedTerm;

    }

    /*
     *
     * Method to style the dialog
     *
     */
    public void styleDialog(AlertDialog alertDialog, Activity activity, boolean enableMessage){

        //apply font
        Typeface typeface = this.app.getFontTypeface();

        // The title view has no public id constant, so its id is looked up by name in the android
        // package; 0 means not found, and the title is left alone. This must run after show, when
        // the title, message and buttons exist.
        int textViewId = activity.getResources().getIdentifier("alertTitle", "id", "android");

        if(textViewId>0){

            TextView tv = (TextView)alertDialog.findViewById(textViewId);
            if(tv != null) {
                tv.setTextSize(18);
                // With a null typeface, setTypeface falls back to the default family in bold.
                tv.setTypeface(typeface, Typeface.BOLD);
            }

        }

        //style the message
        if(enableMessage){
            TextView tvMessage = (TextView)alertDialog.findViewById(android.R.id.message);
            if(tvMessage != null) {
                tvMessage.setTextSize(15);
                if(typeface!=null) {
                    tvMessage.setTypeface(typeface);
                }
            }
        }

        //get current theme
        String currentTheme = this.app.getToolbarType();

        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if(positiveButton!=null) {
            if(currentTheme.equals("DARK_MODE_TOOLBAR")){
                positiveButton.setTextColor(activity.getResources().getColor(R.color.lime_a700));
            }else{
                positiveButton.setTextColor(activity.getResources().getColor(R.color.logo_color));
            }
            positiveButton.setTypeface(typeface, Typeface.BOLD);
            positiveButton.setTextSize(15);
        }
        Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if(negativeButton!=null) {
            //set accent for both themes
            negativeButton.setTextColor(activity.getResources().getColor(R.color.red_a400_colorAccent));
            negativeButton.setTypeface(typeface, Typeface.BOLD);
            negativeButton.setTextSize(15);
        }

    }

    /*
     *
     * Method to copy a note with its reminders, contact, picture, drawing, list items and voice file
     *
     */
    public void duplicateNote(Context context, int noteId){

        try {

            // Copies a note with its reminders, contact, picture, drawing, list items and
            // recording under new ids, each the table's current maximum plus one. Rows are read
            // with SELECT * and inserted by column position, so the schema must keep the order
            // assumed here: nine NOTE columns with status at index 6, and fifteen REMINDER
            // columns. No transaction wraps the inserts and only SQLException is caught, so a
            // failure part-way keeps the rows already copied.
            dbHelper = NoteDatabaseHelper.getInstance(this.context.getApplicationContext());

            // Gets the data repository in write mode
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            NoteDao maxNoteNoteDao = new NoteDao(context);
            // Ids come from the DAOs before any insert; multi-row copies count up from the
            // maximum.
            int newNoteId = maxNoteNoteDao.getMaxNoteId();

            //copy the note
            String noteCommand = "SELECT * FROM NOTE WHERE noteId = "+ noteId;
            Cursor noteData = db.rawQuery(noteCommand, null);
            String copiedNoteStatus = "";

            // The copy's creation and modification times are both set to now.
            String createdAt = dateUtil.nowIsoDateTime();

            if (noteData.moveToFirst()) {

                newNoteId++;
                String modifiedAt = createdAt;
                copiedNoteStatus = noteData.getString(6);

                db.execSQL("INSERT INTO NOTE VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        new Object[]{newNoteId, noteData.getString(1), noteData.getString(2), createdAt,
                                modifiedAt, noteData.getString(5), noteData.getString(6), noteData.getInt(7), noteData.getInt(8)});

            }
            noteData.close();

            //copy the reminders with the new note as foreign key
            ReminderDao2 reminderDao2 = new ReminderDao2(context);
            int newReminderId = reminderDao2.getMaxReminderId();
            String reminderCommand = "SELECT * FROM REMINDER WHERE note_id_fk = "+noteId;
            Cursor reminderData = db.rawQuery(reminderCommand, null);
            ArrayList<Reminder2> copiedReminders = new ArrayList<Reminder2>();
            ReminderScheduler reminderScheduler = new ReminderScheduler(this.context);

            if (reminderData.moveToFirst()) {

                do{

                    newReminderId++;
                    String name = reminderData.getString(1);
                    String date2 = reminderData.getString(2);
                    // Each copied reminder gets a notification id equal to its new reminder id.
                    int notificationId = newReminderId;
                    String description2 = reminderData.getString(4);
                    String repeatVar = reminderData.getString(5);
                    int noteIdFk = newNoteId;
                    String lastDate = reminderData.getString(7);
                    int repeatCount = reminderData.getInt(8);
                    int repeatInterval = reminderData.getInt(9);
                    int snoozeMinutes = reminderData.getInt(10);
                    int notifyMinutes = reminderData.getInt(11);
                    int notificationType = reminderData.getInt(12);
                    int alarmRepeat = reminderData.getInt(14);

                    // Column 13 is not copied; the new row gets null there.
                    db.execSQL("INSERT INTO REMINDER VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                            new Object[]{newReminderId, name, date2, notificationId, description2, repeatVar, noteIdFk,
                                    lastDate, repeatCount, repeatInterval, snoozeMinutes, notifyMinutes, notificationType,
                                    null, alarmRepeat});

                    // copiedReminders mirrors the new rows, with the new reminder, notification
                    // and note ids, for the scheduling step below.
                    Reminder2 reminder2 = new Reminder2();
                    reminder2.setReminderId(newReminderId);
                    reminder2.setReminderDateTime(reminderData.getString(1));
                    reminder2.setReminderStatus(reminderData.getString(2));
                    reminder2.setNotificationId(newReminderId);
                    reminder2.setNextReminderDateTime(reminderData.getString(4));
                    reminder2.setReminderMeTill(reminderData.getString(5));
                    reminder2.setNoteId(newNoteId);
                    reminder2.setSnoozedDateTime(reminderData.getString(7));
                    reminder2.setReminderIntervalId(reminderData.getInt(8));
                    reminder2.setReminderIntervalXPeriod(reminderData.getInt(9));
                    reminder2.setReminderTypeId(reminderData.getInt(10));
                    reminder2.setReminderTypeExtraValue(reminderData.getInt(11));
                    reminder2.setReminderVoiceAlert(reminderData.getInt(12));
                    //clear off previous snooze
                    reminder2.setCompletedDateTime(null);
                    reminder2.setInAdvRemMinutes(reminderData.getInt(14));

                    copiedReminders.add(reminder2);

                }while(reminderData.moveToNext());


            }
            // Alarms are scheduled only when the copied note's status column reads Active;
            // otherwise the reminders are stored without alarms.
            reminderData.close();
            //schedule alarms of an active note
            if(copiedNoteStatus.equals("Active")) {
                reminderScheduler.processReminders(context, copiedReminders);
            }

            //copy the contact
            ContactDao contactDao = new ContactDao(context);
            int newContactId = contactDao.getMaxContactId();
            String contactCommand = "SELECT * FROM CONTACT WHERE note_id_fk = "+noteId;
            Cursor contactData = db.rawQuery(contactCommand, null);

            if (contactData.moveToFirst()) {

                // Only the first contact, picture and drawing rows are copied, each under the
                // table's maximum id plus one.
                db.execSQL("INSERT INTO CONTACT VALUES (?, ?, ?, ?)",
                        new Object[]{newContactId + 1, contactData.getString(1), contactData.getString(2), newNoteId});

            }
            contactData.close();

            //copy the picture
            PicDao picDao = new PicDao(context);
            int newPictureId = picDao.getMaxPicId();
            Cursor picsCursor = db.rawQuery("SELECT * FROM PIC WHERE note_id_fk = " + noteId, null);
            if(picsCursor.moveToFirst()){

                ContentValues values1 = new ContentValues();
                values1.put("picId", newPictureId+1);
                values1.put("hintImage", picsCursor.getBlob(1));
                values1.put("note_id_fk", newNoteId);

                db.insert("PIC",null,values1);

            }
            picsCursor.close();

            //copy the drawing
            DrawingDao drawingDao = new DrawingDao(context);
            int newDrawingId = drawingDao.getMaxDrawingId();
            Cursor drawingsCursor = db.rawQuery("SELECT * FROM DRAWING WHERE note_id_fk = " + noteId, null);
            if(drawingsCursor.moveToFirst()){

                ContentValues values2 = new ContentValues();
                values2.put("drawingId", newDrawingId+1);
                values2.put("drawingImage", drawingsCursor.getBlob(1));
                values2.put("note_id_fk", newNoteId);
                values2.put("drawingBackground", drawingsCursor.getBlob(3));

                db.insert("DRAWING",null,values2);

            }
            drawingsCursor.close();

            //copy the list items
            NoteListItemDao noteListItemDao = new NoteListItemDao(context);
            int newItemId = noteListItemDao.getMaxNoteListItemId();
            String itemCommand = "SELECT * FROM NOTE_LIST_ITEM WHERE note_id_fk = "+noteId;
            Cursor itemData = db.rawQuery(itemCommand, null);

            if (itemData.moveToFirst()) {

                do{

                    // Every list item row is copied, with consecutive new ids.
                    newItemId++;
                    db.execSQL("INSERT INTO NOTE_LIST_ITEM VALUES (?, ?, ?, ?)",
                            new Object[]{newItemId, itemData.getString(1), itemData.getInt(2), newNoteId});

                }while(itemData.moveToNext());


            }
            itemData.close();

            //copy the voice file and its record
            VoiceFileDao voiceFileDao = new VoiceFileDao(context);
            int newVoiceFileId = voiceFileDao.getMaxVoiceFileId();
            String voiceCommand = "SELECT * FROM VOICEFILE WHERE note_id_fk = "+noteId;
            Cursor voiceData = db.rawQuery(voiceCommand, null);
            String audioFilePath = this.context.getExternalFilesDir("RemindNote/VoiceNote")+ File.separator;

            if (voiceData.moveToFirst()) {

                newVoiceFileId++;
                String originalFileName = voiceData.getString(1);

                // The recording name is rebuilt from the text before its last underscore plus the
                // new note id. Non-word characters become underscores and .mp4 is appended, so
                // memo_12.mp4 copied to note 40 becomes memo_40.mp4.
                String extractedVoiceFileName = originalFileName.substring(0, originalFileName.lastIndexOf("_"));
                String voiceFileName = extractedVoiceFileName+"_"+newNoteId;

                //replace all non-word characters with underscore
                voiceFileName = voiceFileName.replaceAll("\\W", "_");

                voiceFileName = voiceFileName+".mp4";

                try{
                    //copy old recording with new name
                    String originalFilePath = audioFilePath + originalFileName;
                    File originalCopiedFile = new File(originalFilePath);
                    String path = audioFilePath + voiceFileName;
                    File newAudioFile = new File(path);
                    try (FileChannel src = new FileInputStream(originalCopiedFile).getChannel();
                         FileChannel dst = new FileOutputStream(newAudioFile).getChannel()) {
                        // The file is copied before its row is inserted; an IOException skips the
                        // VOICEFILE row but keeps everything copied so far.
                        dst.transferFrom(src, 0, src.size());
                    }

                    db.execSQL("INSERT INTO VOICEFILE VALUES (?, ?, ?)",
                            new Object[]{newVoiceFileId, voiceFileName, newNoteId});

                }catch(IOException e){
                    e.printStackTrace();
                }


            }
            voiceData.close();

        }catch(SQLException e){
            e.printStackTrace();
        }

    }

    /*
     *
     * Method to erase the status report of a note for a date
     *
     */
    public void eraseReminder(Activity activity, int noteId, String reminderDate){

        // Deletes the note's tracker rows that deleteOlderThan selects for reminderDate, then
        // shows a 4000 ms toast.
        ActionTrackerDao actionTrackerDao2 = new ActionTrackerDao(context);
        //delete
        actionTrackerDao2.deleteOlderThan(noteId, reminderDate);

        String clearedNoteStatus = context.getResources().getString(R.string.rem_status_report_erased);
        showTimedToast(activity, clearedNoteStatus, 4000);


    }

    /*
     *
     * Method to copy one file stream into another
     *
     */
    public boolean copyStream(FileInputStream fis, FileOutputStream fos){
        // try-with-resources closes both streams, and the channels are also closed explicitly; a
        // second close has no effect. Returns true only when the single transfer and the closes
        // finish without an exception.
        boolean fileCopied = false;
        try (FileInputStream in = fis; FileOutputStream out = fos) {
            FileChannel src = fis.getChannel();
            FileChannel dst = fos.getChannel();
            dst.transferFrom(src, 0, src.size());
            src.close();
            dst.close();
            fileCopied = true;
        }catch (Exception e){
            e.printStackTrace();
            fileCopied = false;
        }
        return fileCopied;
    }

    /*
     *
     * Method to copy a content uri into a local file after clearing the Temp folder
     *
     */
    public boolean restoreFromUri(Context context, Uri sourceUri, String targetDir, String targetFileName){
        //every time, purge temp folder
        clearTempFiles();
        boolean success = false;
        try {
            // The resolver's stream is cast to FileInputStream, so the provider must return a
            // file-backed stream. Any other type throws ClassCastException, which is caught and
            // reported as false.
            File path = new File(targetDir + File.separator + targetFileName);
            success = copyStream((FileInputStream) context.getContentResolver().openInputStream(sourceUri), new FileOutputStream(path));
        }catch(Exception e){
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /*
     *
     * Method to copy a local file into a content uri
     *
     */
    public boolean copyFileToUri(Context context, File sourceFile, Uri dest){
        // Same pattern in the other direction: the resolver's output stream must be a
        // FileOutputStream, or the cast fails and false is returned.
        boolean success = false;
        try {
            success = copyStream(new FileInputStream(sourceFile), (FileOutputStream) context.getContentResolver().openOutputStream(dest));
        }catch(Exception e){
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /*
     *
     * Method to copy a file into a backup folder, creating it there if missing
     *
     */
    public DocumentFile uploadFileToBackup(String folderName, String mimeType, File fileName2,  boolean copyContent){

        // Looks up folderName under the backup root of the stored volume. A missing file of that
        // name is created with mimeType, filled and returned. An existing one is overwritten only
        // when copyContent is true and is returned in both cases. Null comes back when the root or
        // the folder is not found, and copy failures do not show in the return value.
        String uuid = appPrefs.getString("volume_uuid",primaryVolumeId);
        Uri backupBaseUri = Uri.parse("content://com.android.externalstorage.documents/tree/" + uuid + ":RemindNote_LocalBackUp");

        String fileName = fileName2.getName();

        DocumentFile backupBaseRoot = DocumentFile.fromTreeUri(context, backupBaseUri);

        if(backupBaseRoot!=null){

            DocumentFile documentChild = backupBaseRoot.findFile(folderName);

            if(documentChild!=null){

                //check for file existence
                DocumentFile documentTarget = documentChild.findFile(fileName);
                if(documentTarget==null) {
                    // The provider may adjust the display name it creates from the given name and
                    // MIME type.
                    documentTarget = documentChild.createFile(mimeType, fileName);
                    copyFileToUri(context, fileName2, documentTarget.getUri());
                    return documentTarget;
                }
                if(copyContent) {
                    Uri uri = documentTarget.getUri();
                    copyFileToUri(context, fileName2, uri);
                }
                return documentTarget;
            }

        }

        return null;

    }

    /*
     *
     * Method to update the state of a note
     *
     */
    public void updateNoteState(int noteId, int state){

        // For an existing note, stores state through setNoteStarred; unknown ids are ignored.
        NoteDao noteDao = new NoteDao(context);
        if(noteDao.getNoteById(noteId)!=null){
            noteDao.setNoteStarred(noteId, state);
        }
    }

    /*
     *
     * Method to convert dp to pixels
     *
     */
    public int dpToPx(int dp){

        // Uses the system display density and truncates: 10 dp at density 2.625 gives 26.25,
        // returned as 26.
        int px = (int) (dp * Resources.getSystem().getDisplayMetrics().density);
        return px;

    }

    /*
     *
     * Method to read the mobile number of a picked contact
     *
     */
    public String getContactPhone(Context context, Uri uriContact){
        // Two queries: the picked contact's id from uriContact, then the first mobile-type number
        // for that id. Other number types are not considered, and null is returned when there is
        // no mobile number.
        String contactId = null;
        // getting contacts ID
        Cursor cursorID = context.getContentResolver().query(uriContact,
                new String[]{ContactsContract.Contacts._ID},
                null, null, null);

        if (cursorID.moveToFirst()) {
            contactId = cursorID.getString(cursorID.getColumnIndex(ContactsContract.Contacts._ID));
        }
        cursorID.close();

        String contactNumber = null;

        // Using the contact ID now we will get contact phone number
        Cursor cursorPhone = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND " +
                        ContactsContract.CommonDataKinds.Phone.TYPE + " = " +
                        ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE,

                new String[]{contactId},
                null);

        if (cursorPhone.moveToFirst()) {
            contactNumber = cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
        }
        cursorPhone.close();

        return contactNumber;

    }

    /*
     *
     * Method to list the files of a folder
     *
     */
    public File[] listFilesIn(String path){

        // Returns the entries of path as File objects in the order the file system gives them.
        File directory = new File(path);

        File[] files = directory.listFiles();

        for (int i = 0; i < files.length; ++i) {
            File file = files[i];
            file.isFile();
        }

        return files;

    }

    /*
     *
     * Method to copy the files not yet present in the backup folder
     *
     */
    public void uploadMissingFiles(File[] localFiles){

        try {

            ArrayList<String> fileNames = new ArrayList<String>();
            ArrayList<String> copiedNames = new ArrayList<String>();

            for (int i = 0; i < localFiles.length; i++) {
                fileNames.add(localFiles[i].getName());
            }

            DocumentFile[] docFiles = getBackupDocuments(AppConstants.folderNames[2]);

            for (int i = 0; i < docFiles.length; i++) {
                //get all copied files
                copiedNames.add(docFiles[i].getName());
            }

            for (int i = 0; i < fileNames.size(); i++) {
                //copy the files not copied yet
                if (!copiedNames.contains(fileNames.get(i))) {

                    // Index i is shared by fileNames and localFiles, which were filled in the same
                    // order.
                    String displayName = localFiles[i].getName();
                    String extension = "*/"+displayName.substring(displayName.lastIndexOf(".", displayName.length()));
                    uploadFileToBackup(AppConstants.folderNames[2], extension, localFiles[i], true);

                }

            }
        } catch(Exception e){
        }

    }

    /*
     *
     * Method to move the local backup database into the backup folder
     *
     */
    public void backupDbFile(){

        // Moves the local database copy into backup folder index 0 through uploadFileToBackup,
        // then deletes the local BackUpDb folder.
        File backupDbFolder = new File(context.getExternalFilesDir("RemindNote/BackUpDb").getAbsolutePath());

        if(backupDbFolder.exists() && backupDbFolder.isDirectory()) {

            String source = context.getExternalFilesDir("RemindNote/BackUpDb")
                    .getAbsolutePath()+ File.separator+"REMINDNOTE.db";
            File sourceBackupFile = new File(source);

            if(sourceBackupFile.exists()){

                String displayName = "REMINDNOTE.db";
                String extension = "*/"+displayName.substring(displayName.lastIndexOf(".", displayName.length()));
                // With copyContent false, an existing REMINDNOTE.db in the backup folder is kept
                // as it is. The local copy is removed afterwards only when the backup file holds
                // data, and the folder only when it is then empty.
                DocumentFile uploaded = uploadFileToBackup(AppConstants.folderNames[0], extension, sourceBackupFile, false);

                //delete after backup
                if(uploaded!=null && uploaded.length()>0) {
                    sourceBackupFile.delete();
                }
            }

            backupDbFolder.delete();

        }

    }

    /*
     *
     * Method to delete a recording that was not saved
     *
     */
    public void deleteUnsavedRecording(Activity activity){

        // RECORDED_FILE_NOT_SAVED holds the name of a recording not yet saved, with NOFILE meaning
        // none. The file is deleted and the marker reset only when the file exists; a name whose
        // file is already gone stays stored.
        appPrefs = activity.getSharedPreferences("apphelper", Context.MODE_PRIVATE);
        String voiceNotePath = context.getExternalFilesDir("RemindNote/VoiceNote") + File.separator;
        String unsavedFileName = appPrefs.getString("RECORDED_FILE_NOT_SAVED", "NOFILE");
        if(!unsavedFileName.equals("NOFILE")){
            File unsavedFile = new File(voiceNotePath + unsavedFileName);
            try {
                if(unsavedFile.exists()){
                    unsavedFile.delete();
                    editor = appPrefs.edit();
                    editor.putString("RECORDED_FILE_NOT_SAVED", "NOFILE");
                    editor.commit();
                }
            }catch(Exception e){
            }
        }

    }

    /*
     *
     * Method to build a notification for the default channel
     *
     */
    public NotificationCompat.Builder buildNotification(Context context, String title, String content, String description,
                                                        Uri soundUri, long[] vibratePattern, Bitmap bitmap, boolean silent){

        // Builds a high-priority, auto-cancelling notification in group RN_NOTE_STACK, each one
        // marked as the group summary. It has blue lights blinking one second on and one second
        // off, the given vibration pattern, and sound unless silent.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext())
                .setSmallIcon(2131231290)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setLights(Color.BLUE, 1000, 1000)
                .setColor(context.getResources().getColor(R.color.logo_color))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setShowWhen(true)
                .setVibrate(vibratePattern)
                .setGroup("RN_NOTE_STACK")
                .setGroupSummary(true);

        if(!silent){
            builder.setSound(soundUri);
        }
        // Content text is set only when it is non-empty.
        if(content!=null && !content.equals("")){
            builder.setContentText(content);
        }
        // A bitmap selects the big-picture style, with description as its summary when present.
        // Without a bitmap, a non-empty description expands to content and description on two
        // lines.
        if(bitmap!=null){
            if(description!=null && !description.equals("")){
                builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).setSummaryText(description));
            }else{
                builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));
            }
        }else if(description!=null && !description.equals("")){
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(content + "\n" + description));
        }

        return builder;

    }

    /*
     *
     * Method to build a notification for the given channel
     *
     */
    public NotificationCompat.Builder buildChannelNotification(Context context, String channelId, String title, String content,
                                                               String description, Uri soundUri, long[] vibratePattern, Bitmap bitmap){

        // Follows the same text and style rules as buildNotification for channelId, but sets no
        // sound, vibration or lights on the builder, so those come from the channel.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(2131231290)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setShowWhen(true)
                .setColor(context.getResources().getColor(R.color.logo_color))
                .setGroup("RN_NOTE_STACK")
                .setGroupSummary(true);

        if(content!=null && !content.equals("")){
            builder.setContentText(content);
        }
        if(bitmap!=null){
            if(description!=null && !description.equals("")){
                builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).setSummaryText(description));
            }else{
                builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));
            }
        }else if(description!=null && !description.equals("")){
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(content + "\n" + description));
        }

        return builder;

    }

    /*
    *
    * Method to collect the dates of the given reminders
    *
    */
    public ArrayList<String> getReminderStrings(ArrayList<Reminder2> reminders, Activity activity){

        // The next reminder date of each reminder, in list order.
        ArrayList<String> dates = new ArrayList<>();

        for(int i=0;i<reminders.size();i++){

            dates.add(reminders.get(i).getNextReminderDateTime());

        }

        return dates;

    }

}
