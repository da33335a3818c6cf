/*
 * Builds the screen for managing app data and a Google Drive backup: one button erases stored
 * status records, and five buttons sync, check, delete, or disconnect the Drive backup and
 * sign-in. Each click handler first checks the sign-in account. The three backup buttons also
 * check the backupExists flag, Drive app-folder permission and app.isDriveBackupExists(), and then
 * show either a confirmation dialog or a timed toast. Confirming a Drive action sets a flag on the
 * app, asks MainActivity to run the action, and starts schedulePoll, which rechecks app state
 * about once a second for up to 30 seconds and calls updateViews when the awaited state appears.
 * updateViews sets button colours, enabled state and status text from the sign-in account and the
 * backup flags, and it runs on every onResume; onStop cancels any queued poll.
 */
package app.compose;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Scope;
import com.teldemex.app.remindnote.MainActivity;
import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;

import app.helper.AppHelper;
import app.helper.DeviceHelper;
import app.helper.StorageCleaner;
import app.helper.ThemeHelper;

import app.db.ActionTrackerDao;

import java.util.Calendar;

/**
 * Uses the platform Fragment class and the single-argument Resources.getColor, both deprecated, so
 * deprecation warnings are silenced for the whole class.
 */
@SuppressWarnings("deprecation")
public class ManageAppOptionsFragment extends Fragment {

    ScrollView scrollView;
    View rootView;
    Toolbar toolbar;
    /**
     * Themes toolbars and button backgrounds. It is created in onCreate, so onCreateView,
     * updateViews and onResume depend on onCreate having run first.
     */
    ThemeHelper toolbarHelper;
    AppHelper uiHelper;
    DeviceHelper menuHelper;
    /**
     * Assigned a fresh ActionTrackerDao on each erase click and again when the erase is confirmed;
     * no instance is kept between clicks.
     */
    ActionTrackerDao backupManager;
    TextView signInStatusText;
    /**
     * Set in onCreateView from app.getToolbarType() and read again by updateViews, so updateViews
     * must not run before onCreateView.
     */
    String themeName;
    TextView backupCheckText;
    Button removeRatRecordsButton, syncButton, disconnectButton,
    checkBackupButton, deleteBackupButton, deleteAndDisconnectButton;
    /**
     * Created lazily by the first confirmed Drive action and null until then, which is why onStop
     * tests it before cancelling.
     */
    private Handler pollHandler;
    /**
     * Holds the runnable most recently posted by schedulePoll; each poll run that keeps waiting
     * replaces it with a new one.
     */
    private Runnable pendingCheckRunnable;
    /**
     * pollDeadline is the shared epoch-millisecond limit that every poll run compares against;
     * lastPollTime records the clock reading of the latest run that was still waiting.
     */
    long lastPollTime = 0, pollDeadline = 0;
    /**
     * Colour for inactive buttons, chosen in onCreateView: grey_400, or grey_800 under the dark
     * toolbar theme.
     */
    int themeGreyColor;
    /**
     * backupExists starts false on each new fragment instance. It is set true after a confirmed
     * Check and false after a confirmed Sync, Delete or Delete-and-disconnect, so the three backup
     * buttons refuse to act until a Check has been confirmed on this instance.
     */
    boolean backupExists = false, backupMissing = false;

    RemindNoteApp app;
    StorageCleaner signInClient;
    /**
     * Drive app-folder scope, built in onCreate and used both for the permission test and for the
     * permission request.
     */
    Scope driveScope;

    /**
     * Reached from the Sync, Delete and Delete-and-disconnect buttons when the signed-in account
     * lacks driveScope. Only the positive button starts the permission request; the negative
     * button just closes the dialog.
     */
    private void showGrantAccessDialog() {
        /* If there is no access to Drive, prompt the user to grant access. */
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder
                .setTitle(getString(R.string.alert))
                .setIcon(R.mipmap.ic_launcher)
                .setMessage(getString(R.string.gdrive_access_request))
                .setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The app flag is set here before startSignIn leaves for the Google
                        // permission screen, and startSignIn sets it again itself.
                        app.setSkipLockOnReturn(true);
                        startSignIn();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        uiHelper.styleDialog(alertDialog, getActivity(), true);
    }

