/*
 * Captures a photo with the device camera and saves it as a JPEG or a single-page PDF in the app's
 * external "RemindNote/Scanned" folder, then lets the user preview, open, share, delete or list
 * the saved scans. The capture click builds a base file name, asks before overwriting, and
 * launchCamera points the camera at a temp JPEG and fixes savedPath from the checked radio button.
 * onActivityResult then decodes the temp image into scannedBitmap, shows it, and writes the output
 * file; request 100 instead fills the file name from speech. Share, preview-open and delete all
 * read the shared savedFile, savedPath and radio state, so they only act on a file after a capture
 * has completed.
 */
package app.filebrowser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;

import app.helper.AppConstants;
import app.helper.AppHelper;
import app.helper.BitmapDecoder;
import app.helper.DeviceHelper;
import app.helper.ThemeHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Registers itself as click listener for the delete, speak, share, show-files and capture buttons
 * and as focus listener for the file name field; onClick dispatches on the view id.
 */
public class ScanShareFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener{
    View rootView;
    RemindNoteApp app;
    Toolbar toolbar;
    ImageView previewImage, clearTextImage;
    EditText fileNameEdit;
    RadioButton radioJpeg, radioPdf;
    Button shareButton, showFilesButton, captureButton;
    ImageButton deleteButton, speakButton;
    TextView statusText;
    /**
     * Written only by the PDF draw listener, which opens, writes and closes it within one draw
     * callback.
     */
    OutputStream outputStream;
    /**
     * Kept in a field so onDestroy can detach a PDF listener that has not fired yet.
     */
    ViewTreeObserver.OnDrawListener drawListener;
    Uri fileUri;
    /**
     * tempFile is the camera's output target; savedFile is the final JPEG or PDF that share,
     * preview-open and delete act on.
     */
    File tempFile, savedFile;
    /**
     * fileBaseName is set by the capture click and read by launchCamera; defaultStatus is the
     * status text restored when a capture is cancelled.
     */
    String tempPath, savedPath, defaultStatus = "", statusMessage = "", fileBaseName;
    String typedName;
    FragmentManager fragmentManager;
    /**
     * Survives view recreation while the fragment instance is kept, so onCreateView can restore
     * the preview and buttons from it.
     */
    Bitmap scannedBitmap = null;
    AppHelper appHelper;
    DeviceHelper menuHelper;
    ProgressDialog progressDialog;
    AdManagerAdView adView;
    RelativeLayout rootLayout;
    ThemeHelper toolbarHelper;
    String themeMode;
    /**
     * Built in onCreateView, attached in onResume and detached in onPause, so it only runs while
     * the fragment is resumed.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // Rebuilds appHelper from the attached activity, replacing the instance created in
        // onCreate.
        appHelper = new AppHelper(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 100 is the speech recognizer started by startVoiceInput, and request 0 is the
        // camera started by launchCamera; any other code falls through.
        switch(requestCode){
            case 100: {
                // Both a success code and a non-null intent are needed, because the results list
                // is read from the intent.
                boolean returnResult = resultCode == Activity.RESULT_OK && null != intent;
                if (returnResult) {
                    ArrayList<String> result = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                        // Only the first recognition candidate is used, trimmed, as the new file
                        // name.
                        String voiceText = result.get(0);
                        if(voiceText != null) {
                         fileNameEdit.setText(voiceText.trim());
                    }else{
                            appHelper.showTimedToast(getActivity(), getActivity().getResources().getString(R.string.voice_text_fail), 5500L);
                        }
                }
                break;
            }
            case 0:{
                if(resultCode == Activity.RESULT_OK){
                    // The same decoded bitmap feeds both the preview and the JPEG output;
                    // BitmapDecoder receives the target width 595 and height 842.
                    scannedBitmap = new BitmapDecoder().decodeSampled(tempPath, 595, 842);
                    previewImage.setVisibility(View.VISIBLE);
                    previewImage.setImageBitmap(scannedBitmap);
                    deleteButton.setVisibility(View.VISIBLE);
                    // savedPath is null only if launchCamera has never run in this fragment
                    // instance.
                    if (savedPath != null) {
                        //for pdf files use pdfdocument class and print services
                        if(radioPdf.isChecked()){
                            savedFile = new File(savedPath);
                            // The PDF is not written here: renderPdfOnDraw waits for the next draw
                            // of previewImage, which was just made visible with the new bitmap, so
                            // the status text below appears before the file exists.
                            renderPdfOnDraw();
                            // The PDF comes from the preview drawing, so the temp JPEG is no
                            // longer needed; the later delete at the end of this case then finds
                            // no file and only returns false.
                            tempFile.delete();
                            statusMessage = "Saved as Pdf , "+ getActivity().getResources().getString(R.string.image_view_text);
                            shareButton.setVisibility(View.VISIBLE);
                            statusText.setText(statusMessage);
                        //for image files use fileoutputstream and compress
                        }else if(radioJpeg.isChecked()){
                            savedFile = new File(savedPath);
                            FileOutputStream fos;
                            boolean jpegSaved = false;
                            try {
                                fos = new FileOutputStream(savedFile);
                                // Quality 100 is the highest JPEG quality; jpegSaved becomes true
                                // only if compress, flush and close all complete without an
                                // exception.
                                scannedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                fos.flush();
                                fos.close();
                                jpegSaved = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (jpegSaved) {
                                statusMessage = "Saved as Jpeg , "+ getActivity().getResources().getString(R.string.image_view_text);
                                shareButton.setVisibility(View.VISIBLE);
                                statusText.setText(statusMessage);
                            } else {
                                appHelper.showTimedToast(getActivity(), getActivity().getResources().getString(R.string.error_try_again), 5500L);
                            }
                        }else{
                            String toastMessage = getActivity().getResources().getString(R.string.select_file_type);
                            appHelper.showTimedToast(getActivity(), toastMessage, 5500L);
                            // Returns before the temp-file cleanup at the end of this case, so the
                            // temp JPEG stays on disk.
                            return;
                        }
                    }else{
                        appHelper.showTimedToast(getActivity(), getActivity().getResources().getString(R.string.error_try_again), 5500L);
                    }
                }else{
                    // A cancelled capture clears the name and restores the default status, but
                    // leaves any earlier preview and savedFile untouched.
                    fileNameEdit.setText("");
                    String toastMessage = getActivity().getResources().getString(R.string.scan_not_saved);
                    appHelper.showTimedToast(getActivity(), toastMessage, 5500L);
                    statusText.setText(defaultStatus);
                }
                //delete the temporary file from the temp dir
                if(tempFile != null){
                    // Runs for both a saved and a cancelled capture, so the temp folder keeps no
                    // finished scans.
                    tempFile.delete();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_scan_share, container, false);
        rootLayout = (RelativeLayout)rootView.findViewById(R.id.rlMainLayout);
        // The ad view and toolbar are looked up in the hosting activity's layout, not in this
        // fragment's inflated view.
        adView = (AdManagerAdView)getActivity().findViewById(R.id.adBottomView);
        toolbar = (Toolbar) getActivity().findViewById(R.id.appToolbar);
        //Set title bar
        toolbar.setTitle(getActivity().getResources().getString(R.string.scan_page_title));
        if (app == null) {
            app = (RemindNoteApp)getActivity().getApplicationContext();
        }
        // Compared below against "DARK_MODE_TOOLBAR" to decide whether the dark icon set is
        // applied.
        themeMode = app.getToolbarType();
        if (app == null) {
            app = (RemindNoteApp)getActivity().getApplicationContext();
        }
        // The loading dialog is owned by the application object and reused when listing files.
        progressDialog = app.getLoadingDialog();
        fileNameEdit = (EditText)rootView.findViewById(R.id.etFN);
        fileNameEdit.setOnFocusChangeListener(this);
        statusText = (TextView)rootView.findViewById(R.id.tvImageViewText);
        previewImage = (ImageView)rootView.findViewById(R.id.ivScan);
        clearTextImage = (ImageView)rootView.findViewById(R.id.ivClearText);
        deleteButton = (ImageButton)rootView.findViewById(R.id.ibDelete);
        deleteButton.setVisibility(View.GONE);
        // Saved so a cancelled capture in onActivityResult can put this text back.
        defaultStatus = getActivity().getResources().getString(R.string.choose_file_type);
        statusText.setText(defaultStatus);
        speakButton = (ImageButton) rootView.findViewById(R.id.ibSpeakFileName);
        radioJpeg = (RadioButton)rootView.findViewById(R.id.rbJpeg);
        radioPdf = (RadioButton)rootView.findViewById(R.id.rbPdf);
        shareButton = (Button)rootView.findViewById(R.id.bShare);
        showFilesButton = (Button)rootView.findViewById(R.id.bShowFiles);
        captureButton = (Button) rootView.findViewById(R.id.bCaptureImage);

        //apply theme background & dark icons
        appHelper.applyViewBackground(rootLayout);
        if (themeMode.equals("DARK_MODE_TOOLBAR")) {
            applyDarkIcons();
        }

        // INVISIBLE keeps the share button's space in the layout, unlike GONE used for the delete
        // button.
        shareButton.setVisibility(View.INVISIBLE);
        deleteButton.setOnClickListener(this);
        speakButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        showFilesButton.setOnClickListener(this);
        captureButton.setOnClickListener(this);
        clearTextImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fileNameEdit.setText("");
            }
        });
        // Tapping the preview opens savedFile in another app through a content uri; getUriForFile
        // throws if no FileProvider is set up for the package name plus ".provider" or the file
        // lies outside its configured paths.
        previewImage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(savedFile!=null && savedFile.exists()){
                    Uri fileUri = FileProvider.getUriForFile(getActivity(),
                            getActivity().getApplicationContext().getPackageName() + ".provider",
                            savedFile);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The MIME type follows the saved path's extension rather than the radio
                    // buttons, so it stays correct even if the user changed the type after saving.
                    if(savedPath.contains(".pdf")){
                        intent.setDataAndType(fileUri, "application/pdf");
                    }else{
                        intent.setDataAndType(fileUri, "image/*");
                    }
                    // launchChooser returns false only when starting the chooser throws
                    // ActivityNotFoundException.
                    boolean intentLaunched = launchChooser(intent);
                    //if intentLaunched result is false, then no app is available
                    if(!intentLaunched){
                        String toastMessage = getActivity().getResources().getString(R.string.download_image_pdf_viewer);
                        appHelper.showTimedToast(getActivity(), toastMessage, 5500L);
                    }
                }
            }
        });
        fileNameEdit.setFocusable(true);
        fileNameEdit.requestFocus();
        //If the bitmap is null, clear the preview image and hide the delete & share button
        if(scannedBitmap == null){
            previewImage.setVisibility(View.GONE);
            fileNameEdit.setText("");
            deleteButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.INVISIBLE);
        }else{
            //else , set the bitmap to the image view, show the delete & share button
            previewImage.setVisibility(View.VISIBLE);
            previewImage.setImageBitmap(scannedBitmap);
            deleteButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
        }
        //used to listen to main view's visibility changes
        createLayoutListener();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Detaches a PDF draw listener that has not fired, so it cannot write a file after the
        // fragment is gone.
        if(previewImage.getViewTreeObserver().isAlive()){
            previewImage.getViewTreeObserver().removeOnDrawListener(drawListener);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Every non-EditText click hides the soft keyboard before the id switch runs.
        if (view instanceof EditText) {
            // Do nothing
        }
        else {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            try {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        switch(view.getId()){
            case R.id.ibDelete:{
                // Deletion asks for confirmation first; only the positive button calls resetScan,
                // which removes the saved file.
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.delete_file).
                        setIcon(R.mipmap.ic_launcher)
                        .setMessage(R.string.alert_quest)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                resetScan();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                alertDialog.show();
                // Styling is applied after show(), because an AlertDialog creates its buttons only
                // when it is shown.
                appHelper.styleDialog(alertDialog, getActivity(), true);
                break;
            }
            case R.id.ibSpeakFileName: {
                startVoiceInput("filename");
                break;
            }
            case R.id.bShowFiles:{
                // Makes sure the app folders exist before the file list reads them.
                appHelper.createAppDirs(getActivity());
                boolean isAdExpired = appHelper.isAdFreePeriodOver(getActivity(), "stop_interstitial_ad_till");
                boolean notSuppressed = appHelper.isInitialAdFreeOver(getActivity());
                // An interstitial is loaded only when both the ad-free period has run out and the
                // initial ad-free period is over.
                if(isAdExpired){
                    if(notSuppressed) {
                        appHelper.loadInterstitialAd(getActivity());
                    }
                }
                //display the loading dialog first
                if (progressDialog != null) {
                    String loadingMessage = getResources().getString(R.string.get_files);
                    progressDialog.setMessage(loadingMessage);
                    progressDialog.show();
                }
                showFileList();
                //close the progress dialog from a background thread
                dismissProgressAsync();
                break;
            }
            case R.id.bShare:{
                Intent intent = new Intent(Intent.ACTION_SEND);
                // The MIME type comes from the radio buttons; if neither is checked, no type is
                // set on the intent.
                if(radioJpeg.isChecked()) {
                    intent.setType("image/*");
                }else if(radioPdf.isChecked()){
                    intent.setType("application/pdf");
                }
                //create a pointer to the file path
                File file = new File(savedPath);
                Uri fileURI = null;
                //if file exists, get the uri basepath
                if (file.exists()) {
                    file.getAbsoluteFile();
                    fileURI = FileProvider.getUriForFile(getActivity(),
                            getActivity().getApplicationContext().getPackageName() + ".provider",
                            file);
                }
                if(fileURI != null){
                    intent.putExtra(Intent.EXTRA_STREAM, fileURI);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // setSkipLockOnReturn(true) is set before each launch of another app's
                    // activity in this fragment.
                    app.setSkipLockOnReturn(true);
                    startActivity(Intent.createChooser(intent, "Share File using"));
                }else{
                    String message = getActivity().getResources().getString(R.string.not_captured_to_share);
                    appHelper.showTimedToast(getActivity(), message, 5500L);
                }
                break;
            }
            case R.id.bCaptureImage: {
                // Only the first entry of AppConstants.cameraPermission is checked; when it is not
                // granted, a permission dialog is shown with request code 1 and no capture starts.
                int permResult = ContextCompat.checkSelfPermission(getActivity(), AppConstants.cameraPermission[0]);
                if(permResult == PackageManager.PERMISSION_GRANTED){
                    appHelper.createAppDirs(getActivity());
                    //check if user has entered file name
                    if(!fileNameEdit.getText().toString().equals("")){
                        typedName = fileNameEdit.getText().toString().trim();
                        fileBaseName = typedName.replaceAll(" ", "_");
                        fileNameEdit.setText(fileBaseName);
                    }else{
                        // auto generate name
                        Calendar calendar = Calendar.getInstance();
                        int year = calendar.get(Calendar.YEAR);
                        int month = calendar.get(Calendar.MONTH)+1;
                        int day = calendar.get(Calendar.DAY_OF_MONTH);
                        int hour = calendar.get(Calendar.HOUR_OF_DAY);
                        int minute = calendar.get(Calendar.MINUTE);
                        int second = calendar.get(Calendar.SECOND);
                        // The timestamp parts are joined without zero padding, so a single-digit
                        // month, day, hour, minute or second adds just one digit to the name.
                        fileBaseName = "SCAN"+year+month+day+hour+minute+second;
                        fileBaseName = fileBaseName.replaceAll(" ", "_");
                        fileNameEdit.setText(fileBaseName);
                    }
                    // The check uses the extension of the currently checked type, so an existing
                    // JPEG with this name doesn't trigger the prompt when PDF is selected.
                    boolean exists = fileExists(fileBaseName);
                    String alertMessage = getResources().getString(R.string.file_exists_overwrite);
                    if(exists) {
                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.overwrite).
                                setIcon(R.mipmap.ic_launcher)
                                .setMessage(alertMessage)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Confirming the overwrite starts the camera; the old file
                                        // is replaced only when the new capture is saved in
                                        // onActivityResult.
                                        launchCamera();
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                        alertDialog.show();
                        appHelper.styleDialog(alertDialog, getActivity(), true);
                    }
                    else{
                        launchCamera();
                    }
                }else{
                    String permissionText = getResources().getString(R.string.need_perm_text, "CAMERA");
                    appHelper.showPermissionDialog(getActivity(), permissionText, AppConstants.cameraPermission, 1, false);
                }
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helpers are created here, before onCreateView uses them.
        appHelper = new AppHelper(getActivity());
        menuHelper = new DeviceHelper(getActivity());
        toolbarHelper = new ThemeHelper(getActivity());
        // The application object is cast to the app's own class, which provides the toolbar type,
        // the loading dialog and the skip-lock flag.
        app = (RemindNoteApp)getActivity().getApplicationContext();
        //set this flag to display menu items specific to this frag
        setHasOptionsMenu(true);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus on an EditText shows the keyboard; any other focus change, including the
        // field losing focus, hides it.
        if (v instanceof EditText && hasFocus) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            try {
                imm.showSoftInput(v, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            try {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        // Paired with the add in onResume, so the listener is never attached twice.
        if(layoutListener != null && rootView.getViewTreeObserver().isAlive()){
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Every item is hidden first, then menuHelper applies its own visibility, and
        // add_note_event is forced visible last, overriding both.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.setVisible(false);
        }
        menuHelper.showMenuItems(menu);
        //finally show the required items
        menu.findItem(R.id.add_note_event).setVisible(true);
    }

    @Override
    public void onResume(){
        super.onResume();
        if (app == null) {
            app = (RemindNoteApp)getActivity().getApplicationContext();
        }
        //apply toolbar theme
        if(toolbar != null){
            // The toolbar theme and background are re-applied on each resume.
            toolbarHelper.applyToolbarTheme(getActivity(), toolbar);
            appHelper.applyToolbarBackground(getActivity(), toolbar);
        }
        // Marks the scan entry as checked in the navigation drawer.
        appHelper.setNavCheckedItem(getActivity(), R.id.nav_scan);
        // Reattaches the keyboard listener removed in onPause.
        if(layoutListener != null && rootView.getViewTreeObserver().isAlive()){
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    //check if file exists
    private boolean fileExists(String fileNamePath){
        String path = "";
        if(radioJpeg.isChecked()){
            path = getActivity().getExternalFilesDir("RemindNote/Scanned")+ File.separator+fileNamePath+".jpeg";
        }else if(radioPdf.isChecked()){
            path = getActivity().getExternalFilesDir("RemindNote/Scanned")+ File.separator+fileNamePath+".pdf";
        }
        File file = new File(path);
        return file.exists();
    }

    /*
    *register a draw listener when it is called, the method can access the draw graphic context of the canvas in the PrintedPdfDocument
    *Note: this is called only after the previewImage has been drawn
    */
    private void renderPdfOnDraw(){
        // The PDF is written from what the preview view draws, not from the temp file. The
        // listener removes itself after the first write, so a later capture keeps its own file.
        drawListener = new ViewTreeObserver.OnDrawListener() {
            public void onDraw() {
                PrintAttributes.Builder attr = new PrintAttributes.Builder();
                // A4 color at 300 by 300 dpi with no margins configures the PrintedPdfDocument,
                // but the page itself uses the explicit PageInfo size below.
                attr.setColorMode(PrintAttributes.COLOR_MODE_COLOR).setMediaSize(PrintAttributes.MediaSize.ISO_A4);
                    PrintAttributes attributes = attr.setResolution(new PrintAttributes.Resolution("rnscan", "print", 300, 300)).setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
                    PdfDocument pdfDocument = new PrintedPdfDocument(getActivity(), attributes);
                int width = previewImage.getWidth();
                int height = previewImage.getHeight();
                // The preview's pixel width and height become the page size, and 1 is the page
                // number of the single page.
                PdfDocument.PageInfo myPageInfo = new PdfDocument.PageInfo.Builder(width, height, 1).create();
                PdfDocument.Page page = pdfDocument.startPage(myPageInfo);
                // The ImageView renders its current bitmap straight onto the PDF page canvas.
                previewImage.draw(page.getCanvas());
                pdfDocument.finishPage(page);
                outputStream = null;
                try {
                    outputStream = new FileOutputStream(savedFile);
                    pdfDocument.writeTo(outputStream);
                    outputStream.close();
                } catch (IOException e) {
                        // On a write failure the stream is closed quietly and a toast is shown;
                        // savedFile may be left partly written.
                        if (outputStream != null) {
                            try { outputStream.close(); } catch (IOException ignored) { }
                        }
                        appHelper.showTimedToast(getActivity(), "Error generating file", 5500L);
                } finally {
                    // The document is closed whether or not writing succeeded.
                    pdfDocument.close();
                    final ViewTreeObserver.OnDrawListener self = this;
                    // Removal is posted to run after the current draw pass, because a
                    // ViewTreeObserver does not allow changing draw listeners from inside onDraw;
                    // this keeps the listener one-shot.
                    previewImage.post(new Runnable() { public void run() { previewImage.getViewTreeObserver().removeOnDrawListener(self); } });
                }
            }};
        // If the observer is no longer alive, no listener is added, no PDF is written, and a toast
        // asks for a reload.
        if(previewImage.getViewTreeObserver().isAlive()){
            previewImage.getViewTreeObserver().addOnDrawListener(drawListener);
        }else{
            appHelper.showTimedToast(getActivity(), getActivity().getResources().getString(R.string.error_reload), 5500L);
        }
    }

