package ui;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import media.DrawingRecord;
import media.VoiceFile;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.util.NotifierAlarmReceiver;

import app.helper.AppHelper;
import app.helper.DateFormatter;
import app.helper.StringListener;
import app.helper.ThemeHelper;
import app.helper.VoiceRecorder;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

/**
 * Fragment for a note's details and its reminder settings. It builds, saves and schedules one
 * reminder per selected occurrence and manages the voice note panel.
 */
public class EventDetailFragment extends Fragment implements View.OnClickListener,StringListener,DrawListener{

    TextView dateTextView;
    ImageButton backButton,alarmButton,clearButton,deleteButton,addListItemButton;
    ImageButton drawingButton,cropButton,cameraButton,extraButton,addButton;
    ImageButton audioPlayButton,audioPauseButton,audioStopButton,audioDeleteButton;
    ImageButton recordButton,recordDoneButton;

    ImageButton contactButton;
    RadioButton foreverRadio,tillRadio;
    String repeatType,repeatType2,endDate,dateText,dateTimeText;
    LinearLayout contactLayout;
    RelativeLayout container,contentLayout,voiceControls;
    EditText detailsEdit,advRemPeriodEdit,monthThOccurenceEditText,contactNameEdit,contactNumberEdit;
    TextView detailsLabel,timeLabel,recordStatusText;
    ImageView clearDetailsButton;
    CheckBox advRemCheckBox,detailsCheck,plusListCheck,plusVoiceCheck;
    Intent alarmIntent;
    ArrayList weekDays;
    Switch voiceAlertSwitch;
    Spinner intervalSpinner;
    ArrayList intervalItems;
    TextView beforeText,dateLabel, dateDisplayText, drawingLabel, startDateLabel;
    int categoryId, noteId, occurrenceSlot;
    String createdOn, originalDateTime, contactValue, noteText, themeName, notificationType, dateText2, reminderStatus, formattedDate, noteTitle;
    boolean hasReminder = false, hasVoice = false, dateNeeded=false;

    private DateFormatter dateHelper;
    ThemeHelper noteStore;
    AppHelper reminderHelper;
    DrawingRecord attachmentInfo;
    VoiceRecorder reminderStore;

    int repeatInterval=1;
    int interval = 1;
    String intervalUnit = null;
    String reminderRepeat = null;
    ImageButton micNameButton;
    VoiceFile voiceRecorder;
    ImageView clearNameButton;
    View dialogView;

    private String voiceFileName,draftDate,draftNote;
    private String tempFilePath = null;

    int occurrenceType = 1;
    /**
     * Raw lists; savedWeekdays and monthWeekIndexes must hold Integer values, customDates String
     * values.
     */
    ArrayList listItems = new ArrayList<>();
    ArrayList reminderMaps = new ArrayList<>();
    int dayCount = 0;
    int lastRepeatCount = 0;
    /**
     * Holds the time at creation until changed; types 1 and 5 are scheduled at it.
     */
    Calendar calendar= Calendar.getInstance();
    /**
     * advanceEnabled starts at the int default of 0.
     */
    int advanceEnabled,advanceMinutes=0,advanceDaysLeft=0,monthDayOffset;
    ArrayList savedWeekdays = new ArrayList<>();
    ArrayList monthWeekIndexes = new ArrayList<>();
    ArrayList customDates = new ArrayList<>();

    AdManagerAdView adView;
    View rootView;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    /**
     * Switches the toolbar and panel icons to their dark-mode variants.
     */
    private void applyDarkModeIcons() {
        // themeName must not be null here. Any other theme keeps the icons from the layout.
        if (!themeName.equals("DARK_MODE_TOOLBAR")) {
            return;
        }
        // Each view may be null when the current layout lacks it, so every one is checked.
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
        TextView startDate = dialogView.findViewById(R.id.tvCustomStartDate);
        TextView reminderTime = dialogView.findViewById(R.id.tvCustomReminderTime);

        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);

        // Calendar months are zero-based, so 1 is added. The text is not zero-padded: month index
        // 2 and day 5 become "3" and "5" before formatIsoDate.
        dateText = year + "-" + (month + 1) + "-" + day;
        dateText = dateHelper.formatIsoDate(dateText);