    /**
     * True when GoogleSignIn reports that the last signed-in account has not granted driveScope.
     * GoogleSignIn is asked directly, rather than the account stored on the app.
     */
    private boolean hasNoDriveAccess() {
        return !GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(getActivity()), driveScope);
    }

    private void showCheckBackupDialog(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder
                .setTitle(getString(R.string.alert))
                .setIcon(R.mipmap.ic_launcher)
                .setMessage(getString(R.string.check_for_backup_text_msg))
                .setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        app.setSkipLockOnReturn(true);
                        // One Handler is made, on the thread running the first click, which is the
                        // main thread, so the poll may touch views.
                        if(pollHandler == null) pollHandler = new Handler();
                        // The local pollDeadline shadows the field, and schedulePoll copies it
                        // into the field. Example: a click at 1,000,000 ms gives a deadline of
                        // 1,030,000 ms, so checks run about once a second for roughly 30 seconds.
                        long pollDeadline = Calendar.getInstance().getTimeInMillis() + 30000L;
                        schedulePoll(pollDeadline, "Check");

                        // The cast and call need a live activity, so they are skipped if it is
                        // gone or finishing. Each action passes its own code to runDriveAction.
                        if(getActivity() != null && !getActivity().isFinishing()) {
                            ((MainActivity)getActivity()).runDriveAction(777);
                        }

                        // Set as soon as the action is confirmed, before the Drive check reports
                        // back, so the backup buttons pass their first test from then on. Whether
                        // a backup exists is then decided by app.isDriveBackupExists() in their
                        // handlers.
                        backupExists = true;

                    }
                })
                .setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        uiHelper.styleDialog(alertDialog, getActivity(), true);

    }

    private void showEraseReportsDialog(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder
                .setTitle(getString(R.string.alert))
                .setIcon(R.mipmap.ic_launcher)
                .setMessage(getString(R.string.erase_all_rem_status_reports))
                .setPositiveButton(R.string.proceed_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String timedToastText;
                        // A new DAO is made at confirm time. deleteAll runs before the toast is
                        // built, so the erased message only shows if deleteAll returns normally.
                        backupManager = new ActionTrackerDao(getActivity());
                        backupManager.deleteAll();

                        timedToastText = getActivity().getString(R.string.rem_all_status_report_erased);
                        // The confirmation toast stays for 5.5 seconds, one second shorter than
                        // the no-records toast in the button handler.
                        uiHelper.showTimedToast(getActivity(), timedToastText, 5500L);

                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        uiHelper.styleDialog(alertDialog, getActivity(), true);
    }

    private void showDeleteBackupDialog(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder
                .setTitle(getString(R.string.alert))
                .setIcon(R.mipmap.ic_launcher)
                .setMessage(getString(R.string.delete_backup_gdrive_msg))
                .setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        app.setSkipLockOnReturn(true);
                        if(pollHandler == null) pollHandler = new Handler();
                        long pollDeadline = Calendar.getInstance().getTimeInMillis() + 30000L;
                        // The Delete poll ends early once app.isDriveBackupExists() turns false,
                        // and then refreshes the buttons.
                        schedulePoll(pollDeadline, "Delete");

                        if(getActivity() != null && !getActivity().isFinishing()) {
                            ((MainActivity)getActivity()).runDriveAction(555);
                        }

                        // Cleared right after the request, whatever Drive later reports, so the
                        // backup buttons again need a confirmed Check before they act.
                        backupExists = false;

                    }
                })
                .setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        uiHelper.styleDialog(alertDialog, getActivity(), true);

    }

    private void showDeleteAndDisconnectDialog(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder
                .setTitle(getString(R.string.alert))
                .setIcon(R.mipmap.ic_launcher)
                .setMessage(getString(R.string.delete_backup_disconnect_gdrive_msg))
                .setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        app.setSkipLockOnReturn(true);
                        if(pollHandler == null) pollHandler = new Handler();
                        long pollDeadline = Calendar.getInstance().getTimeInMillis() + 30000L;
                        // This uses the same Disconnect condition as the plain disconnect, so
                        // polling ends early only when the app no longer holds a sign-in account.
                        schedulePoll(pollDeadline, "Disconnect");

                        if(getActivity() != null && !getActivity().isFinishing()) {
                            ((MainActivity)getActivity()).runDriveAction(666);
                        }

                        // Cleared for the same reason as after Delete: a new Check is required
                        // before the backup buttons act again.
                        backupExists = false;

                    }
                })
                .setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        uiHelper.styleDialog(alertDialog, getActivity(), true);

    }

    private void showDisconnectDialog(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder
                .setTitle(getString(R.string.alert))
                .setIcon(R.mipmap.ic_launcher)
                .setMessage(getString(R.string.disconnect_rn_google_text_msg))
                .setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        app.setSkipLockOnReturn(true);
                        // Disconnect greys its own button at once and polls until the app reports
                        // no sign-in account. Unlike the other actions it passes no runDriveAction
                        // code.
                        disconnectButton.setBackgroundColor(themeGreyColor);
                        if(pollHandler == null) pollHandler = new Handler();
                        long pollDeadline = Calendar.getInstance().getTimeInMillis() + 30000L;
                        schedulePoll(pollDeadline, "Disconnect");
                        // completeSignIn receives the client from app.getSignInClient(), not the
                        // signInClient field set in onCreate.
                        uiHelper.completeSignIn(getActivity(), app.getSignInClient());

                    }
                })
                .setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        uiHelper.styleDialog(alertDialog, getActivity(), true);

    }

    /**
     * Posts one check one second ahead on pollHandler, so pollHandler must be non-null before the
     * call; every dialog creates it first. A run that keeps waiting calls schedulePoll again,
     * which builds a chain of one-shot runnables rather than one repeating runnable. Because the
     * deadline is a field, overlapping chains started by two quick actions all stop at the most
     * recent deadline set.
     */
    private void schedulePoll(final long pollDeadline, final String action) {
        this.pollDeadline = pollDeadline;
        this.pendingCheckRunnable = new Runnable() {
            @Override
            public void run() {
                // checkViews stays true while the awaited state is absent; stopScheduledPoll ends
                // the chain either on success or on timeout.
                boolean stopScheduledPoll = false, checkViews = true;

                // Each action waits for its own app flag: Disconnect until there is no sign-in
                // account, Check until isBackupCheckDone() is true, Delete until isDriveBackupExists() is
                // false. "Sync" has no condition here, so a Sync poll always runs until the
                // deadline and then ends without refreshing the views.
                if((action.equals("Disconnect") && app.getSignInAccount() == null) || (action.equals("Check") && app.isBackupCheckDone()) ||
                        (action.equals("Delete") && !app.isDriveBackupExists())){
                    /* stop polling!!! */
                    checkViews = false;
                    stopScheduledPoll = true;
                }

                if(checkViews){
                    // Example: with a deadline of 1,030,000, a run at 1,029,500 posts another
                    // check for about 1,030,500. That run finds the time past the deadline and
                    // stops without refreshing the views.
                    lastPollTime = Calendar.getInstance().getTimeInMillis();
                    if(lastPollTime < ManageAppOptionsFragment.this.pollDeadline) {
                        schedulePoll(ManageAppOptionsFragment.this.pollDeadline, action);
                    }else {
                        stopScheduledPoll = true;
                    }
                }
                // the awaited state was reached, so refresh the buttons
                if(!checkViews){
                    updateViews();
                }

                if (stopScheduledPoll) {
                    if(pollHandler != null) {
                        pollHandler.removeCallbacks(this);
                    }
                }
            }
        };
        // Posted rather than run at once, so the first check happens about one second after the
        // Drive action was requested.
        this.pollHandler.postDelayed(pendingCheckRunnable, 1000L);
    }

    /**
     * Sets enabled state, colours and status text from the sign-in account, backupExists and
     * app.isDriveBackupExists().
     */
    private void updateViews() {
        // removeRatRecordsButton is themed only when the activity toolbar was found, and it is
        // themed whatever the sign-in state.
        if(toolbar != null){
            toolbarHelper.applyThemeBackground(getActivity(), removeRatRecordsButton);
        }

        // Signed out: all five Drive buttons turn grey and disabled and the status text turns red,
        // while the erase button is left as it is.
        if(app.getSignInAccount() == null){
            disconnectButton.setBackgroundColor(themeGreyColor);
            checkBackupButton.setBackgroundColor(themeGreyColor);
            syncButton.setBackgroundColor(themeGreyColor);
            deleteBackupButton.setBackgroundColor(themeGreyColor);
            deleteAndDisconnectButton.setBackgroundColor(themeGreyColor);
            syncButton.setEnabled(false);
            disconnectButton.setEnabled(false);
            checkBackupButton.setEnabled(false);
            deleteBackupButton.setEnabled(false);
            deleteAndDisconnectButton.setEnabled(false);
            signInStatusText.setText(getString(R.string.not_signed_in_for_features));
            signInStatusText.setTextColor(getActivity().getResources().getColor(R.color.red_a400_colorAccent));
        }else{

            toolbarHelper.applyThemeBackground(getActivity(), syncButton);
            toolbarHelper.applyThemeBackground(getActivity(), disconnectButton);
            toolbarHelper.applyThemeBackground(getActivity(), checkBackupButton);
            // Signed in: all five Drive buttons are enabled, even the ones drawn grey below. Their
            // click handlers then decide between a dialog and a toast.
            syncButton.setEnabled(true);
            disconnectButton.setEnabled(true);
            checkBackupButton.setEnabled(true);
            deleteBackupButton.setEnabled(true);
            deleteAndDisconnectButton.setEnabled(true);
            // backupMissing takes app.isDriveBackupExists(), the same flag the Sync and Delete buttons
            // require to be true. A false value together with backupExists adds the
            // looks_backup_deleted text.
            backupMissing = app.isDriveBackupExists();
            String backUpCheckText = getActivity().getResources().getString(R.string.manage_rn_google_drive_msg);
            // The notice view is cleared first, so a notice from an earlier refresh disappears
            // once its condition no longer holds.
            backupCheckText.setText("");
            if(!backupMissing && backupExists){
                backUpCheckText = backUpCheckText + getActivity().getResources().getString(R.string.looks_backup_deleted);
                backupCheckText.setText(backUpCheckText);
                syncButton.setBackgroundColor(themeGreyColor);
                deleteBackupButton.setBackgroundColor(themeGreyColor);
                deleteAndDisconnectButton.setBackgroundColor(themeGreyColor);
            }else if(!backupExists){
                syncButton.setBackgroundColor(themeGreyColor);
                deleteBackupButton.setBackgroundColor(themeGreyColor);
                deleteAndDisconnectButton.setBackgroundColor(themeGreyColor);
            }else{

                toolbarHelper.applyThemeBackground(getActivity(), syncButton);
                toolbarHelper.applyThemeBackground(getActivity(), deleteBackupButton);
                toolbarHelper.applyThemeBackground(getActivity(), deleteAndDisconnectButton);
            }
            // getSignInAccount() is non-null in this branch, and its email fills the placeholder
            // in sign_in_already_loggedin.
            signInStatusText.setText(getString(R.string.sign_in_already_loggedin,
                    app.getSignInAccount().getEmail()));
            // This is the same exact-string theme test as in onCreateView: lime text on the dark
            // theme, green otherwise.
            if(themeName.equals("DARK_MODE_TOOLBAR")){
                signInStatusText.setTextColor(getResources().getColor(R.color.lime_a700));
            }else{
                signInStatusText.setTextColor(getResources().getColor(R.color.green_800));
            }
        }
    }

    /**
     * Asks GoogleSignIn, from the activity, to request driveScope for the last signed-in account
     * with request code 444. The request is launched from the activity, and this fragment's
     * onActivityResult only forwards to super.
     */
    private void startSignIn() {
        app.setSkipLockOnReturn(true);
        GoogleSignIn.requestPermissions(getActivity(), 444,
                GoogleSignIn.getLastSignedInAccount(getActivity()),
                driveScope);
    }

    private void showSyncDialog(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder
                .setTitle(getString(R.string.alert))
                .setIcon(R.mipmap.ic_launcher)
                .setMessage(getString(R.string.sync_gdrive_with_local_msg))
                .setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        app.setSkipLockOnReturn(true);
                        if(pollHandler == null) pollHandler = new Handler();
                        long pollDeadline = Calendar.getInstance().getTimeInMillis() + 30000L;
                        schedulePoll(pollDeadline, "Sync");

                        if(getActivity() != null && !getActivity().isFinishing()) {
                            ((MainActivity)getActivity()).runDriveAction(888);
                        }

                        // Cleared like Delete, so a further Sync needs another confirmed Check
                        // first.
                        backupExists = false;
                    }
                })
                .setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        uiHelper.styleDialog(alertDialog, getActivity(), true);
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
    }

    @Override
    public void onCreate(Bundle savedState) {
        // Helpers, the app and the scope are built from getActivity(), so the fragment must
        // already be attached. The cast requires the application object to be a RemindNoteApp.
        super.onCreate(savedState);

        //initialize toolbar helper
        toolbarHelper = new ThemeHelper (getActivity());
        uiHelper = new AppHelper (getActivity());
        signInClient = StorageCleaner.getInstance(getActivity().getApplicationContext());
        //Initialize Menu helper
        menuHelper = new DeviceHelper (getActivity());

        app = (RemindNoteApp) getActivity().getApplicationContext();
        driveScope = new Scope(Scopes.DRIVE_APPFOLDER);

        // Without this call the fragment would get no menu callbacks, and onPrepareOptionsMenu
        // would never run.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        rootView = inflater.inflate(R.layout.manage_app_options_layout, container, false);

        scrollView = rootView.findViewById(R.id.svMain);

        // Find the toolbar view inside the activity layout
        toolbar = getActivity().findViewById(R.id.appToolbar);
        toolbar.setTitle(getActivity().getResources().getString(R.string.manage_app_page_title));

        // app is normally set in onCreate; it is fetched again here if it is still null.
        if(app == null){
            app = (RemindNoteApp) getActivity().getApplicationContext();
        }

        backupCheckText = rootView.findViewById(R.id.tvCheckIfBackUpExistsText);

        removeRatRecordsButton = rootView.findViewById(R.id.bRemoveRATRecords);

        syncButton = rootView.findViewById(R.id.btnSyncBackUpGDriveWithLocalAppData);
        disconnectButton = rootView.findViewById(R.id.btnDisconnectGoogle);
        checkBackupButton = rootView.findViewById(R.id.btnCheckIfBackUpExists);
        deleteBackupButton = rootView.findViewById(R.id.btnDeleteBackUpGDrive);
        deleteAndDisconnectButton = rootView.findViewById(R.id.btnDeleteBackUpGDriveAndDisconnect);
        // grey_400 is the default, and the dark theme replaces it with grey_800 just below.
        themeGreyColor = getActivity().getResources().getColor(R.color.grey_400);
        themeName = app.getToolbarType();
        // themeName comes from app.getToolbarType() and must match "DARK_MODE_TOOLBAR" exactly.
        // The dark theme uses the darker grey for inactive buttons, and updateViews uses the same
        // test for the status text colour.
        if(themeName.equals("DARK_MODE_TOOLBAR")){
            themeGreyColor = getActivity().getResources().getColor(R.color.grey_800);
        }

        /** Apply the application theme */
        uiHelper.applyViewBackground (scrollView);

        signInStatusText = rootView.findViewById(R.id.tvSignInCheck);

        // hasRecords decides between the confirmation dialog and a 6.5-second toast, so nothing is
        // deleted without a confirmation.
        removeRatRecordsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String timedToastText;

                backupManager = new ActionTrackerDao(getActivity());
                if (backupManager.hasRecords()) {
                    showEraseReportsDialog();
                }else{
                    timedToastText = getActivity().getResources().getString(R.string.zero_rem_status_records);
                    uiHelper.showTimedToast(getActivity(), timedToastText, 6500L);
                }
            }
        });

        // disconnect from google sign in
        disconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Disconnect and Check need only a sign-in account. They skip the backup and
                // permission tests that the other three Drive buttons make.
                if(app.getSignInAccount() == null){
                    uiHelper.showTimedToast(getActivity(),
                            getString(R.string.not_signed_in_for_features), 5500L);
                }else{
                    showDisconnectDialog();
                }
            }
        });

        checkBackupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(app.getSignInAccount() == null){
                    uiHelper.showTimedToast(getActivity(),
                            getString(R.string.not_signed_in_for_features), 5500L);
                }else{
                    showCheckBackupDialog();
                }
            }
        });

        // sync local backup with google drive backup
        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tests run in order: backupExists, sign-in account, Drive permission, then
                // app.isDriveBackupExists(). The first failing test picks the toast or the
                // grant-access dialog. Example: signed in with permission but backupExists false
                // gives the first_check_backUp toast, and the permission result is computed but
                // never used.
                if(backupExists){
                    boolean hasNoDriveAccess = hasNoDriveAccess();
                    if(app.getSignInAccount() != null){
                        if(!hasNoDriveAccess){
                            if(app.isDriveBackupExists()){
                                showSyncDialog();
                            }else{
                                uiHelper.showTimedToast(getActivity(),
                                        getString(R.string.no_backup_check),
                                        3000);
                            }
                        }else{
                            //Prompt the user to grant access
                            showGrantAccessDialog();
                        }
                    }else{
                        uiHelper.showTimedToast(getActivity(),
                                getString(R.string.not_signed_in_for_features),
                                5500L);
                    }
                }else{
                    uiHelper.showTimedToast(getActivity(),
                            getString(R.string.first_check_backUp),
                            3000);
                }
            }
        });

        // delete google drive backup
        deleteBackupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same test order as Sync; only a full pass opens the delete dialog.
                if(backupExists){
                    boolean hasNoDriveAccess = hasNoDriveAccess();
                    if(app.getSignInAccount() != null){
                        if(!hasNoDriveAccess){
                            if(app.isDriveBackupExists()){
                                showDeleteBackupDialog();
                            }else{
                                uiHelper.showTimedToast(getActivity(),
                                        getString(R.string.no_backup_check),
                                        3000);
                            }
                        }else{
                            //Prompt the user to grant access
                            showGrantAccessDialog();
                        }
                    }else{
                        uiHelper.showTimedToast(getActivity(),
                                getString(R.string.not_signed_in_for_features),
                                5500L);
                    }
                }else{
                    uiHelper.showTimedToast(getActivity(),
                            getString(R.string.first_check_backUp),
                            3000);
                }
            }
        });

        // delete google drive backup and disconnect account-google sign in
        deleteAndDisconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same test order as Sync; only a full pass opens the delete-and-disconnect
                // dialog.
                if(backupExists){
                    boolean hasNoDriveAccess = hasNoDriveAccess();
                    if(app.getSignInAccount() != null){
                        if(!hasNoDriveAccess){
                            if(app.isDriveBackupExists()){
                                showDeleteAndDisconnectDialog();
                            }else{
                                uiHelper.showTimedToast(getActivity(),
                                        getString(R.string.no_backup_check),
                                        3000);
                            }
                        }else{
                            //Prompt the user to grant access
                            showGrantAccessDialog();
                        }
                    }else{
                        uiHelper.showTimedToast(getActivity(),
                                getString(R.string.not_signed_in_for_features),
                                5500L);
                    }
                }else{
                    uiHelper.showTimedToast(getActivity(),
                            getString(R.string.first_check_backUp),
                            3000);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Every item is hidden first. menuHelper then shows its own set, and the two calls after
        // it override whatever showMenuItems chose for manage_app and add_note_event.
        for(int i = 0; i < menu.size(); i++){
            menu.getItem(i).setVisible(false);
        }

        menuHelper.showMenuItems (menu);
        // hide some menu items
        menu.findItem(R.id.manage_app).setVisible(false);
        menu.findItem(R.id.add_note_event).setVisible(true);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetched again in case onResume runs with app still unset.
        if(app == null){
            app = (RemindNoteApp) getActivity().getApplicationContext();
        }

        // Toolbar theme and background are reapplied on each return to the fragment, and only when
        // onCreateView found the toolbar.
        if(toolbar != null){
            toolbarHelper.applyToolbarTheme(getActivity(), toolbar);
            uiHelper.applyToolbarBackground(getActivity(), toolbar);
        }

        // Refreshes the buttons on every resume, which also picks up sign-in or backup changes
        // made after onStop cancelled the poll.
        updateViews();
    }

    @Override
    public void onStop() {
        if(pollHandler != null) {
            // Cancels every queued check so no poll touches the views after the fragment stops. The
            // poll is not restarted later.
            pollHandler.removeCallbacksAndMessages(null);
        }
        // The queued checks are cancelled before super.onStop, so none of them is still queued
        // after the fragment has stopped.
        super.onStop();

    }
}
