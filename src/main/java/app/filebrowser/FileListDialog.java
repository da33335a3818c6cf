/*
 * Shows a full-screen dialog that browses the app's external RemindNote files folder and its
 * subfolders, letting the user delete or share checked entries. A raw list, pathStack, holds
 * absolute paths of opened folders with the shown folder on top; the adapter is given the stack
 * and hands one back through folderChangeListener when a folder opens, while goUp pops it.
 * loadFiles rebuilds the listing and adapter for one folder, and the selection that delete and
 * share read comes from that adapter, so each reload replaces it. baseDir names the folder those
 * actions resolve file names against. A banner ad follows the fragment lifecycle, and an
 * interstitial is tried on dismiss.
 */
package app.filebrowser;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import model.FileItem;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;

import app.helper.AppHelper;
import app.helper.ThemeHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.ads.interstitial.InterstitialAd;

public class FileListDialog extends DialogFragment {

    RelativeLayout mainLayout;
    TextView titleView;
    FrameLayout topAdContainer;
    private AdManagerAdView adView;

    ImageButton closeButton;
    ImageButton deleteButton;
    ImageButton shareButton;
    ImageButton folderUpButton;
    TextView folderNameView;
    ListView filesList;
    TextView emptyView;
    View rootView;
    Bundle arguments;
    private InterstitialAd interstitialAd;
    RemindNoteApp app;

    ThemeHelper prefsHelper;
    AppHelper uiHelper;
    String toolbarTheme;

    Toolbar toolbar;

    /**
     * Absolute path of the folder last navigated to; it is null only on a fresh instance, which is
     * how onCreateView decides to seed pathStack with the root.
     */
    String currentPath;
    /**
     * The app's RemindNote external files folder; the up button image is chosen by whether the
     * shown folder equals this path.
     */
    String rootPath;
    /**
     * Folder that delete and share resolve names against, as baseDir + separator + name; it starts
     * at rootPath and is moved by goUp and by opening a non-root folder.
     */
    String baseDir;
    /**
     * Listing being built or shown; listFiles3 appends to this field, so it must be emptied before
     * each listing.
     */
    ArrayList<FileItem> files;
    /**
     * The list object the current adapter returns from getSelectedItems, or null when the shown
     * folder is empty; the button handlers tell these two cases apart.
     */
    ArrayList<FileItem> selectedFiles;
    /**
     * Raw list used as a stack of String paths; entries are cast back to String when read.
     */
    ArrayList pathStack;
    FileListAdapter fileAdapter;

    // loads the banner ad at the top of the dialog
    private void loadTopAd() {
        // adView is assigned here during onCreateView because onPause, onResume and onDestroyView
        // only touch it when it is non-null.
        adView = rootView.findViewById(R.id.adTopView);
        uiHelper.loadBottomAd(adView, topAdContainer, getActivity());
    }

    /**
     * Swaps the close, delete and share images for the dark toolbar; each button is null-checked,
     * so one missing from the layout is just skipped.
     */
    private void applyDarkTheme() {
        if (toolbarTheme.equals("DARK_MODE_TOOLBAR")) {
            if (closeButton != null)
                closeButton.setImageResource(2131230976);
            if (deleteButton != null)
                deleteButton.setImageResource(2131230902);
            if (shareButton != null)
                shareButton.setImageResource(2131230923);
        }
    }

