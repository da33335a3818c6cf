package app.calendar.event;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListPopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TextView;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;
import app.calendar.model.EventModel;
import app.calendar.model.RecurrenceRule;
import app.helper.AppHelper;
import app.helper.DateFormatter;
import app.helper.DeviceHelper;
import app.helper.ThemeHelper;
import java.util.ArrayList;
import java.util.Calendar;

public class EventEditFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener {
    /**
     * 1 means no custom day selection. Done in the custom dialog sets 2 for weekdays, 3 for month
     * days and 4 for date ranges.
     */
    int repeatInterval2 = 1;
    String selectedEndOption;

    View customView;
    TextView startDateText,endDateText,endTimeText,endDateOptionsText,untilDateText,reminderText,alarmText;
    Calendar startCalendar = Calendar.getInstance();
    String startDateTime;
    /**
     * "Occurrences" and "Forever" are set by the end-option popup.
     */
    String repeatType = "Onetime";    //default event repeat type
    String repeatMode = "On Date";
    int repeatInterval = 1;
    String endLabel=null;
    ArrayList selectedDays= new ArrayList<>();
    ArrayList monthDayRepeats= new ArrayList<>();
    ArrayList dateList= new ArrayList<>();

    TextView customDateLabel;
    EditText occurrencesInput;
    TextView occurrencesLabel;

    RelativeLayout startDateRow;
    RelativeLayout reminderRow;

    Switch repeatSwitch;
    Switch alertSwitch;
    Switch emailSwitch;
    Switch voiceAlertSwitch;
    ImageButton cancelButton3;
    Switch allDaySwitch;
    EditText nameEdit;
    EditText detailsEdit;
    ArrayList dayList;

    String startDate,startTime;

    private TimePickerDialog.OnTimeSetListener timeSetListener2;
    AppHelper dialogHelper;
    String intervalUnit=null;
    private DateFormatter formatter;
    private ThemeHelper styler;
    private DeviceHelper calendarRepository;
    CalendarRepository eventRepository;
    TextView endText;
    int itemId;
    private GoogleSignInAccount signedInAccount;
    ImageButton copyButton;
    /**
     * This is set to 2 when the date-range option is chosen and stored as the range type on Done.
     */
    int customInterval=0;
    EventModel calendarInfo;
    RecurrenceRule notifyConfig;
    RemindNoteApp app;

    ListPopupWindow intervalPopup,endDatePopup;

    TextView endDateView;

    // Handles a choice from the repeat-interval popup; "Customize" opens the custom interval dialog.
    private class IntervalItemClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Every choice from the popup resets repeatInterval2 to 1. Done in the custom dialog
            // then sets it to 2 for chosen weekdays, 3 for chosen month days and 4 for a date
            // range, so any other path leaves it at 1.
            repeatInterval2 = 1;
            String selected =  parent.getItemAtPosition(position).toString();
            // The popup shows localized labels, so the text is mapped back before comparing it
            // with "Customize".
            selected = dialogHelper.delocalizeInterval(getActivity(),selected);
            if (selected.equals("Customize")) {
                customDateLabel.setText("");
                AlertDialog.Builder customAlertDialog = new AlertDialog.Builder(getActivity());

                //get custom view
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The dialog view is inflated again on every Customize. The customView field is
                // replaced, and the listeners below use this new instance.
                customView = inflater.inflate(R.layout.custom_interval_dialog, null);

                //get custom view components
                final Spinner rInterval = (Spinner) customView.findViewById(R.id.spRepeatInterval);
                String arr[] = getResources().getStringArray(R.array.select_custom_event_repeat_interval);
                ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, arr);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                rInterval.setAdapter(adapter);

                final RadioButton rbSpecConditions = (RadioButton) customView.findViewById(R.id.rbCustomDaysInWeek);
                final RadioButton rbRepeatInterval = (RadioButton) customView.findViewById(R.id.rbCustomInterval);
                final RadioButton rbMonthlyRepeats = (RadioButton) customView.findViewById(R.id.rbCustomDaysInMonth);
                final RadioButton rbMonthlyDateRange = (RadioButton) customView.findViewById(R.id.rbCustomDateRange);