    //resets the scan view components like previewimage,shareButton etc
    private void resetScan(){
        // delete the file from the system
        scannedBitmap = null;
        // Clears the preview first, so the ImageView stops showing the scan before the file is
        // deleted.
        previewImage.setImageBitmap(scannedBitmap);
        // savedFile is deleted only when one of the two types is checked; both branches do the
        // same thing.
        if(radioPdf.isChecked()){
            if(savedFile!=null && savedFile.exists()){
                savedFile.delete();
            }
        }else if(radioJpeg.isChecked()){
            if(savedFile!=null && savedFile.exists()){
                savedFile.delete();
            }
        }
        previewImage.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        // savedPath is not cleared, so a share afterwards finds no file and shows the "not
        // captured" toast.
        statusMessage = getString(R.string.choose_file_type);
        statusText.setText(statusMessage);
        shareButton.setVisibility(View.INVISIBLE);
        fileNameEdit.setText("");
    }
    //helper method to display the selection menu for file types compatible with selected
    private boolean launchChooser(Intent intentForActivity){
        try{
            // The skip flag is set before the launch attempt, so it stays set even when no app is
            // found.
            app.setSkipLockOnReturn(true);
            //This will display the Choose chooser
            Intent chooser = Intent.createChooser(intentForActivity, "Select App to Open the File:");
            getActivity().startActivity(chooser);
            return true;
        }catch(android.content.ActivityNotFoundException ex) {
            // Returning false lets the preview click handler tell the user to install a viewer.
            return false;}
    }

