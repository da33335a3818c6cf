/*
 * Acts as process-wide state for the app: the application object, which extends
 * CalendarEventAdapter, keeps settings flags, theme and font, calendar view state, Google sign-in
 * objects, popups, progress dialogs and report lists in plain fields. Other code reaches these
 * through the application context cast to RemindNoteApp, as OnboardingActivity does for the
 * skip-lock flag. getThemeColor is the only accessor with logic, substituting a default when no
 * theme is set. Every other getter returns the stored value as it is, and every setter stores its
 * argument without checks.
 */
package com.teldemex.app.remindnote;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.widget.ListPopupWindow;
import android.widget.PopupMenu;
import android.widget.PopupWindow;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import java.util.ArrayList;

import base.CalendarEventAdapter;

public class RemindNoteApp extends CalendarEventAdapter {
    /**
     * Returned as stored, and null until setFontTypeface is called.
     */
    private Typeface fontTypeface;

    private String toolbarType;

    /**
     * The report lists are raw ArrayLists stored and returned by reference. A caller that changes a
     * returned list changes the shared state. Each list stays null until its setter runs.
     */
    private ArrayList backupReport;

    private ArrayList backupCheckReport;

    private ArrayList backupDeleteReport;

    private ArrayList restoreReport;

    private ArrayList driveSyncReport;

    /**
     * OnboardingActivity's Skip and Got it buttons clear this flag unless the intro was opened
     * with FROM_PAGE set to Help.
     */
    private boolean skipLockOnReturn;

    /**
     * This and the other boolean flags start false and are held only in memory. Nothing in this
     * class persists them, so they return to false when the process is recreated.
     */
    private boolean loggedIn;

    private boolean autoBackupEnabled;

    private boolean darkThemeEnabled;

    private boolean backupCheckDone;

    private boolean notificationsEnabled;

    private boolean driveBackupExists;

    private boolean soundEnabled;

    private boolean vibrateEnabled;

    private boolean listViewMode;

    private boolean repeatEnabled;

    /**
     * Read through getThemeColor, which replaces null with "indigo".
     */
    private String themeColor;

    /**
     * Stays 0 until setCalendarRangeStart is called.
     */
    private long calendarRangeStart;

    /**
     * Null until set. getCalendarViewMode returns null rather than a default.
     */
    private String calendarViewMode;

    /**
     * Null until setReturnPage runs. No default is substituted.
     */
    private String returnPage;

    /**
     * The sign-in client and account are independent fields, and setting one never updates or
     * clears the other.
     */
    private GoogleSignInClient signInClient;

    /**
     * The popup and list-popup slots are filled by whatever code builds each popup. This class
     * never creates, shows or dismisses them, and each getter returns null until its setter runs.
     */
    private PopupMenu optionsMenu;

    private PopupWindow filterPopup;

    private PopupWindow sortPopup;

    private ListPopupWindow categoryPopup;

    private ListPopupWindow priorityPopup;

    private ListPopupWindow languagePopup;

    private ListPopupWindow folderPopup;

    private ListPopupWindow colorPopup;

    private ListPopupWindow repeatPopup;

    /**
     * Stored and returned unchanged. It is null until setInterstitialAd is called.
     */
    private InterstitialAd interstitialAd;

    /**
     * The progress dialogs are only stored and returned here. Showing, updating and dismissing
     * them is left to the callers.
     */
    private ProgressDialog backupDialog;

    private ProgressDialog restoreDialog;

    private ProgressDialog deleteDialog;

    private ProgressDialog importDialog;

    private ProgressDialog syncDialog;

    private ProgressDialog loadingDialog;

    /**
     * Null until setSignInAccount runs, and passing null makes getSignInAccount return null again.
     */
    private GoogleSignInAccount signInAccount;

    public Typeface getFontTypeface() {
        return fontTypeface;
    }

    public void setToolbarType(String toolbarType) {
        this.toolbarType = toolbarType;
    }

    public ListPopupWindow getLanguagePopup() {
        return languagePopup;
    }

    public String getToolbarType() {
        return toolbarType;
    }

    public boolean isSkipLockOnReturn() {
        return skipLockOnReturn;
    }

    public boolean isNotificationsEnabled() {
        return notificationsEnabled;
    }

    public boolean isBackupCheckDone() {
        return backupCheckDone;
    }

    public boolean isDarkThemeEnabled() {
        return darkThemeEnabled;
    }