    /**
     * Called from onCreateView after the buttons are looked up; a null button would make
     * setOnClickListener throw here.
     */
    private void setClickListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // getDialog is null when the fragment is not shown as a dialog, so there is no
                // window to dismiss in that case.
                if (getDialog() != null) {
                    getDialog().dismiss();
                } else {
                    onStop();
                }
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // null means the last load found an empty folder, while an empty list means
                // entries exist but none is selected; each case gets its own toast.
                if (selectedFiles != null) {
                    if (selectedFiles.size() > 0) {
                        // The list is captured now because loadFiles, run in the OK handler,
                        // replaces selectedFiles with the new adapter's list.
                        final ArrayList<FileItem> filesToDelete = selectedFiles;
                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.delete_perm)
                                .setMessage(R.string.alert_quest)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        deleteFiles(filesToDelete);
                                        // An empty stack gets the root pushed back so goUp and
                                        // later navigation have a top entry; the reload itself
                                        // lists baseDir, the folder deleteFiles just worked in.
                                        if (pathStack.size() != 0) {
                                            currentPath = (String) pathStack.get(pathStack.size() - 1);
                                        } else {
                                            currentPath = getActivity().getExternalFilesDir("RemindNote").getAbsolutePath();
                                            pathStack.add(currentPath);
                                        }
                                        loadFiles(baseDir, pathStack);
                                    }
                                })
                                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                        alertDialog.show();
                        uiHelper.styleDialog(alertDialog, getActivity(), true);
                    } else {
                        String toastText = getActivity().getResources().getString(R.string.no_files_selected_to_delete);
                        long delay = 5500;
                        uiHelper.showTimedToast(getActivity(), toastText, delay);
                    }
                } else {
                    String toastText = getActivity().getResources().getString(R.string.no_files_to_select);
                    long delay = 5500;
                    uiHelper.showTimedToast(getActivity(), toastText, delay);
                }
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (selectedFiles != null) {
                    if (selectedFiles.size() > 0) {
                        shareFiles(selectedFiles);
                    } else {
                        String toastText = getActivity().getResources().getString(R.string.no_files_selected_to_share);
                        long delay = 5500;
                        uiHelper.showTimedToast(getActivity(), toastText, delay);
                    }
                } else {
                    String toastText = getActivity().getResources().getString(R.string.no_files_to_select);
                    long delay = 5500;
                    uiHelper.showTimedToast(getActivity(), toastText, delay);
                }
            }
        });

    }

    /**
     * Pops the shown folder and lists the one beneath it. With [root, root/Notes], popping leaves
     * root on top, so currentPath and baseDir become root and the root image is set. With [root]
     * alone the pop empties the stack, currentPath stays as it was and that folder is listed
     * again; the next call finds the stack empty and pushes root.
     */
    private void goUp() {
        // 0 means we are already at the top level
        if (pathStack.size() == 0) {
            currentPath = getActivity().getExternalFilesDir("RemindNote").getAbsolutePath();
            pathStack.add(currentPath);
        } else {
            pathStack.remove(pathStack.size() - 1);
            if (pathStack.size() > 0) {
                currentPath = (String) pathStack.get(pathStack.size() - 1);
                baseDir = currentPath; // delete, share and onResume act on the folder shown
                if (rootPath.equals(currentPath)) {
                    folderUpButton.setImageResource(2131231051);
                } else {
                    folderUpButton.setImageResource(2131231052);
                }
            }
        }
        // indexOf is case-sensitive and finds the first match, so a path ending in
        // /files/RemindNote/Notes is shown as RemindNote/Notes; a path without that text would
        // make substring throw.
        folderNameView.setText(currentPath.substring(currentPath.indexOf("RemindNote")));
        loadFiles(currentPath, pathStack);
    }

    /**
     * Handed to each new adapter in loadFiles; it is assigned in onCreateView, before onResume
     * runs the first loadFiles, so the first adapter already receives it.
     */
    private FolderListener folderChangeListener;

    /**
     * Sends one file through the system chooser, doing nothing if the item is not checked.
     * FileProvider.getUriForFile needs the authority packageName + ".provider" to match a declared
     * provider whose paths cover the file, and throws IllegalArgumentException otherwise.
     */
    private void shareSingleFile(FileItem fileItem) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        if (fileItem.isChecked()) {
            String fileName = baseDir + File.separator + fileItem.getName();

            File eachFile = new File(fileName);
            Uri imageUri = FileProvider.getUriForFile(getActivity(),
                    getActivity().getApplicationContext().getPackageName() + ".provider",
                    eachFile);

            intent.putExtra(Intent.EXTRA_STREAM, imageUri);

            Intent sendIntent = new Intent(Intent.ACTION_CHOOSER);
            sendIntent.putExtra(Intent.EXTRA_INTENT, intent);
            // The read grant lets the app picked in the chooser open the content URI.
            sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            app.setSkipLockOnReturn(true);
            // Started from the host activity, so any result for request code 1 is delivered there
            // rather than to this fragment.
            getActivity().startActivityForResult(sendIntent, 1);
        }
    }

    /**
     * Collects content URIs for the checked items, then builds one ACTION_SEND_MULTIPLE per app
     * that handles mailto: links, each pinned to that app's package and carrying the same URIs,
     * subject and body.
     */
    private void shareMultipleFiles(ArrayList<FileItem> selectedFiles) {

        // array of files to share
        ArrayList<Uri> files = new ArrayList<Uri>();
        FileItem fileItem;

        for(int index = 0; index < selectedFiles.size(); index++)
        {
            fileItem = selectedFiles.get(index);
            if(fileItem.isChecked()){
                String fileName = baseDir + File.separator + fileItem.getName();
                File eachFile = new File(fileName);
                Uri imageUri = FileProvider.getUriForFile(getActivity(),
                        getActivity().getApplicationContext().getPackageName() + ".provider",
                        eachFile);
                files.add(imageUri);
            }
        }

        boolean emailAppAvailable = false;

        Intent shareIntent = null;

        // Verify that the intent will resolve to an activity
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        // Querying a mailto: SENDTO intent finds the installed email-capable activities without
        // launching any.
        List<ResolveInfo> activities = getActivity().getPackageManager().queryIntentActivities(emailIntent, 0);
        if (activities.size() > 0) {
            emailAppAvailable = true;
        }
        List<Intent> shareIntents = new ArrayList<Intent>();

        if (emailAppAvailable) {
            for (ResolveInfo resInfo : activities) {
                // extract the package name for one of the emails
                String packageName = resInfo.activityInfo.packageName;

                // Prepare an intent for the media, and set its package to the email app
                shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE).setPackage(packageName).setType("*/*");
                String emailBody = "Hi There ! " ;
                emailBody = emailBody + "\n\nPlease find attached files ";
                emailBody += "\n\n" + "Thanks And Regards";

                // Set other EMail Fields
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Shared file(s) with you - " + "\n");
                shareIntent.putExtra(Intent.EXTRA_TEXT, emailBody);

                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                shareIntents.add(shareIntent);
            }
        }

        // shareIntent is non-null only if the loop ran, in which case the chooser's main intent is
        // the one built for the last email app; otherwise a generic intent with no package lets
        // any app accepting multiple streams take it.
        if (shareIntent == null) {
            shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*");
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        }

        // Create a chooser that has the sharing functionality of all the apps
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, shareIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Choose A EMail App");
        chooserIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The email-app intents are offered as extra chooser entries; with no email apps the array
        // is empty.
        chooserIntent.putExtra(
                Intent.EXTRA_INITIAL_INTENTS,
                shareIntents.toArray(new Parcelable[shareIntents.size()]));

        app.setSkipLockOnReturn(true);
        // Request code 0 goes to the host activity, as in the single-file path.
        getActivity().startActivityForResult(chooserIntent, 0);

    }

    /**
     * The parameters shadow the baseDir and pathStack fields, so this lists the folder passed in
     * without moving the field; the adapter receives both plus folderChangeListener.
     */
    private void loadFiles(String baseDir, ArrayList pathStack) {

        // Emptying files first matters because listFiles3 appends to this field rather than to a
        // fresh list.
        files = new ArrayList<>();

        files = listFiles3(baseDir);
        if (files.size() != 0) {
            filesList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            fileAdapter = new FileListAdapter(getActivity(), R.layout.file_item_list_adapter, files, folderChangeListener, baseDir, pathStack);
            // Selection is read from the adapter built on each load, so delete and share act on
            // the current listing. An empty folder builds no adapter and clears selectedFiles.
            selectedFiles = fileAdapter.getSelectedItems();
            filesList.setAdapter(fileAdapter);
            filesList.setFocusable(false);
        } else {
            // if there are no files, just show a message that the list is empty
            filesList.setVisibility(View.GONE);
            selectedFiles = null;
            emptyView.setText(R.string.no_files);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes each checked item named under baseDir. File.delete returns false instead of throwing
     * for an entry it cannot remove and fails on a non-empty folder, so such entries stay and
     * reappear on the reload.
     */
    public void deleteFiles(ArrayList<FileItem> selectedFiles) {
        FileItem fileItem;

        for(int index = 0; index < selectedFiles.size(); index++) {
            fileItem = selectedFiles.get(index);
            if(fileItem.isChecked()) {
                String fileName = baseDir + File.separator + fileItem.getName();
                File eachFile = new File(fileName);
                eachFile.delete();
            }
        }
    }

    /**
     * Adds a FileItem with name, modified time, size and folder flag for each visible, readable
     * entry, appending to the files field and returning it. listFiles returns null when path is
     * not a readable directory, leaving the list as it was.
     */
    public ArrayList listFiles3(String path) {
        String rootFolder = path;
        File f = new File(rootFolder);
        File listFiles[] = f.listFiles();
        if (listFiles != null) {
            for (int i = 0; i < listFiles.length; i++) {
                File listFile = listFiles[i];
                if (!listFile.isHidden() && listFile.canRead()) {
                    FileItem fileItem = new FileItem();
                    fileItem.setName(listFile.getName());
                    fileItem.setLastModified(listFile.lastModified());
                    // File.length is unspecified for a folder, so the size only means something
                    // for files.
                    fileItem.setSize(listFile.length());

                    if (listFile.isDirectory()) {
                        //yes it is a folder
                        fileItem.setDirectory(true);
                    } else {
                        //no it is a file
                        fileItem.setDirectory(false);
                    }
                    files.add(fileItem);
                }
            }
        }

        return files;
    }

    /**
     * Exactly one item takes the single-file chooser and any other count takes the multi-file
     * path; the share button only calls this with at least one.
     */
    public void shareFiles(ArrayList<FileItem> selectedFiles) {
        if (selectedFiles.size() == 1) {
            shareSingleFile(selectedFiles.get(0));
        } else {
            shareMultipleFiles(selectedFiles);
        }
    }

    /**
     * Runs from onDismiss, so each close of the dialog tries it; when the app holds no
     * interstitial nothing else happens.
     */
    public void showInterstitialAd() {
        interstitialAd = app.getInterstitialAd();
        if (interstitialAd != null) {
            app.setNotificationsEnabled(true);
            uiHelper.showInterstitial(getActivity(), interstitialAd);
            uiHelper.scheduleAdFreePeriod(getActivity(), "stop_interstitial_ad_till");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setStyle must run before the dialog is created, hence onCreate; the cast requires the
        // application class to be RemindNoteApp.
        super.onCreate(savedInstanceState);

        prefsHelper = new ThemeHelper(getActivity());
        uiHelper = new AppHelper(getActivity());
        app = (RemindNoteApp) getActivity().getApplicationContext();

        int style = DialogFragment.STYLE_NO_FRAME, theme = getTheme();
        setStyle(style, theme);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views are looked up first because setClickListeners and applyDarkTheme use them;
        // rootPath, baseDir and a new pathStack are reset on every view creation.
        rootView = inflater.inflate(R.layout.show_file_list_dialog, container, false);
        mainLayout = rootView.findViewById(R.id.rlMainLayout);
        toolbar = getActivity().findViewById(R.id.appToolbar);

        arguments = getArguments();

        filesList = (ListView) rootView.findViewById(R.id.lvFiles);
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        closeButton = (ImageButton) rootView.findViewById(R.id.ibClose);
        deleteButton = (ImageButton) rootView.findViewById(R.id.ibDelete);
        shareButton = (ImageButton) rootView.findViewById(R.id.ibShare);
        folderUpButton = (ImageButton) rootView.findViewById(R.id.ibFolderUp);
        folderNameView = (TextView) rootView.findViewById(R.id.tvFolderName);
        emptyView = (TextView) rootView.findViewById(R.id.tvEmpty);
        emptyView.setVisibility(View.GONE);
        topAdContainer = rootView.findViewById(R.id.fl_ad_top);
        topAdContainer.setVisibility(View.GONE);
        toolbarTheme = app.getToolbarType();

        uiHelper.applyViewBackground(mainLayout);
        uiHelper.resetNavItemColors(getActivity());

        // Given arguments must hold a Folder value, since a missing one makes equals throw on
        // null; values other than Exported and Scanned leave the title unset here.
        if(arguments != null) {
            if(arguments.get("Folder").equals("Exported"))
            {
                titleView.setText(getActivity().getResources().getString(R.string.exported_files_title));
            }
            else if(arguments.get("Folder").equals("Scanned")) {
                titleView.setText(getActivity().getResources().getString(R.string.file_explorer_page_title));
            }
        }
        else
        {
            titleView.setText(getActivity().getResources().getString(R.string.file_explorer_page_title));
        }


        setClickListeners();

        loadTopAd();

        rootPath = getActivity().getExternalFilesDir("RemindNote").getAbsolutePath();
        baseDir = getActivity().getExternalFilesDir("RemindNote").getAbsolutePath();
        pathStack = new ArrayList();
        folderNameView.setText(rootPath.substring(rootPath.indexOf("RemindNote")));

        // If the view is rebuilt on a kept instance, currentPath is set and the new stack stays
        // empty; goUp's empty-stack branch then restores root.
        if (currentPath == null) {
            currentPath = getActivity().getExternalFilesDir("RemindNote").getAbsolutePath();
            pathStack.add(currentPath);
        }
        folderNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goUp();
            }
        });

        folderUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goUp();

            }
        });

        // this is the callback from the fileAdapter to load the list of files
        // for the new folder the user has selected
        folderChangeListener = new FolderListener() {
            // Adopts the adapter's stack. Opening a non-root folder moves baseDir and relists it;
            // for the root path only the up image and label change, with no reload and baseDir
            // left as is.
            public void onFolderOpened(String path, ArrayList pathStack) {
                FileListDialog.this.pathStack = pathStack;
                if (rootPath.equals(path)) {
                    folderUpButton.setImageResource(2131231051);
                } else {
                    folderUpButton.setImageResource(2131231052);
                    baseDir = path;
                    loadFiles(baseDir, FileListDialog.this.pathStack);
                }

                folderNameView.setText(baseDir.substring(baseDir.indexOf("RemindNote")));
            }

        };

        if (toolbarTheme.equals("DARK_MODE_TOOLBAR")) {
            applyDarkTheme();
        }

        // The dialog opens at rootPath, so the root image is the starting one.
        folderUpButton.setImageResource(2131231051);

        return rootView;

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The interstitial is attempted before super.onDismiss tears the dialog down.
        showInterstitialAd();
        super.onDismiss(dialog);
    }

    @Override
    public void onPause() {
        // The banner is paused before super.onPause, mirroring the resume in onResume.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();

        // The ad container hidden in onCreateView becomes visible on the first resume.
        if(topAdContainer.getVisibility() != View.VISIBLE) {
            topAdContainer.setVisibility(View.VISIBLE);
        }

        if (adView != null) {
            adView.resume();
        }

        // The listing is reloaded from baseDir on each resume, so changes made while away, such as
        // after returning from the share chooser, show up.
        loadFiles(baseDir, pathStack);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // super.onStart shows the dialog, so its window exists here; MATCH_PARENT both ways makes
        // it full-screen.
        Dialog dialog = getDialog();
        if (dialog != null)
        {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);

        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // adView is nulled after destroy so the null checks skip it from then on.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroyView();
    }

}
