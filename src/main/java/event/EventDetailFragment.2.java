package event;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListPopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;

import app.helper.AppHelper;
import helper.DateFormatter;
import model.Attendee;
import model.EventModel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Edit screen for one event, covering its start and end date and time, its repeat rules, its
 * reminders and its invitees. It handles clicks and focus changes for its views.
 */
public class EventDetailFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener {
    ImageButton addInviteeButton;
    View customNotifView;
    Calendar customNotifCalendar;
    Calendar notifyCalendar;
    EditText titleInput;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    View rootView;
    EditText occurrencesInput;
    ListPopupWindow intervalPopup;
    ListPopupWindow endDatePopup;
    RelativeLayout startDateRow;
    RelativeLayout startTimeRow;
    RelativeLayout endDateRow;
    ImageButton saveButton;
    RelativeLayout repeatRow;
    ImageButton copyButton;
    FrameLayout adContainer;
    ImageButton removeButton;
    Toolbar toolbar;
    // Holds the "time_format" setting (24 hour view when true)
    SharedPreferences preferences;
    ImageButton cancelButton;
    RemindNoteApp app;
    ImageButton moreButton;
    ImageButton startDateButton;
    ImageButton startTimeButton;
    ImageButton endDateButton;
    ImageButton endTimeButton;
    String eventTitle;
    AppHelper dialogHelper;
    String startDate;
    String startTime;
    String repeatSummary;
    private DateFormatter formatter;
    String startDateTime;
    String endDate;
    View customView;
    String endTime;
    AdManagerAdView adView;
    String endDateTime;
    int itemId;
    String eventLocation;
    TextView startDateText;
    TextView endDateText;
    TextView startTimeText;
    TextView endTimeText;
    TextView customDateLabel;
    ArrayList dayList;
    List notificationViews = new ArrayList<>();
    Calendar startCalendar = Calendar.getInstance();
    Calendar endCalendar = Calendar.getInstance();
    ArrayList reminderList = new ArrayList<>();
    ArrayList attendees = new ArrayList<>();
    /**
     * Starts as "On Date" until the user picks another way to end the repeat.
     */
    String repeatEndOption = "On Date";
    int repeatType = 0;
    int repeatEndType = 0;
    int occurrenceCount = 0;
    /**
     * These hold reminder offsets in minutes before the reference time, as converted in
     * showNotificationDialog.
     */
    int notificationMinutes = 0;
    long selectedTimeMillis = 0L;
    boolean isNewEvent = true;
    int repeatInterval = 1;
    String calendarId = null;
    String calendarName = null;
    ArrayList selectedDays = new ArrayList<>();
    ArrayList monthDayRepeats = new ArrayList<>();
    ArrayList dateList = new ArrayList<>();
    int customInterval = 0;
    EventModel calendarInfo;
    // 1 = notification, 2 = email
    int defaultNotifyType;
    int defaultNotifyMinutes;
    Calendar reminderCalendar;
    private DatePickerDialog.OnDateSetListener startDateListener;
    private TimePickerDialog.OnTimeSetListener startTimeListener;
    private DatePickerDialog.OnDateSetListener endDateListener;
    private TimePickerDialog.OnTimeSetListener endTimeListener;
    private DatePickerDialog.OnDateSetListener dateListener;
    private DialogInterface.OnCancelListener cancelListener;
    private DialogInterface.OnDismissListener dismissListener;

    private void updateSummaryViews() {
        TextView tvStartDate = customView.findViewById(R.id.tvCustomStartDate);
        TextView tvSelecDays = customView.findViewById(R.id.tvSelectedDays);
        TextView tvRemTime = customView.findViewById(R.id.tvCustomReminderTime);
        customDateLabel.setText(formatter.formatDateWithPreference(startDate, getActivity()));
        customDateLabel.setText(formatter.formatTimePreference(startTime, getActivity()));
        tvStartDate.setText(getString(R.string.dr_event_startday_text,
                formatter.parseCalendar(startDateTime).get(Calendar.DAY_OF_MONTH)));
        tvRemTime.setText(formatter.formatTimePreference(startTime, getActivity()));
        tvSelecDays.setText(getString(R.string.dr_event_selected_days_text,
                formatter.formatDateWithPreference(startDate, getActivity()),
                customInterval,
                formatter.formatTimePreference(startTime, getActivity())));

        // clear() empties the list object the field held until now, then the field is pointed at
        // the list from getDateRange.
        dateList.clear();
        dateList = getDateRange();
    }

