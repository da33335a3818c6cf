package ui;

import android.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import app.helper.AppHelper;
import app.helper.DateFormatter;
import app.helper.StringListener;
import app.helper.VoiceRecorder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import model.DrawingRecord;
import model.VoiceFile;

/**
 * Fragment class for Reminder creation and display.
 */
public class EventDetailFragment extends Fragment implements View.OnClickListener, StringListener, ActionCallback {
    ImageButton addListItemButton;
    LinearLayout noteListContainer;
    TextView noteListEmptyText;
    ArrayList categories;
    CheckBox selectListItemCheckBox;
    EditText advRemPeriodEdit;
    ImageButton addNoteButton;
    String dateTimeText;
    EditText listItemNameEdit;
    String repeatType;
    String reminderStatus;
    String dateRange;
    String savedDateTime;
    String repeatType2;
    String previousStatus;
    String displayDateTime;
    TextView repeatSummaryText;
    String originalRepeatType;
    TextView previousReminderText;
    String dateText;
    String timeText;
    VoiceRecorder reminderStore;
    TextView dateDisplayText;
    TextView timeDisplayText;
    LinearLayout bottomLayout;
    String originalDateTime;
    DrawingRecord drawingRecord;
    ImageView drawNoteImage;
    VoiceFile voiceFile;
    Spinner repeatTypeSpinner;
    Spinner intervalSpinner;
    TextView beforeText;
    TextView customRepeatLabel;
    RadioButton foreverRadioButton;
    RadioButton tillRadioButton;
    int monthDayOffset;
    CheckBox enabledCheck;
    ImageButton cancelButton;
    RelativeLayout repeatLayout;
    RelativeLayout intervalLayout;
    ImageButton dismissButton;
    private DateFormatter dateHelper;
    ImageButton removeListItemButton;
    AppHelper reminderHelper;
    int interval = 1;
    String intervalUnit = null;
    int occurrenceType = 1;
    int originalOccurrenceType = 1;
    int occurrenceCount = 0;
    Calendar calendar = Calendar.getInstance();
    int originalInterval = 0;
    int advanceMinutes = 0;
    ArrayList weekDays = new ArrayList<>();
    ArrayList monthWeekDays = new ArrayList<>();
    ArrayList dateRanges = new ArrayList<>();
    ArrayList savedWeekDays = new ArrayList<>();
    ArrayList savedMonthWeekDays = new ArrayList<>();
    ArrayList savedDateRanges = new ArrayList<>();
    // Views of the list note items given by the user.
    List pendingItems = new ArrayList<>();