        // endDate receives the time of day here; hour 9 and minute 5 give "9:5" before
        // normalizeTime.
        endDate = hour + ":" + min;
        endDate = dateHelper.normalizeTime(endDate);

        // The same values go to the fragment labels and the dialog widgets so both show the same
        // start.
        dateDisplayText.setText(dateHelper.formatDateWithPreference(dateText, getActivity()));
        dateLabel.setText(dateHelper.formatTimePreference(endDate, getActivity()));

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
        // Set even when the file is missing, so the panel appears with the error text.
        hasVoice = true;
        contentLayout.setVisibility(View.VISIBLE);
        String destDir = getActivity().getExternalFilesDir("RemindNote/VoiceNote").getAbsolutePath();
        String file2Path = destDir + File.separator + fileName;
        // Existence is checked on the path built from fileName in the fixed voice directory;
        // filePath is only tested for null.
        if (new File(file2Path).exists() && filePath != null) {
            voiceControls.setVisibility(View.VISIBLE);
            timeLabel.setVisibility(View.GONE);
        } else {
            timeLabel.setVisibility(View.VISIBLE);
            timeLabel.setText(R.string.voice_file_error);
        }
        // The re-record prompt shows in both branches.
        recordStatusText.setVisibility(View.VISIBLE);
        detailsLabel.setVisibility(View.VISIBLE);
        recordStatusText.setText(R.string.re_record_text);
    }

    /**
     * Creates the layout listener that hides or shows the ad while the soft keyboard is open.
     */
    private void installKeyboardListener() {
        // This only builds the listener; it has effect once added to a ViewTreeObserver.
        keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);

                int screenHeight = rootView.getRootView().getHeight();
                // The visible frame ends where the keyboard starts; a root of 2000 px and a frame
                // bottom of 1200 px give 800 px.
                int keypadHeight = screenHeight - r.bottom;

                reminderHelper.toggleAdVisibility(keypadHeight, screenHeight, adView);
            }
        };
    }

    /**
     * Builds, saves and schedules a reminder for every selected occurrence.
     *
     * @param data current collected data for the base entry
     */
    private void buildReminderMaps(HashMap data) {
        // Only the first non-empty source is used, in the order weekdays, month weeks, custom
        // dates, interval above 1, then a single timed reminder. occurrenceType is stored on the
        // field as well, so later code sees which of 1 to 5 was used.
        if (savedWeekdays.size() != 0) {
            occurrenceType = 2;
            for (int i = 0; i < savedWeekdays.size(); i++) {
                // Raw lists hand back Object, so each element must be an Integer here or the cast
                // throws.
                HashMap temp = buildRepeatingReminder((int) savedWeekdays.get(i), occurrenceType);
                saveReminder(data, temp);
                // The reminder is saved before its alarm is set, and the alarm time comes from the
                // map's reminderDateTime rather than from the calendar field.
                scheduleReminder(dateHelper.parseCalendar((String) temp.get("reminderDateTime")), data, temp);
            }
        } else if (monthWeekIndexes.size() != 0) {
            occurrenceType = 3;
            for (int i = 0; i < monthWeekIndexes.size(); i++) {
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
            // interval above 1 selects type 5 only when no weekday, month-week or custom date is
            // chosen.
            occurrenceType = 5;
            HashMap temp = buildBasicReminder(5);
            saveReminder(data, temp);
            // Types 5 and 1 schedule at the shared calendar field, not at a parsed date.
            scheduleReminder(calendar, data, temp);
        } else {
            occurrenceType = 1;
            HashMap temp = buildTimedReminder(1);
            saveReminder(data, temp);
            scheduleReminder(calendar, data, temp);
        }
    }

    /**
     * Wires the week-of-month check boxes and weekday radio buttons of the recurrence dialog.
     */
    private void bindRecurrenceListeners() {
        // Every check box and day radio rebuilds monthWeekIndexes from the whole dialog state, so
        // the list is replaced rather than appended to.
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
                monthWeekIndexes = buildVoiceRows(EventDetailFragment.this, dialogView, selectedDays);
            }
        });
        secondCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                monthWeekIndexes = buildVoiceRows(EventDetailFragment.this, dialogView, selectedDays);
            }
        });
        thirdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                monthWeekIndexes = buildVoiceRows(EventDetailFragment.this, dialogView, selectedDays);
            }
        });
        fourthCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                monthWeekIndexes = buildVoiceRows(EventDetailFragment.this, dialogView, selectedDays);
            }
        });
        // Day values follow Calendar.DAY_OF_WEEK (Sunday = 1)
        mon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set first, so any read of it during the rebuild gets the new day.
                monthDayOffset = 2;
                monthWeekIndexes = buildVoiceRows(EventDetailFragment.this, dialogView, selectedDays);
            }
        });
        tue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthDayOffset = 3;
                monthWeekIndexes = buildVoiceRows(EventDetailFragment.this, dialogView, selectedDays);
            }
        });
        wed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthDayOffset = 4;
                monthWeekIndexes = buildVoiceRows(EventDetailFragment.this, dialogView, selectedDays);
            }
        });
        thu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthDayOffset = 5;
                monthWeekIndexes = buildVoiceRows(EventDetailFragment.this, dialogView, selectedDays);
            }
        });
        fri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthDayOffset = 6;
                monthWeekIndexes = buildVoiceRows(EventDetailFragment.this, dialogView, selectedDays);
            }
        });
        sat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthDayOffset = 7;
                monthWeekIndexes = buildVoiceRows(EventDetailFragment.this, dialogView, selectedDays);
            }
        });
        sun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthDayOffset = 1;
                monthWeekIndexes = buildVoiceRows(EventDetailFragment.this, dialogView, selectedDays);
            }
        });
    }

    /**
     * Cancels the pending alarms of a reminder, including a snoozed preview.
     *
     * @param data reminder map holding reminderId and notificationId
     */
    private void scheduleReminderAlarm(HashMap data) {
        // Only cancels; nothing is scheduled here. The ping and advance alarms tied to noteId are
        // cancelled every time, and the snooze preview only when noteText is exactly "Snoozed", so
        // noteText must not be null.
        NotifierAlarmReceiver eReceiver = new NotifierAlarmReceiver();
        eReceiver.cancelPingAlarm(getActivity(), data, noteId);
        eReceiver.cancelAdvancedReminder(getActivity(), data, noteId);
        if (noteText.equals("Snoozed")) {
            // reminderId and notificationId must be stored as Integer; a missing key unboxes null
            // and throws.
            int remId = (int) data.get("reminderId");
            int notificationId = (int) data.get("notificationId");
            // A PendingIntent matches only when class and action equal those used when the alarm
            // was set; extras are not part of that match.
            Intent intent = new Intent(getActivity(), NotifierAlarmReceiver.class);
            intent.setAction("com.teldemex.app.remindnote.ACTION_SNOOZE_PREVIEW");
            intent.putExtra("REMINDER_ID", remId);
            intent.putExtra("NOTIFICATION_ID", notificationId);
            eReceiver.cancelAlarm(getActivity(), intent);
        }
    }

    /**
     * Validates the advance reminder settings.
     *
     * @return false when the advance reminder is checked but its period is empty or not valid
     */
    private boolean checkAdvanceReminder() {
        // Starts true so an unchecked box always passes.
        boolean valid = true;
        if (advRemCheckBox.isChecked()) {
            // Reset to false; only a period that passes both checks sets it back.
            valid = false;
            if (!checkPeriodRange()) {
                // An out-of-range period is reset to zero without a toast; an invalid interval
                // shows a toast instead.
                advRemPeriodEdit.setText("0");
                advanceDaysLeft = 0;
            } else if (!checkIntervalValid()) {
                reminderHelper.showTimedToast(getActivity(), getActivity().getResources().getString(R.string.adv_rem_error), 5500L);
            } else {
                valid = true;
            }
        } else {
            // An unchecked box also clears any days left over from earlier input.
            advanceDaysLeft = 0;
        }
        return valid;
    }

    /**
     * Shows the stored advance reminder period in the largest fitting unit.
     */
    private void updateAdvanceTimeUi() {
        // advanceMinutes is in minutes: 1440 per day, 60 per hour, matching spinner positions 2, 1
        // and 0. Integer division drops the remainder, so 1500 shows as 1 day and 90 as 1 hour.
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
            // Selecting the text lets typing replace the value.
            advRemPeriodEdit.selectAll();
            beforeText.setVisibility(View.VISIBLE);
        } else {
            // A zero period clears the check box and hides the period controls.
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
        // Stays false for null, "Onetime", "Forever", and when the till radio is unchecked; only a
        // covered till date returns true.
        boolean valid = false;
        if (repeatType2 != null) {
            // repeatType2 holds either one of these keywords or a date-time that is parsed as the
            // till date.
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
                            String nextUpDate = reminderHelper.getNthWeekdayDate((int) monthWeekIndexes.get(i), monthDayOffset, cal, repeatType);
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
                    // Sorting puts the earliest reminder at index 0. Every branch adds at least
                    // one date, so index 0 always exists.
                    Collections.sort(dateList);
                    // A reminder exactly at the valid-till date still counts as covered.
                    if (((Date) dateList.get(0)).before(repeatDate) || ((Date) dateList.get(0)).equals(repeatDate)) {
                        valid = true;
                    }
                    if (!valid) {
                        String validTillDate;
                        String msg = getString(R.string.ch_vt_forever);
                        // notificationType holds the previous valid-till value, either a keyword
                        // or a date-time.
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
                        // The suggestion to switch to forever is added when there was no previous
                        // till date, when it was a keyword, or when it lies before the new one.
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
                        // Called after show(), when the dialog's buttons exist.
                        reminderHelper.styleDialog(alert, getActivity(), true);
                        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Fall back to "forever" when the previous valid-till date no longer applies
                                if (notificationType != null) {
                                    if (notificationType.equals("Onetime") || notificationType.equals("Forever")) {
                                        foreverRadio.performClick();
                                    } else {
                                        Calendar validDate = getDateHelper(EventDetailFragment.this).parseCalendar(notificationType);
                                        Calendar rptDate = getDateHelper(EventDetailFragment.this).parseCalendar(repeatType2);
                                        if (validDate.before(rptDate)) {
                                            foreverRadio.performClick();
                                        }
                                    }
                                }
                            }
                        });
                    } else {
                        // On success the header shows the accepted till date.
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
        // Recording or playback is stopped before the controls are hidden.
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
        // A running recording is stopped before playback is checked.
        if (reminderStore != null && reminderStore.isRecording())
            stopRecording();
        if (reminderStore != null && reminderStore.isPlaying())
            resetVoiceView();
    }

    /**
     * Writes tempFilePath.
     */
    static void setDraftKey(EventDetailFragment fragment, String draftKey) {
        fragment.tempFilePath = draftKey;
    }

    /**
     * Writes draftNote.
     */
    static void setDraftPath(EventDetailFragment fragment, String draftPath) {
        fragment.draftNote = draftPath;
    }

    /**
     * Writes voiceFileName.
     */
    static void setDraftRepeat(EventDetailFragment fragment, String draftRepeat) {
        fragment.voiceFileName = draftRepeat;
    }

    /**
     * Writes draftDate.
     */
    static void setDraftDate(EventDetailFragment fragment, String draftDate) {
        fragment.draftDate = draftDate;
    }

    /**
     * Passes the map to saveContactNote.
     */
    static void applyReminderMap(EventDetailFragment fragment, HashMap reminderMap) {
        fragment.saveContactNote(reminderMap);
    }

    /**
     * Passes the map and both byte arrays unchanged to saveVoiceNote.
     */
    static void applyKeysAndMap(EventDetailFragment fragment, HashMap tempChoice, byte[] tempChoice2, byte[] tempChoice3) {
        fragment.saveVoiceNote(tempChoice, tempChoice2, tempChoice3);
    }

    /**
     * Passes the map and byte array unchanged to saveNoteAttachment.
     */
    static void applyEncryptedMap(EventDetailFragment fragment, HashMap tempChoice, byte[] tempChoice2) {
        fragment.saveNoteAttachment(tempChoice, tempChoice2);
    }

    /**
     * Passes the map to saveNoteListItems.
     */
    static void applyOccurrenceMap(EventDetailFragment fragment, HashMap tempChoice) {
        fragment.saveNoteListItems(tempChoice);
    }
}
