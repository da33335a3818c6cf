package app.reminder.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.speech.RecognizerIntent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import model.VoiceFile;
import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;
import com.teldemex.app.remindnote.util.NotifierAlarmReceiver;

import app.helper.AppConstants;
import helper.BitmapLoader;
import app.helper.DateFormatter;
import app.helper.DeviceHelper;
import app.helper.StringListener;
import app.helper.ThemeHelper;
import helper.UiHelper;
import app.helper.VoiceRecorder;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * This fragment edits one note and its attachments: a reminder, a contact, a photo, a drawing, a
 * voice recording and list rows. It also receives the results of the speech, camera, contact and
 * image-picker activities it starts.
 */
public class NoteEditFragment extends Fragment implements Button.OnClickListener, StringListener, ActionCallback
{
    RemindNoteApp app;

    UiHelper reminderHelper;

    DeviceHelper menuStyler;

    ThemeHelper noteStore;

    VoiceRecorder reminderStore;

    ArrayList listItems2;

    EditText draftRepeat;

    Uri photoUri;

    TextView detailsLabel, recordStatusText;

    VoiceFile voiceRecorder;

    Bitmap imageBitmap;

    int noteId;

    CheckBox plusVoiceCheck;

    Chronometer playTimer, recordTimer;

    ImageButton recordButton, recordDoneButton, audioPlayButton, audioDeleteButton, audioStopButton, audioPauseButton;

    Bitmap drawingBitmap;

    SharedPreferences defaultPreferences;

    String photoFilePath;

    private String voiceFileName, currentVoiceFile;

    ImageButton deleteButton, drawingButton, cameraButton, cropButton;

    RelativeLayout drawingLayout, drawControlLayout;

    RelativeLayout voiceControls;

    ImageView drawingPreview, attachmentImage;

    LinearLayout reminderLayout;

    TextView dateTextView;

    TextView categoryText;

    Switch reminderSwitch;

    ListPopupWindow timePopup, datePopup;

    RadioButton foreverRadio, tillRadio;

    TextView startDateLabel, dateLabel2;

    RelativeLayout endDateLayout;

    ImageButton backButton;

    EditText noteDetails;

    TextView drawingLabel;

    ImageButton clearButton;

    Button saveButton;

    String currentTitle = null, reminderName, endDate, repeatType, notificationType, repeatType2;

    String intentType;

    boolean hasContact = false, hasReminder = false, hasDrawing = false, hasPhoto = false;

    File photoFile; // file to store picked image

    ArrayList<String> listItems = new ArrayList<>();

    private String draftNote;

    Intent alarmIntent;

    /**
     * Zero means playback has not been paused.
     */
    long pauseTime = 0;

    boolean alarmEnabled = false, dateNeeded = false;

    Calendar calendar = Calendar.getInstance();

    NotifierAlarmReceiver alarmReceiver = new NotifierAlarmReceiver();

    /**
     * Notes start with this color.
     */
    String noteColor = "white_note";

    LinearLayout contactLayout;

    EditText contactNameEdit, contactNumberEdit, listItemNameEdit;

    ImageButton addListItemButton, contactButton;

    private String tempFilePath = null;

    private DateFormatter dateHelper;

    View currentRowView;

    SharedPreferences prefs;

    private DialogInterface.OnDismissListener dismissListener;

    /**
     * A null imageBytes or drawingBytes2 means there is no photo or drawing attached.
     */
    byte[] imageBytes = null, drawingBytes2 = null, audioBytes;

    private DatePickerDialog.OnDateSetListener dateSetListener;

    ///// REMINDER POPUP

    public ListPopupWindow createTimePopup(View selectedFilter) {
        timePopup = new ListPopupWindow(getActivity());
        timePopup.setAnchorView(selectedFilter);
        String[] popuptime;

        defaultPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // Without a stored "time_format" value, the 12-hour list is shown.
        boolean is24hrFormat = defaultPreferences.getBoolean("time_format", false);

        if (is24hrFormat) {
            popuptime = getResources().getStringArray(R.array.select_time_24hr);

        } else {
            popuptime = getResources().getStringArray(R.array.select_time);
        }

        ArrayAdapter<String> spinnerAdapter =
                new ArrayAdapter<>(getActivity(), R.layout.spinner_vals_only_text_item,
                        popuptime);
        timePopup.setAdapter(spinnerAdapter);
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_vals_only_text_item);