    /**
     * Sets the repeat fields for the chosen type and shows when the reminder comes next. Every
     * repeating type resets occurrenceType and interval to 1 and marks the reminder "Repeat",
     * while "On Date" marks it "Scheduled". An unknown type changes nothing, but updateRepeatText
     * still runs.
     */
    private void selectRepeatType(String type, String dateTime) {
        switch (type) {
            case "Hourly":
                {
                    repeatType = "Hourly";
                    reminderStatus = "Repeat";
                    occurrenceType = 1;
                    interval = 1;
                    String nextDateTime = dateHelper.getNextHourlyDate(dateTime);
                    showRepeatSummary(repeatType, dateTime, nextDateTime);
                    break;
                }
            case "Weekly":
                {
                    repeatType = "Weekly";
                    reminderStatus = "Repeat";
                    occurrenceType = 1;
                    interval = 1;
                    String nextDateTime = dateHelper.getNextWeeklyDate(dateTime);
                    showRepeatSummary(repeatType, dateTime, nextDateTime);
                    break;
                }
            case "Yearly":
                {
                    repeatType = "Yearly";
                    reminderStatus = "Repeat";
                    occurrenceType = 1;
                    interval = 1;
                    String nextDateTime = dateHelper.getNextYearlyDate(dateTime);
                    showRepeatSummary(repeatType, dateTime, nextDateTime);
                    break;
                }
            case "Monthly":
                {
                    repeatType = "Monthly";
                    reminderStatus = "Repeat";
                    occurrenceType = 1;
                    interval = 1;
                    String nextDateTime = dateHelper.getNextMonthlyDate(dateTime);
                    showRepeatSummary(repeatType, dateTime, nextDateTime);
                    break;
                }
            case "Daily":
                {
                    repeatType = "Daily";
                    reminderStatus = "Repeat";
                    occurrenceType = 1;
                    interval = 1;
                    String nextDateTime = dateHelper.getNextDailyDate(dateTime);
                    showRepeatSummary(repeatType, dateTime, nextDateTime);
                    break;
                }
            case "On Date":
                {
                    repeatType = "On Date";
                    reminderStatus = "Scheduled";
                    occurrenceType = 1;
                    // interval was just set to 1, so the unchanged check below matches only when
                    // originalInterval is 1. originalDateTime is read only when originalRepeatType
                    // is "On Date".
                    interval = 1;
                    // Nothing changed against the original reminder: no summary is shown.
                    if ("On Date".equals(originalRepeatType) && originalDateTime.equals(dateTime)
                            && originalInterval == interval && savedWeekDays.equals(weekDays)
                            && savedMonthWeekDays.equals(monthWeekDays) && savedDateRanges.equals(dateRanges)) {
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
                    String nextDateTime = dateHelper.getNextQuarterlyDate(dateTime);
                    showRepeatSummary(repeatType, dateTime, nextDateTime);
                    break;
                }
            case "HalfYearly":
                {
                    repeatType = "HalfYearly";
                    reminderStatus = "Repeat";
                    occurrenceType = 1;
                    interval = 1;
                    String nextDateTime = dateHelper.getNextHalfYearlyDate(dateTime);
                    showRepeatSummary(repeatType, dateTime, nextDateTime);
                    break;
                }
            default:
                break;
        }
        updateRepeatText();
    }

    // Converts the advance period to minutes, according to the selected unit.
    private boolean validateAdvanceTime() {
        // parseInt throws NumberFormatException on an empty or non-numeric field. The value stays
        // in minutes unless the unit spinner shows the hours or days string; for example, 2 days
        // gives 2 * 1440 = 2880 minutes. advanceMinutes keeps the converted value even when the
        // check below fails.
        advanceMinutes = Integer.parseInt(advRemPeriodEdit.getText().toString());
        if (intervalSpinner.getSelectedItem()
                .equals(getActivity().getResources().getString(com.teldemex.app.remindnote.R.string.hrs))) {
            advanceMinutes *= 60;
        } else if (intervalSpinner.getSelectedItem()
                .equals(getActivity().getResources().getString(com.teldemex.app.remindnote.R.string.days))) {
            advanceMinutes *= 1440;
        }
        return reminderHelper.isAdvanceTimeValid(dateTimeText, advanceMinutes);
    }

    /**
     * Sets one of the fixed times on the current date. The 12-hour and 24-hour labels of the same
     * time give the same value, so "Night 10:00 PM" and "Night 22:00" both give "22:00". dateText
     * must already be set, since it is joined with the new time. An unknown option leaves the time
     * as it is, but updateRepeatText still runs.
     */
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
        // The loop does not stop at the first match. An empty list gives false, and a name made
        // only of spaces counts as a name.
        boolean found = false;
        for (int i = 0; i < pendingItems.size(); i++) {
            View view = (View) pendingItems.get(i);
            // These fields are overwritten for every row. After the loop they point at the widgets
            // of the last list item, or keep their old values when the list is empty.
            selectListItemCheckBox = (CheckBox) view.findViewById(com.teldemex.app.remindnote.R.id.cbSelectNoteListItem);
            listItemNameEdit = (EditText) view.findViewById(com.teldemex.app.remindnote.R.id.etNoteListListItemName);
            removeListItemButton = (ImageButton) view.findViewById(com.teldemex.app.remindnote.R.id.ibRemoveNoteListItem);
            if (!listItemNameEdit.getText().toString().equals("")) {
                found = true;
            }
        }
        return found;
    }

    /**
     * A null type or the one-time "On Date" type becomes "Hourly"; any other repeating type is
     * kept.
     */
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

