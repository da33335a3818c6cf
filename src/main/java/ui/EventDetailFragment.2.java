package ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.db.ContactDao;
import app.db.DrawingDao;
import app.db.PicDao;
import app.db.ReminderIntervalDao;
import app.db.VoiceFileDao;

import app.helper.AppHelper;
import app.helper.DateFormatter;
import app.helper.StringListener;
import helper.ViewHelper;

import model.ContactInfo;
import model.DrawingRecord;
import model.NoteImage;
import model.Reminder;
import model.ReminderInterval;
import model.VoiceFile;

import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * This fragment shows a note's attachments (contact, photo, drawing and voice) and its reminder
 * settings. Loaded reminder values sit in original* fields beside working copies, and change
 * summaries appear only when the two differ.
 */
public class EventDetailFragment extends Fragment implements View.OnClickListener, StringListener, ActionCallback {
    Switch reminderSwitch;
    int intervalId;
    ListPopupWindow dropdownPopup;
    TextView photoLabel;
    TextView drawingLabel;
    ImageView drawingPreview;
    String dateRangeValue;
    ArrayList categories;
    Bitmap drawingBitmap;
    Bitmap backgroundBitmap;
    EditText contactNameEdit;
    Bitmap drawingOverlayBitmap;
    EditText contactNumberEdit;
    Switch advanceSwitch;
    private SaveCallback drawCallback;
    ImageView attachmentImage;
    String displayDateTime;
    String repeatType;
    ImageButton deleteButton;
    String reminderStatus;
    ImageButton drawingEditButton;
    String reminderValue;
    String originalDateTime;
    ImageButton contactButton;
    String repeatEnd;
    AdManagerAdView adView;
    RelativeLayout optionsLayout;
    FrameLayout adContainer;
    String originalReminderStatus;
    ImageButton dropdownArrow;
    ImageButton clearReminderButton;
    String noteText;
    TextView repeatSummaryText;
    String originalRepeatType;
    TextView reminderLabel;
    String originalRepeatEnd;
    TextView dateLabel;
    String dateText;
    ImageButton recordButton;
    TextView timeLabel;
    ViewHelper viewHelper;
    TextView categoryLabel;
    String categoryName;
    private String voiceFileName;
    private String newVoiceFileName;
    TextView repeatUntilLabel;
    ImageButton repeatUntilButton;
    LinearLayout reminderLayout;
    String originalDisplayDateTime;
    VoiceFile voiceFile;
    DrawingRecord drawingRecord;
    Bitmap imageBitmap;
    byte[] photoBytes;
    TextView customRepeatLabel;
    byte[] drawingLayerBytes;
    RadioButton foreverRadio;
    byte[] drawingBackgroundBytes;
    RadioButton tillRadio;
    int monthDayOffset;
    RelativeLayout customTypeLayout;
    int originalMonthDayOffset;
    RelativeLayout endDateLayout;
    TextView endDateText;
    FragmentManager fragmentManager;
    LinearLayout contactLayout;
    int noteId;
    ImageButton drawingDeleteButton;
    RelativeLayout drawingLayout;
    RelativeLayout drawControlLayout;
    private DateFormatter dateHelper;
    AppHelper reminderHelper;
    boolean hasContact = false;
    boolean hasReminder = false;
    boolean hasDrawing = false;
    boolean keepVoiceFile = false;
    boolean hasPhoto = false;
    /**
     * advanceFlag, repeatInterval and repeatMode start at 1 until a reminder is bound. Mode 1
     * means a plain repeat with no custom selections.
     */
    int advanceFlag = 1;
    int contactId = 0;
    int photoId = 0;
    int drawingId = 0;
    int repeatInterval = 1;
    String intervalUnit = null;
    String originalIntervalUnit = null;
    int repeatMode = 1;
    int originalRepeatMode = 1;
    ArrayList reminderMaps = new ArrayList<>();
    int dayCount = 0;
    int originalDayCount = 0;
    Calendar calendar = Calendar.getInstance();
    int originalRepeatInterval = 0;
    int advanceMinutes = 0;
    int originalAdvanceMinutes = 0;
    ArrayList weekdaySelections = new ArrayList<>();
    ArrayList monthSelections = new ArrayList<>();
    ArrayList customDates = new ArrayList<>();
    ArrayList originalWeekdays = new ArrayList<>();
    ArrayList originalMonthSelections = new ArrayList<>();
    ArrayList originalCustomDates = new ArrayList<>();
    byte[] currentPhotoBytes = null;
    byte[] currentDrawingBytes = null;
    byte[] currentBackgroundBytes = null;
    boolean oldVersionDrawing;