    private void showEndDatePicker() {
        int date = endCalendar.get(Calendar.DAY_OF_MONTH);
        int month = endCalendar.get(Calendar.MONTH);
        int year = endCalendar.get(Calendar.YEAR);
        new DatePickerDialog(getActivity(), endDateListener, year, month, date).show();
    }

    private void setEndDateTime(Calendar _calendar) {
        // This adds 30 minutes to the caller's Calendar itself, so the caller sees the shifted
        // time afterwards. Every value below is read after the shift, so 23:45 becomes 00:15 and
        // the end date rolls to the next day.
        _calendar.add(Calendar.MINUTE, 30);
        setEndDate(_calendar.get(Calendar.YEAR),
                _calendar.get(Calendar.MONTH),
                _calendar.get(Calendar.DAY_OF_MONTH));
        setEndTime(_calendar.get(Calendar.HOUR_OF_DAY), _calendar.get(Calendar.MINUTE));

        // Calendar.MONTH counts from 0, hence the +1, and no part is zero-padded: month index 2,
        // day 5 gives "-3-5" at the end, before formatIsoDate rewrites it.
        endDate = _calendar.get(Calendar.YEAR) + "-" + (_calendar.get(Calendar.MONTH) + 1) + "-" + _calendar.get(Calendar.DAY_OF_MONTH);
        endDate = formatter.formatIsoDate(endDate);

        // Minutes are not padded here either, so 9:05 is built as "9:5" and relies on
        // normalizeTime to reshape it.
        endTime = _calendar.get(Calendar.HOUR_OF_DAY) + ":" + _calendar.get(Calendar.MINUTE);
        endTime = formatter.normalizeTime(endTime);

        // The date and time parts are joined with one space; this is the shape later parsed back
        // as the end date-time.
        endDateTime = endDate + " " + endTime;

        endDateText.setText(formatter.formatDateWithPreference(endDate, getActivity()));
        endTimeText.setText(formatter.formatTimePreference(endTime, getActivity()));
    }

    private void showEndTimePicker() {
        int hour = endCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = endCalendar.get(Calendar.MINUTE);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        boolean is24HourView = preferences.getBoolean("time_format", false);

        // The "time_format" preference defaults to false, which means a 12-hour picker with AM/PM.
        if (is24HourView)
            new TimePickerDialog(getActivity(), endTimeListener, hour, minute, true).show();
        else
            new TimePickerDialog(getActivity(), endTimeListener, hour, minute, false).show();
    }