    public boolean isDriveBackupExists() {
        return driveBackupExists;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public boolean isVibrateEnabled() {
        return vibrateEnabled;
    }

    public boolean isAutoBackupEnabled() {
        return autoBackupEnabled;
    }

    public boolean isRepeatEnabled() {
        return repeatEnabled;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * Stores null as readily as an account, with no validation.
     */
    public void setSignInAccount(GoogleSignInAccount signInAccount) {
        this.signInAccount = signInAccount;
    }

    public void setBackupCheckReport(ArrayList backupCheckReport) {
        this.backupCheckReport = backupCheckReport;
    }

    public void setBackupDeleteReport(ArrayList backupDeleteReport) {
        this.backupDeleteReport = backupDeleteReport;
    }

    public void setBackupReport(ArrayList backupReport) {
        this.backupReport = backupReport;
    }

    public void setOptionsMenu(PopupMenu optionsMenu) {
        this.optionsMenu = optionsMenu;
    }

    public void setSortPopup(PopupWindow sortPopup) {
        this.sortPopup = sortPopup;
    }

    public void setCalendarViewMode(String calendarViewMode) {
        this.calendarViewMode = calendarViewMode;
    }

    public void setThemeColor(String themeColor) {
        this.themeColor = themeColor;
    }

    public void setCategoryPopup(ListPopupWindow categoryPopup) {
        this.categoryPopup = categoryPopup;
    }

    public void setColorPopup(ListPopupWindow colorPopup) {
        this.colorPopup = colorPopup;
    }

    public void setFolderPopup(ListPopupWindow folderPopup) {
        this.folderPopup = folderPopup;
    }

    public void setSkipLockOnReturn(boolean skipLockOnReturn) {
        this.skipLockOnReturn = skipLockOnReturn;
    }

    public void setNotificationsEnabled(boolean notificationsEnabled) {
        this.notificationsEnabled = notificationsEnabled;
    }

    public GoogleSignInAccount getSignInAccount() {
        return signInAccount;
    }

    public void setFilterPopup(PopupWindow filterPopup) {
        this.filterPopup = filterPopup;
    }

    public ArrayList getBackupCheckReport() {
        return backupCheckReport;
    }

    public void setBackupCheckDone(boolean backupCheckDone) {
        this.backupCheckDone = backupCheckDone;
    }

    public ArrayList getBackupDeleteReport() {
        return backupDeleteReport;
    }

    public void setReturnPage(String returnPage) {
        this.returnPage = returnPage;
    }

    public ArrayList getBackupReport() {
        return backupReport;
    }

    public void setDarkThemeEnabled(boolean darkThemeEnabled) {
        this.darkThemeEnabled = darkThemeEnabled;
    }

    public PopupMenu getOptionsMenu() {
        return optionsMenu;
    }

    public void setDriveBackupExists(boolean driveBackupExists) {
        this.driveBackupExists = driveBackupExists;
    }

    public PopupWindow getSortPopup() {
        return sortPopup;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public String getCalendarViewMode() {
        return calendarViewMode;
    }

    public void setVibrateEnabled(boolean vibrateEnabled) {
        this.vibrateEnabled = vibrateEnabled;
    }

    /**
     * Writes the default back into the field. After the first call with no theme set, themeColor
     * holds "indigo" and later calls skip the null branch. setThemeColor(null) brings the default
     * back on the next read.
     */
    public String getThemeColor() {
        if (themeColor == null) {
            themeColor = "indigo";
        }
        return themeColor;
    }

    public void setListViewMode(boolean listViewMode) {
        this.listViewMode = listViewMode;
    }

    public ListPopupWindow getCategoryPopup() {
        return categoryPopup;
    }

    public void setInterstitialAd(InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    public ListPopupWindow getColorPopup() {
        return colorPopup;
    }

    public void setPriorityPopup(ListPopupWindow priorityPopup) {
        this.priorityPopup = priorityPopup;
    }

    public ListPopupWindow getFolderPopup() {
        return folderPopup;
    }

    public void setAutoBackupEnabled(boolean autoBackupEnabled) {
        this.autoBackupEnabled = autoBackupEnabled;
    }

    public PopupWindow getFilterPopup() {
        return filterPopup;
    }

    public void setRepeatEnabled(boolean repeatEnabled) {
        this.repeatEnabled = repeatEnabled;
    }

    public String getReturnPage() {
        return returnPage;
    }

    public void setBackupDialog(ProgressDialog backupDialog) {
        this.backupDialog = backupDialog;
    }

    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public void setDeleteDialog(ProgressDialog deleteDialog) {
        this.deleteDialog = deleteDialog;
    }

    public ListPopupWindow getPriorityPopup() {
        return priorityPopup;
    }

    public void setSyncDialog(ProgressDialog syncDialog) {
        this.syncDialog = syncDialog;
    }

    public ProgressDialog getBackupDialog() {
        return backupDialog;
    }

    public void setLoadingDialog(ProgressDialog loadingDialog) {
        this.loadingDialog = loadingDialog;
    }

    public ProgressDialog getDeleteDialog() {
        return deleteDialog;
    }

    public void setImportDialog(ProgressDialog importDialog) {
        this.importDialog = importDialog;
    }

    public ProgressDialog getSyncDialog() {
        return syncDialog;
    }

    public void setRestoreDialog(ProgressDialog restoreDialog) {
        this.restoreDialog = restoreDialog;
    }

    public ProgressDialog getLoadingDialog() {
        return loadingDialog;
    }

    public void setRestoreReport(ArrayList restoreReport) {
        this.restoreReport = restoreReport;
    }

    public ProgressDialog getImportDialog() {
        return importDialog;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public ProgressDialog getRestoreDialog() {
        return restoreDialog;
    }

    /**
     * Any long is accepted, including negatives, with no range check.
     */
    public void setCalendarRangeStart(long calendarRangeStart) {
        this.calendarRangeStart = calendarRangeStart;
    }

    public ArrayList getRestoreReport() {
        return restoreReport;
    }

    public void setSignInClient(GoogleSignInClient signInClient) {
        this.signInClient = signInClient;
    }

    public long getCalendarRangeStart() {
        return calendarRangeStart;
    }

    public void setRepeatPopup(ListPopupWindow repeatPopup) {
        this.repeatPopup = repeatPopup;
    }

    public GoogleSignInClient getSignInClient() {
        return signInClient;
    }

    public void setDriveSyncReport(ArrayList driveSyncReport) {
        this.driveSyncReport = driveSyncReport;
    }

    public ListPopupWindow getRepeatPopup() {
        return repeatPopup;
    }

    public void setFontTypeface(Typeface fontTypeface) {
        this.fontTypeface = fontTypeface;
    }

    public ArrayList getDriveSyncReport() {
        return driveSyncReport;
    }

    public void setLanguagePopup(ListPopupWindow languagePopup) {
        this.languagePopup = languagePopup;
    }
}