    /**
     * These static forwarders let other classes call this fragment's private methods.
     */
    static void callOnListItemSelected(EventDetailFragment fragment, int position) {
        fragment.onListItemSelected(position);
    }

    /**
     * This removes voice rows for the note by its id; the audio file on disk is left alone.
     */
    private void deleteVoiceNote(int id) {
        new VoiceFileDao(getActivity()).deleteByNoteId(id);
    }

    /**
     * The popup's ListView exists only once the popup is showing, so scrollbar fading is changed
     * after show(). Any failure there is ignored, so the dropdown still appears.
     */
    private void showDropdown() {
        dropdownPopup.show();
        if (dropdownPopup.getListView() != null) {
            try {
                dropdownPopup.getListView().setScrollbarFadingEnabled(false);
            } catch (Exception e) {}
        }
    }

    static void callDeleteVoiceNote(EventDetailFragment fragment, int id) {
        fragment.deleteVoiceNote(id);
    }

    /**
     * fileName must not be null, since equals is called on it. A file whose name differs from
     * voiceFileName is a new recording, so it is removed from disk at once and newVoiceFileName is
     * cleared. For the loaded file, a stored voiceFile record only sets keepVoiceFile and leaves
     * the file on disk. With no record, an existing file is deleted. The position argument plays
     * no part.
     */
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

