package app.calendar.event;

import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;

import app.helper.AppHelper;
import app.helper.DateFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class EventDetailFragment extends Fragment
        implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Request code for the sign-in flow; the result handler must match this value.
     */
    private static final int REQUEST_GOOGLE_SIGN_IN = 111;

    TextView          repeatSummaryText;
    ImageButton       moreButton;
    TextView          titleText;
    LinearLayout      eventLayout;
    TextView          attendeesText;
    TextView          reminderText;
    String            recurrence;
    TextView          organizerText;
    Calendar          customNotifCalendar;
    TextView          calendarText;
    TextView          colorText;
    TextView          statusText;
    EditText          nameEdit;
    EditText          detailsEdit;
    EditText          locationEdit;
    ImageView         nameIcon;
    ImageView         detailsIcon;
    ImageView         locationIcon;
    ImageView         startDateIcon;
    ImageButton       addAttendeeButton;
    ImageView         repeatIcon;
    ImageButton       addReminderButton;
    ImageView         endDateIcon;
    ImageButton       deleteButton;
    ImageView         attendeesIcon;
    SharedPreferences preferences;
    ImageView         reminderIcon;
    ImageButton       editRepeatButton;
    RemindNoteApp app;
    private GoogleSignInAccount signedInAccount;
    ImageButton       editReminderButton;
    ImageButton       editStartDateButton;
    ImageButton       editStartTimeButton;
    ImageButton       editEndDateButton;
    ImageButton       editEndTimeButton;
    AppHelper         dialogHelper;
    String            startDate;
    String            startTime;
    String            computedEndDate;
    private DateFormatter formatter;
    String            startDateTime;
    String            endDate;
    View              customView;
    String            endTime;
    int               monthDayCount;
    String            themeName;
    ImageView         customStartIcon;
    View              contentView;
    ImageView         customEndIcon;
    ArrayList         intervalItems;
    ArrayList         unitItems;
    ImageButton       clearNameButton;
    TextView          startDateText;
    ImageButton       clearDetailsButton;
    TextView          endDateText;
    TextView          startTimeText;
    LinearLayout      attendeesLayout;
    TextView          endTimeText;
    LinearLayout      remindersLayout;
    LinearLayout      notesLayout;
    TextView          customDateLabel;
    /**
     * Both calendars start at the current time, so saveEvent rejects the event until the end is
     * moved after the start.
     */
    Calendar startCalendar       = Calendar.getInstance();
    Calendar endCalendar         = Calendar.getInstance();
    List      attendees       = new ArrayList<>();
    /**
     * Defaults describe a one-time event: "On Date" mode with an interval of 1, which makes
     * showRepeatSummary hide the summary.
     */
    String    frequency       = "Onetime";
    ArrayList attendeeNames   = new ArrayList<>();
    ArrayList attendeeEmails  = new ArrayList<>();
    String    repeatMode      = "On Date";
    int       selectedYear    = 0;
    int       selectedMonth   = 0;
    int       selectedDay     = 0;
    int       selectedHour    = 0;
    int       repeatInterval  = 1;
    String    startLabel      = null;
    String    monthlyRule     = null;
    ArrayList weekDays        = new ArrayList<>();
    ArrayList monthWeeks      = new ArrayList<>();
    ArrayList customDays      = new ArrayList<>();
    int       customInterval  = 0;
    String    repeatUnit      = null;
    String            saveMode;
    private TimePickerDialog.OnTimeSetListener timeSetListener;

    /**
     * Reads the weekday boxes from the dialog view, writes a readable summary into summaryView and
     * sets startLabel to the weekly rule. Returns the checked days as Calendar constants in order
     * from Sunday to Saturday.
     */
    private ArrayList collectWeekDays(View view, TextView summaryView) {
        String label = getActivity().getResources().getString(R.string.xDaysOfWeek) + "\n";
        ArrayList<Integer> selected = new ArrayList<>();
        CheckBox cbSun = view.findViewById(R.id.cbSun);
        CheckBox cbMon = view.findViewById(R.id.cbMon);
        CheckBox cbTue = view.findViewById(R.id.cbTue);
        CheckBox cbWed = view.findViewById(R.id.cbWed);
        CheckBox cbThu = view.findViewById(R.id.cbThu);
        CheckBox cbFri = view.findViewById(R.id.cbFri);
        CheckBox cbSat = view.findViewById(R.id.cbSat);
        // Weekly recurrence rule built from the first two letters of each day name
        startLabel = "BYDAY=";

        if (cbSun.isChecked()) {
            String name = getActivity().getResources().getString(R.string.sunday);
            label += " " + name + " ,";
            // Stores Calendar day constants (Sunday is 1, Saturday is 7), the same values
            // restoreWeekDayChecks tests for. Changing them would break restoring the dialog.
            selected.add(Calendar.SUNDAY);
            startLabel += name.substring(0, 2) + ",";
        }
        if (cbMon.isChecked()) {
            String name = getActivity().getResources().getString(R.string.monday);
            label += " " + name + " ,";
            selected.add(Calendar.MONDAY);
            startLabel += name.substring(0, 2) + ",";
        }
        if (cbTue.isChecked()) {
            String name = getActivity().getResources().getString(R.string.tuesday);
            label += " " + name + " ,";
            selected.add(Calendar.TUESDAY);
            startLabel += name.substring(0, 2) + ",";
        }
        if (cbWed.isChecked()) {
            String name = getActivity().getResources().getString(R.string.wednesday);
            label += " " + name + " ,";
            selected.add(Calendar.WEDNESDAY);
            startLabel += name.substring(0, 2) + ",";
        }
        if (cbThu.isChecked()) {
            String name = getActivity().getResources().getString(R.string.thursday);
            label += " " + name + " ,";
            selected.add(Calendar.THURSDAY);
            startLabel += name.substring(0, 2) + ",";
        }
        if (cbFri.isChecked()) {
            String name = getActivity().getResources().getString(R.string.friday);
            label += " " + name + " ,";
            selected.add(Calendar.FRIDAY);
            startLabel += name.substring(0, 2) + ",";
        }
        if (cbSat.isChecked()) {
            String name = getActivity().getResources().getString(R.string.saturday);
            label += " " + name + " ,";
            selected.add(Calendar.SATURDAY);
            startLabel += name.substring(0, 2) + ",";
        }

        // Only the trailing " ," left by the last checked day is removed, so the label keeps the
        // spaces around the inner commas, as in " Sunday , Wednesday ".
        int commaPos = label.lastIndexOf(",");
        if (commaPos != -1) label = label.substring(0, commaPos);

        // Strips the trailing comma so the rule lists days without a final separator. With Sunday
        // and Wednesday checked this yields "BYDAY=Su,We"; with nothing checked it stays "BYDAY="
        // because there is no comma to strip.
        int labelCommaPos = startLabel.lastIndexOf(",");
        if (labelCommaPos != -1) startLabel = startLabel.substring(0, labelCommaPos);

        summaryView.setText(label);
        return selected;
    }

    /**
     * These static relays give other classes in the package access to private instance methods.
     * Each one only forwards its arguments.
     */
    static void relayHandleOption(EventDetailFragment fragment, String option) {
        fragment.handleOption(option);
    }

    private void showRepeatSummary() {
        // "On Date" is the non-repeating mode, so the summary and its edit button are hidden. The
        // text is still updated below.
        if (repeatMode.equals("On Date")) {
            repeatSummaryText.setVisibility(View.GONE);
            editRepeatButton.setVisibility(View.GONE);
        } else {
            repeatSummaryText.setVisibility(View.VISIBLE);
            editRepeatButton.setVisibility(View.VISIBLE);
        }
        // The detailed summaries apply only when the interval is 1. Weekly days take priority over
        // monthly occurrences, then custom days, then the plain repeat label.
        if (repeatInterval == 1) {
            if (weekDays.size() > 0) {
                repeatSummaryText.setText("Every week on : " + dialogHelper.formatWeekDays(weekDays, getActivity()));
            } else if (monthWeeks.size() > 0) {
                repeatSummaryText.setText("Every month on : "
                        + dialogHelper.formatMonthDays(monthWeeks, monthDayCount, getActivity()));
            } else if (customDays.size() > 0) {
                repeatSummaryText.setText("Every month for " + customInterval + " days after start date");
            } else {
                repeatSummaryText.setText(dialogHelper.getRepeatLabel(getActivity(), repeatMode));
            }
        } else {
            repeatSummaryText.setText("Every  " + repeatInterval + " " + repeatUnit);
        }
    }

    static void relayAddReminderRow(EventDetailFragment fragment, String first, String second, int value) {
        fragment.addReminderRow(first, second, value);
    }

    /**
     * Reads the occurrence boxes and weekday radios, writes the summary, and sets monthDayCount
     * and monthlyRule. Returns the checked occurrence numbers.
     */
    private ArrayList collectMonthDays(View view, TextView summaryView) {
        String label = getActivity().getResources().getString(R.string.xWeekDaysOfMonth) + "\n";
        ArrayList<Integer> selected = new ArrayList<>();

        CheckBox cbFirst  = view.findViewById(R.id.cbFirstOccurence);
        CheckBox cbSecond = view.findViewById(R.id.cbSecondOccurence);
        CheckBox cbThird  = view.findViewById(R.id.cbThirdOccurence);
        CheckBox cbFourth = view.findViewById(R.id.cbFourthOccurence);
        RadioButton rbMon = view.findViewById(R.id.rbMon);
        RadioButton rbTue = view.findViewById(R.id.rbTue);
        RadioButton rbWed = view.findViewById(R.id.rbWed);
        RadioButton rbThu = view.findViewById(R.id.rbThu);
        RadioButton rbFri = view.findViewById(R.id.rbFri);
        RadioButton rbSat = view.findViewById(R.id.rbSat);
        RadioButton rbSun = view.findViewById(R.id.rbSun);

        // Occurrence numbers 1 to 4 are kept as plain ints; restoreMonthChecks matches exactly
        // these values, so the two methods must change together.
        if (cbFirst.isChecked())  { selected.add(1); label += getActivity().getResources().getString(R.string.first)  + " , "; }
        if (cbSecond.isChecked()) { selected.add(2); label += getActivity().getResources().getString(R.string.second) + " , "; }
        if (cbThird.isChecked())  { selected.add(3); label += getActivity().getResources().getString(R.string.third)  + " , "; }
        if (cbFourth.isChecked()) { selected.add(4); label += getActivity().getResources().getString(R.string.fourth) + " , "; }

        int commaPos = label.lastIndexOf(",");
        // Drops the trailing " , " after the last occurrence and adds " - " before the weekday
        // name.
        label = (commaPos != -1 ? label.substring(0, commaPos) : "") + " - ";

        String dayAbbrev = "";
        if (rbMon.isChecked()) {
            // monthDayCount is set to the Calendar constant of the chosen weekday. If no radio is
            // checked it keeps its previous value and dayAbbrev stays empty, so rule entries carry
            // only the occurrence number.
            monthDayCount = Calendar.MONDAY;
            String name = getActivity().getResources().getString(R.string.monday);
            label    += " " + name;
            dayAbbrev = name.substring(0, 2);
        } else if (rbTue.isChecked()) {
            monthDayCount = Calendar.TUESDAY;
            String name = getActivity().getResources().getString(R.string.tuesday);
            label    += " " + name;
            dayAbbrev = name.substring(0, 2);
        } else if (rbWed.isChecked()) {
            monthDayCount = Calendar.WEDNESDAY;
            String name = getActivity().getResources().getString(R.string.wednesday);
            label    += " " + name;
            dayAbbrev = name.substring(0, 2);
        } else if (rbThu.isChecked()) {
            monthDayCount = Calendar.THURSDAY;
            String name = getActivity().getResources().getString(R.string.thursday);
            label    += " " + name;
            dayAbbrev = name.substring(0, 2);
        } else if (rbFri.isChecked()) {
            monthDayCount = Calendar.FRIDAY;
            String name = getActivity().getResources().getString(R.string.friday);
            label    += " " + name;
            dayAbbrev = name.substring(0, 2);
        } else if (rbSat.isChecked()) {
            monthDayCount = Calendar.SATURDAY;
            String name = getActivity().getResources().getString(R.string.saturday);
            label    += " " + name;
            dayAbbrev = name.substring(0, 2);
        } else if (rbSun.isChecked()) {
            monthDayCount = Calendar.SUNDAY;
            String name = getActivity().getResources().getString(R.string.sunday);
            label    += " " + name;
            dayAbbrev = name.substring(0, 2);
        }

        summaryView.setText(label);

        // Monthly recurrence rule such as "+1Mo,+3Mo"
        String weekdays = "";
        // Each occurrence is paired with the same weekday, so occurrences 2 and 4 of Friday give
        // "+2Fr,+4Fr" before the last comma is cut.
        for (int i = 0; i < selected.size(); i++) {
            weekdays += "+" + selected.get(i) + dayAbbrev + ",";
        }
        monthlyRule = "BYDAY=" + weekdays;
        int labelCommaPos = monthlyRule.lastIndexOf(",");
        if (labelCommaPos != -1) monthlyRule = monthlyRule.substring(0, labelCommaPos);

        return selected;
    }

    static void relayAddInviteeRow(EventDetailFragment fragment, String first, String second) {
        fragment.addInviteeRow(first, second);
    }

    private void startSpeechInput(String target) {
        Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
        intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
        intent.putExtra("android.speech.extra.LANGUAGE", Locale.getDefault());
        intent.putExtra("android.speech.extra.PROMPT", getString(R.string.speech_prompt));
        try {
            if (target.equals("name")) {
                // The app-wide flag is raised before launching the recognizer, so the app knows it
                // has gone to another activity on purpose.
                app.setExternalActivityOpen(true);
                // Request code 100 routes the spoken text to the name and 200 to the details. Any
                // other target starts nothing.
                startActivityForResult(intent, 100);
            } else if (target.equals("details")) {
                app.setExternalActivityOpen(true);
                startActivityForResult(intent, 200);
            }
        } catch (ActivityNotFoundException e) {
            String message = getActivity().getResources().getString(R.string.speech_not_supported);
            dialogHelper.showMessage(getActivity(), message, 3000L);
        }
    }

    static void relayUpdateMonthlySummary(EventDetailFragment fragment, View view, TextView summaryView) {
        fragment.updateMonthlySummary(view, summaryView);
    }

    private void updateCustomDateViews() {
        TextView startDateText   = customView.findViewById(R.id.tvCustomStartDate);
        TextView selectedDaysText = customView.findViewById(R.id.tvSelectedDays);
        TextView reminderTimeText = customView.findViewById(R.id.tvCustomReminderTime);

        customDateLabel.setText(formatter.formatDate(startDate, getActivity()));
        customDateLabel.setText(formatter.formatTime(startTime,getActivity()));
        // The end date is derived, not picked: the start plus customInterval days. Day 30 of a
        // 31-day month plus 5 gives day 4 of the next month, because Calendar rolls the month
        // over.
        Calendar endCalendarValue = formatter.parseIsoDate(startDateTime);
        endCalendarValue.add(Calendar.DAY_OF_MONTH, customInterval);
        computedEndDate = formatter.toDateString(endCalendarValue);
        startDateText.setText(formatter.formatDate(startDate, getActivity()));
        reminderTimeText.setText(formatter.formatTime(startTime,getActivity()));
        selectedDaysText.setText(getString(R.string.dr_event_selected_days_with_date_text,
                formatter.formatDate(startDate, getActivity()), Integer.valueOf(customInterval),
                formatter.formatTime(startTime,getActivity()),
                formatter.formatStoredDate(computedEndDate,getActivity())));
    }

    static void relayUpdateWeeklySummary(EventDetailFragment fragment, View view, TextView summaryView) {
        fragment.updateWeeklySummary(view, summaryView);
    }

    private void restoreMonthChecks(View view, ArrayList days, int weekday) {
        CheckBox cbFirst  = view.findViewById(R.id.cbFirstOccurence);
        CheckBox cbSecond = view.findViewById(R.id.cbSecondOccurence);
        CheckBox cbThird  = view.findViewById(R.id.cbThirdOccurence);
        CheckBox cbFourth = view.findViewById(R.id.cbFourthOccurence);
        RadioButton rbMon = view.findViewById(R.id.rbMon);
        RadioButton rbTue = view.findViewById(R.id.rbTue);
        RadioButton rbWed = view.findViewById(R.id.rbWed);
        RadioButton rbThu = view.findViewById(R.id.rbThu);
        RadioButton rbFri = view.findViewById(R.id.rbFri);
        RadioButton rbSat = view.findViewById(R.id.rbSat);
        RadioButton rbSun = view.findViewById(R.id.rbSun);

        // Occurrence boxes are only ever checked here, never cleared, so boxes already on in the
        // view stay on.
        if (days.contains(1)) cbFirst.setChecked(true);
        if (days.contains(2)) cbSecond.setChecked(true);
        if (days.contains(3)) cbThird.setChecked(true);
        if (days.contains(4)) cbFourth.setChecked(true);

        // Weekday values follow the Calendar constants, 1 for Sunday through 7 for Saturday. A
        // radio that does not match is unchecked, so at most the matching one stays on.
        if (weekday == 1)      rbSun.setChecked(true); else if (rbSun.isChecked()) rbSun.setChecked(false);
        if (weekday == 2)      rbMon.setChecked(true); else if (rbMon.isChecked()) rbMon.setChecked(false);
        if (weekday == 3)      rbTue.setChecked(true); else if (rbTue.isChecked()) rbTue.setChecked(false);
        if (weekday == 4)      rbWed.setChecked(true); else if (rbWed.isChecked()) rbWed.setChecked(false);
        if (weekday == 5)      rbThu.setChecked(true); else if (rbThu.isChecked()) rbThu.setChecked(false);
        if (weekday == 6)      rbFri.setChecked(true); else if (rbFri.isChecked()) rbFri.setChecked(false);
        if (weekday == 7)      rbSat.setChecked(true); else if (rbSat.isChecked()) rbSat.setChecked(false);
    }

    static void relayToggleAllDay(EventDetailFragment fragment, boolean enabled) {
        fragment.toggleAllDay(enabled);
    }

    private void restoreWeekDayChecks(View view, ArrayList days) {
        CheckBox cbSun = view.findViewById(R.id.cbSun);
        CheckBox cbMon = view.findViewById(R.id.cbMon);
        CheckBox cbTue = view.findViewById(R.id.cbTue);
        CheckBox cbWed = view.findViewById(R.id.cbWed);
        CheckBox cbThu = view.findViewById(R.id.cbThu);
        CheckBox cbFri = view.findViewById(R.id.cbFri);
        CheckBox cbSat = view.findViewById(R.id.cbSat);

        // Every box is set or cleared, so the dialog ends up showing exactly the days in the list.
        // contains() relies on the list holding boxed Integer values.
        if (days.contains(1)) cbSun.setChecked(true); else if (cbSun.isChecked()) cbSun.setChecked(false);
        if (days.contains(2)) cbMon.setChecked(true); else if (cbMon.isChecked()) cbMon.setChecked(false);
        if (days.contains(3)) cbTue.setChecked(true); else if (cbTue.isChecked()) cbTue.setChecked(false);
        if (days.contains(4)) cbWed.setChecked(true); else if (cbWed.isChecked()) cbWed.setChecked(false);
        if (days.contains(5)) cbThu.setChecked(true); else if (cbThu.isChecked()) cbThu.setChecked(false);
        if (days.contains(6)) cbFri.setChecked(true); else if (cbFri.isChecked()) cbFri.setChecked(false);
        if (days.contains(7)) cbSat.setChecked(true); else if (cbSat.isChecked()) cbSat.setChecked(false);
    }

    static ArrayList relayGetDateRange(EventDetailFragment fragment) {
        return fragment.getDateRange();
    }

    private void saveEvent() {
        // The end must be strictly after the start; equal times are rejected with the date_check
        // message. The network check and then sign-in come only after this.
        if (endCalendar.after(startCalendar)) {
            if (dialogHelper.isNetworkAvailable(getActivity())) {
                if (signedInAccount != null) {
                    // The sync flag is cleared before the insert or the edit sync starts. A
                    // saveMode other than "Insert" or "Update" changes only this flag.
                    app.setSyncFlag(false);
                    if (saveMode.equals("Insert")) {
                        insertEvent();
                        // Insert hides the delete button and Update shows it, so the button
                        // follows the mode of the last save.
                        deleteButton.setVisibility(View.GONE);
                    } else if (saveMode.equals("Update")) {
                        deleteButton.setVisibility(View.VISIBLE);
                        if (signedInAccount != null) {
                            syncEvent("Edit");
                        } else {
                            dialogHelper.requestSignIn(getActivity(), REQUEST_GOOGLE_SIGN_IN);
                        }
                    }
                } else {
                    // Without a signed-in account nothing is saved; the sign-in request uses
                    // REQUEST_GOOGLE_SIGN_IN, and its result arrives under that code.
                    dialogHelper.requestSignIn(getActivity(), REQUEST_GOOGLE_SIGN_IN);
                }
            } else {
                String message = getActivity().getResources().getString(R.string.network_error);
                dialogHelper.showMessage(getActivity(), message, 4000L);
            }
        } else {
            String message = getActivity().getResources().getString(R.string.date_check);
            dialogHelper.showMessage(getActivity(), message, 3000L);
        }
    }

    static ArrayList relayCollectWeekDays(EventDetailFragment fragment, View view, TextView summaryView) {
        return fragment.collectWeekDays(view, summaryView);
    }

    private void showTimePicker() {
        // The picker opens at the hour and minute already held in customNotifCalendar, not at the
        // current time.
        int hour   = customNotifCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = customNotifCalendar.get(Calendar.MINUTE);

        preferences = PreferenceManager.getDefaultSharedPreferences(
                getActivity().getApplicationContext());
        // Uses the 12-hour clock unless the "time_format" preference has been set to true.
        boolean is24Hour = preferences.getBoolean("time_format", false);

        TimePickerDialog picker = is24Hour
                ? new TimePickerDialog(getActivity(), timeSetListener, hour, minute, true)
                : new TimePickerDialog(getActivity(), timeSetListener, hour, minute, false);
        picker.show();
    }

    static void relayShowRepeatSummary(EventDetailFragment fragment) {
        fragment.showRepeatSummary();
    }

    private void applyDarkModeIcons() {
        // Icons are swapped only for this exact theme name; other themes keep the layout's icons.
        // Each view is null-checked because not every one is bound when this runs.
        if (themeName.equals("DARK_MODE_TOOLBAR")) {
            if (customStartIcon != null)     customStartIcon.setImageResource(2131230976);
            if (customEndIcon != null)       customEndIcon.setImageResource(2131230976);
            if (clearNameButton != null)     clearNameButton.setImageResource(2131231134);
            if (clearDetailsButton != null)  clearDetailsButton.setImageResource(2131231134);
            if (addReminderButton != null)   addReminderButton.setImageResource(2131230976);
            if (deleteButton != null)        deleteButton.setImageResource(2131231011);
            if (addAttendeeButton != null)   addAttendeeButton.setImageResource(2131230919);
            if (nameIcon != null)            nameIcon.setImageResource(2131231045);
            if (detailsIcon != null)         detailsIcon.setImageResource(2131231043);
            if (locationIcon != null)        locationIcon.setImageResource(2131231367);
            if (startDateIcon != null)       startDateIcon.setImageResource(2131231297);
            if (repeatIcon != null)          repeatIcon.setImageResource(2131231328);
            if (endDateIcon != null)         endDateIcon.setImageResource(2131231297);
            if (attendeesIcon != null)       attendeesIcon.setImageResource(2131230936);
            if (reminderIcon != null)        reminderIcon.setImageResource(2131230998);
            if (editStartDateButton != null) editStartDateButton.setImageResource(2131231110);
            if (editStartTimeButton != null) editStartTimeButton.setImageResource(2131231110);
            if (editEndDateButton != null)   editEndDateButton.setImageResource(2131231110);
            if (editEndTimeButton != null)   editEndTimeButton.setImageResource(2131231110);
            if (editReminderButton != null)  editReminderButton.setImageResource(2131231110);
            if (editRepeatButton != null)    editRepeatButton.setImageResource(2131231110);
        }
    }

    static ArrayList relayCollectMonthDays(EventDetailFragment fragment, View view, TextView summaryView) {
        return fragment.collectMonthDays(view, summaryView);
    }

    /**
     * Reformats the four stored date and time strings for display, so it must run after any of
     * them changes.
     */
    private void updateDateLabels() {
        startDateText.setText(formatter.formatDate(startDate,getActivity()));
        startTimeText.setText(formatter.formatTime(startTime,getActivity()));
        endDateText.setText(formatter.formatDate(endDate,getActivity()));
        endTimeText.setText(formatter.formatTime(endTime,getActivity()));
    }

}