                final RelativeLayout rlCustomType = (RelativeLayout) customView.findViewById(R.id.rlSelectCustomType);
                final RelativeLayout rlCustomInterval = (RelativeLayout) customView.findViewById(R.id.rlSelectInterval);
                final TableLayout rlSpecConditions = (TableLayout) customView.findViewById(R.id.tlSelectDaysOfWeek);
                final RelativeLayout rlMonthlyRepeats = (RelativeLayout) customView.findViewById(R.id.rlSelectMonthlyDays);
                final RelativeLayout rlMonthlyDateRange = (RelativeLayout) customView.findViewById(R.id.rlSelectMonthlyDateRange);

                final TextView nextText = (TextView) customView.findViewById(R.id.tvTextNext);

                final TextView intervalUnitLabel = (TextView) customView.findViewById(R.id.tvCustomInterval);
                final EditText intervalPeriod = (EditText) customView.findViewById(R.id.etCustomIntervalPeriod);

                final TextView customStartDate = (TextView) customView.findViewById(R.id.tvCustomStartDate);
                final TextView customStartTime = (TextView) customView.findViewById(R.id.tvCustomReminderTime);

                // Weekday and month-day panels start hidden, and the checked radio option reveals
                // its own panel.
                rlSpecConditions.setVisibility(View.GONE);
                rlMonthlyRepeats.setVisibility(View.GONE);

                final TextView selectedDaysLabel = (TextView) customView.findViewById(R.id.tvSelectedDays);

                // The default period is 2 until a saved interval or a radio choice overrides it.
                intervalPeriod.setText(String.valueOf(2));

                // Each radio listener clears the lists of the other custom kinds, so at most one
                // of selectedDays, monthDayRepeats and dateList holds entries at a time.
                rbSpecConditions.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            monthDayRepeats.clear();
                            dateList.clear();
                            repeatInterval = 1;
                            rlSpecConditions.setVisibility(View.VISIBLE);
                            rlCustomInterval.setVisibility(View.GONE);
                            rlMonthlyRepeats.setVisibility(View.GONE);
                            rlMonthlyDateRange.setVisibility(View.GONE);
                            // Checkbox states are read before deciding between showing the saved
                            // days and the default days.
                            selectedDays = collectWeekDays(EventEditFragment.this, customView, selectedDaysLabel);