    /**
     * Setting hasDrawing and showing both drawing layouts happens before the dialog opens, so
     * cancelling it still leaves them shown. Each save stores the raw layer bytes and decodes them
     * again. The next opening therefore starts from the latest saved layers, and a null layer
     * becomes a null bitmap.
     */
    private void openDrawingDialog() {
        hasDrawing = true;
        drawControlLayout.setVisibility(0);
        drawingLayout.setVisibility(0);
        drawCallback = new SaveCallback() {
            @Override
            public void onSaved(byte[] backgroundBytes, byte[] drawingBytes) {
                currentBackgroundBytes = backgroundBytes;
                currentDrawingBytes = drawingBytes;
                if (backgroundBytes != null) {
                    backgroundBitmap = BitmapFactory.decodeByteArray(backgroundBytes, 0, backgroundBytes.length);
                } else {
                    backgroundBitmap = null;
                }
                byte[] layerBytes = currentDrawingBytes;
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
        // Either bitmap may be null, for example for a new drawing or one without a background
        // layer. oldVersionDrawing tells the dialog which case applies.
        bundle.putParcelable("bmpBg", backgroundBitmap);
        bundle.putParcelable("bmpDrawing", drawingOverlayBitmap);
        bundle.putBoolean("oldVersionDrawing", oldVersionDrawing);
        CanvasDrawDialog canvasDrawDialog = new CanvasDrawDialog();
        canvasDrawDialog.setArguments(bundle);
        // The dialog is given this fragment as its target with request code 1, so its results come
        // back here.
        canvasDrawDialog.setTargetFragment(this, 1);
        canvasDrawDialog.show(fragmentManager, "drawDialog");
    }

    /**
     * Visibility 0 is View.VISIBLE and 8 is View.GONE. Only the contact id, fields and hasContact
     * change here.
     */
    private void loadContact() {
        ContactInfo contactInfo = new ContactDao(getActivity()).getContactForNote(this.noteId);
        if (contactInfo != null) {
            contactId = contactInfo.getId();
            String name = contactInfo.getName();
            String number = contactInfo.getNumber();
            contactLayout.setVisibility(0);
            contactNameEdit.setText(name);
            contactNumberEdit.setText(number);
            contactButton.setVisibility(0);
            hasContact = true;
        } else {
            contactLayout.setVisibility(8);
            contactButton.setVisibility(8);
            hasContact = false;
        }
    }

    static void callApplyRepeatUnit(EventDetailFragment fragment, String unit, String dateTime) {
        fragment.applyRepeatUnit(unit, dateTime);
    }

    /**
     * Nothing changes when the note has no drawing row. A row without layer bytes hides the
     * drawing widgets but leaves both drawing layouts visible and drawingId set.
     */
    private void loadDrawing() {
        DrawingRecord record = new DrawingDao(getActivity()).getDrawingByNoteId(noteId);
        if (record != null) {
            drawControlLayout.setVisibility(0);
            drawingLayout.setVisibility(0);
            drawingLabel.setVisibility(0);
            drawingPreview.setVisibility(0);
            drawingEditButton.setVisibility(0);
            drawingDeleteButton.setVisibility(0);
            drawingId = record.getId();
            if (record.getDrawingBytes() != null) {
                this.drawingLayerBytes = record.getDrawingBytes();
                byte[] backgroundBytes = record.getBackgroundBytes();
                this.drawingBackgroundBytes = backgroundBytes;
                // Merging two full layers can run out of memory. The error is caught and shown as
                // a toast for 4000 ms, and drawingBitmap keeps its earlier value, which may be
                // null, for the preview below.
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
                // The current* byte fields start equal to the loaded bytes, and the decoded layer
                // bitmaps are what openDrawingDialog passes to the dialog.
                currentBackgroundBytes = bgBytes;
                this.currentDrawingBytes = this.drawingLayerBytes;
                if (bgBytes != null) {
                    backgroundBitmap = BitmapFactory.decodeByteArray(bgBytes, 0, bgBytes.length);
                }
                byte[] drawingBytes = this.currentDrawingBytes;
                if (drawingBytes != null) {
                    drawingOverlayBitmap = BitmapFactory.decodeByteArray(drawingBytes, 0, drawingBytes.length);
                }
                hasDrawing = true;
                drawingLabel.setVisibility(0);
                drawingPreview.setVisibility(0);
                drawingEditButton.setVisibility(0);
                drawingDeleteButton.setVisibility(0);
            } else {
                drawingLabel.setVisibility(8);
                drawingPreview.setVisibility(8);
                drawingEditButton.setVisibility(8);
                drawingDeleteButton.setVisibility(8);
                hasDrawing = false;
                this.currentDrawingBytes = null;
            }
        }
    }

    static void callOnRepeatEndSelected(EventDetailFragment fragment, String value) {
        fragment.onRepeatEndSelected(value);
    }

    /**
     * Nothing changes when the note has no picture row, so earlier photo state stays as it is.
     * currentPhotoBytes mirrors the loaded bytes. A row without bytes hides the photo views.
     */
    private void loadPhoto() {
        NoteImage noteImage = new PicDao(getActivity()).getPicByNote(noteId);
        if (noteImage != null) {
            photoLabel.setVisibility(0);
            attachmentImage.setVisibility(0);
            deleteButton.setVisibility(0);
            photoId = noteImage.getId();
            if (noteImage.getBytes() != null) {
                photoBytes = noteImage.getBytes();
                Bitmap bitmap = imageBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(photoBytes));
                attachmentImage.setImageBitmap(bitmap);
                currentPhotoBytes = photoBytes;
                hasPhoto = true;
            } else {
                photoLabel.setVisibility(8);
                attachmentImage.setVisibility(8);
                deleteButton.setVisibility(8);
                hasPhoto = false;
                currentPhotoBytes = null;
            }
        }
    }

    static void callApplyRepeatMode(EventDetailFragment fragment, String mode, String dateTime) {
        fragment.applyRepeatMode(mode, dateTime);
    }

    /**
     * The first reminder in the list supplies every shared setting: interval, status, repeat end,
     * advance, mode and value. Every row adds only its reminderId and notificationId to
     * reminderMaps. Each setting is read into an original* field and a working field, so later
     * edits can be compared with the loaded state. An empty list only hides the reminder views and
     * sets hasReminder to false; every other field keeps its value.
     */
    private void bindReminders(ArrayList list) {
        repeatSummaryText.setText("");
        weekdaySelections.clear();
        monthSelections.clear();
        customDates.clear();
        if (list.size() > 0) {
            intervalId = ((Reminder) list.get(0)).getIntervalId();
            ReminderInterval interval = new ReminderIntervalDao(getActivity()).getInterval(intervalId);
            reminderStatus = ((Reminder) list.get(0)).getStatus();
            originalRepeatEnd = ((Reminder) list.get(0)).getRepeatEnd();
            repeatEnd = ((Reminder) list.get(0)).getRepeatEnd();
            advanceFlag = ((Reminder) list.get(0)).getAdvanceFlag();
            advanceMinutes = ((Reminder) list.get(0)).getAdvanceMinutes();
            originalAdvanceMinutes = ((Reminder) list.get(0)).getAdvanceMinutes();
            // Only an advance flag of 1 turns the advance switch on; any other value turns it off.
            if (advanceFlag == 1) {
                advanceSwitch.setChecked(true);
            } else {
                advanceSwitch.setChecked(false);
            }
            updateAdvanceTimeUi();
            originalRepeatType = interval.getRepeatType();
            repeatType = interval.getRepeatType();
            originalRepeatMode = ((Reminder) list.get(0)).getRepeatMode();
            repeatMode = ((Reminder) list.get(0)).getRepeatMode();
            originalRepeatInterval = ((Reminder) list.get(0)).getRepeatInterval();
            repeatInterval = ((Reminder) list.get(0)).getRepeatInterval();
            // An interval unit exists only for custom modes; in mode 1 both unit fields stay as
            // they were.
            if (originalRepeatMode != 1) {
                originalIntervalUnit = reminderHelper.getIntervalUnit(originalRepeatType);
                intervalUnit = reminderHelper.getIntervalUnit(repeatType);
            }
            // A missing repeat end defaults to "Onetime" for the "On Date" type and to "Forever"
            // for every other type. originalRepeatEnd keeps the stored value.
            if (repeatEnd == null) {
                if (originalRepeatType.equals("On Date")) {
                    repeatEnd = "Onetime";
                } else {
                    repeatEnd = "Forever";
                }
            }
            reminderValue = ((Reminder) list.get(0)).getValue();
            originalDateTime = ((Reminder) list.get(0)).getDateTime();
            originalReminderStatus = ((Reminder) list.get(0)).getStatus();
            // The displayed date is the next occurrence computed from the stored date, type and
            // interval, not the stored date itself. It is kept in originalDisplayDateTime as well,
            // so a later date choice can be checked against it.
            displayDateTime = originalDisplayDateTime = computeNextOccurrence(repeatType, originalDateTime, repeatInterval);
            if (((Reminder) list.get(0)).getRepeatInterval() != 0) {
                repeatInterval = ((Reminder) list.get(0)).getRepeatInterval();
            }
            applyReminderDate(displayDateTime, reminderStatus);
            if (originalRepeatMode != 1) {
                originalIntervalUnit = reminderHelper.getIntervalUnit(originalRepeatType);
                intervalUnit = reminderHelper.getIntervalUnit(repeatType);
            }
            // These lists are cleared before they are refilled, so binding again does not add
            // duplicate entries.
            reminderMaps.clear();
            originalWeekdays.clear();
            originalMonthSelections.clear();
            originalCustomDates.clear();
            for (int i = 0; i < list.size(); i++) {
                HashMap map = new HashMap<>();
                map.put("reminderId", ((Reminder) list.get(i)).getReminderId());
                map.put("notificationId", ((Reminder) list.get(i)).getNotificationId());
                reminderMaps.add(map);
            }
            // Mode 2 uses weekday selections, 3 uses weekday-of-month selections plus
            // monthDayOffset, and 4 uses explicit dates plus dayCount. Other modes carry only a
            // repeat interval; mode 5 is also set by the "Every Two Weeks" unit. Original and
            // working lists come from separate calls so the two can be compared later.
            int mode = originalRepeatMode;
            if (mode == 2) {
                originalWeekdays = reminderHelper.collectWeekdayValues(list, getActivity());
                weekdaySelections = reminderHelper.collectWeekdayValues(list, getActivity());
            } else if (mode == 3) {
                originalMonthSelections = reminderHelper.collectWeekdayNumbers(list, getActivity());
                monthSelections = reminderHelper.collectWeekdayNumbers(list, getActivity());
                monthDayOffset = reminderHelper.getFirstReminderWeekday(list);
                originalMonthDayOffset = reminderHelper.getFirstReminderWeekday(list);
            } else if (mode == 4) {
                dayCount = ((Reminder) list.get(0)).getDayCount();
                originalDayCount = ((Reminder) list.get(0)).getDayCount();
                originalCustomDates = reminderHelper.getReminderStrings(list, getActivity());
                customDates = reminderHelper.getReminderStrings(list, getActivity());
                dateRangeValue = ((Reminder) list.get(0)).getValue();
            } else if (mode == 5) {
                originalRepeatInterval = repeatInterval = ((Reminder) list.get(0)).getRepeatInterval();
            } else {
                originalRepeatInterval = repeatInterval = ((Reminder) list.get(0)).getRepeatInterval();
            }
            // A null or "On Date" type turns repeating off and hides the repeat-until and end-date
            // views.
            String type = originalRepeatType;
            if (type == null) {
                reminderSwitch.setChecked(false);
                repeatUntilLabel.setVisibility(8);
                repeatUntilButton.setVisibility(8);
                customTypeLayout.setVisibility(8);
                endDateLayout.setVisibility(8);
            } else if (type.equals("On Date")) {
                reminderSwitch.setChecked(false);
                repeatUntilLabel.setVisibility(8);
                repeatUntilButton.setVisibility(8);
                customTypeLayout.setVisibility(8);
                endDateLayout.setVisibility(8);
            } else {
                reminderSwitch.setChecked(true);
                repeatUntilLabel.setVisibility(0);
                repeatUntilButton.setVisibility(0);
                customTypeLayout.setVisibility(0);
                // repeatEnd holds "Forever", "Onetime" or a stored date string. Only the date case
                // shows endDateLayout, with the date formatted for the device locale.
                if ((repeatEnd = originalRepeatEnd).equals("Forever")) {
                    foreverRadio.setChecked(true);
                    endDateLayout.setVisibility(8);
                } else if (originalRepeatEnd.equals("Onetime")) {
                    endDateLayout.setVisibility(8);
                    tillRadio.setChecked(false);
                } else {
                    tillRadio.setChecked(true);
                    endDateLayout.setVisibility(0);
                    endDateText.setText(dateHelper.formatDateTimeLocal(originalRepeatEnd, getActivity()));
                }
            }
            // The custom-repeat label is shown only for modes other than 1.
            if (originalRepeatMode != 1) {
                customRepeatLabel.setVisibility(0);
                String string = getString(com.teldemex.app.remindnote.R.string.tv_custom_prev_text, repeatType);
                customRepeatLabel.setText(string);
            } else {
                customRepeatLabel.setText("");
                customRepeatLabel.setVisibility(8);
            }
            reminderLayout.setVisibility(0);
            reminderLabel.setVisibility(0);
            clearReminderButton.setVisibility(0);
            hasReminder = true;
        } else {
            reminderLayout.setVisibility(8);
            reminderLabel.setVisibility(8);
            clearReminderButton.setVisibility(8);
            hasReminder = false;
        }
    }

    static void callOnReminderOptionSelected(EventDetailFragment fragment, String value) {
        fragment.onReminderOptionSelected(value);
    }

    /**
     * Mode 1 hands each plural unit to applyRepeatMode as the matching adjective, for example
     * "Days" becomes "Daily". Otherwise the next date is dateTime shifted by repeatInterval units;
     * with repeatInterval 3 and "Days", it falls three days after dateTime. Any other branch that
     * runs needs originalDisplayDateTime, so a reminder must have been bound first.
     * updateRepeatText runs even for an unknown unit.
     */
    private void applyRepeatUnit(String unit, String dateTime) {
        switch (unit) {
            case "Months":
                {
                    if (repeatMode == 1) {
                        applyRepeatMode("Monthly", dateTime);
                        break;
                    }
                    repeatType = "Monthly";
                    reminderStatus = "Repeat";
                    String nextDate = dateHelper.shiftByPeriod(dateTime, repeatInterval, "Monthly");
                    // If type, date, interval and weekdays all match the loaded values, nothing
                    // has changed, and the summary is blanked instead of shown.
                    if (repeatType.equals(originalRepeatType) && originalDisplayDateTime.equals(dateTime)
                            && originalRepeatInterval == repeatInterval && originalWeekdays.equals(weekdaySelections)) {
                        repeatSummaryText.setText("");
                        break;
                    }
                    showRepeatChangeSummary(repeatInterval, unit, dateTime, nextDate);
                    break;
                }
            // This unit always forces mode 5 with an interval of 2, whatever the current mode, and
            // skips the unchanged check done by the other units.
            case "Every Two Weeks":
                {
                    repeatType = "Every Two Weeks";
                    reminderStatus = "Repeat";
                    repeatMode = 5;
                    repeatInterval = 2;
                    String nextDate = dateHelper.addTwoWeeks(dateTime);
                    showFixedRepeatChangeSummary(repeatType, dateTime, nextDate);
                    break;
                }
            case "Days":
                {
                    if (repeatMode == 1) {
                        applyRepeatMode("Daily", dateTime);
                        break;
                    }
                    repeatType = "Daily";
                    reminderStatus = "Repeat";
                    String nextDate = dateHelper.shiftByPeriod(dateTime, repeatInterval, "Daily");
                    if (repeatType.equals(originalRepeatType) && originalDisplayDateTime.equals(dateTime)
                            && originalRepeatInterval == repeatInterval && originalWeekdays.equals(weekdaySelections)) {
                        repeatSummaryText.setText("");
                        break;
                    }
                    showRepeatChangeSummary(repeatInterval, unit, dateTime, nextDate);
                    break;
                }
            case "Hours":
                {
                    if (repeatMode == 1) {
                        applyRepeatMode("Hourly", dateTime);
                        break;
                    }
                    repeatType = "Hourly";
                    reminderStatus = "Repeat";
                    String nextDate = dateHelper.shiftByPeriod(dateTime, repeatInterval, "Hourly");
                    if (repeatType.equals(originalRepeatType) && originalDisplayDateTime.equals(dateTime)
                            && originalRepeatInterval == repeatInterval && originalWeekdays.equals(weekdaySelections)) {
                        repeatSummaryText.setText("");
                        break;
                    }
                    showRepeatChangeSummary(repeatInterval, unit, dateTime, nextDate);
                    break;
                }
            case "Weeks":
                {
                    if (repeatMode == 1) {
                        applyRepeatMode("Weekly", dateTime);
                        break;
                    }
                    repeatType = "Weekly";
                    reminderStatus = "Repeat";
                    String nextDate = dateHelper.shiftByPeriod(dateTime, repeatInterval, "Weekly");
                    if (repeatType.equals(originalRepeatType) && originalDisplayDateTime.equals(dateTime)
                            && originalRepeatInterval == repeatInterval && originalWeekdays.equals(weekdaySelections)) {
                        repeatSummaryText.setText("");
                        break;
                    }
                    showRepeatChangeSummary(repeatInterval, unit, dateTime, nextDate);
                    break;
                }
            case "Years":
                {
                    if (repeatMode == 1) {
                        applyRepeatMode("Yearly", dateTime);
                        break;
                    }
                    repeatType = "Yearly";
                    reminderStatus = "Repeat";
                    String nextDate = dateHelper.shiftByPeriod(dateTime, repeatInterval, "Yearly");
                    if (repeatType.equals(originalRepeatType) && originalDisplayDateTime.equals(dateTime)
                            && originalRepeatInterval == repeatInterval && originalWeekdays.equals(weekdaySelections)) {
                        repeatSummaryText.setText("");
                        break;
                    }
                    showRepeatChangeSummary(repeatInterval, unit, dateTime, nextDate);
                    break;
                }
            default:
                break;
        }
        updateRepeatText();
    }

    /**
     * Only one kind of summary is shown. Weekday selections come first, then month selections,
     * then custom dates, and the plain interval text is used only when all three are empty. Items
     * are joined with " , ", so two entries read "A , B". The text is blank when every value
     * matches the loaded state.
     */
    private void showRepeatChangeSummary(int interval, String label, String currentDate, String nextDate) {
        boolean sameType = repeatType.equals(originalRepeatType);
        String dayText = "";
        if (sameType && originalDisplayDateTime.equals(currentDate) && originalRepeatInterval == interval
                && originalWeekdays.equals(weekdaySelections) && originalMonthSelections.equals(monthSelections)
                && originalCustomDates.equals(customDates)) {
            repeatSummaryText.setText("");
        } else if (weekdaySelections.size() > 0) {
            String days = getActivity().getResources().getString(com.teldemex.app.remindnote.R.string.xDaysOfWeek);
            for (int i = 0; i < weekdaySelections.size(); i++) {
                dayText = dayText + dateHelper.formatDateTimeLocal(
                        reminderHelper.nextOccurrenceOnWeekday((Integer) weekdaySelections.get(i), displayDateTime, repeatType),
                        getActivity());
                if (i != weekdaySelections.size() - 1) {
                    dayText = dayText + " , ";
                }
            }
            String desc = getString(com.teldemex.app.remindnote.R.string.custom_days_in_week_rdc_change_text, repeatType,
                    dateHelper.formatDateTimeLocal(displayDateTime, getActivity()), days,
                    reminderHelper.buildWeekdayNames(weekdaySelections, getActivity()), dayText);
            repeatSummaryText.setText(desc);
        } else if (monthSelections.size() > 0) {
            for (int i = 0; i < monthSelections.size(); i++) {
                // A new Calendar is parsed for each entry, so no entry sees changes another call
                // made to the object.
                Calendar cal = dateHelper.parseCalendar(displayDateTime);
                dayText = dayText + dateHelper.formatDateTimeLocal(
                        reminderHelper.getNthWeekdayDate((Integer) monthSelections.get(i), monthDayOffset, cal, repeatType),
                        getActivity());
                if (i != monthSelections.size() - 1) {
                    dayText = dayText + " , ";
                }
            }
            String weekDays = getActivity().getResources()
                    .getString(com.teldemex.app.remindnote.R.string.xWeekDaysOfMonth);
            String desc = getString(com.teldemex.app.remindnote.R.string.custom_days_in_every_month_rdc_change_text,
                    repeatType, dateHelper.formatDateTimeLocal(displayDateTime, getActivity()), weekDays,
                    reminderHelper.buildMonthlyRule(monthSelections, monthDayOffset, getActivity()), dayText);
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

    static void callShowDatePicker(EventDetailFragment fragment, View view, TextView textView) {
        fragment.showDatePicker(view, textView);
    }

    /**
     * This mirrors showRepeatChangeSummary but names the fixed type instead of an interval and
     * unit. It compares the repeatInterval field, since there is no interval parameter. Its
     * custom-date text also includes the time in 12-hour form.
     */
    private void showFixedRepeatChangeSummary(String type, String currentDate, String nextDate) {
        boolean sameType = type.equals(originalRepeatType);
        String dayText = "";
        if (sameType && originalDisplayDateTime.equals(currentDate) && originalRepeatInterval == repeatInterval
                && originalWeekdays.equals(weekdaySelections) && originalMonthSelections.equals(monthSelections)
                && originalCustomDates.equals(customDates)) {
            repeatSummaryText.setText("");
        } else if (weekdaySelections.size() > 0) {
            String days = getActivity().getResources().getString(com.teldemex.app.remindnote.R.string.xDaysOfWeek);
            for (int i = 0; i < weekdaySelections.size(); i++) {
                dayText = dayText + dateHelper.formatDateTimeLocal(
                        reminderHelper.nextOccurrenceOnWeekday((Integer) weekdaySelections.get(i), displayDateTime, type),
                        getActivity());
                if (i != weekdaySelections.size() - 1) {
                    dayText = dayText + " , ";
                }
            }
            String desc = getString(com.teldemex.app.remindnote.R.string.custom_days_in_week_rdc_change_text, type,
                    dateHelper.formatDateTimeLocal(displayDateTime, getActivity()), days,
                    reminderHelper.buildWeekdayNames(weekdaySelections, getActivity()), dayText);
            repeatSummaryText.setText(desc);
        } else if (monthSelections.size() > 0) {
            for (int i = 0; i < monthSelections.size(); i++) {
                Calendar cal = dateHelper.parseCalendar(displayDateTime);
                dayText = dayText + dateHelper.formatDateTimeLocal(
                        reminderHelper.getNthWeekdayDate((Integer) monthSelections.get(i), monthDayOffset, cal, type),
                        getActivity());
                if (i != monthSelections.size() - 1) {
                    dayText = dayText + " , ";
                }
            }
            String weekDays = getActivity().getResources()
                    .getString(com.teldemex.app.remindnote.R.string.xWeekDaysOfMonth);
            String desc = getString(com.teldemex.app.remindnote.R.string.custom_days_in_every_month_rdc_change_text,
                    type, dateHelper.formatDateTimeLocal(displayDateTime, getActivity()), weekDays,
                    reminderHelper.buildMonthlyRule(monthSelections, monthDayOffset, getActivity()), dayText);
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

    static void callShowTimePicker(EventDetailFragment fragment, View view, TextView textView) {
        fragment.showTimePicker(view, textView);
    }

    /**
     * drawCallback is assigned only in openDrawingDialog, so before that dialog has been opened
     * the task gets a null callback.
     */
    private void saveDrawing(Bitmap bitmap, Bitmap bitmap2) {
        new SaveBitmapTask(getActivity(), bitmap, bitmap2, drawCallback).execute(new Void[0]);
    }

    /**
     * A contact row must already exist for noteId, since its id is read without a null check. The
     * id is looked up from the noteId field, not from map's "noteId", and is passed on as a
     * String.
     */
    private void updateContact(HashMap map) {
        HashMap contactMap = new HashMap<>();
        contactMap.put("noteId", (String) map.get("noteId"));
        contactMap.put("contactName", (String) map.get("contactName"));
        contactMap.put("contactNumber", (String) map.get("contactNumber"));
        ContactDao contactDao = new ContactDao(getActivity());
        contactMap.put("contactId", String.valueOf(contactDao.getContactForNote(noteId).getId()));
        contactDao.updateContact(contactMap);
    }
}