    private void createLayoutListener() {
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                // r will be populated with the coordinates of the area that is still visible.
                rootView.getWindowVisibleDisplayFrame(r);

                // The gap between the root view's height and the bottom of the visible frame grows
                // when something covers the bottom of the window, such as the soft keyboard. For
                // example, a height of 1920 and r.bottom of 1200 give a heightDiff of 720, which
                // decides whether the ad shows.
                int heightView = rootView.getRootView().getHeight();
                int heightDiff = heightView - r.bottom;

                dialogHelper.toggleAdVisibility(heightDiff, heightView, new AdManagerAdView[]{adView});
            }
        };
    }

    private void bindRepeatListeners() {
        final CheckBox firstCheck = customView.findViewById(R.id.cbFirstOccurence),
                secondCheck = customView.findViewById(R.id.cbSecondOccurence),
                thridCheck = customView.findViewById(R.id.cbThirdOccurence),
                fourthCheck = customView.findViewById(R.id.cbFourthOccurence);
        RadioButton monday = customView.findViewById(R.id.rbMon),
                tuesday = customView.findViewById(R.id.rbTue),
                wednesday = customView.findViewById(R.id.rbWed),
                thursday = customView.findViewById(R.id.rbThu),
                friday = customView.findViewById(R.id.rbFri),
                saturday = customView.findViewById(R.id.rbSat),
                sunday = customView.findViewById(R.id.rbSun);
        final TextView selectedDays = customView.findViewById(R.id.tvSelectedDays);

        // Each of the four occurrence boxes recomputes monthDayRepeats from all current checks and
        // replaces the previous list.
        firstCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                monthDayRepeats = collectMonthDays(EventDetailFragment.this, customView, selectedDays);
            }
        });

        secondCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                monthDayRepeats = collectMonthDays(EventDetailFragment.this, customView, selectedDays);
            }
        });

        thridCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                monthDayRepeats = collectMonthDays(EventDetailFragment.this, customView, selectedDays);
            }
        });

        fourthCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                monthDayRepeats = collectMonthDays(EventDetailFragment.this, customView, selectedDays);
            }
        });

        // The radio buttons use click listeners, not checked-change listeners, so tapping the day
        // that is already selected still runs the recompute.
        monday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // itemId holds a Calendar day constant (SUNDAY = 1 … SATURDAY = 7), and it is set
                // before the recompute on every day button.
                itemId = Calendar.MONDAY;
                monthDayRepeats = collectMonthDays(EventDetailFragment.this, customView, selectedDays);
            }
        });

        tuesday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemId = Calendar.TUESDAY;
                monthDayRepeats = collectMonthDays(EventDetailFragment.this, customView, selectedDays);
            }
        });

        wednesday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemId = Calendar.WEDNESDAY;
                monthDayRepeats = collectMonthDays(EventDetailFragment.this, customView, selectedDays);
            }
        });

        thursday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemId = Calendar.THURSDAY;
                monthDayRepeats = collectMonthDays(EventDetailFragment.this, customView, selectedDays);
            }
        });

        friday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemId = Calendar.FRIDAY;
                monthDayRepeats = collectMonthDays(EventDetailFragment.this, customView, selectedDays);
            }
        });

        saturday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemId = Calendar.SATURDAY;
                monthDayRepeats = collectMonthDays(EventDetailFragment.this, customView, selectedDays);
            }
        });

        sunday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemId = Calendar.SUNDAY;
                monthDayRepeats = collectMonthDays(EventDetailFragment.this, customView, selectedDays);
            }
        });
    }

    private void bindWeekdayCheckboxesView() {
        final CheckBox satBtn = customView.findViewById(R.id.cbSat),
                sunBtn = customView.findViewById(R.id.cbSun),
                monBtn = customView.findViewById(R.id.cbMon),
                tueBtn = customView.findViewById(R.id.cbTue),
                wedBtn = customView.findViewById(R.id.cbWed),
                thuBtn = customView.findViewById(R.id.cbThu),
                friBtn = customView.findViewById(R.id.cbFri);
        final TextView selectedDays = customView.findViewById(R.id.tvSelectedDays);

        // Each box rebuilds the whole weekday list from the current view state rather than adding
        // or removing one day, so the result does not depend on the order of clicks.
        sunBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The local TextView named selectedDays hides the field of the same name, so the
                // field has to be reached through EventDetailFragment.this.
                EventDetailFragment.this.selectedDays = collectWeekDays(EventDetailFragment.this, customView, selectedDays);
            }
        });

        monBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EventDetailFragment.this.selectedDays = collectWeekDays(EventDetailFragment.this, customView, selectedDays);
            }
        });

        tueBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EventDetailFragment.this.selectedDays = collectWeekDays(EventDetailFragment.this, customView, selectedDays);
            }
        });

        wedBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EventDetailFragment.this.selectedDays = collectWeekDays(EventDetailFragment.this, customView, selectedDays);
            }
        });

        thuBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EventDetailFragment.this.selectedDays = collectWeekDays(EventDetailFragment.this, customView, selectedDays);
            }
        });

        friBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EventDetailFragment.this.selectedDays = collectWeekDays(EventDetailFragment.this, customView, selectedDays);
            }
        });

        satBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EventDetailFragment.this.selectedDays = collectWeekDays(EventDetailFragment.this, customView, selectedDays);
            }
        });
    }

    private void loadReminders() {
        // This replaces the attendees field with calendarInfo's list, so calendarInfo must be set
        // first. It adds one invitee row per attendee email, and an empty list adds none.
        attendees = calendarInfo.getAttendees();
        for (int i = 0; i < attendees.size(); i++) addInviteeRow(((Attendee) attendees.get(i)).getEmail());
    }

    private void showNotificationDialog(final int num) {
        notifyCalendar = Calendar.getInstance();
        customNotifCalendar = Calendar.getInstance();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.mipmap.ic_launcher).setTitle(R.string.add_notification_to_event);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        customNotifView = inflater.inflate(R.layout.add_custom_notifications_dialog, null);

        final EditText intervalInput = customNotifView.findViewById(R.id.etIntervalNumber);
        // It starts at 10 and the text is selected, so typing replaces the default instead of
        // appending to it.
        intervalInput.setText(String.valueOf(10));
        intervalInput.selectAll();

        final RadioButton minutes = customNotifView.findViewById(R.id.rbMinutes),
                hours = customNotifView.findViewById(R.id.rbHours),
                onDate = customNotifView.findViewById(R.id.rbOnDay),
                days = customNotifView.findViewById(R.id.rbDays),
                weeks = customNotifView.findViewById(R.id.rbWeeks);
        RadioButton rbNotif = customNotifView.findViewById(R.id.rbNotification);
        RadioButton rbEmail = customNotifView.findViewById(R.id.rbEmail);

        // Instatiate the button for custom notification and time
        final TextView customNotifTime = customNotifView.findViewById(R.id.tvCustomNotifTime);
        ImageButton showPicker = customNotifView.findViewById(R.id.ibSelectCustomNotifTime);

        onDate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking "on date" forces the offset to 0 and hides the field. Unchecking puts
                // back the default of 10.
                if (isChecked) {
                    intervalInput.setText("0");
                    intervalInput.setVisibility(View.GONE);
                } else {
                    intervalInput.setText("10");
                    intervalInput.setVisibility(View.VISIBLE);
                }
            }
        });

        // Every time the dialog opens, the type is reset to notification, whatever was chosen last
        // time.
        defaultNotifyType = 1;
        // Notification type: 1 = notification, 2 = email
        rbNotif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultNotifyType = 1;
            }
        });

        rbEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultNotifyType = 2;
            }
        });

        // num == 1 is the day-based mode. Minutes and hours are hidden, "on date" and the custom
        // time picker are shown, and days is the default. Any other num offers minutes and hours,
        // with minutes as the default.
        if (num == 1) {
            customNotifTime.setVisibility(View.VISIBLE);
            showPicker.setVisibility(View.VISIBLE);
            minutes.setVisibility(View.GONE);
            hours.setVisibility(View.GONE);
            onDate.setVisibility(View.VISIBLE);
            days.setChecked(true);
        } else {
            customNotifTime.setVisibility(View.GONE);
            showPicker.setVisibility(View.GONE);
            minutes.setVisibility(View.VISIBLE);
            hours.setVisibility(View.VISIBLE);
            onDate.setVisibility(View.GONE);
            minutes.setChecked(true);
        }

        // This sets notifyCalendar to the start of today, 00:00:00.000.
        notifyCalendar.set(Calendar.HOUR_OF_DAY, notifyCalendar.getMinimum(Calendar.HOUR_OF_DAY));
        notifyCalendar.set(Calendar.MINUTE, notifyCalendar.getMinimum(Calendar.MINUTE));
        notifyCalendar.set(Calendar.SECOND, notifyCalendar.getMinimum(Calendar.SECOND));
        notifyCalendar.set(Calendar.MILLISECOND, notifyCalendar.getMinimum(Calendar.MILLISECOND));
        // The custom notification time defaults to today at 09:00:00.000.
        customNotifCalendar.set(Calendar.HOUR_OF_DAY, 9);
        customNotifCalendar.set(Calendar.MINUTE, notifyCalendar.getMinimum(Calendar.MINUTE));
        customNotifCalendar.set(Calendar.SECOND, notifyCalendar.getMinimum(Calendar.SECOND));
        customNotifCalendar.set(Calendar.MILLISECOND, notifyCalendar.getMinimum(Calendar.MILLISECOND));
        builder.setView(customNotifView);
        builder.setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty entry shows a toast and changes nothing. Text that is not an int makes
                // parseInt throw NumberFormatException, and so does a number past 2147483647.
                String intervalText = intervalInput.getText().toString().trim();

                if (intervalText != null && !intervalText.equals("")) {
                    // The reminder calendar is cut back to midnight of its day before
                    // updateInterval runs.
                    reminderCalendar.set(Calendar.HOUR_OF_DAY, 0);
                    reminderCalendar.set(Calendar.MINUTE, 0);
                    reminderCalendar.set(Calendar.SECOND, 0);
                    reminderCalendar.set(Calendar.MILLISECOND, 0);

                    int interval = Integer.parseInt(intervalText);

                    // With "on date" checked the field was forced to "0" and hidden, so the offset
                    // stored here is 0.
                    if (onDate.isChecked()) {
                        defaultNotifyMinutes = interval;
                    } else if (interval == 0) {
                        dialogHelper.showTimedToast(getActivity(), getActivity().getResources().getString(R.string.empty_val), 3000L);
                    } else if (minutes.isChecked()) {
                        defaultNotifyMinutes = interval;
                        // The offset is taken back from today at 9:00. For example, 2 days gives
                        // 9:00 two days earlier, and 1 week gives 7 days earlier.
                        customNotifCalendar.add(Calendar.MINUTE, -interval);
                    } else if (hours.isChecked()) {
                        // All units are turned into minutes: hours times 60, days times 1440,
                        // weeks times 10080. For example, 2 days gives 2880. Weeks overflow int
                        // above 213044.
                        defaultNotifyMinutes = interval * 60;
                        customNotifCalendar.add(Calendar.HOUR_OF_DAY, -interval);
                    } else if (days.isChecked()) {
                        defaultNotifyMinutes = interval * 1440;
                        customNotifCalendar.add(Calendar.DAY_OF_MONTH, -interval);
                    } else if (weeks.isChecked()) {
                        defaultNotifyMinutes = interval * 10080;
                        customNotifCalendar.add(Calendar.WEEK_OF_YEAR, -interval);
                    }

                    updateInterval(EventDetailFragment.this, num);

                } else
                    dialogHelper.showTimedToast(getActivity(), getActivity().getResources().getString(R.string.empty_val), 3000L);
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling puts the type back to notification, so a choice of email in a
                // dismissed dialog does not carry over.
                defaultNotifyType = 1;
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
        dialogHelper.styleDialog(dialog, getActivity(), false);

        // These listeners are attached only in day-based mode, the only mode in which these
        // controls are visible.
        if (num == 1) {
            customNotifTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTimePicker(EventDetailFragment.this);
                }
            });

            showPicker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTimePicker(EventDetailFragment.this);
                }
            });
        }
    }

    private void showStartTimePicker() {
        int hour = endCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = endCalendar.get(Calendar.MINUTE);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        boolean is24HourView = preferences.getBoolean("time_format", false);

        if (is24HourView)
            new TimePickerDialog(getActivity(), startTimeListener, hour, minute, true).show();
        else
            new TimePickerDialog(getActivity(), startTimeListener, hour, minute, false).show();
    }

    private void showStartDatePicker() {
        int date = startCalendar.get(Calendar.DAY_OF_MONTH);
        int month = startCalendar.get(Calendar.MONTH);
        int year = startCalendar.get(Calendar.YEAR);
        new DatePickerDialog(getActivity(), startDateListener, year, month, date).show();
    }

    /**
     * Unlike setEndDateTime, this only reads the given Calendar and leaves it unchanged. It sets
     * the pickers first, then the stored strings, then the labels.
     */
    private void applyCalendar(Calendar _calendar) {
        setStartDate(_calendar.get(Calendar.YEAR),
                _calendar.get(Calendar.MONTH),
                _calendar.get(Calendar.DAY_OF_MONTH));
        setStartTime(_calendar.get(Calendar.HOUR_OF_DAY), _calendar.get(Calendar.MINUTE));

        // Same build as the end date: the month is 0-based plus 1 and nothing is padded, so month
        // index 11, day 1 gives "-12-1" at the end.
        startDate = _calendar.get(Calendar.YEAR) + "-" + (_calendar.get(Calendar.MONTH) + 1) + "-" + _calendar.get(Calendar.DAY_OF_MONTH);
        startDate = formatter.formatIsoDate(startDate);

        // Built unpadded, so 14:07 reads "14:7" until normalizeTime reshapes it.
        startTime = _calendar.get(Calendar.HOUR_OF_DAY) + ":" + _calendar.get(Calendar.MINUTE);
        startTime = formatter.normalizeTime(startTime);

        startDateTime = startDate + " " + startTime;

        startDateText.setText(formatter.formatDateWithPreference(startDate, getActivity()));
        startTimeText.setText(formatter.formatTimePreference(startTime, getActivity()));
    }

    /**
     * These static methods let code in the same package reach this fragment's private methods and
     * listeners; each only forwards to the named member.
     */
    static void showMonthlyDaysSelection(EventDetailFragment fragment, View view, ArrayList items, int size) {
        fragment.restoreMonthChecks(view, items, size);
    }

    static void showWeeklyDaysSelection(EventDetailFragment fragment, View view, ArrayList items) {
        fragment.restoreWeekDayChecks(view, items);
    }

    static void openTimePicker(EventDetailFragment fragment) {
        fragment.showTimePicker();
    }

    static void refreshDateLabels(EventDetailFragment fragment) {
        fragment.updateDateLabels();
    }

    static void openStartDatePicker(EventDetailFragment fragment) {
        fragment.showStartDatePicker();
    }

    static void openStartTimePicker(EventDetailFragment fragment) {
        fragment.showStartTimePicker();
    }

    static void openEndDatePicker(EventDetailFragment fragment) {
        fragment.showEndDatePicker();
    }

    static void openEndTimePicker(EventDetailFragment fragment) {
        fragment.showEndTimePicker();
    }

    static void bindRepeatControls(EventDetailFragment fragment) {
        fragment.bindRepeatListeners();
    }

    static void bindWeekdayControls(EventDetailFragment fragment) {
        fragment.bindWeekdayCheckboxesView();
    }

    static void openNotificationDialog(EventDetailFragment fragment, int num) {
        fragment.showNotificationDialog(num);
    }

    static DialogInterface.OnCancelListener getCancelListener(EventDetailFragment fragment) {
        return fragment.cancelListener;
    }

    static DialogInterface.OnDismissListener getDismissListener(EventDetailFragment fragment) {
        return fragment.dismissListener;
    }

    static void refreshSummaryViews(EventDetailFragment fragment) {
        fragment.updateSummaryViews();
    }

    static void scheduleDateRanges(EventDetailFragment fragment) {
        fragment.updateCustomDateViews();
    }

    static DatePickerDialog.OnDateSetListener getDateListener(EventDetailFragment fragment) {
        return fragment.dateListener;
    }

    static void showMessage(EventDetailFragment fragment, String message, int num) {
        fragment.updateRepeatLabel(message, num);
    }
}