    //starts voice input with the required intent extras
    private void startVoiceInput(String textMessage) {
        //define ACTION_RECOGNIZE_SPEECH extra
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // Free-form recognition in the device's default locale, with a custom prompt string.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speech_prompt));
        //start the activity, report a toast if the api is not supported
        try {
            // Only the "filename" request starts recognition; its result comes back in
            // onActivityResult under request code 100.
            if (textMessage.equals("filename")) {
                app.setSkipLockOnReturn(true);
                startActivityForResult(intent, 100);
            }
        } catch (ActivityNotFoundException a) {
            String toastMessage = getActivity().getResources().getString(R.string.speech_not_supported);
            appHelper.showTimedToast(getActivity(), toastMessage, 5500L);
        }
    }

    //Styles the all non- textview icons when DARK mode is enabled
    private void applyDarkIcons() {
        // The caller already checks themeMode; this method checks it again and also null-checks
        // each view, so it runs only after the views are found.
        if (themeMode.equals("DARK_MODE_TOOLBAR")) {
            if(deleteButton != null){
                deleteButton.setImageResource(2131231011);
            }
            if(speakButton != null){
                speakButton.setImageResource(2131231134);
            }
            if(captureButton != null){
                // Sets only the top compound drawable; 0 leaves the left, right and bottom slots
                // empty.
                captureButton.setCompoundDrawablesWithIntrinsicBounds(0,2131230974, 0, 0);
            }
            if(showFilesButton != null){
                showFilesButton.setCompoundDrawablesWithIntrinsicBounds(0,2131231341, 0, 0);
            }
            if(shareButton != null){
                shareButton.setCompoundDrawablesWithIntrinsicBounds(0,2131231339, 0, 0);
            }
            if(clearTextImage != null){
                clearTextImage.setImageResource(2131230994);
            }
        }
    }