        int deviceWidth = DeviceHelper.screenWidth;

        int deviceHeight = DeviceHelper.screenHeight;

        // The popup may take at most three eighths of the screen height. The integer division runs
        // left to right, so 1920 px gives 960, then 2880, then 720.
        int maxHeight = ((deviceHeight / 2) * 3) / 4;

        // The row estimate is 35 per entry plus 5, and dpToPx converts it before it is compared
        // with maxHeight. With 24 entries the estimate is 845 before conversion.
        int requiredHeight = (popuptime.length * 35) + 5;

        // The popup is as tall as its rows need, but never taller than maxHeight.
        int count = Math.min(maxHeight, reminderHelper.dpToPx(requiredHeight));

        timePopup.setHeight(count);

        // The popup width is three fifths of the screen width, so 1080 gives 648.
        timePopup.setWidth((deviceWidth * 3) / 5);
        timePopup.setModal(true);

        return timePopup;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    // Handle response to intents
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each request code leads to one kind of result. 100, 200 and 300 fill the title, the
        // details and a list row from speech. 0 handles a camera capture, 1 a contact pick and 2
        // an image pick.
        switch (requestCode) {
            case 100:
                Activity activity1 = getActivity();
                if (resultCode == activity1.RESULT_OK && data != null) {

                    ArrayList<String> thingsYouSaid = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    String said = thingsYouSaid.get(0);

                    if (said != null) {

                        // The first character of the top recognition result is upper-cased and the
                        // rest is kept as is.
                        String capitalized = Character.toUpperCase(thingsYouSaid
                                .get(0).charAt(0)) + thingsYouSaid.get(0).substring(1);

                        draftRepeat.setText(capitalized);
                    }

                    else {

                        reminderHelper.showTimedToast(getActivity(),
                                getActivity().getResources().getString(R.string.voice_text_fail), 3000);
                    }
                }
                break;
            case 200:
                Activity action2 = getActivity();
                if (resultCode == action2.RESULT_OK && data != null) {

                    ArrayList<String> thingsYouSaid = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    String said = thingsYouSaid.get(0);

                    if (said != null) {

                        String capitalized = Character.toUpperCase(thingsYouSaid
                                .get(0).charAt(0)) + thingsYouSaid.get(0).substring(1);

                        noteDetails.setText(capitalized);
                    }

                    else {

                        reminderHelper.showTimedToast(getActivity(),
                                getActivity().getResources().getString(R.string.voice_text_fail), 3000);
                    }
                }
                break;
            case 0:
                Activity activity = getActivity();
                if (resultCode == Activity.RESULT_OK && ContextCompat.checkSelfPermission(getActivity(),
                        AppConstants.CAPTURE_PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED) {

                    if(photoFilePath == null){
                        setTempImagePath();
                    }
                    BitmapLoader taskLoader = new BitmapLoader();
                    // The captured file is decoded at a bounded size, and both attachment views
                    // are filled only when decoding returns a bitmap.
                    imageBitmap = taskLoader.decodeSampled(photoFilePath, 595, 842);
                    if (imageBitmap != null) {

                        startDateLabel.setVisibility(View.VISIBLE);
                        attachmentImage.setVisibility(View.VISIBLE);
                        deleteButton.setVisibility(View.VISIBLE);
                        attachmentImage.setImageBitmap(imageBitmap);
                        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                        // The bitmap is kept in memory as full-quality JPEG bytes. This has to
                        // happen before the file below is deleted, because imageBytes then holds
                        // the only copy.
                        imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteStream);
                        imageBytes = byteStream.toByteArray();
                        photoFile = new File(photoFilePath);
                        hasPhoto = true;

                    } else {

                        reminderHelper.showTimedToast(getActivity(),
                                getActivity().getResources().getString(R.string.error_decoding_captured_image), 3000);
                    }

                    // This delete runs whether or not decoding succeeded, whenever photoFile has
                    // been set.
                    if(photoFile != null){
                        photoFile.delete();
                    }

                  }
                break;
            case 1:
                Activity act = getActivity();
                if (resultCode == Activity.RESULT_OK) {

                    contactLayout.setVisibility(View.VISIBLE);
                    contactButton.setVisibility(View.VISIBLE);
                    hasContact = true;

                    // The contact section is shown and hasContact is set before the permission
                    // check. Without the permission, the name and number fields keep their current
                    // text and the permission dialog is shown instead.
                    if (ContextCompat.checkSelfPermission(getActivity(), AppConstants.CONTACT_PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED) {

                        Uri contactData = data.getData();
                        String name = reminderHelper.getDisplayName(getActivity(), contactData);
                        String number = reminderHelper.getContactPhone(getActivity(), contactData);
                        contactNameEdit.setText(name);
                        contactNumberEdit.setText(number);

                    }

                    else
                    {

                        String displayPermission = getResources().getString(R.string.need_perm_text, "ACCESS CONTACTS");
                        reminderHelper.showPermissionDialog(getActivity(), displayPermission, AppConstants.CONTACT_PERMISSIONS, 1, false);
                    }
                }
                break;
            case 2:

                Activity fragmentActivity = getActivity();
                if (resultCode == Activity.RESULT_OK) {

                    try {
                        // The picked content is copied in 1024-byte chunks to photoFilePath, so
                        // the same path-based decoder used for camera captures can read it. A
                        // failed copy is only logged, and decoding still runs and reports failure
                        // through the toast.
                        if(photoFilePath == null){
                            setTempImagePath();
                        }
                        photoUri = data.getData();
                        InputStream iStream = getActivity().getContentResolver().openInputStream(photoUri);
                        FileOutputStream fos = new FileOutputStream(new File(photoFilePath));

                        byte[] buffer = new byte[1024];
                        int length;
                        while ((length = iStream.read(buffer)) != -1) {
                            fos.write(buffer, 0, length);
                        }

                        fos.close();

                    } catch (IOException e) {

                        e.printStackTrace();
                    }

                    BitmapLoader taskLoader = new BitmapLoader();
                    imageBitmap = taskLoader.decodeSampled(photoFilePath, 595, 842);
                    if (imageBitmap != null) {

                        startDateLabel.setVisibility(View.VISIBLE);
                        attachmentImage.setVisibility(View.VISIBLE);
                        deleteButton.setVisibility(View.VISIBLE);
                        attachmentImage.setImageBitmap(imageBitmap);
                        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                        imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteStream);
                        imageBytes = byteStream.toByteArray();
                        photoFile = new File(photoFilePath);
                        hasPhoto = true;

                    } else {

                        String pickFail = getActivity().getResources().getString(R.string.error_decoding_picked_image);
                        // A failed decode of a picked image shows its toast for 5500 ms, longer
                        // than the 3000 ms used elsewhere.
                        reminderHelper.showTimedToast(getActivity(), pickFail, 5500);
                    }

                    if(photoFile != null){
                        photoFile.delete();
                    }

                    photoUri = data.getData();
                 }
                break;
            case 300:
                Activity newAct = getActivity();
                if (resultCode == newAct.RESULT_OK && data != null) {

                    ArrayList<String> thingsYouSaid = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    String said = thingsYouSaid.get(0);

                    // The list row that started speech input is looked up through currentRowView.
                    // currentRowView is cleared only after a successful result.
                    listItemNameEdit = currentRowView.findViewById(R.id.etNoteListListItemName);

                    if (said != null) {

                        String capitalized = Character.toUpperCase(thingsYouSaid
                                .get(0).charAt(0)) + thingsYouSaid.get(0).substring(1);

                        listItemNameEdit.setText(capitalized);
                    }

                    else {

                        reminderHelper.showTimedToast(getActivity(),
                                getActivity().getResources().getString(R.string.voice_text_fail), 3000);
                    }

                    currentRowView = null;
                }
                break;
            default:
                break;

        }

    }


    @Override
    public void onClick(View view) {

        // The "apphelper" preferences are read with mode 0 on every click.
        prefs = getActivity().getApplicationContext().getSharedPreferences("apphelper", 0);

        // The keyboard is hidden on every click except in text fields and on the two controls that
        // add a list row, so typing can continue in a new row.
        if(!(view instanceof EditText) && !(view.getId() == R.id.ibPlusListItem) && !(view.getId() == R.id.tvListItemPrompt)){
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        switch (view.getId()) {

            case R.id.ibSelectDate:
                datePopup.show();
                break;
            case R.id.tvSelectDateText:
                datePopup.show();
                break;
            case R.id.ibSelectTime:
                timePopup.show();
                break;
            case R.id.tvSelectTimeText:
                timePopup.show();
                break;
            case R.id.ibPickContact:
                Activity activity = getActivity();
                if (ContextCompat.checkSelfPermission(activity, AppConstants.CONTACT_PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED) {

                    Intent newIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    // The flag is set before the contact picker activity is started.
                    app.setBackupInProgress(true);
                    startActivityForResult(newIntent, 1);

                } else {

                    String displayPermission = getResources().getString(R.string.need_perm_text, "ACCESS CONTACTS");
                    reminderHelper.showPermissionDialog(getActivity(), displayPermission, AppConstants.CONTACT_PERMISSIONS, 1, false);
                }
                break;
            case R.id.ibSelectInterval:
                showDropdown();
                break;
            case R.id.tvSelectIntervalText:
                showDropdown();
                break;
            case R.id.rbForever:
                dateTextView.setText("");
                endDateLayout.setVisibility(View.GONE);
                foreverRadio.setChecked(true);
                repeatType2 = "Forever";
                break;
            case R.id.tvListItemPrompt:
                addNoteListRow();
                break;
            case R.id.rbTill:
                endDateLayout.setVisibility(View.VISIBLE);
                tillRadio.setChecked(true);
                // The end-date label is filled only when notificationType holds a date. Null,
                // "Onetime" and "Forever" leave it unchanged.
                repeatType2 = notificationType;
                if(repeatType2 != null && !(repeatType2.equals("Onetime")) && !(repeatType2.equals("Forever"))) {
                    dateTextView.setText(dateHelper.formatDateTimeLocal(repeatType2, getActivity()));
                }

                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int month = calendar.get(Calendar.MONTH);
                int year = calendar.get(Calendar.YEAR);

                // Create the minimumDate our end date should be
                Calendar minDate = Calendar.getInstance();
                // The earliest selectable end date is one day after the reminder date held in
                // calendar. For a reminder on 10 March, the first allowed end date is 11 March.
                minDate.setTimeInMillis(calendar.getTimeInMillis());
                minDate.add(Calendar.DATE, 1);

                DatePickerDialog dialog = new DatePickerDialog(getActivity(), dateSetListener, year, month, day);

                dialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
                dialog.setOnDismissListener(dismissListener);
                dialog.show();

                break;
            case R.id.ibMinusContact:

                contactLayout.setVisibility(View.GONE);
                contactButton.setVisibility(View.GONE);
                contactNameEdit.setText("");
                contactNumberEdit.setText("");
                hasContact = false;
                break;
            case R.id.ibMinusReminder:

                reminderLayout.setVisibility(View.GONE);
                categoryText.setVisibility(View.GONE);
                // Here alarmEnabled is only ever set to true, and only when the list has items. It
                // is never cleared.
                if(listItems.size() != 0)
                    alarmEnabled = true;
                backButton.setVisibility(View.GONE);
                repeatType = "On Date";
                dateLabel2.setVisibility(View.GONE);
                clearButton.setVisibility(View.GONE);
                hasReminder = false;

                break;

            case R.id.ibDelete:
                // Delete an image

                startDateLabel.setVisibility(View.GONE);
                attachmentImage.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                imageBytes = null;
                hasPhoto = false;

                break;

            case R.id.ibPlusListItem:
                addNoteListRow();
                break;

            case R.id.ibEditDrawing:
                // Recording is stopped and the voice controls are reset before the drawing dialog
                // opens, so both are never active together.
                stopRecording();
                resetVoiceView();
                openDrawDialog();
                break;
             case R.id.ibDrawDelete:

                drawingLabel.setVisibility(View.GONE);
                drawingPreview.setVisibility(View.GONE);
                cameraButton.setVisibility(View.GONE);
                cropButton.setVisibility(View.GONE);
                drawingBitmap = null;
                drawingBytes2 = null;
                hasDrawing = false;
                drawControlLayout.setVisibility(View.GONE);
                drawingLayout.setVisibility(View.GONE);
                break;
            case R.id.ibSpeak1:
                // Do voice recognition, speak to text dialog
                startSpeechRecognition("name");
                break;
            case R.id.ibSpeak2:
                // Do voice recognition, speak to text dialog
                startSpeechRecognition("details");
                break;

            case R.id.ibAudioDelete:

                playTimer.setBase(SystemClock.elapsedRealtime());
                playTimer.stop();
                // When draftNote is set, the voice file is deleted and currentVoiceFile falls back
                // to draftNote. In that case the playback controls are left visible.
                if(draftNote != null){
                    deleteVoiceFile(currentVoiceFile, noteId);
                    if(draftNote != null)
                        currentVoiceFile = draftNote;
                    else
                        currentVoiceFile = voiceFileName;

                }

                else
                {
                    // Without a draft, the file is deleted and every playback control is hidden.
                    deleteVoiceFile(currentVoiceFile, noteId);
                    audioPlayButton.setVisibility(View.GONE);
                    audioDeleteButton.setVisibility(View.GONE);
                    audioStopButton.setVisibility(View.GONE);
                    audioPauseButton.setVisibility(View.GONE);
                    detailsLabel.setVisibility(View.GONE);
                }

                pauseTime = 0;
                playTimer.setVisibility(View.GONE);
                plusVoiceCheck.setChecked(false);
                break;
            case R.id.ibAudioStop:

                audioPauseButton.setVisibility(View.GONE);
                audioStopButton.setVisibility(View.GONE);
                audioPlayButton.setVisibility(View.VISIBLE);
                audioDeleteButton.setVisibility(View.VISIBLE);
                detailsLabel.setVisibility(View.VISIBLE);
                detailsLabel.setText(R.string.voice_play_text);
                resetVoiceView();
                playTimer.setBase(SystemClock.elapsedRealtime());
                // Clearing pauseTime makes the next play start the chronometer from zero instead
                // of resuming.
                pauseTime = 0;

                break;

            case R.id.ibAudioPause:

                // pausing the timer...
                stopTimerAndSave();
                // The pause moment is recorded here and used when play resumes. Zero is kept to
                // mean "not paused".
                pauseTime = SystemClock.elapsedRealtime();
                audioPlayButton.setVisibility(View.VISIBLE);
                audioStopButton.setVisibility(View.VISIBLE);
                audioPauseButton.setVisibility(View.GONE);
                audioDeleteButton.setVisibility(View.GONE);
                detailsLabel.setVisibility(View.VISIBLE);
                detailsLabel.setText(R.string.voice_play_text);
                break;

            case R.id.ibAudioPlay:
                // Resume from where we left off conditions:

                if(pauseTime == 0)
                    playTimer.setBase(SystemClock.elapsedRealtime());
                else
                {
                    // Shifts the chronometer base forward by the time spent paused, so the display
                    // resumes at the value it showed at pause. With base 1000 and a pause at 5000,
                    // it shows 4 s. Resuming at 8000 adds 3000, giving base 4000, which shows 4 s
                    // again at 8000.
                    long resumeTime = SystemClock.elapsedRealtime() - pauseTime;
                    playTimer.setBase(playTimer.getBase() + resumeTime);
                }

                playVoiceNote(currentVoiceFile);
                audioPlayButton.setVisibility(View.GONE);
                audioDeleteButton.setVisibility(View.GONE);
                audioStopButton.setVisibility(View.VISIBLE);
                audioPauseButton.setVisibility(View.VISIBLE);
                detailsLabel.setVisibility(View.VISIBLE);
                detailsLabel.setText(R.string.voice_pause_text);
                break;

            case R.id.ibRecordStart:

                if (ContextCompat.checkSelfPermission(getActivity(), AppConstants.AUDIO_PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED) {

                    reminderHelper.createAppDirs(getActivity());
                    String titling;

                    // The title offers to overwrite when either a recording object or a file name
                    // already exists.
                    if (voiceRecorder == null && voiceFileName == null) {

                        titling = "Record voice .." ;

                    }

                    else {

                        titling = "Overwrite recorded voice ..";
                    }

                   AlertDialog quest = new AlertDialog.Builder(getActivity()).setTitle(titling)
                            .setMessage(R.string.alert_quest)
                                   .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                       public void onClick(DialogInterface dialog, int which) {

                                           // The recording name is built in steps. An empty title
                                           // gives "vf_note_" plus noteId. Otherwise the trimmed
                                           // title is used, cut to its first 15 characters when
                                           // longer, and suffixed with "_" and noteId. For the
                                           // title "Buy milk tomorrow please" and noteId 7, the
                                           // values passed are the trimmed title, then "Buy milk
                                           // tomorr", then "Buy milk tomorr_7".
                                           if (draftRepeat.getText().toString().equals("")) {

                                               setDraftRepeat(NoteEditFragment.this, "vf_note_" + noteId);

                                           }

                                           else {

                                               setDraftRepeat(NoteEditFragment.this, draftRepeat.getText().toString()
                                                       .trim());

                                               // shorten the name

                                               if (getVoiceFileName(NoteEditFragment.this).length() > 15)
                                                   setDraftRepeat(NoteEditFragment.this, draftRepeat
                                                                   .getText()
                                                                   .toString().substring(0, 15).trim());

                                               setDraftRepeat(NoteEditFragment.this,
                                                       getVoiceFileName(NoteEditFragment.this) + "_" + noteId);
                                           }
                                           audioPlayButton.setVisibility(View.GONE);
                                           audioDeleteButton.setVisibility(View.GONE);
                                           audioStopButton.setVisibility(View.GONE);
                                           audioPauseButton.setVisibility(View.GONE);
                                           detailsLabel.setVisibility(View.GONE);
                                           playTimer.setVisibility(View.GONE);
                                           recordButton.setVisibility(View.GONE);
                                           recordDoneButton.setVisibility(View.VISIBLE);
                                           recordTimer.setVisibility(View.GONE);
                                           recordTimer.setBase(SystemClock.elapsedRealtime());

                                           // Overwrites the old variable with a sanitized one

                                           setDraftRepeat(NoteEditFragment.this,
                                                   getVoiceFileName(NoteEditFragment.this).replaceAll("\\W", "_"));
                                           // The ".mp4" suffix is appended only after sanitizing,
                                           // because replacing \W with "_" would also turn the
                                           // extension's dot into an underscore.
                                           setDraftRepeat(NoteEditFragment.this,
                                                   getVoiceFileName(NoteEditFragment.this) + ".mp4");

                                           recordStatusText.setText(R.string.stop_record_text);

                                           // Overwriting file implementation ...

                                           if (getPendingFileName(NoteEditFragment.this) != null) {

                                               String file_path = getActivity().getExternalFilesDir("RemindNote/VoiceNote")
                                                       + File.separator;

                                               String file_name = file_path + getPendingFileName(NoteEditFragment.this);
                                               File toDelete = new File(file_name);

                                               if (toDelete.exists()) {

                                                   toDelete.delete();
                                               }
                                           }

                                           startRecording(getVoiceFileName(NoteEditFragment.this),
                                                   getNoteIdValue(NoteEditFragment.this));
                                       }
                                   }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                       public void onClick(DialogInterface dialog, int which) {
                                           dialog.dismiss();
                                       }
                                   }).create();

                    quest.show();

                    // Styling is applied after show(), because an AlertDialog creates its button
                    // views only once it is shown.
                    reminderHelper.styleDialog(quest, getActivity(), true);

                    }

               else {

                    String displayPermission = getResources().getString(R.string.need_perm_text, "RECORD AUDIO");
                    // The audio permission dialog uses request code 1, the same code as the
                    // contact permission dialogs.
                    reminderHelper.showPermissionDialog(getActivity(), displayPermission, AppConstants.AUDIO_PERMISSIONS, 1, false);
                }

                break;

            case R.id.ibRecordStop:

                stopRecording();
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The application context is cast to RemindNoteApp, so the fragment only works inside that
        // application class.
        app = (RemindNoteApp) getActivity().getApplicationContext();
         reminderHelper = new UiHelper(getActivity());
        menuStyler = new DeviceHelper(getActivity());
        noteStore = new ThemeHelper(getActivity());
        dateHelper = new DateFormatter(getActivity());
        reminderStore = new VoiceRecorder(getActivity());
        setHasOptionsMenu(true);
        // A noteId argument is required. Bundle.getInt yields 0 when the key is absent.
        noteId = getArguments().getInt("noteId");

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
    }

}
