package app.reminder.ui;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import androidx.appcompat.widget.Toolbar;
import model.ChecklistItem;
import model.DrawingRecord;
import model.NoteEntry;
import model.VoiceFile;
import app.helper.AppHelper;
import app.helper.DateFormatter;
import helper.EditHelper;
import helper.NoteHelper;
import helper.ReminderHelper;
import app.helper.StringListener;
import app.db.NoteListItemDao;
import app.db.PicDao;
import app.db.ReminderDao2;
import app.db.VoiceFileDao;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.teldemex.app.remindnote.RemindNoteApp;
import com.teldemex.app.remindnote.util.NotifierAlarmReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class NoteEditFragment extends Fragment implements View.OnClickListener, StringListener, ActionCallback {
    Switch reminderSwitch;
    int savedHour;
    ImageButton addItemButton;
    ListPopupWindow colorPopup;
    Button saveButton;
    int savedMinute;
    LinearLayout listContainer;
    ListPopupWindow categoryPopup;
    CheckBox pinCheckBox;
    TextView listTitleLabel;
    ListPopupWindow repeatPopup;
    TextView createdDateLabel;
    RemindNoteApp mApp;
    String noteTitle;
    TextView modifiedDateLabel;
    Toolbar toolbar;
    NoteHelper noteHelper;
    TextView reminderLabel;
    EditHelper editHelper;
    String noteText;
    String formattedDate;
    TextView repeatLabel;
    ImageView drawingPreview;
    EditText titleEdit;
    String noteColor;
    ArrayList imageList;
    Bitmap imageBitmap;
    EditText noteEdit;
    View dialogView;
    ArrayList drawingList;
    Bitmap drawingBitmap;
    EditText contactNameEdit;
    CheckBox enabledCheck;
    Bitmap previewBitmap;
    EditText contactNumberEdit;
    Switch voiceAlertSwitch;
    private NoteEditCallback noteEditCallback;
    EditText locationEdit;
    ImageButton addListItemButton;
    ImageView imagePreview;
    String dateTimeText;
    EditText listItemNameEdit;
    ListPopupWindow intervalPopup;
    ImageButton micButton;
    String repeatType;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    ImageButton drawingButton;
    String noteId;
    View rootView;
    ImageButton attachButton;
    String reminderId;
    NoteEntry noteEntry;
    ImageButton cameraButton;
    String reminderStatus;
    ArrayList listItems;
    ImageButton locationButton;
    String notificationId;
    View listItemView;
    ImageButton colorButton;
    String repeatType2;
    RelativeLayout voiceLayout;
    AdManagerAdView adView;
    RelativeLayout drawingLayout;
    FrameLayout adContainer;
    String nextReminderDateTime;
    ImageButton playButton;
    FrameLayout imageContainer;
    ImageButton pauseButton;
    ImageButton dateButton;
    String reminderMeTill;
    ImageButton stopButton;
    TextView dateLabel;
    String originalRepeatType;
    ImageButton recordButton;
    TextView timeLabel;
    String intervalId;
    ImageButton deleteVoiceButton;
    TextView repeatTypeLabel;
    String dateText;
    ImageButton deleteDrawingButton;
    TextView intervalLabel;
    String endDate;
    AppHelper appHelper;
    TextView advanceLabel;
    String advanceMinutes;
    private String voiceFileName;
    TextView voiceLabel;
    private String draftNote;
    TextView dateLabel2;
    private String voicePath;
    ImageButton timeButton;
    Intent intent;
    ImageButton repeatButton;
    Chronometer recordChronometer;
    ImageButton clearButton;
    LinearLayout voiceContainer;
    Chronometer playChronometer;
    ImageView reminderIcon;
    String reminderTypeId;
    VoiceFile voiceFile;
    ImageView repeatIcon;
    DrawingRecord drawingRecord;
    Spinner intervalSpinner;
    Bitmap drawingImage;
    Spinner advanceSpinner;
    TextView intervalCountLabel;
    byte[] imageBytes;
    TextView customRepeatLabel;
    byte[] drawingBytes;
    RadioButton foreverRadio;
    byte[] voiceBytes;
    RadioButton tillRadio;
    int noteColorIndex;
    RelativeLayout customTypeLayout;
    int categoryIndex;
    RelativeLayout endDateLayout;
    CheckBox favoriteCheck;
    TextView dateTextView;
    CheckBox archiveCheck;
    FragmentManager fragmentManager;
    LinearLayout reminderLayout;
    CheckBox lockCheck;
    int requestCode;
    ImageButton addImageButton;
    LinearLayout imageLayout;
    SharedPreferences prefs;
    RelativeLayout reminderSettingLayout;
    Uri imageUri;
    SharedPreferences defaultPreferences;
    RelativeLayout locationLayout;
    String imagePath;
    ScrollView scrollView;
    int reminderTypeIndex;
    RelativeLayout contactLayout;
    File imageFile;
    RelativeLayout noteLayout;
    ImageButton removeImageButton;
    private DateFormatter dateHelper;
    LinearLayout checklistLayout;
    ImageButton removeItemButton;
    ReminderHelper reminderHelper;
    String draftTitle = null;
    boolean isEditMode = false;
    boolean isNewNote = false;
    boolean hasImage = false;
    boolean hasVoice = false;
    boolean hasDrawing = false;
    boolean hasLocation = false;
    boolean hasList = false;
    int noteType = 0;
    long lastNoteId = 0L;
    boolean isPinned = false;
    boolean isChanged = false;
    int mode = 1;
    String noteColorName = "white_note";
    int selectedYear = 0;
    int selectedMonth = 0;
    int selectedDay = 0;
    int interval = 1;
    String intervalUnit = null;
    String intervalType = null;
    int occurrenceType = 1;
    int customRepeatFlag = 1;
    ArrayList reminderList = new ArrayList<>();
    ArrayList reminderMaps = new ArrayList<>();
    int dayCount = 0;
    int weekCount = 0;
    int monthCount = 0;
    Calendar currentCalendar = Calendar.getInstance();
    int occurrenceCount = 0;
    int hourOfDay = 0;
    int minuteOfHour = 0;
    NotifierAlarmReceiver alarmReceiver = new NotifierAlarmReceiver();
    ArrayList savedWeekdays = new ArrayList<>();
    ArrayList monthWeekIndexes = new ArrayList<>();
    ArrayList customDates = new ArrayList<>();
    ArrayList backupWeeklyDays = new ArrayList<>();
    ArrayList backupMonthlyDays = new ArrayList<>();
    ArrayList backupDateRanges = new ArrayList<>();
    List pendingItems = new ArrayList<>();
    List removedItems = new ArrayList<>();
    List alarmList = new ArrayList<>();
    private String tempFilePath = null;
    byte[] byte_image = null;
    byte[] oldImageBytes = null;
    byte[] oldDrawingBytes = null;
    byte[] oldVoiceBytes = null;
    private final int requestCodeCamera;
    private final int requestCodeGallery;
    boolean oldVersionDrawing;
    private DatePickerDialog.OnDateSetListener dateSetListener;
    private DialogInterface.OnDismissListener dismissListener;
    private DatePickerDialog.OnDateSetListener dateListener;
    private DialogInterface.OnCancelListener recordCancelListener;
    private DialogInterface.OnDismissListener recordDismissListener;
    private TimePickerDialog.OnTimeSetListener timeSetListener1;
    private DialogInterface.OnCancelListener permissionCancelListener;
    private DialogInterface.OnDismissListener permissionDismissListener;
    private DatePickerDialog.OnDateSetListener dateSetListener2;
    private DialogInterface.OnCancelListener cancelListener;
    private DialogInterface.OnDismissListener dismissListener2;
    private TimePickerDialog.OnTimeSetListener timeSetListener;
    private DialogInterface.OnDismissListener alertDismissListener;
    private DialogInterface.OnCancelListener alertCancelListener;

    public NoteEditFragment() {
        // Set once here. The two codes differ so that camera and gallery results can be told
        // apart.
        requestCodeCamera = 100;
        requestCodeGallery = 200;
        oldVersionDrawing = false;
        dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Acts only while the picker view is shown; a callback that arrives when it is not
                // shown is ignored. The two listeners further down have no such check and act on
                // every callback.
                if (view.isShown()) {
                    dateTextView.setVisibility(View.VISIBLE);
                    // DatePicker months are zero-based, hence the + 1. The parts are not
                    // zero-padded, so month index 2 and day 5 give "-3-5".
                    String date = year + "-" + (month + 1) + "-" + dayOfMonth;
                    // This listener stores the picked day at midnight in repeatType2. It does not
                    // touch dateText or dateTimeText.
                    repeatType2 = date + " 00:00";
                }
            }
        };
        dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                NoteEditFragment.checkPendingChanges(NoteEditFragment.this);
            }
        };
        dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                if (view.isShown()) {
                    setDate(year, month, dayOfMonth);
                    dateText = year + "-" + (month + 1) + "-" + dayOfMonth;
                    dateText = NoteEditFragment.getDateHelper(NoteEditFragment.this).formatIsoDate(dateText);
                    // dateTimeText is always rebuilt from both halves: the date, one space, then
                    // the time held in endDate. Whichever picker runs last pairs its value with
                    // the other's current one.
                    dateTimeText = dateText + " " + endDate;
                    if (dateTimeText != null) {
                        NoteEditFragment.refreshReminderViews(NoteEditFragment.this);
                        NoteEditFragment.resetVoiceViews(NoteEditFragment.this);
                    }
                }
            }
        };
        recordCancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {}
        };
        recordDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {}
        };
        timeSetListener1 = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                if (timePicker.isShown()) {
                    setTime(hour, minute);
                    // endDate holds the picked time, not a date. The raw text is unpadded, so 9
                    // and 5 give "9:5". It goes through normalizeTime before being joined to
                    // dateText.
                    endDate = hour + ":" + minute;
                    endDate = NoteEditFragment.getDateHelper(NoteEditFragment.this).normalizeTime(endDate);
                    dateTimeText = dateText + " " + endDate;
                    if (dateTimeText != null) {
                        NoteEditFragment.refreshReminderViews(NoteEditFragment.this);
                        NoteEditFragment.resetVoiceViews(NoteEditFragment.this);
                    }
                }
            }
        };
        permissionCancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {}
        };
        permissionDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {}
        };
        dateSetListener2 = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Unlike dateListener, this has no isShown check. The stored date is set after the
                // text, and the interval views are reloaded instead of the reminder views.
                dateText = year + "-" + (month + 1) + "-" + dayOfMonth;
                dateText = NoteEditFragment.getDateHelper(NoteEditFragment.this).formatIsoDate(dateText);
                dateTimeText = dateText + " " + endDate;
                setDate(year, month, dayOfMonth);
                NoteEditFragment.reloadIntervals(NoteEditFragment.this);
            }
        };
        cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {}
        };
        dismissListener2 = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {}
        };
        timeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                // Same steps as timeSetListener1, but unguarded, and it ends with reloadIntervals.
                endDate = hour + ":" + minute;
                endDate = NoteEditFragment.getDateHelper(NoteEditFragment.this).normalizeTime(endDate);
                dateTimeText = dateText + " " + endDate;
                setTime(hour, minute);
                NoteEditFragment.reloadIntervals(NoteEditFragment.this);
            }
        };
        alertDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {}
        };
        alertCancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {}
        };
    }

    /**
     * The value returned is tempFilePath, which stays null until it is assigned.
     */
    static String getNoteIdValue(NoteEditFragment ref) {
        return ref.tempFilePath;
    }

    /**
     * Only "noteId" is taken from noteMap. The picture row gets the bytes and that id, nothing
     * else from the note.
     */
    private void saveNoteAttachment(HashMap noteMap, byte[] bytes) {
        HashMap noteImage = new HashMap<>();
        noteImage.put("noteId", (String) noteMap.get("noteId"));
        new PicDao(getActivity()).insertPic(noteImage, bytes);
    }

    /**
     * Checks exactly the days in the list and unchecks the rest, so an empty list clears all seven
     * boxes. Values run from 1 = Sunday to 7 = Saturday, as Calendar.SUNDAY to Calendar.SATURDAY
     * do. contains() matches only Integer elements, so Long or String entries never tick a box. A
     * null list throws.
     */
    private void setWeekdayCheckBoxes(View dialogView2, ArrayList monTueList) {
        CheckBox sunday = (CheckBox) dialogView2.findViewById(com.teldemex.app.remindnote.R.id.cbSun);
        CheckBox monday = (CheckBox) dialogView2.findViewById(com.teldemex.app.remindnote.R.id.cbMon);
        CheckBox tuesday = (CheckBox) dialogView2.findViewById(com.teldemex.app.remindnote.R.id.cbTue);
        CheckBox wednesday = (CheckBox) dialogView2.findViewById(com.teldemex.app.remindnote.R.id.cbWed);
        CheckBox thursday = (CheckBox) dialogView2.findViewById(com.teldemex.app.remindnote.R.id.cbThu);
        CheckBox friday = (CheckBox) dialogView2.findViewById(com.teldemex.app.remindnote.R.id.cbFri);
        CheckBox saturday = (CheckBox) dialogView2.findViewById(com.teldemex.app.remindnote.R.id.cbSat);
        if (monTueList.contains(1)) {
            sunday.setChecked(true);
        } else if (sunday.isChecked()) {
            sunday.setChecked(false);
        }
        if (monTueList.contains(2)) {
            monday.setChecked(true);
        } else if (monday.isChecked()) {
            monday.setChecked(false);
        }
        if (monTueList.contains(3)) {
            tuesday.setChecked(true);
        } else if (tuesday.isChecked()) {
            tuesday.setChecked(false);
        }
        if (monTueList.contains(4)) {
            wednesday.setChecked(true);
        } else if (wednesday.isChecked()) {
            wednesday.setChecked(false);
        }
        if (monTueList.contains(5)) {
            thursday.setChecked(true);
        } else if (thursday.isChecked()) {
            thursday.setChecked(false);
        }
        if (monTueList.contains(6)) {
            friday.setChecked(true);
        } else if (friday.isChecked()) {
            friday.setChecked(false);
        }
        if (monTueList.contains(7)) {
            saturday.setChecked(true);
        } else if (saturday.isChecked()) {
            saturday.setChecked(false);
        }
    }

    static String getPendingFileName(NoteEditFragment ref) {
        return ref.draftNote;
    }

    /**
     * Copies the reminder fields from r_o by key. A missing key stores null, and a value that is
     * not a String throws ClassCastException. The row is tied to its note by noteMap's "noteId".
     */
    private void saveReminder(HashMap noteMap, HashMap r_o) {
        HashMap<String, String> reminderMap = new HashMap<>();

        reminderMap.put("reminderId", (String) r_o.get("reminderId"));
        reminderMap.put("reminderDateTime", (String) r_o.get("reminderDateTime"));
        reminderMap.put("reminderStatus", (String) r_o.get("reminderStatus"));
        reminderMap.put("nextReminderDateTime", (String) r_o.get("nextReminderDateTime"));
        reminderMap.put("reminderMeTill", (String) r_o.get("reminderMeTill"));
        reminderMap.put("notificationId", (String) r_o.get("notificationId"));
        reminderMap.put("reminder_interval_id_fk", (String) r_o.get("reminder_interval_id_fk"));
        reminderMap.put("reminderIntervalXPeriod", (String) r_o.get("reminderIntervalXPeriod"));
        reminderMap.put("reminder_type_id_fk", (String) r_o.get("reminder_type_id_fk"));
        reminderMap.put("reminder_type_extra_value", (String) r_o.get("reminder_type_extra_value"));
        reminderMap.put("inAdvRemMinutes", (String) r_o.get("inAdvRemMinutes"));
        // The voice-alert flag is read from the switch at save time and stored as "1" or "0", so
        // voiceAlertSwitch must be bound before this runs.
        if (voiceAlertSwitch.isChecked()) {
            reminderMap.put("reminder_voice_alert", String.valueOf(1));
        } else {
            reminderMap.put("reminder_voice_alert", String.valueOf(0));
        }
        reminderMap.put("noteId", (String) noteMap.get("noteId"));

        new ReminderDao2(getActivity()).insertReminder(reminderMap, byte_image);
    }

    private void updateSelectedDaysText() {
        // dialogView must already hold the selected-days layout, since both views are looked up in
        // it.
        TextView textView = (TextView) dialogView.findViewById(com.teldemex.app.remindnote.R.id.tvSelectedDays);

        ((NumberPicker) dialogView.findViewById(com.teldemex.app.remindnote.R.id.npDays)).setValue(dayCount);

        // The end of the range is the start plus dayCount days. Calendar carries across month and
        // year ends, so the 30th of a 31-day month plus 3 days gives the 2nd of the next month.
        Calendar calendar = dateHelper.parseCalendar(dateTimeText);
        calendar.add(Calendar.DAY_OF_MONTH, dayCount);
        formattedDate = dateHelper.formatIsoDateTime(calendar);

        String string = getString(com.teldemex.app.remindnote.R.string.dr_selected_days_with_date_text,
                dateHelper.formatDateWithPreference(dateText, getActivity()),
                Integer.valueOf(dayCount),
                dateHelper.formatTimePreference(endDate, getActivity()),
                dateHelper.formatDateTimeLocal(formattedDate, getActivity()));

        textView.setText(string);
    }

    /**
     * Hands out timeSetListener1, the guarded listener that refreshes the reminder views, not
     * timeSetListener.
     */
    static TimePickerDialog.OnTimeSetListener getTimeSetListener(NoteEditFragment ref) {
        return ref.timeSetListener1;
    }

    private void saveNoteListItems(HashMap noteMap) {
        // Rows whose name is blank or only whitespace are skipped. A kept name is stored
        // untrimmed, and its checked state is saved as "1" or "0".
        for (int i_o = 0; i_o < pendingItems.size(); i_o++) {
            View view_o = (View) pendingItems.get(i_o);
            // These fields are reassigned for each row, so after the loop they refer to the last
            // row's views.
            enabledCheck = view_o.findViewById(com.teldemex.app.remindnote.R.id.cbSelectNoteListItem);
            listItemNameEdit = view_o.findViewById(com.teldemex.app.remindnote.R.id.etNoteListListItemName);
            removeItemButton = view_o.findViewById(com.teldemex.app.remindnote.R.id.ibRemoveNoteListItem);

            ChecklistItem el_map = new ChecklistItem();
            if (!listItemNameEdit.getText().toString().trim().equals("")) {
                el_map.setName(listItemNameEdit.getText().toString());
                el_map.setChecked(enabledCheck.isChecked());

                int isChecked_o = enabledCheck.isChecked() ? 1 : 0;
                // alarmList is not cleared here, so calling this twice adds each item again.
                alarmList.add(el_map);

                HashMap<String, String> noteListItemMap = new HashMap<>();
                noteListItemMap.put("noteId", (String) noteMap.get("noteId"));
                noteListItemMap.put("noteListItemName", listItemNameEdit.getText().toString());
                noteListItemMap.put("isChecked", String.valueOf(isChecked_o));
                new NoteListItemDao(getActivity()).insertItem(noteListItemMap);
            }
        }
    }

    /**
     * Switches the reminder between repeating and one-time. Turning repeat off clears
     * savedWeekdays, monthWeekIndexes and customDates but leaves the backup lists alone, so
     * turning it back on with an originalRepeatType set restores the earlier selections from those
     * backups. With no originalRepeatType the defaults are "Hourly" when on and "On Date" when
     * off.
     */
    private void setRepeatEnabled(boolean isRepeatEnabled) {
        if (isRepeatEnabled) {
            repeatType2 = "Forever";
            foreverRadio.setChecked(true);
            customTypeLayout.setVisibility(View.VISIBLE);
            endDateLayout.setVisibility(View.GONE);
            if (originalRepeatType != null) {
                repeatType = originalRepeatType;
                // The saved flag and count replace the current ones. Flag 2, 3 or 4 picks which
                // backup list is copied back below, and flag 1 takes the plain repeat path.
                occurrenceType = customRepeatFlag;
                interval = occurrenceCount;
                // restore the saved day selections of the custom repeat type
                if (customRepeatFlag == 2) {
                    savedWeekdays.clear();
                    savedWeekdays.addAll(backupWeeklyDays);
                } else if (customRepeatFlag == 3) {
                    monthWeekIndexes.clear();
                    monthWeekIndexes.addAll(backupMonthlyDays);
                } else if (customRepeatFlag == 4) {
                    customDates.clear();
                    customDates.addAll(backupDateRanges);
                }
                // "On Date" is the one-time type, so a reminder that started as "On Date" gets
                // "Hourly" when repeat is switched on rather than its own type.
                if (!originalRepeatType.equals("On Date")) {
                    if (customRepeatFlag == 1) {
                        applyReminderDate(dateTimeText, "Repeat");
                        applyRepeatMode(repeatType, dateTimeText);
                    } else {
                        applyReminderDate(dateTimeText, "Repeat");
                        customRepeatLabel.setVisibility(View.VISIBLE);
                        String previousRepeatType = getString(com.teldemex.app.remindnote.R.string.tv_custom_prev_text, originalRepeatType);
                        customRepeatLabel.setText(previousRepeatType);
                        // "Every Two Weeks" is passed as it stands; every other custom type is
                        // first mapped through getIntervalUnit.
                        if (originalRepeatType.equals("Every Two Weeks")) {
                            applyRepeatChoice(repeatType, dateTimeText);
                        } else {
                            intervalUnit = reminderHelper.getIntervalUnit(repeatType);
                            applyRepeatChoice(intervalUnit, dateTimeText);
                        }
                    }
                    dateLabel2.setVisibility(View.VISIBLE);
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    repeatType = "Hourly";
                    applyReminderDate(dateTimeText, "Scheduled");
                    applyRepeatMode(repeatType, dateTimeText);
                    dateLabel2.setVisibility(View.VISIBLE);
                    clearButton.setVisibility(View.VISIBLE);
                }
            } else {
                repeatType = "Hourly";
                startRepeatReminder("Hourly");
                applyRepeatMode(repeatType, dateTimeText);
                dateLabel2.setVisibility(View.VISIBLE);
                clearButton.setVisibility(View.VISIBLE);
                customRepeatLabel.setVisibility(View.GONE);
                occurrenceType = 1;
            }
        } else {
            repeatType2 = "Onetime";
            tillRadio.setChecked(false);
            customTypeLayout.setVisibility(View.GONE);
            endDateLayout.setVisibility(View.GONE);
            savedWeekdays.clear();
            monthWeekIndexes.clear();
            customDates.clear();
            // Resets to a single occurrence of the plain type. The "On Date" branch below may
            // overwrite both again from the saved flag and count.
            interval = 1;
            occurrenceType = 1;

            if (originalRepeatType != null) {
                if (originalRepeatType.equals("On Date")) {
                    repeatType = originalRepeatType;
                    occurrenceType = customRepeatFlag;
                    interval = occurrenceCount;
                    applyReminderDate(dateTimeText, "Scheduled");
                    applyRepeatMode(repeatType, dateTimeText);
                    dateLabel2.setVisibility(View.GONE);
                    clearButton.setVisibility(View.GONE);
                    customRepeatLabel.setVisibility(View.GONE);
                } else {
                    repeatType = "On Date";
                    applyReminderDate(dateTimeText, "Scheduled");
                    applyRepeatMode(repeatType, dateTimeText);
                    dateLabel2.setVisibility(View.GONE);
                    clearButton.setVisibility(View.GONE);
                    customRepeatLabel.setVisibility(View.GONE);
                }
            } else {
                repeatType = "On Date";
                startRepeatReminder("On Date");
                applyRepeatMode(repeatType, dateTimeText);
                dateLabel2.setVisibility(View.GONE);
                clearButton.setVisibility(View.GONE);
                customRepeatLabel.setVisibility(View.GONE);
            }
        }
    }

    static String getVoiceFileName(NoteEditFragment ref) {
        return ref.voiceFileName;
    }

    private void saveVoiceNote(HashMap noteMap) {
        // Nothing is written when hasVoice is false. The file save runs before the row insert.
        if (hasVoice) {
            new VoiceFile().saveFile(voiceFileName);
            HashMap voice_map = new HashMap<>();
            voice_map.put("noteId", (String) noteMap.get("noteId"));
            voice_map.put("voiceFileName", voiceFileName);
            new VoiceFileDao(getActivity()).insert(voice_map);
        }
    }
}
