package ui;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import android.widget.TableLayout;
import android.widget.TextView;
import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;

import app.helper.StringListener;
import app.helper.AppHelper;
import app.helper.ThemeHelper;
import model.DrawingRecord;
import java.util.ArrayList;
import java.util.Calendar;

public class EventDetailFragment extends Fragment implements View.OnClickListener,
        StringListener, DrawListener {
    RemindNoteApp app;
    AppHelper reminderHelper;
    ThemeHelper noteStore;
    String themeName;
    RelativeLayout contentLayout, optionsLayout;
    ImageButton backButton, drawingButton, recordButton, alarmButton, addButton,
            removeItemButton, clearButton;
    TextView recordStatusText, customRepeatLabel, detailsLabel, timeLabel;
    TextView dateTextView, intervalLabel, repeatSummaryText, endDateLabel, dateDisplayText;
    Switch reminderSwitch;
    ImageView attachmentImage;
    Spinner intervalSpinner;
    CheckBox enabledCheck;
    RelativeLayout container;
    Intent alarmIntent;
    boolean hasDrawing = false;
    int noteId;
    String notificationType;

    /**
     * The interval value used by the dialog. 1 means "no multiplier" for the day-based modes.
     */
    int interval = 1;
    String intervalUnit = null;
    int occurrenceType = 1; // 1 - none, 2 - days of week, 3 - days of month, 4 - date range, 5 - custom interval
    int customRepeatFlag = 1;
    String originalRepeatType;
    ArrayList repeatTypeList;

    View dialogView;
    Calendar calendar = Calendar.getInstance();
    int monthDayOffset;
    int lastInterval;
    int occurrenceCount = 0;
    /**
     * The backup lists hold the selections to restore on Cancel. Cancel clears the live lists and
     * copies the backups into them.
     */
    ArrayList intervalItems = new ArrayList<>(), monthWeekIndexes = new ArrayList<>(),
            customDates = new ArrayList<>(), backupWeeklyDays = new ArrayList<>(),
            backupMonthlyDays = new ArrayList<>(), backupDateRanges = new ArrayList<>();
    DrawingRecord attachmentInfo;
    RadioButton foreverRadio;
    String repeatType;
    String dateText;
    String dateTimeText;
    String endDate;

    /**
     * Static entry that reapplies the custom defaults on the given fragment.
     */
    static void reloadIntervals(EventDetailFragment parent) {
        parent.setCustomDefaults();
    }

    /**
     * Builds and shows the custom repeat dialog. Its four radio buttons pick one of the occurrence
     * types (days of week, days of month, date range, or plain interval). Only one of
     * intervalItems, monthWeekIndexes and customDates is kept filled at a time; each radio
     * listener clears the other two when it is checked.
     */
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
        // The lock icon variant follows the theme name. Only "DARK_MODE_TOOLBAR" gets the white
        // icon.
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
        // Each opening starts the interval box at 2, selected so typing replaces it. lastInterval
        // matches it so the interval radio has a value to restore.
        intervalText.setText(String.valueOf(2));
        intervalText.selectAll();
        lastInterval = 2;
        // These setup calls run before the radio listeners are attached. Any checks they make
        // therefore do not clear the selection lists.
        setCustomDefaults();
        setupDatePickers();
        setupDayCheckBoxes();
        bindRecurrenceListeners();
        setupDayPicker();
        resetRepeatType();
        daysInWeekRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    monthWeekIndexes.clear();
                    customDates.clear();
                    interval = 1;
                    // Day-based modes pin the unit (Weekly here, Monthly for the other two) and
                    // lock the spinner. The lock icon and locked border show that the unit cannot
                    // change.
                    unitSpinner.setSelection(2);
                    daysOfWeekTable.setVisibility(View.VISIBLE);
                    intervalRow.setVisibility(View.GONE);
                    monthlyDaysRow.setVisibility(View.GONE);
                    monthlyDateRangeRow.setVisibility(View.GONE);
                    // The weekly day list is rebuilt from the dialog's check boxes each time this
                    // radio is checked. If it has entries, the list view is refreshed; if not, the
                    // empty row is shown instead.
                    intervalItems = buildReminderRows(EventDetailFragment.this, dialogView, selectedDaysView);
                    unitSpinner.setEnabled(false);
                    spinnerRow.setBackgroundResource(R.drawable.list_locked_border);
                    lockIcon.setVisibility(View.VISIBLE);
                    if (intervalItems.size() > 0)
                        forwardListItemRefresh(EventDetailFragment.this, dialogView, intervalItems);
                    else
                        forwardShowRow(EventDetailFragment.this, dialogView, selectedDaysView);
                    selectedDaysView.setVisibility(View.VISIBLE);
                }
            }
        });
        intervalRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    intervalItems.clear();
                    monthWeekIndexes.clear();
                    customDates.clear();
                    unitSpinner.setEnabled(true);
                    spinnerRow.setBackgroundResource(R.drawable.list_enabled_border);
                    lockIcon.setVisibility(View.GONE);
                    // Returning to the interval radio reuses occurrenceCount only when the type
                    // was not "none" and that count is above 1. Otherwise it falls back to
                    // lastInterval, which starts at 2 each time the dialog opens.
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
                    // When the interval radio is unchecked, the typed value is kept in
                    // lastInterval so that checking it again restores it. Empty text is skipped,
                    // so clearing the box never overwrites the last value.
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
                    intervalItems.clear();
                    customDates.clear();
                    interval = 1;
                    unitSpinner.setSelection(3);
                    intervalRow.setVisibility(View.GONE);
                    daysOfWeekTable.setVisibility(View.GONE);
                    monthlyDaysRow.setVisibility(View.VISIBLE);
                    monthlyDateRangeRow.setVisibility(View.GONE);
                    // Same pattern for days of the month. monthDayOffset is passed along with the
                    // rebuilt list.
                    monthWeekIndexes = getVoiceRowsPlaceholder(EventDetailFragment.this, dialogView, selectedDaysView);
                    unitSpinner.setEnabled(false);
                    spinnerRow.setBackgroundResource(R.drawable.list_locked_border);
                    lockIcon.setVisibility(View.VISIBLE);
                    if (monthWeekIndexes.size() > 0)
                        forwardListItemSetup(EventDetailFragment.this, dialogView, monthWeekIndexes, monthDayOffset);
                    else
                        forwardHideRow(EventDetailFragment.this, dialogView, selectedDaysView);
                    selectedDaysView.setVisibility(View.VISIBLE);
                }
            }
        });
        dateRangeRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    intervalItems.clear();
                    monthWeekIndexes.clear();
                    interval = 1;
                    unitSpinner.setSelection(3);
                    intervalRow.setVisibility(View.GONE);
                    daysOfWeekTable.setVisibility(View.GONE);
                    monthlyDaysRow.setVisibility(View.GONE);
                    monthlyDateRangeRow.setVisibility(View.VISIBLE);
                    // The date range starts from the fragment's calendar. Calendar.MONTH is
                    // zero-based, hence the +1: MONTH 0 gives "1". The parts are joined unpadded,
                    // for example hour 9 and minute 5 give "9:5", before formatIsoDate and
                    // normalizeTime reformat them.
                    int startDay = calendar.get(Calendar.DAY_OF_MONTH);
                    int startMonth = calendar.get(Calendar.MONTH);
                    int startYear = calendar.get(Calendar.YEAR);
                    int endHour = calendar.get(Calendar.HOUR_OF_DAY);
                    int endMinute = calendar.get(Calendar.MINUTE);
                    dateText = startYear + "-" + (startMonth + 1) + "-" + startDay;
                    dateText = getDateFormatter(EventDetailFragment.this).formatIsoDate(dateText);
                    endDate = endHour + ":" + endMinute;
                    endDate = getDateFormatter(EventDetailFragment.this).normalizeTime(endDate);
                    dateTimeText = dateText + " " + endDate;
                    unitSpinner.setEnabled(false);
                    spinnerRow.setBackgroundResource(R.drawable.list_locked_border);
                    lockIcon.setVisibility(View.VISIBLE);
                    // Keeps existing date entries if there are any; otherwise shows the empty date
                    // range setup. customDates is not cleared by this radio, unlike the other two
                    // lists.
                    if (customDates.size() > 0)
                        forwardNoteListReset(EventDetailFragment.this);
                    else
                        setupEmptyDateRange(EventDetailFragment.this);
                }
            }
        });
        // Sets the starting spinner position from the current state, using the order Hourly 0,
        // Daily 1, Weekly 2, Monthly 3, Yearly 4. "Every Two Weeks" shares Weekly's position 2. An
        // interval above 1 takes priority over any saved day or date list.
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
        } else if (intervalItems.size() > 0) {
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
                // These branches match the spinner item against fixed English strings. The items
                // come from R.array.select_custom_repeat_interval, so a unit only takes effect
                // when its text in that array is spelled exactly like this.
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
                    if (intervalItems.size() > 0)
                        forwardListItemRefresh(EventDetailFragment.this, dialogView, intervalItems);
                    else if (interval > 1)
                        intervalText.setText(String.valueOf(interval));
                    else
                        forwardShowRow(EventDetailFragment.this, dialogView, selectedDaysView);
                    intervalText.selectAll();
                } else if (unitSpinner.getSelectedItem().equals("Monthly")) {
                    intervalUnit = "Months";
                    intervalView.setText("Months");
                    if (monthWeekIndexes.size() > 0)
                        forwardListItemSetup(EventDetailFragment.this, dialogView, monthWeekIndexes, monthDayOffset);
                    else if (customDates.size() > 0)
                        forwardNoteListReset(EventDetailFragment.this);
                    else if (interval > 1)
                        intervalText.setText(String.valueOf(interval));
                    else
                        forwardHideRow(EventDetailFragment.this, dialogView, selectedDaysView);
                    intervalText.selectAll();
                } else if (unitSpinner.getSelectedItem().equals("Yearly")) {
                    intervalUnit = "Years";
                    intervalView.setText("Years");
                    intervalText.setText(String.valueOf(interval));
                    intervalText.selectAll();
                    selectedDaysView.setText("");
                }
                // Runs after the unit branch above, so the unit label and text are already set
                // before a radio is checked. Checking a radio fires its listener, which clears the
                // other lists. The spinner listener checks radios and the radio listeners call
                // setSelection, so each can set off the other. Weekly and Monthly prefer whichever
                // list already holds entries. Monthly with no entries and interval 1 checks no
                // radio at all.
                if (unitSpinner.getSelectedItem().equals("Weekly")) {
                    customTypeLayout.setVisibility(View.VISIBLE);
                    if (intervalItems.size() > 0)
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
        // Uses the app font in bold when one is set. Otherwise the title's current typeface is
        // made bold.
        Typeface fontTypeface = app.getFontTypeface();
        if (fontTypeface != null)
            dialogTitle.setTypeface(fontTypeface, Typeface.BOLD);
        else
            dialogTitle.setTypeface(dialogTitle.getTypeface(), Typeface.BOLD);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCustomTitle(dialogTitle);
        // With cancel disabled, back-press and outside taps do nothing. Only Done or Cancel can
        // close the dialog, so Cancel's restore step always runs when the dialog is abandoned.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // occurrenceType starts at 1 (none) and is raised only when the chosen mode really
                // has entries. Choosing days of week with no day ticked warns and saves as "none".
                // The list-based modes force interval to 1, so they pass the zero check below.
                occurrenceType = 1;
                if (!intervalText.getText().toString().equals("")) {
                    interval = Integer.parseInt(intervalText.getText().toString());
                    if (daysInWeekRadio.isChecked()) {
                        intervalItems = buildReminderRows(EventDetailFragment.this, dialogView, selectedDaysView);
                        interval = 1;
                        if (intervalItems.size() == 0) {
                            String messageText = getActivity().getResources().getString(R.string.custom_weekly_warning);
                            reminderHelper.showTimedToast(getActivity(), messageText, 4000);
                        } else
                            occurrenceType = 2; //weekly
                    } else if (daysInMonthRadio.isChecked()) {
                        monthWeekIndexes = getVoiceRowsPlaceholder(EventDetailFragment.this, dialogView, selectedDaysView);
                        interval = 1;
                        if (monthWeekIndexes.size() == 0) {
                            String messageText = getActivity().getResources().getString(R.string.custom_monthly_warning);
                            reminderHelper.showTimedToast(getActivity(), messageText, 4000);
                        } else
                            occurrenceType = 3; //monthly
                    } else if (dateRangeRadio.isChecked()) {
                        customDates = getReminderItems(EventDetailFragment.this);
                        interval = 1;
                        if (customDates.size() == 0) {
                            String messageText = getActivity().getResources().getString(R.string.custom_daterange_warning);
                            reminderHelper.showTimedToast(getActivity(), messageText, 4000);
                        } else
                            occurrenceType = 4; //specific dates/date range
                    } else if (intervalRadio.isChecked()) {
                        occurrenceType = 5; //repeat
                    } else {
                        intervalItems.clear();
                        monthWeekIndexes.clear();
                        customDates.clear();
                    }
                    // An interval of 0 is refused. The dialog still closes, interval falls back to
                    // 1, and no repeat is applied.
                    if (interval != 0) {
                        forwardApplyRepeat(EventDetailFragment.this, intervalUnit, dateTimeText);
                        dialog.dismiss();
                        resetVoiceViews(EventDetailFragment.this);
                        if (occurrenceType != 1) {
                            customRepeatLabel.setVisibility(View.VISIBLE);
                            String customRepeatText = getString(R.string.tv_custom_text, repeatType);
                            customRepeatLabel.setText(customRepeatText);
                        } else {
                            customRepeatLabel.setText("");
                            customRepeatLabel.setVisibility(View.GONE);
                        }
                        checkPendingChanges(EventDetailFragment.this);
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
                intervalItems.clear();
                monthWeekIndexes.clear();
                customDates.clear();
                intervalItems.addAll(backupWeeklyDays);
                monthWeekIndexes.addAll(backupMonthlyDays);
                customDates.addAll(backupDateRanges);
                // customRepeatFlag and occurrenceCount are read back as the occurrence type and
                // interval in force before the dialog opened.
                occurrenceType = customRepeatFlag;
                interval = occurrenceCount;
                if (originalRepeatType != null) {
                    // "On Date" means a one-time reminder, so the switch is turned off. Any other
                    // saved type turns the switch back on and re-enables the dependent controls.
                    if (originalRepeatType.equals("On Date")) {
                        repeatType = originalRepeatType;
                        reminderSwitch.setChecked(false);
                    } else {
                        repeatType = originalRepeatType;
                        reminderSwitch.setChecked(true);
                        forwardEnabledState(EventDetailFragment.this, true);
                    }
                }
                dialog.dismiss();
            }
        });
        // AlertDialog creates its buttons during show(), so styling that reaches them has to come
        // after it.
        AlertDialog customDialog = dialogBuilder.create();
        customDialog.show();
        reminderHelper.styleDialog(customDialog, getActivity(), false);
    }

}