    /**
     * Loads the date and status of an existing reminder into the fields, and shows a line that
     * describes its previous schedule.
     */
    private void loadReminderDate(String dateTime, String status) {
        calendar = dateHelper.toCalendar(dateTime);
        // The date and time are split from the field dateTimeText, not from the dateTime argument
        // that fed calendar. dateTimeText must hold a space between date and time, or parts[1]
        // throws ArrayIndexOutOfBoundsException.
        String[] parts = dateTimeText.split(" ");
        dateText = parts[0];
        timeText = parts[1];
        String currentDateTime = dateTimeText = dateText + " " + timeText;
        reminderStatus = status;
        // When the reminder had a schedule before, the previous line shows the saved date and time
        // instead of the current one.
        if (originalRepeatType != null) {
            displayDateTime = savedDateTime;
        } else {
            displayDateTime = currentDateTime;
        }
        if (savedDateRanges.size() > 0) {
            dateRanges.clear();
            // dateRanges is replaced by a new list from buildDateList; the clear only empties the
            // old list object.
            dateRanges = buildDateList();
        }
        Calendar now = Calendar.getInstance();
        int movedToFuture;
        // repeatType must be set before this method runs; a null value throws NullPointerException
        // here.
        if (repeatType.equals("On Date")) {
            // A one-time reminder in the past is moved to the next full hour.
            if (calendar.before(now)) {
                // Here calendar and now become the same object, so the minute reset on now also
                // applies to calendar, and the loop body runs exactly once. The result is the next
                // full hour of today: 14:37 becomes 15:00. During hour 23 the result is 23:00 plus
                // 59 minutes, which gives 23:59, so the reminder stays on the same day.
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
                // Calendar.MONTH is zero-based, hence month + 1. The unpadded parts, such as
                // "9:5", go through formatIsoDate and normalizeTime to get the stored form.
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
        timeDisplayText.setText(dateHelper.formatTimePreference(timeText, getActivity()));
        // A custom interval above 1 takes the interval summary. Otherwise the first match wins, in
        // this order: moved to the future, days of the week, weekdays of the month, date ranges,
        // plain repeat. The previous line is made visible in every case.
        if (originalOccurrenceType != 1 && originalInterval > 1) {
            previousReminderText.setVisibility(View.VISIBLE);
            intervalUnit = reminderHelper.getIntervalUnit(originalRepeatType);
            String summaryText = getString(com.teldemex.app.remindnote.R.string.prev_rem_date_cus_interval_text,
                    Integer.valueOf(originalInterval), intervalUnit,
                    dateHelper.formatDateTimeLocal(displayDateTime, getActivity()));
            previousReminderText.setText(summaryText);
        } else {
            previousReminderText.setVisibility(View.VISIBLE);
            if (movedToFuture != 0) {
                // previousStatus must be non-null here. "ValidityOver" is shown with the overdue
                // label, and any other status is shown as it is.
                String statusText = previousStatus.equals("ValidityOver")
                        ? getActivity().getResources().getString(com.teldemex.app.remindnote.R.string.nav_overdue)
                        : previousStatus;
                String summaryText = getString(com.teldemex.app.remindnote.R.string.prev_od_or_comp_rem_date_cus_interval_text,
                        originalRepeatType, statusText, dateHelper.formatDateTimeLocal(displayDateTime, getActivity()));
                previousReminderText.setText(summaryText);
            } else if (savedWeekDays.size() > 0) {
                String label = getActivity().getResources()
                        .getString(com.teldemex.app.remindnote.R.string.xDaysOfWeek);
                String summaryText = getString(com.teldemex.app.remindnote.R.string.prev_rem_date_custom_days_in_week_text,
                        originalRepeatType, dateHelper.formatDateTimeLocal(displayDateTime, getActivity()), label,
                        reminderHelper.buildWeekdayNames(savedWeekDays, getActivity()));
                previousReminderText.setText(summaryText);
            } else if (savedMonthWeekDays.size() > 0) {
                String label = getActivity().getResources()
                        .getString(com.teldemex.app.remindnote.R.string.xWeekDaysOfMonth);
                String summaryText = getString(com.teldemex.app.remindnote.R.string.prev_rem_date_custom_days_in_month_text,
                        originalRepeatType, dateHelper.formatDateTimeLocal(displayDateTime, getActivity()), label,
                        reminderHelper.buildMonthlyRule(monthWeekDays, monthDayOffset, getActivity()));
                previousReminderText.setText(summaryText);
            } else if (savedDateRanges.size() > 0) {
                String summaryText = getString(com.teldemex.app.remindnote.R.string.prev_rem_date_custom_dr_days_in_every_month_text,
                        dateHelper.getRangeStart(dateRange), dateHelper.getRangeEnd(dateRange),
                        Integer.valueOf(occurrenceCount));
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
        // The first occurrence is always checked, so the summary holds at least that entry, and
        // the last " , " is cut off before " - " is added.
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
        // Calendar numbers the days from 1 (Sunday) to 7 (Saturday), so exactly one radio button
        // is checked and one day name is added.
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
        // Only the box for the calendar's weekday is checked here. The other boxes are left as
        // they were, and the summary keeps its trailing " ,".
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

    /**
     * Starts a new reminder of the given type. The status becomes "Scheduled", occurrenceType
     * becomes 1, and the previous-reminder line is hidden.
     */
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
        // The date and time texts are rebuilt from calendar whether or not the defaults above were
        // applied.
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
        // repeatType2 is "Onetime" for "On Date" and "Forever" for any other type.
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
}