                            if (selectedDays.size() > 0) {
                                showWeeklyDaysSelection(EventEditFragment.this, customView, selectedDays);
                            } else {
                                showDefaultWeeklyDays(EventEditFragment.this, customView, selectedDaysLabel);
                            }
                            selectedDaysLabel.setVisibility(View.VISIBLE);
                        }
                    }
                });

                rbRepeatInterval.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            selectedDays.clear();
                            monthDayRepeats.clear();
                            dateList.clear();
                            // A plain custom interval starts at 2, because 1 is what the preset
                            // choices use.
                            repeatInterval = 2;
                            intervalPeriod.setText(String.valueOf(2));
                            rlCustomInterval.setVisibility(View.VISIBLE);
                            rlSpecConditions.setVisibility(View.GONE);
                            rlMonthlyRepeats.setVisibility(View.GONE);
                            rlMonthlyDateRange.setVisibility(View.GONE);
                            selectedDaysLabel.setText("");
                        }
                    }
                });

                rbMonthlyRepeats.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            selectedDays.clear();
                            dateList.clear();
                            repeatInterval = 1;
                            rlCustomInterval.setVisibility(View.GONE);
                            rlSpecConditions.setVisibility(View.GONE);
                            rlMonthlyRepeats.setVisibility(View.VISIBLE);
                            rlMonthlyDateRange.setVisibility(View.GONE);
                            // If days were already ticked, they are shown with itemId. Otherwise
                            // the default month days are shown.
                            monthDayRepeats = collectMonthDays(EventEditFragment.this, customView, selectedDaysLabel);

                            if (monthDayRepeats.size() > 0) {
                                showMonthlyDaysSelection(EventEditFragment.this, customView, monthDayRepeats, itemId);
                            } else {
                                showDefaultMonthlyDays(EventEditFragment.this, customView, selectedDaysLabel);
                            }
                            selectedDaysLabel.setVisibility(View.VISIBLE);
                        }
                    }
                });

                rbMonthlyDateRange.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            nextText.setText(getActivity().getResources().getString(R.string.custom_event_dr_text));
                            selectedDays.clear();
                            monthDayRepeats.clear();
                            repeatInterval = 1;
                            rlCustomInterval.setVisibility(View.GONE);
                            rlSpecConditions.setVisibility(View.GONE);
                            rlMonthlyRepeats.setVisibility(View.GONE);
                            rlMonthlyDateRange.setVisibility(View.VISIBLE);

                            int day = startCalendar.get(Calendar.DAY_OF_MONTH);
                            int month = startCalendar.get(Calendar.MONTH);
                            int year = startCalendar.get(Calendar.YEAR);
                            int hour = startCalendar.get(Calendar.HOUR_OF_DAY);
                            int minute = startCalendar.get(Calendar.MINUTE);

                            // Calendar.MONTH is zero-based, so month index 2 becomes 3 here. Day
                            // and month are not padded before formatIsoDate.
                            startDate = year + "-" + (month + 1) + "-" + day;

                            startDate = getDateFormatter(EventEditFragment.this).formatIsoDate(startDate);

                            // Hour and minute are not padded, so 9:05 arrives as "9:5" before
                            // normalizeTime.
                            startTime = hour + ":" + minute;
                            startTime = getDateFormatter(EventEditFragment.this).normalizeTime(startTime);
                            // The value 2 is later passed to notifyConfig.setRangeType when Done
                            // is pressed with a date range.
                            customInterval = 2;

                            if (dateList.size() > 0) {
                                scheduleDateRanges(EventEditFragment.this);
                            } else {
                                scheduleSingleDate(EventEditFragment.this);
                            }
                            selectedDaysLabel.setVisibility(View.VISIBLE);
                        }
                    }
                });

                // Checkboxes and repeat controls are wired before the state is restored below, so
                // restored selections go through the same handlers.
                bindWeekdayCheckboxes(EventEditFragment.this);

                bindRepeatControls(EventEditFragment.this);

                refreshRepeatSummary();

                // This restores the dialog from the current state. An interval above 1 means a
                // plain every-N repeat. Otherwise whichever selection list is non-empty decides
                // the mode, which relies on the radio listeners keeping at most one list filled.
                if (repeatInterval > 1) {
                    selectedDaysLabel.setVisibility(View.GONE);
                    intervalPeriod.setText(String.valueOf(repeatInterval));

                    // These indexes must match the order of select_custom_event_repeat_interval.
                    // Only these four modes are mapped here.
                    if (repeatMode.equals("Daily")) {
                        rInterval.setSelection(0);
                    } else if (repeatMode.equals("Weekly")) {
                        rInterval.setSelection(1);
                    } else if (repeatMode.equals("Monthly")) {
                        rInterval.setSelection(2);
                    } else if (repeatMode.equals("Yearly")) {
                        rInterval.setSelection(3);
                    }
                } else {

                    if (selectedDays.size() > 0) {
                        selectedDaysLabel.setVisibility(View.VISIBLE);
                        rInterval.setSelection(1);

                    } else if (monthDayRepeats.size() > 0) {
                        selectedDaysLabel.setVisibility(View.VISIBLE);
                        rInterval.setSelection(2);

                    } else if (dateList.size() > 0) {
                        selectedDaysLabel.setVisibility(View.VISIBLE);
                        rInterval.setSelection(2);

                    } else {
                        intervalPeriod.setText(String.valueOf(2));
                        selectedDaysLabel.setVisibility(View.GONE);
                    }
                }

                // The listener is attached after the selection above is set. Spinner still reports
                // its selection once laid out, so this also runs for the restored mode when the
                // dialog opens.
                rInterval.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The selected item is compared with English literals, unlike the popup
                        // choice, which is delocalized first.
                        if (rInterval.getSelectedItem().equals("Hourly")) {

                            intervalUnit = "Hours";
                            intervalUnitLabel.setText("Hours");
                            intervalPeriod.setText(String.valueOf(repeatInterval));
                            rbSpecConditions.setVisibility(View.GONE);
                            rbMonthlyRepeats.setVisibility(View.GONE);
                            rbMonthlyDateRange.setVisibility(View.GONE);
                            rbRepeatInterval.setVisibility(View.VISIBLE);
                            selectedDaysLabel.setText("");

                        } else if (rInterval.getSelectedItem().equals("Daily")) {

                            intervalUnit = "Days";
                            intervalUnitLabel.setText("Days");
                            intervalPeriod.setText(String.valueOf(repeatInterval));
                            rbSpecConditions.setVisibility(View.GONE);
                            rbMonthlyRepeats.setVisibility(View.GONE);
                            rbMonthlyDateRange.setVisibility(View.GONE);
                            rbRepeatInterval.setVisibility(View.VISIBLE);
                            selectedDaysLabel.setText("");

                        } else if (rInterval.getSelectedItem().equals("Weekly")) {

                            intervalUnit = "Weeks";
                            intervalUnitLabel.setText("Weeks");
                            rbSpecConditions.setVisibility(View.VISIBLE);
                            rbMonthlyRepeats.setVisibility(View.GONE);
                            rbMonthlyDateRange.setVisibility(View.GONE);
                            rbRepeatInterval.setVisibility(View.VISIBLE);

                            if (selectedDays.size() > 0) {
                                showWeeklyDaysSelection(EventEditFragment.this, customView, selectedDays);
                            } else {
                                // With no weekdays saved, a saved interval above 1 is shown in
                                // place of the default day selection.
                                if (repeatInterval > 1) {
                                    intervalPeriod.setText(String.valueOf(repeatInterval));
                                } else {
                                    showDefaultWeeklyDays(EventEditFragment.this, customView, selectedDaysLabel);
                                }
                            }


                        } else if (rInterval.getSelectedItem().equals("Monthly")) {

                            intervalUnit = "Months";

                            intervalUnitLabel.setText("Months");
                            rbSpecConditions.setVisibility(View.GONE);
                            rbMonthlyRepeats.setVisibility(View.VISIBLE);
                            rbMonthlyDateRange.setVisibility(View.VISIBLE);
                            rbRepeatInterval.setVisibility(View.VISIBLE);

                            if (monthDayRepeats.size() > 0) {

                                showMonthlyDaysSelection(EventEditFragment.this, customView, monthDayRepeats, itemId);

                            } else if (dateList.size() > 0) {

                                scheduleDateRanges(EventEditFragment.this);

                            } else {

                                if (repeatInterval > 1) {
                                    intervalPeriod.setText(String.valueOf(repeatInterval));
                                } else {
                                    showDefaultMonthlyDays(EventEditFragment.this, customView, selectedDaysLabel);

                                }
                            }


                        } else if (rInterval.getSelectedItem().equals("Yearly")) {

                            intervalUnit = "Years";
                            intervalUnitLabel.setText("Years");
                            intervalPeriod.setText(String.valueOf(repeatInterval));
                            rbSpecConditions.setVisibility(View.GONE);
                            rbMonthlyRepeats.setVisibility(View.GONE);
                            rbMonthlyDateRange.setVisibility(View.GONE);
                            rbRepeatInterval.setVisibility(View.VISIBLE);
                            selectedDaysLabel.setText("");

                        }


                        // setChecked fires the radio listeners above only when the state actually
                        // changes. A newly checked option clears the other selection lists and
                        // resets repeatInterval, so this block runs after the visibility changes
                        // above.
                        if (rInterval.getSelectedItem().equals("Weekly")) {
                            rlCustomType.setVisibility(View.VISIBLE);

                            if (selectedDays.size() > 0) {
                                rbSpecConditions.setChecked(true);
                            } else {
                                rbRepeatInterval.setChecked(true);
                            }

                        } else if (rInterval.getSelectedItem().equals("Monthly")) {

                            rlCustomType.setVisibility(View.VISIBLE);

                            if (monthDayRepeats.size() > 0) {
                                rbMonthlyRepeats.setChecked(true);
                            } else if (dateList.size() > 0) {
                                rbMonthlyDateRange.setChecked(true);
                            } else if (repeatInterval > 1) {
                                rbRepeatInterval.setChecked(true);
                            }

                        } else {
                            // Hourly, Daily and Yearly offer only a plain interval, so the
                            // interval option is always checked for them.
                            rbRepeatInterval.setChecked(true);
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });


                TextView pSpText = new TextView(getActivity());
                pSpText.setText(R.string.custom_interval_event_title);
                pSpText.setGravity(Gravity.CENTER);
                // setTextSize with a single float uses scaled pixels, while setPadding takes raw
                // pixels.
                pSpText.setTextSize(18);
                pSpText.setPadding(30,30,30,30);

                getStyler(EventEditFragment.this).applyAccentShadeBackground(getActivity(), pSpText);
                pSpText.setTextColor(Color.WHITE);

                // Without an app font, the title keeps its current typeface and only becomes bold.
                Typeface font = app.getFontTypeface();
                if (font!= null){
                    pSpText.setTypeface(font, Typeface.BOLD);
                }else{
                    pSpText.setTypeface(pSpText.getTypeface(), Typeface.BOLD);
                }

                customAlertDialog.setView(customView);
                customAlertDialog.setCustomTitle(pSpText);

                customAlertDialog.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only empty text is caught here. Integer.parseInt throws
                        // NumberFormatException for anything that is not an int, such as a value
                        // above 2147483647.
                        if (!intervalPeriod.getText().toString().equals("")) {

                            repeatInterval = Integer.parseInt(intervalPeriod.getText().toString());

                            if (rbSpecConditions.isChecked()) {

                                selectedDays = collectWeekDays(EventEditFragment.this, customView, selectedDaysLabel);
                                repeatInterval2 = 2;
                                // A weekday selection stores its own interval of 1 and overrides
                                // the number typed in the period field. As a result, the branch
                                // below that needs repeatInterval above 1 hides alarmText.
                                repeatInterval = 1;
                                notifyConfig.setInterval(1);
                                notifyConfig.setWeekDays(selectedDays);
                                if (selectedDays.size() == 0) {
                                    String msgText = getActivity().getResources().getString(R.string.custom_weekly_warning);
                                    dialogHelper.showTimedToast(getActivity(), msgText, 4000L);
                                }

                            } else if (rbMonthlyRepeats.isChecked()) {

                                monthDayRepeats = collectMonthDays(EventEditFragment.this, customView, selectedDaysLabel);
                                repeatInterval = 1;
                                repeatInterval2 = 3;
                                notifyConfig.setInterval(1);
                                notifyConfig.setMonthDays(monthDayRepeats);
                                notifyConfig.setMonthDayIndex(itemId);

                                // The empty selection is still stored in notifyConfig. Only a
                                // warning toast follows.
                                if (monthDayRepeats.size() == 0) {

                                    String msgText = getActivity().getResources().getString(R.string.custom_monthly_warning);
                                    dialogHelper.showTimedToast(getActivity(), msgText, 4000L);
                                }

                            } else if (rbMonthlyDateRange.isChecked()) {

                                dateList = collectDateRanges(EventEditFragment.this);
                                repeatInterval = 1;
                                repeatInterval2 = 4;
                                notifyConfig.setInterval(1);

                                ArrayList<Integer> conditions = new ArrayList<Integer>();

                                for (int i = 0; i < dateList.size(); i++) {
                                    // Each range date is reduced to its day of month, so a date on
                                    // the 15th adds the number 15.
                                    conditions.add(Integer.parseInt(getDateFormatter(EventEditFragment.this).toDayOfMonth((String) dateList.get(i))));
                                }

                                notifyConfig.setRangeDays(conditions);
                                notifyConfig.setRangeType(customInterval);

                                if (dateList.size() == 0) {

                                    String msgText = getActivity().getResources().getString(R.string.custom_daterange_warning);
                                    dialogHelper.showTimedToast(getActivity(), msgText, 4000L);
                                }
                            }

                            // An interval of 0 is rejected and reset to 1, and applyCustomInterval
                            // is not called.
                            if (repeatInterval != 0) {

                                applyCustomInterval(EventEditFragment.this, intervalUnit, startDateTime, repeatInterval);
                                dialog.dismiss();
                            } else {
                                String msgText = getActivity().getResources().getString(R.string.custom_interval_warning);
                                dialogHelper.showTimedToast(getActivity(), msgText, 3000L);
                                repeatInterval = 1;
                            }
                        } else {

                            String msgText = getActivity().getResources().getString(R.string.custom_interval_not_entered);
                            dialogHelper.showTimedToast(getActivity(), msgText, 3000L);
                            repeatInterval = 1;
                        }

                        updateRepeatSummary(EventEditFragment.this);

                        // Only a plain interval above 1 gets the summary label, for example 3 with
                        // "Weeks".
                        if (repeatInterval > 1) {
                            alarmText.setVisibility(View.VISIBLE);

                            // This runs after applyCustomInterval, so the plain interval is the
                            // last value written to notifyConfig.
                            notifyConfig.setInterval(repeatInterval);
                            String customEvent = getString(R.string.custom_event_interval_text, repeatInterval, intervalUnit);
                            customDateLabel.setText(customEvent);

                        } else {
                            alarmText.setText("");
                            alarmText.setVisibility(View.GONE);
                        }

                        hasPendingChanges(EventEditFragment.this);
                    }
                });
                customAlertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Cancel discards every custom selection and falls back to Daily with
                        // interval 1. The popup label shows the localized form of "Daily".
                        selectedDays.clear();
                        monthDayRepeats.clear();
                        dateList.clear();
                        repeatInterval = 1;
                        repeatMode = "Daily";
                        notifyConfig.setInterval(1);
                        endDateView.setText(dialogHelper.localizeInterval(getActivity(),repeatMode));
                        repeatInterval2 = 1;
                        dialog.dismiss();
                    }
                });

                AlertDialog dlg = customAlertDialog.create();
                dlg.show();


            } else {

                // Without a start date and time, a preset choice changes nothing except
                // repeatInterval2.
                if (startDateTime != null) {
                    alarmText.setText("");
                    alarmText.setVisibility(View.GONE);
                    selectedDays.clear();
                    monthDayRepeats.clear();
                    dateList.clear();
                    repeatInterval = 1;
                    notifyConfig.setInterval(1);

                    applyPresetInterval(EventEditFragment.this, selected , startDateTime);
                }

            }
            // The popup closes in both branches. The custom dialog stays open on its own.
            intervalPopup.dismiss();
        }
    }

    // Handles a choice from the repeat-end popup.
    private class EndOptionClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            selectedEndOption = parent.getItemAtPosition(position).toString();

            // End options are matched against the localized resource strings rather than
            // delocalized text.
            if (selectedEndOption.equals(getActivity().getResources().getString(R.string.till_date))){

                int day = startCalendar.get(Calendar.DAY_OF_MONTH);
                int month = startCalendar.get(Calendar.MONTH);
                int year =  startCalendar.get(Calendar.YEAR);

                // The picker opens on the event's start date. DatePickerDialog also takes a
                // zero-based month, so no adjustment is needed.
                DatePickerDialog datePickerDialog =new DatePickerDialog(getActivity(), getDateSetListener(EventEditFragment.this), year, month, day);

                datePickerDialog.setOnDismissListener(getDismissListener3(EventEditFragment.this));

                datePickerDialog.show();

            }else if (selectedEndOption.equals(getActivity().getResources().getString(R.string.till_num_event_occurrences))){

                // The occurrence count field is shown and the until-date text is hidden.
                repeatType = "Occurrences";

                // The count defaults to 2 when the field is empty or the stored model has no
                // count.
                if (occurrencesInput.getText().toString().equals("") || calendarInfo.getOccurrenceCount() == 0)
                {
                    occurrencesInput.setText(String.valueOf(2));
                }
                occurrencesInput.setVisibility(View.VISIBLE);
                untilDateText.setVisibility(View.GONE);
                endDateOptionsText.setText(getString(R.string.for_event_occur));
                occurrencesLabel.setVisibility(View.VISIBLE);
            }else {
                occurrencesInput.setVisibility(View.GONE);
                occurrencesLabel.setVisibility(View.GONE);
                // Any option other than the two above means the event repeats without an end.
                repeatType = "Forever";
                endDateOptionsText.setText(selectedEndOption);
                untilDateText.setText(selectedEndOption);
                untilDateText.setVisibility(View.VISIBLE);
            }
            endDatePopup.dismiss();
        }
    }

}
