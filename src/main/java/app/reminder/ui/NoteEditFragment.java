/*
 * Edits one note chosen by id. onCreate picks the id, or the next free one for a new note.
 * onCreateView loads the note with its reminders, checklist items, contact, photo, drawing and
 * voice file through the DAOs, then wires the controls. Clicks, the quick popups and the custom
 * repeat dialog change shared fields such as dateTimeText, calendar, repeatType, repeatType2,
 * occurrenceType and the three day-selection lists. Saving from the options menu first validates
 * the reminder; showSaveDialog then writes the note and each attachment, cancels and deletes the
 * stored reminders, builds, stores and schedules one reminder per occurrence, and replaces
 * content_frame with a list fragment. Speech, camera, gallery and contact results return through
 * onActivityResult by request code.
 */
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
import model.VoiceFile;
import app.helper.AppHelper;
import app.helper.DateFormatter;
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

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import com.teldemex.app.remindnote.R;
import app.db.ReminderIntervalDao;
import app.helper.DeviceHelper;
import java.lang.reflect.Field;
import android.app.AlertDialog;
import app.db.ContactDao;
import app.db.DrawingDao;
import app.db.NoteCategoryDao;
import app.db.NoteDao;
import app.notes.list.TodoListFragment;
import app.reminder.list.ReminderListFragment;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;
import app.db.ReminderTypeDao;
import app.helper.RecurrenceCalculator;
import app.helper.ThemeHelper;
import app.helper.VoiceRecorder;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.inputmethod.InputMethodManager;
import app.helper.AppConstants;
import app.helper.BitmapDecoder;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import model.Note;
import model.Category;
import adapter.ImageSpinnerAdapter;
import app.db.ReminderDao3;
import android.graphics.Rect;
import java.util.Date;
import android.app.FragmentTransaction;
import model.ContactInfo;
import model.NoteImage;
import model.Reminder2;
import model.ReminderInterval;
import java.io.ByteArrayInputStream;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TableLayout;
import android.view.MenuItem;
import app.compose.NoteColorDialogFragment;

/**
 * Edit screen for one note and its reminders. It builds checklist rows, the attachment popup and
 * the reminder maps that are saved from this screen. The widget fields below are shared by every
 * checklist row.
 *
 * Edits an existing note. Saving writes the note first, then list items, voice file, reminders,
 * contact, picture and drawing in that order, and finally replaces content_frame with a list
 * fragment.
 *
 * Fragment for editing the note
 *
 * This fragment edits one note and its attachments: a reminder, a contact, a photo, a drawing, a
 * voice recording and list rows. It also receives the results of the speech, camera, contact and
 * image-picker activities it starts.
 *
 * Edits the note whose id is in noteId: builds the view, loads the note with its reminders, list
 * items, voice file and drawing, then wires every control. When no note matches, it returns no
 * view and wires nothing.
 *
 * Fragment for a note's details and its reminder settings. It builds, saves and schedules one
 * reminder per selected occurrence and manages the voice note panel.
 *
 * This fragment shows a note's attachments (contact, photo, drawing and voice) and its reminder
 * settings. Loaded reminder values sit in original* fields beside working copies, and change
 * summaries appear only when the two differ.
 *
 * Fragment class for Reminder creation and display.
 *
 * Editing screen for one note. It drives the options menu (reminder, colour, actions, save), the
 * date, time and repeat popups, and the view state restored on each resume.
 */
public class NoteEditFragment extends Fragment implements View.OnClickListener, StringListener, ActionCallback, DrawListener {
    /**
     * Turns repeating on or off. Its listener, set in onCreateView, calls setRepeatEnabled on
     * every state change, including changes made in code by bindReminders and by the custom
     * dialog's Cancel button.
     */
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
    AppHelper noteHelper;
    TextView reminderLabel;
    AppHelper editHelper;
    String noteText;
    String formattedDate;
    TextView repeatLabel;
    ImageView drawingPreview;
    EditText titleEdit;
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
    private ActionCallback noteEditCallback;
    EditText locationEdit;
    ImageButton addListItemButton;
    ImageView imagePreview;
    /**
     * Working reminder date and time, written as a date, one space, then a time. refreshDisplay
     * and loadReminderDate split it on that space, parseCalendar reads it, and the one-time and
     * interval reminder maps store it as their date.
     */
    String dateTimeText;
    EditText listItemNameEdit;
    ListPopupWindow intervalPopup;
    ImageButton micButton;
    /**
     * Name of the current repeat interval, such as "On Date", "Hourly" or "Monthly". Every
     * reminder builder turns it into reminder_interval_id_fk through
     * ReminderIntervalDao.getIdByInterval, and getNextAlarm and selectRepeatType branch on the
     * same names.
     */
    String repeatType;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    ImageButton drawingButton;
    View rootView;
    ImageButton attachButton;
    String reminderId;
    Note noteEntry;
    ImageButton cameraButton;
    /**
     * Status written to each new reminder: "Scheduled" for an On Date reminder, "Repeat" for
     * repeating types. bindReminders fills it from the stored reminder first; selectRepeatType,
     * applyRepeatUnit, loadReminderDate and startRepeatReminder overwrite it later.
     */
    String reminderStatus;
    ImageButton locationButton;
    String notificationId;
    View listItemView;
    ImageButton colorButton;
    /**
     * End of the repeat as stored in reminderMeTill. It holds "Onetime", "Forever", or a till
     * date-time string picked with the Till radio. checkValidTillDate treats any other value as a
     * date and parses it.
     */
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
    /**
     * Interval name of the stored reminder, read by bindReminders, or null when the note had no
     * reminder. Many branches compare the working repeatType with it to decide whether a change
     * summary is needed.
     */
    String originalRepeatType;
    ImageButton recordButton;
    TextView timeLabel;
    ImageButton deleteVoiceButton;
    TextView repeatTypeLabel;
    /**
     * Date part of dateTimeText after formatIsoDate. It is paired with endDate or timeText
     * whenever dateTimeText is rebuilt.
     */
    String dateText;
    ImageButton deleteDrawingButton;
    TextView intervalLabel;
    /**
     * Time of day after normalizeTime, kept beside timeText. The picker listeners and
     * setupDayPicker join dateText and this value into dateTimeText.
     */
    String endDate;
    AppHelper reminderHelper;
    TextView advanceLabel;
    /**
     * Name of the voice file in the VoiceNote folder of the app's external files directory. The
     * record dialog builds it from the title and the note id, loadVoice sets it from the stored
     * row, and save writes it to the voice table.
     */
    private String voiceFileName;
    TextView voiceLabel;
    /**
     * Name of a recording made over an existing voice file: "Temp" followed by the new name. It
     * stays null until startRecording is given an older file name. On save that file is renamed
     * and this field is cleared.
     */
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
    /**
     * Voice row stored for this note when the view was built, or null. Save and deleteVoiceFile
     * use it to tell a stored recording from one made in this session.
     */
    VoiceFile voiceFile;
    ImageView repeatIcon;
    DrawingRecord drawingRecord;
    Spinner intervalSpinner;
    Bitmap drawingImage;
    Spinner advanceSpinner;
    TextView intervalCountLabel;
    TextView customRepeatLabel;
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
    File imageFile;
    RelativeLayout noteLayout;
    ImageButton removeImageButton;
    private DateFormatter dateHelper;
    LinearLayout checklistLayout;
    ImageButton removeItemButton;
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
    /**
     * Repeat count stored as reminderIntervalXPeriod. It is 1 for plain types; a value above 1
     * means a custom every-N interval, which saveAndScheduleReminders stores as type 5.
     */
    int interval = 1;
    /**
     * Unit name from the custom dialog's spinner or from getIntervalUnit: "Hours", "Days",
     * "Weeks", "Months" or "Years". applyRepeatUnit switches on it, and updateResolvedRepeatType
     * uses selectRepeatType while it is null.
     */
    String intervalUnit = null;
    String intervalType = null;
    // 1 - none, 2 - days of week, 3 - days of month, 4 - date range, 5 - custom interval
    int occurrenceType = 1;
    /**
     * Reminder type id of the first stored reminder: 1 plain, 2 weekdays, 3 weeks of the month, 4
     * date range, 5 interval. It stays fixed while occurrenceType changes, so Cancel and
     * setRepeatEnabled can go back to the stored type.
     */
    int customRepeatFlag = 1;
    ArrayList reminderList = new ArrayList<>();
    /**
     * One map per stored reminder holding its reminderId and notificationId, filled by
     * bindReminders. Save cancels the alarms of each map and deletes its rows before writing new
     * reminders.
     */
    ArrayList reminderMaps = new ArrayList<>();
    /**
     * Number of days after the start in a date range. buildDateList makes dayCount + 1 dates, and
     * the day picker keeps the value between 2 and 5.
     */
    int dayCount = 0;
    int weekCount = 0;
    int monthCount = 0;
    Calendar currentCalendar = Calendar.getInstance();
    /**
     * Stored reminderIntervalXPeriod from bindReminders. It is kept apart from the working
     * interval so the summaries can tell whether the count changed.
     */
    int occurrenceCount = 1;
    int hourOfDay = 0;
    int minuteOfHour = 0;
    /**
     * Receiver through which scheduleReminder sets the main alarm and the advance alarm.
     */
    NotifierAlarmReceiver alarmReceiver = new NotifierAlarmReceiver();
    /**
     * Raw lists; savedWeekdays and monthWeekIndexes must hold Integer values, customDates String
     * values.
     *
     * The backup lists hold the selections to restore on Cancel. Cancel clears the live lists and
     * copies the backups into them.
     */
    ArrayList savedWeekdays = new ArrayList<>();
    ArrayList monthWeekIndexes = new ArrayList<>();
    ArrayList customDates = new ArrayList<>();
    ArrayList backupWeeklyDays = new ArrayList<>();
    ArrayList backupMonthlyDays = new ArrayList<>();
    ArrayList backupDateRanges = new ArrayList<>();
    // Views of the list note items given by the user.
    List pendingItems = new ArrayList<>();
    List removedItems = new ArrayList<>();
    List alarmList = new ArrayList<>();
    /**
     * Name of the stored voice file, set in loadVoice and read through getOldVoiceFileName.
     * startRecording receives it as the older file, and save deletes that file when a new
     * recording replaces it.
     */
    private String tempFilePath = null;
    byte[] byte_image = null;
    byte[] oldImageBytes = null;
    byte[] oldDrawingBytes = null;
    byte[] oldVoiceBytes = null;
    private final int requestCodeCamera;
    private final int requestCodeGallery;
    /**
     * True when the loaded drawing has no separate background layer. openDrawingDialog passes it
     * on to the drawing dialog.
     */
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