    //creates a layout listener to detect the view state after new layout calculations
    private void createLayoutListener(){
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // The visible frame shrinks when the soft keyboard opens, so the gap between the
                // root height and the frame bottom approximates the keyboard height.
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int screenHeight = rootView.getRootView().getHeight();
                double keypadHeight = screenHeight - r.bottom;
                // A gap over 15% of the root height counts as a keyboard and hides the ad; for
                // example, with a 2000 px root and a frame bottom of 1200, the gap is 800, which
                // is over 300, so the ad is hidden.
                if (keypadHeight > screenHeight * 0.15) {
                    adView.setVisibility(View.GONE);
                }
                else {
                    //keypad not shown
                    if(keypadHeight < screenHeight * 0.15){
                        adView.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
    }

    private void showFileList(){
        //create a new instance of the fragment to pass the folder name
        Bundle arguments = new Bundle();
        // The list dialog receives "Scanned" under the key "Folder".
        arguments.putString("Folder", "Scanned");
        fragmentManager = getActivity().getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Looks for an earlier list dialog by the same tag that show() uses below.
        Fragment prev = getFragmentManager().findFragmentByTag("fileListDialog");
        if (prev != null) {
            transaction.remove(prev);
        }
        //Explicitly create a new Fragment
        FileListDialog postDialog = new FileListDialog();
        postDialog.setArguments(arguments);
        // show() adds and commits the dialog with the activity's fragment manager under the tag
        // "fileListDialog".
        postDialog.show(fragmentManager, "fileListDialog");
    }

    // use the default camera to take the picture, the file is initially saved to a temp location with jpeg extn,
    // it is later re configured to pdf/jpeg based on the file type selected
    private void launchCamera(){
        // The temp JPEG uses the same base name as the final file, but it sits in
        // "RemindNote/Temp", so an existing scan is not overwritten until it is saved.
        String externalRootFolderPath = getActivity().getExternalFilesDir("RemindNote/Temp")+File.separator;
        tempPath = externalRootFolderPath + fileBaseName + ".jpeg";
        tempFile = new File(tempPath);
        fileUri = FileProvider.getUriForFile(getActivity(),
                getActivity().getApplicationContext().getPackageName() + ".provider",
                tempFile);
        // Gives the named camera package write access to the content uri so it can store the photo
        // there.
        getActivity().grantUriPermission("com.android.camera", fileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Intent photoCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT set, the camera writes the full-size photo to the temp file, which
        // onActivityResult then reads through tempPath.
        photoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        // savedPath is fixed here, before the camera opens; if PDF isn't checked, JPEG is checked
        // so onActivityResult always finds one type selected.
        if (radioPdf.isChecked()) {
            savedPath = getActivity().getExternalFilesDir("RemindNote/Scanned")+File.separator+fileBaseName+".pdf";
        }else{
            //default scan file type is jpeg
            radioJpeg.setChecked(true);
            savedPath = getActivity().getExternalFilesDir("RemindNote/Scanned")+File.separator+fileBaseName+".jpeg";
        }
        statusText.setVisibility(View.VISIBLE);
        app.setSkipLockOnReturn(true);
        // Request code 0 routes the result to the camera case in onActivityResult.
        startActivityForResult(photoCaptureIntent, 0);
    }

    //dismiss the progress dialog from a background thread
    private void dismissProgressAsync(){
        // Dialog.dismiss may be called from any thread; it hands the work to the dialog's own
        // thread.
        new Thread(new Runnable() {
            public void run() {
                if(progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }
        }).start();
    }

}