    /**
     * Sets the fixed request codes and builds the dialog listeners that the static getters hand to
     * the pickers. Each listener reads and writes the shared date fields. The ones that format a
     * date or a time need dateHelper, which onCreate creates.
     */
    public NoteEditFragment() {
        requestCodeCamera = 100;
        requestCodeGallery = 200;
        oldVersionDrawing = false;
        dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Acts only while the picker view is still shown; otherwise the callback changes
                // nothing.
                if (view.isShown()) {
                    dateTextView.setVisibility(View.VISIBLE);
                    // DatePicker months are zero-based, hence month + 1. The parts are not padded,
                    // so month index 2 with day 5 ends the string in "-3-5".
                    String date = year + "-" + (month + 1) + "-" + dayOfMonth;
                    // The till value gets midnight as its time. When the picker closes, the
                    // dismiss listener below checks it against the first reminder date.
                    repeatType2 = date + " 00:00";
                }
            }
        };
        dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs checkValidTillDate when the till-date picker closes, whether or not a date
                // was set.
                NoteEditFragment.checkValidTillDate(NoteEditFragment.this);
            }
        };
        dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                if (view.isShown()) {
                    // Moves the field calendar first, so the alarm time and the text below agree.
                    setDate(year, month, dayOfMonth);
                    dateText = year + "-" + (month + 1) + "-" + dayOfMonth;
                    // formatIsoDate rewrites the unpadded year-month-day text into the stored date
                    // form before it is joined with the current time held in endDate.
                    dateText = NoteEditFragment.getDateHelper(NoteEditFragment.this).formatIsoDate(dateText);
                    dateTimeText = dateText + " " + endDate;
                    if (dateTimeText != null) {
                        // Refreshes the date and time labels and recomputes the repeat summary
                        // from the new start, then resets the voice panel.
                        updateResolvedRepeatType();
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
                    // Hour and minute arrive unpadded; hour 9 and minute 5 give "9:5", which
                    // normalizeTime then rewrites into the stored time form.
                    endDate = hour + ":" + minute;
                    endDate = NoteEditFragment.getDateHelper(NoteEditFragment.this).normalizeTime(endDate);
                    dateTimeText = dateText + " " + endDate;
                    if (dateTimeText != null) {
                        updateResolvedRepeatType();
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
                // Start date chosen inside the custom repeat dialog. Unlike dateListener it has no
                // isShown guard, and it does not refresh the repeat summary.
                dateText = year + "-" + (month + 1) + "-" + dayOfMonth;
                dateText = NoteEditFragment.getDateHelper(NoteEditFragment.this).formatIsoDate(dateText);
                dateTimeText = dateText + " " + endDate;
                setDate(year, month, dayOfMonth);
                // setCustomDefaults reads the calendar that setDate just moved and shows the new
                // date both on the main screen and in the dialog.
                NoteEditFragment.setCustomDefaults(NoteEditFragment.this);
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
                // Same steps as timeSetListener1, but unguarded, and it ends with setCustomDefaults.
                endDate = hour + ":" + minute;
                endDate = NoteEditFragment.getDateHelper(NoteEditFragment.this).normalizeTime(endDate);
                dateTimeText = dateText + " " + endDate;
                setTime(hour, minute);
                NoteEditFragment.setCustomDefaults(NoteEditFragment.this);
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
     * Returns tempFilePath, which loadVoice sets to the stored voice file name.
     */
    static String getOldVoiceFileName(NoteEditFragment ref) {
        return ref.tempFilePath;
    }

    /**
     * Inserts a new picture row for the note with only noteId in the map, plus the JPEG bytes.
     * Save uses it when picId is 0, meaning no picture row was loaded.
     */
    private void saveNoteAttachment(HashMap noteMap, byte[] bytes) {
        HashMap noteImage = new HashMap<>();
        noteImage.put("noteId", (String) noteMap.get("noteId"));
        new PicDao(getActivity()).insertPic(noteImage, bytes);
    }

    /**
     * Syncs the seven weekday boxes of the custom dialog with a list of Calendar.DAY_OF_WEEK
     * numbers, 1 for Sunday to 7 for Saturday. A box is checked when its number is in the list and
     * unchecked otherwise.
     */
    private void setWeekdayCheckBoxes(View dialogView2, ArrayList monTueList) {
        CheckBox sunday = (CheckBox) dialogView2.findViewById(com.teldemex.app.remindnote.R.id.cbSun);
        CheckBox monday = (CheckBox) dialogView2.findViewById(com.teldemex.app.remindnote.R.id.cbMon);
        CheckBox tuesday = (CheckBox) dialogView2.findViewById(com.teldemex.app.remindnote.R.id.cbTue);
        CheckBox wednesday = (CheckBox) dialogView2.findViewById(com.teldemex.app.remindnote.R.id.cbWed);
        CheckBox thursday = (CheckBox) dialogView2.findViewById(com.teldemex.app.remindnote.R.id.cbThu);
        CheckBox friday = (CheckBox) dialogView2.findViewById(com.teldemex.app.remindnote.R.id.cbFri);
        CheckBox saturday = (CheckBox) dialogView2.findViewById(com.teldemex.app.remindnote.R.id.cbSat);
        // contains(1) compares against a boxed Integer, so the list must hold Integer values. A
        // list of Strings would leave every box unchecked.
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

    /**
     * Returns draftNote, the name of a pending recording made over an existing voice file.
     */
    static String getPendingFileName(NoteEditFragment ref) {
        return ref.draftNote;
    }

    /**
     * Copies the reminder fields from a map built by one of the build methods into a String map,
     * adds the voice alert flag and noteId, and inserts the row through ReminderDao2. The keys
     * read here must match the keys the builders put.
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
        // The voice alert flag comes from the switch at save time, not from the built map, so
        // every reminder saved in one pass gets the same flag.
        if (voiceAlertSwitch.isChecked()) {
            reminderMap.put("reminder_voice_alert", String.valueOf(1));
        } else {
            reminderMap.put("reminder_voice_alert", String.valueOf(0));
        }
        reminderMap.put("noteId", (String) noteMap.get("noteId"));

        new ReminderDao2(getActivity()).insertReminder(reminderMap, byte_image);
    }

    /**
     * Updates the date-range summary in the custom dialog and rebuilds customDates from
     * dateTimeText and dayCount. dialogView must hold the inflated custom dialog when this runs.
     */
    private void updateSelectedDaysText() {
        TextView textView = (TextView) dialogView.findViewById(com.teldemex.app.remindnote.R.id.tvSelectedDays);

        ((NumberPicker) dialogView.findViewById(com.teldemex.app.remindnote.R.id.npDays)).setValue(dayCount);

        // The end of the range is dateTimeText moved forward by dayCount days; with dayCount 3 the
        // end falls three days after the start, at the same time of day.
        Calendar calendar = dateHelper.parseCalendar(dateTimeText);
        calendar.add(Calendar.DAY_OF_MONTH, dayCount);
        formattedDate = dateHelper.formatIsoDateTime(calendar);

        // The first summary includes the reminder time. The setText below replaces it with the
        // date-only form.
        String string = getString(com.teldemex.app.remindnote.R.string.dr_selected_days_with_date_text,
                dateHelper.formatDateWithPreference(dateText, getActivity()),
                Integer.valueOf(dayCount),
                dateHelper.formatTimePreference(endDate, getActivity()),
                dateHelper.formatDateTimeLocal(formattedDate, getActivity()));

        textView.setText(string);

        // The summary shows the start date, the dayCount value and the end date.
        ((TextView) dialogView.findViewById(R.id.tvSelectedDays))
                .setText(getString(R.string.dr_selected_days_text, dateHelper.formatDateWithPreference(dateText, getActivity()),
                        Integer.valueOf(dayCount), dateHelper.formatDateWithPreference(formattedDate, getActivity())));
        // customDates is replaced by a fresh list from buildDateList, holding the start and each
        // following day up to dayCount.
        customDates.clear();
        customDates = buildDateList();
    }

    /**
     * Static getters like this one give the nested listener classes and the dialogs access to
     * private listeners and helpers.
     */
    static TimePickerDialog.OnTimeSetListener getTimeSetListener(NoteEditFragment ref) {
        return ref.timeSetListener1;
    }

    static DateFormatter getDateHelper(NoteEditFragment ref) {
        return ref.dateHelper;
    }

    static DatePickerDialog.OnDateSetListener getDateListener(NoteEditFragment ref) {
        return ref.dateListener;
    }

    static DialogInterface.OnCancelListener getRecordCancelListener(NoteEditFragment ref) {
        return ref.recordCancelListener;
    }

    static DialogInterface.OnDismissListener getRecordDismissListener(NoteEditFragment ref) {
        return ref.recordDismissListener;
    }

    static DialogInterface.OnCancelListener getPermissionCancelListener(NoteEditFragment ref) {
        return ref.permissionCancelListener;
    }

    static DialogInterface.OnDismissListener getPermissionDismissListener(NoteEditFragment ref) {
        return ref.permissionDismissListener;
    }

    /**
     * Hands out timeSetListener, the unguarded listener of the custom-repeat dialog.
     */
    static TimePickerDialog.OnTimeSetListener getTimeSetListener2(NoteEditFragment ref) {
        return ref.timeSetListener;
    }

    static DialogInterface.OnCancelListener getAlertCancelListener(NoteEditFragment ref) {
        return ref.alertCancelListener;
    }

    static DialogInterface.OnDismissListener getAlertDismissListener(NoteEditFragment ref) {
        return ref.alertDismissListener;
    }

    /**
     * Writes one checklist row for each row view in pendingItems. Rows whose trimmed name is empty
     * are skipped. The name is stored untrimmed, and isChecked is stored as "1" or "0".
     */
    private void saveNoteListItems(HashMap noteMap) {
        for (int i_o = 0; i_o < pendingItems.size(); i_o++) {
            View view_o = (View) pendingItems.get(i_o);
            // These shared fields are pointed at the current row's widgets, so after the loop they
            // refer to the last row.
            enabledCheck = view_o.findViewById(com.teldemex.app.remindnote.R.id.cbSelectNoteListItem);
            listItemNameEdit = view_o.findViewById(com.teldemex.app.remindnote.R.id.etNoteListListItemName);
            removeItemButton = view_o.findViewById(com.teldemex.app.remindnote.R.id.ibRemoveNoteListItem);

            ChecklistItem el_map = new ChecklistItem();
            if (!listItemNameEdit.getText().toString().trim().equals("")) {
                el_map.setName(listItemNameEdit.getText().toString());
                el_map.setChecked(enabledCheck.isChecked());

                int isChecked_o = enabledCheck.isChecked() ? 1 : 0;
                alarmList.add(el_map);

                HashMap<String, String> noteListItemMap = new HashMap<>();
                noteListItemMap.put("noteId", (String) noteMap.get("noteId"));
                noteListItemMap.put("noteListItemName", listItemNameEdit.getText().toString());
                noteListItemMap.put("isChecked", String.valueOf(isChecked_o));
                // Each row is a separate insert. Save calls deleteListItems first, so rows stored
                // earlier are not kept twice.
                new NoteListItemDao(getActivity()).insertItem(noteListItemMap);
            }
        }
    }

    /**
     * Applies the repeat switch state. On restores or starts a repeating reminder and sets the end
     * to "Forever". Off restores or starts a one-time "On Date" reminder and sets the end to
     * "Onetime". loadReminderDate and selectRepeatType then refresh the labels and the summary.
     */
    private void setRepeatEnabled(boolean isRepeatEnabled) {
        if (isRepeatEnabled) {
            repeatType2 = "Forever";
            foreverRadio.setChecked(true);
            customTypeLayout.setVisibility(View.VISIBLE);
            endDateLayout.setVisibility(View.GONE);
            // A stored reminder exists, so the working type, occurrence type and count go back to
            // the stored values before the day lists are restored from their backups.
            if (originalRepeatType != null) {
                repeatType = originalRepeatType;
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
                // A stored repeating reminder keeps its date. Plain types go through
                // selectRepeatType; custom types show the previous-type label and go through
                // applyRepeatUnit.
                if (!originalRepeatType.equals("On Date")) {
                    if (customRepeatFlag == 1) {
                        loadReminderDate(dateTimeText, "Repeat");
                        selectRepeatType(repeatType, dateTimeText);
                    } else {
                        loadReminderDate(dateTimeText, "Repeat");
                        customRepeatLabel.setVisibility(View.VISIBLE);
                        String previousRepeatType = getString(com.teldemex.app.remindnote.R.string.tv_custom_prev_text, originalRepeatType);
                        customRepeatLabel.setText(previousRepeatType);
                        // "Every Two Weeks" is passed unchanged because applyRepeatUnit has a case
                        // with that exact name. Other types are first mapped to a unit such as
                        // "Days" by getIntervalUnit.
                        if (originalRepeatType.equals("Every Two Weeks")) {
                            applyRepeatUnit(repeatType, dateTimeText);
                        } else {
                            intervalUnit = reminderHelper.getIntervalUnit(repeatType);
                            applyRepeatUnit(intervalUnit, dateTimeText);
                        }
                    }
                    dateLabel2.setVisibility(View.VISIBLE);
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    // A stored one-time reminder has no repeat type to return to, so turning
                    // repeat on starts Hourly from the stored date.
                    repeatType = "Hourly";
                    loadReminderDate(dateTimeText, "Scheduled");
                    selectRepeatType(repeatType, dateTimeText);
                    dateLabel2.setVisibility(View.VISIBLE);
                    clearButton.setVisibility(View.VISIBLE);
                }
            } else {
                // No stored reminder: startRepeatReminder sets today's date and time before
                // selectRepeatType builds the Hourly summary.
                repeatType = "Hourly";
                startRepeatReminder("Hourly");
                selectRepeatType(repeatType, dateTimeText);
                dateLabel2.setVisibility(View.VISIBLE);
                clearButton.setVisibility(View.VISIBLE);
                customRepeatLabel.setVisibility(View.GONE);
                occurrenceType = 1;
            }
        } else {
            // Turning repeat off drops every custom selection and resets the count to 1, so a
            // one-time reminder carries no weekday, month or date-range data into save.
            repeatType2 = "Onetime";
            tillRadio.setChecked(false);
            customTypeLayout.setVisibility(View.GONE);
            endDateLayout.setVisibility(View.GONE);
            savedWeekdays.clear();
            monthWeekIndexes.clear();
            customDates.clear();
            interval = 1;
            occurrenceType = 1;

            if (originalRepeatType != null) {
                if (originalRepeatType.equals("On Date")) {
                    repeatType = originalRepeatType;
                    occurrenceType = customRepeatFlag;
                    interval = occurrenceCount;
                    loadReminderDate(dateTimeText, "Scheduled");
                    selectRepeatType(repeatType, dateTimeText);
                    dateLabel2.setVisibility(View.GONE);
                    clearButton.setVisibility(View.GONE);
                    customRepeatLabel.setVisibility(View.GONE);
                } else {
                    // A stored repeating reminder that is switched off becomes "On Date" at its
                    // stored date and time, with status Scheduled.
                    repeatType = "On Date";
                    loadReminderDate(dateTimeText, "Scheduled");
                    selectRepeatType(repeatType, dateTimeText);
                    dateLabel2.setVisibility(View.GONE);
                    clearButton.setVisibility(View.GONE);
                    customRepeatLabel.setVisibility(View.GONE);
                }
            } else {
                // With nothing stored, startRepeatReminder picks today's date before the one-time
                // summary is built.
                repeatType = "On Date";
                startRepeatReminder("On Date");
                selectRepeatType(repeatType, dateTimeText);
                dateLabel2.setVisibility(View.GONE);
                clearButton.setVisibility(View.GONE);
                customRepeatLabel.setVisibility(View.GONE);
            }
        }
    }

    static String getVoiceFileName(NoteEditFragment ref) {
        return ref.voiceFileName;
    }

    /**
     * Inserts a voice row that links voiceFileName to the note when hasVoice is set. Save uses it
     * after a pending recording has been renamed to its final name.
     */
    private void saveVoiceNote(HashMap noteMap) {
        if (hasVoice) {
            new VoiceFile().setFileName(voiceFileName);
            HashMap voice_map = new HashMap<>();
            voice_map.put("noteId", (String) noteMap.get("noteId"));
            voice_map.put("voiceFileName", voiceFileName);
            new VoiceFileDao(getActivity()).insert(voice_map);
        }
    }

    ImageButton ibAttachSpeechDictationNoteList;
    int reminderIntervalId;
    LinearLayout noteListContainer;
    RemindNoteApp app;
    ArrayList categories;
    CheckBox deselectBox2;
    ImageView ivAttachedImage;
    EditText NoteListText;
    ListPopupWindow attachmentPopup;
    ImageButton ibAttachmentOptions;
    ImageButton ibSaveChanges;
    ImageButton ibCancelEditNoteContainer;
    String reminderDate;
    ImageButton ibSetPeriod;
    String reminderTime;
    ArrayList noteListItems;
    ImageButton ibDeleteEditReminder;
    String themeName;
    View currentRowView;
    ImageButton contactButton;
    RelativeLayout rlEditReminderNoteListItems;
    TextView tvEditReminderNoteName;
    String selectedDate;
    String repeatEndDate;
    ImageButton ibManageDeleteNoteList;
    Chronometer chronometerDisplay;
    Spinner categorySpinner;
    RelativeLayout rlVoiceNoteContainer;
    CheckBox plusListCheck;
    CheckBox cbPlusMinusSingle;
    LinearLayout contactLayout;
    Uri photoURI;
    String photoFilePath;
    // file to store picked image
    File photoFile;
    RelativeLayout rlEditReminderContainer;
    ImageButton ibDeleteNoteListName;
    String attachedImagePath = null;
    boolean contactPicked = false;
    int noteAttachTypeId = 1;
    ArrayList noteListEntries = new ArrayList<>();
    ArrayList reminderEntries = new ArrayList<>();
    int selectedDayInMonth = 0;
    Calendar calendar = Calendar.getInstance();
    int advanceMinutes = 0;
    List selectedAlarmList = new ArrayList<>();
    List selectedListItems = new ArrayList<>();
    private String selectedVoiceNoteFilePath = null;

    /**
     * Rebuilds the checklist rows from stored ChecklistItem objects, inflating one row each and
     * adding every row view to pendingItems. setupListeners calls it only while pendingItems is
     * empty, so rows are not added twice.
     */
    private void populateNoteList(ArrayList listItems) {

        // Only the container is cleared; pendingItems keeps any row views it already holds.
        noteListContainer.removeAllViewsInLayout();

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < listItems.size(); i++) {

            final View addView = inflater.inflate(R.layout.note_list_row_item_adapter, null);

            deselectBox2 = addView.findViewById(R.id.cbSelectNoteListItem);
            NoteListText = addView.findViewById(R.id.etNoteListListItemName);
            ibDeleteNoteListName = addView.findViewById(R.id.ibRemoveNoteListItem);
            ibAttachSpeechDictationNoteList = addView.findViewById(R.id.ibSpeakNoteListItem);

            // The dark toolbar theme swaps this row's speak and remove icons.
            if (themeName.equals("DARK_MODE_TOOLBAR")) {

                ibAttachSpeechDictationNoteList.setImageResource(2131231134);
                ibDeleteNoteListName.setImageResource(2131231040);
            }
            String item = ((ChecklistItem) listItems.get(i)).getName();

            boolean isChecked = ((ChecklistItem) listItems.get(i)).isChecked();

            deselectBox2.setChecked(isChecked);
            NoteListText.setText(item);

            // A checked item is drawn struck through. setPaintFlags(0) clears every paint flag,
            // not only the strike-through flag.
            if (deselectBox2.isChecked()) {

                NoteListText.setPaintFlags(NoteListText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            } else if (!deselectBox2.isChecked()) {
                NoteListText.setPaintFlags(0);
            }

            // pendingItems is the list that save and hasListItems read, so a row counts only once
            // it has been added here.
            pendingItems.add(addView);


            ibDeleteNoteListName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing a row drops it from both pendingItems and the container. When the
                    // last row goes, the list toggle is unchecked, and its listener hides the list
                    // section.
                    pendingItems.remove(addView);
                    noteListContainer.removeView(addView);
                    if (pendingItems.size() == 0) {
                        plusListCheck.setChecked(false);
                    }
                }
            });

            // The row is kept in currentRowView, so the result for request code 300 fills this
            // row's text.
            ibAttachSpeechDictationNoteList.setOnClickListener((v) -> {
                currentRowView = addView;
                startSpeechRecognition("noteListItemName");
            });

            deselectBox2.setOnClickListener((v) -> {
                // The shared widget fields may point at another row, so the click handler looks
                // its widgets up again from this row's own view.
                deselectBox2 = addView.findViewById(R.id.cbSelectNoteListItem);
                NoteListText = addView.findViewById(R.id.etNoteListListItemName);
                ibDeleteNoteListName = addView.findViewById(R.id.ibRemoveNoteListItem);
                ibAttachSpeechDictationNoteList = addView.findViewById(R.id.ibSpeakNoteListItem);
                if (deselectBox2.isChecked()) {
                    NoteListText.setPaintFlags(NoteListText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else if (!deselectBox2.isChecked()) {
                    NoteListText.setPaintFlags(0);
                }
            });

            noteListContainer.addView(addView);
        }

    }

    /**
     * Static entry point that takes the fragment explicitly and forwards to saveAndScheduleReminders.
     */
    static void saveAndScheduleReminders(NoteEditFragment noteEditFragment, HashMap map) {
        noteEditFragment.saveAndScheduleReminders(map);
    }

    /**
     * Builds the reminder map for one date of a date range. The id is one above the highest stored
     * reminder id, read afresh on each call.
     */
    private HashMap buildReminderWithDate(String date, int categoryId) {
        String theDate = date;

        // saveAndScheduleReminders saves each map before building the next, so every call sees the
        // previous insert and ids rise by one; with a stored maximum of 40, three dates get 41, 42
        // and 43.
        int maxReminderId2 = new ReminderDao2(getActivity()).getMaxReminderId();
        int reminderId = maxReminderId2 + 1;

        HashMap rem = new HashMap<>();
        rem.put("reminderId", String.valueOf(reminderId));
        rem.put("reminderDateTime", theDate);
        rem.put("reminderStatus", reminderStatus);
        rem.put("nextReminderDateTime", theDate);

        // reminderMeTill takes repeatType2: "Onetime", "Forever" or the till date.
        rem.put("reminderMeTill", repeatType2);

        // The notification id reuses the reminder id.
        rem.put("notificationId", String.valueOf(reminderId));

        ReminderIntervalDao reminderIntervalDao = new ReminderIntervalDao(getActivity());
        // The looked-up id is also left in the reminderIntervalId field.
        reminderIntervalId = reminderIntervalDao.getIdByInterval(repeatType);

        rem.put("reminder_interval_id_fk", String.valueOf(reminderIntervalId));

        rem.put("reminderIntervalXPeriod", String.valueOf(interval));

        rem.put("reminder_type_id_fk", String.valueOf(categoryId));

        // The extra value keeps dayCount for date-range reminders; bindReminders reads it back
        // into dayCount and originalDayCount.
        rem.put("reminder_type_extra_value", String.valueOf(dayCount));

        rem.put("inAdvRemMinutes", String.valueOf(advanceMinutes));

        return rem;
    }

    /**
     * Forwards to showVoiceNote, passing the status argument as the path and the path argument as
     * the file name.
     */
    static void applyRepeatText(NoteEditFragment noteEditFragment, String voicenoteStatus, String selectedVoiceNoteFilePath) {

        noteEditFragment.showVoiceNote(voicenoteStatus, selectedVoiceNoteFilePath);
    }

    // reminder on the n-th given weekday, counted from the current reminder date
    private HashMap buildDatedReminder(int selectedDay, int weekNumber, int categoryId) {
        // Parses the working start, so nthWeekdayDate counts from it. selectedDay receives a
        // week-of-month index and weekNumber the weekday held in monthDayOffset, in the order
        // saveAndScheduleReminders passes them.
        Calendar startCalendar = dateHelper.parseCalendar(dateTimeText);
        String newDate = reminderHelper.nthWeekdayDate(selectedDay, weekNumber, startCalendar, repeatType);

        int maxReminderId2 = new ReminderDao2(getActivity()).getMaxReminderId();
        int reminderId = maxReminderId2 + 1;

        HashMap rem = new HashMap<>();
        rem.put("reminderId", String.valueOf(reminderId));
        rem.put("reminderDateTime", newDate);
        rem.put("reminderStatus", reminderStatus);
        rem.put("nextReminderDateTime", newDate);
        rem.put("reminderMeTill", repeatType2);
        rem.put("notificationId", String.valueOf(reminderId));

        ReminderIntervalDao reminderIntervalDao = new ReminderIntervalDao(getActivity());
        reminderIntervalId = reminderIntervalDao.getIdByInterval(repeatType);

        rem.put("reminder_interval_id_fk", String.valueOf(reminderIntervalId));
        rem.put("reminderIntervalXPeriod", String.valueOf(interval));
        rem.put("reminder_type_id_fk", String.valueOf(categoryId));
        // The extra value stores the week index received as selectedDay.
        rem.put("reminder_type_extra_value", String.valueOf(selectedDay));
        rem.put("inAdvRemMinutes", String.valueOf(advanceMinutes));

        return rem;
    }

    /**
     * Creates the attachment popup through showSecondaryPopup, anchored on the toolbar, with four
     * labels and an icon set chosen by theme. setupAttachmentPopup matches taps against these same
     * label strings, so a label resource change affects both sides together.
     */
    private void showAttachmentMenu() {

        String imagecaptuePopupmenuName = getString(R.string.capture_image);
        String imagePopupmenuName = getString(R.string.pick_image);
        String DrawingPopupmenu = getString(R.string.add_drawing);
        String addcontactPopupName = getString(R.string.add_contact);
        String[] attachOptions = new String[]{imagecaptuePopupmenuName, imagePopupmenuName, DrawingPopupmenu, addcontactPopupName};

        if (app == null) {
            app = (RemindNoteApp) getActivity().getApplicationContext();
        }
        if (reminderHelper == null) {
            reminderHelper = new AppHelper(getActivity());
        }

        // The icon set is picked by comparing getToolbarType with the dark toolbar key. The labels
        // are the same in both branches.
        if (app.getToolbarType().equals("DARK_MODE_TOOLBAR")) {
            int[] icons = {2131230974, 2131230914, 2131231021, 2131231315};

            reminderHelper.showSecondaryPopup(getActivity(), toolbar, icons, attachOptions);
        } else {
            int[] icons = {2131230973, 2131230913, 2131231020, 2131231314};
            reminderHelper.showSecondaryPopup(getActivity(), toolbar, icons, attachOptions);
        }
    }

    static void saveVoiceNote(NoteEditFragment noteEditFragment, HashMap map) {
        noteEditFragment.saveVoiceNote(map);
    }

    /**
     * Builds the reminder map for one weekday of a weekly custom repeat. nextOccurrenceOnWeekday
     * finds the first date on that Calendar day number, counted from dateTimeText for the current
     * repeatType.
     */
    private HashMap buildRepeatingReminder(int selectedDay, int categoryId) {
        AppHelper helper = reminderHelper;
        String originalDateTime = dateTimeText;
        String repeatEvery = repeatType;

        String newDate = helper.nextOccurrenceOnWeekday(selectedDay, originalDateTime, repeatEvery);

        int maxReminderId2 = new ReminderDao2(getActivity()).getMaxReminderId();
        int reminderId = maxReminderId2 + 1;

        HashMap rem = new HashMap<>();
        rem.put("reminderId", String.valueOf(reminderId));
        rem.put("reminderDateTime", newDate);
        rem.put("reminderStatus", reminderStatus);
        rem.put("nextReminderDateTime", newDate);
        rem.put("reminderMeTill", repeatType2);
        rem.put("notificationId", String.valueOf(reminderId));

        ReminderIntervalDao reminderIntervalDao = new ReminderIntervalDao(getActivity());
        reminderIntervalId = reminderIntervalDao.getIdByInterval(repeatType);

        rem.put("reminder_interval_id_fk", String.valueOf(reminderIntervalId));
        rem.put("reminderIntervalXPeriod", String.valueOf(interval));
        rem.put("reminder_type_id_fk", String.valueOf(categoryId));
        // The extra value keeps the Calendar weekday number, 1 for Sunday.
        rem.put("reminder_type_extra_value", String.valueOf(selectedDay));
        rem.put("inAdvRemMinutes", String.valueOf(advanceMinutes));

        return rem;
    }

    /**
     * Wires the item clicks of the popup held by app, the same popup the note_actions menu item
     * shows: capture image with request 0, pick image with request 2, add contact with request 1,
     * or add drawing. Camera and contacts ask for their permission instead when it is missing.
     */
    private void setupAttachmentPopup() {
        attachmentPopup = app.getRepeatPopup();
        attachmentPopup.setOnItemClickListener((parent, view, position, id) -> {
            TextView tvActionItem = view.findViewById(R.id.tvActionItemText);
            String selectedAction = tvActionItem.getText().toString();
            // Acts only when the tapped row's text child is the action label; the popup is
            // dismissed after every tap.
            if (tvActionItem.getId() == R.id.tvActionItemText) {
                if (selectedAction.equals(getString(R.string.capture_image))) {
                    String[] cameraPermissions = AppConstants.cameraPermission;
                    // Only the first entry of cameraPermission is checked.
                    if (ContextCompat.checkSelfPermission(getActivity(), cameraPermissions[0]) == PackageManager.PERMISSION_GRANTED) {
                        reminderHelper.hideKeyboard(getActivity());
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The temp path is set on first use. The camera writes its photo there,
                        // and onActivityResult reads it back from the same path.
                        if (photoFilePath == null) {
                            setTempImagePath();
                        }
                        photoFile = new File(photoFilePath);
                        // The file is shared through FileProvider with the package name plus
                        // ".provider" as authority; getUriForFile accepts only an authority
                        // declared for a provider of the app.
                        photoURI = FileProvider.getUriForFile(getActivity(),
                                getActivity().getApplicationContext().getPackageName() + ".provider",
                                photoFile);
                        // Write access to the URI is granted to the named package. setFlags below
                        // replaces the intent's flags with only the read flag.
                        getActivity().grantUriPermission("com.android.camera", photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // setSkipLockOnReturn(true) is called before every external activity this
                        // class starts.
                        app.setSkipLockOnReturn(true);
                        startActivityForResult(intent, 0);
                    } else {
                        String message = getResources().getString(R.string.need_perm_text, "CAMERA");
                        reminderHelper.showPermissionDialog(getActivity(), message, cameraPermissions, 1, false);
                    }
                } else if (selectedAction.equals(getString(R.string.pick_image))) {
                    reminderHelper.hideKeyboard(getActivity());
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    if (photoFilePath == null) {
                        setTempImagePath();
                    }
                    intent.setType("image/*");
                    app.setSkipLockOnReturn(true);
                    startActivityForResult(Intent.createChooser(intent, "Select Image"), 2);
                } else if (selectedAction.equals(getString(R.string.add_contact))) {
                    String[] contactPermissions = AppConstants.contactsPermission;
                    if (ContextCompat.checkSelfPermission(getActivity(), contactPermissions[0]) == PackageManager.PERMISSION_GRANTED) {
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        app.setSkipLockOnReturn(true);
                        // The contact row is shown and contactPicked set before the picker opens;
                        // hasContact is set only when a result comes back.
                        contactLayout.setVisibility(View.VISIBLE);
                        contactButton.setVisibility(View.VISIBLE);
                        contactPicked = true;
                        startActivityForResult(intent, 1);
                    } else {
                        String message = getResources().getString(R.string.need_perm_text, "ACCESS CONTACTS");
                        reminderHelper.showPermissionDialog(getActivity(), message, contactPermissions, 1, false);
                    }
                } else if (selectedAction.equals(getString(R.string.add_drawing))) {
                    // The drawing option needs no permission and opens the canvas dialog at once.
                    openDrawingDialog();
                }
            }
            attachmentPopup.dismiss();
        });
    }

    /**
     * Static entry point that forwards to cancelReminderAlarms.
     */
    static void cancelReminderAlarms(NoteEditFragment noteEditFragment, HashMap map) {
        noteEditFragment.cancelReminderAlarms(map);
    }

    /**
     * Builds the single map for a one-time or plain repeating reminder at dateTimeText. The extra
     * value is 0 because no day data applies.
     */
    private HashMap buildOneTimeReminder(int categoryId) {
        int maxReminderId2 = new ReminderDao2(getActivity()).getMaxReminderId();
        int reminderId = maxReminderId2 + 1;

        HashMap rem = new HashMap<>();
        rem.put("reminderId", String.valueOf(reminderId));
        rem.put("reminderDateTime", dateTimeText);
        rem.put("reminderStatus", reminderStatus);
        rem.put("nextReminderDateTime", dateTimeText);
        rem.put("reminderMeTill", repeatType2);
        rem.put("notificationId", String.valueOf(reminderId));

        ReminderIntervalDao reminderIntervalDao = new ReminderIntervalDao(getActivity());
        reminderIntervalId = reminderIntervalDao.getIdByInterval(repeatType);

        rem.put("reminder_interval_id_fk", String.valueOf(reminderIntervalId));
        rem.put("reminderIntervalXPeriod", String.valueOf(interval));
        rem.put("reminder_type_id_fk", String.valueOf(categoryId));
        rem.put("reminder_type_extra_value", String.valueOf(0));
        rem.put("inAdvRemMinutes", String.valueOf(advanceMinutes));

        return rem;
    }

    /**
     * Caps the height of the category spinner's drop-down by reading the spinner's private mPopup
     * field through reflection, for both the AndroidX and the platform spinner.
     */
    private void limitSpinnerHeight() {
        // Three fifths of the screen height: a 2000-pixel screen gives a cap of 1200 pixels.
        int maxWeightEightyPercent = DeviceHelper.screenHeight * 3 / 5;
        try {

            Field popup;
            boolean isClassAssignable;

            // The runtime class name decides which declared field is read, since the AndroidX and
            // the platform spinners declare mPopup in different classes.
            if (categorySpinner.getClass().getName().contains(
                    "AppCompatSpinner")) {
                //androidx spinner
                popup = AppCompatSpinner.class.getDeclaredField("mPopup");
                isClassAssignable = true;
            } else {
                //android spinner
                popup = Spinner.class.getDeclaredField("mPopup");
                isClassAssignable = false;
            }

            // 35 dp per category plus 5; six categories want 215 dp before dpToPx converts the
            // value to pixels.
            int dpMeasures = 5 + (categories.size() * 35);
            dpMeasures = reminderHelper.dpToPx(dpMeasures);

            // The smaller of the pixel cap and the list height is used.
            int heightWeight = Math.min(maxWeightEightyPercent, dpMeasures);
            if (popup != null) {
                popup.setAccessible(true);

                // The field value is cast to the matching ListPopupWindow type before the height
                // and modality are set.
                if (isClassAssignable) {
                    androidx.appcompat.widget.ListPopupWindow popupWindow = (androidx.appcompat.widget.ListPopupWindow) popup.get(categorySpinner);
                    popupWindow.setHeight(heightWeight);
                    popupWindow.setModal(true);
                } else {
                    ListPopupWindow popupWindow = (ListPopupWindow) popup.get(categorySpinner);
                    popupWindow.setHeight(heightWeight);
                    popupWindow.setModal(true);
                }
            }
        } catch (NoClassDefFoundError | Exception e) {
            // silently fail...
        }
    }

    /**
     * Static form of checkValidTillDate, called by the till-date dismiss listener and by the
     * custom dialog's Done button.
     */
    static boolean checkValidTillDate(NoteEditFragment noteEditFragment) {

       return noteEditFragment.checkValidTillDate();
    }

    /**
     * Builds the single map for a custom every-N interval; saveAndScheduleReminders calls it with
     * type 5. Like the one-time map it starts at dateTimeText and stores 0 as the extra value.
     */
    private HashMap buildIntervalReminder(int categoryId) {
        int maxReminderId2 = new ReminderDao2(getActivity()).getMaxReminderId();
        int reminderId = maxReminderId2 + 1;

        HashMap rem = new HashMap<>();
        rem.put("reminderId", String.valueOf(reminderId));
        rem.put("reminderDateTime", dateTimeText);
        rem.put("reminderStatus", reminderStatus);
        rem.put("nextReminderDateTime", dateTimeText);
        rem.put("reminderMeTill", repeatType2);
        rem.put("notificationId", String.valueOf(reminderId));

        ReminderIntervalDao reminderIntervalDao = new ReminderIntervalDao(getActivity());
        reminderIntervalId = reminderIntervalDao.getIdByInterval(repeatType);

        rem.put("reminder_interval_id_fk", String.valueOf(reminderIntervalId));
        rem.put("reminderIntervalXPeriod", String.valueOf(interval));
        rem.put("reminder_type_id_fk", String.valueOf(categoryId));
        rem.put("reminder_type_extra_value", String.valueOf(0));
        rem.put("inAdvRemMinutes", String.valueOf(advanceMinutes));

        return rem;
    }

    /**
     * Points the camera and gallery target at temp_note.jpeg in the Temp folder of the app's
     * external files directory. Both flows delete that file once it has been decoded.
     */
    private void setTempImagePath() {
        String AbsolutePath = getActivity().getExternalFilesDir("RemindNote/Temp").getAbsolutePath() + File.separator + "temp_note.jpeg";
        photoFilePath = AbsolutePath;
    }

    static void resetVoiceViews(NoteEditFragment noteEditFragment) {
        noteEditFragment.resetVoiceView();
    }

    /**
     * Adds one empty checklist row, adds it to pendingItems and focuses its text field. Its
     * handlers work as in populateNoteList, except that removing the last row leaves the list
     * toggle checked.
     */
    private void addNoteListRow() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View addView = inflater.inflate(R.layout.note_list_row_item_adapter, null);
        deselectBox2 = addView.findViewById(R.id.cbSelectNoteListItem);
        NoteListText = addView.findViewById(R.id.etNoteListListItemName);
        ibDeleteNoteListName = addView.findViewById(R.id.ibRemoveNoteListItem);
        ibAttachSpeechDictationNoteList = addView.findViewById(R.id.ibSpeakNoteListItem);

        if (themeName.equals("DARK_MODE_TOOLBAR")) {

            ibAttachSpeechDictationNoteList.setImageResource(2131231134);
            ibDeleteNoteListName.setImageResource(2131231040);
        }

        pendingItems.add(addView);

        ibDeleteNoteListName.setOnClickListener((v) -> {
            pendingItems.remove(addView);
            noteListContainer.removeView(addView);
        });

        ibAttachSpeechDictationNoteList.setOnClickListener((v) -> {
            currentRowView = addView;
            startSpeechRecognition("noteListItemName");
        });

        deselectBox2.setOnClickListener((v) -> {
            deselectBox2 = addView.findViewById(R.id.cbSelectNoteListItem);
            NoteListText = addView.findViewById(R.id.etNoteListListItemName);
            ibDeleteNoteListName = addView.findViewById(R.id.ibRemoveNoteListItem);
            ibAttachSpeechDictationNoteList = addView.findViewById(R.id.ibSpeakNoteListItem);
            if (deselectBox2.isChecked()) {
                NoteListText.setPaintFlags(NoteListText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else if (!deselectBox2.isChecked()) {
                NoteListText.setPaintFlags(0);
            }
        });

        noteListContainer.addView(addView);

        // NoteListText still points at the row just inflated, so the focus lands on the new row.
        NoteListText.requestFocus();


    }

    static void populateNoteListWith(NoteEditFragment noteEditFragment, ArrayList listItems) {
        noteEditFragment.populateNoteList(listItems);
    }

    /**
     * Deletes every stored checklist item of the note. Save calls it before inserting the current
     * rows again.
     */
    private void deleteListItems(int reminderId) {

        NoteListItemDao repeatingNoteListsreminder = new NoteListItemDao(getActivity());
        repeatingNoteListsreminder.deleteItemsForNote(reminderId);

    }

    /**
     * Each weekday box of the custom dialog replaces savedWeekdays with a fresh list read from all
     * seven boxes and refreshes the selected-days text.
     */
    private void setupDayCheckBoxes() {
        CheckBox cbSun = (CheckBox) dialogView.findViewById(R.id.cbSun);
        CheckBox cbMon = (CheckBox) dialogView.findViewById(R.id.cbMon);
        CheckBox cbTue = (CheckBox) dialogView.findViewById(R.id.cbTue);
        CheckBox cbWed = (CheckBox) dialogView.findViewById(R.id.cbWed);
        CheckBox cbThu = (CheckBox) dialogView.findViewById(R.id.cbThu);
        CheckBox cbFri = (CheckBox) dialogView.findViewById(R.id.cbFri);
        CheckBox cbSat = (CheckBox) dialogView.findViewById(R.id.cbSat);
        TextView tvSelectedDays = (TextView) dialogView.findViewById(R.id.tvSelectedDays);

        // The assignment replaces the list object, so the backup lists, which are separate
        // objects, stay untouched.
        cbSun.setOnClickListener((v) -> {
            savedWeekdays = collectCheckedWeekdays(this, dialogView, tvSelectedDays);
        });
        cbMon.setOnClickListener((v) -> {
            savedWeekdays = collectCheckedWeekdays(this, dialogView, tvSelectedDays);
        });
        cbTue.setOnClickListener((v) -> {
            savedWeekdays = collectCheckedWeekdays(this, dialogView, tvSelectedDays);
        });
        cbWed.setOnClickListener((v) -> {
            savedWeekdays = collectCheckedWeekdays(this, dialogView, tvSelectedDays);
        });
        cbThu.setOnClickListener((v) -> {
            savedWeekdays = collectCheckedWeekdays(this, dialogView, tvSelectedDays);
        });
        cbFri.setOnClickListener((v) -> {
            savedWeekdays = collectCheckedWeekdays(this, dialogView, tvSelectedDays);
        });
        cbSat.setOnClickListener((v) -> {
            savedWeekdays = collectCheckedWeekdays(this, dialogView, tvSelectedDays);
        });
    }

    int categoryId;
    TextView recordStatusText;
    /**
     * Creation timestamp read from the note; save writes it back unchanged.
     */
    String createdOn;
    TextView detailsLabel;
    EditText notesName;
    EditText notesDetails;
    EditText advRemPeriodEdit;
    ImageButton addButton;
    ImageView attachmentImage;
    EditText intervalEdit;
    ImageButton deleteButton;
    String repeatText;
    ImageButton dismissButton;
    RelativeLayout contentLayout;
    RelativeLayout voiceControls;
    FrameLayout contentFrame;
    String timeText;
    /**
     * Name of the chosen category. saveNote turns it into note_cat_id_fk through
     * getCategoryIdByName.
     */
    String categoryName;
    ImageButton alarmButton;
    Intent alarmIntent;
    Chronometer recordTimer;
    ImageButton cropButton;
    Chronometer playTimer;
    ImageView clearNameButton;
    int recordingNotificationID;
    CheckBox detailsCheck;
    CheckBox plusVoiceCheck;
    LinearLayout dateSection;
    RelativeLayout intervalLayout;
    /**
     * Last count typed in the interval row of the custom dialog; it is offered again when that
     * option is chosen later.
     */
    int lastInterval;
    RelativeLayout container;
    /**
     * True while a contact is attached. Save inserts, updates or deletes the contact row according
     * to it.
     */
    boolean hasContact = false;
    /**
     * True while the reminder section is active. add_reminder and bindReminders set it, and the
     * remove-reminder button clears it.
     */
    boolean hasReminder = false;
    boolean listEnabled = false;
    /**
     * Set by save when a pending recording replaces a stored voice file. It selects the
     * rename-and-replace path; onResume, the end of that path and the Cancel button clear it.
     */
    boolean voiceReplaced = false;
    boolean hasPhoto = false;
    int starred = 0;
    /**
     * Set by the remove-reminder button when stored reminders exist, cleared by add_reminder when
     * they exist. Together with hasReminder it decides whether save cancels the stored reminders
     * and whether it schedules new ones.
     */
    boolean alarmEnabled = false;
    /**
     * Set only when add_reminder runs with no stored reminders; save then schedules the new
     * reminder without deleting anything first.
     */
    boolean dateNeeded = false;
    /**
     * Colour name of the note, for example "white_note". onResult sets it and saveNote writes it.
     */
    String noteColor  = "white_note";
    /**
     * Ids of the loaded contact, picture and drawing rows. 0 means no row was loaded, which makes
     * save insert a row instead of updating one.
     */
    int contactId = 0;
    int picId = 0;
    int drawingId = 0;
    /**
     * JPEG bytes of the attached photo, null after the photo is removed.
     */
    byte[] imageBytes = null;
    /**
     * Drawing layer bytes that save writes as the drawing; drawingDataBytes holds the background
     * layer.
     */
    byte[] drawingBytes = null;
    byte[] drawingDataBytes = null;

    // Static forwarders to private members, used from nested classes
    static void callResetViews(NoteEditFragment fragment) {
        fragment.resetVoiceView();
    }

    static DatePickerDialog.OnDateSetListener getDateSetListener(NoteEditFragment fragment) {
        return fragment.dateSetListener2;
    }

    /**
     * Forwarder to collectListItems; each call empties pendingItems.
     */
    static ArrayList callGetListItems(NoteEditFragment fragment) {
        return fragment.collectListItems();
    }

    static ArrayList callGetRepeatOptions(NoteEditFragment fragment, View view, TextView textView) {
        return collectCheckedWeekdays(fragment, view, textView);
    }

    static void callUpdateRepeatText(NoteEditFragment fragment) {
        fragment.updateRepeatText();
    }

    static DialogInterface.OnCancelListener getCancelListener(NoteEditFragment fragment) {
        return fragment.cancelListener;
    }

    static ArrayList callGetQuickDateOptions(NoteEditFragment fragment, View view, TextView textView) {
        return collectMonthWeekdays(fragment, view, textView);
    }

    static DialogInterface.OnDismissListener getDismissListener(NoteEditFragment fragment) {
        return fragment.dismissListener2;
    }

    static void callRefreshDisplay(NoteEditFragment fragment) {
        fragment.refreshDisplay();
    }

    /**
     * Shows the date and time held in dateTimeText, and keeps dateText, timeText and endDate in
     * step with it.
     */
    private void refreshDisplay() {
        // parts[1] needs a space in dateTimeText; a value without one throws
        // ArrayIndexOutOfBoundsException.
        String[] parts = dateTimeText.split(" ");
        dateText = parts[0];
        // timeText and endDate get the same time string.
        timeText = endDate = parts[1];
        dateDisplayText.setText(dateHelper.formatDateWithPreference(dateText, getActivity()));
        timeDisplayText.setText(dateHelper.formatTimePreference(timeText, getActivity()));
    }

    /**
     * Shows the current repeat type on the interval selector.
     */
    private void updateRepeatText() {
        dateLabel2.setText(reminderHelper.localizeInterval(getActivity(), repeatType));
    }

    /**
     * After a new date or time: shows it, and the summary of the current repeat from it.
     */
    private void updateResolvedRepeatType() {
        refreshDisplay();
        // Plain repeats, and custom ones with no unit yet, go through selectRepeatType; otherwise
        // the custom unit is applied again from the new start.
        if (occurrenceType == 1 || intervalUnit == null) {
            selectRepeatType(repeatType, dateTimeText);
        } else {
            applyRepeatUnit(intervalUnit, dateTimeText);
        }
    }

    /**
     * The reminder dates of a date range: dateTimeText and each of the dayCount days after it.
     */
    private ArrayList buildDateList() {
        // Returns a new list of dayCount + 1 formatted date-times starting at dateTimeText, one
        // day apart. With dayCount 2 it holds the start and the two following days at the same
        // time of day.
        ArrayList dates = new ArrayList<>();
        Calendar day = dateHelper.parseCalendar(dateTimeText);
        // The <= bound makes the start the first entry, so the range has one more date than
        // dayCount.
        for (int i = 0; i <= dayCount; i++) {
            dates.add(dateHelper.formatDateTime(day));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return dates;
    }

    /**
     * A new date range starts at the day picker's minimum of two days.
     */
    static void setupEmptyDateRange(NoteEditFragment fragment) {
        // A dayCount of 0 becomes 2, while 4 stays 4.
        fragment.dayCount = Math.max(fragment.dayCount, 2);
        fragment.updateSelectedDaysText();
    }

    /**
     * Reads the weekday boxes of the custom repeat dialog, shows the chosen days and returns them
     * as Calendar.DAY_OF_WEEK values (1 = Sunday).
     */
    static ArrayList collectCheckedWeekdays(NoteEditFragment fragment, View view, TextView summaryView) {
        int[] ids = {R.id.cbSun, R.id.cbMon, R.id.cbTue, R.id.cbWed, R.id.cbThu, R.id.cbFri, R.id.cbSat};
        ArrayList<Integer> days = new ArrayList<>();
        // The id array runs Sunday to Saturday, so index i maps to day number i + 1; Monday and
        // Wednesday checked give [2, 4].
        for (int i = 0; i < ids.length; i++) {
            if (((CheckBox) view.findViewById(ids[i])).isChecked()) days.add(i + 1);
        }
        summaryView.setText(fragment.getString(R.string.xDaysOfWeek) + "\n"
                + fragment.reminderHelper.buildWeekdayNames(days, fragment.getActivity()));
        return days;
    }

    /**
     * Reads the week-of-month boxes (1 to 4) and the weekday radio (into monthDayOffset) of the
     * custom repeat dialog, shows the choice and returns the weeks.
     */
    static ArrayList collectMonthWeekdays(NoteEditFragment fragment, View view, TextView summaryView) {
        int[] weekIds = {R.id.cbFirstOccurence, R.id.cbSecondOccurence, R.id.cbThirdOccurence, R.id.cbFourthOccurence};
        int[] dayIds = {R.id.rbSun, R.id.rbMon, R.id.rbTue, R.id.rbWed, R.id.rbThu, R.id.rbFri, R.id.rbSat};
        ArrayList<Integer> weeks = new ArrayList<>();
        // The first and third boxes with the Friday radio give weeks [1, 3] and monthDayOffset 6.
        // With no radio checked, monthDayOffset keeps its earlier value.
        for (int i = 0; i < weekIds.length; i++) {
            if (((CheckBox) view.findViewById(weekIds[i])).isChecked()) weeks.add(i + 1);
        }
        for (int i = 0; i < dayIds.length; i++) {
            if (((RadioButton) view.findViewById(dayIds[i])).isChecked()) fragment.monthDayOffset = i + 1;
        }
        summaryView.setText(fragment.getString(R.string.xWeekDaysOfMonth) + "\n"
                + fragment.reminderHelper.buildMonthlyRule(weeks, fragment.monthDayOffset, fragment.getActivity()));
        return weeks;
    }

    /**
     * Starts speech input for the title (request 100), the details (200) or a checklist row (300);
     * onActivityResult fills the text in.
     */
    private void startSpeechRecognition(String target) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speech_prompt));
        // "name" gives 100 and "details" 200. Any other target, such as "noteListItemName", gives
        // 300, whose result fills the row held in currentRowView.
        int code = target.equals("name") ? 100 : target.equals("details") ? 200 : 300;
        try {
            // If no installed app handles speech input, ActivityNotFoundException is caught and a
            // toast explains it.
            app.setSkipLockOnReturn(true);
            startActivityForResult(intent, code);
        } catch (android.content.ActivityNotFoundException e) {
            reminderHelper.showTimedToast(getActivity(), getString(R.string.speech_not_supported), 3000L);
        }
    }

    /**
     * Opens the intent in another app; false when no app can take it.
     */
    static boolean forwardIntentCheck(NoteEditFragment fragment, Intent intent) {
        // resolveActivity returns null when no installed app can handle the intent; nothing is
        // started and the caller shows its own message.
        if (intent.resolveActivity(fragment.getActivity().getPackageManager()) == null) {
            return false;
        }
        fragment.app.setSkipLockOnReturn(true);
        fragment.startActivity(intent);
        return true;
    }

    /**
     * Loads the note's photo, and shows its voice note when one is stored.
     */
    private void loadVoice() {
        // Runs loadPhoto first, then restores the voice name fields. tempFilePath keeps the stored
        // name so a later recording can replace that file and delete it on save.
        loadPhoto();
        if (voiceFile != null) {
            // currentVoiceFile, which play and delete use, starts as the stored file.
            voiceFileName = currentVoiceFile = voiceFile.getFileName();
            tempFilePath = voiceFileName;
            // The stored name is passed as both path and file name, so showVoiceNote checks that
            // file in the VoiceNote folder.
            showVoiceNote(voiceFileName, voiceFileName);
        }
    }

    /**
     * Wires the details, checklist and voice-note toggles; each shows or hides its section.
     */
    private void setupListeners() {
        // The details toggle shows or hides the details block and restyles the toggle's text
        // colour.
        detailsCheck.setOnCheckedChangeListener((button, checked) -> {
            notesMessageLayout.setVisibility(checked ? View.VISIBLE : View.GONE);
            noteStore.applyTextColor(getActivity(), detailsCheck);
        });
        plusListCheck.setOnCheckedChangeListener((button, checked) -> {
            listEnabled = checked;
            dateSection.setVisibility(checked ? View.VISIBLE : View.GONE);
            noteListContainer.setVisibility(checked ? View.VISIBLE : View.GONE);
            // Rows are built only while none exist: from the stored items in listItems2 when there
            // are any, otherwise as one empty row.
            if (checked && pendingItems.isEmpty()) {
                if (listItems2 == null || listItems2.isEmpty()) addNoteListRow();
                else populateNoteList(listItems2);
            }
        });
        // Checking voice sets hasVoice and rebuilds the panel, showing the start-recording prompt
        // when no file name exists yet. Unchecking stops any recording or playback and hides the
        // panel.
        plusVoiceCheck.setOnCheckedChangeListener((button, checked) -> {
            if (checked) {
                hasVoice = true;
                resetVoiceView();
                if (voiceFileName == null) recordStatusText.setText(R.string.start_record_text);
                recordButton.setVisibility(View.VISIBLE);
            } else {
                hideVoiceViews();
            }
        });
    }

    /**
     * Updates the stored drawing row of this.noteId with both layers. It looks up the row id
     * itself, so save calls it only when drawingId shows that a row exists.
     */
    private void saveDrawing(HashMap map,byte[] drawingBytes, byte[] dataBytes){
        HashMap<String,String> updateDrawing = new HashMap<>();
        updateDrawing.put("noteId", (String) map.get("noteId"));
        DrawingDao drawingDao = new DrawingDao(getActivity());
        int drawingId = drawingDao.getDrawingByNoteId(noteId).getId();
        updateDrawing.put("drawingId", String.valueOf(drawingId));
        drawingDao.updateDrawing(updateDrawing, drawingBytes, dataBytes);
    }

    /**
     * Writes the note row from the map's text fields plus the colour, star state and category id
     * held in fields.
     */
    private void saveNote(HashMap map){
        HashMap<String,String> save = new HashMap<>();
        save.put("noteId", (String) map.get("noteId"));
        save.put("noteName", (String) map.get("noteName"));
        save.put("noteDetails", (String) map.get("noteDetails"));
        save.put("createdOn", (String) map.get("createdOn"));
        save.put("lastModifiedOn", (String) map.get("lastModifiedOn"));
        save.put("noteColor", noteColor);
        save.put("starred", String.valueOf(starred));
        NoteCategoryDao categoryDao = new NoteCategoryDao(getActivity());
        // The looked-up id is also left in categoryId.
        categoryId = categoryDao.getCategoryIdByName(categoryName);
        save.put("note_cat_id_fk", String.valueOf(categoryId));
        NoteDao noteDao = new NoteDao(getActivity());
        // A new note has no row yet to update.
        if (noteDao.updateNote(save) == 0) noteDao.insertNote(save);
    }

    /**
     * Updates the picture row of this.noteId with new bytes, looking up its id; save calls it only
     * when picId is non-zero.
     */
    private void savePicture(HashMap map,byte[] picBytes){
        HashMap<String,String> updatePic = new HashMap<>();
        updatePic.put("noteId", (String) map.get("noteId"));
        PicDao picDao = new PicDao(getActivity());
        int picId = picDao.getPicByNote(noteId).getId();
        updatePic.put("picId", String.valueOf(picId));
        picDao.updatePic(updatePic, picBytes);
    }

    /**
     * Updates the voice row of the note with voiceFileName, or inserts one when none is stored.
     */
    private void saveVoiceFile(HashMap map){
        HashMap<String,String> updateVoice = new HashMap<>();
        updateVoice.put("noteId", (String) map.get("noteId"));
        updateVoice.put("voiceFileName", voiceFileName);
        VoiceFileDao voiceDao = new VoiceFileDao(getActivity());
        VoiceFile voiceRecord = voiceDao.findByNoteId(noteId);
        if (voiceRecord!=null) {
            int voiceId = voiceRecord.getId();
            updateVoice.put("voiceFileId", String.valueOf(voiceId));
            voiceDao.update(updateVoice);
        }else{
            voiceDao.insert(updateVoice);
        }
    }

    /**
     * Save entry point after the menu checks. An empty note is discarded with a toast; otherwise a
     * confirmation dialog runs the whole write sequence on OK.
     */
    private void showSaveDialog() {
        boolean hasListItems = hasListItems();
        // Empty means: blank title, details blank or hidden, no named list row or the list turned
        // off, voice off or no recording name, and no reminder, photo, drawing or contact.
        if ((notesName.getText().toString().trim().equals(""))&&(notesDetails.getText().toString().trim()
                .equals("") || !detailsCheck.isChecked())&& (!hasListItems || !listEnabled) &&
                (!hasVoice || voiceFileName==null) &&
                        !hasReminder && !hasPhoto && !hasDrawing && !hasContact) {
            String emptyShorty = getActivity().getResources().getString(R.string.empty_note_discarded);
            reminderHelper.showTimedToast(getActivity(), emptyShorty, 3000L);
        } else {
            // OK writes the note, list items, voice, reminders, contact, picture and drawing in
            // that order, then navigates. An exception anywhere is caught, logged and shown as a
            // toast, and the steps already done stay in place.
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.update)
                    .setMessage(R.string.alert_quest)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            final String returnPage;
                            String pendingFilePlus;
                            String deleteVoiceFilePlus;
                            final String uniqueVoiceFilePlus;
                            // voiceReplaced is set when a new pending recording replaces an
                            // earlier voice file. The voice branch below uses this flag to decide
                            // whether files are replaced, and the cancel button resets it.
                            if (getPendingFileName(NoteEditFragment.this) != null && getOldVoiceFileName(NoteEditFragment.this) != null){
                                voiceReplaced = true;
                            }
                            // Hidden details are cleared in the view as well as in the saved map.
                            if (!detailsCheck.isChecked()) {
                                notesDetails.setText("");
                            }
                            // lastModifiedOn is the save time; createdOn keeps the loaded value.
                            String lastModifiedOn = getDateHelper(NoteEditFragment.this).nowIsoDateTime();
                            try {
                                // noteId, noteName, noteDetails and the contact fields are the
                                // keys the save helpers read from this map.
                                HashMap<String, String> map = new HashMap<>();
                                map.put("noteId", String.valueOf(noteId));
                                map.put("noteName", notesName.getText().toString());
                                if (detailsCheck.isChecked()){
                                    map.put("noteDetails", notesDetails.getText().toString());
                                }else{
                                    map.put("noteDetails", "");
                                }
                                map.put("createdOn", createdOn);
                                map.put("lastModifiedOn", lastModifiedOn);
                                map.put("noteColor", noteColor);
                                map.put("contactName", contactNameEdit.getText().toString());
                                map.put("contactNumber", contactNumberEdit.getText().toString());
                                map.put("note_id_fk", String.valueOf(noteId));
                                saveNote(map);
                                // With the list on, stored items are replaced by the named rows.
                                // With the list off, stored items are deleted when row views are
                                // still held in pendingItems.
                                if (listEnabled){
                                    deleteListItems(noteId);
                                    if (hasListItems){
                                        saveNoteListItems(NoteEditFragment.this, map);
                                    }
                                }
                                else if (!listEnabled){
                                    if(pendingItems.size()!=0) {
                                        deleteListItems(noteId);
                                    }
                                }
                                if (hasVoice) {
                                    // Replacement path: the file and row of the current name are
                                    // removed, the older file is deleted, and the pending "Temp"
                                    // recording is renamed to its final name and stored.
                                    if (voiceReplaced) {
                                        String voiceFilePlus = String.valueOf(getActivity().getExternalFilesDir("RemindNote/VoiceNote"))
                                                + File.separator + getVoiceFileName(NoteEditFragment.this);
                                        File voiceFile = new File(voiceFilePlus);
                                        if (voiceFile.exists()) {
                                            voiceFile.delete();
                                        }
                                        // Removes the voice row of the note from the database; the
                                        // files are handled by the surrounding steps.
                                        callDeleteVoiceNote(NoteEditFragment.this, noteId);
                                        if (getPendingFileName(NoteEditFragment.this) != null) {
                                            if (getOldVoiceFileName(NoteEditFragment.this) != null) {
                                                deleteVoiceFilePlus = String.valueOf(getActivity().getExternalFilesDir("RemindNote/VoiceNote"))
                                                        + File.separator + getOldVoiceFileName(NoteEditFragment.this);
                                                File deleteVoiceFile = new File(deleteVoiceFilePlus);
                                                if (deleteVoiceFile.exists()) {
                                                    deleteVoiceFile.delete();
                                                }
                                            }
                                            pendingFilePlus = String.valueOf(getActivity().getExternalFilesDir("RemindNote/VoiceNote"))
                                                    + File.separator + getPendingFileName(NoteEditFragment.this);
                                            File pendingFile = new File(pendingFilePlus);
                                            // replace drops every "Temp" in the name, so
                                            // "Tempshop_12.mp4" becomes "shop_12.mp4".
                                            String uniqueVoiceFileName = getPendingFileName(NoteEditFragment.this).replace("Temp", "");
                                            uniqueVoiceFilePlus = String.valueOf(getActivity().getExternalFilesDir("RemindNote/VoiceNote"))
                                                    + File.separator + uniqueVoiceFileName;
                                            File uniqueVoiceFile = new File(uniqueVoiceFilePlus);
                                            // voiceFileName takes the final name before
                                            // saveVoiceNote inserts it.
                                            setVoiceFileName(NoteEditFragment.this, uniqueVoiceFileName);
                                            if (pendingFile.exists()) {
                                                pendingFile.renameTo(uniqueVoiceFile);
                                            }
                                            // Clearing the pending name ends the replacement, and
                                            // the preference below is set to "NOFILE".
                                            setPendingFileName(NoteEditFragment.this, null);
                                            saveVoiceNote(NoteEditFragment.this, map);
                                            // startRecording writes RECORDED_FILE_NOT_SAVED in the
                                            // "apphelper" preferences with the recording's name;
                                            // writing "NOFILE" here marks the recording as saved.
                                            prefs = getActivity().getApplicationContext().getSharedPreferences("apphelper", 0);
                                            SharedPreferences.Editor edit = prefs.edit();
                                            edit.putString("RECORDED_FILE_NOT_SAVED", "NOFILE");
                                            edit.commit();
                                        }
                                        voiceReplaced = false;
                                    } else if (getVoiceFileName(NoteEditFragment.this) != null) {
                                        // No replacement: the current name overwrites the stored
                                        // voice row, or is inserted when there is none.
                                        saveVoiceFile(map);
                                        prefs = getActivity().getApplicationContext().getSharedPreferences("apphelper", 0);
                                        SharedPreferences.Editor edit = prefs.edit();
                                        edit.putString("RECORDED_FILE_NOT_SAVED", "NOFILE");
                                        edit.commit();
                                    } else {
                                        // Voice is on but no recording name exists, so nothing is
                                        // written for voice.
                                        reminderHelper.showTimedToast(getActivity(), "You have not recorded any voice note", 3000L);
                                    }
                                }else{
                                    // Voice turned off: a stored row and its file are removed,
                                    // then the file of the current name, if any.
                                    if (voiceFile != null) {
                                        callDeleteVoiceNote(NoteEditFragment.this, noteId);
                                        if (getOldVoiceFileName(NoteEditFragment.this) != null) {
                                            deleteVoiceFilePlus = String.valueOf(getActivity().getExternalFilesDir("RemindNote/VoiceNote"))
                                                    + File.separator + getOldVoiceFileName(NoteEditFragment.this);
                                            File deleteVoiceFile = new File(deleteVoiceFilePlus);
                                            if (deleteVoiceFile.exists()) {
                                                deleteVoiceFile.delete();
                                            }
                                        }
                                    }
                                    if (getVoiceFileName(NoteEditFragment.this) != null) {
                                        deleteVoiceFilePlus = String.valueOf(getActivity().getExternalFilesDir("RemindNote/VoiceNote"))
                                                + File.separator + getVoiceFileName(NoteEditFragment.this);
                                        File deleteVoiceFile = new File(deleteVoiceFilePlus);
                                        if (deleteVoiceFile.exists()) {
                                            deleteVoiceFile.delete();
                                        }
                                    }
                                }
                                // A first reminder is only added. A reminder added again over
                                // stored ones replaces them. A removed reminder only deletes the
                                // stored ones. With both flags set, the stored ones are deleted
                                // and nothing new is scheduled.
                                if (hasReminder && dateNeeded) {
                                    saveAndScheduleReminders(NoteEditFragment.this, map);
                                }else if (hasReminder && !alarmEnabled){
                                    // Each stored reminder's alarms are cancelled before its rows
                                    // are deleted, so no alarm stays set for a deleted reminder.
                                    ReminderDao2 reminderDao2 = new ReminderDao2(getActivity());
                                    if (reminderMaps.size()!=0){
                                        for (int i = 0; i < reminderMaps.size(); i++) {
                                            int reminder_id_fk = (Integer) ((HashMap) reminderMaps.get(i)).get("reminderId");
                                            cancelReminderAlarms(NoteEditFragment.this, (HashMap) reminderMaps.get(i));
                                            reminderDao2.deleteAllForReminder(reminder_id_fk);
                                        }
                                    }
                                    // New reminders are then built from the current selections,
                                    // stored and scheduled.
                                    saveAndScheduleReminders(NoteEditFragment.this, map);
                                }
                                else if (!hasReminder && alarmEnabled){
                                    ReminderDao2 reminderDao2 = new ReminderDao2(getActivity());
                                    if (reminderMaps.size()!=0){
                                        for (int i = 0; i < reminderMaps.size(); i++) {
                                            int reminder_id_fk = (Integer) ((HashMap) reminderMaps.get(i)).get("reminderId");
                                            cancelReminderAlarms(NoteEditFragment.this, (HashMap) reminderMaps.get(i));
                                            reminderDao2.deleteAllForReminder(reminder_id_fk);
                                        }
                                    }
                                }
                                else if (hasReminder && alarmEnabled){
                                    ReminderDao2 reminderDao2 = new ReminderDao2(getActivity());
                                    if (reminderMaps.size()!=0){
                                        for (int i = 0; i < reminderMaps.size(); i++) {
                                            int reminder_id_fk = (Integer) ((HashMap) reminderMaps.get(i)).get("reminderId");
                                            cancelReminderAlarms(NoteEditFragment.this, (HashMap) reminderMaps.get(i));
                                            reminderDao2.deleteAllForReminder(reminder_id_fk);
                                        }
                                    }
                                }
                                // contactId 0 means no contact row was loaded, so one is inserted;
                                // otherwise the row is updated. Without a contact, deleteContact
                                // runs with the loaded id.
                                ContactDao contactDao = new ContactDao(getActivity());
                                if (hasContact) {
                                    if (contactId == 0) {
                                        insertContact(NoteEditFragment.this, map);
                                    } else {
                                        updateContact(map);
                                    }
                                } else {
                                    contactDao.deleteContact(contactId);
                                }
                                // Same insert, update or delete rule for the photo, decided by
                                // picId.
                                PicDao picDao = new PicDao(getActivity());
                                if (hasPhoto) {
                                    if (picId == 0) {
                                        saveNoteAttachment(NoteEditFragment.this, map, imageBytes);
                                    } else {
                                        savePicture(map, imageBytes);
                                    }
                                } else {
                                    picDao.deletePic(picId);
                                }
                                // Same rule for the drawing, decided by drawingId, with both
                                // layers passed.
                                DrawingDao drawingDao = new DrawingDao(getActivity());
                                if (hasDrawing) {
                                    if (drawingId == 0) {
                                        insertDrawing(NoteEditFragment.this, map, drawingBytes, drawingDataBytes);
                                    } else {
                                        saveDrawing(map, drawingBytes, drawingDataBytes);
                                    }
                                } else {
                                    drawingDao.deleteDrawing(drawingId);
                                }
                                // Without app, returnPage is empty and never "List", so the
                                // to-do list branch is skipped.
                                if (app!=null){
                                    returnPage = app.getReturnPage();
                                }else{
                                    returnPage = "";
                                }
                                // Return page "List" with named rows goes to the to-do list;
                                // otherwise a note with a reminder goes to the reminders list, and
                                // any other note to the notes list. The return page is cleared
                                // only in the first case.
                                if(returnPage!=null && returnPage.equals("List") && hasListItems) {
                                    fragmentManager = getActivity().getFragmentManager();
                                    app.setReturnPage(null);
                                    Fragment fragment = new TodoListFragment();
                                    fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
                                    reminderHelper.setNavCheckedItem(getActivity(),R.id.nav_todo_list);
                                }
                                else if(hasReminder){
                                    Fragment remindersFragment = new ReminderListFragment();
                                    fragmentManager = getActivity().getFragmentManager();
                                    fragmentManager.beginTransaction().replace(R.id.content_frame, remindersFragment).commit();
                                    reminderHelper.setNavCheckedItem(getActivity(),R.id.nav_scheduled);
                                }
                                else {
                                    fragmentManager = getActivity().getFragmentManager();
                                    Fragment fragment = new NotesListFragment();
                                    fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
                                    reminderHelper.setNavCheckedItem(getActivity(),R.id.nav_notes);
                                }
                                // These app flags are turned off after navigating; onResume turns
                                // vibrate on again when this screen returns.
                                app.setListViewMode(false);
                                app.setVibrateEnabled(false);
                                String cardUpdatedShorty = getActivity().getResources().getString(R.string.note_updated);
                                reminderHelper.showTimedToast(getActivity(), cardUpdatedShorty, 3000L);
                            } catch (Exception e) {
                                e.printStackTrace();
                                reminderHelper.showTimedToast(getActivity(), "Error saving note", 3000L);
                            }
                            // The dialog is dismissed whether the save succeeded or not.
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new
                            DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Cancelling makes the note views visible again and clears
                                    // voiceReplaced, so a later save does not treat the voice
                                    // file as replaced.
                                    if (voiceReplaced) {
                                        contentLayout.setVisibility(View.VISIBLE);
                                        voiceControls.setVisibility(View.VISIBLE);
                                        recordStatusText.setVisibility(View.VISIBLE);
                                        detailsLabel.setVisibility(View.VISIBLE);
                                        voiceReplaced = false;
                                    }
                                    dialog.dismiss();
                                }
                            });
            AlertDialog dialog = alert.create();
            dialog.show();
            reminderHelper.styleDialog(dialog,getActivity(),true);
        }
    }

    /**
     * Sets the reminder date from a quick choice in the date popup and refreshes the labels.
     * "Tomorrow", next week and next month keep the current time and count from today; "Today" may
     * also move the time forward.
     */
    private void setQuickReminder(String selectedItem) {
        // Get the current date and time
        Calendar calendar = Calendar.getInstance();
        // The local calendar holds now with seconds cleared. setDate and setTime below change the
        // field calendar, not this local one.
        calendar.set(Calendar.SECOND, 0); calendar.set(Calendar.MILLISECOND, 0);

        switch (selectedItem) {
            case "Today":
                int month = calendar.get(Calendar.MONTH);
                int year = calendar.get(Calendar.YEAR);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                // hourNow and minuteNow are read from the field calendar, which holds the
                // reminder's current time, while hourOfDay and minute are the present time.
                int hourNow = this.calendar.get(Calendar.HOUR_OF_DAY);
                int minuteNow = this.calendar.get(Calendar.MINUTE);
                // calendarFuture is today at the reminder's time; when that is not after now, the
                // time is moved.
                Calendar calendarFuture = Calendar.getInstance();
                calendarFuture.set(Calendar.HOUR_OF_DAY,hourNow); calendarFuture.set(Calendar.MINUTE,minuteNow);
                calendarFuture.set(Calendar.SECOND,0); calendarFuture.set(Calendar.MILLISECOND,0);
                if (calendarFuture.equals(calendar) || calendarFuture.before(calendar)) {
                    int hour;
                    // Before 23:00 the time becomes the next full hour: at 14:20 it becomes 15:00.
                    if (hourOfDay < 23) {
                        calendar.add(Calendar.HOUR_OF_DAY, 1);
                        hour = calendar.get(Calendar.HOUR_OF_DAY);
                        calendar.set(Calendar.MINUTE,0); calendar.set(Calendar.SECOND,0); calendar.set(Calendar.MILLISECOND,0);
                        minute = calendar.get(Calendar.MINUTE);
                        timeText = hour + ":" + minute;
                    } else {
                        // In the 23rd hour the time stays in that hour: when the reminder's minute
                        // is not after the present minute it becomes 23:59, otherwise it keeps the
                        // reminder's own minute.
                        if (minuteNow <= minute) {
                            calendar.set(Calendar.MINUTE, 0);
                            calendar.add(Calendar.MINUTE, 59);
                        } else {
                            calendar.set(Calendar.MINUTE, 0);
                            calendar.add(Calendar.MINUTE, minuteNow);
                        }
                        calendar.set(Calendar.SECOND, 0); calendar.set(Calendar.MILLISECOND, 0);
                        hour = calendar.get(Calendar.HOUR_OF_DAY); minute = calendar.get(Calendar.MINUTE);
                        timeText = hour + ":" + minute;
                    }
                    // setTime moves the field calendar, so the alarm uses the adjusted time.
                    setTime(hour, minute);
                }
                // The date is today in every "Today" case; when today's reminder time is still
                // ahead, timeText keeps its earlier value.
                setDate(year,month,day);
                dateText = year + "-" + (month + 1) + "-" + day;
                dateText = dateHelper.formatIsoDate(dateText);
                timeText = dateHelper.normalizeTime(timeText);
                // dateTimeText joins the normalised date and time; refreshDisplay then splits it
                // back into the labels.
                dateTimeText = dateText + " " + timeText;
                refreshDisplay();
                break;
            case "Tomorrow":
                // Tomorrow counts from today, not from the reminder's current date.
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                month = calendar.get(Calendar.MONTH);
                year = calendar.get(Calendar.YEAR);
                day = calendar.get(Calendar.DAY_OF_MONTH);
                setDate(year,month,day);
                dateText = year + "-" + (month + 1) + "-" + day;
                dateText = dateHelper.formatIsoDate(dateText);
                // timeText is reused, so the reminder keeps its time of day.
                dateTimeText = dateText + " " + timeText;
                refreshDisplay();
                break;
            case "Next Week on Same Day":
                // Add 7 days for next week
                calendar.add(Calendar.DAY_OF_YEAR, 7);
                // Seven days from today, the same weekday.
                month = calendar.get(Calendar.MONTH);
                year = calendar.get(Calendar.YEAR);
                day = calendar.get(Calendar.DAY_OF_MONTH);
                setDate(year,month,day);
                dateText = year + "-" + (month + 1) + "-" + day;
                dateText = dateHelper.formatIsoDate(dateText);
                dateTimeText = dateText + " " + timeText;
                refreshDisplay();
                break;
            case "Next Month on Same Date":
                // Add 1 month
                calendar.add(Calendar.MONTH, 1);
                // Calendar.add with MONTH clamps the day to the target month's length, so the 31st
                // can become the 30th.
                month = calendar.get(Calendar.MONTH);
                year = calendar.get(Calendar.YEAR);
                day = calendar.get(Calendar.DAY_OF_MONTH);
                setDate(year,month,day);
                dateText = year + "-" + (month + 1) + "-" + day;
                dateText = dateHelper.formatIsoDate(dateText);
                dateTimeText = dateText + " " + timeText;
                refreshDisplay();
                break;
            default:
                break;
        }
        // The interval label is refreshed after every choice, including labels that match no case.
        updateRepeatText();
    }

	/**
	 * Colour and theme helper for backgrounds, borders, the toolbar and the status bar.
	 */
	ThemeHelper noteStore;
	/**
	 * Voice recorder and player behind record, play, pause and stop.
	 */
	VoiceRecorder reminderStore;
	int mAdvInterval = 0;
	List<View> mCheckItems = new ArrayList<View>();
	String currentTitle = null;
	int noteId = 0;
	long mTimerBase = 0;
	boolean mIsRecurrent = false, mIsEnableNotifyNeeded = false;
	String mNoteType;
	TextView mEndDateTv, drawingLabel;
	ListPopupWindow dropdownPopup, datePopup;
	Switch mSwitch;
	ImageButton recordDoneButton,
			audioPlayButton, audioStopButton, audioPauseButton,
			audioDeleteButton;
	ImageButton mInsertAttachmentIBtn, mExtraIBtn;
	FrameLayout adBottomFrame;

	/**
	 * Check the occurrence boxes and the selected weekday of the repeat view
	 */
	private void setRepeatCheckboxes(View aView, ArrayList<Integer> occurence,
			int aDay) {
		// Checks the week-of-month boxes listed in occurence and the weekday radio for aDay. Boxes
		// are only ever checked here, so boxes checked earlier stay checked.
		CheckBox firstOccurence = (CheckBox) aView
				.findViewById(R.id.cbFirstOccurence);
		CheckBox secondOccurence = (CheckBox) aView
				.findViewById(R.id.cbSecondOccurence);
		CheckBox thirdOccurence = (CheckBox) aView
				.findViewById(R.id.cbThirdOccurence);
		CheckBox fourthOccurence = (CheckBox) aView
				.findViewById(R.id.cbFourthOccurence);

		RadioButton mon = (RadioButton) aView.findViewById(R.id.rbMon);
		RadioButton tue = (RadioButton) aView.findViewById(R.id.rbTue);
		RadioButton wed = (RadioButton) aView.findViewById(R.id.rbWed);
		RadioButton thu = (RadioButton) aView.findViewById(R.id.rbThu);
		RadioButton fri = (RadioButton) aView.findViewById(R.id.rbFri);
		RadioButton sat = (RadioButton) aView.findViewById(R.id.rbSat);
		RadioButton sun = (RadioButton) aView.findViewById(R.id.rbSun);

		if (occurence.contains(1))
			firstOccurence.setChecked(true);
		if (occurence.contains(2))
			secondOccurence.setChecked(true);
		if (occurence.contains(3))
			thirdOccurence.setChecked(true);
		if (occurence.contains(4))
			fourthOccurence.setChecked(true);

		// aDay uses Calendar.DAY_OF_WEEK numbers, 1 for Sunday to 7 for Saturday; every other
		// radio is cleared.
		if (aDay == 1) {
			sun.setChecked(true);
		} else if (sun.isChecked()) {
			sun.setChecked(false);
		}
		if (aDay == 2) {
			mon.setChecked(true);
		} else if (mon.isChecked()) {
			mon.setChecked(false);
		}
		if (aDay == 3) {
			tue.setChecked(true);
		} else if (tue.isChecked()) {
			tue.setChecked(false);
		}
		if (aDay == 4) {
			wed.setChecked(true);
		} else if (wed.isChecked()) {
			wed.setChecked(false);
		}
		if (aDay == 5) {
			thu.setChecked(true);
		} else if (thu.isChecked()) {
			thu.setChecked(false);
		}
		if (aDay == 6) {
			fri.setChecked(true);
		} else if (fri.isChecked()) {
			fri.setChecked(false);
		}
		if (aDay == 7) {
			sat.setChecked(true);
		} else if (sat.isChecked()) {
			sat.setChecked(false);
		}
	}

	/**
	 * Sets up the date-range day picker with values 2 to 5 and no wrap-around, starting at
	 * dayCount; each change rebuilds dateTimeText and the range.
	 */
	public void setupDayPicker() {
		NumberPicker daysPicker = (NumberPicker) dialogView
				.findViewById(R.id.npDays);
		daysPicker.setMinValue(2);
		daysPicker.setMaxValue(5);
		daysPicker.setWrapSelectorWheel(false);
		// A dayCount outside 2 to 5 is clamped into that range by NumberPicker, since wrapping is
		// off.
		daysPicker.setValue(dayCount);
		daysPicker
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal,
							int newVal) {
						// dateTimeText is rebuilt from dateText and endDate first, so the range
						// starts at the start chosen in the dialog.
						dateTimeText = dateText + " " + endDate;
						dayCount = newVal;
						updateSelectedDaysText();
					}
				});
	}

	/**
	 * Date picker
	 */
	public void setupDatePickers() {
		// Wires the start-date and time icons of the custom dialog to pickers seeded from the
		// field calendar; the chosen values go through dateSetListener2 and timeSetListener.
		final ImageView dateImageView = (ImageView) dialogView
				.findViewById(R.id.ivPickCustomStartDate);
		final ImageView timeImageView = (ImageView) dialogView
				.findViewById(R.id.ivPickCustomTime);
		if (themeName.equals("DARK_MODE_TOOLBAR")) {
			dateImageView.setImageResource(2131231311);
			timeImageView.setImageResource(2131231311);
		}
		dateImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Use the current date as the default date in the picker
				final int day = calendar.get(Calendar.DAY_OF_MONTH);
				final int month = calendar.get(Calendar.MONTH);
				final int year = calendar.get(Calendar.YEAR);
				// Create a new instance of DatePickerDialog and show it
				DatePickerDialog dateDlg = new DatePickerDialog(getActivity(),
						getDateSetListener(NoteEditFragment.this), year, month,
						day);
				dateDlg.setOnCancelListener(getCancelListener(NoteEditFragment.this));
				dateDlg.setOnDismissListener(getDismissListener(NoteEditFragment.this));
				dateDlg.show();
			}
		});

		timeImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Use the current time as the default values for the picker
				final int hour = calendar.get(Calendar.HOUR_OF_DAY);
				final int minute = calendar.get(Calendar.MINUTE);
				defaultPreferences = PreferenceManager
						.getDefaultSharedPreferences(getActivity()
								.getApplicationContext());
				// The "time_format" preference selects the 24-hour picker; it defaults to false,
				// the 12-hour form.
				final boolean isDateSystem24 = defaultPreferences.getBoolean(
						"time_format", false);

				// Create a new instance of TimePickerDialog and show it
				TimePickerDialog timeDlg;
				if (isDateSystem24) {
					timeDlg = new TimePickerDialog(getActivity(),
							getTimeSetListener2(NoteEditFragment.this), hour, minute, true);
				} else {
					timeDlg = new TimePickerDialog(getActivity(),
							getTimeSetListener2(NoteEditFragment.this), hour, minute, false);
				}

				timeDlg.setOnCancelListener(getAlertCancelListener(NoteEditFragment.this));
				timeDlg.setOnDismissListener(getAlertDismissListener(NoteEditFragment.this));
				timeDlg.show();
			}
		});
	}

	/**
	 * Set the reminder using alarm; set the advanced reminder here
	 * 
	 * @param aCal
	 * @param aNotesMap
	 * @param aRemindersMap
	 */
	public void scheduleReminder(Calendar aCal,
			HashMap<String, String> aNotesMap,
			HashMap<String, String> aRemindersMap) {
		// Schedules the main alarm for one saved reminder at aCal, plus an advance alarm when
		// advanceMinutes is not zero. reminderId and notificationId must be decimal text, or
		// parseInt throws.
		int reminderId = Integer.parseInt(aRemindersMap.get(
				"reminderId").trim());
		String intervalId = aRemindersMap
				.get("reminder_interval_id_fk");
		String typeId = aRemindersMap
				.get("reminder_type_id_fk");
		ReminderIntervalDao rDao = new ReminderIntervalDao(getActivity());
		rDao.getIntervalName(Integer.parseInt(intervalId));
		ReminderTypeDao rTypeDao = new ReminderTypeDao(getActivity());
		rTypeDao.getTypeName(Integer.parseInt(typeId));
		int notificationId = Integer.parseInt(aRemindersMap.get(
				"notificationId").trim());
		// The receiver gets the reminder id and notification id as extras.
		alarmIntent = new Intent(getActivity(), NotifierAlarmReceiver.class);
		alarmIntent.putExtra("REMINDER_ID", reminderId);
		alarmIntent.putExtra("NOTIFICATION_ID", notificationId);
		int noteId = Integer.parseInt(aNotesMap.get("noteId")
				.trim());
		String title = aNotesMap.get("noteName");
		String content = aNotesMap.get("noteDetails");
		// The main alarm fires at aCal with the ACTION_PING action string.
		alarmReceiver.scheduleActionAlarm(getActivity(), aCal, alarmIntent,
				"com.teldemex.app.remindnote.ACTION_PING");
		// The advance offset comes from the advanceMinutes field, not from the map, so every
		// reminder saved in one pass uses the same offset.
		if (advanceMinutes != 0) {
			alarmReceiver.scheduleAdvancedAlarm(getActivity(), aCal, alarmIntent,
					advanceMinutes, "com.teldemex.app.remindnote.ACTION_ADV_REM");
		}
	}

	/**
	 * Set the date
	 * 
	 * @param aYear
	 *            the year to set
	 * @param aMonth
	 *            month to set
	 * @param aDate
	 *            date to set
	 */
	public void setDate(int aYear, int aMonth, int aDate) {
		// Only the date fields change; the time set by setTime stays.
		calendar.set(Calendar.MONTH, aMonth);
		calendar.set(Calendar.YEAR, aYear);
		calendar.set(Calendar.DAY_OF_MONTH, aDate);
	}

	/**
	 * Set the time
	 * 
	 * @param aHours
	 *            the hours
	 * @param aMinutes
	 *            the minutes
	 */
	public void setTime(int aHours, int aMinutes) {
		calendar.set(Calendar.HOUR_OF_DAY, aHours);
		calendar.set(Calendar.MINUTE, aMinutes);
		// Seconds and milliseconds are zeroed, so the alarm falls exactly on the chosen minute.
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * Start playing the voice note
	 * 
	 * @param path
	 *            the attached filePath
	 */
	public void playVoiceNote(String path) {
		// Plays the named voice file with the play timer running and the record area hidden. A
		// tick listener on the timer restores the idle controls once the player stops.
		reminderHelper.createAppDirs(getActivity());
		playTimer.setVisibility(View.VISIBLE);
		// The caller sets the timer base first; ibAudioPlay shifts it after a pause so the count
		// resumes where it stopped.
		playTimer.start();
		try {
			reminderStore.startPlayback(path);
		} catch (Exception e) {
			reminderHelper.showTimedToast(getActivity(),
					"Error Playing", 3000L);
		}
		contentLayout.setVisibility(View.GONE);
		recordStatusText.setVisibility(View.GONE);
		playTimer
				.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
					@Override
					public void onChronometerTick(Chronometer cArg) {
						// A Chronometer ticks about once a second, so the end of playback is
						// noticed within one tick.
						if (!reminderStore.isPlaying()) {
							playTimer.stop();
							mTimerBase = 0;
							detailsLabel.setVisibility(View.VISIBLE);
							detailsLabel
									.setText(R.string.voice_play_text);
							audioPauseButton.setVisibility(View.GONE);
							audioStopButton.setVisibility(View.GONE);
							audioPlayButton.setVisibility(View.VISIBLE);
							audioDeleteButton.setVisibility(View.VISIBLE);
							contentLayout.setVisibility(View.VISIBLE);
							recordStatusText.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	/**
	 * File name currently offered to play and delete: the stored file, a new recording, or a
	 * pending Temp recording.
	 */
	private String currentVoiceFile;

	/**
	 * Recording functionality here
	 * 
	 * @param audioFile
	 * @param selectedAudioFile
	 */
	public void startRecording(String audioFile, String selectedAudioFile) {
		// Starts recording into audioFile when the audio permission is granted. When an older file
		// name is given, the recording goes to a "Temp" name, and the older file stays until save.
		String[] permissions = AppConstants.recordAudioPermission;
		// Let's check the permission.
		if (ContextCompat.checkSelfPermission(getActivity(),
				permissions[0]) == PackageManager.PERMISSION_GRANTED) {

			reminderHelper.createAppDirs(getActivity());
			// Path of the older file in the VoiceNote folder, used only for the existence check
			// below.
			String tempPathToDownloadedFiles = getActivity()
					.getExternalFilesDir("RemindNote/VoiceNote")
					+ File.separator;
			String downloadedFilePath = tempPathToDownloadedFiles + selectedAudioFile;
			File tempFile = new File(downloadedFilePath);
			// New name "shop_12.mp4" with an older file present gives draftNote "Tempshop_12.mp4".
			if (selectedAudioFile != null) {
				draftNote = "Temp" + audioFile;
				audioFile = draftNote;
			}
			// The unsaved-recording preference is written unless the older file exists and the
			// recording uses that same name.
			if (!tempFile.exists()
					|| (selectedAudioFile == null || !audioFile
							.equals(selectedAudioFile))) {
				prefs = getActivity()
						.getApplicationContext()
						.getSharedPreferences(
								"apphelper",
								Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(
						"RECORDED_FILE_NOT_SAVED",
						audioFile);
				editor.commit();
			}

			recordTimer.setVisibility(View.VISIBLE);
			recordTimer.start();
			try {
				// A recorder failure is shown as a toast, and the record timer keeps running.
				reminderStore.startRecording(audioFile);
			} catch (Exception e) {
				reminderHelper.showTimedToast(getActivity(),
						"Error recording", 3000L);
			}
			// Play and delete now target the file being recorded.
			currentVoiceFile = audioFile;
		} else {

			// Without the permission a dialog asks for RECORD AUDIO instead.
			String appInfo = getResources().getString(R.string.need_perm_text,
					"RECORD AUDIO");
			reminderHelper.showPermissionDialog(getActivity(), appInfo,
					permissions, 1, false);
		}
	}

	/**
	 * Stops playback, resets the play timer and chooses which voice controls to show. With voice
	 * on, an existing pending Temp recording is preferred over the stored file; with voice off the
	 * whole panel is hidden.
	 */
	public void resetVoiceView() {
		try {
			// A reset failure is shown as a toast, and the view reset continues.
			reminderStore.resetPlayback();
		} catch (Exception e) {
			reminderHelper.showTimedToast(getActivity(),
					"Error accessing file", 3000L);
		}
		playTimer.stop();
		playTimer.setBase(SystemClock.elapsedRealtime());
		playTimer.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
		recordStatusText.setVisibility(View.VISIBLE);

		if (hasVoice) {

			// A pending recording whose file exists becomes the playable file.
			if (draftNote != null) {
				String tempPathToDownloadedFiles = String
						.valueOf(getActivity().getExternalFilesDir(
								"RemindNote/VoiceNote"))
						+ File.separator;
				String downloadedFilePath = tempPathToDownloadedFiles
						+ draftNote;
				File downloadedFileTemp = new File(downloadedFilePath);
				if (downloadedFileTemp.exists()) {
					currentVoiceFile = draftNote;
					voiceControls.setVisibility(View.VISIBLE);
					detailsLabel.setVisibility(View.VISIBLE);
					audioPauseButton.setVisibility(View.GONE);
					audioStopButton.setVisibility(View.GONE);
					audioPlayButton.setVisibility(View.VISIBLE);
					audioDeleteButton.setVisibility(View.VISIBLE);
					detailsLabel.setVisibility(View.VISIBLE);
					detailsLabel.setText(R.string.voice_play_text);
				} else {
					// Pending file missing: the stored name is used if its file exists; otherwise
					// the controls are left as they were.
					if (voiceFileName != null) {
						String fileNMae = getActivity()
								.getExternalFilesDir(
										"RemindNote/VoiceNote")
								+ File.separator + voiceFileName;
						File newFile = new File(fileNMae);
						if (newFile.exists()) {
							currentVoiceFile = voiceFileName;
							voiceControls.setVisibility(View.VISIBLE);
							detailsLabel.setVisibility(View.VISIBLE);
							audioPauseButton.setVisibility(View.GONE);
							audioStopButton.setVisibility(View.GONE);
							audioPlayButton.setVisibility(View.VISIBLE);
							audioDeleteButton.setVisibility(View.VISIBLE);
							detailsLabel.setVisibility(View.VISIBLE);
							detailsLabel.setText(R.string.voice_play_text);
						}
					}
				}
			} else {
				// No pending recording: the stored file is offered when it exists, else the play
				// panel is hidden.
				if (voiceFileName != null) {
					String fileNMae = getActivity()
							.getExternalFilesDir(
									"RemindNote/VoiceNote")
							+ File.separator + voiceFileName;
					File file = new File(fileNMae);
					if (file.exists()) {
						currentVoiceFile = voiceFileName;
						voiceControls.setVisibility(View.VISIBLE);
						detailsLabel.setVisibility(View.VISIBLE);
						audioPauseButton.setVisibility(View.GONE);
						audioStopButton.setVisibility(View.GONE);
						audioPlayButton.setVisibility(View.VISIBLE);
						audioDeleteButton.setVisibility(View.VISIBLE);
						detailsLabel.setVisibility(View.VISIBLE);
						detailsLabel.setText(R.string.voice_play_text);
					} else {
						voiceControls.setVisibility(View.GONE);
						detailsLabel.setVisibility(View.GONE);
					}
				}
			}
		} else {
			// Voice off: every voice view is hidden.
			voiceControls.setVisibility(View.GONE);
			detailsLabel.setVisibility(View.GONE);
			contentLayout.setVisibility(View.GONE);
			recordStatusText.setVisibility(View.GONE);
		}

	}

	/**
	 * User has stopped recording
	 */
	public void stopRecording() {
		// Let's check the permission.
		if (ContextCompat.checkSelfPermission(getActivity(),
				AppConstants.recordAudioPermission[0]) == PackageManager.PERMISSION_GRANTED) {

			// Runs only with the audio permission. Hides the record timer, stops the recorder, and
			// shows the play controls once a file name exists.
			recordTimer.setVisibility(View.GONE);
			recordTimer.stop();
			try {
				reminderStore.stopRecording();
			} catch (Exception e) {
				reminderHelper.showTimedToast(getActivity(),
						"Error recording", 3000L);
			}
			// The record prompt stays visible only while voice is on.
			if (hasVoice) {
				recordStatusText.setVisibility(View.VISIBLE);
				recordStatusText.setText(R.string.start_record_text);
			} else {
				recordStatusText.setVisibility(View.GONE);
				recordStatusText.setText(R.string.start_record_text);
			}
			recordButton.setVisibility(View.VISIBLE);
			recordDoneButton.setVisibility(View.GONE);
			recordTimer.setVisibility(View.GONE);
			if (voiceFileName != null) {
				voiceControls.setVisibility(View.VISIBLE);
				audioPlayButton.setVisibility(View.VISIBLE);
				audioDeleteButton.setVisibility(View.VISIBLE);
				detailsLabel.setVisibility(View.VISIBLE);
				// A pending Temp recording shows the re-record text, a direct recording the play
				// text.
				if (draftNote != null) {
					detailsLabel.setText(R.string.voice_rerecord_text);
				} else {
					detailsLabel.setText(R.string.voice_play_text);
				}
			}
		}
	}

	@Override
	public void onResult(String result) {
		// Applies a colour name from the colour dialog, onCreateView or onResume. currentTitle
		// keeps the last colour applied so a resume or a rebuilt view applies it again.
		noteColor = result;
		currentTitle = result;
		int bColor = noteStore.getNoteColor(getActivity(), result);
		
		// One background colour goes to the ad frame, the ad view, the content frame and the
		// scroll view.
		adBottomFrame.setBackgroundColor(bColor);
		adView.setBackgroundColor(bColor);
		contentFrame.setBackgroundColor(bColor);
		scrollView.setBackgroundColor(bColor);
		
		// The checklist border uses the colour's highlight shade.
		int borderColor = noteStore.getNoteHighlightColor(
				getActivity(), noteColor);
		noteStore.applyColorBorder(noteListContainer, borderColor);
		noteStore.applyNoteToolbar(getActivity(),
				toolbar, noteColor);

		// The status bar follows the colour name without the "_note" suffix
		if (result.contains("_note")) {
			// "yellow_note" gives "yellow" for the status bar; a name without "_note" makes the
			// status bar "white".
			String str = result.substring(0,
					result.indexOf("_note"));
			noteStore.applyStatusBarColor(getActivity(), str);
		} else {
			noteStore.applyStatusBarColor(getActivity(), "white");
		}
	}

	/**
	 * Builds the quick-date popup from the select_day entries, anchored on the date label;
	 * DateItemClickListener handles its taps.
	 */
	public ListPopupWindow createDayPopup(View mEndDlgTextView) {
		datePopup = new ListPopupWindow(getActivity());
		datePopup.setAnchorView(mEndDlgTextView);
		String[] array = getActivity().getResources().getStringArray(
				R.array.select_day);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				R.layout.spinner_vals_only_text_item, array);
		datePopup.setAdapter(adapter);
		adapter.setDropDownViewResource(R.layout.spinner_vals_only_text_item);
		int screenHeight = DeviceHelper.screenHeight;
		int screenWidth = DeviceHelper.screenWidth;
		// Integer arithmetic: a 1920-pixel screen gives 1920 / 2 * 3 / 4 = 720 pixels as the cap.
		int maxHeight = screenHeight / 2 * 3 / 4;
		// 35 dp per item plus 5; five items want 180 dp, which dpToPx converts to pixels before
		// the comparison.
		int itemsHeight = array.length * 35 + 5;
		int popupHeight = Math.min(maxHeight, reminderHelper.dpToPx(itemsHeight));
		datePopup.setHeight(popupHeight);
		// The width is three fifths of the screen width.
		datePopup.setWidth(screenWidth * 3 / 5);
		datePopup.setModal(true);
		return datePopup;
	}

	/**
	 * Labels of the repeat popup, with the customize label appended last.
	 */
	ArrayList<String> mListItems;

	@Override
	public void onToggle(boolean isToggled) {
		// Only an on toggle updates hasDrawing, from whether a drawing bitmap exists; an off
		// toggle leaves it unchanged.
		if (isToggled) {

			if (drawingBitmap != null) {
				hasDrawing = true;
			} else {
				hasDrawing = false;
			}
		}
	}

	@Override
	public void onBitmapsReady(Bitmap foreground, Bitmap background,
			Bitmap zoomed) {
		// Receives the finished drawing: shows the drawing panel, stores the foreground as JPEG
		// bytes for the preview, and hands the background and zoomed bitmaps to SaveBitmapTask.
		drawingLabel.setVisibility(View.VISIBLE);
		drawingPreview.setVisibility(View.VISIBLE);
		cameraButton.setVisibility(View.VISIBLE);
		cropButton.setVisibility(View.VISIBLE);

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// Quality 100 JPEG; the bytes are decoded again so the preview shows what was encoded.
		foreground.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		drawingBytes = stream.toByteArray();

		drawingBitmap = BitmapFactory.decodeByteArray(drawingBytes, 0,
				drawingBytes.length);
		drawingPreview.setImageBitmap(drawingBitmap);
		// When SaveBitmapTask reports through drawCallback, drawingBytes and drawingDataBytes are
		// replaced with its bytes; drawCallback is set in openDrawingDialog.
		saveDrawing(background, zoomed);
	}

	/**
	 * Returns the next reminder date based on the starting date when the
	 * starting date has already passed
	 * 
	 * @param aInterval
	 *            the reminder interval
	 * @param aStartDateTimeStr
	 *            the reminder date and time string
	 * @param aAdvDate
	 *            the time to advance the reminder
	 * @return the reminder date as string
	 */
	public String getNextAlarm(String aInterval, String aStartDateTimeStr,
			int aAdvDate) {
		// Returns the start unchanged when it is still ahead. Otherwise RecurrenceCalculator
		// advances it for the interval name with aAdvDate as the count. Names not listed, such as
		// "On Date", also get the start back unchanged.
		String nextDate = aStartDateTimeStr;
		Calendar currentDateTime = Calendar.getInstance();
		Calendar startCalendar = dateHelper.parseCalendar(aStartDateTimeStr);
		// Only a start before the present moment is moved.
		if (startCalendar.before(currentDateTime)) {
			RecurrenceCalculator rCal = new RecurrenceCalculator(getActivity());
			if (aInterval.equals("Hourly")) {
				nextDate = rCal.addHours(currentDateTime,
						startCalendar, aAdvDate);

			} else if (aInterval.equals("Daily")) {
				nextDate = rCal.addDays(currentDateTime, startCalendar,
						aAdvDate);

			} else if (aInterval.equals("Weekly")) {
				nextDate = rCal.addWeeks(currentDateTime, startCalendar,
						aAdvDate);
			} else if (aInterval.equals("Every Two Weeks")) {
				nextDate = rCal.addTwoWeeks(currentDateTime, startCalendar,
						aAdvDate);
			} else if (aInterval.equals("Monthly")) {
				nextDate = rCal.addMonths(currentDateTime, startCalendar,
						aAdvDate);

			} else if (aInterval.equals("Quarterly")) {
				nextDate = rCal.addQuarters(currentDateTime, startCalendar,
						aAdvDate);

			} else if (aInterval.equals("HalfYearly")) {
				nextDate = rCal.addHalfYear(currentDateTime, startCalendar,
						aAdvDate);

			} else if (aInterval.equals("Yearly")) {
				nextDate = rCal.addYears(currentDateTime, startCalendar,
						aAdvDate);
			}
		}
		return nextDate;
	}

	/**
	 * Builds the repeat popup from select_repeat_interval plus the customize label, anchored on
	 * the interval label; RepeatItemClickListener handles its taps.
	 */
	public ListPopupWindow createIntervalPopup(View mEndDlgTextView) {
		dropdownPopup = new ListPopupWindow(getActivity());
		dropdownPopup.setAnchorView(mEndDlgTextView);
		mListItems = new ArrayList<String>();
		Collections.addAll(
				mListItems,
				getActivity().getResources().getStringArray(
						R.array.select_repeat_interval));
		String customizeText = getResources().getString(
				R.string.sp_reminderInterval_customize);
		mListItems.add(customizeText);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				R.layout.spinner_vals_only_text_item, mListItems);
		dropdownPopup.setAdapter(adapter);
		adapter.setDropDownViewResource(R.layout.spinner_vals_only_text_item);

		int screenHeight = DeviceHelper.screenHeight;
		int screenWidth = DeviceHelper.screenWidth;
		// The cap here is half the screen height, larger than the three eighths used by the date
		// and time popups.
		int maxHeight = screenHeight / 2;
		int itemsHeight = mListItems.size() * 35 + 5;
		int popupHeight = Math.min(maxHeight, reminderHelper.dpToPx(itemsHeight));
		dropdownPopup.setHeight(popupHeight);
		dropdownPopup.setWidth(screenWidth * 3 / 5);
		dropdownPopup.setModal(true);
		return dropdownPopup;
	}

	public ArrayList<ChecklistItem> collectListItems() {

		// Moves every row view from pendingItems into mCheckItems and empties pendingItems, so
		// hasListItems and saveNoteListItems find no rows afterwards. Repeated calls keep adding
		// to mCheckItems.
		mCheckItems.addAll(pendingItems);
		pendingItems.clear();
		ArrayList<ChecklistItem> items = new ArrayList<ChecklistItem>();
		// Names are read untrimmed, so empty rows become items with empty names.
		for (int i = 0; i < mCheckItems.size(); i++) {

			View aView = mCheckItems.get(i);

			enabledCheck = (CheckBox) aView
					.findViewById(R.id.cbSelectNoteListItem);

			listItemNameEdit = (EditText) aView
					.findViewById(R.id.etNoteListListItemName);

			removeItemButton = (ImageButton) aView
					.findViewById(R.id.ibRemoveNoteListItem);
			ChecklistItem listItem = new ChecklistItem();
			listItem.setName(listItemNameEdit.getText().toString());
			listItem.setChecked(enabledCheck.isChecked());
			items.add(listItem);
		}
		return items;
	}

    /**
     * Device helper used to show the menu items; DeviceHelper's static screen sizes also size the
     * popups.
     */
    DeviceHelper menuStyler;

    /**
     * Stored checklist items of the note, used to build the rows when the list toggle is checked.
     */
    ArrayList listItems2;

    Uri photoUri;

    RelativeLayout drawControlLayout;

    TextView categoryText;

    ListPopupWindow timePopup;

    TextView deleteImageText;

    ImageButton backButton;

    String reminderName, notificationType;

    String intentType;

    /**
     * elapsedRealtime at the last pause, or 0 when not paused; ibAudioPlay uses it to shift the
     * play timer.
     */
    long pauseTime = 0;

    ///// REMINDER POPUP

    public ListPopupWindow createTimePopup(View selectedFilter) {
        // Builds the quick-time popup from the 12- or 24-hour array chosen by the "time_format"
        // preference; TimeItemClickListener handles its taps.
        timePopup = new ListPopupWindow(getActivity());
        timePopup.setAnchorView(selectedFilter);
        String[] popuptime;

        defaultPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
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

        // The same three-eighths-of-the-screen cap as the date popup.
        int maxHeight = ((deviceHeight / 2) * 3) / 4;

        int requiredHeight = (popuptime.length * 35) + 5;

        int count = Math.min(maxHeight, reminderHelper.dpToPx(requiredHeight));

        timePopup.setHeight(count);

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
        // Dispatches results by request code: 100 title speech, 200 details speech, 300
        // checklist-row speech, 0 camera, 1 contact, 2 gallery.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 100:
                Activity activity1 = getActivity();
                if (resultCode == activity1.RESULT_OK && data != null) {

                    ArrayList<String> thingsYouSaid = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Only the first recognition result is used.
                    String said = thingsYouSaid.get(0);

                    if (said != null) {

                        // The first letter is upper-cased, so "buy milk" becomes "Buy milk".
                        String capitalized = Character.toUpperCase(thingsYouSaid
                                .get(0).charAt(0)) + thingsYouSaid.get(0).substring(1);

                        notesName.setText(capitalized);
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

                        notesDetails.setText(capitalized);
                    }

                    else {

                        reminderHelper.showTimedToast(getActivity(),
                                getActivity().getResources().getString(R.string.voice_text_fail), 3000);
                    }
                }
                break;
            case 0:
                Activity activity = getActivity();
                // The camera result is read only while the camera permission is still granted.
                if (resultCode == Activity.RESULT_OK && ContextCompat.checkSelfPermission(getActivity(),
                        AppConstants.cameraPermission[0]) == PackageManager.PERMISSION_GRANTED) {

                    if(photoFilePath == null){
                        setTempImagePath();
                    }
                    BitmapDecoder taskLoader = new BitmapDecoder();
                    // The photo file is decoded with a size bound through
                    // BitmapDecoder.decodeSampled; a null result means it could not be decoded.
                    imageBitmap = taskLoader.decodeSampled(photoFilePath, 595, 842);
                    if (imageBitmap != null) {

                        deleteImageText.setVisibility(View.VISIBLE);
                        attachmentImage.setVisibility(View.VISIBLE);
                        deleteButton.setVisibility(View.VISIBLE);
                        attachmentImage.setImageBitmap(imageBitmap);
                        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                        // The bitmap is encoded again as a quality 100 JPEG into imageBytes, the
                        // bytes save writes.
                        imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteStream);
                        imageBytes = byteStream.toByteArray();
                        photoFile = new File(photoFilePath);
                        hasPhoto = true;

                    } else {

                        reminderHelper.showTimedToast(getActivity(),
                                getActivity().getResources().getString(R.string.error_decoding_captured_image), 3000);
                    }

                    // The temp file is deleted after decoding; the photo now lives only in
                    // imageBytes until save.
                    if(photoFile != null){
                        photoFile.delete();
                    }

                  }
                break;
            case 1:
                Activity act = getActivity();
                if (resultCode == Activity.RESULT_OK) {

                    // A picked contact shows the contact row and sets hasContact before the name
                    // and number are read.
                    contactLayout.setVisibility(View.VISIBLE);
                    contactButton.setVisibility(View.VISIBLE);
                    hasContact = true;

                    if (ContextCompat.checkSelfPermission(getActivity(), AppConstants.contactsPermission[0]) == PackageManager.PERMISSION_GRANTED) {

                        Uri contactData = data.getData();
                        // Name and number are read from the contact URI through reminderHelper.
                        String name = reminderHelper.getDisplayName(getActivity(), contactData);
                        String number = reminderHelper.getContactPhone(getActivity(), contactData);
                        contactNameEdit.setText(name);
                        contactNumberEdit.setText(number);

                    }

                    else
                    {

                        String displayPermission = getResources().getString(R.string.need_perm_text, "ACCESS CONTACTS");
                        reminderHelper.showPermissionDialog(getActivity(), displayPermission, AppConstants.contactsPermission, 1, false);
                    }
                }
                break;
            case 2:

                Activity fragmentActivity = getActivity();
                if (resultCode == Activity.RESULT_OK) {

                    try {
                        if(photoFilePath == null){
                            setTempImagePath();
                        }
                        photoUri = data.getData();
                        // The picked image is copied into the temp file in 1024-byte chunks so it
                        // can be decoded like a camera photo; both streams close when the try
                        // block ends.
                        try (InputStream iStream = getActivity().getContentResolver().openInputStream(photoUri);
                             FileOutputStream fos = new FileOutputStream(new File(photoFilePath))) {

                            byte[] buffer = new byte[1024];
                            int length;
                            while ((length = iStream.read(buffer)) != -1) {
                                fos.write(buffer, 0, length);
                            }
                        }

                    } catch (IOException e) {

                        // A copy failure is only logged; decoding below works on whatever the temp
                        // file holds.
                        e.printStackTrace();
                    }

                    BitmapDecoder taskLoader = new BitmapDecoder();
                    imageBitmap = taskLoader.decodeSampled(photoFilePath, 595, 842);
                    if (imageBitmap != null) {

                        deleteImageText.setVisibility(View.VISIBLE);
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

                    // currentRowView, set when the row's speak button was tapped, decides which
                    // row gets the text; it is cleared after use.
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

        // Hides the soft keyboard for every click except on an EditText, the add-row button and
        // the add-row prompt, so typing can go on there.
        prefs = getActivity().getApplicationContext().getSharedPreferences("apphelper", 0);

        if(!(view instanceof EditText) && !(view.getId() == R.id.ibPlusListItem) && !(view.getId() == R.id.tvListItemPrompt)){
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        switch (view.getId()) {

            // The date and time labels and icons open the quick popups built in onCreateView.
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
                if (ContextCompat.checkSelfPermission(activity, AppConstants.contactsPermission[0]) == PackageManager.PERMISSION_GRANTED) {

                    Intent newIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    // Picking a contact from its own button uses request code 1, like the
                    // attachment menu.
                    app.setSkipLockOnReturn(true);
                    startActivityForResult(newIntent, 1);

                } else {

                    String displayPermission = getResources().getString(R.string.need_perm_text, "ACCESS CONTACTS");
                    reminderHelper.showPermissionDialog(getActivity(), displayPermission, AppConstants.contactsPermission, 1, false);
                }
                break;
            case R.id.ibSelectInterval:
                showDropdown();
                break;
            case R.id.tvSelectIntervalText:
                showDropdown();
                break;
            // Forever clears the till-date text and sets the end to "Forever".
            case R.id.rbForever:
                dateTextView.setText("");
                endDateLayout.setVisibility(View.GONE);
                foreverRadio.setChecked(true);
                repeatType2 = "Forever";
                break;
            case R.id.tvListItemPrompt:
                addNoteListRow();
                break;
            // Till: the end first takes the stored till value in notificationType, shown when it
            // is a date, and then a picker opens for a new one.
            case R.id.rbTill:
                endDateLayout.setVisibility(View.VISIBLE);
                tillRadio.setChecked(true);
                repeatType2 = notificationType;
                if(repeatType2 != null && !(repeatType2.equals("Onetime")) && !(repeatType2.equals("Forever"))) {
                    dateTextView.setText(dateHelper.formatDateTimeLocal(repeatType2, getActivity()));
                }

                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int month = calendar.get(Calendar.MONTH);
                int year = calendar.get(Calendar.YEAR);

                // Create the minimumDate our end date should be
                Calendar minDate = Calendar.getInstance();
                // The earliest allowed till date is the reminder date plus one day.
                minDate.setTimeInMillis(calendar.getTimeInMillis());
                minDate.add(Calendar.DATE, 1);

                DatePickerDialog dialog = new DatePickerDialog(getActivity(), dateSetListener, year, month, day);

                dialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
                // dismissListener runs checkValidTillDate when the picker closes; dateSetListener
                // writes the picked date into repeatType2.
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
            // Removing the reminder hides its section and resets the type to On Date. With stored
            // reminders, alarmEnabled is set so save cancels and deletes them.
            case R.id.ibMinusReminder:

                reminderLayout.setVisibility(View.GONE);
                categoryText.setVisibility(View.GONE);
                // listItems holds the note's stored reminders, not checklist items.
                if(listItems.size() != 0)
                    alarmEnabled = true;
                backButton.setVisibility(View.GONE);
                repeatType = "On Date";
                dateLabel2.setVisibility(View.GONE);
                clearButton.setVisibility(View.GONE);
                hasReminder = false;

                break;

            // Removes the photo from the view and clears imageBytes; with hasPhoto false, save
            // deletes the stored row.
            case R.id.ibDelete:
                // Delete an image

                deleteImageText.setVisibility(View.GONE);
                attachmentImage.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                imageBytes = null;
                hasPhoto = false;

                break;

            case R.id.ibPlusListItem:
                addNoteListRow();
                break;

            // Any recording or playback is stopped before the drawing dialog opens.
            case R.id.ibEditDrawing:
                stopRecording();
                resetVoiceView();
                openDrawingDialog();
                break;
             // Removes the drawing from the view; with hasDrawing false, save deletes the stored
             // row.
             case R.id.ibDrawDelete:

                drawingLabel.setVisibility(View.GONE);
                drawingPreview.setVisibility(View.GONE);
                cameraButton.setVisibility(View.GONE);
                cropButton.setVisibility(View.GONE);
                drawingBitmap = null;
                drawingBytes = null;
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

            // With a pending recording, currentVoiceFile goes through deleteVoiceFile and is then
            // set to the pending name; otherwise the current file goes through deleteVoiceFile and
            // the play controls are hidden. Unchecking the voice toggle then clears hasVoice
            // through its listener.
            case R.id.ibAudioDelete:

                playTimer.setBase(SystemClock.elapsedRealtime());
                playTimer.stop();
                if(draftNote != null){
                    deleteVoiceFile(currentVoiceFile, noteId);
                    if(draftNote != null)
                        currentVoiceFile = draftNote;
                    else
                        currentVoiceFile = voiceFileName;

                }

                else
                {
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
            // Stop returns the controls to the idle play state and resets the player and the
            // timer.
            case R.id.ibAudioStop:

                audioPauseButton.setVisibility(View.GONE);
                audioStopButton.setVisibility(View.GONE);
                audioPlayButton.setVisibility(View.VISIBLE);
                audioDeleteButton.setVisibility(View.VISIBLE);
                detailsLabel.setVisibility(View.VISIBLE);
                detailsLabel.setText(R.string.voice_play_text);
                resetVoiceView();
                playTimer.setBase(SystemClock.elapsedRealtime());
                pauseTime = 0;

                break;

            case R.id.ibAudioPause:

                // pausing the timer...
                stopTimerAndSave();
                // The pause moment is kept so play can shift the timer base by the time spent
                // paused.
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
                    // Paused at 10 s and resumed 4 s later, the base moves 4 s forward and the
                    // timer shows 10 s again.
                    long resumeTime = SystemClock.elapsedRealtime() - pauseTime;
                    playTimer.setBase(playTimer.getBase() + resumeTime);
                }

                // Plays currentVoiceFile, whichever stored, new or pending file was chosen
                // earlier.
                playVoiceNote(currentVoiceFile);
                audioPlayButton.setVisibility(View.GONE);
                audioDeleteButton.setVisibility(View.GONE);
                audioStopButton.setVisibility(View.VISIBLE);
                audioPauseButton.setVisibility(View.VISIBLE);
                detailsLabel.setVisibility(View.VISIBLE);
                detailsLabel.setText(R.string.voice_pause_text);
                break;

            // Recording asks for confirmation first, titled as a new recording or as an overwrite
            // depending on whether a voice file or name already exists.
            case R.id.ibRecordStart:

                if (ContextCompat.checkSelfPermission(getActivity(), AppConstants.recordAudioPermission[0]) == PackageManager.PERMISSION_GRANTED) {

                    reminderHelper.createAppDirs(getActivity());
                    String titling;

                    if (voiceFile == null && voiceFileName == null) {

                        titling = "Record voice .." ;

                    }

                    else {

                        titling = "Overwrite recorded voice ..";
                    }

                   AlertDialog quest = new AlertDialog.Builder(getActivity()).setTitle(titling)
                            .setMessage(R.string.alert_quest)
                                   .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                       public void onClick(DialogInterface dialog, int which) {

                                           if (notesName.getText().toString().equals("")) {

                                               // An untitled note records under "vf_note_" plus the
                                               // note id.
                                               setVoiceFileName(NoteEditFragment.this, "vf_note_" + noteId);

                                           }

                                           else {

                                               // A titled note uses the trimmed title, cut to its
                                               // first 15 characters when longer, then "_" and the
                                               // note id.
                                               setVoiceFileName(NoteEditFragment.this, notesName.getText().toString()
                                                       .trim());

                                               // shorten the name

                                               if (getVoiceFileName(NoteEditFragment.this).length() > 15)
                                                   setVoiceFileName(NoteEditFragment.this, notesName
                                                                   .getText()
                                                                   .toString().substring(0, 15).trim());

                                               setVoiceFileName(NoteEditFragment.this,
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
                                           // The record timer is reset to now; startRecording
                                           // shows and starts it.
                                           recordTimer.setBase(SystemClock.elapsedRealtime());

                                           // Overwrites the old variable with a sanitized one

                                           setVoiceFileName(NoteEditFragment.this,
                                                   getVoiceFileName(NoteEditFragment.this).replaceAll("\\W", "_"));
                                           // After non-word characters become "_", ".mp4" is
                                           // added, so the title "Buy milk" with note id 12 gives
                                           // "Buy_milk_12.mp4".
                                           setVoiceFileName(NoteEditFragment.this,
                                                   getVoiceFileName(NoteEditFragment.this) + ".mp4");

                                           recordStatusText.setText(R.string.stop_record_text);

                                           // Overwriting file implementation ...

                                           if (getPendingFileName(NoteEditFragment.this) != null) {

                                               // A pending Temp recording from earlier in this
                                               // session is deleted before a new one starts.
                                               String file_path = getActivity().getExternalFilesDir("RemindNote/VoiceNote")
                                                       + File.separator;

                                               String file_name = file_path + getPendingFileName(NoteEditFragment.this);
                                               File toDelete = new File(file_name);

                                               if (toDelete.exists()) {

                                                   toDelete.delete();
                                               }
                                           }

                                           // The older file name passed in is tempFilePath, the
                                           // stored file; when it exists the recording goes to a
                                           // Temp name.
                                           startRecording(getVoiceFileName(NoteEditFragment.this),
                                                   getOldVoiceFileName(NoteEditFragment.this));
                                       }
                                   }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                       public void onClick(DialogInterface dialog, int which) {
                                           dialog.dismiss();
                                       }
                                   }).create();

                    // The dialog is styled after it is shown.
                    quest.show();

                    reminderHelper.styleDialog(quest, getActivity(), true);

                    }

               else {

                    // Without the audio permission a dialog asks for it.
                    String displayPermission = getResources().getString(R.string.need_perm_text, "RECORD AUDIO");
                    reminderHelper.showPermissionDialog(getActivity(), displayPermission, AppConstants.recordAudioPermission, 1, false);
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

        // The helpers are created here, before onCreateView uses them.
        app = (RemindNoteApp) getActivity().getApplicationContext();
         reminderHelper = new AppHelper(getActivity());
        menuStyler = new DeviceHelper(getActivity());
        noteStore = new ThemeHelper(getActivity());
        dateHelper = new DateFormatter(getActivity());
        reminderStore = new VoiceRecorder(getActivity());
        // The fragment contributes menu items, prepared in onPrepareOptionsMenu.
        setHasOptionsMenu(true);
        noteId = getArguments() == null ? 0 : getArguments().getInt("noteId");
        // Without one (the "add" menu item) a new note is written: it takes the next free id, and
        // saveNote inserts it on the first save.
        if (noteId == 0) {
            isNewNote = true;
            noteId = new NoteDao(getActivity()).getMaxNoteId() + 1;
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
    }

	/**
	 * Custom repeat button, shown when repeat is switched on.
	 */
	Button enableViews;
	CheckBox advRemCheckBox;
	TextView tvListItemPrompt;
	String savedNoteColor;
	ImageButton markNormalOrStarred;
	ImageButton contactImage;
	Note note;
	ImageButton infoImage;
	ImageButton speakInfo;
	String remindTimeText;
	/**
	 * Summary of the pending reminder change, empty when nothing differs from the stored reminder.
	 */
	TextView repeatSummaryText;
	String tillDateText;
	TextView previousReminderText;
	TextView voiceNoteCheck;
	String intervalText;
	/**
	 * Shows the reminder date; tapping it opens the quick-date popup.
	 */
	TextView dateDisplayText;
	TextView timeDisplayText;
	ImageView clearDetailsButton;
	TextView beforeText;
	RelativeLayout notesMessageLayout;
	RelativeLayout rlInterval;
	LinearLayout categoryLayout;
	ImageButton extraButton;
	boolean modified = false;
	boolean voicePlaying = false;
	String selectedValue = null;
	/**
	 * Stored reminders of the note, Reminder2 rows from ReminderDao3.
	 */
	ArrayList listItems = new ArrayList<>();
	int periodType = 0;
	int period = 0;
	List tempSubItems = new ArrayList<>();
	List tempItems = new ArrayList<>();
	private String lastInput = null;
	byte[] audioBytes = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Binds views in a fixed order: the widgets first, then the category and repeat-switch
		// listeners, then the loaded note's data, then the remaining click listeners and popups.
		rootView = inflater.inflate(R.layout.fragment_notes_edit, container, false);
		// content_frame, the ad views and the toolbar belong to the activity layout, not to the
		// inflated view.
		contentFrame = (FrameLayout) getActivity().findViewById(R.id.content_frame);
		adBottomFrame = (FrameLayout) getActivity().findViewById(R.id.fl_ad_bottom);
		adView = (AdManagerAdView) getActivity().findViewById(R.id.adBottomView);
		scrollView = (ScrollView) rootView.findViewById(R.id.svNotesEdit);
		contactLayout = (LinearLayout) rootView.findViewById(R.id.llContactDetails);
		drawingPreview = (ImageView) rootView.findViewById(R.id.ivCanvasDrawing);
		toolbar = (Toolbar) getActivity().findViewById(R.id.appToolbar);
		toolbar.setTitle(getActivity().getResources().getString(R.string.edit_page_title));
		// TOOLBAR_TYPE in the "apphelper" preferences chooses the theme; the dark theme makes
		// black_note the default colour.
		prefs = getActivity().getApplicationContext().getSharedPreferences("apphelper", Context.MODE_PRIVATE);
		themeName = prefs.getString("TOOLBAR_TYPE", "WHITE_TOOLBAR");
		if (themeName.equals("DARK_MODE_TOOLBAR"))
		{
			noteColor = "black_note";
		}
		reminderHelper.applyViewBackground(scrollView);
		infoImage = (ImageButton) rootView.findViewById(R.id.ibSpeak1);
		speakInfo = (ImageButton) rootView.findViewById(R.id.ibSpeak2);
		notesName = (EditText) rootView.findViewById(R.id.etNotesName);
		recordStatusText = (TextView) rootView.findViewById(R.id.tvVoiceRecordText);
		detailsLabel = (TextView) rootView.findViewById(R.id.tvVoicePlayText);
		detailsLabel.setVisibility(View.GONE);
		notesDetails = (EditText) rootView.findViewById(R.id.etNotesDetails);
		clearNameButton = (ImageView) rootView.findViewById(R.id.ivClearNotesName);
		clearDetailsButton = (ImageView) rootView.findViewById(R.id.ivClearNotesDetails);
		clearNameButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				notesName.setText("");
			}
		});
		clearDetailsButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				notesDetails.setText("");
			}
		});
		categoryLayout = (LinearLayout) rootView.findViewById(R.id.llCat);
		categorySpinner = (Spinner) rootView.findViewById(R.id.spNoteCategory);
		intervalSpinner = (Spinner) rootView.findViewById(R.id.spAdvRemInterval);
		advRemPeriodEdit = (EditText) rootView.findViewById(R.id.etAdvRemPeriod);
		voiceAlertSwitch = (Switch) rootView.findViewById(R.id.swVoiceAlert);
		markNormalOrStarred = (ImageButton) rootView.findViewById(R.id.ibStar);
		repeatSummaryText = (TextView) rootView.findViewById(R.id.tvRemindDate);
		categoryText = (TextView) rootView.findViewById(R.id.tvReminderCategoryText);
		dateDisplayText = (TextView) rootView.findViewById(R.id.tvSelectDateText);
		dateDisplayText.setOnClickListener(this);
		addButton = (ImageButton) rootView.findViewById(R.id.ibSelectDate);
		addButton.setOnClickListener(this);
		timeDisplayText = (TextView) rootView.findViewById(R.id.tvSelectTimeText);
		timeDisplayText.setOnClickListener(this);
		alarmButton = (ImageButton) rootView.findViewById(R.id.ibSelectTime);
		alarmButton.setOnClickListener(this);
		dateLabel2 = (TextView) rootView.findViewById(R.id.tvSelectIntervalText);
		dateLabel2.setOnClickListener(this);
		clearButton = (ImageButton) rootView.findViewById(R.id.ibSelectInterval);
		clearButton.setOnClickListener(this);
		previousReminderText = (TextView) rootView.findViewById(R.id.tvPreviousRemindDate);
		backButton = (ImageButton) rootView.findViewById(R.id.ibMinusReminder);
		plusListCheck = (CheckBox) rootView.findViewById(R.id.cbPlusList);
		detailsCheck = (CheckBox) rootView.findViewById(R.id.cbPlusDetails);
		plusVoiceCheck = (CheckBox) rootView.findViewById(R.id.cbPlusVoiceNote);
		cropButton = (ImageButton) rootView.findViewById(R.id.ibEditDrawing);
		recordTimer = (Chronometer) rootView.findViewById(R.id.cnTimerRecord);
		playTimer = (Chronometer) rootView.findViewById(R.id.cnTimerPlay);
		recordTimer.setVisibility(View.GONE);
		playTimer.setVisibility(View.GONE);
		recordButton = (ImageButton) rootView.findViewById(R.id.ibRecordStart);
		recordDoneButton = (ImageButton) rootView.findViewById(R.id.ibRecordStop);
		audioPlayButton = (ImageButton) rootView.findViewById(R.id.ibAudioPlay);
		audioDeleteButton = (ImageButton) rootView.findViewById(R.id.ibAudioDelete);
		audioStopButton = (ImageButton) rootView.findViewById(R.id.ibAudioStop);
		audioPauseButton = (ImageButton) rootView.findViewById(R.id.ibAudioPause);
		reminderLayout = (LinearLayout) rootView.findViewById(R.id.reminderLayout);
		dateSection = (LinearLayout) rootView.findViewById(R.id.taskListLayout);
		noteListContainer = (LinearLayout) rootView.findViewById(R.id.notelistitem_rows_layout);
		addListItemButton = (ImageButton) rootView.findViewById(R.id.ibPlusListItem);
		tvListItemPrompt = (TextView) rootView.findViewById(R.id.tvListItemPrompt);
		notesMessageLayout = (RelativeLayout) rootView.findViewById(R.id.notesDetailLayout);
		contentLayout = (RelativeLayout) rootView.findViewById(R.id.voiceRecordLayout);
		voiceControls = (RelativeLayout) rootView.findViewById(R.id.voicePlayLayout);
		drawingLayout = (RelativeLayout) rootView.findViewById(R.id.paintDrawLayout);
		drawControlLayout = (RelativeLayout) rootView.findViewById(R.id.rlDrawViewControl);
		voiceNoteCheck = (TextView) rootView.findViewById(R.id.tvVoiceNoteCheck);
		voiceNoteCheck.setVisibility(View.GONE);
		customRepeatLabel = (TextView) rootView.findViewById(R.id.tvCustom);
		customRepeatLabel.setVisibility(View.GONE);
		beforeText = (TextView) rootView.findViewById(R.id.tvBefore);
		beforeText.setVisibility(View.INVISIBLE);
		rlInterval = (RelativeLayout) rootView.findViewById(R.id.rlInterval);
		foreverRadio = (RadioButton) rootView.findViewById(R.id.rbForever);
		tillRadio = (RadioButton) rootView.findViewById(R.id.rbTill);
		dateTextView = (TextView) rootView.findViewById(R.id.tvTillDate);
		customTypeLayout = (RelativeLayout) rootView.findViewById(R.id.rlRepeatOptions);
		endDateLayout = (RelativeLayout) rootView.findViewById(R.id.rlSelectTillDateText);
		tillRadio.setOnClickListener(this);
		foreverRadio.setOnClickListener(this);
		categories = new ArrayList<>();
		NoteCategoryDao ctDb = new NoteCategoryDao(getActivity());
		// With no categories stored, defaults are seeded and read again so the spinner can start
		// with an entry.
		categories = ctDb.getAllCategories();
		if (categories.size() == 0)
		{
			// no categories yet: create the defaults and read them again
			reminderHelper.seedDefaultNoteCategory();
			categories = ctDb.getAllCategories();
		}
		ImageSpinnerAdapter adapter = new ImageSpinnerAdapter(getActivity(), R.layout.spinner_vals_image_text_item, categories);
		adapter.setDropDownViewResource(R.layout.spinner_vals_image_text_item);
		categorySpinner.setAdapter(adapter);
		// categoryName starts as the first category; a loaded note replaces it below.
		if (categories.size() > 0)
		{
			categoryName = ((Category) categories.get(0)).getName();
		}
		if (categorySpinner.getCount() > 0)
		{
			categoryName = ((Category) categorySpinner.getItemAtPosition(0)).getName();
		}
		categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
			{
				// Picking the "Tasks" category checks the list toggle, whose listener builds the
				// checklist rows.
				categoryName = ((Category) parent.getItemAtPosition(pos)).getName();
				// the "Tasks" category turns on the checklist
				if (categoryName != null && categoryName.equals("Tasks"))
				{
					if (!plusListCheck.isChecked())
					{
						plusListCheck.setChecked(true);
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
				// Do nothing
			}
		});
		// Starts on the first category; the loaded note's category is selected later.
		categorySpinner.setSelection(0, false);
		reminderSwitch = (Switch) rootView.findViewById(R.id.switchRepeat);
		enableViews = (Button) rootView.findViewById(R.id.bCustomRem);
		// This listener is set before bindReminders runs, so a switch state set there runs
		// setRepeatEnabled.
		reminderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					enableViews.setVisibility(View.VISIBLE);
				}
				setRepeatEnabled(isChecked);
			}
		});
		enableViews.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The dialog is built before the switch is turned on; the switch change then runs
				// setRepeatEnabled(true) while the dialog is already open.
				showCustomIntervalDialog();
				if (!reminderSwitch.isChecked())
				{
					reminderSwitch.setChecked(true);
				}
			}
		});
		advRemCheckBox = (CheckBox) rootView.findViewById(R.id.cbAdvRem);
		deleteButton = (ImageButton) rootView.findViewById(R.id.ibDelete);
		cameraButton = (ImageButton) rootView.findViewById(R.id.ibDrawDelete);
		attachmentImage = (ImageView) rootView.findViewById(R.id.ivHintImage);
		deleteImageText = (TextView) rootView.findViewById(R.id.tvImageViewText);
		drawingLabel = (TextView) rootView.findViewById(R.id.tvDrawViewText);
		contactNameEdit = (EditText) rootView.findViewById(R.id.etContactName);
		contactNumberEdit = (EditText) rootView.findViewById(R.id.etContactNumber);
		contactImage = (ImageButton) rootView.findViewById(R.id.ibPickContact);
		contactButton = (ImageButton) rootView.findViewById(R.id.ibMinusContact);
		if (themeName.equals("DARK_MODE_TOOLBAR"))
		{
			applyDarkModeIcons();
		}
		// All optional sections start hidden; the loaders and onResume show those with data.
		drawingLayout.setVisibility(View.GONE);
		drawControlLayout.setVisibility(View.GONE);
		dateSection.setVisibility(View.GONE);
		noteListContainer.setVisibility(View.GONE);
		notesMessageLayout.setVisibility(View.VISIBLE);
		voiceControls.setVisibility(View.GONE);
		recordStatusText.setVisibility(View.GONE);
		contentLayout.setVisibility(View.GONE);
		detailsLabel.setVisibility(View.GONE);
		hasContact = false;
		voicePlaying = false;
		// imageBytes and imageBitmap survive a view rebuild, so a photo chosen earlier is shown
		// again.
		if (imageBytes != null && imageBitmap != null)
		{
			deleteImageText.setVisibility(View.VISIBLE);
			attachmentImage.setVisibility(View.VISIBLE);
			attachmentImage.setImageBitmap(imageBitmap);
			deleteButton.setVisibility(View.VISIBLE);
		}
		else
		{
			deleteImageText.setVisibility(View.GONE);
			attachmentImage.setVisibility(View.GONE);
			attachmentImage.setImageBitmap(null);
			deleteButton.setVisibility(View.GONE);
		}
		// A drawing kept in fields is shown again in the same way.
		if (drawingBytes != null && drawingBitmap != null)
		{
			drawControlLayout.setVisibility(View.VISIBLE);
			drawingLayout.setVisibility(View.VISIBLE);
			drawingLabel.setVisibility(View.VISIBLE);
			drawingPreview.setVisibility(View.VISIBLE);
			drawingPreview.setImageBitmap(drawingBitmap);
			cameraButton.setVisibility(View.VISIBLE);
			cropButton.setVisibility(View.VISIBLE);
		}
		else
		{
			drawControlLayout.setVisibility(View.GONE);
			drawingLayout.setVisibility(View.GONE);
			drawingLabel.setVisibility(View.GONE);
			drawingPreview.setVisibility(View.GONE);
			drawingPreview.setImageBitmap(null);
			cameraButton.setVisibility(View.GONE);
			cropButton.setVisibility(View.GONE);
		}
		note = new NoteDao(getActivity()).getNoteById(noteId);
		// For a new note an empty Note object is used until saveNote inserts the row.
		if (note == null && isNewNote) note = new Note();
		// listItems receives the stored reminders and listItems2 the checklist items.
		listItems = new ReminderDao3(getActivity()).getRemindersOfNote(noteId);
		listItems2 = new NoteListItemDao(getActivity()).getItemsForNote(noteId);
		// The voice and drawing rows are read now; voiceFile keeps the loaded row for later
		// decisions in save and delete.
		voiceFile = new VoiceFileDao(getActivity()).findByNoteId(noteId);
		drawingRecord = new DrawingDao(getActivity()).getDrawingByNoteId(noteId);
		if (note != null)
		{
			savedNoteColor = note.getColor();
			createdOn = note.getCreatedOn();
			starred = note.getStarred();
			// Colour order: the last colour applied in this fragment, then the stored colour, then
			// the default.
			if (currentTitle != null)
			{
				onResult(currentTitle);
			}
			else if (savedNoteColor != null)
			{
				onResult(savedNoteColor);
			}
			else
			{
				onResult(noteColor);
			}
			notesName.setText(note.getTitle());
			notesDetails.setText(note.getDetails());
			categoryId = note.getCategoryId();
			// A missing category falls back to the first one in the list.
			Category category = new NoteCategoryDao(getActivity()).getCategoryById(categoryId);
			if (category != null)
			{
				categoryName = category.getName();
			}
			else
			{
				categoryName = ((Category) categories.get(0)).getName();
			}
			// Selects the spinner entry whose name matches the note's category.
			for (int i = 0; i < categories.size(); i++)
			{
				if (categoryName.equals(((Category) categories.get(i)).getName()))
				{
					categorySpinner.setSelection(i, false);
				}
			}
			// The loaders set the flags save depends on: hasReminder, hasContact, hasVoice,
			// hasPhoto, hasDrawing and the stored row ids.
			bindReminders(listItems);
			loadContact();
			loadVoice();
			loadDrawing();
			contactImage.setOnClickListener(this);
			contactButton.setOnClickListener(this);
			backButton.setOnClickListener(this);
			cropButton.setOnClickListener(this);
			tvListItemPrompt.setOnClickListener(this);
			addListItemButton.setOnClickListener(this);
			recordButton.setOnClickListener(this);
			recordDoneButton.setOnClickListener(this);
			audioPlayButton.setOnClickListener(this);
			audioDeleteButton.setOnClickListener(this);
			audioStopButton.setOnClickListener(this);
			audioPauseButton.setOnClickListener(this);
			// Play and delete start visible; resetVoiceView and the voice toggle settle their
			// final state.
			audioPlayButton.setVisibility(View.VISIBLE);
			audioDeleteButton.setVisibility(View.VISIBLE);
			audioStopButton.setVisibility(View.GONE);
			audioPauseButton.setVisibility(View.GONE);
			recordDoneButton.setVisibility(View.GONE);
			recordTimer.setVisibility(View.GONE);
			deleteButton.setOnClickListener(this);
			cameraButton.setOnClickListener(this);
			infoImage.setOnClickListener(this);
			speakInfo.setOnClickListener(this);
			app = (RemindNoteApp) getActivity().getApplicationContext();
			// hand each popup to the app instance
			datePopup = createDayPopup(dateDisplayText);
			// The three popups are also handed to app; their item clicks go to the nested listener
			// classes.
			datePopup.setOnItemClickListener(new DateItemClickListener());
			app.setFolderPopup(datePopup);
			timePopup = createTimePopup(timeDisplayText);
			timePopup.setOnItemClickListener(new TimeItemClickListener());
			app.setLanguagePopup(timePopup);
			dropdownPopup = createIntervalPopup(dateLabel2);
			dropdownPopup.setOnItemClickListener(new RepeatItemClickListener());
			app.setPriorityPopup(dropdownPopup);
			// Builds the attachment popup, then wires its item clicks on the popup held by app.
			showAttachmentMenu();
			setupAttachmentPopup();
			// 2131231285 is the starred icon, 2131231284 the normal one
			if (starred == 1)
			{
				markNormalOrStarred.setImageResource(2131231285);
			}
			else
			{
				markNormalOrStarred.setImageResource(2131231284);
			}
			// The star state changes only in the field and the icon; saveNote writes it.
			markNormalOrStarred.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (starred == 1)
					{
						starred = 0;
						reminderHelper.showTimedToast(getActivity(), getActivity().getResources().getString(R.string.mark_normal_on_save), 3000L);
						markNormalOrStarred.setImageResource(2131231284);
					}
					else if (starred == 0)
					{
						starred = 1;
						reminderHelper.showTimedToast(getActivity(), getActivity().getResources().getString(R.string.mark_starred_on_save), 3000L);
						markNormalOrStarred.setImageResource(2131231285);
					}
				}
			});
			attachmentImage.setOnClickListener(new View.OnClickListener()
			{
				File attachmentFile;
				@Override
				public void onClick(View v)
				{
					reminderHelper.createAppDirs(getActivity());
					// Opens the photo in an external viewer: the bytes are written to
					// view_image.jpeg in the Temp folder and shared read-only through
					// FileProvider.
					if (imageBytes != null)
					{
						// write the image to a temp file and open it in an external viewer
						Bitmap image = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
						String name = getActivity().getExternalFilesDir("RemindNote/Temp").getAbsolutePath() + File.separator + "view_image.jpeg";
						attachmentFile = new File(name);
						try (FileOutputStream out = new FileOutputStream(attachmentFile))
						{
							image.compress(Bitmap.CompressFormat.JPEG, 100, out);
							out.flush();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						if (name.toString().contains(".jpeg"))
						{
							Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", attachmentFile);
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(uri, "image/*");
							intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							// When no viewer app exists, a toast asks for one.
							if (!forwardIntentCheck(NoteEditFragment.this,intent))
							{
								String message = getActivity().getResources().getString(R.string.download_image_viewer);
								reminderHelper.showTimedToast(getActivity(), message, 3000L);
							}
						}
					}
				}
			});
			drawingPreview.setOnClickListener(new View.OnClickListener()
			{
				File attachmentFile;
				@Override
				public void onClick(View v)
				{
					reminderHelper.createAppDirs(getActivity());
					// The preview's current bitmap is preferred over the stored drawingBitmap.
					BitmapDrawable dr = (BitmapDrawable) drawingPreview.getDrawable();
					if (dr != null)
					{
						drawingBitmap = dr.getBitmap();
					}
					if (drawingBitmap != null)
					{
						// write the drawing to a temp file and open it in an external viewer
						String name = getActivity().getExternalFilesDir("RemindNote/Temp").getAbsolutePath() + File.separator + "view_drawing.jpeg";
						attachmentFile = new File(name);
						try
						{
							FileOutputStream out = new FileOutputStream(attachmentFile);
							drawingBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
							out.flush();
							out.close();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						if (name.toString().contains(".jpeg"))
						{
							Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", attachmentFile);
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(uri, "image/*");
							intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							if (!forwardIntentCheck(NoteEditFragment.this,intent))
							{
								String message = getActivity().getResources().getString(R.string.download_image_viewer);
								reminderHelper.showTimedToast(getActivity(), message, 3000L);
							}
						}
					}
				}
			});
			notesName.requestFocus();
			// Creates the keyboard listener; onResume attaches it to the view tree.
			installKeyboardListener();
			advRemCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton button, boolean isChecked)
				{
					if (isChecked)
					{
						advRemPeriodEdit.setVisibility(View.VISIBLE);
						intervalSpinner.setVisibility(View.VISIBLE);
						beforeText.setVisibility(View.VISIBLE);
						// A stored advance period is shown again; a new one defaults to 15 in the
						// first unit.
						if (advanceMinutes != 0)
						{
							updateAdvanceTimeUi();
						}
						else
						{
							advRemPeriodEdit.setText("15");
							advRemPeriodEdit.selectAll();
							intervalSpinner.setSelection(0);
						}
					}
					else
					{
						advRemPeriodEdit.setVisibility(View.INVISIBLE);
						intervalSpinner.setVisibility(View.INVISIBLE);
						beforeText.setVisibility(View.INVISIBLE);
					}
				}
			});
			intervalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
				{
					// Changing the unit resets the typed period: 15 for minutes, 1 for hours or
					// days.
					if (intervalSpinner.getSelectedItem().equals(getActivity().getResources().getString(R.string.mins)))
					{
						advRemPeriodEdit.setText("15");
					}
					else if (intervalSpinner.getSelectedItem().equals(getActivity().getResources().getString(R.string.hrs)))
					{
						advRemPeriodEdit.setText("1");
					}
					else if (intervalSpinner.getSelectedItem().equals(getActivity().getResources().getString(R.string.days)))
					{
						advRemPeriodEdit.setText("1");
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0)
				{
				}
			});
			// The toggle listeners are wired after the note's data is loaded.
			setupListeners();
			// No stored details: the details toggle is turned off, hiding the block. Otherwise it
			// is turned on, and its listener shows the block.
			if (note.getDetails() == null || note.getDetails().equals(""))
			{
				// setChecked(false) fires the listener only when the box was checked; the else
				// branch hides the block directly.
				if (detailsCheck.isChecked())
				{
					detailsCheck.setChecked(false);
				}
				else
				{
					notesMessageLayout.setVisibility(View.GONE);
					noteStore.applyTextColor(getActivity(), detailsCheck);
				}
			}
			else
			{
				detailsCheck.setChecked(true);
			}
			return rootView;
		}
		else
		{
			return null;
		}
	}

    EditText monthThOccurenceEditText;
    int occurrenceSlot;
    /**
     * originalDateTime and originalReminderStatus keep the stored reminder's date-time and status
     * for change checks and snooze cancelling.
     */
    String originalDateTime, contactValue, originalReminderStatus, dateText2;
    DrawingRecord attachmentInfo;
    String reminderRepeat = null;
    ImageButton micNameButton;
    int lastRepeatCount = 0;
    /**
     * monthDayOffset is the weekday of a monthly custom repeat, as a Calendar.DAY_OF_WEEK number.
     */
    int advanceEnabled,advanceDaysLeft=0,monthDayOffset;
    /**
     * Global-layout listener that toggles the ad while the keyboard is open; onResume adds it and
     * onPause removes it.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    /**
     * Switches the toolbar and panel icons to their dark-mode variants.
     */
    private void applyDarkModeIcons() {
        if (!themeName.equals("DARK_MODE_TOOLBAR")) {
            return;
        }
        // Each icon is set only when its field is bound, so fields without a view are skipped.
        if (clearNameButton != null) clearNameButton.setImageResource(2131230994);
        if (drawingButton != null) drawingButton.setImageResource(2131231134);
        if (extraButton != null) extraButton.setImageResource(2131231134);
        if (backButton != null) backButton.setImageResource(2131231136);
        if (detailsCheck != null) detailsCheck.setCompoundDrawablesWithIntrinsicBounds(0, 2131231282, 0, 0);
        if (plusListCheck != null) plusListCheck.setCompoundDrawablesWithIntrinsicBounds(0, 2131231352, 0, 0);
        if (plusVoiceCheck != null) plusVoiceCheck.setCompoundDrawablesWithIntrinsicBounds(0, 2131231366, 0, 0);
        if (clearDetailsButton != null) clearDetailsButton.setImageResource(2131230994);
        if (recordButton != null) recordButton.setImageResource(2131231321);
        if (recordDoneButton != null) recordDoneButton.setImageResource(2131231323);
        if (audioPlayButton != null) audioPlayButton.setImageResource(2131230951);
        if (audioPauseButton != null) audioPauseButton.setImageResource(2131230949);
        if (audioStopButton != null) audioStopButton.setImageResource(2131230953);
        if (audioDeleteButton != null) audioDeleteButton.setImageResource(2131230947);
        if (addListItemButton != null) addListItemButton.setImageResource(2131231317);
        if (cropButton != null) cropButton.setImageResource(2131231021);
        if (cameraButton != null) cameraButton.setImageResource(2131231012);
        if (micNameButton != null) micNameButton.setImageResource(2131231004);
        if (contactButton != null) contactButton.setImageResource(2131231136);
        if (deleteButton != null) deleteButton.setImageResource(2131231012);
        if (addButton != null) addButton.setImageResource(2131231110);
        if (alarmButton != null) alarmButton.setImageResource(2131231110);
        if (clearButton != null) clearButton.setImageResource(2131231110);
    }

    /**
     * Sets default date and time values on the custom recurrence dialog widgets.
     */
    private void setCustomDefaults(){
        // Reads date and time from the field calendar into dateText and endDate and shows them on
        // the main screen and in the custom dialog. dateTimeText is left for the caller to set.
        TextView startDate = dialogView.findViewById(R.id.tvCustomStartDate);
        TextView reminderTime = dialogView.findViewById(R.id.tvCustomReminderTime);

        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);

        dateText = year + "-" + (month + 1) + "-" + day;
        dateText = dateHelper.formatIsoDate(dateText);

        endDate = hour + ":" + min;
        endDate = dateHelper.normalizeTime(endDate);

        dateDisplayText.setText(dateHelper.formatDateWithPreference(dateText, getActivity()));
        timeDisplayText.setText(dateHelper.formatTimePreference(endDate, getActivity()));

        startDate.setText(dateHelper.formatDateWithPreference(dateText, getActivity()));
        reminderTime.setText(dateHelper.formatTimePreference(endDate, getActivity()));
    }

    /**
     * Shows the voice note panel, or an error text when the recorded file is missing.
     *
     * @param filePath path of the voice note, may be null
     * @param fileName name of the voice note file
     */
    private void showVoiceNote(String filePath, String fileName){
        // hasVoice is set even when the file is missing; the error text is then shown instead of
        // the play controls.
        hasVoice = true;
        contentLayout.setVisibility(View.VISIBLE);
        String destDir = getActivity().getExternalFilesDir("RemindNote/VoiceNote").getAbsolutePath();
        String file2Path = destDir + File.separator + fileName;
        // The play controls need both an existing file and a non-null filePath.
        if (new File(file2Path).exists() && filePath != null) {
            voiceControls.setVisibility(View.VISIBLE);
            voiceNoteCheck.setVisibility(View.GONE);
        } else {
            voiceNoteCheck.setVisibility(View.VISIBLE);
            voiceNoteCheck.setText(R.string.voice_file_error);
        }
        recordStatusText.setVisibility(View.VISIBLE);
        detailsLabel.setVisibility(View.VISIBLE);
        recordStatusText.setText(R.string.re_record_text);
    }

    /**
     * Creates the layout listener that hides or shows the ad while the soft keyboard is open.
     */
    private void installKeyboardListener() {
        // Builds the layout listener only; onResume adds it and onPause removes it.
        keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);

                int screenHeight = rootView.getRootView().getHeight();
                // The keyboard height is the root height minus the bottom of the visible frame;
                // with the keyboard closed it is close to 0.
                int keypadHeight = screenHeight - r.bottom;

                // toggleAdViews decides from the two heights whether the ad is shown.
                reminderHelper.toggleAdViews(keypadHeight, screenHeight, new AdManagerAdView[]{adView});
            }
        };
    }

    /**
     * Builds, saves and schedules a reminder for every selected occurrence.
     *
     * @param data current collected data for the base entry
     */
    private void saveAndScheduleReminders(HashMap data) {
        // Order of precedence: weekdays, then month weeks, then date-range dates, then an interval
        // above 1, otherwise a one-time or plain repeating reminder. Only the first non-empty
        // choice is saved.
        if (savedWeekdays.size() != 0) {
            occurrenceType = 2;
            for (int i = 0; i < savedWeekdays.size(); i++) {
                // One reminder per weekday, saved before the next is built so each gets the next
                // id; Monday, Wednesday and Friday give three rows and three alarms.
                HashMap temp = buildRepeatingReminder((int) savedWeekdays.get(i), occurrenceType);
                saveReminder(data, temp);
                // The alarm time is parsed from the map's own date, which differs for each
                // weekday.
                scheduleReminder(dateHelper.parseCalendar((String) temp.get("reminderDateTime")), data, temp);
            }
        } else if (monthWeekIndexes.size() != 0) {
            occurrenceType = 3;
            for (int i = 0; i < monthWeekIndexes.size(); i++) {
                // One reminder per selected week of the month, all on the weekday in
                // monthDayOffset.
                HashMap temp = buildDatedReminder((int) monthWeekIndexes.get(i), monthDayOffset, occurrenceType);
                saveReminder(data, temp);
                scheduleReminder(dateHelper.parseCalendar((String) temp.get("reminderDateTime")), data, temp);
            }
        } else if (customDates.size() != 0) {
            occurrenceType = 4;
            for (int i = 0; i < customDates.size(); i++) {
                HashMap temp = buildReminderWithDate((String) customDates.get(i), occurrenceType);
                saveReminder(data, temp);
                scheduleReminder(dateHelper.parseCalendar((String) temp.get("reminderDateTime")), data, temp);
            }
        } else if (interval > 1) {
            occurrenceType = 5;
            HashMap temp = buildIntervalReminder(5);
            saveReminder(data, temp);
            scheduleReminder(calendar, data, temp);
        } else {
            occurrenceType = 1;
            HashMap temp = buildOneTimeReminder(1);
            saveReminder(data, temp);
            scheduleReminder(calendar, data, temp);
        }
    }

    /**
     * Wires the week-of-month check boxes and weekday radio buttons of the recurrence dialog.
     */
    private void bindRecurrenceListeners() {
        CheckBox firstCheckBox = dialogView.findViewById(R.id.cbFirstOccurence);
        CheckBox secondCheckBox = dialogView.findViewById(R.id.cbSecondOccurence);
        CheckBox thirdCheckBox = dialogView.findViewById(R.id.cbThirdOccurence);
        CheckBox fourthCheckBox = dialogView.findViewById(R.id.cbFourthOccurence);
        RadioButton mon = dialogView.findViewById(R.id.rbMon);
        RadioButton tue = dialogView.findViewById(R.id.rbTue);
        RadioButton wed = dialogView.findViewById(R.id.rbWed);
        RadioButton thu = dialogView.findViewById(R.id.rbThu);
        RadioButton fri = dialogView.findViewById(R.id.rbFri);
        RadioButton sat = dialogView.findViewById(R.id.rbSat);
        RadioButton sun = dialogView.findViewById(R.id.rbSun);
        TextView selectedDays = dialogView.findViewById(R.id.tvSelectedDays);
        firstCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                monthWeekIndexes = collectMonthWeekdays(NoteEditFragment.this, dialogView, selectedDays);
            }
        });
        secondCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                monthWeekIndexes = collectMonthWeekdays(NoteEditFragment.this, dialogView, selectedDays);
            }
        });
        thirdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                monthWeekIndexes = collectMonthWeekdays(NoteEditFragment.this, dialogView, selectedDays);
            }
        });
        fourthCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                monthWeekIndexes = collectMonthWeekdays(NoteEditFragment.this, dialogView, selectedDays);
            }
        });
        // Day values follow Calendar.DAY_OF_WEEK (Sunday = 1)
        mon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthDayOffset = 2;
                monthWeekIndexes = collectMonthWeekdays(NoteEditFragment.this, dialogView, selectedDays);
            }
        });
        tue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthDayOffset = 3;
                monthWeekIndexes = collectMonthWeekdays(NoteEditFragment.this, dialogView, selectedDays);
            }
        });
        wed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthDayOffset = 4;
                monthWeekIndexes = collectMonthWeekdays(NoteEditFragment.this, dialogView, selectedDays);
            }
        });
        thu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthDayOffset = 5;
                monthWeekIndexes = collectMonthWeekdays(NoteEditFragment.this, dialogView, selectedDays);
            }
        });
        fri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthDayOffset = 6;
                monthWeekIndexes = collectMonthWeekdays(NoteEditFragment.this, dialogView, selectedDays);
            }
        });
        sat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthDayOffset = 7;
                monthWeekIndexes = collectMonthWeekdays(NoteEditFragment.this, dialogView, selectedDays);
            }
        });
        sun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthDayOffset = 1;
                monthWeekIndexes = collectMonthWeekdays(NoteEditFragment.this, dialogView, selectedDays);
            }
        });
    }

    /**
     * Cancels the pending alarms of a reminder, including a snoozed preview.
     *
     * @param data reminder map holding reminderId and notificationId
     */
    private void cancelReminderAlarms(HashMap data) {
        NotifierAlarmReceiver eReceiver = new NotifierAlarmReceiver();
        eReceiver.cancelPingAlarm(getActivity(), data, noteId);
        eReceiver.cancelAdvancedReminder(getActivity(), data, noteId);
        if (originalReminderStatus.equals("Snoozed")) {
            int remId = (int) data.get("reminderId");
            int notificationId = (int) data.get("notificationId");
            Intent intent = new Intent(getActivity(), NotifierAlarmReceiver.class);
            intent.setAction("com.teldemex.app.remindnote.ACTION_SNOOZE_PREVIEW");
            intent.putExtra("REMINDER_ID", remId);
            intent.putExtra("NOTIFICATION_ID", notificationId);
            eReceiver.cancelAlarm(getActivity(), intent);
        }
    }

    /**
     * The advance period must be a whole number, and at most 35791 minutes in the unit chosen on
     * intervalSpinner (minutes, hours, days), the most the alarm's int minute arithmetic can hold.
     */
    private boolean checkPeriodRange() {
        String text = advRemPeriodEdit.getText().toString().trim();
        int[] unitMinutes = {1, 60, 1440};
        return text.matches("\\d{1,5}") && reminderHelper.isInRange(1, 35791,
                Integer.parseInt(text) * unitMinutes[Math.max(0, intervalSpinner.getSelectedItemPosition())]);
    }

    /**
     * Validates the advance reminder settings.
     *
     * @return false when the advance reminder is checked but its period is empty or not valid
     */
    private boolean checkAdvanceReminder() {
        boolean valid = true;
        if (advRemCheckBox.isChecked()) {
            valid = false;
            if (!checkPeriodRange()) {
                advRemPeriodEdit.setText("0");
                advanceDaysLeft = 0;
            } else if (!validateAdvanceTime()) {
                reminderHelper.showTimedToast(getActivity(), getActivity().getResources().getString(R.string.adv_rem_error), 5500L);
            } else {
                valid = true;
            }
        } else {
            advanceDaysLeft = 0;
        }
        return valid;
    }

    /**
     * Shows the stored advance reminder period in the largest fitting unit.
     */
    private void updateAdvanceTimeUi() {
        if (advanceMinutes != 0) {
            advRemPeriodEdit.setVisibility(View.VISIBLE);
            intervalSpinner.setVisibility(View.VISIBLE);
            int visibleValue;
            if (advanceMinutes >= 1440) {
                intervalSpinner.setSelection(2, false);
                visibleValue = advanceMinutes / 1440;
            } else if (advanceMinutes >= 60 && advanceMinutes < 1440) {
                intervalSpinner.setSelection(1, false);
                visibleValue = advanceMinutes / 60;
            } else {
                intervalSpinner.setSelection(0, false);
                visibleValue = advanceMinutes;
            }
            advRemCheckBox.setChecked(true);
            advRemPeriodEdit.setText(String.valueOf(visibleValue));
            advRemPeriodEdit.selectAll();
            beforeText.setVisibility(View.VISIBLE);
        } else {
            advRemCheckBox.setChecked(false);
            advRemPeriodEdit.setText("0");
            intervalSpinner.setSelection(0, false);
            advanceDaysLeft = 0;
            advRemPeriodEdit.setVisibility(View.INVISIBLE);
            intervalSpinner.setVisibility(View.INVISIBLE);
            beforeText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Checks that the earliest reminder falls on or before the valid-till date and
     * explains the conflict in a dialog otherwise.
     *
     * @return true when the valid-till date covers the earliest reminder
     */
    private boolean checkValidTillDate() {
        boolean valid = false;
        if (repeatType2 != null) {
            if (!repeatType2.equals("Onetime") && !repeatType2.equals("Forever")) {
                ArrayList dateList = new ArrayList<>();
                if (tillRadio.isChecked()) {
                    Date repeatDate = dateHelper.parseDateTime(repeatType2);
                    if (savedWeekdays.size() != 0) {
                        for (int i = 0; i < savedWeekdays.size(); i++) {
                            String nextUpDate = reminderHelper.nextOccurrenceOnWeekday((int) savedWeekdays.get(i), dateTimeText, repeatType);
                            Date reminderDate = dateHelper.parseDateTime(nextUpDate);
                            dateList.add(reminderDate);
                        }
                    } else if (monthWeekIndexes.size() != 0) {
                        for (int i = 0; i < monthWeekIndexes.size(); i++) {
                            Calendar cal = dateHelper.parseCalendar(dateTimeText);
                            String nextUpDate = reminderHelper.nthWeekdayDate((int) monthWeekIndexes.get(i), monthDayOffset, cal, repeatType);
                            Date reminderDate = dateHelper.parseDateTime(nextUpDate);
                            dateList.add(reminderDate);
                        }
                    } else if (customDates.size() != 0) {
                        for (int i = 0; i < customDates.size(); i++) {
                            Date reminderDate = dateHelper.parseDateTime((String) customDates.get(i));
                            dateList.add(reminderDate);
                        }
                    } else {
                        Date reminderDate = dateHelper.parseDateTime(dateTimeText);
                        dateList.add(reminderDate);
                    }
                    Collections.sort(dateList);
                    if (((Date) dateList.get(0)).before(repeatDate) || ((Date) dateList.get(0)).equals(repeatDate)) {
                        valid = true;
                    }
                    if (!valid) {
                        String validTillDate;
                        String msg = getString(R.string.ch_vt_forever);
                        if (notificationType != null) {
                            if (notificationType.equals("Onetime") || notificationType.equals("Forever")) {
                                validTillDate = getString(R.string.previous_valid_till_date_text, notificationType);
                            } else {
                                String tempDate = dateHelper.formatDateTimeLocal(notificationType, getActivity());
                                validTillDate = getString(R.string.previous_valid_till_date_text, tempDate);
                            }
                        } else
                            validTillDate = "";
                        if (dateList.size() > 1) {
                            String rptDate = dateHelper.formatDateTimeLocal(repeatType2, getActivity());
                            String upDate = dateHelper.formatDateTimeLocal(dateTimeText, getActivity());
                            Date tValidDate = (Date) dateList.get(0);
                            String validDate = dateHelper.formatDateTimePreference(tValidDate, getActivity());
                            validTillDate = validTillDate + getString(R.string.valid_till_date_multiple_rem_text, rptDate, validDate, upDate);
                        } else {
                            String rptDate = dateHelper.formatDateTimeLocal(repeatType2, getActivity());
                            Date tValidDate = (Date) dateList.get(0);
                            String validDate = dateHelper.formatDateTimePreference(tValidDate, getActivity());
                            validTillDate = validTillDate + getString(R.string.valid_till_date_single_rem_text, rptDate, validDate);
                        }
                        if (notificationType != null) {
                            if (notificationType.equals("Onetime") || notificationType.equals("Forever")) {
                                validTillDate = validTillDate + msg;
                            } else {
                                Calendar validDate = dateHelper.parseCalendar(notificationType);
                                Calendar rptDate = dateHelper.parseCalendar(repeatType2);
                                if (validDate.before(rptDate)) {
                                    validTillDate = validTillDate + msg;
                                }
                            }
                        } else {
                            validTillDate = validTillDate + msg;
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        AlertDialog alert = builder.setTitle(R.string.valid_tilldate_check).setIcon(R.mipmap.ic_launcher).setMessage(validTillDate)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).create();
                        alert.show();
                        reminderHelper.styleDialog(alert, getActivity(), true);
                        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Fall back to "forever" when the previous valid-till date no longer applies
                                if (notificationType != null) {
                                    if (notificationType.equals("Onetime") || notificationType.equals("Forever")) {
                                        foreverRadio.performClick();
                                    } else {
                                        Calendar validDate = getDateHelper(NoteEditFragment.this).parseCalendar(notificationType);
                                        Calendar rptDate = getDateHelper(NoteEditFragment.this).parseCalendar(repeatType2);
                                        if (validDate.before(rptDate)) {
                                            foreverRadio.performClick();
                                        }
                                    }
                                }
                            }
                        });
                    } else {
                        dateTextView.setText(dateHelper.formatDateTimeLocal(repeatType2, getActivity()));
                    }
                }
            } else if (repeatType2.equals("Forever")) {
                foreverRadio.performClick();
            }
        }
        return valid;
    }

    /**
     * Stops any voice activity and hides the voice note panel.
     */
    private void hideVoiceViews() {
        releaseAdHelpers();
        contentLayout.setVisibility(View.GONE);
        recordStatusText.setVisibility(View.GONE);
        voiceControls.setVisibility(View.GONE);
        detailsLabel.setVisibility(View.GONE);
        hasVoice = false;
    }

    /**
     * Stops a running recording or playback.
     */
    private void releaseAdHelpers() {
        if (reminderStore != null && reminderStore.isRecording())
            stopRecording();
        if (reminderStore != null && reminderStore.isPlaying())
            resetVoiceView();
    }

    static void setDraftKey(NoteEditFragment fragment, String draftKey) {
        fragment.tempFilePath = draftKey;
    }

    static void setPendingFileName(NoteEditFragment fragment, String draftPath) {
        fragment.draftNote = draftPath;
    }

    static void setVoiceFileName(NoteEditFragment fragment, String draftRepeat) {
        fragment.voiceFileName = draftRepeat;
    }

    static void setDraftDate(NoteEditFragment fragment, String draftDate) {
        fragment.draftDate = draftDate;
    }

    /**
     * Passes the map to ContactDao.insertContact.
     */
    static void insertContact(NoteEditFragment fragment, HashMap reminderMap) {
        new ContactDao(fragment.getActivity()).insertContact(reminderMap);
    }

    /**
     * Passes the map and both byte arrays unchanged to DrawingDao.insertDrawing.
     */
    static void insertDrawing(NoteEditFragment fragment, HashMap tempChoice, byte[] tempChoice2, byte[] tempChoice3) {
        new DrawingDao(fragment.getActivity()).insertDrawing(tempChoice, tempChoice2, tempChoice3);
    }

    static void saveNoteAttachment(NoteEditFragment fragment, HashMap tempChoice, byte[] tempChoice2) {
        fragment.saveNoteAttachment(tempChoice, tempChoice2);
    }

    static void saveNoteListItems(NoteEditFragment fragment, HashMap tempChoice) {
        fragment.saveNoteListItems(tempChoice);
    }

    int intervalId;
    String dateRangeValue;
    Bitmap backgroundBitmap;
    Bitmap drawingOverlayBitmap;
    private SaveCallback drawCallback;
    String displayDateTime;
    String reminderValue;
    RelativeLayout optionsLayout;
    ImageButton dropdownArrow;
    AppHelper viewHelper;
    TextView categoryLabel;
    private String newVoiceFileName;
    String originalDisplayDateTime;
    byte[] photoBytes;
    byte[] drawingLayerBytes;
    byte[] drawingBackgroundBytes;
    int originalMonthDayOffset;
    boolean keepVoiceFile = false;
    int advanceFlag = 1;
    String originalIntervalUnit = null;
    int originalDayCount = 0;
    int originalAdvanceMinutes = 0;

    static void callOnListItemSelected(NoteEditFragment fragment, int position) {
        fragment.categorySpinner.setSelection(position);
    }

    private void deleteVoiceNote(int id) {
        new VoiceFileDao(getActivity()).deleteByNoteId(id);
    }

    private void showDropdown() {
        dropdownPopup.show();
        if (dropdownPopup.getListView() != null) {
            try {
                dropdownPopup.getListView().setScrollbarFadingEnabled(false);
            } catch (Exception e) {}
        }
    }

    static void callDeleteVoiceNote(NoteEditFragment fragment, int id) {
        fragment.deleteVoiceNote(id);
    }

    private void deleteVoiceFile(String fileName, int position) {
        reminderHelper.createAppDirs(getActivity());
        String dir = getActivity().getExternalFilesDir("RemindNote/VoiceNote") + File.separator;
        String path = dir + fileName;
        File file = new File(path);
        if (!fileName.equals(voiceFileName)) {
            if (file.exists()) {
                file.delete();
                newVoiceFileName = null;
            }
        } else if (fileName.equals(voiceFileName) && voiceFile != null) {
            keepVoiceFile = true;
        } else if (voiceFile == null && file.exists()) {
            file.delete();
            voiceFileName = null;
        }
    }

    private void openDrawingDialog() {
        hasDrawing = true;
        drawControlLayout.setVisibility(View.VISIBLE);
        drawingLayout.setVisibility(View.VISIBLE);
        drawCallback = new SaveCallback() {
            @Override
            public void onSaved(byte[] backgroundBytes, byte[] drawingBytes) {
                drawingDataBytes = backgroundBytes;
                NoteEditFragment.this.drawingBytes = drawingBytes;
                if (backgroundBytes != null) {
                    backgroundBitmap = BitmapFactory.decodeByteArray(backgroundBytes, 0, backgroundBytes.length);
                } else {
                    backgroundBitmap = null;
                }
                byte[] layerBytes = drawingBytes;
                if (layerBytes != null) {
                    drawingOverlayBitmap = BitmapFactory.decodeByteArray(layerBytes, 0, layerBytes.length);
                } else {
                    drawingOverlayBitmap = null;
                }
            }
        };
        FragmentTransaction transaction = (fragmentManager = getActivity().getFragmentManager()).beginTransaction();
        Fragment fragment = getFragmentManager().findFragmentByTag("drawDialog");
        if (fragment != null) {
            transaction.remove(fragment);
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("bmpBg", backgroundBitmap);
        bundle.putParcelable("bmpDrawing", drawingOverlayBitmap);
        bundle.putBoolean("oldVersionDrawing", oldVersionDrawing);
        CanvasDrawDialog canvasDrawDialog = new CanvasDrawDialog();
        canvasDrawDialog.setArguments(bundle);
        canvasDrawDialog.setTargetFragment(this, 1);
        canvasDrawDialog.show(fragmentManager, "drawDialog");
    }

    private void loadContact() {
        ContactInfo contactInfo = new ContactDao(getActivity()).getContactForNote(this.noteId);
        if (contactInfo != null) {
            contactId = contactInfo.getId();
            String name = contactInfo.getName();
            String number = contactInfo.getNumber();
            contactLayout.setVisibility(View.VISIBLE);
            contactNameEdit.setText(name);
            contactNumberEdit.setText(number);
            contactButton.setVisibility(View.VISIBLE);
            hasContact = true;
        } else {
            contactLayout.setVisibility(View.GONE);
            contactButton.setVisibility(View.GONE);
            hasContact = false;
        }
    }

    static void callApplyRepeatUnit(NoteEditFragment fragment, String unit, String dateTime) {
        fragment.applyRepeatUnit(unit, dateTime);
    }

    private void loadDrawing() {
        DrawingRecord record = new DrawingDao(getActivity()).getDrawingByNoteId(noteId);
        if (record != null) {
            drawControlLayout.setVisibility(View.VISIBLE);
            drawingLayout.setVisibility(View.VISIBLE);
            drawingLabel.setVisibility(View.VISIBLE);
            drawingPreview.setVisibility(View.VISIBLE);
            cropButton.setVisibility(View.VISIBLE);
            cameraButton.setVisibility(View.VISIBLE);
            drawingId = record.getId();
            if (record.getDrawingBytes() != null) {
                this.drawingLayerBytes = record.getDrawingBytes();
                byte[] backgroundBytes = record.getBackgroundBytes();
                this.drawingBackgroundBytes = backgroundBytes;
                if (backgroundBytes != null) {
                    try {
                        drawingBitmap = reminderHelper.overlayBitmaps(backgroundBytes, this.drawingLayerBytes);
                    } catch (OutOfMemoryError e) {
                        reminderHelper.showTimedToast(getActivity(),
                                getActivity().getResources().getString(com.teldemex.app.remindnote.R.string.oom),
                                4000L);
                    } catch (Exception e) {
                        reminderHelper.showTimedToast(getActivity(),
                                getActivity().getResources().getString(com.teldemex.app.remindnote.R.string.looks_oom),
                                4000L);
                    }
                } else {
                    // Drawings saved without a separate background layer
                    oldVersionDrawing = true;
                    byte[] layerBytes = this.drawingLayerBytes;
                    drawingBitmap = BitmapFactory.decodeByteArray(layerBytes, 0, layerBytes.length);
                }
                drawingPreview.setImageBitmap(drawingBitmap);
                byte[] bgBytes = this.drawingBackgroundBytes;
                drawingDataBytes = bgBytes;
                this.drawingBytes = this.drawingLayerBytes;
                if (bgBytes != null) {
                    backgroundBitmap = BitmapFactory.decodeByteArray(bgBytes, 0, bgBytes.length);
                }
                byte[] drawingBytes = this.drawingBytes;
                if (drawingBytes != null) {
                    drawingOverlayBitmap = BitmapFactory.decodeByteArray(drawingBytes, 0, drawingBytes.length);
                }
                hasDrawing = true;
                drawingLabel.setVisibility(View.VISIBLE);
                drawingPreview.setVisibility(View.VISIBLE);
                cropButton.setVisibility(View.VISIBLE);
                cameraButton.setVisibility(View.VISIBLE);
            } else {
                drawingLabel.setVisibility(View.GONE);
                drawingPreview.setVisibility(View.GONE);
                cropButton.setVisibility(View.GONE);
                cameraButton.setVisibility(View.GONE);
                hasDrawing = false;
                this.drawingBytes = null;
            }
        }
    }

    static void callOnRepeatEndSelected(NoteEditFragment fragment, String value) {
        (value.equals("Forever") ? fragment.foreverRadio : fragment.tillRadio).performClick();
    }

    private void loadPhoto() {
        NoteImage noteImage = new PicDao(getActivity()).getPicByNote(noteId);
        if (noteImage != null) {
            deleteImageText.setVisibility(View.VISIBLE);
            attachmentImage.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            picId = noteImage.getId();
            if (noteImage.getImageBytes() != null) {
                photoBytes = noteImage.getImageBytes();
                Bitmap bitmap = imageBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(photoBytes));
                attachmentImage.setImageBitmap(bitmap);
                imageBytes = photoBytes;
                hasPhoto = true;
            } else {
                deleteImageText.setVisibility(View.GONE);
                attachmentImage.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                hasPhoto = false;
                imageBytes = null;
            }
        }
    }

    static void callApplyRepeatMode(NoteEditFragment fragment, String mode, String dateTime) {
        fragment.selectRepeatType(mode, dateTime);
    }

    private void bindReminders(ArrayList list) {
        repeatSummaryText.setText("");
        savedWeekdays.clear();
        monthWeekIndexes.clear();
        customDates.clear();
        if (list.size() > 0) {
            intervalId = ((Reminder2) list.get(0)).getReminderIntervalId();
            ReminderInterval reminderInterval = new ReminderIntervalDao(getActivity()).findById(intervalId);
            reminderStatus = ((Reminder2) list.get(0)).getReminderStatus();
            notificationType = ((Reminder2) list.get(0)).getReminderMeTill();
            repeatType2 = ((Reminder2) list.get(0)).getReminderMeTill();
            advanceFlag = ((Reminder2) list.get(0)).getReminderVoiceAlert();
            advanceMinutes = ((Reminder2) list.get(0)).getInAdvRemMinutes();
            originalAdvanceMinutes = ((Reminder2) list.get(0)).getInAdvRemMinutes();
            if (advanceFlag == 1) {
                voiceAlertSwitch.setChecked(true);
            } else {
                voiceAlertSwitch.setChecked(false);
            }
            updateAdvanceTimeUi();
            originalRepeatType = reminderInterval.getName();
            repeatType = reminderInterval.getName();
            customRepeatFlag = ((Reminder2) list.get(0)).getReminderTypeId();
            occurrenceType = ((Reminder2) list.get(0)).getReminderTypeId();
            occurrenceCount = ((Reminder2) list.get(0)).getReminderIntervalXPeriod();
            interval = ((Reminder2) list.get(0)).getReminderIntervalXPeriod();
            if (customRepeatFlag != 1) {
                originalIntervalUnit = reminderHelper.getIntervalUnit(originalRepeatType);
                intervalUnit = reminderHelper.getIntervalUnit(repeatType);
            }
            if (repeatType2 == null) {
                if (originalRepeatType.equals("On Date")) {
                    repeatType2 = "Onetime";
                } else {
                    repeatType2 = "Forever";
                }
            }
            reminderValue = ((Reminder2) list.get(0)).getReminderMeTill();
            originalDateTime = ((Reminder2) list.get(0)).getReminderDateTime();
            originalReminderStatus = ((Reminder2) list.get(0)).getReminderStatus();
            displayDateTime = originalDisplayDateTime = getNextAlarm(repeatType, originalDateTime, interval);
            if (((Reminder2) list.get(0)).getReminderIntervalXPeriod() != 0) {
                interval = ((Reminder2) list.get(0)).getReminderIntervalXPeriod();
            }
            loadReminderDate(displayDateTime, reminderStatus);
            if (customRepeatFlag != 1) {
                originalIntervalUnit = reminderHelper.getIntervalUnit(originalRepeatType);
                intervalUnit = reminderHelper.getIntervalUnit(repeatType);
            }
            reminderMaps.clear();
            backupWeeklyDays.clear();
            backupMonthlyDays.clear();
            backupDateRanges.clear();
            for (int i = 0; i < list.size(); i++) {
                HashMap map = new HashMap<>();
                map.put("reminderId", ((Reminder2) list.get(i)).getReminderId());
                map.put("notificationId", ((Reminder2) list.get(i)).getNotificationId());
                reminderMaps.add(map);
            }
            int mode = customRepeatFlag;
            if (mode == 2) {
                backupWeeklyDays = reminderHelper.collectWeekdayNumbers(list, getActivity());
                savedWeekdays = reminderHelper.collectWeekdayNumbers(list, getActivity());
            } else if (mode == 3) {
                backupMonthlyDays = reminderHelper.collectWeekdayNumbers(list, getActivity());
                monthWeekIndexes = reminderHelper.collectWeekdayNumbers(list, getActivity());
                monthDayOffset = reminderHelper.getFirstReminderWeekday(list);
                originalMonthDayOffset = reminderHelper.getFirstReminderWeekday(list);
            } else if (mode == 4) {
                dayCount = ((Reminder2) list.get(0)).getReminderTypeExtraValue();
                originalDayCount = ((Reminder2) list.get(0)).getReminderTypeExtraValue();
                backupDateRanges = reminderHelper.getReminderStrings(list, getActivity());
                customDates = reminderHelper.getReminderStrings(list, getActivity());
                dateRangeValue = ((Reminder2) list.get(0)).getReminderMeTill();
            } else if (mode == 5) {
                occurrenceCount = interval = ((Reminder2) list.get(0)).getReminderIntervalXPeriod();
            } else {
                occurrenceCount = interval = ((Reminder2) list.get(0)).getReminderIntervalXPeriod();
            }
            String type = originalRepeatType;
            if (type == null) {
                reminderSwitch.setChecked(false);
                dateLabel2.setVisibility(View.GONE);
                clearButton.setVisibility(View.GONE);
                customTypeLayout.setVisibility(View.GONE);
                endDateLayout.setVisibility(View.GONE);
            } else if (type.equals("On Date")) {
                reminderSwitch.setChecked(false);
                dateLabel2.setVisibility(View.GONE);
                clearButton.setVisibility(View.GONE);
                customTypeLayout.setVisibility(View.GONE);
                endDateLayout.setVisibility(View.GONE);
            } else {
                reminderSwitch.setChecked(true);
                dateLabel2.setVisibility(View.VISIBLE);
                clearButton.setVisibility(View.VISIBLE);
                customTypeLayout.setVisibility(View.VISIBLE);
                if (repeatType2.equals("Forever")) {
                    foreverRadio.setChecked(true);
                    endDateLayout.setVisibility(View.GONE);
                } else if (repeatType2.equals("Onetime")) {
                    endDateLayout.setVisibility(View.GONE);
                    tillRadio.setChecked(false);
                } else {
                    tillRadio.setChecked(true);
                    endDateLayout.setVisibility(View.VISIBLE);
                    dateTextView.setText(dateHelper.formatDateTimeLocal(notificationType, getActivity()));
                }
            }
            if (customRepeatFlag != 1) {
                customRepeatLabel.setVisibility(View.VISIBLE);
                String string = getString(com.teldemex.app.remindnote.R.string.tv_custom_prev_text, repeatType);
                customRepeatLabel.setText(string);
            } else {
                customRepeatLabel.setText("");
                customRepeatLabel.setVisibility(View.GONE);
            }
            reminderLayout.setVisibility(View.VISIBLE);
            categoryText.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
            hasReminder = true;
        } else {
            reminderLayout.setVisibility(View.GONE);
            categoryText.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            hasReminder = false;
        }
    }

    static void callOnReminderOptionSelected(NoteEditFragment fragment, String value) {
        fragment.setQuickReminder(value);
    }

    private void applyRepeatUnit(String unit, String dateTime) {
        switch (unit) {
            case "Months":
                {
                    if (occurrenceType == 1) {
                        selectRepeatType("Monthly", dateTime);
                        break;
                    }
                    repeatType = "Monthly";
                    reminderStatus = "Repeat";
                    String nextDate = dateHelper.shiftByPeriod(dateTime, interval, "Monthly");
                    if (repeatType.equals(originalRepeatType) && originalDisplayDateTime.equals(dateTime)
                            && occurrenceCount == interval && backupWeeklyDays.equals(savedWeekdays)) {
                        repeatSummaryText.setText("");
                        break;
                    }
                    showRepeatChangeSummary(interval, unit, dateTime, nextDate);
                    break;
                }
            case "Every Two Weeks":
                {
                    repeatType = "Every Two Weeks";
                    reminderStatus = "Repeat";
                    occurrenceType = 5;
                    interval = 2;
                    String nextDate = dateHelper.addTwoWeeks(dateTime);
                    showFixedRepeatChangeSummary(repeatType, dateTime, nextDate);
                    break;
                }
            case "Days":
                {
                    if (occurrenceType == 1) {
                        selectRepeatType("Daily", dateTime);
                        break;
                    }
                    repeatType = "Daily";
                    reminderStatus = "Repeat";
                    String nextDate = dateHelper.shiftByPeriod(dateTime, interval, "Daily");
                    if (repeatType.equals(originalRepeatType) && originalDisplayDateTime.equals(dateTime)
                            && occurrenceCount == interval && backupWeeklyDays.equals(savedWeekdays)) {
                        repeatSummaryText.setText("");
                        break;
                    }
                    showRepeatChangeSummary(interval, unit, dateTime, nextDate);
                    break;
                }
            case "Hours":
                {
                    if (occurrenceType == 1) {
                        selectRepeatType("Hourly", dateTime);
                        break;
                    }
                    repeatType = "Hourly";
                    reminderStatus = "Repeat";
                    String nextDate = dateHelper.shiftByPeriod(dateTime, interval, "Hourly");
                    if (repeatType.equals(originalRepeatType) && originalDisplayDateTime.equals(dateTime)
                            && occurrenceCount == interval && backupWeeklyDays.equals(savedWeekdays)) {
                        repeatSummaryText.setText("");
                        break;
                    }
                    showRepeatChangeSummary(interval, unit, dateTime, nextDate);
                    break;
                }
            case "Weeks":
                {
                    if (occurrenceType == 1) {
                        selectRepeatType("Weekly", dateTime);
                        break;
                    }
                    repeatType = "Weekly";
                    reminderStatus = "Repeat";
                    String nextDate = dateHelper.shiftByPeriod(dateTime, interval, "Weekly");
                    if (repeatType.equals(originalRepeatType) && originalDisplayDateTime.equals(dateTime)
                            && occurrenceCount == interval && backupWeeklyDays.equals(savedWeekdays)) {
                        repeatSummaryText.setText("");
                        break;
                    }
                    showRepeatChangeSummary(interval, unit, dateTime, nextDate);
                    break;
                }
            case "Years":
                {
                    if (occurrenceType == 1) {
                        selectRepeatType("Yearly", dateTime);
                        break;
                    }
                    repeatType = "Yearly";
                    reminderStatus = "Repeat";
                    String nextDate = dateHelper.shiftByPeriod(dateTime, interval, "Yearly");
                    if (repeatType.equals(originalRepeatType) && originalDisplayDateTime.equals(dateTime)
                            && occurrenceCount == interval && backupWeeklyDays.equals(savedWeekdays)) {
                        repeatSummaryText.setText("");
                        break;
                    }
                    showRepeatChangeSummary(interval, unit, dateTime, nextDate);
                    break;
                }
            default:
                break;
        }
        updateRepeatText();
    }

    private void showRepeatChangeSummary(int interval, String label, String currentDate, String nextDate) {
        // With no saved schedule the summary describes the date being set.
        if (originalRepeatType == null) displayDateTime = currentDate;
        boolean sameType = repeatType.equals(originalRepeatType);
        String dayText = "";
        if (sameType && originalDisplayDateTime.equals(currentDate) && occurrenceCount == interval
                && backupWeeklyDays.equals(savedWeekdays) && backupMonthlyDays.equals(monthWeekIndexes)
                && backupDateRanges.equals(customDates)) {
            repeatSummaryText.setText("");
        } else if (savedWeekdays.size() > 0) {
            String days = getActivity().getResources().getString(com.teldemex.app.remindnote.R.string.xDaysOfWeek);
            for (int i = 0; i < savedWeekdays.size(); i++) {
                dayText = dayText + dateHelper.formatDateTimeLocal(
                        reminderHelper.nextOccurrenceOnWeekday((Integer) savedWeekdays.get(i), displayDateTime, repeatType),
                        getActivity());
                if (i != savedWeekdays.size() - 1) {
                    dayText = dayText + " , ";
                }
            }
            String desc = getString(com.teldemex.app.remindnote.R.string.custom_days_in_week_rdc_change_text, repeatType,
                    dateHelper.formatDateTimeLocal(displayDateTime, getActivity()), days,
                    reminderHelper.buildWeekdayNames(savedWeekdays, getActivity()), dayText);
            repeatSummaryText.setText(desc);
        } else if (monthWeekIndexes.size() > 0) {
            for (int i = 0; i < monthWeekIndexes.size(); i++) {
                Calendar cal = dateHelper.parseCalendar(displayDateTime);
                dayText = dayText + dateHelper.formatDateTimeLocal(
                        reminderHelper.nthWeekdayDate((Integer) monthWeekIndexes.get(i), monthDayOffset, cal, repeatType),
                        getActivity());
                if (i != monthWeekIndexes.size() - 1) {
                    dayText = dayText + " , ";
                }
            }
            String weekDays = getActivity().getResources()
                    .getString(com.teldemex.app.remindnote.R.string.xWeekDaysOfMonth);
            String desc = getString(com.teldemex.app.remindnote.R.string.custom_days_in_every_month_rdc_change_text,
                    repeatType, dateHelper.formatDateTimeLocal(displayDateTime, getActivity()), weekDays,
                    reminderHelper.buildMonthlyRule(monthWeekIndexes, monthDayOffset, getActivity()), dayText);
            repeatSummaryText.setText(desc);
        } else if (customDates.size() > 0) {
            for (int i = 0; i < customDates.size(); i++) {
                dayText = dayText + dateHelper.formatDateTimeLocal((String) customDates.get(i), getActivity());
                if (i != customDates.size() - 1) {
                    dayText = dayText + " , ";
                }
            }
            String desc = getString(com.teldemex.app.remindnote.R.string.custom_dr_days_in_every_month_rdc_change_text,
                    dateHelper.getDayOfMonth(displayDateTime), Integer.valueOf(dayCount), dayText);
            repeatSummaryText.setText(desc);
        } else {
            String desc = getString(com.teldemex.app.remindnote.R.string.repeats_edit_rdc_change_text,
                    Integer.valueOf(interval), label, dateHelper.formatDateTimeLocal(currentDate, getActivity()),
                    dateHelper.formatDateTimeLocal(nextDate, getActivity()));
            repeatSummaryText.setText(desc);
        }
    }

    static void callShowDatePicker(NoteEditFragment fragment, View view, TextView textView) {
        fragment.setupWeeklyDay(view, textView);
    }

    private void showFixedRepeatChangeSummary(String type, String currentDate, String nextDate) {
        if (originalRepeatType == null) displayDateTime = currentDate;
        boolean sameType = type.equals(originalRepeatType);
        String dayText = "";
        if (sameType && originalDisplayDateTime.equals(currentDate) && occurrenceCount == interval
                && backupWeeklyDays.equals(savedWeekdays) && backupMonthlyDays.equals(monthWeekIndexes)
                && backupDateRanges.equals(customDates)) {
            repeatSummaryText.setText("");
        } else if (savedWeekdays.size() > 0) {
            String days = getActivity().getResources().getString(com.teldemex.app.remindnote.R.string.xDaysOfWeek);
            for (int i = 0; i < savedWeekdays.size(); i++) {
                dayText = dayText + dateHelper.formatDateTimeLocal(
                        reminderHelper.nextOccurrenceOnWeekday((Integer) savedWeekdays.get(i), displayDateTime, type),
                        getActivity());
                if (i != savedWeekdays.size() - 1) {
                    dayText = dayText + " , ";
                }
            }
            String desc = getString(com.teldemex.app.remindnote.R.string.custom_days_in_week_rdc_change_text, type,
                    dateHelper.formatDateTimeLocal(displayDateTime, getActivity()), days,
                    reminderHelper.buildWeekdayNames(savedWeekdays, getActivity()), dayText);
            repeatSummaryText.setText(desc);
        } else if (monthWeekIndexes.size() > 0) {
            for (int i = 0; i < monthWeekIndexes.size(); i++) {
                Calendar cal = dateHelper.parseCalendar(displayDateTime);
                dayText = dayText + dateHelper.formatDateTimeLocal(
                        reminderHelper.nthWeekdayDate((Integer) monthWeekIndexes.get(i), monthDayOffset, cal, type),
                        getActivity());
                if (i != monthWeekIndexes.size() - 1) {
                    dayText = dayText + " , ";
                }
            }
            String weekDays = getActivity().getResources()
                    .getString(com.teldemex.app.remindnote.R.string.xWeekDaysOfMonth);
            String desc = getString(com.teldemex.app.remindnote.R.string.custom_days_in_every_month_rdc_change_text,
                    type, dateHelper.formatDateTimeLocal(displayDateTime, getActivity()), weekDays,
                    reminderHelper.buildMonthlyRule(monthWeekIndexes, monthDayOffset, getActivity()), dayText);
            repeatSummaryText.setText(desc);
        } else if (customDates.size() > 0) {
            for (int i = 0; i < customDates.size(); i++) {
                dayText = dayText + dateHelper.formatDateTimeLocal((String) customDates.get(i), getActivity());
                if (i != customDates.size() - 1) {
                    dayText = dayText + " , ";
                }
            }
            String desc = getString(com.teldemex.app.remindnote.R.string.custom_dr_days_in_every_month_edit_rdc_change_text,
                    dateHelper.getDayOfMonth(displayDateTime), dateHelper.toTime12Hour(displayDateTime),
                    Integer.valueOf(dayCount), dayText);
            repeatSummaryText.setText(desc);
        } else {
            String desc = getString(com.teldemex.app.remindnote.R.string.repeats_rd_text, type,
                    dateHelper.formatDateTimeLocal(currentDate, getActivity()),
                    dateHelper.formatDateTimeLocal(nextDate, getActivity()));
            repeatSummaryText.setText(desc);
        }
    }

    static void callShowTimePicker(NoteEditFragment fragment, View view, TextView textView) {
        fragment.setupMonthlyWeekday(view, textView);
    }

    private void saveDrawing(Bitmap bitmap, Bitmap bitmap2) {
        new SaveBitmapTask(getActivity(), bitmap, bitmap2, drawCallback).execute(new Void[0]);
    }

    private void updateContact(HashMap map) {
        HashMap contactMap = new HashMap<>();
        contactMap.put("noteId", (String) map.get("noteId"));
        contactMap.put("contactName", (String) map.get("contactName"));
        contactMap.put("contactNumber", (String) map.get("contactNumber"));
        ContactDao contactDao = new ContactDao(getActivity());
        contactMap.put("contactId", String.valueOf(contactDao.getContactForNote(noteId).getId()));
        contactDao.updateContact(contactMap);
    }

    TextView noteListEmptyText;
    ImageButton addNoteButton;
    LinearLayout bottomLayout;
    ImageView drawNoteImage;
    Spinner repeatTypeSpinner;
    ImageButton cancelButton;
    RelativeLayout repeatLayout;

    private void selectRepeatType(String type, String dateTime) {
        switch (type) {
            case "Hourly":
                {
                    repeatType = "Hourly";
                    reminderStatus = "Repeat";
                    occurrenceType = 1;
                    interval = 1;
                    String nextDateTime = dateHelper.addOneHour(dateTime);
                    showFixedRepeatChangeSummary(repeatType, dateTime, nextDateTime);
                    break;
                }
            case "Weekly":
                {
                    repeatType = "Weekly";
                    reminderStatus = "Repeat";
                    occurrenceType = 1;
                    interval = 1;
                    String nextDateTime = dateHelper.addSevenDays(dateTime);
                    showFixedRepeatChangeSummary(repeatType, dateTime, nextDateTime);
                    break;
                }
            case "Yearly":
                {
                    repeatType = "Yearly";
                    reminderStatus = "Repeat";
                    occurrenceType = 1;
                    interval = 1;
                    String nextDateTime = dateHelper.addOneYear(dateTime);
                    showFixedRepeatChangeSummary(repeatType, dateTime, nextDateTime);
                    break;
                }
            case "Monthly":
                {
                    repeatType = "Monthly";
                    reminderStatus = "Repeat";
                    occurrenceType = 1;
                    interval = 1;
                    String nextDateTime = dateHelper.addOneMonth(dateTime);
                    showFixedRepeatChangeSummary(repeatType, dateTime, nextDateTime);
                    break;
                }
            case "Daily":
                {
                    repeatType = "Daily";
                    reminderStatus = "Repeat";
                    occurrenceType = 1;
                    interval = 1;
                    String nextDateTime = dateHelper.addOneDay(dateTime);
                    showFixedRepeatChangeSummary(repeatType, dateTime, nextDateTime);
                    break;
                }
            case "On Date":
                {
                    repeatType = "On Date";
                    reminderStatus = "Scheduled";
                    occurrenceType = 1;
                    interval = 1;
                    // Nothing changed against the original reminder: no summary is shown.
                    if ("On Date".equals(originalRepeatType) && originalDateTime.equals(dateTime)
                            && occurrenceCount == interval && backupWeeklyDays.equals(savedWeekdays)
                            && backupMonthlyDays.equals(monthWeekIndexes) && backupDateRanges.equals(customDates)) {
                        repeatSummaryText.setText("");
                        break;
                    }
                    String summaryText = getString(com.teldemex.app.remindnote.R.string.set_ondate_rem_text,
                            dateHelper.formatDateTimeLocal(dateTime, getActivity()));
                    repeatSummaryText.setText(summaryText);
                    break;
                }
            case "Quarterly":
                {
                    repeatType = "Quarterly";
                    reminderStatus = "Repeat";
                    occurrenceType = 1;
                    interval = 1;
                    String nextDateTime = dateHelper.addThreeMonths(dateTime);
                    showFixedRepeatChangeSummary(repeatType, dateTime, nextDateTime);
                    break;
                }
            case "HalfYearly":
                {
                    repeatType = "HalfYearly";
                    reminderStatus = "Repeat";
                    occurrenceType = 1;
                    interval = 1;
                    String nextDateTime = dateHelper.addSixMonths(dateTime);
                    showFixedRepeatChangeSummary(repeatType, dateTime, nextDateTime);
                    break;
                }
            default:
                break;
        }
        updateRepeatText();
    }

    // Converts the advance period to minutes, according to the selected unit.
    private boolean validateAdvanceTime() {
        advanceMinutes = Integer.parseInt(advRemPeriodEdit.getText().toString());
        if (intervalSpinner.getSelectedItem()
                .equals(getActivity().getResources().getString(com.teldemex.app.remindnote.R.string.hrs))) {
            advanceMinutes *= 60;
        } else if (intervalSpinner.getSelectedItem()
                .equals(getActivity().getResources().getString(com.teldemex.app.remindnote.R.string.days))) {
            advanceMinutes *= 1440;
        }
        return reminderHelper.isWithinMinutesBefore(dateTimeText, advanceMinutes);
    }

    private void selectQuickTime(String option) {
        switch (option) {
            case "Night 22:00":
                timeText = "22:00";
                setTime(22, 0);
                dateTimeText = dateText + " " + timeText;
                updateResolvedRepeatType();
                break;
            case "Night 10:00 PM":
                timeText = "22:00";
                setTime(22, 0);
                dateTimeText = dateText + " " + timeText;
                updateResolvedRepeatType();
                break;
            case "Evening 5:00 PM":
                timeText = "17:00";
                setTime(17, 0);
                dateTimeText = dateText + " " + timeText;
                updateResolvedRepeatType();
                break;
            case "Morning 9:00 AM":
                timeText = "09:00";
                setTime(9, 0);
                dateTimeText = dateText + " " + timeText;
                updateResolvedRepeatType();
                break;
            case "Morning 9:00":
                timeText = "09:00";
                setTime(9, 0);
                dateTimeText = dateText + " " + timeText;
                updateResolvedRepeatType();
                break;
            case "Afternoon 1:00 PM":
                timeText = "13:00";
                setTime(13, 0);
                dateTimeText = dateText + " " + timeText;
                updateResolvedRepeatType();
                break;
            case "Afternoon 13:00":
                timeText = "13:00";
                setTime(13, 0);
                dateTimeText = dateText + " " + timeText;
                updateResolvedRepeatType();
                break;
            case "Evening 17:00":
                timeText = "17:00";
                setTime(17, 0);
                dateTimeText = dateText + " " + timeText;
                updateResolvedRepeatType();
                break;
            default:
                break;
        }
        updateRepeatText();
    }

    // True if at least one list item has a name.
    private boolean hasListItems() {
        boolean found = false;
        for (int i = 0; i < pendingItems.size(); i++) {
            View view = (View) pendingItems.get(i);
            enabledCheck = (CheckBox) view.findViewById(com.teldemex.app.remindnote.R.id.cbSelectNoteListItem);
            listItemNameEdit = (EditText) view.findViewById(com.teldemex.app.remindnote.R.id.etNoteListListItemName);
            removeItemButton = (ImageButton) view.findViewById(com.teldemex.app.remindnote.R.id.ibRemoveNoteListItem);
            if (!listItemNameEdit.getText().toString().equals("")) {
                found = true;
            }
        }
        return found;
    }

    private void resetOnDateRepeatType() {
        String type = repeatType;
        if (type != null) {
            if (type.equals("On Date")) {
                repeatType = "Hourly";
            }
        } else {
            repeatType = "Hourly";
        }
    }

    private void loadReminderDate(String dateTime, String status) {
        calendar = dateHelper.parseCalendar(dateTime);
        // The date and time are split from the dateTime argument that fed calendar (dateTimeText
        // is still null when a stored reminder is first bound). It must hold a space between date
        // and time, or parts[1] throws ArrayIndexOutOfBoundsException.
        String[] parts = dateTime.split(" ");
        dateText = parts[0];
        timeText = parts[1];
        String currentDateTime = dateTimeText = dateText + " " + timeText;
        reminderStatus = status;
        if (originalRepeatType != null) {
            displayDateTime = originalDisplayDateTime;
        } else {
            displayDateTime = currentDateTime;
        }
        if (backupDateRanges.size() > 0) {
            customDates.clear();
            customDates = buildDateList();
        }
        Calendar now = Calendar.getInstance();
        int movedToFuture;
        if (repeatType.equals("On Date")) {
            // A one-time reminder in the past is moved to the next full hour.
            if (calendar.before(now)) {
                calendar = now;
                now.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                int hour = now.get(Calendar.HOUR_OF_DAY);
                int today = now.get(Calendar.DAY_OF_MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                do {
                    if (hour < 23 && day != today) {
                        calendar.add(Calendar.HOUR_OF_DAY, 1);
                    } else if (hour < 23 && day == today) {
                        calendar.add(Calendar.HOUR_OF_DAY, 1);
                    } else if (hour == 23 && day == today) {
                        calendar.add(Calendar.MINUTE, 59);
                    }
                } while (calendar.before(now));
                int month = calendar.get(Calendar.MONTH);
                int year = calendar.get(Calendar.YEAR);
                int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                String rawDate = dateText = year + "-" + (month + 1) + "-" + dayOfMonth;
                dateText = dateHelper.formatIsoDate(rawDate);
                String rawTime = timeText = hourOfDay + ":" + minute;
                timeText = dateHelper.normalizeTime(rawTime);
                dateTimeText = dateText + " " + timeText;
                movedToFuture = 1;
            } else {
                movedToFuture = 0;
            }
            reminderStatus = "Scheduled";
        } else {
            if (!repeatType.equals("On Date")) {
                reminderStatus = "Repeat";
            }
            movedToFuture = 0;
        }
        dateDisplayText.setText(dateHelper.formatDateWithPreference(dateText, getActivity()));
        endDate = timeText;
        timeDisplayText.setText(dateHelper.formatTimePreference(timeText, getActivity()));
        if (customRepeatFlag != 1 && occurrenceCount > 1) {
            previousReminderText.setVisibility(View.VISIBLE);
            intervalUnit = reminderHelper.getIntervalUnit(originalRepeatType);
            String summaryText = getString(com.teldemex.app.remindnote.R.string.prev_rem_date_cus_interval_text,
                    Integer.valueOf(occurrenceCount), intervalUnit,
                    dateHelper.formatDateTimeLocal(displayDateTime, getActivity()));
            previousReminderText.setText(summaryText);
        } else {
            previousReminderText.setVisibility(View.VISIBLE);
            if (movedToFuture != 0) {
                String statusText = originalReminderStatus.equals("ValidityOver")
                        ? getActivity().getResources().getString(com.teldemex.app.remindnote.R.string.nav_overdue)
                        : originalReminderStatus;
                String summaryText = getString(com.teldemex.app.remindnote.R.string.prev_od_or_comp_rem_date_cus_interval_text,
                        originalRepeatType, statusText, dateHelper.formatDateTimeLocal(displayDateTime, getActivity()));
                previousReminderText.setText(summaryText);
            } else if (backupWeeklyDays.size() > 0) {
                String label = getActivity().getResources()
                        .getString(com.teldemex.app.remindnote.R.string.xDaysOfWeek);
                String summaryText = getString(com.teldemex.app.remindnote.R.string.prev_rem_date_custom_days_in_week_text,
                        originalRepeatType, dateHelper.formatDateTimeLocal(displayDateTime, getActivity()), label,
                        reminderHelper.buildWeekdayNames(backupWeeklyDays, getActivity()));
                previousReminderText.setText(summaryText);
            } else if (backupMonthlyDays.size() > 0) {
                String label = getActivity().getResources()
                        .getString(com.teldemex.app.remindnote.R.string.xWeekDaysOfMonth);
                String summaryText = getString(com.teldemex.app.remindnote.R.string.prev_rem_date_custom_days_in_month_text,
                        originalRepeatType, dateHelper.formatDateTimeLocal(displayDateTime, getActivity()), label,
                        reminderHelper.buildMonthlyRule(monthWeekIndexes, monthDayOffset, getActivity()));
                previousReminderText.setText(summaryText);
            } else if (backupDateRanges.size() > 0) {
                String summaryText = getString(com.teldemex.app.remindnote.R.string.prev_rem_date_custom_dr_days_in_every_month_text,
                        dateHelper.getDayOfMonth((String) backupDateRanges.get(0)), dateHelper.getDayOfMonth((String) backupDateRanges.get(backupDateRanges.size() - 1)),
                        Integer.valueOf(originalDayCount));
                previousReminderText.setText(summaryText);
            } else {
                String summaryText = getString(com.teldemex.app.remindnote.R.string.prev_rem_date_repeat_text,
                        originalRepeatType, dateHelper.formatDateTimeLocal(displayDateTime, getActivity()));
                previousReminderText.setText(summaryText);
            }
        }
    }

    // Checks the first occurrence and the weekday of the current date, and shows the summary.
    private void setupMonthlyWeekday(View view, TextView summaryView) {
        String summary = getActivity().getResources().getString(com.teldemex.app.remindnote.R.string.xWeekDaysOfMonth)
                + "\n";
        CompoundButton firstCheck = (CheckBox) view.findViewById(com.teldemex.app.remindnote.R.id.cbFirstOccurence);
        CompoundButton secondCheck = (CheckBox) view.findViewById(com.teldemex.app.remindnote.R.id.cbSecondOccurence);
        CompoundButton thirdCheck = (CheckBox) view.findViewById(com.teldemex.app.remindnote.R.id.cbThirdOccurence);
        CompoundButton fourthCheck = (CheckBox) view.findViewById(com.teldemex.app.remindnote.R.id.cbFourthOccurence);
        CompoundButton monRadio = (RadioButton) view.findViewById(com.teldemex.app.remindnote.R.id.rbMon);
        CompoundButton tueRadio = (RadioButton) view.findViewById(com.teldemex.app.remindnote.R.id.rbTue);
        CompoundButton wedRadio = (RadioButton) view.findViewById(com.teldemex.app.remindnote.R.id.rbWed);
        CompoundButton thuRadio = (RadioButton) view.findViewById(com.teldemex.app.remindnote.R.id.rbThu);
        CompoundButton friRadio = (RadioButton) view.findViewById(com.teldemex.app.remindnote.R.id.rbFri);
        CompoundButton satRadio = (RadioButton) view.findViewById(com.teldemex.app.remindnote.R.id.rbSat);
        CompoundButton sunRadio = (RadioButton) view.findViewById(com.teldemex.app.remindnote.R.id.rbSun);
        firstCheck.setChecked(true);
        if (firstCheck.isChecked()) {
            summary = summary + getActivity().getResources().getString(com.teldemex.app.remindnote.R.string.first) + " , ";
        }
        if (secondCheck.isChecked()) {
            summary = summary + getActivity().getResources().getString(com.teldemex.app.remindnote.R.string.second) + " , ";
        }
        if (thirdCheck.isChecked()) {
            summary = summary + getActivity().getResources().getString(com.teldemex.app.remindnote.R.string.third) + " , ";
        }
        if (fourthCheck.isChecked()) {
            summary = summary + getActivity().getResources().getString(com.teldemex.app.remindnote.R.string.fourth) + " , ";
        }
        int lastIndexOf = summary.lastIndexOf(",");
        String text = (lastIndexOf != -1 ? summary.substring(0, lastIndexOf) : "") + " - ";
        if (calendar.get(Calendar.DAY_OF_WEEK) == 1) {
            sunRadio.setChecked(true);
            text = text + " " + getActivity().getResources().getString(com.teldemex.app.remindnote.R.string.sunday);
        }
        if (calendar.get(Calendar.DAY_OF_WEEK) == 2) {
            monRadio.setChecked(true);
            text = text + " " + getActivity().getResources().getString(com.teldemex.app.remindnote.R.string.monday);
        }
        if (calendar.get(Calendar.DAY_OF_WEEK) == 3) {
            tueRadio.setChecked(true);
            text = text + " " + getActivity().getResources().getString(com.teldemex.app.remindnote.R.string.tuesday);
        }
        if (calendar.get(Calendar.DAY_OF_WEEK) == 4) {
            wedRadio.setChecked(true);
            text = text + " " + getActivity().getResources().getString(com.teldemex.app.remindnote.R.string.wednesday);
        }
        if (calendar.get(Calendar.DAY_OF_WEEK) == 5) {
            thuRadio.setChecked(true);
            text = text + " " + getActivity().getResources().getString(com.teldemex.app.remindnote.R.string.thursday);
        }
        if (calendar.get(Calendar.DAY_OF_WEEK) == 6) {
            friRadio.setChecked(true);
            text = text + " " + getActivity().getResources().getString(com.teldemex.app.remindnote.R.string.friday);
        }
        if (calendar.get(Calendar.DAY_OF_WEEK) == 7) {
            satRadio.setChecked(true);
            text = text + " " + getActivity().getResources().getString(com.teldemex.app.remindnote.R.string.saturday);
        }
        summaryView.setText(text);
    }

    // Checks the weekday of the current date and shows the summary.
    private void setupWeeklyDay(View view, TextView summaryView) {
        String summary = getActivity().getResources().getString(com.teldemex.app.remindnote.R.string.xDaysOfWeek) + "\n";
        CompoundButton sunCheck = (CheckBox) view.findViewById(com.teldemex.app.remindnote.R.id.cbSun);
        CompoundButton monCheck = (CheckBox) view.findViewById(com.teldemex.app.remindnote.R.id.cbMon);
        CompoundButton tueCheck = (CheckBox) view.findViewById(com.teldemex.app.remindnote.R.id.cbTue);
        CompoundButton wedCheck = (CheckBox) view.findViewById(com.teldemex.app.remindnote.R.id.cbWed);
        CompoundButton thuCheck = (CheckBox) view.findViewById(com.teldemex.app.remindnote.R.id.cbThu);
        CompoundButton friCheck = (CheckBox) view.findViewById(com.teldemex.app.remindnote.R.id.cbFri);
        CompoundButton satCheck = (CheckBox) view.findViewById(com.teldemex.app.remindnote.R.id.cbSat);
        if (calendar.get(Calendar.DAY_OF_WEEK) == 1) {
            sunCheck.setChecked(true);
            summary = summary + " " + getActivity().getResources().getString(com.teldemex.app.remindnote.R.string.sunday) + " ,";
        }
        if (calendar.get(Calendar.DAY_OF_WEEK) == 2) {
            monCheck.setChecked(true);
            summary = summary + " " + getActivity().getResources().getString(com.teldemex.app.remindnote.R.string.monday) + " ,";
        }
        if (calendar.get(Calendar.DAY_OF_WEEK) == 3) {
            tueCheck.setChecked(true);
            summary = summary + " " + getActivity().getResources().getString(com.teldemex.app.remindnote.R.string.tuesday) + " ,";
        }
        if (calendar.get(Calendar.DAY_OF_WEEK) == 4) {
            wedCheck.setChecked(true);
            summary = summary + " " + getActivity().getResources().getString(com.teldemex.app.remindnote.R.string.wednesday)
                    + " ,";
        }
        if (calendar.get(Calendar.DAY_OF_WEEK) == 5) {
            thuCheck.setChecked(true);
            summary = summary + " " + getActivity().getResources().getString(com.teldemex.app.remindnote.R.string.thursday)
                    + " ,";
        }
        if (calendar.get(Calendar.DAY_OF_WEEK) == 6) {
            friCheck.setChecked(true);
            summary = summary + " " + getActivity().getResources().getString(com.teldemex.app.remindnote.R.string.friday) + " ,";
        }
        if (calendar.get(Calendar.DAY_OF_WEEK) == 7) {
            satCheck.setChecked(true);
            summary = summary + " " + getActivity().getResources().getString(com.teldemex.app.remindnote.R.string.saturday)
                    + " ,";
        }
        summaryView.setText(summary);
    }

    private void startRepeatReminder(String repType) {
        repeatType = repType;
        reminderStatus = "Scheduled";
        occurrenceType = 1;
        previousReminderText.setVisibility(View.GONE);
        Calendar now = Calendar.getInstance();
        int currentMonth = now.get(Calendar.MONTH);
        int currentYear = now.get(Calendar.YEAR);
        int currentDate = now.get(Calendar.DAY_OF_MONTH);
        now.get(Calendar.HOUR_OF_DAY);
        now.get(Calendar.MINUTE);
        // Defaults to today at 9:00 when no date is set yet.
        if (dateTimeText == null) {
            setDate(currentYear, currentMonth, currentDate);
            setTime(9, 0);
        }
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        String rawDate = dateText = year + "-" + (month + 1) + "-" + dayOfMonth;
        dateText = dateHelper.formatIsoDate(rawDate);
        String rawTime = timeText = hourOfDay + ":" + minute;
        timeText = dateHelper.normalizeTime(rawTime);
        dateTimeText = dateText + " " + timeText;
        setQuickReminder("Today");
        dateDisplayText.setText(dateHelper.formatDateWithPreference(dateText, getActivity()));
        timeDisplayText.setText(dateHelper.formatTimePreference(timeText, getActivity()));
        if (repeatType.equals("On Date")) {
            repeatType2 = "Onetime";
            String summaryText = getString(com.teldemex.app.remindnote.R.string.set_ondate_rem_text,
                    dateHelper.formatDateTimeLocal(dateTimeText, getActivity()));
            repeatSummaryText.setText(summaryText);
        } else {
            repeatType2 = "Forever";
            String summaryText = getString(com.teldemex.app.remindnote.R.string.set_repeat_rem_text, repeatType,
                    dateHelper.formatDateTimeLocal(dateTimeText, getActivity()));
            repeatSummaryText.setText(summaryText);
        }
    }

    TextView endDateLabel;
    ArrayList repeatTypeList;

    static void setCustomDefaults(NoteEditFragment parent) {
        parent.setCustomDefaults();
    }

    private void showCustomIntervalDialog() {
        repeatSummaryText.setText("");
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflaterEngine = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialogView = inflaterEngine.inflate(R.layout.custom_interval_dialog, null);
        final Spinner unitSpinner = (Spinner) dialogView.findViewById(R.id.spRepeatInterval);
        final ImageView lockIcon = (ImageView) dialogView.findViewById(R.id.ivLock);
        lockIcon.setVisibility(View.GONE);
        String[] intervalUnits = getResources().getStringArray(R.array.select_custom_repeat_interval);
        ArrayAdapter<CharSequence> unitAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, intervalUnits);
        unitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        unitSpinner.setAdapter(unitAdapter);
        if (themeName.equals("DARK_MODE_TOOLBAR"))
            lockIcon.setImageResource(R.drawable.lock_24x24_white);
        else
            lockIcon.setImageResource(R.drawable.lock_24x24_black);
        final RadioButton daysInWeekRadio = (RadioButton) dialogView.findViewById(R.id.rbCustomDaysInWeek);
        final RadioButton intervalRadio = (RadioButton) dialogView.findViewById(R.id.rbCustomInterval);
        final RadioButton daysInMonthRadio = (RadioButton) dialogView.findViewById(R.id.rbCustomDaysInMonth);
        final RadioButton dateRangeRadio = (RadioButton) dialogView.findViewById(R.id.rbCustomDateRange);
        final TextView startDateView = (TextView) dialogView.findViewById(R.id.tvCustomStartDate);
        final TextView reminderTimeView = (TextView) dialogView.findViewById(R.id.tvCustomReminderTime);
        final TextView intervalView = (TextView) dialogView.findViewById(R.id.tvCustomInterval);
        final EditText intervalText = (EditText) dialogView.findViewById(R.id.etCustomIntervalPeriod);
        final RelativeLayout customTypeLayout = (RelativeLayout) dialogView.findViewById(R.id.rlSelectCustomType);
        final RelativeLayout intervalRow = (RelativeLayout) dialogView.findViewById(R.id.rlSelectInterval);
        final TableLayout daysOfWeekTable = (TableLayout) dialogView.findViewById(R.id.tlSelectDaysOfWeek);
        final RelativeLayout monthlyDaysRow = (RelativeLayout) dialogView.findViewById(R.id.rlSelectMonthlyDays);
        final RelativeLayout monthlyDateRangeRow = (RelativeLayout) dialogView.findViewById(R.id.rlSelectMonthlyDateRange);
        final LinearLayout spinnerRow = (LinearLayout) dialogView.findViewById(R.id.llSpRepeat);
        daysOfWeekTable.setVisibility(View.GONE);
        monthlyDaysRow.setVisibility(View.GONE);
        final TextView selectedDaysView = (TextView) dialogView.findViewById(R.id.tvSelectedDays);
        intervalText.setText(String.valueOf(2));
        intervalText.selectAll();
        lastInterval = 2;
        setCustomDefaults();
        setupDatePickers();
        setupDayCheckBoxes();
        bindRecurrenceListeners();
        setupDayPicker();
        resetOnDateRepeatType();
        daysInWeekRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    monthWeekIndexes.clear();
                    customDates.clear();
                    interval = 1;
                    unitSpinner.setSelection(2);
                    daysOfWeekTable.setVisibility(View.VISIBLE);
                    intervalRow.setVisibility(View.GONE);
                    monthlyDaysRow.setVisibility(View.GONE);
                    monthlyDateRangeRow.setVisibility(View.GONE);
                    savedWeekdays = collectCheckedWeekdays(NoteEditFragment.this, dialogView, selectedDaysView);
                    unitSpinner.setEnabled(false);
                    spinnerRow.setBackgroundResource(R.drawable.list_locked_border);
                    lockIcon.setVisibility(View.VISIBLE);
                    if (savedWeekdays.size() > 0)
                        setWeekdayCheckBoxes(dialogView, savedWeekdays);
                    else
                        setupWeeklyDay(dialogView, selectedDaysView);
                    selectedDaysView.setVisibility(View.VISIBLE);
                }
            }
        });
        intervalRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    savedWeekdays.clear();
                    monthWeekIndexes.clear();
                    customDates.clear();
                    unitSpinner.setEnabled(true);
                    spinnerRow.setBackgroundResource(R.drawable.list_enabled_border);
                    lockIcon.setVisibility(View.GONE);
                    if (customRepeatFlag != 1 && occurrenceCount > 1)
                        interval = occurrenceCount;
                    else
                        interval = lastInterval;
                    intervalText.setText(String.valueOf(interval));
                    intervalText.selectAll();
                    intervalRow.setVisibility(View.VISIBLE);
                    daysOfWeekTable.setVisibility(View.GONE);
                    monthlyDaysRow.setVisibility(View.GONE);
                    monthlyDateRangeRow.setVisibility(View.GONE);
                    selectedDaysView.setText("");
                } else {
                    if (!intervalText.getText().toString().equals("")) {
                        interval = Integer.parseInt(intervalText.getText().toString());
                        lastInterval = interval;
                    }
                }
            }
        });
        daysInMonthRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    savedWeekdays.clear();
                    customDates.clear();
                    interval = 1;
                    unitSpinner.setSelection(3);
                    intervalRow.setVisibility(View.GONE);
                    daysOfWeekTable.setVisibility(View.GONE);
                    monthlyDaysRow.setVisibility(View.VISIBLE);
                    monthlyDateRangeRow.setVisibility(View.GONE);
                    monthWeekIndexes = collectMonthWeekdays(NoteEditFragment.this, dialogView, selectedDaysView);
                    unitSpinner.setEnabled(false);
                    spinnerRow.setBackgroundResource(R.drawable.list_locked_border);
                    lockIcon.setVisibility(View.VISIBLE);
                    if (monthWeekIndexes.size() > 0)
                        setRepeatCheckboxes(dialogView, monthWeekIndexes, monthDayOffset);
                    else
                        setupMonthlyWeekday(dialogView, selectedDaysView);
                    selectedDaysView.setVisibility(View.VISIBLE);
                }
            }
        });
        dateRangeRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    savedWeekdays.clear();
                    monthWeekIndexes.clear();
                    interval = 1;
                    unitSpinner.setSelection(3);
                    intervalRow.setVisibility(View.GONE);
                    daysOfWeekTable.setVisibility(View.GONE);
                    monthlyDaysRow.setVisibility(View.GONE);
                    monthlyDateRangeRow.setVisibility(View.VISIBLE);
                    int startDay = calendar.get(Calendar.DAY_OF_MONTH);
                    int startMonth = calendar.get(Calendar.MONTH);
                    int startYear = calendar.get(Calendar.YEAR);
                    int endHour = calendar.get(Calendar.HOUR_OF_DAY);
                    int endMinute = calendar.get(Calendar.MINUTE);
                    dateText = startYear + "-" + (startMonth + 1) + "-" + startDay;
                    dateText = getDateHelper(NoteEditFragment.this).formatIsoDate(dateText);
                    endDate = endHour + ":" + endMinute;
                    endDate = getDateHelper(NoteEditFragment.this).normalizeTime(endDate);
                    dateTimeText = dateText + " " + endDate;
                    unitSpinner.setEnabled(false);
                    spinnerRow.setBackgroundResource(R.drawable.list_locked_border);
                    lockIcon.setVisibility(View.VISIBLE);
                    if (customDates.size() > 0)
                        updateSelectedDaysText();
                    else
                        setupEmptyDateRange(NoteEditFragment.this);
                }
            }
        });
        if (interval > 1) {
            selectedDaysView.setVisibility(View.GONE);
            String intervalValue = String.valueOf(interval);
            intervalText.setText(intervalValue);
            if (repeatType.equals("Hourly"))
                unitSpinner.setSelection(0);
            else if (repeatType.equals("Daily"))
                unitSpinner.setSelection(1);
            else if (repeatType.equals("Weekly"))
                unitSpinner.setSelection(2);
            else if (repeatType.equals("Every Two Weeks"))
                unitSpinner.setSelection(2);
            else if (repeatType.equals("Monthly"))
                unitSpinner.setSelection(3);
            else if (repeatType.equals("Yearly"))
                unitSpinner.setSelection(4);
        } else if (savedWeekdays.size() > 0) {
            selectedDaysView.setVisibility(View.VISIBLE);
            unitSpinner.setSelection(2);
        } else if (monthWeekIndexes.size() > 0) {
            selectedDaysView.setVisibility(View.VISIBLE);
            unitSpinner.setSelection(3);
        } else if (customDates.size() > 0) {
            selectedDaysView.setVisibility(View.VISIBLE);
            unitSpinner.setSelection(3);
        } else {
            intervalText.setText(String.valueOf(interval));
            selectedDaysView.setVisibility(View.GONE);
        }
        unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (unitSpinner.getSelectedItem().equals("Hourly")) {
                    intervalUnit = "Hours";
                    intervalView.setText("Hours");
                    intervalText.setText(String.valueOf(interval));
                    intervalText.selectAll();
                    selectedDaysView.setText("");
                } else if (unitSpinner.getSelectedItem().equals("Daily")) {
                    intervalUnit = "Days";
                    intervalView.setText("Days");
                    intervalText.setText(String.valueOf(interval));
                    intervalText.selectAll();
                    selectedDaysView.setText("");
                } else if (unitSpinner.getSelectedItem().equals("Weekly")) {
                    intervalUnit = "Weeks";
                    intervalView.setText("Weeks");
                    if (savedWeekdays.size() > 0)
                        setWeekdayCheckBoxes(dialogView, savedWeekdays);
                    else if (interval > 1)
                        intervalText.setText(String.valueOf(interval));
                    else
                        setupWeeklyDay(dialogView, selectedDaysView);
                    intervalText.selectAll();
                } else if (unitSpinner.getSelectedItem().equals("Monthly")) {
                    intervalUnit = "Months";
                    intervalView.setText("Months");
                    if (monthWeekIndexes.size() > 0)
                        setRepeatCheckboxes(dialogView, monthWeekIndexes, monthDayOffset);
                    else if (customDates.size() > 0)
                        updateSelectedDaysText();
                    else if (interval > 1)
                        intervalText.setText(String.valueOf(interval));
                    else
                        setupMonthlyWeekday(dialogView, selectedDaysView);
                    intervalText.selectAll();
                } else if (unitSpinner.getSelectedItem().equals("Yearly")) {
                    intervalUnit = "Years";
                    intervalView.setText("Years");
                    intervalText.setText(String.valueOf(interval));
                    intervalText.selectAll();
                    selectedDaysView.setText("");
                }
                if (unitSpinner.getSelectedItem().equals("Weekly")) {
                    customTypeLayout.setVisibility(View.VISIBLE);
                    if (savedWeekdays.size() > 0)
                        daysInWeekRadio.setChecked(true);
                    else
                        intervalRadio.setChecked(true);
                } else if (unitSpinner.getSelectedItem().equals("Monthly")) {
                    customTypeLayout.setVisibility(View.VISIBLE);
                    if (monthWeekIndexes.size() > 0)
                        daysInMonthRadio.setChecked(true);
                    else if (customDates.size() > 0)
                        dateRangeRadio.setChecked(true);
                    else if (interval > 1)
                        intervalRadio.setChecked(true);
                } else
                    intervalRadio.setChecked(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        TextView dialogTitle = new TextView(getActivity());
        dialogTitle.setText(R.string.custom_interval_title);
        dialogTitle.setGravity(Gravity.CENTER);
        dialogTitle.setTextSize(20);
        dialogTitle.setPadding(30, 30, 30, 30);
        noteStore.applyAccentShadeBackground(getActivity(), dialogTitle);
        dialogTitle.setTextColor(Color.WHITE);
        Typeface fontTypeface = app.getFontTypeface();
        if (fontTypeface != null)
            dialogTitle.setTypeface(fontTypeface, Typeface.BOLD);
        else
            dialogTitle.setTypeface(dialogTitle.getTypeface(), Typeface.BOLD);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCustomTitle(dialogTitle);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                occurrenceType = 1;
                if (!intervalText.getText().toString().equals("")) {
                    interval = Integer.parseInt(intervalText.getText().toString());
                    if (daysInWeekRadio.isChecked()) {
                        savedWeekdays = collectCheckedWeekdays(NoteEditFragment.this, dialogView, selectedDaysView);
                        interval = 1;
                        if (savedWeekdays.size() == 0) {
                            String messageText = getActivity().getResources().getString(R.string.custom_weekly_warning);
                            reminderHelper.showTimedToast(getActivity(), messageText, 4000);
                        } else
                            occurrenceType = 2; //weekly
                    } else if (daysInMonthRadio.isChecked()) {
                        monthWeekIndexes = collectMonthWeekdays(NoteEditFragment.this, dialogView, selectedDaysView);
                        interval = 1;
                        if (monthWeekIndexes.size() == 0) {
                            String messageText = getActivity().getResources().getString(R.string.custom_monthly_warning);
                            reminderHelper.showTimedToast(getActivity(), messageText, 4000);
                        } else
                            occurrenceType = 3; //monthly
                    } else if (dateRangeRadio.isChecked()) {
                        customDates = buildDateList();
                        interval = 1;
                        if (customDates.size() == 0) {
                            String messageText = getActivity().getResources().getString(R.string.custom_daterange_warning);
                            reminderHelper.showTimedToast(getActivity(), messageText, 4000);
                        } else
                            occurrenceType = 4; //specific dates/date range
                    } else if (intervalRadio.isChecked()) {
                        occurrenceType = 5; //repeat
                    } else {
                        savedWeekdays.clear();
                        monthWeekIndexes.clear();
                        customDates.clear();
                    }
                    if (interval != 0) {
                        callApplyRepeatUnit(NoteEditFragment.this, intervalUnit, dateTimeText);
                        dialog.dismiss();
                        resetVoiceViews(NoteEditFragment.this);
                        if (occurrenceType != 1) {
                            customRepeatLabel.setVisibility(View.VISIBLE);
                            String customRepeatText = getString(R.string.tv_custom_text, repeatType);
                            customRepeatLabel.setText(customRepeatText);
                        } else {
                            customRepeatLabel.setText("");
                            customRepeatLabel.setVisibility(View.GONE);
                        }
                        checkValidTillDate(NoteEditFragment.this);
                    } else {
                        String messageText = getActivity().getResources().getString(R.string.custom_interval_warning);
                        reminderHelper.showTimedToast(getActivity(), messageText, 3000);
                        interval = 1;
                        dialog.dismiss();
                    }
                } else {
                    String messageText = getActivity().getResources().getString(R.string.custom_interval_not_entered);
                    reminderHelper.showTimedToast(getActivity(), messageText, 3000);
                    interval = 1;
                    dialog.dismiss();
                }
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // restore the selections saved before the dialog was opened
                savedWeekdays.clear();
                monthWeekIndexes.clear();
                customDates.clear();
                savedWeekdays.addAll(backupWeeklyDays);
                monthWeekIndexes.addAll(backupMonthlyDays);
                customDates.addAll(backupDateRanges);
                occurrenceType = customRepeatFlag;
                interval = occurrenceCount;
                if (originalRepeatType != null) {
                    if (originalRepeatType.equals("On Date")) {
                        repeatType = originalRepeatType;
                        reminderSwitch.setChecked(false);
                    } else {
                        repeatType = originalRepeatType;
                        reminderSwitch.setChecked(true);
                        setRepeatEnabled(true);
                    }
                }
                dialog.dismiss();
            }
        });
        AlertDialog customDialog = dialogBuilder.create();
        customDialog.show();
        reminderHelper.styleDialog(customDialog, getActivity(), false);
    }

  // View elements
  TextView emptyNoteText, contactLabel;

  // Strings
  String previousSelection;
  String draftDate = null;


  @Override
  public boolean onOptionsItemSelected(MenuItem i) {
    releaseAdHelpers();
    InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    im.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    switch (i.getItemId()) {
      case R.id.add_reminder:
        String[] set = AppConstants.notificationPermission;
        int notPerm = ContextCompat.checkSelfPermission(getActivity(), set[0]);
        if (notPerm == PackageManager.PERMISSION_GRANTED) {
          reminderLayout.setVisibility(View.VISIBLE);
          customTypeLayout.setVisibility(View.GONE);
          endDateLayout.setVisibility(View.GONE);
          categoryText.setVisibility(View.VISIBLE);
          backButton.setVisibility(View.VISIBLE);
          if (originalRepeatType != null) {
            bindReminders(listItems);
            setRepeatEnabled(reminderSwitch.isChecked());
          } else {
            dateLabel2.setVisibility(View.GONE);
            clearButton.setVisibility(View.GONE);
          }
          if (listItems.size() == 0) {
            dateNeeded = true;
            startRepeatReminder("On Date");
            reminderSwitch.setChecked(false);
          } else {
            if (listItems.size() != 0) {
              alarmEnabled = false;
            }
          }
          hasReminder = true;
        } else {
          String message = getResources().getString(R.string.notification_perm_text, "POST NOTIFICATIONS");
          reminderHelper.showPermissionDialog(getActivity(), message, set, 1, false);
        }
        break;
      case R.id.add_note_color:
        NoteColorDialogFragment frag = new NoteColorDialogFragment();
        fragmentManager = getActivity().getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
          ft.remove(prev);
        }
        NoteColorDialogFragment dialog = NoteColorDialogFragment.newInstance();
        dialog.setTargetFragment(this, 0);
        dialog.show(fragmentManager, "dialog");
        break;
      case R.id.note_actions:
        if (app == null) {
          app = (RemindNoteApp) getActivity().getApplicationContext();
        }
        ListPopupWindow p = app.getRepeatPopup();
        if (p != null) {
          if (p.isShowing()) {
            p.dismiss();
          } else {
            if (noteColor != null) {
              noteStore.getNoteColor(getActivity(), noteColor);
            }
            p.show();
          }
        }
        break;
      case R.id.save:
        try {
          reminderStore.stopPlayback();
        } catch (Exception e) {
          reminderHelper.showTimedToast(getActivity(), e.getMessage(), 3000l);
        }
        if (hasReminder) {
          set = AppConstants.notificationPermission;
          notPerm = ContextCompat.checkSelfPermission(getActivity(), set[0]);
          if (notPerm == PackageManager.PERMISSION_GRANTED) {
            if (calendar.after(Calendar.getInstance())) {
              if (checkAdvanceReminder()) {
                if (tillRadio.isChecked()) {
                  if (checkValidTillDate()) {
                    showSaveDialog();
                    currentTitle = null;
                  }
                } else {
                  showSaveDialog();
                  currentTitle = null;
                }
              }

            } else {
              String message = getActivity().getResources().getString(R.string.rem_date_check);
              reminderHelper.showTimedToast(getActivity(), message, 4000l);
            }
          } else {
            String message = getResources().getString(R.string.notification_perm_text, "POST NOTIFICATIONS");
            reminderHelper.showPermissionDialog(getActivity(), message, set, 1, false);
          }

        } else {
          showSaveDialog();
          currentTitle = null;
        }
        break;

    }
    return super.onOptionsItemSelected(i);
  }

  @Override
  public void onPause() {
    super.onPause();
    if (keyboardListener != null) {
      if (rootView.getViewTreeObserver().isAlive()) {
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
      }
    }
  }
  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    // make all menu item invisible
    for (int i = 0; i < menu.size(); i++) {
      menu.getItem(i).setVisible(false);
    }
    menuStyler.showMenuItems(menu);
    if (app.getToolbarType().equals("DARK_MODE_TOOLBAR")) {
      menu.findItem(R.id.add_note_color).setIcon(2131230912);
      menu.findItem(R.id.note_actions).setIcon(2131230910);
      menu.findItem(R.id.add_reminder).setIcon(2131230891);
      menu.findItem(R.id.save).setIcon(2131230919);
    } else {
      menu.findItem(R.id.add_note_color).setIcon(2131230911);
      menu.findItem(R.id.note_actions).setIcon(2131230909);
      menu.findItem(R.id.add_reminder).setIcon(2131230890);
      menu.findItem(R.id.save).setIcon(2131230918);
    }
    menu.findItem(R.id.add_note_color).setVisible(true);
    menu.findItem(R.id.note_actions).setVisible(true);
    menu.findItem(R.id.add_reminder).setVisible(true);
    menu.findItem(R.id.save).setVisible(true);
  }

  @Override
  public void onResume() {
    super.onResume();
    if (app == null) {
      app = (RemindNoteApp) getActivity().getApplicationContext();
    }
    app.setVibrateEnabled(true);
    if (currentTitle != null) {
      onResult(currentTitle);
    } else if (draftDate != null) {
      onResult(draftDate);
    } else {
      onResult(noteColor);
    }
    try {
      limitSpinnerHeight();
    } catch (Exception e) {
    }

    note = new NoteDao(getActivity()).getNoteById(noteId);
    try {
      if (photoFilePath == null) {
        setTempImagePath();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    voiceReplaced = false;

    if (note != null) {
      if (!(listItems2.size() == 0) || pendingItems.size() != 0) {
        plusListCheck.setChecked(true);
      } else {
        dateSection.setVisibility(View.GONE);
        noteListContainer.setVisibility(View.GONE);
      }
      if (voiceFile != null) {
        plusVoiceCheck.setChecked(true);
      } else {
        if (plusVoiceCheck.isChecked()) {
          plusVoiceCheck.setChecked(false);
        } else {
          contentLayout.setVisibility(View.GONE);
          voiceControls.setVisibility(View.GONE);
        }
      }
      if(hasDrawing) {
        drawControlLayout.setVisibility(View.VISIBLE);
        drawingLayout.setVisibility(View.VISIBLE);
      } else {
        drawControlLayout.setVisibility(View.GONE);
        drawingLayout.setVisibility(View.GONE);
      }
    }
    if (keyboardListener != null) {
      if (rootView.getViewTreeObserver().isAlive()) {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
      }
    }
  }

  @Override
  public void onStop() {
    releaseAdHelpers();
    if (datePopup != null) {
      if (datePopup.isShowing()) {
        datePopup.dismiss();
      }
    }
    if (timePopup != null) {
      if (timePopup.isShowing()) {
        timePopup.dismiss();
      }
    }
    if (dropdownPopup != null) {
      if (dropdownPopup.isShowing()) {
        dropdownPopup.dismiss();
      }
    }
    if (app == null) {
      app = (RemindNoteApp) getActivity().getApplicationContext();
    }
    app.setVibrateEnabled(false);
    super.onStop();
  }
  public void stopTimerAndSave() {
    playTimer.stop();
    try {
      reminderStore.pausePlayback();
    } catch (Exception e) {
      reminderHelper.showTimedToast(getActivity(), "Error accessing file", 3000l);
    }
  }


  private class DateItemClickListener implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      String selection = parent.getItemAtPosition(position).toString();
      selection =reminderHelper.localizeDateLabel(getActivity(),selection);
      if (selection.equals("Pick A Date")) {
        Calendar cal = NoteEditFragment.getDateHelper(NoteEditFragment.this).parseCalendar(dateTimeText);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dpd =
                new DatePickerDialog(getActivity(), NoteEditFragment.getDateListener(NoteEditFragment.this), year, month, day);
        dpd.setOnCancelListener(NoteEditFragment.getRecordCancelListener(NoteEditFragment.this));
        dpd.setOnDismissListener(NoteEditFragment.getRecordDismissListener(NoteEditFragment.this));
        dpd.show();
      } else {
        NoteEditFragment.callOnReminderOptionSelected(NoteEditFragment.this, selection);
      }
      datePopup.dismiss();
    }
  }

  private class TimeItemClickListener implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      String selection = parent.getItemAtPosition(position).toString();
      selection =reminderHelper.localizeTime(getActivity(),selection);
      if (selection.equals("Pick A Time")) {
        Calendar cal = NoteEditFragment.getDateHelper(NoteEditFragment.this).parseCalendar(dateTimeText);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        defaultPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        boolean is24Hour = defaultPreferences.getBoolean("time_format", false);
        TimePickerDialog tpd;
        if (is24Hour) {
          tpd =
                  new TimePickerDialog(getActivity(), NoteEditFragment.getTimeSetListener(NoteEditFragment.this), hour, min, true);
        } else {
          tpd =
                  new TimePickerDialog(getActivity(), NoteEditFragment.getTimeSetListener(NoteEditFragment.this), hour, min, false);
        }
        tpd.setOnCancelListener(NoteEditFragment.getPermissionCancelListener(NoteEditFragment.this));
        tpd.setOnDismissListener(NoteEditFragment.getPermissionDismissListener(NoteEditFragment.this));
        tpd.show();
      } else {
        selectQuickTime(selection);
      }
      timePopup.dismiss();
    }
  }
  private class RepeatItemClickListener implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      String selection =
              reminderHelper.delocalizeInterval(getActivity(), parent.getItemAtPosition(position).toString());
      if (selection.equals("Customize")) {
        showCustomIntervalDialog();
      } else {
        if (dateTimeText != null) {
          customRepeatLabel.setText("");
          customRepeatLabel.setVisibility(View.GONE);
          savedWeekdays.clear();
          monthWeekIndexes.clear();
          customDates.clear();
          if (selection.equals("Every Two Weeks")) {
            NoteEditFragment.callApplyRepeatUnit(NoteEditFragment.this, selection, dateTimeText);
          } else {
            NoteEditFragment.callApplyRepeatMode(NoteEditFragment.this, selection, dateTimeText);
          }
        }
      }
      dropdownPopup.dismiss();
    }
  }
}
