/*
 * Runs the Android form that creates or edits one calendar event for the signed-in account.
 * onCreateView binds the views and reads the eventId, beginTime and endTime arguments. An existing
 * event is fetched with findEvent and shown by loadEventData; a new one is seeded through
 * setRepeatOption("On Date") and the timed default notifications. Picker listeners, the two popups
 * and the custom interval dialog write into shared fields: startCalendar, endCalendar, the date
 * and time strings, repeatMode, repeatType, selectedDays, monthDayRepeats, dateList and
 * notifyConfig. On save, saveEvent copies that state and the invitee and reminder rows into
 * editedEvent, CalendarSyncHelper creates or updates it, and the fragment is replaced by
 * CalendarEventListFragment.
 */
package app.calendar.event;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.speech.RecognizerIntent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.navigation.NavigationView;
import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;

import app.db.DefaultNotificationDao;
import app.helper.AppConstants;
import app.helper.AppHelper;
import app.helper.DateFormatter;
import app.helper.DeviceHelper;
import app.helper.ThemeHelper;

import model.Attendee;
import model.EventModel;
import model.EventProperty;
import model.NotificationItem;
import model.RecurrenceRule;
import model.Reminder;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Screen state for one event. Start and end are each held twice, as a Calendar (startCalendar,
 * endCalendar) and as formatted strings (startDate, startTime, startDateTime and the end
 * counterparts). Every picker listener below rewrites both forms together.
 * Edit screen for one event, covering its start and end date and time, its repeat rules, its
 * reminders and its invitees. It handles clicks and focus changes for its views.
 * Form for creating or editing one event. When saveMode is "Update", calendarInfo holds the event
 * being edited.
 * Screen for creating or editing one calendar event. It listens for clicks and focus changes on
 * its own views, and does nothing unless a Google account with an email is signed in.
 */
public class EventEditFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener {
    TextView startDateText;
    TextView startTimeText;
    TextView endDateText;
    LinearLayout alarmLayout;
    /**
     * Email of the signed-in account. onCreateView sets it, onResume refreshes it, and saveEvent
     * sets it to "" and then fills it again. It is compared with calendarInfo.getOrganizer() to
     * decide who may change the repeat, invitee and date controls of a stored event.
     */
    String accountEmail;
    RelativeLayout relativeLayout;
    RemindNoteApp app;
    AppHelper dialogHelper;
    /**
     * ISO date string kept in step with startCalendar by the start pickers. It is joined with
     * startTime into startDateTime, which the formatter parses for repeat labels, till-date checks
     * and date ranges.
     */
    String startDate;
    String startTime;
    /**
     * Last day of a date-range repeat, written by updateCustomDateViews as the start plus
     * customInterval days. With a start on the 10th and 3 days it is the 13th.
     */
    String computedEndDate;
    private DateFormatter formatter;
    String startDateTime;
    private ThemeHelper styler;
    AdManagerAdView adView;
    String endDateTime;
    /**
     * Device helper, created in onCreate and again in onCreateView; onPrepareOptionsMenu uses it
     * to show this screen's menu items.
     */
    private DeviceHelper calendarRepository;
    Switch repeatSwitch;
    View contentView;
    ArrayList freqItems;
    TextView endTimeText;
    TextView alarmText;
    TextView addNotificationText;
    LinearLayout customDateLayout;
    TextView allDayAddNotificationText;
    /**
     * Main-form container for invitee rows. It is changed together with inviteeViews so that the
     * list and the views on screen match.
     */
    LinearLayout inviteeRowsLayout;
    TextView attachmentText;
    /**
     * Row container inside the invite dialog. addInviteeRow(String, View) looks it up again on
     * each call from the view it is given.
     */
    LinearLayout collabRowsLayout;
    TextView inviteeStatusText;
    TextView emailIdView;
    /**
     * Scope chosen in showConfirmDialog: "This", "FromNow" or "All". It is passed as the key to
     * saveEvent(String) or deleteEvent.
     */
    String defaultChoice = "One";
    /**
     * Frequency name such as "Daily" or "Monthly", with "On Date" meaning the event does not
     * repeat. It is passed to createSharedEvent and applyUpdate, setFrequency switches on it, and
     * showRepeatSummary hides the summary row when it is "On Date".
     */
    String repeatMode = "On Date";
    String endLabel = null;
    /**
     * Week-of-month ordinals (1 to 4) picked for a monthly custom repeat. collectMonthDays fills
     * it; together with itemId it describes rules such as "first and third Monday".
     */
    ArrayList monthDayRepeats = new ArrayList<>();
    /**
     * Invitee rows on the main form. saveEvent reads each row's tvEmailId text into an Attendee.
     */
    List<View> inviteeViews = new ArrayList<>();
    /**
     * Rows staged in the invite dialog. Proceed copies them into inviteeViews and then clears this
     * list; Cancel clears it without copying.
     */
    List<View> inviteeRows = new ArrayList();
    FragmentManager fragmentManager;
    RelativeLayout rootLayout;
    TextView startRepeatDate, startRepeatDayName, startRepeatTime,
            customDateLabel;
    /**
     * Event end. validateAndSave accepts the event only when this is strictly after startCalendar,
     * so an end equal to the start is refused.
     */
    Calendar endCalendar = Calendar.getInstance();
    private GoogleSignInAccount signedInAccount;
    EventNotificationAdapter notificationAdapter;
    /**
     * Sync helper that finds, creates, updates and deletes events, and turns reminder minutes into
     * display labels.
     */
    CalendarSyncHelper eventRepository;
    FrameLayout adContainer;
    /**
     * Passed to createSharedEvent alongside repeatMode.
     * 1 means no custom day selection. Done in the custom dialog sets 2 for weekdays, 3 for month
     * days and 4 for date ranges.
     */
    int repeatInterval2 = 1;
    /**
     * Text of the item last tapped in the end-option popup.
     */
    String selectedEndOption;
    /**
     * Inflated custom interval dialog. refreshRepeatSummary, bindRepeatListeners,
     * bindWeekdayCheckboxesView, updateSummaryViews and updateCustomDateViews look up its
     * children, so it must be inflated before any of them runs.
     */
    View customView;
    /**
     * Starts at the one-time marker. It later holds either the chosen end date string or the
     * Forever marker.
         * repeatType holds "Onetime", "Forever", "Occurrences", or an until date-time written by
         * dateSetListener; dismissListener branches on these exact strings.
     * "Onetime" with "On Date" is the non-repeating state, restored whenever repeat is switched
     * off.
     * These defaults are the same pair that setRepeatOption("On Date") sets for an event that does
     * not repeat.
     * "Occurrences" and "Forever" are set by the end-option popup.
     */
    String repeatType = "Onetime";    //default event repeat type
    /**
     * Repeat every N units. The custom dialog's Done takes it from the typed period, but a
     * weekday, month-day or date-range choice forces it back to 1. Values above 1 make
     * showRepeatSummary and updateRepeatLabel use the "every N units" wording.
     */
    int repeatInterval = 1;
    /**
     * Calendar day constants (1 = Sunday to 7 = Saturday) picked for a weekly custom repeat.
     * collectWeekDays fills it, and saveEvent stores startLabel only while it is not empty.
     */
    ArrayList selectedDays= new ArrayList<>();
    /**
     * Date-time strings of a date-range repeat, from the start through customInterval days later,
     * as built by getDateRange.
     */
    ArrayList dateList= new ArrayList<>();
    EditText occurrencesInput;
    TextView occurrencesLabel;
    RelativeLayout startDateRow;
    RelativeLayout reminderRow;
    Switch alertSwitch;
    Switch emailSwitch;
    Switch voiceAlertSwitch;
    Switch allDaySwitch;
    EditText nameEdit;
    EditText detailsEdit;
    /**
     * Unit chosen in the custom spinner: "Hours", "Days", "Weeks", "Months" or "Years".
     * applyRepeatUnit switches on it, and the summaries print it after the count.
     */
    String intervalUnit=null;
    /**
     * Calendar weekday constant (1 = Sunday to 7 = Saturday) set by clicks on the monthly weekday
     * radios. It is paired with monthDayRepeats for nth-weekday rules, labels and occurrence
     * dates.
     */
    int itemId;
    ImageButton copyButton;
    /**
     * Day count of a date-range repeat. refreshRepeatSummary resets it to 2, and its number picker
     * keeps it between 2 and 5.
     */
    int customInterval=0;
    TextView endDateView;
    /**
     * Request code handed to promptSignIn. onClick passes the same value 111 as a literal for the
     * delete case.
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
    TextView          calendarText;
    TextView          colorText;
    TextView          statusText;
    EditText          locationEdit;
    ImageView         startDateIcon;
    ImageButton       addAttendeeButton;
    ImageView         repeatIcon;
    ImageView         endDateIcon;
    ImageView         attendeesIcon;
    ImageView         reminderIcon;
    ImageButton       editRepeatButton;
    ImageButton       editReminderButton;
    String            endDate;
    String            endTime;
    /**
     * Toolbar theme name from app.getToolbarType(). The value "DARK_MODE_TOOLBAR" makes the row
     * builders and applyDarkModeIcons swap in dark-theme icons.
     */
    String            themeName;
    ImageView         customStartIcon;
    ImageView         customEndIcon;
    ArrayList         intervalItems;
    ArrayList         unitItems;
    LinearLayout      attendeesLayout;
    LinearLayout      remindersLayout;
    LinearLayout      notesLayout;
    /**
         * Both calendars start at the moment the fragment is created, so end equals start until a
         * picker moves one of them.
     * Both calendars start at the current time, so saveEvent rejects the event until the end is
     * moved after the start.
     */
    Calendar startCalendar       = Calendar.getInstance();
    String    frequency       = "Onetime";
    ArrayList attendeeNames   = new ArrayList<>();
    ArrayList attendeeEmails  = new ArrayList<>();
    int       selectedYear    = 0;
    int       selectedMonth   = 0;
    int       selectedDay     = 0;
    int       selectedHour    = 0;
    /**
     * Weekly BYDAY text built by collectWeekDays. saveEvent gives it to notifyConfig.setByDayRule
     * when selectedDays is not empty.
     */
    String    startLabel      = null;
    /**
     * Monthly BYDAY text built by collectMonthDays. It stays null until the month-day controls are
     * read.
     */
    String    monthlyRule     = null;
    ArrayList weekDays        = new ArrayList<>();
    ArrayList monthWeeks      = new ArrayList<>();
    ArrayList customDays      = new ArrayList<>();
    String    repeatUnit      = null;
    /**
     * Named copies of marker strings that the code also writes as literals. Comparisons in this
     * class depend on these exact spellings.
     */
    private static final String DEFAULT_OPTION = "One";
    private static final String REPEAT_UNTIL_DATE = "On Date";
    private static final String REPEAT_ONE_TIME = "Onetime";
    private static final String THEME_DARK_TOOLBAR = "DARK_MODE_TOOLBAR";
    TextView headerText;
    /**
     * Notification picker dialog from showNotificationPicker. The handler dismisses it when
     * message 0 arrives.
     */
    android.app.AlertDialog activeDialog;
    ArrayList occurrenceList = new ArrayList();
    /**
     * 1 for an all-day event and 0 otherwise. It blocks the time pickers, picks the reminder label
     * style and the notification dialog layout, and is saved with editedEvent.setAllDay.
     */
    int allDayFlag = 0;
    /**
     * Holds two meanings in turn: collectMonthDays stores the chosen Calendar weekday in it, and
     * saveEvent overwrites it with 1 (repeat on) or 0 and saves it as the recurring flag.
     */
    int monthDayCount = 0;
    /**
     * Set to 1 by saveEvent when at least one attendee is collected, then saved as the
     * has-attendee-data flag.
     */
    int detailCount = 0;
    /**
     * Set to 1 by saveEvent when at least one reminder row exists, then saved as the has-alarm
     * flag.
     */
    int endCount = 0;
    /**
     * Voice-alert switch state read in saveEvent and passed to createSharedEvent or applyUpdate.
     */
    boolean enabled = true;
    /**
     * Interval parsed from a loaded event's rule; loadEventData passes it to updateRepeatLabel.
     */
    int intervalDays = 1;
    Fragment listFragment = null;
    String description;
    String timeZoneId;
    TextView endDateOptionsText;
    TextView untilDateText;
    RelativeLayout contentLayout;
    ImageButton addInviteeButton;
    View rootView;
    Spinner alarmSpinner;
    LinearLayout notificationListLayout;
        private final int dateRequestCode = 100;
        private final int timeRequestCode = 200;
        /**
         * "Insert" for a new event. onCreateView sets "Update" when the eventId argument is
         * non-zero, and that value gates the delete button, the organizer checks and the
         * confirmation dialog.
         */
        String saveMode = "Insert";
        /**
         * Starts as an empty EventModel and is replaced by findEvent for an existing event.
         * applyAllDayToggle treats an event id of 0 as new, and saveEvent passes this id to the
         * attendee, reminder and voice-alert deletes.
         */
        EventModel calendarInfo = new EventModel();
        /**
         * Target that saveEvent fills from the form; createSharedEvent or applyUpdate receives it.
         */
        EventModel editedEvent = new EventModel();
        /**
         * Recurrence details collected by the custom dialog (interval, weekdays, week numbers,
         * weekday, month days, day count), passed alongside editedEvent on save.
         */
        RecurrenceRule notifyConfig = new RecurrenceRule();
        /**
         * Localized text of the chosen end option. saveEvent and validateTillDate compare it with
         * R.string.till_date and R.string.till_num_event_occurrences to decide how the repeat
         * ends.
         */
        String repeatEndLabelText = null;
        String colorName;
        String customTimeText;
    // 1 = notification, 2 = email
        int defaultNotifyType = 1;
        /**
         * Reminder offset in minutes built by showNotificationDialog, e.g. 2 hours gives 120. For
         * all-day reminders saveDefaultNotification replaces it with the offset measured from
         * midnight.
         */
        int defaultNotifyMinutes = 0;
        int selectedRepeatIndex = 0;
        int daySpan = 0;
        int customRepeatInterval = 1;
        long selectedTimeMillis = 0L;
        /**
         * Cleared by the first setRepeatOption call, so a new form's start is rounded from the
         * current time only once.
         */
        boolean isFirstLoad = true;
        /**
         * Reminder time in the custom notification dialog. showNotificationDialog resets it to
         * 09:00 today, the picker changes its time, and Proceed moves it back by the chosen
         * amount.
         */
        Calendar customNotifCalendar;
        Calendar dayStartCalendar;
        /**
         * Set to midnight today by showNotificationDialog; saveDefaultNotification measures the
         * custom reminder time against it.
         */
        Calendar notifyCalendar = Calendar.getInstance();
        /**
         * Text of the last time picked in the custom notification dialog, written by
         * timeSetListener as hour and minute.
         */
        String customNotifTime = "09:00";
        View customNotifView;
        View inviteDialogView;
        RelativeLayout endDateRow;
        RelativeLayout endTimeRow;
        /**
         * Lower-case emails already present in the invite dialog. The Add button rejects
         * duplicates against it, and removing a dialog row takes its email out.
         */
        ArrayList dayList = new ArrayList<>();
        ArrayList selectedDates = new ArrayList<>();
        /**
         * Popup listing the simple repeat frequencies plus "Customize", built by
         * createIntervalPopup and served by IntervalItemClickListener.
         */
        ListPopupWindow intervalPopup;
        ListPopupWindow endDatePopup;
        TextView endLabelText;
        ImageView eventIcon;
        ImageView eventDescIcon;
        ImageView iconNote;
        ImageView addNotificationIcon;
        ImageView accountIcon;
        ImageView iconEnd;
        ImageView iconRepeatEnd;
        ImageView allDayDatesIcon;
        ImageView iconLocation;
        ImageView clearEventNameIcon;
        ImageButton cancelButton;
        ImageButton removeButton;
        ImageButton shareButton;
        ImageButton backButton;
        ImageButton doneButton;
        Toolbar toolbar;
        /**
         * Start-date picker: the end is clamped only when it falls before the new start, and only
         * a clamped end is moved 30 minutes later.
         */
        private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is 0-based, so a March pick arrives as 2 and is written as 3 before
                // formatIsoDate rewrites the string into the stored date form.
                startDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                startDate = getDateFormatter(EventEditFragment.this).formatIsoDate(startDate);
                // Only the date part moves; the existing startTime is kept in startDateTime.
                startDateTime = startDate + " " + startTime;
                // Brings startCalendar in step with the strings, because the clamp below compares
                // the calendars, not the strings.
                setStartDate(year, monthOfYear, dayOfMonth);
                startDateText.setText(getDateFormatter(EventEditFragment.this).formatDateWithPreference(startDate, getActivity()));
                startTimeText.setText(getDateFormatter(EventEditFragment.this).formatTimePreference(startTime, getActivity()));
                // Repeat labels list next occurrence dates counted from startDateTime, so they are
                // rebuilt for the new start.
                showMessage(EventEditFragment.this, repeatMode, repeatInterval);
                if (endCalendar.before(startCalendar)) {
                    endCalendar.setTime(startCalendar.getTime());
                }

                // All-day pins the end to 23:59 of the end's day; otherwise an end that is not
                // after the start moves 30 minutes forward.
                if (allDaySwitch.isChecked()) {
                    endCalendar.set(Calendar.HOUR_OF_DAY, 23);
                    endCalendar.set(Calendar.MINUTE, 59);
                } else if (!endCalendar.after(startCalendar)) {
                    endCalendar.add(Calendar.MINUTE, 30);
                }
                // The end strings are derived again from endCalendar so they match any clamp.
                // Example: start moved to 10:00 on a later day with the old end before it gives an
                // end of 10:00, then 10:30.
                endTime = getDateFormatter(EventEditFragment.this).formatTime24(endCalendar);
                endDate = getDateFormatter(EventEditFragment.this).toIsoDate(getDateFormatter(EventEditFragment.this).formatDateTime(endCalendar));
                endDateTime = endDate + " " + endTime;
                refreshDateLabels(EventEditFragment.this);
            }
        };
        private TimePickerDialog.OnTimeSetListener startTimeListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // hourOfDay runs 0 to 23. The raw text, such as "9:5", is passed through
                // normalizeTime before it is stored.
                startTime = hourOfDay + ":" + minute;
                startTime = getDateFormatter(EventEditFragment.this).normalizeTime(startTime);
                startDateTime = startDate + " " + startTime;
                setStartTime(hourOfDay, minute);
                startDateText.setText(getDateFormatter(EventEditFragment.this).formatDateWithPreference(startDate, getActivity()));
                startTimeText.setText(getDateFormatter(EventEditFragment.this).formatTimePreference(startTime, getActivity()));
                showMessage(EventEditFragment.this, repeatMode, repeatInterval);
                // A start-time change resets the end to the new start every time, dropping any
                // longer duration. Example: a start of 14:00 gives an end of 14:30, or 23:59 when
                // all-day is on.
                endCalendar.setTime(startCalendar.getTime());
                if (allDaySwitch.isChecked()) {
                    endCalendar.set(Calendar.HOUR_OF_DAY, 23);
                    endCalendar.set(Calendar.MINUTE, 59);
                } else {
                    endCalendar.add(Calendar.MINUTE, 30);
                }
                endTime = getDateFormatter(EventEditFragment.this).formatTime24(endCalendar);
                endDate = getDateFormatter(EventEditFragment.this).toIsoDate(getDateFormatter(EventEditFragment.this).formatDateTime(endCalendar));
                endDateTime = endDate + " " + endTime;
                refreshDateLabels(EventEditFragment.this);
            }
        };
        private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Same 0-based month handling as the start picker. Only the end's date changes
                // here, and no comparison with the start is made.
                endDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                endDate = getDateFormatter(EventEditFragment.this).formatIsoDate(endDate);
                endDateTime = endDate + " " + endTime;
                // The end's time fields are left as they were. An end moved to a day before the
                // start stays there until validateAndSave refuses the save with the date_check
                // toast.
                setEndDate(year, monthOfYear, dayOfMonth);
                endDateText.setText(getDateFormatter(EventEditFragment.this).formatDateWithPreference(endDate, getActivity()));
                endTimeText.setText(getDateFormatter(EventEditFragment.this).formatTimePreference(endTime, getActivity()));
                showMessage(EventEditFragment.this, repeatMode, repeatInterval);
            }
        };
        private TimePickerDialog.OnTimeSetListener endTimeListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // The text is built from the picker's raw hour and minute and then normalized, as
                // for the start time.
                endTime = hourOfDay + ":" + minute;
                endTime = getDateFormatter(EventEditFragment.this).normalizeTime(endTime);
                endDateTime = endDate + " " + endTime;
                setEndTime(hourOfDay, minute);
                endDateText.setText(getDateFormatter(EventEditFragment.this).formatDateWithPreference(endDate, getActivity()));
                endTimeText.setText(getDateFormatter(EventEditFragment.this).formatTimePreference(endTime, getActivity()));
                showMessage(EventEditFragment.this, repeatMode, repeatInterval);
                if (allDaySwitch.isChecked()) {
                    endCalendar.set(Calendar.HOUR_OF_DAY, 23);
                    endCalendar.set(Calendar.MINUTE, 59);
                }

                // An end before the start is pushed back to the start
                if (endCalendar.before(startCalendar)) {
                    endCalendar.setTime(startCalendar.getTime());
                    if (allDaySwitch.isChecked()) {
                        endCalendar.set(Calendar.HOUR_OF_DAY, 23);
                        endCalendar.set(Calendar.MINUTE, 59);
                    } else {
                        endCalendar.add(Calendar.MINUTE, 30);
                    }
                    // Only a clamped end is formatted again here; otherwise the strings set at the
                    // top of the listener stand as picked. Example: start 15:00 and end picked
                    // 14:00 on the same day gives 15:30.
                    endTime = getDateFormatter(EventEditFragment.this).formatTime24(endCalendar);
                    endDate = getDateFormatter(EventEditFragment.this).toIsoDate(getDateFormatter(EventEditFragment.this).formatDateTime(endCalendar));
                    endDateTime = endDate + " " + endTime;
                    refreshDateLabels(EventEditFragment.this);
                }
            }
        };
        private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Used by the custom notification dialog, which shows the picked time as "At" plus
                // a 12-hour text.
                customNotifTime = hourOfDay + ":" + minute;
                // Only the time of day changes. The calendar's date stays where
                // showNotificationDialog left it until Proceed shifts it.
                customNotifCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                customNotifCalendar.set(Calendar.MINUTE, minute);
                ((TextView) customNotifView.findViewById(com.teldemex.app.remindnote.R.id.tvCustomNotifTime))
                        .setText("At " + getDateFormatter(EventEditFragment.this).formatTime12Hour(customNotifCalendar));
            }
        };
        private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Chooses the until date of a repeat that ends on a date. The label is made
                // visible before the date is checked.
                untilDateText.setVisibility(View.VISIBLE);
                String selectedDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                String formattedDate = getDateFormatter(EventEditFragment.this).formatIsoDate(selectedDate);
                // The until value is the picked day at 00:00 and replaces the Onetime, Forever or
                // Occurrences marker in repeatType. saveEvent later turns it into millis with
                // parseMillis, and validateTillDate checks it against the first occurrence.
                repeatType = formattedDate + " 00:00";
                isTillDateValid(EventEditFragment.this);
            }
        };
        /**
         * Attached to the start-date picker of the custom dialog; when that picker closes it
         * updates the end-option views from what repeatType now holds.
         */
        private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (repeatType.equals("Forever")) {
                    untilDateText.setText(repeatType);
                } else if (repeatType.equals("Occurrences")) {
                    occurrencesLabel.setVisibility(View.VISIBLE);
                    occurrencesInput.setVisibility(View.VISIBLE);
                    // The occurrence box gets 2 when it is empty or the loaded event has no stored
                    // count; a stored positive count is shown instead.
                    if (occurrencesInput.getText().toString().equals("")) {
                        occurrencesInput.setText(String.valueOf(2));
                    } else if (calendarInfo.getOccurrenceCount() == 0) {
                        occurrencesInput.setText(String.valueOf(2));
                    } else if (calendarInfo.getOccurrenceCount() > 0) {
                        occurrencesInput.setText(String.valueOf(calendarInfo.getOccurrenceCount()));
                    }
                } else if (editedEvent.getUntil() != 0L) {
                    untilDateText.setText(getDateFormatter(EventEditFragment.this).formatDayNameDate(editedEvent.getUntil()));
                    endDateOptionsText.setText(getString(com.teldemex.app.remindnote.R.string.until));
                    untilDateText.setText(repeatEndLabelText);
                }
            }
        };
        /**
         * Start-date picker of the custom interval dialog. Unlike startDateListener it resets the
         * end to the new start without comparing, and then rebuilds the date-range texts and
         * dateList through refreshSummaryViews.
         */
        private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                startDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                startDate = getDateFormatter(EventEditFragment.this).formatIsoDate(startDate);
                startDateTime = startDate + " " + startTime;
                setStartDate(year, monthOfYear, dayOfMonth);
                startDateText.setText(getDateFormatter(EventEditFragment.this).formatDateWithPreference(startDate, getActivity()));
                startTimeText.setText(getDateFormatter(EventEditFragment.this).formatTimePreference(startTime, getActivity()));
                showMessage(EventEditFragment.this, repeatMode, repeatInterval);
                // The end becomes start plus 30 minutes, or 23:59 of the start day for all-day
                // events.
                endCalendar.setTime(startCalendar.getTime());
                if (allDaySwitch.isChecked()) {
                    endCalendar.set(Calendar.HOUR_OF_DAY, 23);
                    endCalendar.set(Calendar.MINUTE, 59);
                } else {
                    endCalendar.add(Calendar.MINUTE, 30);
                }
                endTime = getDateFormatter(EventEditFragment.this).formatTime24(endCalendar);
                endDate = getDateFormatter(EventEditFragment.this).toIsoDate(getDateFormatter(EventEditFragment.this).formatDateTime(endCalendar));
                endDateTime = endDate + " " + endTime;
                refreshDateLabels(EventEditFragment.this);
                refreshSummaryViews(EventEditFragment.this);
            }
        };
        /**
         * Listeners with empty bodies. A picker closed without a choice through them leaves the
         * form unchanged.
         */
        private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        };
        private DialogInterface.OnDismissListener dismissListener2 = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        };
        /**
         * Start-time picker of the custom interval dialog. It resets the end as timeSetListener
         * does for the main form and also refreshes the date-range texts and dateList.
         */
        private TimePickerDialog.OnTimeSetListener timeSetListener2 = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                startTime = hourOfDay + ":" + minute;
                startTime = getDateFormatter(EventEditFragment.this).normalizeTime(startTime);
                startDateTime = startDate + " " + startTime;
                setStartTime(hourOfDay, minute);
                startDateText.setText(getDateFormatter(EventEditFragment.this).formatDateWithPreference(startDate, getActivity()));
                startTimeText.setText(getDateFormatter(EventEditFragment.this).formatTimePreference(startTime, getActivity()));
                showMessage(EventEditFragment.this, repeatMode, repeatInterval);
                endCalendar.setTime(startCalendar.getTime());
                if (allDaySwitch.isChecked()) {
                    endCalendar.set(Calendar.HOUR_OF_DAY, 23);
                    endCalendar.set(Calendar.MINUTE, 59);
                } else {
                    endCalendar.add(Calendar.MINUTE, 30);
                }
                endTime = getDateFormatter(EventEditFragment.this).formatTime24(endCalendar);
                endDate = getDateFormatter(EventEditFragment.this).toIsoDate(getDateFormatter(EventEditFragment.this).formatDateTime(endCalendar));
                endDateTime = endDate + " " + endTime;
                refreshDateLabels(EventEditFragment.this);
                refreshSummaryViews(EventEditFragment.this);
            }
        };
        private DialogInterface.OnDismissListener dismissListener3 = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        };
        private DialogInterface.OnCancelListener cancelListener2 = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        };
        // Message 0 closes the active dialog
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    // The field is read when the message is handled, so the dialog closed is the
                    // one showNotificationPicker stored most recently.
                    Dialog dialog = activeDialog;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }
        };
    RelativeLayout repeatRow;
    // Holds the "time_format" setting (24 hour view when true)
    SharedPreferences preferences;
    String eventTitle;
    String eventLocation;
    /**
     * Reminder list field; saveEvent builds its own local list of the same name instead.
     */
    ArrayList reminderList = new ArrayList<>();
    String repeatEndOption = "On Date";
    int occurrenceCount = 0;
    int notificationMinutes = 0;
    boolean isNewEvent = true;
    String calendarId = null;
    String calendarName = null;
    Calendar reminderCalendar;
    LinearLayout containerLayout;
    TextView guestSummaryText;
    TextView permissionInfoText;
    RelativeLayout repeatOptionsLayout;
    ImageButton removeNotificationButton;
    String dateText;
    View topDivider;
    View bottomDivider;
    ImageView clearDescriptionButton;
    ImageButton addNotificationButton;
    LinearLayout optionsLayout;
    TextView dateTimeText;
    TextView allDayDateText;
    String permissionText = "";
    TextView addGuestsText;
    ArrayList optionList;
    /**
     * Reminder rows on the form. saveEvent parses each row's hidden minutes and method texts back
     * into Reminder objects.
     */
    List notificationViews = new ArrayList<>();
    ArrayList attendees = new ArrayList<>();
    int listPosition = 0;
    /**
     * Kind of BYDAY rule found in a loaded event, from bydayKind.
     */
    int repeatEndType = 1;
    String selectedDateText = null;
    String repeatSummary = null;
    ImageButton saveButton ,cancelButton2,deleteButton,endDateButton,
            startTimeButton, startDateButton, endTimeButton, addInviteeButton2, addReminderButton, addButton, cancelButton3;
    ArrayList endOptionItems;
    String headerType;
    String saveModeText;
    RelativeLayout guestCanInviteRow, guestCanSeeRow;
    /**
     * Keyboard-height watcher made by createLayoutListener; onResume adds it to the view tree and
     * onPause removes it.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * Asks how an edit or delete should be applied. title is expected to be "Edit" or "Delete";
     * with another value the dialog still shows, but its buttons neither save nor delete.
     */
    private void showConfirmDialog(String title) {
        String eventTitle = "";
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        // The scope dialog is used only when the repeat switch is on and the signed-in account is
        // the organizer. Any other case gets a plain OK and Cancel dialog that applies the change
        // to "All".
        if (repeatSwitch.isChecked() && accountEmail.equals(calendarInfo.getOrganizer())) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contentView = inflater.inflate(R.layout.edit_delete_dialog, null, false);
            // Both calendar permissions, entries 0 and 1 of AppConstants.calendarPermissions, are
            // required. Without them a permission request replaces the dialog.
            if (ContextCompat.checkSelfPermission(getActivity(), AppConstants.calendarPermissions[0]) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(getActivity(), AppConstants.calendarPermissions[1]) == PackageManager.PERMISSION_GRANTED) {
                RadioButton radioEn = (RadioButton) contentView.findViewById(R.id.rbThisEvent);
                RadioButton radioEn2 = (RadioButton) contentView.findViewById(R.id.rbThisAndFollowingEvents);
                RadioButton radioEn3 = (RadioButton) contentView.findViewById(R.id.rbAllEvents);
                TextView tvMessage = (TextView) contentView.findViewById(R.id.tvMessage);
                // For a stored event that does not repeat, only the "all events" choice stays
                // enabled; it is pre-checked and the message says it is a one-time event.
                if (calendarInfo.getRecurring() == 1) {
                    radioEn2.setEnabled(true);
                    radioEn.setEnabled(true);
                    radioEn3.setEnabled(true);
                } else {
                    String text = getActivity().getResources().getString(R.string.one_time_event);
                    tvMessage.setText(text);
                    radioEn2.setEnabled(false);
                    radioEn.setEnabled(false);
                    radioEn3.setEnabled(true);
                    radioEn3.setChecked(true);
                }
                // The dialog title depends on the action; another title leaves it empty.
                if (title.equals("Edit")) {
                    eventTitle = "Edit and Update Recurring Event";
                } else if (title.equals("Delete")) {
                    eventTitle = "Delete Recurring Event";
                }
                TextView customTitle = new TextView(getActivity());
                customTitle.setText(eventTitle);
                customTitle.setGravity(Gravity.CENTER);
                customTitle.setTextSize(18);
                customTitle.setPadding(30, 30, 30, 30);
                styler.applyAccentShadeBackground(getActivity(), customTitle);
                customTitle.setTextColor(Color.WHITE);
                Typeface tf = app.getFontTypeface();
                if (tf != null) {
                    customTitle.setTypeface(tf, Typeface.BOLD);
                } else {
                    customTitle.setTypeface(customTitle.getTypeface(), Typeface.BOLD);
                }
                dialog.setView(contentView);
                dialog.setCustomTitle(customTitle);
                dialog.setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The checked radio button decides the scope. With none checked a toast
                        // explains this, and the dialog closes without saving or deleting.
                        if (radioEn.isChecked()) {
                            app.setSoundEnabled(false);
                            defaultChoice = "This";
                            if (title.equals("Edit")) {
                                saveEvent(defaultChoice);
                            } else if (title.equals("Delete")) {
                                deleteEvent(EventEditFragment.this, defaultChoice);
                            }
                        } else if (radioEn2.isChecked()) {
                            app.setSoundEnabled(false);
                            defaultChoice = "FromNow";
                            if (title.equals("Edit")) {
                                saveEvent(defaultChoice);
                            } else if (title.equals("Delete")) {
                                deleteEvent(EventEditFragment.this, defaultChoice);
                            }
                        } else if (radioEn3.isChecked()) {
                            app.setSoundEnabled(false);
                            defaultChoice = "All";
                            if (title.equals("Edit")) {
                                saveEvent(defaultChoice);
                            } else if (title.equals("Delete")) {
                                deleteEvent(EventEditFragment.this, defaultChoice);
                            }
                        } else {
                            dialogHelper.showTimedToast(getActivity(), getActivity().getResources().getString(R.string.no_opt_sel), 3000L);
                        }
                    }
                });
                dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = dialog.create();
                alert.show();
                dialogHelper.styleDialog(alert, getActivity(), true);
            } else {
                String message = getResources().getString(R.string.need_perm_text, "READ CALENDAR , WRITE to CALENDAR");
                dialogHelper.showPermissionDialog(getActivity(), message, AppConstants.calendarPermissions, 1, false);
            }
        } else {
            // Texts for the plain confirmation dialog; they stay empty for a title other than
            // "Delete" or "Edit".
            String title2 = "";
            String message2 = "";
            if (title.equals("Delete")) {
                title2 = getActivity().getResources().getString(R.string.del_event);
                message2 = getActivity().getResources().getString(R.string.del_event_quest);
            } else if (title.equals("Edit")) {
                title2 = getActivity().getResources().getString(R.string.edit_event);
                message2 = getActivity().getResources().getString(R.string.edit_event_quest);
            }
            dialog.setTitle(title2).setIcon(R.mipmap.ic_launcher).setMessage(message2).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    app.setSoundEnabled(false);
                    if (title.equals("Edit")) {
                        saveEvent("All");
                    } else if (title.equals("Delete")) {
                        deleteEvent(EventEditFragment.this, "All");
                    }
                }
            }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert2 = dialog.create();
            alert2.show();
            dialogHelper.styleDialog(alert2, getActivity(), true);
        }
    }

    /**
     * Static accessors and forwarders such as this let anonymous listeners and inner classes reach
     * private members through a fragment reference.
     */
    static DatePickerDialog.OnDateSetListener getDateSetListener(EventEditFragment fragment) {
        return fragment.dateSetListener;
    }

    static DateFormatter getDateFormatter(EventEditFragment fragment) {
        return fragment.formatter;
    }

    static Handler getHandler(EventEditFragment fragment) {
        return fragment.handler;
    }

    /**
     * Stores mode in repeatMode and rewrites the repeat labels. A mode outside the listed cases
     * leaves repeatMode unchanged, but the summary visibility and text are still refreshed.
     */
    private void setFrequency(String mode, String repeat) {
        switch (mode) {
            // For each repeating mode, updateRepeatLabel builds the label and uses repeatInterval2
            // to know whether a weekday (2), month-day (3) or date-range (4) selection is active.
            case "Hourly":
                repeatMode = "Hourly";
                updateRepeatLabel("Hourly", repeatInterval2);
                break;
            case "Weekly":
                repeatMode = "Weekly";
                updateRepeatLabel("Weekly", repeatInterval2);
                break;
            case "Yearly":
                repeatMode = "Yearly";
                updateRepeatLabel("Yearly", repeatInterval2);
                break;
            case "Monthly":
                repeatMode = "Monthly";
                updateRepeatLabel("Monthly", repeatInterval2);
                break;
            case "Every Two Weeks":
                repeatMode = "Every Two Weeks";
                updateRepeatLabel("Every Two Weeks", repeatInterval2);
                break;
            case "Daily":
                repeatMode = "Daily";
                updateRepeatLabel("Daily", repeatInterval2);
                break;
            case "On Date": {
                repeatMode = "On Date";
                // For a one-time event the label names the single start date-time, in local
                // format.
                String summaryText = getString(R.string.event_ondate_text, formatter.formatDateTimeLocal(startDateTime, getActivity()));
                customDateLabel.setText(summaryText);
                break;
            }
            case "Quarterly":
                repeatMode = "Quarterly";
                updateRepeatLabel("Quarterly", repeatInterval2);
                break;
            case "HalfYearly":
                repeatMode = "HalfYearly";
                updateRepeatLabel("HalfYearly", repeatInterval2);
                break;
            default:
                break;
        }
        // Shows or hides the summary row and edit button for the new repeatMode and sets the
        // summary wording.
        showRepeatSummary();
    }

    static ThemeHelper getStyler(EventEditFragment fragment) {
        return fragment.styler;
    }

    /**
     * Applies the default monthly selection when nothing is chosen yet. It ticks the first-week
     * box and the radio for the start's weekday and writes a label made of the header, a line
     * break, the first ordinal, " - " and the weekday name.
     */
    private void updateMonthlySummary(View dialogView, TextView mRepeatLabel) {
        String monthly = getActivity().getResources().getString(R.string.xWeekDaysOfMonth) + "\n";
        CheckBox cbFirst = (CheckBox) dialogView.findViewById(R.id.cbFirstOccurence);
        CheckBox cbSecond = (CheckBox) dialogView.findViewById(R.id.cbSecondOccurence);
        CheckBox cbThird = (CheckBox) dialogView.findViewById(R.id.cbThirdOccurence);
        CheckBox cbFourth = (CheckBox) dialogView.findViewById(R.id.cbFourthOccurence);
        RadioButton rbMon = (RadioButton) dialogView.findViewById(R.id.rbMon);
        RadioButton rbTue = (RadioButton) dialogView.findViewById(R.id.rbTue);
        RadioButton rbWed = (RadioButton) dialogView.findViewById(R.id.rbWed);
        RadioButton rbThu = (RadioButton) dialogView.findViewById(R.id.rbThu);
        RadioButton rbFri = (RadioButton) dialogView.findViewById(R.id.rbFri);
        RadioButton rbSat = (RadioButton) dialogView.findViewById(R.id.rbSat);
        RadioButton rbSun = (RadioButton) dialogView.findViewById(R.id.rbSun);
        // The first-week box is set before it is read, so the label starts with the first ordinal.
        // If bindRepeatListeners has already run, checking it also fires that listener, which
        // refreshes monthDayRepeats.
        cbFirst.setChecked(true);
        if (cbFirst.isChecked()) {
            monthly = monthly + getActivity().getResources().getString(R.string.first) + " , ";
        }
        if (cbSecond.isChecked()) {
            monthly = monthly + getActivity().getResources().getString(R.string.second) + " , ";
        }
        if (cbThird.isChecked()) {
            monthly = monthly + getActivity().getResources().getString(R.string.third) + " , ";
        }
        if (cbFourth.isChecked()) {
            monthly = monthly + getActivity().getResources().getString(R.string.fourth) + " , ";
        }
        // Cuts the text at the last comma, so "First , Third , " becomes "First , Third " before "
        // - " is added.
        int lastIndex = monthly.lastIndexOf(",");
        String monthly2 = (lastIndex != -1 ? monthly.substring(0, lastIndex) : "") + " - ";
        // Field 7 is Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday; exactly one of the
        // seven checks below matches and checks its radio.
        if (startCalendar.get(7) == 1) {
            rbSun.setChecked(true);
            monthly2 = monthly2 + " " + getActivity().getResources().getString(R.string.sunday);
        }
        if (startCalendar.get(7) == 2) {
            rbMon.setChecked(true);
            monthly2 = monthly2 + " " + getActivity().getResources().getString(R.string.monday);
        }
        if (startCalendar.get(7) == 3) {
            rbTue.setChecked(true);
            monthly2 = monthly2 + " " + getActivity().getResources().getString(R.string.tuesday);
        }
        if (startCalendar.get(7) == 4) {
            rbWed.setChecked(true);
            monthly2 = monthly2 + " " + getActivity().getResources().getString(R.string.wednesday);
        }
        if (startCalendar.get(7) == 5) {
            rbThu.setChecked(true);
            monthly2 = monthly2 + " " + getActivity().getResources().getString(R.string.thursday);
        }
        if (startCalendar.get(7) == 6) {
            rbFri.setChecked(true);
            monthly2 = monthly2 + " " + getActivity().getResources().getString(R.string.friday);
        }
        if (startCalendar.get(7) == 7) {
            rbSat.setChecked(true);
            monthly2 = monthly2 + " " + getActivity().getResources().getString(R.string.saturday);
        }
        mRepeatLabel.setText(monthly2);
    }

    static boolean isTillDateValid(EventEditFragment fragment) {
        return fragment.validateTillDate();
    }

    /**
     * Applies the default weekly selection: ticks the checkbox of the start's weekday and shows
     * that day's name after the header. Unlike collectWeekDays it keeps the trailing " ,".
     */
    private void updateWeeklySummary(View dialogView, TextView repeatLabel) {
        String weekly = getActivity().getResources().getString(R.string.xDaysOfWeek) + "\n";
        CheckBox cbSun = (CheckBox) dialogView.findViewById(R.id.cbSun);
        CheckBox cbMon = (CheckBox) dialogView.findViewById(R.id.cbMon);
        CheckBox cbTue = (CheckBox) dialogView.findViewById(R.id.cbTue);
        CheckBox cbWed = (CheckBox) dialogView.findViewById(R.id.cbWed);
        CheckBox cbThu = (CheckBox) dialogView.findViewById(R.id.cbThu);
        CheckBox cbFri = (CheckBox) dialogView.findViewById(R.id.cbFri);
        CheckBox cbSat = (CheckBox) dialogView.findViewById(R.id.cbSat);
        if (startCalendar.get(7) == 1) {
            cbSun.setChecked(true);
            weekly = weekly + " " + getActivity().getResources().getString(R.string.sunday) + " ,";
        }
        if (startCalendar.get(7) == 2) {
            cbMon.setChecked(true);
            weekly = weekly + " " + getActivity().getResources().getString(R.string.monday) + " ,";
        }
        if (startCalendar.get(7) == 3) {
            cbTue.setChecked(true);
            weekly = weekly + " " + getActivity().getResources().getString(R.string.tuesday) + " ,";
        }
        if (startCalendar.get(7) == 4) {
            cbWed.setChecked(true);
            weekly = weekly + " " + getActivity().getResources().getString(R.string.wednesday) + " ,";
        }
        if (startCalendar.get(7) == 5) {
            cbThu.setChecked(true);
            weekly = weekly + " " + getActivity().getResources().getString(R.string.thursday) + " ,";
        }
        if (startCalendar.get(7) == 6) {
            cbFri.setChecked(true);
            weekly = weekly + " " + getActivity().getResources().getString(R.string.friday) + " ,";
        }
        if (startCalendar.get(7) == 7) {
            cbSat.setChecked(true);
            weekly = weekly + " " + getActivity().getResources().getString(R.string.saturday) + " ,";
        }
        repeatLabel.setText(weekly);
    }

    static void requestSaveNotification(EventEditFragment fragment, int interval) {
        fragment.saveDefaultNotification(interval);
    }

    static void requestInviteeRow(EventEditFragment fragment, String value, View view) {
        fragment.addInviteeRow(value, view);
    }

    /**
     * Empties the invitee list and its container together, so rows can be reloaded without
     * duplicates.
     */
    private void clearSelections() {
        inviteeViews.clear();
        inviteeRowsLayout.removeAllViews();
    }

    static void requestAllDayUpdate(EventEditFragment fragment) {
        fragment.updateAllDayViews();
    }

    /**
     * Opens the invite dialog seeded with the current invitees. New rows are staged in inviteeRows
     * and dayList until Proceed copies them to the form, and Cancel drops them.
     */
    private void showInviteDialog() {
        final android.app.AlertDialog.Builder inviteDialog = new android.app.AlertDialog.Builder(
                getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        inviteDialogView = inflater.inflate(R.layout.add_invitee_people_dialog,
                null);
        // Both calendar permissions must be granted before the dialog is built; otherwise the else
        // branch at the end asks for them.
        if (ContextCompat.checkSelfPermission(getActivity(), AppConstants.calendarPermissions[0]) ==
                PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(),
                AppConstants.calendarPermissions[1]) ==
                PackageManager.PERMISSION_GRANTED) {
            collabRowsLayout = (LinearLayout) inviteDialogView
                    .findViewById(R.id.collablist_rows_layout_in_dialog);

        final EditText emailInDialog = ((EditText) inviteDialogView
                .findViewById(R.id.etContactEmail));

            TextView tvConfirmMsg = (TextView) inviteDialogView
                    .findViewById(R.id.tvOrganizerEmail);
            final Button addMember = (Button) inviteDialogView
                    .findViewById(R.id.bAdd);
            final ImageButton IBPlusEmail = (ImageButton) inviteDialogView
                    .findViewById(R.id.ibPlusEmail);
            ImageView ivClearText = (ImageView) inviteDialogView
                    .findViewById(R.id.ivClearText);

            // In the dark toolbar theme the dialog's add, plus and clear icons are replaced.
            if (themeName.equals("DARK_MODE_TOOLBAR")) {
                IBPlusEmail.setImageResource(2131231120);
                addMember.setCompoundDrawablesWithIntrinsicBounds(0, 2131231315, 0, 0);
                ivClearText.setImageResource(2131230994);
            }

            tvConfirmMsg.setText(getActivity().getResources().getString(
                    R.string.organizer) + " : " + accountEmail);
            ivClearText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    emailInDialog.setText("");
                }
            });

            // dayList is rebuilt on each opening, so duplicate checks cover only the rows seeded
            // below and those added afterwards.
            dayList = new ArrayList();
            dayList.clear();
            // When editing, only the organizer's invitees are seeded; a guest starts from an empty
            // dialog even when the form lists invitees. The delete button is also shown or hidden
            // here by save mode.
            if (saveMode.equals("Update")) {
                deleteButton.setVisibility(View.VISIBLE);
                List<View> allRequiredRows = new ArrayList<>();
                if (accountEmail.equals(calendarInfo.getOrganizer())) {
                    allRequiredRows = inviteeViews;
                }
                if (allRequiredRows.size() > 0) {
                    for (int i = 0; i < allRequiredRows.size(); i++) {
                        View rowView = allRequiredRows.get(i);
                        // The emailIdView field is reused as a scratch reference for the current
                        // row.
                        emailIdView = ((TextView) rowView
                                .findViewById(R.id.tvEmailId));
                        final String emailString = emailIdView.getText()
                                .toString().toLowerCase();
                        dayList.add(emailString);
                        // Each seeded email becomes a dialog row and is added to inviteeRows by
                        // addInviteeRow.
                        addInviteeRow(emailString, inviteDialogView);
                    }
                    emailInDialog.setText("");
                }
            } else {
                deleteButton.setVisibility(View.GONE);
                for (int i = 0; i < inviteeViews.size(); i++) {
                    String emailString = ((TextView) inviteeViews.get(i)
                            .findViewById(R.id.tvEmailId)).getText().toString().toLowerCase();
                    dayList.add(emailString);
                    addInviteeRow(emailString, inviteDialogView);
                }
            }

            IBPlusEmail.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Picking from contacts needs the contacts permission. The result returns to
                    // onActivityResult under request code 1, which fills the email box of this
                    // dialog.
                    if (ContextCompat.checkSelfPermission(getActivity(), AppConstants.contactsPermission[0]) ==
                            PackageManager.PERMISSION_GRANTED) {
                        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK);
                        contactPickerIntent.setDataAndType(ContactsContract.Contacts.CONTENT_URI,
                                "vnd.android.cursor.dir/email_v2");
                        // Sets the app's skip-lock-on-return flag before leaving for the contact
                        // picker.
                        app.setSkipLockOnReturn(true);
                        startActivityForResult(contactPickerIntent, 1);
                    } else {
                        String permissionRequest = getResources().getString(R.string.need_perm_text, "ACCESS CONTACTS");
                        dialogHelper.showPermissionDialog(getActivity(), permissionRequest,
                                AppConstants.contactsPermission, 1, false);
                    }
                }
            });

            addMember.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Checks in order: empty text, email format, already in dayList, then the
                    // organizer's own address. A failure shows a toast and keeps the typed text.
                    // Because the text is lower-cased first, mixed-case input matches its
                    // lower-case copy.
                    String addMemberEmail = emailInDialog.getText().toString();
                    if (!addMemberEmail.equals("")) {
                        addMemberEmail = addMemberEmail.toLowerCase();
                        if (dialogHelper.isValidEmail(addMemberEmail)) {
                            if (!dayList.contains(addMemberEmail)) {
                                if (!addMemberEmail.equals(accountEmail)) {
                                    dayList.add(addMemberEmail);
                                    requestInviteeRow(EventEditFragment.this, addMemberEmail, inviteDialogView);
                                    emailInDialog.setText("");
                                } else {
                                    dialogHelper.showTimedToast(getActivity(), getActivity()
                                                    .getResources()
                                                    .getString(R.string.cannot_share_organizer,
                                                            addMemberEmail),
                                            4000);
                                }

                            } else {
                                dialogHelper
                                        .showTimedToast(
                                                getActivity(),
                                                getActivity()
                                                        .getResources()
                                                        .getString(
                                                                R.string.emailid_already_selected,
                                                                addMemberEmail),
                                                3000);
                            }

                        } else {
                            dialogHelper
                                    .showTimedToast(
                                            getActivity(),
                                            getActivity().getResources()
                                                    .getString(
                                                            R.string.invalid_mail_address),
                                            3000);
                        }

                    } else {
                        dialogHelper
                                .showTimedToast(
                                        getActivity(),
                                        getActivity()
                                                .getResources()
                                                .getString(R.string.invalid_mail_address),
                                        3000);

                    }
                }
            });


            // Custom title in the accent style, bold in the app font when one is set.
            TextView titleTextView = new TextView(getActivity());
            titleTextView.setText(R.string.collaborate_event_title);
            titleTextView.setGravity(Gravity.CENTER);
            titleTextView.setTextSize(18);
            titleTextView.setPadding(30, 30, 30, 30);
            styler.applyAccentShadeBackground(getActivity(), titleTextView);
            titleTextView.setTextColor(Color.WHITE);
            Typeface currentTypeface = app.getFontTypeface();
            if (currentTypeface != null) {
                titleTextView.setTypeface(currentTypeface, Typeface.BOLD);
            } else {
                titleTextView.setTypeface(titleTextView.getTypeface(), Typeface.BOLD);
            }

        inviteDialog.setView(inviteDialogView);
        inviteDialog.setCustomTitle(titleTextView);
        inviteDialog.setPositiveButton(R.string.proceed,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // The form list is cleared first, so Proceed with no staged rows leaves
                        // the event with no invitees and shows the no_select_attendees toast.
                        inviteeViews.clear();
                        inviteeRowsLayout.removeAllViews();
                        if (inviteeRows.size() > 0) {
                            for (int i = 0; i < inviteeRows.size(); i++) {
                                View rowView = inviteeRows.get(i);
                                final String emailString = ((TextView) rowView
                                        .findViewById(R.id.tvEmailId))
                                        .getText().toString();

                                // The static forwarder reaches addInviteeRow(String), which builds
                                // a form row and not another dialog row.
                                addInviteeRow(EventEditFragment.this, emailString);
                            }
                            inviteeRows.clear();

                        } else {
                            dialogHelper
                                    .showTimedToast(
                                            getActivity(),
                                            getActivity()
                                                    .getResources()
                                                    .getString(
                                                            R.string.no_select_attendees),
                                            4000);
                        }
                    }
                });
        inviteDialog.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // Cancel throws away the staged rows; the form's invitees stay as they
                        // were.
                        inviteeRows.clear();
                        dialog.dismiss();

                    }
                });
        android.app.AlertDialog dialog = inviteDialog.create();
        dialog.show();
        dialogHelper.styleDialog(dialog, getActivity(), false);
        } else {
            // Without calendar permission the staged rows are dropped and a permission request is
            // shown.
            inviteeRows.clear();
            String permissionRequest = getResources().getString(R.string.need_perm_text, "READ CALENDAR , WRITE to CALENDAR");
            dialogHelper.showPermissionDialog(getActivity(), permissionRequest, AppConstants.calendarPermissions, 1, false);
        }
    }

    // Lets the dialog listeners reach the private invitee row.
    static void addInviteeRow(EventEditFragment fragment, String emailId) {
        fragment.addInviteeRow(emailId);
    }

    /**
     * This sets allDayFlag to 1 when checked and 0 otherwise, then picks which notification set to
     * load. A new event (id 0) switches between loadAllDayDefaultNotifications and
     * loadTimedDefaultNotifications. A saved event reloads its own rows through loadNotificationRows
     * whenever the toggle matches its stored all-day value.
     */
    private void applyAllDayToggle(boolean isChecked) {
        if (calendarInfo.getEventId() == 0) {
            if (isChecked) {
                allDayFlag = 1;
                loadAllDayDefaultNotifications();
            } else {
                allDayFlag = 0;
                loadTimedDefaultNotifications();
            }
        } else if (calendarInfo.getAllDay() == 1) {
            if (isChecked) {
                allDayFlag = 1;
                loadNotificationRows();
            } else {
                allDayFlag = 0;
                loadTimedDefaultNotifications();
            }
        } else {
            if (isChecked) {
                allDayFlag = 1;
                loadAllDayDefaultNotifications();
            } else {
                allDayFlag = 0;
                loadNotificationRows();
            }
        }
    }

    /**
     * month is 0-based, as DatePicker gives it, and the time fields are kept. Calendar resolves
     * the set fields together on the next read.
     */
    public void setEndDate(int year, int month, int day) {
        endCalendar.set(Calendar.MONTH, month);
        endCalendar.set(Calendar.YEAR, year);
        endCalendar.set(Calendar.DATE, day);
    }

    /**
     * Seconds and milliseconds are zeroed so end and start compare at whole-minute precision.
     */
    public void setEndTime(int hour, int minute) {
        endCalendar.set(Calendar.HOUR_OF_DAY, hour);
        endCalendar.set(Calendar.MINUTE, minute);
        endCalendar.set(Calendar.SECOND, 0);
        endCalendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Counterpart of setEndDate for startCalendar; month is 0-based and the time is kept.
     */
    public void setStartDate(int year, int month, int day) {
        startCalendar.set(Calendar.MONTH, month);
        startCalendar.set(Calendar.YEAR, year);
        startCalendar.set(Calendar.DATE, day);
    }

    /**
     * Zeroes seconds and milliseconds like setEndTime, so a start and end on the same minute
     * compare as equal.
     */
    public void setStartTime(int hour, int minute) {
        startCalendar.set(Calendar.HOUR_OF_DAY, hour);
        startCalendar.set(Calendar.MINUTE, minute);
        startCalendar.set(Calendar.SECOND, 0);
        startCalendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Sets up the date-range section of the custom dialog: a day-count picker and two buttons that
     * open the start date and start time pickers, whose listeners move the start and rebuild the
     * range.
     */
    public void refreshRepeatSummary() {
        ImageView ivtvPickCustomDate = ((ImageView) customView
                .findViewById(R.id.ivPickCustomStartDate));
        ImageView ivPickCustomTime = ((ImageView) customView
                .findViewById(R.id.ivPickCustomTime));
        NumberPicker intervalPicker = ((NumberPicker) customView
                .findViewById(R.id.npDays));
        if (themeName
                .equals("DARK_MODE_TOOLBAR")) {
            ivtvPickCustomDate
                    .setImageResource(2131231311);
            ivPickCustomTime
                    .setImageResource(2131231311);
        }

        // The range is 2 to 5 with no wrap-around, and customInterval starts at 2 to match the
        // picker.
        intervalPicker.setMinValue(2);
        intervalPicker.setMaxValue(5);
        customInterval = 2;
        intervalPicker.setWrapSelectorWheel(false);
        // Each change rebuilds dateList through refreshSummaryViews. Picking 4 lists the start day
        // plus the four days after it, five entries in all.
        intervalPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                startDateTime = startDate + " " + startTime;
                customInterval = newVal;
                refreshSummaryViews(EventEditFragment.this);
            }
        });
        // The date picker opens on the start's month and year and is handled by dateListener.
        ivtvPickCustomDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int month = startCalendar
                        .get(Calendar.MONTH);
                int year = startCalendar
                        .get(Calendar.YEAR);
                int day = 5;
                DatePickerDialog dpd = new DatePickerDialog(
                        getActivity(), getDateListener(EventEditFragment.this), year,
                        month, day);
                dpd.setOnCancelListener(getCancelListener(EventEditFragment.this));

                dpd.setOnDismissListener(getDismissListener(EventEditFragment.this));
                dpd.show();

            }

        });
        // The time picker opens at the start time and is handled by timeSetListener2.
        ivPickCustomTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int hour = startCalendar
                        .get(Calendar.HOUR_OF_DAY);
                int minute = startCalendar.get(Calendar.MINUTE);
                preferences = PreferenceManager
                        .getDefaultSharedPreferences(getActivity()
                                .getApplicationContext());
                if (preferences.getBoolean(
                        "time_format", false)) {
                    // Both branches use the same listeners and differ only in the 24-hour flag.
                    TimePickerDialog timePickerDialog = new TimePickerDialog(
                            getActivity(), getTimeSetListener(EventEditFragment.this), hour,
                            minute, true);
                    timePickerDialog.setOnCancelListener(getCancelListener2(EventEditFragment.this));

                    timePickerDialog.setOnDismissListener(getDismissListener2(EventEditFragment.this));
                    timePickerDialog.show();
                } else {
                    TimePickerDialog timePickerDialog = new TimePickerDialog(
                            getActivity(), getTimeSetListener(EventEditFragment.this), hour,
                            minute, false);
                    timePickerDialog.setOnCancelListener(getCancelListener2(EventEditFragment.this));

                    timePickerDialog.setOnDismissListener(getDismissListener2(EventEditFragment.this));
                    timePickerDialog.show();
                }
            }

        });
    }

    /**
     * app is read again when still null, and the ad container bound in onCreateView gets its
     * outline.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (app == null) {
            app = (RemindNoteApp) getActivity().getApplicationContext();
        }
        styler.applyOutlineBorder(adContainer);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 1 is the contact picker opened from the invite dialog; 100 and 200 are
        // the speech input for the name and details fields started by startSpeechInput.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK
                        && ContextCompat.checkSelfPermission(getActivity(), AppConstants.contactsPermission[0])
                        == PackageManager.PERMISSION_GRANTED) {
                    // Reads the Email.DATA column of the first returned row. With no row the email
                    // text stays "" and the box is cleared.
                    Uri contactData = data.getData();
                    String[] projection = new String[]{Email.DATA};
                    Cursor c = getActivity().getContentResolver().query(contactData,
                            projection, null,
                            null, null);
                    String email = "";
                    if (c != null) {
                        if (c.moveToFirst()) {
                            int column = c.getColumnIndex(Email.DATA);
                            email = c.getString(column);
                        }
                        //close the cursor
                        c.close();
                    }
                    ((EditText) inviteDialogView.findViewById(R.id.etContactEmail)).setText(email);
                }
                break;
            case 100:
                if (resultCode == Activity.RESULT_OK && null != data) {
                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // set the text in text view.
                    if (result.get(0) != null) {
                        String name = result.get(0);
                        name = Character.toUpperCase(name.charAt(0)) + name.substring(1);
                        nameEdit.setText(name);
                    } else {
                        dialogHelper
                                .showTimedToast(
                                        getActivity(),
                                        getActivity()
                                                .getResources()
                                                .getString(
                                                        R.string.voice_text_fail),
                                        3000);
                    }
                }
                break;
            case 200:
                // Same handling as the name result, applied to the details field.
                if (resultCode == Activity.RESULT_OK && null != data) {
                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // set the text in text view.
                    if (result.get(0) != null) {
                        String details = result.get(0);
                        details = Character.toUpperCase(details.charAt(0)) + details.substring(1);
                        detailsEdit.setText(details);
                    } else {
                        dialogHelper
                                .showTimedToast(
                                        getActivity(),
                                        getActivity()
                                                .getResources()
                                                .getString(
                                                        R.string.voice_text_fail),
                                        3000);
                    }
                }
                break;
        }

    }

    @Override
    public void onClick(View v) {

        // The activity's fragment manager is read on each click and used later by the save and
        // delete paths.
        fragmentManager = getActivity().getFragmentManager();

        switch (v.getId()) {

            case R.id.ibCancel:
                app.setSoundEnabled(false);
                getActivity().onBackPressed();
                break;
            case R.id.ibDelete:
                if (fragmentManager == null) {
                    fragmentManager = getActivity().getFragmentManager();
                }
                // Deleting needs a signed-in account; otherwise sign-in is requested with code
                // 111.
                if (signedInAccount != null) {
                    showConfirmDialog("Delete");
                } else {
                    dialogHelper.promptSignIn(getActivity(), 111);
                }
                break;
            case R.id.ibEndDateOptions:
                // The end-option popup opens only while repeat is on, and for a stored event only
                // when the signed-in account is its organizer.
                if (repeatSwitch.isChecked()) {
                    if (saveMode.equals("Insert")) {
                        endDatePopup.show();
                    } else if (accountEmail.equals(calendarInfo.getOrganizer())) {
                        endDatePopup.show();
                    }
                }
                break;

            case R.id.ibSave:
                if (fragmentManager == null) {
                    fragmentManager = getActivity().getFragmentManager();
                }
                final Calendar cal = Calendar.getInstance();
                // A one-time event that is not all-day must start after now. Example: a start of
                // 09:00 today saved at 10:00 shows the on_date_check toast. All-day and repeating
                // events go straight to validateAndSave.
                if(repeatMode.equals("On Date") && allDayFlag != 1){
                    if (startCalendar.after(cal)) {
                        validateAndSave();
                    } else {
                        String onDateHint = getActivity().getResources()
                                .getString(R.string.on_date_check);
                        dialogHelper.showTimedToast(getActivity(),onDateHint, 3000);
                    }
                } else {
                    validateAndSave();
                }
                break;
            // Same gate as the end-option popup: repeat on, and new event or organizer.
            case R.id.ibSelectInterval:
                if (repeatSwitch.isChecked()) {
                    if (saveMode.equals("Insert")) {
                        intervalPopup.show();
                    } else if (accountEmail.equals(calendarInfo.getOrganizer())) {
                        intervalPopup.show();
                    }
                }
                break;
            case R.id.tvEndDateOptionsText:
                if (repeatSwitch.isChecked()) {
                    if (saveMode.equals("Insert")) {
                        endDatePopup.show();
                    } else if (accountEmail.equals(calendarInfo.getOrganizer())) {
                        endDatePopup.show();
                    }
                }
                break;
            case R.id.tvSelectIntervalText:
                if (repeatSwitch.isChecked()) {
                    if (saveMode.equals("Insert")) {
                        intervalPopup.show();
                    } else if (accountEmail.equals(calendarInfo.getOrganizer())) {
                        intervalPopup.show();
                    }
                }
                break;
            case R.id.tvAddNotification:
                // The picker lists the account's timed default notifications plus a final item
                // whose method is "Customize"; showNotificationPicker opens the custom reminder
                // dialog for it.
                DefaultNotificationDao eventNotificationDao = new DefaultNotificationDao(getActivity());
                ArrayList addTimedNotificationArray = eventNotificationDao.getTimedDefaultNotifications(accountEmail);
                NotificationItem customizeTimedNotificationItem = new NotificationItem();
                customizeTimedNotificationItem.setMethod("Customize");
                addTimedNotificationArray.add(customizeTimedNotificationItem);
                notificationAdapter = new EventNotificationAdapter(getActivity(),
                        R.layout.event_notification_list_adapter, addTimedNotificationArray);
                showNotificationPicker();
                break;
            case R.id.tvAllDayAddNotification:
                // All-day version of the previous case, listing the all-day defaults instead.
                DefaultNotificationDao eventNotificationAllDayDao = new DefaultNotificationDao(getActivity());
                ArrayList addAllDayNotificationArray = eventNotificationAllDayDao.getAllDayDefaultNotifications(accountEmail);
                NotificationItem customizeAllDayNotificationItem = new NotificationItem();
                customizeAllDayNotificationItem.setMethod("Customize");
                addAllDayNotificationArray.add(customizeAllDayNotificationItem);
                notificationAdapter = new EventNotificationAdapter(getActivity(),
                        R.layout.event_notification_list_adapter, addAllDayNotificationArray);
                showNotificationPicker();
                break;
            // ibSpeak1 and ibSpeak2 are the speech buttons for the name and details fields.
            case R.id.ibSpeak1:
                startSpeechInput("name");
                break;
            case R.id.ibSpeak2:
                startSpeechInput("details");
                break;
            // Opens the invite dialog, which handles its own permission check.
            case R.id.tvInvitePeople:
                showInviteDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The helpers are created here, before onCreateView, which needs styler, formatter and
        // eventRepository. setHasOptionsMenu(true) makes onPrepareOptionsMenu run for this
        // fragment.
        super.onCreate(savedInstanceState);
        app = (RemindNoteApp) getActivity().getApplicationContext();
        dialogHelper = new AppHelper(getActivity());
        calendarRepository = new DeviceHelper(getActivity());
        styler = new ThemeHelper(getActivity());
        formatter = new DateFormatter(getActivity());
        eventRepository = new CalendarSyncHelper(getActivity());
        setHasOptionsMenu(true);
    }

    // Handles a choice from the repeat-interval popup; "Customize" opens the custom interval dialog.
    private class IntervalItemClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Resets the custom-kind marker before handling the choice; only Done in the custom
            // dialog raises it again.
            repeatInterval2 = 1;
            String selected =  parent.getItemAtPosition(position).toString();
            // Localized item text is mapped back to internal names, so the comparisons below use
            // fixed keys such as "Customize".
            selected = dialogHelper.delocalizeInterval(getActivity(),selected);
            // "Customize" builds the custom dialog; the other items are simple frequencies handled
            // by setFrequency in the else branch.
            if (selected.equals("Customize")) {
                customDateLabel.setText("");
                AlertDialog.Builder customAlertDialog = new AlertDialog.Builder(getActivity());

                //get custom view
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // customView is set before the bind and refresh calls below, which look up its
                // children.
                customView = inflater.inflate(R.layout.custom_interval_dialog, null);

                //get custom view components
                final Spinner rInterval = (Spinner) customView.findViewById(R.id.spRepeatInterval);
                // Spinner entries come from a string array; the selection listener compares them
                // to the literal unit words.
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

                // The weekday table and monthly section start hidden; a kind radio or the saved
                // selection shows one of them.
                rlSpecConditions.setVisibility(View.GONE);
                rlMonthlyRepeats.setVisibility(View.GONE);

                final TextView selectedDaysLabel = (TextView) customView.findViewById(R.id.tvSelectedDays);

                // The period box starts at 2; Done parses whatever it holds then.
                intervalPeriod.setText(String.valueOf(2));

                // Checking a kind clears the data kept for the other kinds and shows only its own
                // section.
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
                            // Reads the current weekday boxes; if none are ticked, the start's
                            // weekday is ticked as the default.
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

                // Plain interval: clears all day-based selections and starts the period at 2.
                rbRepeatInterval.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            selectedDays.clear();
                            monthDayRepeats.clear();
                            dateList.clear();
                            // repeatInterval and the text box start at the same value of 2.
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

                // Month-weekday kind: reads the current boxes, or falls back to the first week on
                // the start's weekday.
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
                            // Reads the ordinal boxes and the weekday radio; an empty result leads
                            // to the default selection below.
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

                // Date-range kind: rebuilds the start strings from startCalendar and resets the
                // day count to 2.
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

                            // startDate and startTime are rewritten from startCalendar so the
                            // range texts match the calendar.
                            int day = startCalendar.get(Calendar.DAY_OF_MONTH);
                            int month = startCalendar.get(Calendar.MONTH);
                            int year = startCalendar.get(Calendar.YEAR);
                            int hour = startCalendar.get(Calendar.HOUR_OF_DAY);
                            int minute = startCalendar.get(Calendar.MINUTE);

                            startDate = year + "-" + (month + 1) + "-" + day;

                            startDate = getDateFormatter(EventEditFragment.this).formatIsoDate(startDate);

                            startTime = hour + ":" + minute;
                            startTime = getDateFormatter(EventEditFragment.this).normalizeTime(startTime);
                            customInterval = 2;

                            // Saved ranges are redrawn by updateCustomDateViews; otherwise
                            // updateSummaryViews builds a fresh range.
                            if (dateList.size() > 0) {
                                scheduleDateRanges(EventEditFragment.this);
                            } else {
                                refreshSummaryViews(EventEditFragment.this);
                            }
                            selectedDaysLabel.setVisibility(View.VISIBLE);
                        }
                    }
                });

                // Listeners are bound before any box is ticked from code, so those changes also
                // update selectedDays and monthDayRepeats.
                bindWeekdayControls(EventEditFragment.this);

                bindRepeatControls(EventEditFragment.this);

                // This also resets customInterval to 2 and binds the date-range pickers.
                refreshRepeatSummary();

                // Restores the last custom choice. An interval above 1 reselects its unit by
                // position: Daily 0, Weekly 1, Monthly 2, Yearly 3. Otherwise saved weekdays
                // select Weekly, and saved month days or ranges select Monthly.
                if (repeatInterval > 1) {
                    selectedDaysLabel.setVisibility(View.GONE);
                    intervalPeriod.setText(String.valueOf(repeatInterval));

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

                    // Saved weekdays come first, then month weekdays, then date ranges; with none,
                    // the period stays 2 and the day label is hidden.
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

                // Runs on each unit change, including the first selection the spinner reports
                // after layout. It sets intervalUnit, the unit label and which kind radios are
                // visible.
                rInterval.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The comparisons use the raw spinner item, so the array entries must
                        // match these literal words.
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

                            // Weekly offers the weekday kind and the plain interval; saved
                            // weekdays are ticked again, otherwise the period or the default
                            // weekday is shown.
                            intervalUnit = "Weeks";
                            intervalUnitLabel.setText("Weeks");
                            rbSpecConditions.setVisibility(View.VISIBLE);
                            rbMonthlyRepeats.setVisibility(View.GONE);
                            rbMonthlyDateRange.setVisibility(View.GONE);
                            rbRepeatInterval.setVisibility(View.VISIBLE);

                            if (selectedDays.size() > 0) {
                                showWeeklyDaysSelection(EventEditFragment.this, customView, selectedDays);
                            } else {
                                if (repeatInterval > 1) {
                                    intervalPeriod.setText(String.valueOf(repeatInterval));
                                } else {
                                    showDefaultWeeklyDays(EventEditFragment.this, customView, selectedDaysLabel);
                                }
                            }


                        } else if (rInterval.getSelectedItem().equals("Monthly")) {

                            // Monthly offers month weekdays, date ranges and the plain interval;
                            // saved data is redrawn in that order of preference.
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


                        // Then checks a kind radio: weekly prefers saved weekdays, monthly prefers
                        // month days, then ranges, then an interval above 1. Monthly with no saved
                        // data and an interval of 1 checks nothing. Other units use the plain
                        // interval.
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
                pSpText.setTextSize(18);
                pSpText.setPadding(30,30,30,30);

                getStyler(EventEditFragment.this).applyAccentShadeBackground(getActivity(), pSpText);
                pSpText.setTextColor(Color.WHITE);

                Typeface font = app.getFontTypeface();
                if (font!= null){
                    pSpText.setTypeface(font, Typeface.BOLD);
                }else{
                    pSpText.setTypeface(pSpText.getTypeface(), Typeface.BOLD);
                }

                customAlertDialog.setView(customView);
                customAlertDialog.setCustomTitle(pSpText);

                // Done reads the period, applies the checked kind, updates the labels and checks
                // the till date again.
                customAlertDialog.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty period shows a toast and resets repeatInterval to 1.
                        if (!intervalPeriod.getText().toString().equals("")) {

                            // The typed period is the plain interval; the kind branches below
                            // override it with 1.
                            repeatInterval = Integer.parseInt(intervalPeriod.getText().toString());

                            // Weekday kind: saves the ticked days and sets repeatInterval2 to 2.
                            // An empty choice shows a warning but still goes on.
                            if (rbSpecConditions.isChecked()) {

                                selectedDays = collectWeekDays(EventEditFragment.this, customView, selectedDaysLabel);
                                repeatInterval2 = 2;
                                repeatInterval = 1;
                                notifyConfig.setInterval(1);
                                notifyConfig.setWeekDays(selectedDays);
                                if (selectedDays.size() == 0) {
                                    String msgText = getActivity().getResources().getString(R.string.custom_weekly_warning);
                                    dialogHelper.showTimedToast(getActivity(), msgText, 4000L);
                                }

                            } else if (rbMonthlyRepeats.isChecked()) {

                                // Month-weekday kind: saves the ordinals with itemId as the
                                // weekday and sets repeatInterval2 to 3.
                                monthDayRepeats = collectMonthDays(EventEditFragment.this, customView, selectedDaysLabel);
                                repeatInterval = 1;
                                repeatInterval2 = 3;
                                notifyConfig.setInterval(1);
                                notifyConfig.setMonthlyWeekNumber(monthDayRepeats);
                                notifyConfig.setMonthlyWeekDay(itemId);

                                if (monthDayRepeats.size() == 0) {

                                    String msgText = getActivity().getResources().getString(R.string.custom_monthly_warning);
                                    dialogHelper.showTimedToast(getActivity(), msgText, 4000L);
                                }

                            } else if (rbMonthlyDateRange.isChecked()) {

                                // Date-range kind: rebuilds dateList from the start and
                                // customInterval and sets repeatInterval2 to 4.
                                dateList = collectDateRanges(EventEditFragment.this);
                                repeatInterval = 1;
                                repeatInterval2 = 4;
                                notifyConfig.setInterval(1);

                                ArrayList<Integer> conditions = new ArrayList<Integer>();

                                for (int i = 0; i < dateList.size(); i++) {
                                    // Each listed date gives its day of month, so a range from the
                                    // 10th with 2 days gives 10, 11 and 12.
                                    conditions.add(Integer.parseInt(getDateFormatter(EventEditFragment.this).getDayOfMonth((String) dateList.get(i))));
                                }

                                notifyConfig.setMonthDays(conditions);
                                // The range length in days is kept in notifyConfig's month field.
                                notifyConfig.setMonth(customInterval);

                                if (dateList.size() == 0) {

                                    String msgText = getActivity().getResources().getString(R.string.custom_daterange_warning);
                                    dialogHelper.showTimedToast(getActivity(), msgText, 4000L);
                                }
                            }

                            // A value of 0 only comes from a typed 0 with no day-based kind
                            // checked, since those kinds set 1. It is refused with a warning.
                            if (repeatInterval != 0) {

                                applyRepeatUnit(intervalUnit, startDateTime, repeatInterval);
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

                        // Refreshes the summary row for the values just applied.
                        relayShowRepeatSummary(EventEditFragment.this);

                        // Above 1 the interval goes into notifyConfig, and the short label is
                        // built from the count and intervalUnit.
                        if (repeatInterval > 1) {
                            alarmText.setVisibility(View.VISIBLE);

                            notifyConfig.setInterval(repeatInterval);
                            String customEvent = getString(R.string.custom_event_interval_text, repeatInterval, intervalUnit);
                            customDateLabel.setText(customEvent);

                        } else {
                            alarmText.setText("");
                            alarmText.setVisibility(View.GONE);
                        }

                        // The till date is checked again because the first occurrence may have
                        // moved.
                        isTillDateValid(EventEditFragment.this);
                    }
                });
                customAlertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Cancel drops the custom choices and falls back to "Daily" with interval
                        // 1, shown in the interval text.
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

                // Simple frequencies clear the custom data and pass the internal name to
                // setFrequency. Nothing happens while startDateTime is still null.
                if (startDateTime != null) {
                    alarmText.setText("");
                    alarmText.setVisibility(View.GONE);
                    selectedDays.clear();
                    monthDayRepeats.clear();
                    dateList.clear();
                    repeatInterval = 1;
                    notifyConfig.setInterval(1);

                    setFrequency(selected , startDateTime);
                }

            }
            intervalPopup.dismiss();
        }
    }

    // Handles a choice from the repeat-end popup.
    private class EndOptionClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The popup's localized text is kept both as the selected option and as
            // repeatEndLabelText.
            selectedEndOption = parent.getItemAtPosition(position).toString();
            // saveEvent reads the end rule from this label
            repeatEndLabelText = selectedEndOption;

            // Till date opens a picker on the start's date, whose listener stores the until value
            // in repeatType. The occurrences option sets its marker and shows the count box. Other
            // labels mean Forever.
            if (selectedEndOption.equals(getActivity().getResources().getString(R.string.till_date))){

                int day = startCalendar.get(Calendar.DAY_OF_MONTH);
                int month = startCalendar.get(Calendar.MONTH);
                int year =  startCalendar.get(Calendar.YEAR);

                // dateSetListener writes repeatType and runs validateTillDate when a date is set.
                DatePickerDialog datePickerDialog =new DatePickerDialog(getActivity(), getDateSetListener(EventEditFragment.this), year, month, day);

                datePickerDialog.setOnDismissListener(getDismissListener2(EventEditFragment.this));

                datePickerDialog.show();

            }else if (selectedEndOption.equals(getActivity().getResources().getString(R.string.till_num_event_occurrences))){

                // The occurrence count is read from the box when saveEvent runs.
                repeatType = "Occurrences";

                // The box gets 2 when it is empty or the loaded event has no stored count.
                if (occurrencesInput.getText().toString().equals("") || calendarInfo.getOccurrenceCount() == 0)
                {
                    occurrencesInput.setText(String.valueOf(2));
                }
                occurrencesInput.setVisibility(View.VISIBLE);
                untilDateText.setVisibility(View.GONE);
                endDateOptionsText.setText(getString(R.string.for_event_occur));
                occurrencesLabel.setVisibility(View.VISIBLE);
            }else {
                // Forever hides the count views and shows the option text in both labels.
                occurrencesInput.setVisibility(View.GONE);
                occurrencesLabel.setVisibility(View.GONE);
                repeatType = "Forever";
                endDateOptionsText.setText(selectedEndOption);
                untilDateText.setText(selectedEndOption);
                untilDateText.setVisibility(View.VISIBLE);
            }
            endDatePopup.dismiss();
        }
    }

    /**
     * Reads the seven weekday boxes from Sunday to Saturday, returns Calendar day constants, and
     * writes both the summary text and startLabel. Example: Monday and Wednesday ticked gives [2,
     * 4] and, with English names, "BYDAY=Mo,We".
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

        // Each ticked box adds its name to the label, its constant to the list and its two-letter
        // prefix to startLabel.
        if (cbSun.isChecked()) {
            String name = getActivity().getResources().getString(R.string.sunday);
            label += " " + name + " ,";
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

        // Removes the trailing comma from both texts; with no box ticked startLabel stays
        // "BYDAY=".
        int commaPos = label.lastIndexOf(",");
        if (commaPos != -1) label = label.substring(0, commaPos);

        int labelCommaPos = startLabel.lastIndexOf(",");
        if (labelCommaPos != -1) startLabel = startLabel.substring(0, labelCommaPos);

        summaryView.setText(label);
        return selected;
    }

    static void relayHandleOption(EventEditFragment fragment, String option) {
        fragment.setRepeatOption(option);
    }

    /**
     * Hides the summary row for "On Date". The text follows priority: an interval above 1 gives
     * "Every  N unit"; otherwise weekdays, then month weekdays, then date ranges, then the
     * localized frequency name.
     */
    private void showRepeatSummary() {
        if (repeatMode.equals("On Date")) {
            repeatSummaryText.setVisibility(View.GONE);
            editRepeatButton.setVisibility(View.GONE);
        } else {
            repeatSummaryText.setVisibility(View.VISIBLE);
            editRepeatButton.setVisibility(View.VISIBLE);
        }
        if (repeatInterval == 1) {
            if (selectedDays.size() > 0) {
                repeatSummaryText.setText("Every week on : " + dialogHelper.buildWeekdayNames(selectedDays, getActivity()));
            } else if (monthDayRepeats.size() > 0) {
                repeatSummaryText.setText("Every month on : "
                        + dialogHelper.buildMonthlyRule(monthDayRepeats, itemId, getActivity()));
            } else if (dateList.size() > 0) {
                repeatSummaryText.setText("Every month for " + customInterval + " days after start date");
            } else {
                repeatSummaryText.setText(dialogHelper.localizeInterval(getActivity(), repeatMode));
            }
        } else {
            repeatSummaryText.setText("Every  " + repeatInterval + " " + intervalUnit);
        }
    }

    /**
     * second must be a decimal string, because it is parsed into the reminder minutes.
     */
    static void relayAddReminderRow(EventEditFragment fragment, String first, String second, int value) {
        fragment.addNotificationRow(first, Integer.parseInt(second), value);
    }

    /**
     * Returns the ticked ordinals (1 to 4), stores the chosen weekday constant in monthDayCount,
     * and writes the summary text and monthlyRule. Example: first and third with Monday gives [1,
     * 3].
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

        // Ordinals are read from first to fourth, so the list stays in ascending order.
        if (cbFirst.isChecked())  { selected.add(1); label += getActivity().getResources().getString(R.string.first)  + " , "; }
        if (cbSecond.isChecked()) { selected.add(2); label += getActivity().getResources().getString(R.string.second) + " , "; }
        if (cbThird.isChecked())  { selected.add(3); label += getActivity().getResources().getString(R.string.third)  + " , "; }
        if (cbFourth.isChecked()) { selected.add(4); label += getActivity().getResources().getString(R.string.fourth) + " , "; }

        // Same trailing-comma cut as updateMonthlySummary; with no box ticked the label becomes "
        // - " plus the weekday.
        int commaPos = label.lastIndexOf(",");
        label = (commaPos != -1 ? label.substring(0, commaPos) : "") + " - ";

        // The weekday radios are read in order; with none checked, dayAbbrev stays empty and the
        // rule holds bare ordinals such as "+1".
        String dayAbbrev = "";
        if (rbMon.isChecked()) {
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
        // Each ordinal is prefixed with "+" and followed by the weekday prefix; the trailing comma
        // is cut below.
        for (int i = 0; i < selected.size(); i++) {
            weekdays += "+" + selected.get(i) + dayAbbrev + ",";
        }
        monthlyRule = "BYDAY=" + weekdays;
        int labelCommaPos = monthlyRule.lastIndexOf(",");
        if (labelCommaPos != -1) monthlyRule = monthlyRule.substring(0, labelCommaPos);

        return selected;
    }

    static void relayAddInviteeRow(EventEditFragment fragment, String first, String second) {
        fragment.addInviteeRow(first);
    }

    /**
     * Starts the platform speech recognizer. The result comes back to onActivityResult under 100
     * for the name or 200 for the details; another target starts nothing. Without a recognizer app
     * the ActivityNotFoundException is turned into a toast.
     */
    private void startSpeechInput(String target) {
        // Free-form model in the device's default language, with the app's prompt text.
        Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
        intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
        intent.putExtra("android.speech.extra.LANGUAGE", Locale.getDefault());
        intent.putExtra("android.speech.extra.PROMPT", getString(R.string.speech_prompt));
        try {
            if (target.equals("name")) {
                app.setSkipLockOnReturn(true);
                startActivityForResult(intent, 100);
            } else if (target.equals("details")) {
                app.setSkipLockOnReturn(true);
                startActivityForResult(intent, 200);
            }
        } catch (ActivityNotFoundException e) {
            String message = getActivity().getResources().getString(R.string.speech_not_supported);
            dialogHelper.showTimedToast(getActivity(), message, 3000L);
        }
    }

    static void showDefaultMonthlyDays(EventEditFragment fragment, View view, TextView summaryView) {
        fragment.updateMonthlySummary(view, summaryView);
    }

    /**
     * Redraws the date-range texts without rebuilding dateList. computedEndDate is the start plus
     * customInterval days, so a start on the 10th with 3 days ends on the 13th.
     */
    private void updateCustomDateViews() {
        TextView startDateText   = customView.findViewById(R.id.tvCustomStartDate);
        TextView selectedDaysText = customView.findViewById(R.id.tvSelectedDays);
        TextView reminderTimeText = customView.findViewById(R.id.tvCustomReminderTime);

        customDateLabel.setText(formatter.formatDateWithPreference(startDate, getActivity()));
        customDateLabel.setText(formatter.formatTimePreference(startTime,getActivity()));
        // A fresh Calendar is parsed from startDateTime, so startCalendar itself is not shifted.
        Calendar endCalendarValue = formatter.parseCalendar(startDateTime);
        endCalendarValue.add(Calendar.DAY_OF_MONTH, customInterval);
        computedEndDate = formatter.formatDateTime(endCalendarValue);
        startDateText.setText(formatter.formatDateWithPreference(startDate, getActivity()));
        reminderTimeText.setText(formatter.formatTimePreference(startTime,getActivity()));
        selectedDaysText.setText(getString(R.string.dr_event_selected_days_with_date_text,
                formatter.formatDateWithPreference(startDate, getActivity()), Integer.valueOf(customInterval),
                formatter.formatTimePreference(startTime,getActivity()),
                formatter.formatDateWithPreference(computedEndDate,getActivity())));
    }

    static void showDefaultWeeklyDays(EventEditFragment fragment, View view, TextView summaryView) {
        fragment.updateWeeklySummary(view, summaryView);
    }

    /**
     * Restores a saved monthly selection: ticks the saved ordinals and checks the radio for
     * weekday (1 = Sunday to 7 = Saturday).
     */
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

        // Ordinal boxes not in days are left as they are.
        if (days.contains(1)) cbFirst.setChecked(true);
        if (days.contains(2)) cbSecond.setChecked(true);
        if (days.contains(3)) cbThird.setChecked(true);
        if (days.contains(4)) cbFourth.setChecked(true);

        // A radio other than weekday is unchecked only when it is currently checked, so no extra
        // change events fire.
        if (weekday == 1)      rbSun.setChecked(true); else if (rbSun.isChecked()) rbSun.setChecked(false);
        if (weekday == 2)      rbMon.setChecked(true); else if (rbMon.isChecked()) rbMon.setChecked(false);
        if (weekday == 3)      rbTue.setChecked(true); else if (rbTue.isChecked()) rbTue.setChecked(false);
        if (weekday == 4)      rbWed.setChecked(true); else if (rbWed.isChecked()) rbWed.setChecked(false);
        if (weekday == 5)      rbThu.setChecked(true); else if (rbThu.isChecked()) rbThu.setChecked(false);
        if (weekday == 6)      rbFri.setChecked(true); else if (rbFri.isChecked()) rbFri.setChecked(false);
        if (weekday == 7)      rbSat.setChecked(true); else if (rbSat.isChecked()) rbSat.setChecked(false);
    }

    static void applyAllDay(EventEditFragment fragment, boolean enabled) {
        fragment.applyAllDayToggle(enabled);
    }

    /**
     * Makes the weekday boxes match days (1 = Sunday to 7 = Saturday). A box whose state changes
     * fires its listener from bindWeekdayCheckboxesView, which rewrites selectedDays.
     */
    private void restoreWeekDayChecks(View view, ArrayList days) {
        CheckBox cbSun = view.findViewById(R.id.cbSun);
        CheckBox cbMon = view.findViewById(R.id.cbMon);
        CheckBox cbTue = view.findViewById(R.id.cbTue);
        CheckBox cbWed = view.findViewById(R.id.cbWed);
        CheckBox cbThu = view.findViewById(R.id.cbThu);
        CheckBox cbFri = view.findViewById(R.id.cbFri);
        CheckBox cbSat = view.findViewById(R.id.cbSat);

        // Boxes already in the right state are not touched.
        if (days.contains(1)) cbSun.setChecked(true); else if (cbSun.isChecked()) cbSun.setChecked(false);
        if (days.contains(2)) cbMon.setChecked(true); else if (cbMon.isChecked()) cbMon.setChecked(false);
        if (days.contains(3)) cbTue.setChecked(true); else if (cbTue.isChecked()) cbTue.setChecked(false);
        if (days.contains(4)) cbWed.setChecked(true); else if (cbWed.isChecked()) cbWed.setChecked(false);
        if (days.contains(5)) cbThu.setChecked(true); else if (cbThu.isChecked()) cbThu.setChecked(false);
        if (days.contains(6)) cbFri.setChecked(true); else if (cbFri.isChecked()) cbFri.setChecked(false);
        if (days.contains(7)) cbSat.setChecked(true); else if (cbSat.isChecked()) cbSat.setChecked(false);
    }

    static ArrayList collectDateRanges(EventEditFragment fragment) {
        return fragment.getDateRange();
    }

    /**
     * Checks in order: end after start, network available, account signed in. A new event is saved
     * at once; a stored event goes through the Edit confirmation.
     */
    private void validateAndSave() {
        // Strict comparison: an end equal to the start fails with the date_check toast.
        if (endCalendar.after(startCalendar)) {
            if (dialogHelper.isNetworkAvailable(getActivity())) {
                if (signedInAccount != null) {
                    app.setSoundEnabled(false);
                    // The inner sign-in check repeats the outer one; both fall back to
                    // promptSignIn with REQUEST_GOOGLE_SIGN_IN.
                    if (saveMode.equals("Insert")) {
                        saveAndClose();
                        deleteButton.setVisibility(View.GONE);
                    } else if (saveMode.equals("Update")) {
                        deleteButton.setVisibility(View.VISIBLE);
                        if (signedInAccount != null) {
                            showConfirmDialog("Edit");
                        } else {
                            dialogHelper.promptSignIn(getActivity(), REQUEST_GOOGLE_SIGN_IN);
                        }
                    }
                } else {
                    dialogHelper.promptSignIn(getActivity(), REQUEST_GOOGLE_SIGN_IN);
                }
            } else {
                String message = getActivity().getResources().getString(R.string.network_error);
                dialogHelper.showTimedToast(getActivity(), message, 4000L);
            }
        } else {
            String message = getActivity().getResources().getString(R.string.date_check);
            dialogHelper.showTimedToast(getActivity(), message, 3000L);
        }
    }

    static ArrayList collectWeekDays(EventEditFragment fragment, View view, TextView summaryView) {
        return fragment.collectWeekDays(view, summaryView);
    }

    /**
     * Opens at customNotifCalendar's time, 09:00 after showNotificationDialog resets it;
     * timeSetListener handles the result.
     */
    private void showTimePicker() {
        int hour   = customNotifCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = customNotifCalendar.get(Calendar.MINUTE);

        preferences = PreferenceManager.getDefaultSharedPreferences(
                getActivity().getApplicationContext());
        boolean is24Hour = preferences.getBoolean("time_format", false);

        TimePickerDialog picker = is24Hour
                ? new TimePickerDialog(getActivity(), timeSetListener, hour, minute, true)
                : new TimePickerDialog(getActivity(), timeSetListener, hour, minute, false);
        picker.show();
    }

    static void relayShowRepeatSummary(EventEditFragment fragment) {
        fragment.showRepeatSummary();
    }

    /**
     * Each icon is null-checked, so views that were not bound here are skipped.
     */
    private void applyDarkModeIcons() {
        if (themeName.equals("DARK_MODE_TOOLBAR")) {
            if (customStartIcon != null)     customStartIcon.setImageResource(2131230976);
            if (customEndIcon != null)       customEndIcon.setImageResource(2131230976);
            if (clearEventNameIcon != null)     clearEventNameIcon.setImageResource(2131231134);
            if (clearDescriptionButton != null)  clearDescriptionButton.setImageResource(2131231134);
            if (addReminderButton != null)   addReminderButton.setImageResource(2131230976);
            if (deleteButton != null)        deleteButton.setImageResource(2131231011);
            if (addAttendeeButton != null)   addAttendeeButton.setImageResource(2131230919);
            if (eventIcon != null)            eventIcon.setImageResource(2131231045);
            if (eventDescIcon != null)         eventDescIcon.setImageResource(2131231043);
            if (iconLocation != null)        iconLocation.setImageResource(2131231367);
            if (startDateIcon != null)       startDateIcon.setImageResource(2131231297);
            if (repeatIcon != null)          repeatIcon.setImageResource(2131231328);
            if (endDateIcon != null)         endDateIcon.setImageResource(2131231297);
            if (attendeesIcon != null)       attendeesIcon.setImageResource(2131230936);
            if (reminderIcon != null)        reminderIcon.setImageResource(2131230998);
            if (startDateButton != null) startDateButton.setImageResource(2131231110);
            if (startTimeButton != null) startTimeButton.setImageResource(2131231110);
            if (endDateButton != null)   endDateButton.setImageResource(2131231110);
            if (endTimeButton != null)   endTimeButton.setImageResource(2131231110);
            if (editReminderButton != null)  editReminderButton.setImageResource(2131231110);
            if (editRepeatButton != null)    editRepeatButton.setImageResource(2131231110);
        }
    }

    static ArrayList collectMonthDays(EventEditFragment fragment, View view, TextView summaryView) {
        return fragment.collectMonthDays(view, summaryView);
    }

    /**
     * Shows the four stored strings with the user's date and time preferences; it does not read
     * the calendars.
     */
    private void updateDateLabels() {
        startDateText.setText(formatter.formatDateWithPreference(startDate,getActivity()));
        startTimeText.setText(formatter.formatTimePreference(startTime,getActivity()));
        endDateText.setText(formatter.formatDateWithPreference(endDate,getActivity()));
        endTimeText.setText(formatter.formatTimePreference(endTime,getActivity()));
    }

    /**
     * Copies the form into editedEvent, attendees and reminders. Before that it asks
     * eventRepository to delete the stored reminders and voice alert of calendarInfo's id, and the
     * stored attendees when the event is new or the user is its organizer. Sending is left to the
     * caller.
     */
    private void saveEvent() {
        if (app == null) {
            app = (RemindNoteApp) getActivity().getApplicationContext();
        }
        // The account is read again at save time, so accountEmail matches the current sign-in.
        signedInAccount = app.getSignInAccount();
        accountEmail = "";

        if (signedInAccount != null) {
            accountEmail = signedInAccount.getEmail();
            editedEvent.setOrganizer(accountEmail);
        }

        // repeatSummary holds the title text here.
        repeatSummary = nameEdit.getText().toString();

        description = detailsEdit.getText().toString();

        // allDayFlag is taken from the switch, in case it was set elsewhere.
        if (allDaySwitch.isChecked()) {
            allDayFlag = 1;
        } else {
            allDayFlag = 0;
        }

        // A weekday selection takes priority, so a monthly selection is stored only when no
        // weekdays are chosen; startLabel and monthlyRule carry the encoded choice.
        if (repeatSwitch.isChecked()) {
            // monthDayCount becomes the recurring flag: 1 when repeat is on, 0 otherwise.
            monthDayCount = 1;
            if (selectedDays.size() != 0) {
                notifyConfig.setByDayRule(startLabel);
            } else if (monthDayRepeats.size() != 0) {
                notifyConfig.setMonthlyRule(monthlyRule);
            }
        } else {
            monthDayCount = 0;
            repeatMode = REPEAT_UNTIL_DATE;
        }

        ArrayList attendeeList = new ArrayList();
        String emailId;

        // New events and organizers first delete the stored attendee list; a guest's edit collects
        // the rows without that delete.
        if (saveMode.equals("Insert")) {
            eventRepository.deleteAttendees(calendarInfo.getEventId());
            for (int i = 0; i < inviteeViews.size(); i++) {
                emailId = ((TextView) inviteeViews.get(i).findViewById(R.id.tvEmailId)).getText()
                        .toString();
                Attendee attendee = new Attendee();
                attendee.setEmail(emailId);
                attendeeList.add(attendee);
            }

        } else if (accountEmail.equals(calendarInfo.getOrganizer())) {
            eventRepository.deleteAttendees(calendarInfo.getEventId());

            attendeeList.clear();

            for (int i = 0; i < inviteeViews.size(); i++) {
                emailId = ((TextView) inviteeViews.get(i).findViewById(R.id.tvEmailId)).getText()
                        .toString();
                Attendee attendee = new Attendee();
                attendee.setEmail(emailId);
                attendeeList.add(attendee);
            }
        } else {
            attendeeList.clear();

            for (int i = 0; i < inviteeViews.size(); i++) {
                emailId = ((TextView) inviteeViews.get(i).findViewById(R.id.tvEmailId)).getText()
                        .toString();
                Attendee attendee = new Attendee();
                attendee.setEmail(emailId);
                attendeeList.add(attendee);
            }
        }

        // Sets the has-attendee-data flag when at least one invitee row exists.
        if (attendeeList.size() > 0) {
            detailCount = 1;
        }

        String remindersText;
        String methodText;
        ArrayList reminderList = new ArrayList();
        // The stored reminders are deleted before the rows are read, so only the rows on screen
        // remain.
        eventRepository.deleteReminders(calendarInfo.getEventId());
        reminderList.clear();

        // Each row carries hidden minutes and method texts from addNotificationRow. A row holding
        // "30" and "1" becomes a 30-minute reminder with method 1.
        for (int i = 0; i < notificationViews.size(); i++) {
            ((TextView) ((View) (notificationViews.get(i)))
                    .findViewById(R.id.tvNotificationTimeText)).getText().toString();
            remindersText = ((TextView) ((View) (notificationViews.get(i)))
                    .findViewById(R.id.tvNotificationMinutes)).getText().toString();
            methodText = ((TextView) ((View) (notificationViews.get(i)))
                    .findViewById(R.id.tvNotificationMethod)).getText().toString();

            int minutesValue = Integer.parseInt(remindersText);
            int methodValue = Integer.parseInt(methodText);
            Reminder reminder = new Reminder();
            reminder.setMinutes(minutesValue);
            reminder.setMethod(methodValue);
            reminderList.add(reminder);
        }

        if (reminderList.size() > 0) {
            endCount = 1;
        }

        if (saveMode.equals("Update")) {
            editedEvent.setEventId(calendarInfo.getEventId());
        }

        editedEvent.setTitle(repeatSummary);
        editedEvent.setDescription(description);
        editedEvent.setOrganizer(accountEmail);
        editedEvent.setDtStart(startCalendar.getTimeInMillis());
        editedEvent.setDtEnd(endCalendar.getTimeInMillis());

        // Spinner positions 0, 1 and 2 map directly to availability; another position leaves the
        // previous value in editedEvent.
        if (alarmSpinner.getSelectedItemPosition() == 0) {
            editedEvent.setAvailability(0);
        } else if (alarmSpinner.getSelectedItemPosition() == 1) {
            editedEvent.setAvailability(1);
        } else if (alarmSpinner.getSelectedItemPosition() == 2) {
            editedEvent.setAvailability(2);
        }
        // The interval is taken from repeatInterval, which the day-based custom kinds set to 1.
        notifyConfig.setInterval(repeatInterval);
        // End rule: the occurrence count when that option is chosen; the until millis when till
        // date is chosen and repeatType holds a real date; otherwise both are 0, meaning no end.
        if (repeatSwitch.isChecked()) {
            if (repeatEndLabelText.equals(getActivity().getResources()
                    .getString(R.string.till_num_event_occurrences))) {
                // The count box must hold an integer when this option is chosen.
                int occurrenceCount = Integer.parseInt(occurrencesInput.getText().toString());
                editedEvent.setOccurrenceCount(occurrenceCount);
                editedEvent.setUntil(0L);
            } else if (repeatEndLabelText.equals(getActivity().getResources()
                    .getString(R.string.till_date)) && !repeatType.equals("Forever")
                    && !repeatType.equals("Occurrences") && !repeatType.equals(REPEAT_ONE_TIME)) {
                // repeatType holds a date-time string such as "<date> 00:00" from dateSetListener,
                // turned into millis here.
                editedEvent.setUntil(formatter.parseMillis(repeatType));
                editedEvent.setOccurrenceCount(0);
            } else {
                editedEvent.setOccurrenceCount(0);
                editedEvent.setUntil(0L);
            }
        } else {
            editedEvent.setOccurrenceCount(0);
            editedEvent.setUntil(0L);
        }
        // The flags are stored as 0 or 1 ints on editedEvent.
        editedEvent.setAllDay(allDayFlag);
        editedEvent.setRecurring(monthDayCount);
        editedEvent.setHasAttendeeData(detailCount);
        editedEvent.setHasAlarm(endCount);
        editedEvent.setAttendees(attendeeList);
        editedEvent.setReminders(reminderList);

        // The two guest switches become the guests-can-invite and guests-can-see flags.
        if (alertSwitch.isChecked()) {
            editedEvent.setGuestsCanInviteOthers(1);
        } else {
            editedEvent.setGuestsCanInviteOthers(0);
        }

        if (emailSwitch.isChecked()) {
            editedEvent.setGuestsCanSeeGuests(1);
        } else {
            editedEvent.setGuestsCanSeeGuests(0);
        }

        // The voice-alert choice is kept in enabled and passed on with the save call.
        if (voiceAlertSwitch.isChecked()) {
            enabled = true;
        } else {
            enabled = false;
        }

        // Removes the stored voice alert for this id and organizer before createSharedEvent or
        // applyUpdate runs.
        eventRepository.deleteVoiceAlert(calendarInfo.getEventId(), editedEvent.getOrganizer());
    }

    /**
     * Replaces the reminder rows with the account's visible all-day defaults, labelled through
     * describeReminderTime.
     */
    private void loadAllDayDefaultNotifications() {
        DefaultNotificationDao dao = new DefaultNotificationDao(getActivity());
        ArrayList notificationList = dao.getVisibleAllDayDefaultNotifications(accountEmail);
        notificationViews.clear();
        notificationListLayout.removeAllViews();
        int type;

        if (notificationList.size() > 0) {
            for (int i = 0; i < notificationList.size(); i++) {
                NotificationItem item = (NotificationItem) notificationList.get(i);
                item.getId();
                int minutes = item.getMinutes();
                String methodLabel =  item.getMethod();

                // Method names map to types: "EMAIL" is 2, "ALERT" is 1, and anything else is 0.
                if(methodLabel.equals("EMAIL")){
                    type = 2;
                }else if(methodLabel.equals("ALERT")){
                    type = 1;
                }else{
                    type = 0;
                }
                String label = eventRepository.describeReminderTime(minutes, type);
                addNotificationRow(label, minutes, type);
            }
        }
    }

    static DialogInterface.OnCancelListener getCancelListener2(EventEditFragment fragment) {
        return fragment.cancelListener2;
    }

    /**
     * Checks that the repeat's first occurrence is not after the chosen until date. It works only
     * when repeatType holds a date and the till-date option is chosen; otherwise it returns false
     * and leaves the screen unchanged.
     */
    private boolean validateTillDate() {
        boolean isValid = false;

        Date scheduledEndDate;

        if (repeatType != null
                && (!repeatType.equals(REPEAT_ONE_TIME)
                && !repeatType.equals("Forever")
                && !repeatType.equals("Occurrences"))) {

            ArrayList tillDateList = new ArrayList();

            if (repeatEndLabelText != null
                    && repeatEndLabelText.equals(getActivity().getResources()
                    .getString(R.string.till_date))) {
                // The chosen end is parsed from the date-time string kept in repeatType.
                Date chosenEndDate = formatter.parseDateTime(repeatType);

                // Candidates are the next date on each chosen weekday, the nth weekday for each
                // chosen ordinal, each date in the range, or else the start itself.
                if (selectedDays.size() != 0) {
                    for (int i = 0; i < selectedDays.size(); i++) {
                        scheduledEndDate = formatter
                                .parseDateTime(dialogHelper.nextOccurrenceOnWeekday(
                                        (Integer) (selectedDays.get(i)), startDateTime, repeatMode));

                        tillDateList.add(scheduledEndDate);
                    }
                } else if (monthDayRepeats.size() != 0) {
                    for (int i = 0; i < monthDayRepeats.size(); i++) {
                        Calendar current = formatter.parseCalendar(startDateTime);
                        scheduledEndDate = formatter.parseDateTime(dialogHelper
                                .nthWeekdayDate((Integer) monthDayRepeats.get(i), itemId,
                                        current, repeatMode));
                        tillDateList.add(scheduledEndDate);
                    }
                } else if (dateList.size() != 0) {
                    for (int i = 0; i < dateList.size(); i++) {
                        scheduledEndDate = formatter
                                .parseDateTime((String) dateList.get(i));
                        tillDateList.add(scheduledEndDate);
                    }
                } else {
                    scheduledEndDate = formatter.parseDateTime(startDateTime);
                    tillDateList.add(scheduledEndDate);
                }

                // The earliest occurrence must not fall after the chosen end date
                Collections.sort(tillDateList);

                // Valid when the earliest candidate is on or before the chosen end. Example: a
                // start at 09:00 with an until of 00:00 on the same day is invalid, since 09:00 is
                // later.
                if (!((Date) tillDateList.get(0)).before(chosenEndDate)
                        && !((Date) tillDateList.get(0)).equals(chosenEndDate)) {

                    isValid = false;

                } else {

                    isValid = true;
                }

                if (!isValid) {

                    String message;

                    // With several candidates the message also names the start; with one it names
                    // only the until date and the first occurrence.
                    if (tillDateList.size() > 1) {
                        message = getString(R.string.valid_till_date_multiple_rem_text,
                                formatter.formatDateTimeLocal(repeatType, getActivity()),
                                formatter.formatDateTimePreference(((Date) tillDateList.get(0)),
                                        getActivity()), formatter.formatDateTimeLocal(
                                        startDateTime, getActivity()));
                    } else {
                        message = getString(R.string.valid_till_date_single_rem_text,
                                formatter.formatDateTimeLocal(repeatType, getActivity()),
                                formatter.formatDateTimePreference(((Date) tillDateList.get(0)),
                                        getActivity()));
                    }

                    android.app.AlertDialog alert = new android.app.AlertDialog.Builder(getActivity())
                            .setTitle(R.string.valid_tilldate_check)
                            .setIcon(R.mipmap.ic_launcher)
                            .setMessage(message)
                            .setPositiveButton(android.R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create();

                    alert.show();

                    // After a failed check the end falls back to Forever, and the labels say so.
                    repeatType = "Forever";
                    endDateOptionsText.setText(R.string.forever);
                    occurrencesInput.setVisibility(View.GONE);
                    occurrencesLabel.setVisibility(View.GONE);
                    untilDateText.setVisibility(View.VISIBLE);
                    untilDateText.setText(repeatType);
                    dialogHelper.styleDialog(alert, getActivity(), true);

                } else {
                    // After a passing check the labels show Until with the formatted date.
                    endDateOptionsText.setText(R.string.until);
                    occurrencesInput.setVisibility(View.GONE);
                    occurrencesLabel.setVisibility(View.GONE);
                    untilDateText.setVisibility(View.VISIBLE);
                    untilDateText
                            .setText(formatter.formatDateTimeLocal(repeatType, getActivity()));
                }
            }
        }

        return isValid;
    }

    /**
     * Same rebuild as loadAllDayDefaultNotifications, but from the visible timed default notifications,
     * labelled with describeAlert.
     */
    private void loadTimedDefaultNotifications() {
        DefaultNotificationDao dao = new DefaultNotificationDao(getActivity());
        ArrayList notificationList = dao.getVisibleTimedDefaultNotifications(accountEmail);
        notificationViews.clear();
        notificationListLayout.removeAllViews();

        if (notificationList.size() > 0) {
            for (int i = 0; i < notificationList.size(); i++) {
                NotificationItem item = (NotificationItem) notificationList.get(i);
                int minutes = item.getMinutes();
                String methodLabel =  item.getMethod();

                int type;

                if(methodLabel.equals("EMAIL")){
                    type = 2;
                }else if(methodLabel.equals("ALERT")){
                    type = 1;
                }else{
                    type = 0;
                }
                String label = eventRepository.describeAlert(minutes, type);
                addNotificationRow(label, minutes, type);
            }
        }
    }

    /**
     * Records a custom reminder as a hidden default for the account if it is not stored yet, then
     * adds it as a row. isAllDay must be 1 or 0.
     */
    private void saveDefaultNotification(int isAllDay) {
        DefaultNotificationDao dao = new DefaultNotificationDao(getActivity());
        dao.getMaxDefaultNotificationId();
        // Minutes from the custom reminder time back to the start of today. The int cast drops
        // any remaining seconds.
        int duration = (int) ((notifyCalendar.getTimeInMillis() - customNotifCalendar.getTimeInMillis()) / 1000 / 60);
        String method;
        // For all-day events the default notification offset is the chosen days before, at the
        // chosen time of day.
        if (isAllDay == 1) {
            // Example: 1 day before at 09:00 puts customNotifCalendar at 09:00 yesterday, so the
            // offset is 900 minutes (24 h minus 9 h). "On the day" at 09:00 gives -540.
            defaultNotifyMinutes = duration;
        }
        // Type 2 is stored as "EMAIL"; other types as "ALERT".
        if (defaultNotifyType == 2) {
            method = "EMAIL";
        } else {
            method = "ALERT";
        }

        // A new row is inserted only when the account has no default with the same all-day kind,
        // minutes and method.
        boolean exists = dao.hasDefaultNotification(accountEmail, isAllDay,
                defaultNotifyMinutes, method);

        if (!exists) {
            HashMap row = new HashMap();
            row.put("defNotificationAcOwner", accountEmail);
            row.put("defNotificationMinutes", String.valueOf(defaultNotifyMinutes));
            row.put("defNotificationMethod", method);
            row.put("isAllDay", String.valueOf(isAllDay));
            // "0" keeps the new default out of the default-notification settings list.
            row.put("showInDefNotificationSettings", "0");
            dao.insertDefaultNotification(row);
        }

        String label;
        if (isAllDay == 1) {
            label = eventRepository.describeReminderTime(defaultNotifyMinutes,
                    defaultNotifyType);
        } else {
            label = eventRepository.describeAlert(defaultNotifyMinutes,
                    defaultNotifyType);
        }

        // The row is added even when the default already existed.
        addNotificationRow(label, defaultNotifyMinutes, defaultNotifyType);
    }

    /**
     * With calendarInfo present, fills the form through loadEventData; when it is null, replaces
     * this fragment with CalendarEventListFragment.
     */
    private void openEventList() {

        if (fragmentManager == null) {
            fragmentManager = getActivity().getFragmentManager();
        }

        if (calendarInfo != null) {
            loadEventData();

        } else {
            listFragment = new CalendarEventListFragment();
            fragmentManager = getActivity().getFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.content_frame, listFragment)
                    .commit();
        }
    }

    /**
     * Builds a removable row inside the invite dialog and records it in inviteeRows. Removing the
     * row also takes its email out of dayList, so it can be added again.
     */
    private void addInviteeRow(final String emailId, View parentView) {

        LayoutInflater inflater;

        // The dialog's row container is found again from parentView on each call.
        collabRowsLayout = parentView.findViewById(R.id.collablist_rows_layout_in_dialog);

        inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        final View dialogInflater = inflater.inflate(
                R.layout.add_invitee_people_row_item_adapter, null);

        ImageButton deleteButton = (ImageButton) dialogInflater
                .findViewById(R.id.ibRemoveEmailItem);

        if (themeName.equals(THEME_DARK_TOOLBAR)) {
            deleteButton.setImageResource(R.drawable.calendar_cancel_dark_ic);
        }

        TextView statusText = (TextView) dialogInflater
                .findViewById(R.id.tvInviteeStatus);

        statusText.setVisibility(View.GONE);

        TextView emailText = (TextView) dialogInflater.findViewById(R.id.tvEmailId);

        emailText.setText(emailId);

        // The staged row is kept in inviteeRows until Proceed copies it or Cancel clears it.
        inviteeRows.add(dialogInflater);

        deleteButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                String rowEmail = ((TextView) dialogInflater.findViewById(R.id.tvEmailId))
                        .getText().toString();

                // The row leaves both the staged list and the layout.
                inviteeRows.remove(dialogInflater);

                for (int i = 0; i < dayList.size(); i++) {
                    if (dayList.get(i).equals(rowEmail)) {
                        dayList.remove(i);
                    }
                }

                collabRowsLayout.removeView(dialogInflater);
            }
        });

        collabRowsLayout.addView(dialogInflater);
    }

    /**
     * Shows notificationAdapter's items. Tapping one adds that reminder row and closes the picker
     * through handler message 0; "Customize" opens the custom reminder dialog for the current
     * allDayFlag.
     */
    private void showNotificationPicker() {

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        final View dialogView = inflater.inflate(
                R.layout.event_notifications_listview, null);

        android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(
                getActivity());

        dialogBuilder.setIcon(R.mipmap.ic_launcher)
                .setTitle(R.string.add_notification_to_event).setView(dialogView);

        ListView notificationListView = (ListView) dialogView
                .findViewById(R.id.lvEventNotificationList);

        notificationListView.setAdapter(notificationAdapter);
        notificationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View selectedRow, int position, long id) {

                // The tapped row is marked with the theme background and a tick before it is read.
                if(selectedRow != null){

                    getStyler(EventEditFragment.this).applyThemeSelectableBackground(getActivity(), selectedRow);

                    TextView minutesText = selectedRow
                            .findViewById(R.id.tvEventNotificationMinutes);
                    TextView methodText = selectedRow
                            .findViewById(R.id.tvEventNotificationMethod);
                    TextView labelText = selectedRow
                            .findViewById(R.id.tvEventNotificationText);
                    ImageView tickIcon = selectedRow.findViewById(R.id.ivTick);

                    if (themeName.equals(THEME_DARK_TOOLBAR)) {
                        tickIcon.setImageResource(R.drawable.blue_tick_ic);
                    }

                    tickIcon.setVisibility(View.VISIBLE);

                    // The visible text decides whether this is the Customize item.
                    String selectedOption = labelText.getText().toString();

                    if (!selectedOption.equals("Customize")) {

                        // Minutes come from the tapped row's hidden text.
                        int minutes = Integer.parseInt(minutesText.getText().toString());
                        int methodType;
                        String methodString = methodText.getText().toString();

                        // "EMAIL" maps to 2; "ALERT" and other methods map to 1.
                        if (methodString.equals("ALERT")) {
                            methodType = 1;
                        } else if (methodString.equals("EMAIL")) {
                            methodType = 2;
                        } else {
                            methodType = 1;
                        }

                        addNotificationRow(EventEditFragment.this, selectedOption, minutes, methodType);
                        // The close is queued on the handler, so it runs after this click has been
                        // handled.
                        getHandler(EventEditFragment.this).sendEmptyMessage(0);

                    } else {
                        // allDayFlag sets the custom dialog's layout: days, weeks and a time for
                        // all-day events, minutes and hours otherwise.
                        openNotificationDialog(EventEditFragment.this, allDayFlag);
                        getHandler(EventEditFragment.this).sendEmptyMessage(0);
                    }

                }
            }

        });

        // activeDialog is assigned before show so the handler can find and close it.
        activeDialog = dialogBuilder.create();
        activeDialog.show();
        dialogHelper.styleDialog(activeDialog, getActivity(), false);

    }

    static DialogInterface.OnDismissListener getDismissListener2(EventEditFragment fragment) {
        return fragment.dismissListener3;
    }

    /**
     * Fills editedEvent, asks eventRepository to create it, then returns to the event list.
     */
    private void saveAndClose() {

        saveEvent();

        // An exception from createSharedEvent is printed, and the screen still switches to the
        // list.
        try {
            eventRepository.createSharedEvent(repeatMode, repeatInterval2, editedEvent, notifyConfig,
                    accountEmail, enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The list fragment replaces this one in content_frame.
        listFragment = new CalendarEventListFragment();

        fragmentManager = getActivity().getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.content_frame, listFragment)
                .commit();
    }

    /**
     * Writes the long repeat label for a custom interval above 1. Weekdays come first, then month
     * weekdays, then date ranges; otherwise it shows the count, unit and next date. Uses of
     * this.repeatMode read the field, which applyRepeatUnit sets to the same value it passes in.
     */
    private void updateRepeatText(int frequency, String unit, String endDate, String repeatMode) {

        // For weekdays, each chosen day contributes its next occurrence after the start, joined
        // with " , ".
        if (selectedDays.size() > 0) {

            String dateValueString = "";

            String daysOfWeek = getActivity().getResources().getString(R.string.xDaysOfWeek);

            for (int i = 0; i < selectedDays.size(); i++) {
                String nextDate = formatter.formatDateTimeLocal(dialogHelper
                        .nextOccurrenceOnWeekday((Integer) (selectedDays.get(i)), startDateTime,
                                this.repeatMode), getActivity());
                dateValueString += nextDate;
                if (i != selectedDays.size() - 1) {
                    dateValueString += " , ";
                }
            }

            String finalText = getString(R.string.custom_days_in_week_rdc_change_text,
                    this.repeatMode, formatter.formatDateTimeLocal(startDateTime,
                                    getActivity()), daysOfWeek,
                    dialogHelper.buildWeekdayNames(selectedDays, getActivity()), dateValueString);

            customDateLabel.setText(finalText);

        } else if (monthDayRepeats.size() > 0) {

            String dateValueString = "";

            for (int i = 0; i < monthDayRepeats.size(); i++) {

                Calendar current = formatter.parseCalendar(startDateTime);
                String nextDate = formatter.formatDateTimeLocal(dialogHelper
                                .nthWeekdayDate((Integer) (monthDayRepeats.get(i)), itemId,
                                        current, this.repeatMode),
                        getActivity());

                dateValueString += nextDate;
                if (i != monthDayRepeats.size() - 1) {
                    dateValueString += " , ";
                }
            }

            String weekOfMonth = getActivity().getResources().getString(R.string.xWeekDaysOfMonth);

            String finalText = getString(R.string.custom_days_in_every_month_rdc_change_text,
                    this.repeatMode, formatter.formatDateTimeLocal(startDateTime,
                                    getActivity()), weekOfMonth,
                    dialogHelper.buildMonthlyRule(monthDayRepeats, itemId, getActivity()),
                    dateValueString);

            customDateLabel.setText(finalText);

        } else if (dateList.size() > 0) {

            String dateValueString = "";

            for (int i = 0; i < dateList.size(); i++) {
                String nextDate = formatter.formatDateTimeLocal((String) (dateList.get(i)),
                        getActivity());
                dateValueString += nextDate;
                if (i != dateList.size() - 1) {
                    dateValueString += " , ";
                }
            }

            // Date ranges show the start's day of month, the day count and each listed date.
            String finalText = getString(R.string.custom_dr_days_in_every_month_rdc_change_text,
                    (formatter.getDayOfMonth(startDateTime)), customInterval,
                    dateValueString);

            customDateLabel.setText(finalText);

        } else {
            // Plain interval: frequency and unit with endDate, the next occurrence shifted from
            // the start.
            String repeatsText = getString(R.string.repeats_event_rdc_change_text,
                    frequency, unit, formatter.formatDateTimeLocal(endDate, getActivity()));

            customDateLabel.setText(repeatsText);
        }
    }

    static TimePickerDialog.OnTimeSetListener getTimeSetListener(EventEditFragment fragment) {
        return fragment.timeSetListener2;
    }

    /**
     * Rebuilds reminder rows from the loaded event. The label style follows allDayFlag, so callers
     * set that flag first.
     */
    private void loadNotificationRows() {

        notificationViews.clear();
        notificationListLayout.removeAllViews();
        // The reminders of the stored event are read; rows added on screen before this are removed
        // above.
        occurrenceList = calendarInfo.getReminders();

        for (int i = 0; i < occurrenceList.size(); i++) {

            Reminder reminder = (Reminder) occurrenceList.get(i);
            int minutes = reminder.getMinutes();
            String label;

            // All-day reminders use describeReminderTime, timed ones describeAlert, with the
            // stored method passed through.
            if (allDayFlag == 1) {
                label = eventRepository.describeReminderTime(minutes,
                        reminder.getMethod());

            } else {
                label = eventRepository.describeAlert(minutes,
                        reminder.getMethod());
            }

            addNotificationRow(label, reminder.getMinutes(), reminder.getMethod());
        }
    }

    /**
     * Writes customDateLabel for a repeat. repeatValue 2, 3 or 4 selects the weekday,
     * month-weekday or date-range wording; when that kind has no local data, the days come from
     * the loaded event's rule through extractByDay.
     */
    private void updateRepeatLabel(String selectedDate, int repeatValue) {

        String displayText;
        String dateValueString = "";

        // A branch is taken when its list has entries or when repeatValue names that kind.
        if (selectedDays.size() > 0 || repeatValue == 2) {
            for (int i = 0; i < selectedDays.size(); i++) {

                String nextDate = formatter.formatDateTimeLocal(dialogHelper
                                .nextOccurrenceOnWeekday((Integer) (selectedDays.get(i)), startDateTime,
                                        selectedDate),
                        getActivity());
                dateValueString += nextDate;
                if (i != selectedDays.size() - 1) {
                    dateValueString += " , ";
                }
            }
            if (selectedDays.size() > 0) {

                displayText = getString(R.string.custom_days_event_repeat_in_week_rd_text,
                        dialogHelper.buildWeekdayNames(selectedDays, getActivity()));
                customDateLabel.setText(displayText);

            } else {

                // No local weekdays, so the text uses the BYDAY part of calendarInfo's rule.
                displayText = getString(R.string.repeats_event_bydayofweek_text,
                        eventRepository.extractByDay(calendarInfo
                                .getRrule()));

                customDateLabel.setText(displayText);
            }

        } else if (monthDayRepeats.size() > 0 || repeatValue == 3) {
            for (int i = 0; i < monthDayRepeats.size(); i++) {
                Calendar current = formatter.parseCalendar(startDateTime);
                String nextDate = formatter
                        .formatDateTimeLocal(dialogHelper.nthWeekdayDate((Integer) (monthDayRepeats.get(i)),
                                        itemId, current, selectedDate),
                                getActivity());
                dateValueString += nextDate;
                if (i != monthDayRepeats.size() - 1) {
                    dateValueString += " , ";
                }
            }
            if (monthDayRepeats.size() > 0) {
                displayText = getString(R.string.custom_days_event_repeat_in_every_month_rd_text,
                        dialogHelper.buildMonthlyRule(monthDayRepeats, itemId, getActivity()));
                customDateLabel.setText(displayText);
            } else {
                displayText = getString(R.string.repeats_event_bydayofweek_in_month_text,
                        eventRepository.extractByDay(calendarInfo
                                .getRrule()));
                customDateLabel.setText(displayText);
            }

        } else if (dateList.size() > 0 || repeatValue == 4) {
            for (int i = 0; i < dateList.size(); i++) {
                String nextDate = formatter
                        .formatDateTimeLocal((String) (dateList.get(i)), getActivity());
                dateValueString += nextDate;
                if (i != dateList.size() - 1) {
                    dateValueString += " , ";
                }
            }
            // Date-range wording uses the day count and the start's day of month.
            displayText = getString(R.string.custom_dr_days_event_repeat_in_every_month_rd_text,
                    customInterval, (formatter.getDayOfMonth(startDateTime)));

            customDateLabel.setText(displayText);

        } else {
            // Without a day-based kind, an interval above 1 gives the interval text; otherwise the
            // label reads like "Repeats Weekly".
            if (repeatInterval > 1) {
                displayText = getString(R.string.repeats_event_interval_text,
                        repeatInterval, intervalUnit);
                customDateLabel.setText(displayText);
            } else {
                displayText = "Repeats " + selectedDate;
                customDateLabel.setText(displayText);
            }
        }
    }

        static void addNotificationRow(EventEditFragment fragment, String value, int first, int second) {
            fragment.addNotificationRow(value, first, second);
        }

        // Lists every date from the start date through the following daySpan days
        private ArrayList getDateRange() {
            // Clears and returns the dateList field itself, so callers share one list.
            dateList.clear();
            Calendar lastDay = formatter.parseCalendar(startDateTime);
            lastDay.add(Calendar.DAY_OF_MONTH, customInterval);
            Calendar day = formatter.parseCalendar(startDateTime);
            // Example: customInterval 2 lists the start and the next two days, three entries. The
            // loop body runs at least once, so even 0 gives two entries.
            dateList.add(startDateTime);
            do {
                day.add(Calendar.DAY_OF_MONTH, 1);
                String date = formatter.formatDateTime(day);
                dateList.add(date);
            } while (day.before(lastDay));
            return dateList;
        }

        static void deleteEvent(EventEditFragment fragment, String value) {
            fragment.deleteEvent(value);
        }

    /**
     * Rewrites the date-range texts from startDate, startTime and customInterval, then rebuilds
     * dateList.
     */
    private void updateSummaryViews() {
        TextView tvStartDate = customView.findViewById(R.id.tvCustomStartDate);
        TextView tvSelecDays = customView.findViewById(R.id.tvSelectedDays);
        TextView tvRemTime = customView.findViewById(R.id.tvCustomReminderTime);
        customDateLabel.setText(formatter.formatDateWithPreference(startDate, getActivity()));
        customDateLabel.setText(formatter.formatTimePreference(startTime, getActivity()));
        // The start label shows the start's day of month taken from startDateTime.
        tvStartDate.setText(getString(R.string.dr_event_startday_text,
                formatter.parseCalendar(startDateTime).get(Calendar.DAY_OF_MONTH)));
        tvRemTime.setText(formatter.formatTimePreference(startTime, getActivity()));
        tvSelecDays.setText(getString(R.string.dr_event_selected_days_text,
                formatter.formatDateWithPreference(startDate, getActivity()),
                customInterval,
                formatter.formatTimePreference(startTime, getActivity())));

        // dateList is rebuilt so the saved range matches the new start and day count.
        dateList.clear();
        dateList = getDateRange();
    }

    /**
     * Opens at endCalendar's date; endDateListener handles the result.
     */
    private void showEndDatePicker() {
        int date = endCalendar.get(Calendar.DAY_OF_MONTH);
        int month = endCalendar.get(Calendar.MONTH);
        int year = endCalendar.get(Calendar.YEAR);
        new DatePickerDialog(getActivity(), endDateListener, year, month, date).show();
    }

    /**
     * Changes the passed calendar itself by adding 30 minutes, then copies it into endCalendar and
     * the end strings. A 10:30 start gives an 11:00 end.
     */
    private void setEndDateTime(Calendar _calendar) {
        _calendar.add(Calendar.MINUTE, 30);
        setEndDate(_calendar.get(Calendar.YEAR),
                _calendar.get(Calendar.MONTH),
                _calendar.get(Calendar.DAY_OF_MONTH));
        setEndTime(_calendar.get(Calendar.HOUR_OF_DAY), _calendar.get(Calendar.MINUTE));

        endDate = _calendar.get(Calendar.YEAR) + "-" + (_calendar.get(Calendar.MONTH) + 1) + "-" + _calendar.get(Calendar.DAY_OF_MONTH);
        endDate = formatter.formatIsoDate(endDate);

        endTime = _calendar.get(Calendar.HOUR_OF_DAY) + ":" + _calendar.get(Calendar.MINUTE);
        endTime = formatter.normalizeTime(endTime);

        endDateTime = endDate + " " + endTime;

        endDateText.setText(formatter.formatDateWithPreference(endDate, getActivity()));
        endTimeText.setText(formatter.formatTimePreference(endTime, getActivity()));
    }

    /**
     * Opens at the end time in 12- or 24-hour mode per the time_format setting; endTimeListener
     * handles the result.
     */
    private void showEndTimePicker() {
        int hour = endCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = endCalendar.get(Calendar.MINUTE);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        boolean is24HourView = preferences.getBoolean("time_format", false);

        if (is24HourView)
            new TimePickerDialog(getActivity(), endTimeListener, hour, minute, true).show();
        else
            new TimePickerDialog(getActivity(), endTimeListener, hour, minute, false).show();
    }

    /**
     * Builds the listener that hides or shows the ad view when the visible area shrinks.
     */
    private void createLayoutListener() {
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                // r will be populated with the coordinates of the area that is still visible.
                rootView.getWindowVisibleDisplayFrame(r);

                int heightView = rootView.getRootView().getHeight();
                // heightDiff is the height hidden below the visible frame, for example by a soft
                // keyboard; a root of 2000 px with a visible bottom at 1200 gives 800.
                int heightDiff = heightView - r.bottom;

                // toggleAdViews decides from the hidden height and the total height.
                dialogHelper.toggleAdViews(heightDiff, heightView, new AdManagerAdView[]{adView});
            }
        };
    }

    /**
     * Makes each ordinal box and weekday radio recompute monthDayRepeats and monthlyRule. Weekday
     * clicks also set itemId.
     */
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

        // Box listeners fire on every change, including ticks set from code by restoreMonthChecks
        // or updateMonthlySummary.
        firstCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                monthDayRepeats = collectMonthDays(EventEditFragment.this, customView, selectedDays);
            }
        });

        secondCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                monthDayRepeats = collectMonthDays(EventEditFragment.this, customView, selectedDays);
            }
        });

        thridCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                monthDayRepeats = collectMonthDays(EventEditFragment.this, customView, selectedDays);
            }
        });

        fourthCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                monthDayRepeats = collectMonthDays(EventEditFragment.this, customView, selectedDays);
            }
        });

        // Radios use click listeners, so a radio checked from code leaves itemId as it was.
        monday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemId = Calendar.MONDAY;
                monthDayRepeats = collectMonthDays(EventEditFragment.this, customView, selectedDays);
            }
        });

        tuesday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemId = Calendar.TUESDAY;
                monthDayRepeats = collectMonthDays(EventEditFragment.this, customView, selectedDays);
            }
        });

        wednesday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemId = Calendar.WEDNESDAY;
                monthDayRepeats = collectMonthDays(EventEditFragment.this, customView, selectedDays);
            }
        });

        thursday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemId = Calendar.THURSDAY;
                monthDayRepeats = collectMonthDays(EventEditFragment.this, customView, selectedDays);
            }
        });

        friday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemId = Calendar.FRIDAY;
                monthDayRepeats = collectMonthDays(EventEditFragment.this, customView, selectedDays);
            }
        });

        saturday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemId = Calendar.SATURDAY;
                monthDayRepeats = collectMonthDays(EventEditFragment.this, customView, selectedDays);
            }
        });

        sunday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemId = Calendar.SUNDAY;
                monthDayRepeats = collectMonthDays(EventEditFragment.this, customView, selectedDays);
            }
        });
    }

    /**
     * Ties each weekday box to collectWeekDays, so selectedDays and startLabel follow every
     * change, including ones made from code.
     */
    private void bindWeekdayCheckboxesView() {
        final CheckBox satBtn = customView.findViewById(R.id.cbSat),
                sunBtn = customView.findViewById(R.id.cbSun),
                monBtn = customView.findViewById(R.id.cbMon),
                tueBtn = customView.findViewById(R.id.cbTue),
                wedBtn = customView.findViewById(R.id.cbWed),
                thuBtn = customView.findViewById(R.id.cbThu),
                friBtn = customView.findViewById(R.id.cbFri);
        final TextView selectedDays = customView.findViewById(R.id.tvSelectedDays);

        sunBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The local TextView named selectedDays hides the field of the same name, so the
                // field has to be reached through EventEditFragment.this.
                EventEditFragment.this.selectedDays = collectWeekDays(EventEditFragment.this, customView, selectedDays);
            }
        });

        monBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EventEditFragment.this.selectedDays = collectWeekDays(EventEditFragment.this, customView, selectedDays);
            }
        });

        tueBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EventEditFragment.this.selectedDays = collectWeekDays(EventEditFragment.this, customView, selectedDays);
            }
        });

        wedBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EventEditFragment.this.selectedDays = collectWeekDays(EventEditFragment.this, customView, selectedDays);
            }
        });

        thuBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EventEditFragment.this.selectedDays = collectWeekDays(EventEditFragment.this, customView, selectedDays);
            }
        });

        friBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EventEditFragment.this.selectedDays = collectWeekDays(EventEditFragment.this, customView, selectedDays);
            }
        });

        satBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EventEditFragment.this.selectedDays = collectWeekDays(EventEditFragment.this, customView, selectedDays);
            }
        });
    }

    /**
     * Adds a form invitee row for each attendee of the loaded event.
     */
    private void loadReminders() {
        attendees = calendarInfo.getAttendees();
        for (int i = 0; i < attendees.size(); i++) addInviteeRow(((Attendee) attendees.get(i)).getEmail());
    }

    /**
     * num is the all-day flag: 1 offers days, weeks and "on the day" with a time picker, 0 offers
     * minutes and hours. Proceed turns the count into minutes and saves through
     * saveDefaultNotification.
     */
    private void showNotificationDialog(final int num) {
        notifyCalendar = Calendar.getInstance();
        customNotifCalendar = Calendar.getInstance();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.mipmap.ic_launcher).setTitle(R.string.add_notification_to_event);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        customNotifView = inflater.inflate(R.layout.add_custom_notifications_dialog, null);

        final EditText intervalInput = customNotifView.findViewById(R.id.etIntervalNumber);
        // Count starts at 10 and is pre-selected so typing replaces it.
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

        // "On the day" hides the count and sets it to 0, which Proceed accepts only for this
        // option; unchecking restores 10.
        onDate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    intervalInput.setText("0");
                    intervalInput.setVisibility(View.GONE);
                } else {
                    intervalInput.setText("10");
                    intervalInput.setVisibility(View.VISIBLE);
                }
            }
        });

        // Each opening resets the method to notification; the radios change it.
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

        // The all-day layout pre-checks days; the timed layout pre-checks minutes.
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

        // notifyCalendar becomes midnight today; getMinimum gives 0 for these fields.
        notifyCalendar.set(Calendar.HOUR_OF_DAY, notifyCalendar.getMinimum(Calendar.HOUR_OF_DAY));
        notifyCalendar.set(Calendar.MINUTE, notifyCalendar.getMinimum(Calendar.MINUTE));
        notifyCalendar.set(Calendar.SECOND, notifyCalendar.getMinimum(Calendar.SECOND));
        notifyCalendar.set(Calendar.MILLISECOND, notifyCalendar.getMinimum(Calendar.MILLISECOND));
        // customNotifCalendar becomes 09:00:00.000 today.
        customNotifCalendar.set(Calendar.HOUR_OF_DAY, 9);
        customNotifCalendar.set(Calendar.MINUTE, notifyCalendar.getMinimum(Calendar.MINUTE));
        customNotifCalendar.set(Calendar.SECOND, notifyCalendar.getMinimum(Calendar.SECOND));
        customNotifCalendar.set(Calendar.MILLISECOND, notifyCalendar.getMinimum(Calendar.MILLISECOND));
        builder.setView(customNotifView);
        builder.setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String intervalText = intervalInput.getText().toString().trim();

                // A blank count shows the empty_val toast and saves nothing.
                if (intervalText != null && !intervalText.equals("")) {
                    notifyCalendar.set(Calendar.HOUR_OF_DAY, 0);
                    notifyCalendar.set(Calendar.MINUTE, 0);
                    notifyCalendar.set(Calendar.SECOND, 0);
                    notifyCalendar.set(Calendar.MILLISECOND, 0);

                    int interval = Integer.parseInt(intervalText);

                    // "On the day" keeps the count of 0 as minutes and leaves the calendar at its
                    // picked time.
                    if (onDate.isChecked()) {
                        defaultNotifyMinutes = interval;
                    } else if (interval == 0) {
                        dialogHelper.showTimedToast(getActivity(), getActivity().getResources().getString(R.string.empty_val), 3000L);
                        return;
                    } else if (minutes.isChecked()) {
                        defaultNotifyMinutes = interval;
                        customNotifCalendar.add(Calendar.MINUTE, -interval);
                    } else if (hours.isChecked()) {
                        // Conversions: hours times 60, days times 1440, weeks times 10080. 2 hours
                        // gives 120 and 1 week gives 10080. The reminder calendar moves back by
                        // the same amount.
                        defaultNotifyMinutes = interval * 60;
                        customNotifCalendar.add(Calendar.HOUR_OF_DAY, -interval);
                    } else if (days.isChecked()) {
                        defaultNotifyMinutes = interval * 1440;
                        customNotifCalendar.add(Calendar.DAY_OF_MONTH, -interval);
                    } else if (weeks.isChecked()) {
                        defaultNotifyMinutes = interval * 10080;
                        customNotifCalendar.add(Calendar.WEEK_OF_YEAR, -interval);
                    }

                    // num is passed on as the isAllDay flag.
                    requestSaveNotification(EventEditFragment.this, num);

                } else
                    dialogHelper.showTimedToast(getActivity(), getActivity().getResources().getString(R.string.empty_val), 3000L);
            }
        });

        // Cancel also resets the method to notification.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                defaultNotifyType = 1;
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
        dialogHelper.styleDialog(dialog, getActivity(), false);

        // The time views open the time picker only in the all-day layout.
        if (num == 1) {
            customNotifTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTimePicker(EventEditFragment.this);
                }
            });

            showPicker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTimePicker(EventEditFragment.this);
                }
            });
        }
    }

    /**
     * Opens at the start time in 12- or 24-hour mode per time_format; startTimeListener handles
     * the result.
     */
    private void showStartTimePicker() {
        int hour = startCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = startCalendar.get(Calendar.MINUTE);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        boolean is24HourView = preferences.getBoolean("time_format", false);

        if (is24HourView)
            new TimePickerDialog(getActivity(), startTimeListener, hour, minute, true).show();
        else
            new TimePickerDialog(getActivity(), startTimeListener, hour, minute, false).show();
    }

    /**
     * Opens at the start date; startDateListener handles the result.
     */
    private void showStartDatePicker() {
        int date = startCalendar.get(Calendar.DAY_OF_MONTH);
        int month = startCalendar.get(Calendar.MONTH);
        int year = startCalendar.get(Calendar.YEAR);
        new DatePickerDialog(getActivity(), startDateListener, year, month, date).show();
    }

    /**
     * Copies the calendar's date and time, to the minute, into startCalendar and the start
     * strings, then refreshes the start labels.
     */
    private void applyCalendar(Calendar _calendar) {
        setStartDate(_calendar.get(Calendar.YEAR),
                _calendar.get(Calendar.MONTH),
                _calendar.get(Calendar.DAY_OF_MONTH));
        setStartTime(_calendar.get(Calendar.HOUR_OF_DAY), _calendar.get(Calendar.MINUTE));

        // Month is shifted from 0-based to 1-based before formatting.
        startDate = _calendar.get(Calendar.YEAR) + "-" + (_calendar.get(Calendar.MONTH) + 1) + "-" + _calendar.get(Calendar.DAY_OF_MONTH);
        startDate = formatter.formatIsoDate(startDate);

        startTime = _calendar.get(Calendar.HOUR_OF_DAY) + ":" + _calendar.get(Calendar.MINUTE);
        startTime = formatter.normalizeTime(startTime);

        startDateTime = startDate + " " + startTime;

        startDateText.setText(formatter.formatDateWithPreference(startDate, getActivity()));
        startTimeText.setText(formatter.formatTimePreference(startTime, getActivity()));
    }

    static void showMonthlyDaysSelection(EventEditFragment fragment, View view, ArrayList items, int size) {
        fragment.restoreMonthChecks(view, items, size);
    }

    static void showWeeklyDaysSelection(EventEditFragment fragment, View view, ArrayList items) {
        fragment.restoreWeekDayChecks(view, items);
    }

    static void openTimePicker(EventEditFragment fragment) {
        fragment.showTimePicker();
    }

    static void refreshDateLabels(EventEditFragment fragment) {
        fragment.updateDateLabels();
    }

    static void openStartDatePicker(EventEditFragment fragment) {
        fragment.showStartDatePicker();
    }

    static void openStartTimePicker(EventEditFragment fragment) {
        fragment.showStartTimePicker();
    }

    static void openEndDatePicker(EventEditFragment fragment) {
        fragment.showEndDatePicker();
    }

    static void openEndTimePicker(EventEditFragment fragment) {
        fragment.showEndTimePicker();
    }

    static void bindRepeatControls(EventEditFragment fragment) {
        fragment.bindRepeatListeners();
    }

    static void bindWeekdayControls(EventEditFragment fragment) {
        fragment.bindWeekdayCheckboxesView();
    }

    static void openNotificationDialog(EventEditFragment fragment, int num) {
        fragment.showNotificationDialog(num);
    }

    static DialogInterface.OnCancelListener getCancelListener(EventEditFragment fragment) {
        return fragment.cancelListener;
    }

    static void refreshSummaryViews(EventEditFragment fragment) {
        fragment.updateSummaryViews();
    }

    static void scheduleDateRanges(EventEditFragment fragment) {
        fragment.updateCustomDateViews();
    }

    static DatePickerDialog.OnDateSetListener getDateListener(EventEditFragment fragment) {
        return fragment.dateListener;
    }

    static void showMessage(EventEditFragment fragment, String message, int num) {
        fragment.updateRepeatLabel(message, num);
    }

    /** Shows the all-day date label or the timed one, depending on the all-day switch. */
    private void updateAllDayViews() {
        // Also makes this fragment the click handler of whichever add-notification label is shown.
        if (allDaySwitch.isChecked()) {
            allDayAddNotificationText.setVisibility(View.VISIBLE);
            addNotificationText.setVisibility(View.GONE);
            allDayAddNotificationText.setOnClickListener(this);
        } else {
            addNotificationText.setVisibility(View.VISIBLE);
            allDayAddNotificationText.setVisibility(View.GONE);
            addNotificationText.setOnClickListener(this);
        }
    }

    /** Creates invitee/attendee row based on current state. */
    private void addInviteeRow(String inviteeEmail) {
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View inviteeRow = inflater.inflate(R.layout.add_invitee_people_row_item_adapter, null);
        emailIdView = (TextView) inviteeRow.findViewById(R.id.tvEmailId);
        cancelButton = (ImageButton) inviteeRow.findViewById(R.id.ibRemoveEmailItem);
        if (themeName.equals("DARK_MODE_TOOLBAR")) {
            cancelButton.setImageResource(2131231040);
        }
        inviteeStatusText = (TextView) inviteeRow.findViewById(R.id.tvInviteeStatus);
        inviteeStatusText.setVisibility(View.GONE);
        emailIdView.setText(inviteeEmail);

        // On a stored event the remove button appears for the organizer or when guests may invite
        // others; a new event's rows get it every time.
        if (saveMode.equals("Update")) {
            boolean isOwner = calendarInfo.getGuestsCanInviteOthers() == 1
                    || calendarInfo.getOrganizer().equals(accountEmail);
            if (isOwner) {
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        inviteeViews.remove(inviteeRow);
                        inviteeRowsLayout.removeView(inviteeRow);
                    }
                });
            } else {
                cancelButton.setVisibility(View.GONE);
            }
        } else {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    inviteeViews.remove(inviteeRow);
                    inviteeRowsLayout.removeView(inviteeRow);
                }
            });
        }
        // The row joins inviteeViews, which saveEvent reads, and the form container.
        inviteeViews.add(inviteeRow);
        inviteeRowsLayout.addView(inviteeRow);
    }

    /** Notification add/remove view handler. */
    private void addNotificationRow(String label, int minutesBefore, int methodFlag) {
        // The hidden minutes and method views hold plain integers, because saveEvent parses them
        // back with Integer.parseInt.
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View notifRow = inflater.inflate(R.layout.add_notification_row_item_adapter, null);
        TextView labelText     = (TextView) notifRow.findViewById(R.id.tvNotificationTimeText);
        TextView minutesText   = (TextView) notifRow.findViewById(R.id.tvNotificationMinutes);
        TextView methodText    = (TextView) notifRow.findViewById(R.id.tvNotificationMethod);
        removeNotificationButton = (ImageButton) notifRow.findViewById(R.id.ibRemoveNotificationTime);
        if (themeName.equals("DARK_MODE_TOOLBAR")) {
            removeNotificationButton.setImageResource(2131231040);
        }
        labelText.setText(label);
        minutesText.setText(String.valueOf(minutesBefore));
        methodText.setText(String.valueOf(methodFlag));
        notificationViews.add(notifRow);
        removeNotificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removing the row drops it from notificationViews, so saveEvent no longer sends
                // it.
                notificationViews.remove(notifRow);
                notificationListLayout.removeView(notifRow);
            }
        });
        notificationListLayout.addView(notifRow);
    }

    /** Adds listeners for Event settings. */
    private void setupListeners() {
        startDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { openStartDatePicker(EventEditFragment.this); }
        });
        endDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { openEndDatePicker(EventEditFragment.this); }
        });
        // Time pickers are blocked for all-day events
        startTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // allDayFlag, not the switch, blocks the picker, so it must be kept in step with
                // the switch.
                if (allDayFlag == 1) {
                    dialogHelper.showTimedToast(getActivity(),
                            getActivity().getResources().getString(R.string.date_check_all_day),
                            3000L);
                } else {
                    openStartTimePicker(EventEditFragment.this);
                }
            }
        });
        endTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (allDayFlag == 1) {
                    dialogHelper.showTimedToast(getActivity(),
                            getActivity().getResources().getString(R.string.date_check_all_day),
                            3000L);
                } else {
                    openEndTimePicker(EventEditFragment.this);
                }
            }
        });
        // Clicking on displayed date label — opens the corresponding picker
        startDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { openStartDatePicker(EventEditFragment.this); }
        });
        endDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { openEndDatePicker(EventEditFragment.this); }
        });
        startTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (allDayFlag == 1) {
                    dialogHelper.showTimedToast(getActivity(),
                            getActivity().getResources().getString(R.string.date_check_all_day),
                            3000L);
                } else {
                    openStartTimePicker(EventEditFragment.this);
                }
            }
        });
        endTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (allDayFlag == 1) {
                    dialogHelper.showTimedToast(getActivity(),
                            getActivity().getResources().getString(R.string.date_check_all_day),
                            3000L);
                } else {
                    openEndTimePicker(EventEditFragment.this);
                }
            }
        });
        // All-day toggle resets the start to midnight and recomputes the end
        allDaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // requestAllDayUpdate swaps the add-notification labels first.
                requestAllDayUpdate(EventEditFragment.this);
                // The start moves to 00:00 of its day in both directions of the toggle.
                startCalendar.set(Calendar.HOUR_OF_DAY, 0);
                startCalendar.set(Calendar.MINUTE, 0);
                startTime = "00:00";
                startDate = getDateFormatter(EventEditFragment.this).formatDateTime(startCalendar);
                startDateTime = startDate + " " + startTime;
                // Example for turning all-day off: the end is set equal to the start, and
                // setRepeatOption then moves it to start plus 30 minutes, giving 00:00 to 00:30.
                endCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
                // Turning it on makes the event run to 23:59 of the start day.
                if (isChecked) {
                    endCalendar.set(Calendar.HOUR_OF_DAY, 23);
                    endCalendar.set(Calendar.MINUTE, 59);
                } else if (repeatMode == null) {
                    repeatMode = repeatSwitch.isChecked() ? "Daily" : "On Date";
                    setRepeatOption(repeatMode);
                } else {
                    setRepeatOption(repeatMode);
                }
                endTime = getDateFormatter(EventEditFragment.this).formatTime24(endCalendar);
                endDate = getDateFormatter(EventEditFragment.this).formatDateTime(endCalendar);
                endDateTime = endDate + " " + endTime;
                // Loads the reminders that fit the new all-day state.
                applyAllDay(EventEditFragment.this, isChecked);
                refreshDateLabels(EventEditFragment.this);
                // The repeat labels are rebuilt for the new start.
                setFrequency(repeatMode, startDateTime);
            }
        });
        repeatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning repeat on sets "Daily" with a Forever end and shows the end-option
                // controls.
                if (isChecked) {
                    repeatMode = "Daily";
                    repeatType = "Forever";
                    repeatOptionsLayout.setVisibility(View.VISIBLE);
                    endDateOptionsText.setVisibility(View.VISIBLE);
                    addButton.setVisibility(View.VISIBLE);
                    untilDateText.setVisibility(View.VISIBLE);
                    // Timed events go through setRepeatOption; all-day events select the first end
                    // option straight from the popup. Both paths simulate a click on item 0 of the
                    // end popup.
                    if (allDaySwitch.isChecked() == false) {
                        setRepeatOption(repeatMode);
                    } else {
                        // populate through popup window
                        endDatePopup.show();
                        endDatePopup.performItemClick(0);
                        endDatePopup.dismiss();
                    }
                    setFrequency(repeatMode, startDateTime);
                } else {
                    // Turning repeat off restores the one-time markers and hides the end-option
                    // controls.
                    repeatType = "Onetime";
                    repeatOptionsLayout.setVisibility(View.GONE);
                    endDateOptionsText.setVisibility(View.GONE);
                    addButton.setVisibility(View.GONE);
                    untilDateText.setVisibility(View.GONE);
                    repeatMode = "On Date";
                    // An all-day one-time event ends at 23:59 of its start day; a timed one gets
                    // its end from setRepeatOption.
                    if (allDaySwitch.isChecked()) {
                        endCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
                        endCalendar.set(Calendar.HOUR_OF_DAY, 23);
                        endCalendar.set(Calendar.MINUTE, 59);
                    } else {
                        setRepeatOption(repeatMode);
                    }
                    setFrequency(repeatMode, startDateTime);
                    // Clear the repeat summary label
                    alarmText.setText("");
                    alarmText.setVisibility(View.GONE);
                }
                // The end strings are rebuilt from endCalendar after either branch.
                endTime     = getDateFormatter(EventEditFragment.this).formatTime24(endCalendar);
                endDate     = getDateFormatter(EventEditFragment.this).formatDateTime(endCalendar);
                endDateTime = endDate + " " + endTime;
                refreshDateLabels(EventEditFragment.this);
            }
        });
        clearEventNameIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { nameEdit.setText(""); }
        });
        clearDescriptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { detailsEdit.setText(""); }
        });
        // Both add-notification labels and the invite label go to onClick.
        addNotificationText.setOnClickListener(this);
        allDayAddNotificationText.setOnClickListener(this);
        addGuestsText.setOnClickListener(this);
        // These fields hold the speech buttons ibSpeak1 and ibSpeak2, whose clicks onClick turns
        // into speech input.
        addInviteeButton2.setOnClickListener(this);
        addReminderButton.setOnClickListener(this);
        // The availability spinner starts enabled; loadEventData makes it unclickable for guests.
        alarmSpinner.setEnabled(true);
    }

    /** Deletes the current event and returns to the event list. */
    private void deleteEvent(String eventKey) {
        if (fragmentManager == null) fragmentManager = getActivity().getFragmentManager();
        // An empty key does nothing. Otherwise deleteByScope applies the key ("This", "FromNow" or
        // "All"), and the list opens whether or not rows were deleted.
        if (!eventKey.equals("")) {
            int rowsAffected = eventRepository.deleteByScope(calendarInfo, eventKey, accountEmail);
            if (rowsAffected > 0) {
                String successMsg = getActivity().getResources().getString(R.string.delete_success);
                dialogHelper.showTimedToast(getActivity(), successMsg, 3000L);
            }
            listFragment = new CalendarEventListFragment();
            fragmentManager = getActivity().getFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.content_frame, listFragment).commit();
        }
    }

    /** Saves the edited event and returns to the event list. */
    private void saveEvent(String eventKey) {
        // An empty key does nothing. Otherwise the form is copied into editedEvent and the update
        // is applied with the scope key.
        if (!eventKey.equals("")) {
            try {
                if (false) {
                    throw (ParseException) null;
                }
                saveEvent();
                // applyUpdate receives the original calendarInfo, the new editedEvent, the scope
                // key and the recurrence details.
                eventRepository.applyUpdate(repeatMode, repeatInterval2, calendarInfo,
                        editedEvent, eventKey, notifyConfig,
                        accountEmail, enabled);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The list opens after the update attempt.
            listFragment = new CalendarEventListFragment();
            fragmentManager = getActivity().getFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.content_frame, listFragment).commit();
        }
    }

    /** Loads an existing event into the form for editing. */
    private void loadEventData() {
        nameEdit.setText(calendarInfo.getTitle());
        detailsEdit.setText(calendarInfo.getDescription());

        ArrayList<EventProperty> properties = calendarInfo.getExtendedProperties();

        // Voice alert defaults to on. It is turned off only when a property whose name contains
        // "event_voice_alert" holds a value other than 1; if several match, the last one wins.
        if (calendarInfo.getHasExtendedProperties() == 1) {
            int voiceAlertFlag = 1;
            for (int i = 0; i < properties.size(); i++) {
                EventProperty prop = properties.get(i);
                if (properties.get(i).getName().contains("event_voice_alert"))
                    voiceAlertFlag = Integer.parseInt(properties.get(i).getValue());
            }
            if (voiceAlertFlag != 1) voiceAlertSwitch.setChecked(false);
            else voiceAlertSwitch.setChecked(true);
        } else voiceAlertSwitch.setChecked(true);

        // Changing the switch here also runs its listener from setupListeners when it is bound,
        // which moves the start to midnight. The start and end are loaded again further down.
        allDayFlag = calendarInfo.getAllDay();
        if (allDayFlag == 1) {
            allDaySwitch.setChecked(true);
            applyAllDayToggle(true);
        } else {
            allDaySwitch.setChecked(false);
            applyAllDayToggle(false);
        }

        // Availability 0, 1 or 2 selects the same spinner position; other values select 0. The
        // false argument skips the animation.
        if (calendarInfo.getAvailability() == 0) alarmSpinner.setSelection(0, false);
        else if (calendarInfo.getAvailability() == 1) alarmSpinner.setSelection(1, false);
        else if (calendarInfo.getAvailability() == 2) alarmSpinner.setSelection(2, false);
        else alarmSpinner.setSelection(0, false);

        // The organizer gets editable fields and the full invitee list; a guest gets read-only
        // controls.
        if (accountEmail.equals(calendarInfo.getOrganizer())) {
            nameEdit.setEnabled(true);
            detailsEdit.setEnabled(true);
            if (calendarInfo.getGuestsCanInviteOthers() == 1) alertSwitch.setChecked(true);
            else alertSwitch.setChecked(false);
            if (calendarInfo.getGuestsCanSeeGuests() == 1) emailSwitch.setChecked(true);
            else emailSwitch.setChecked(false);

            addGuestsText.setVisibility(View.VISIBLE);
            // Invitee rows are cleared before loading, so reloading does not duplicate them.
            clearSelections();

            loadReminders();
            alarmSpinner.setEnabled(true);
            emailSwitch.setEnabled(true);
            alertSwitch.setEnabled(true);
            startDateRow.setVisibility(View.VISIBLE);
            endDateRow.setVisibility(View.VISIBLE);
        } else if (!accountEmail.equals(calendarInfo.getOrganizer())) {
            nameEdit.setEnabled(false);
            detailsEdit.setEnabled(false);
            allDaySwitch.setClickable(false);
            repeatSwitch.setClickable(false);
            alarmSpinner.setClickable(false);

            // Guests who may invite others keep the invite label clickable.
            if (calendarInfo.getGuestsCanInviteOthers() == 1) {
                alertSwitch.setChecked(true);
                addGuestsText.setVisibility(View.VISIBLE);
                permissionText = permissionText + ", invite guests ";
                addGuestsText.setOnClickListener(this);
            } else {
                alertSwitch.setChecked(false);
                addGuestsText.setVisibility(View.GONE);
            }

            if (calendarInfo.getGuestsCanSeeGuests() == 1) {
                emailSwitch.setChecked(true);
                permissionText = permissionText + ", see invited guests ";
            } else {
                emailSwitch.setChecked(false);
            }

            clearSelections();
            // A guest sees the invitee list only when guests may see guests; otherwise a count
            // summary is shown.
            if (calendarInfo.getGuestsCanSeeGuests() == 1) {
                loadReminders();
                guestSummaryText.setVisibility(View.GONE);
            } else {
                String guestStatus = "";
                attendees = calendarInfo.getAttendees();
                // Two or more attendees give "N" plus the plural text; exactly one gives the
                // singular text, with a suffix when that attendee is the viewer; none leaves the
                // summary empty.
                if (attendees.size() != 0 && attendees.size() > 1) {
                    String guestsInvited = getActivity().getResources().getString(R.string.guests_invited);
                    guestStatus = attendees.size() + " " + guestsInvited;
                } else if (attendees.size() != 0 && attendees.size() == 1) {
                    guestStatus = getActivity().getResources().getString(R.string.guest_invited);
                    if (((Attendee) attendees.get(0)).getEmail().equals(accountEmail))
                        guestStatus = guestStatus + " : "
                                + getActivity().getResources().getString(R.string.guest_me);
                }
                guestSummaryText.setVisibility(View.VISIBLE);
                guestSummaryText.setText(guestStatus);
            }

            permissionInfoText.setText(permissionText);
            permissionInfoText.setVisibility(View.VISIBLE);
            emailSwitch.setClickable(false);
            alertSwitch.setClickable(false);
            startDateRow.setVisibility(View.GONE);
            endDateRow.setVisibility(View.GONE);
        }

        // A recurring event takes its frequency and interval from the stored rule, then its end
        // from UNTIL, COUNT or BYMONTHDAY, with Forever otherwise.
        if (calendarInfo.getRecurring() == 1) {
            repeatSwitch.setChecked(true);
            repeatMode = eventRepository.frequencyOf(calendarInfo.getRrule());
            intervalDays = eventRepository.parseInterval(calendarInfo.getRrule());
            // An UNTIL rule shows the formatted until date with the Until label.
            if (eventRepository.hasUntil(calendarInfo.getRrule())) {
                untilDateText.setText(formatter.formatDayNameDate(calendarInfo.getUntil()));
                endDateOptionsText.setText(getString(R.string.until));
                repeatEndLabelText = getActivity().getResources()
                        .getString(R.string.till_date);
                untilDateText.setVisibility(View.VISIBLE);
                occurrencesLabel.setVisibility(View.GONE);
                occurrencesInput.setVisibility(View.GONE);
            } else if (eventRepository.hasCount(calendarInfo.getRrule())) {
                untilDateText.setVisibility(View.GONE);
                endDateOptionsText.setText(getString(R.string.for_event_occur));
                repeatEndLabelText = getActivity().getResources()
                        .getString(R.string.till_num_event_occurrences);
                occurrencesLabel.setVisibility(View.VISIBLE);
                occurrencesInput.setVisibility(View.VISIBLE);
                occurrencesInput.setText(String.valueOf(calendarInfo.getOccurrenceCount()));
            } else if (eventRepository.hasMonthDay(calendarInfo.getRrule())) {
                untilDateText.setVisibility(View.VISIBLE);
                endDateOptionsText.setText(getString(R.string.forever));
                repeatEndLabelText = getActivity().getResources()
                        .getString(R.string.forever);
                occurrencesLabel.setVisibility(View.GONE);
                occurrencesInput.setVisibility(View.GONE);
                String reminderText = getString(R.string.event_bymonthday_text,
                        calendarInfo.getByMonthDay());
                untilDateText.setText(reminderText);
            } else {
                untilDateText.setVisibility(View.GONE);
                untilDateText.setText("");
                endDateOptionsText.setText(getString(R.string.forever));
                occurrencesLabel.setVisibility(View.GONE);
                occurrencesInput.setVisibility(View.GONE);
                repeatEndLabelText = getActivity().getResources()
                        .getString(R.string.forever);
            }
            // The rule's BYDAY kind and the frequency's unit label are kept for later labels.
            repeatEndType = eventRepository.bydayKind(calendarInfo.getRrule());
            repeatSummary = dialogHelper.getIntervalUnitLabel(repeatMode);
            updateRepeatLabel(repeatMode, intervalDays);
        } else {
            // A one-time event restores the non-repeating markers and shows its event time.
            repeatSwitch.setChecked(false);
            repeatMode = "On Date";
            repeatType = "Onetime";
            repeatOptionsLayout.setVisibility(View.GONE);
            endDateOptionsText.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
            String reminderText = getString(R.string.event_ondate_text, calendarInfo.getEventTime());
            customDateLabel.setText(reminderText);
        }

        showRepeatSummary();

        // All-day begin and end go through toUtcMillis (false for the begin, true for the end);
        // timed events use the stored millis as they are.
        if (allDayFlag == 1) {
            startCalendar.setTimeInMillis(formatter.toUtcMillis(calendarInfo.getBegin(), false));
        } else {
            startCalendar.setTimeInMillis(calendarInfo.getBegin());
        }
        // The start strings are rebuilt from the loaded calendar.
        startDate = formatter.formatDateTime(startCalendar);
        startTime = formatter.formatTime24(startCalendar);
        startDateTime = formatter.formatDateTime(startCalendar);

        if (allDayFlag == 1) {
            endCalendar.setTimeInMillis(formatter.toUtcMillis(calendarInfo.getEnd(), true));
        } else {
            endCalendar.setTimeInMillis(calendarInfo.getEnd());
        }
        endDate = formatter.formatDateTime(endCalendar);
        endTime = formatter.formatTime24(endCalendar);

        // The labels are drawn after both calendars are loaded.
        updateDateLabels();
        customTimeText = calendarInfo.getCalendarName();
        dateText = calendarInfo.getEventTime();

        // An organizer sees no organizer line; a guest sees who organizes. An event without
        // attendee data shows the "only organizer" text.
        if (calendarInfo.getHasAttendeeData() == 1) {
            if (accountEmail.equals(calendarInfo.getOrganizer())) {
                organizerText.setText("");
                organizerText.setVisibility(View.GONE);
            } else if (!accountEmail.equals(calendarInfo.getOrganizer())) {
                organizerText.setText("Organizer is : " + calendarInfo.getOrganizer());
                organizerText.setVisibility(View.VISIBLE);
            }
        } else {
            organizerText.setVisibility(View.VISIBLE);
            organizerText.setText("No Attendees, Only Organizer");
        }
    }

    /** Applies repeat via the selected time unit. */
    private void applyRepeatUnit(String unit, String startDateTime, int selectedIndex) {
        // An interval of 1 is handled as the simple frequency through setFrequency. Larger values
        // set repeatMode and pass updateRepeatText the date that shiftByPeriod gives for that
        // interval from the start.
        switch (unit) {
            case "Months":
                // Example: unit "Months" with 1 is the same as choosing "Monthly" from the popup.
                if (selectedIndex == 1) setFrequency("Monthly", startDateTime);
                else { repeatMode = "Monthly";
                    updateRepeatText(selectedIndex, unit,
                        formatter.shiftByPeriod(startDateTime, selectedIndex, "Monthly"), repeatMode); }
                break;
            case "Hours":
                if (selectedIndex == 1) setFrequency("Hourly", startDateTime);
                else { repeatMode = "Hourly";
                    updateRepeatText(selectedIndex, unit,
                        formatter.shiftByPeriod(startDateTime, selectedIndex, "Hourly"), repeatMode); }
                break;
            case "Days":
                if (selectedIndex == 1) setFrequency("Daily", startDateTime);
                else { repeatMode = "Daily";
                    updateRepeatText(selectedIndex, unit,
                        formatter.shiftByPeriod(startDateTime, selectedIndex, "Daily"), repeatMode); }
                break;
            case "Weeks":
                if (selectedIndex == 1) setFrequency("Weekly", startDateTime);
                else { repeatMode = "Weekly";
                    updateRepeatText(selectedIndex, unit,
                        formatter.shiftByPeriod(startDateTime, selectedIndex, "Weekly"), repeatMode); }
                break;
            case "Years":
                if (selectedIndex == 1) setFrequency("Yearly", startDateTime);
                else { repeatMode = "Yearly";
                    updateRepeatText(selectedIndex, unit,
                        formatter.shiftByPeriod(startDateTime, selectedIndex, "Yearly"), repeatMode); }
                break;
        }
        showRepeatSummary();
    }

    static DialogInterface.OnDismissListener getDismissListener(EventEditFragment fragment) {
        return fragment.dismissListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates the form and looks up its views. Setup continues only when an account with an
        // email is signed in.
        rootView = inflater.inflate(R.layout.fragment_event, container, false);

        eventLayout = rootView.findViewById(R.id.llEvent);

        // The toolbar and ad view belong to the activity's layout, not this fragment's.
        toolbar = getActivity().findViewById(R.id.appToolbar);
        toolbar.setTitle(getActivity().getResources().getString(R.string.event_page_title));
        adView = (AdManagerAdView)getActivity().findViewById(R.id.adBottomView);
        adContainer = rootView.findViewById(R.id.fl_account_content);
        notificationListLayout = rootView.findViewById(R.id.notification_alarm_rows_layout);
        inviteeRowsLayout = rootView.findViewById(R.id.invitee_rows_layout);
        alarmLayout = rootView.findViewById(R.id.llGuestPermissions);
        // Date-row and guest-row fields are bound to the layout's interval and guest-permission
        // rows.
        startDateRow= rootView.findViewById(R.id.rlInterval);
        nameEdit = rootView.findViewById(R.id.etEventName);
        nameEdit.setOnFocusChangeListener(this);
        detailsEdit = rootView.findViewById(R.id.etEventDetails);
        detailsEdit.setOnFocusChangeListener(this);

        clearEventNameIcon = rootView.findViewById(R.id.ivClearEventName);
        clearDescriptionButton = rootView.findViewById(R.id.ivClearEventDetails);

        // These two fields are bound to the speech buttons of the name and details fields.
        addInviteeButton2 = rootView.findViewById(R.id.ibSpeak1);
        addReminderButton = rootView.findViewById(R.id.ibSpeak2);

        repeatSwitch = rootView.findViewById(R.id.switchRepeat);
        allDaySwitch = rootView.findViewById(R.id.switchAllDay);
        voiceAlertSwitch = rootView.findViewById(R.id.swVoiceAlert);

        alertSwitch = rootView.findViewById(R.id.switchGuestCanInviteOthers);
        emailSwitch = rootView.findViewById(R.id.switchGuestCanSeeOtherGuests);
        fragmentManager = getActivity().getFragmentManager();

        // Letting guests invite others also ticks guests-can-see; unticking it does not untick the
        // other.
        alertSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    emailSwitch.setChecked(true);
                }
            }
        });
        alarmSpinner = rootView.findViewById(R.id.spMarkAvailability);

        saveButton = rootView.findViewById(R.id.ibSave);
        cancelButton2 = rootView.findViewById(R.id.ibCancel);
        deleteButton = rootView.findViewById(R.id.ibDelete);

        // editRepeatButton and cancelButton3 refer to the same interval button.
        editRepeatButton = cancelButton3 = rootView.findViewById(R.id.ibSelectInterval);
        endDateView = rootView.findViewById(R.id.tvSelectIntervalText);

        repeatOptionsLayout = rootView.findViewById(R.id.rlCustomEndDateOptions);
        // endDateRow is the guest-can-see row; loadEventData hides it together with startDateRow
        // for guests.
        endDateRow = rootView.findViewById(R.id.rlGuestCanSee);
        guestCanInviteRow =  rootView.findViewById(R.id.rlGuestCanInvite);

        endDateOptionsText = rootView.findViewById(R.id.tvEndDateOptionsText);
        endDateOptionsText.setOnClickListener(this);
        addButton = rootView.findViewById(R.id.ibEndDateOptions);
        addButton.setOnClickListener(this);
        addButton.setVisibility(View.VISIBLE);

        // Occurrence count views start hidden until the occurrences option is chosen.
        untilDateText = rootView.findViewById(R.id.tvEndDateOptionSelected);
        occurrencesInput = rootView.findViewById(R.id.etEndDateOccurrances);
        occurrencesLabel = rootView.findViewById(R.id.tvEventsText);
        occurrencesInput.setVisibility(View.GONE);
        occurrencesLabel.setVisibility(View.GONE);
        startDateText = rootView.findViewById(R.id.tvSelectStartDate);
        startTimeText = rootView.findViewById(R.id.tvSelectStartTime);
        endDateText = rootView.findViewById(R.id.tvSelectEndDate);
        endTimeText = rootView.findViewById(R.id.tvSelectEndTime);

        startDateButton = rootView.findViewById(R.id.ibSelectStartDate);
        startTimeButton = rootView.findViewById(R.id.ibSelectStartTime);
        endDateButton = rootView.findViewById(R.id.ibSelectEndDate);
        endTimeButton = rootView.findViewById(R.id.ibSelectEndTime);

        customDateLabel = rootView.findViewById(R.id.tvRemindDate);
        // repeatSummaryText and alarmText refer to the same view.
        repeatSummaryText = alarmText = rootView.findViewById(R.id.tvCustom);
        addNotificationText = rootView.findViewById(R.id.tvAddNotification);
        allDayAddNotificationText = rootView.findViewById(R.id.tvAllDayAddNotification);
        addGuestsText = rootView.findViewById(R.id.tvInvitePeople);
        endDateOptionsText = rootView.findViewById(R.id.tvEndDateOptionsText);
        organizerText = rootView.findViewById(R.id.tvOrganizerText);
        guestSummaryText = rootView.findViewById(R.id.tvGuestsStatus);

        guestSummaryText.setVisibility(View.GONE);

        alarmText.setVisibility(View.GONE);

        accountIcon = rootView.findViewById(R.id.ivAccount);
        eventIcon = rootView.findViewById(R.id.ivEvent);
        eventDescIcon = rootView.findViewById(R.id.ivEventDesc);
        iconEnd = rootView.findViewById(R.id.ivVoice);
        allDayDatesIcon = rootView.findViewById(R.id.ivAllDayDates);
        iconLocation = rootView.findViewById(R.id.ivInterval);

        iconRepeatEnd = rootView.findViewById(R.id.ivSelectDates);
        addNotificationIcon = rootView.findViewById(R.id.ivAddNotification);
        iconNote = rootView.findViewById(R.id.ivInvitePeople);
        permissionInfoText = rootView.findViewById(R.id.tvGuestPermissions);
        permissionInfoText.setVisibility(View.GONE);

        calendarRepository = new DeviceHelper(getActivity());

        dialogHelper = new AppHelper(getActivity());
        // themeName is read before any row builder or icon swap uses it.
        themeName = app.getToolbarType();
        dialogHelper.applyViewBackground(eventLayout);
        if (themeName.equals("DARK_MODE_TOOLBAR")) {
           applyDarkModeIcons();
        }

        saveButton.setOnClickListener(this);
        cancelButton2.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        cancelButton3.setOnClickListener(this);
        endDateView.setOnClickListener(this);
        // Both popups are built before setRepeatOption, which clicks the end popup for repeating
        // modes.
        intervalPopup = createIntervalPopup(endDateView);
        app.setPriorityPopup(intervalPopup);

        // Popup choices go to the inner listener classes; the registry calls on app keep a
        // reference to each popup.
        intervalPopup.setOnItemClickListener(new IntervalItemClickListener());
        endDatePopup = createEndDatePopup(endDateOptionsText);
        app.setColorPopup(endDatePopup);
        endDatePopup.setOnItemClickListener(new EndOptionClickListener());
        // The account is read here; signedInAccount also gates delete and save in onClick.
        signedInAccount = app.getSignInAccount();

        if(this.signedInAccount != null) {
            accountEmail = this.signedInAccount.getEmail();
            if(accountEmail != null) {
                deleteButton.setVisibility(View.GONE);
                Bundle args = this.getArguments();
                    if(args != null) {
                        // beginTime and endTime pick the instance passed to findEvent with the id;
                        // missing keys read as 0.
                        long eventID = args.getLong("eventId", 0L);
                        long start = args.getLong("beginTime", 0L);
                        long end = args.getLong("endTime", 0L);
                        // An arguments bundle with eventId 0 sets up neither the edit nor the
                        // new-event path; only a missing bundle starts a new event.
                        if(eventID != 0L) {
                            saveMode = "Update";
                            deleteButton.setVisibility(View.VISIBLE);
                            calendarInfo = eventRepository.findEvent(accountEmail, start, end, eventID);
                            // Guests skip setupListeners, so their date, time and switch controls
                            // get no handlers.
                            if(accountEmail.equals(calendarInfo.getOrganizer())) {
                                this.setupListeners();
                                updateAllDayViews();
                                openEventList();
                            } else {
                                colorName = this.getActivity().getResources().getString(R.string.guest_message);
                                this.updateAllDayViews();
                                this.openEventList();
                            }
                        }
                } else {
                        // A new event binds the listeners, rounds the start with
                        // setRepeatOption("On Date") and loads the timed defaults.
                        setupListeners();
                        updateAllDayViews();
                        setRepeatOption("On Date");
                        loadTimedDefaultNotifications();
                }
                // The name field takes focus, which shows the keyboard through onFocusChange.
                nameEdit.requestFocus();
                // The keyboard watcher is created here and attached in onResume.
                createLayoutListener();
            } else {
                dialogHelper.showTimedToast(this.getActivity(), this.getActivity().getResources().getString(R.string.acc_email_null_not_signed_in),3000L);
            }
        } else {
            dialogHelper.showTimedToast(this.getActivity(), this.getActivity().getResources().getString(R.string.not_signed_in),4000L);
        }
        return rootView;
    }

    /**
     * Pending handler messages are removed so no queued dialog close runs after destruction.
     */
    public void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v instanceof EditText && !hasFocus) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            try {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v instanceof EditText && hasFocus) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            try {
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.SHOW_IMPLICIT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }  else if (v instanceof Spinner && !hasFocus) {
            v.setVisibility(View.GONE);
        } else {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            try {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The keyboard watcher is removed while paused and added again in onResume.
     */
    public void onPause() {
        super.onPause();
        if (layoutListener != null && rootView.getViewTreeObserver().isAlive()) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    /**
     * Hides every menu item, lets the device helper show its items, then shows add_note_event.
     */
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        for(int i = 0; i < menu.size(); ++i) {
            MenuItem item = menu.getItem(i);
            item.setVisible(false);
        }
        // showMenuItems runs after the hiding loop, so its changes are kept.
        this.calendarRepository.showMenuItems(menu);
        menu.findItem(R.id.add_note_event).setVisible(true);
    }

    /**
     * Re-themes the toolbar, attaches the keyboard watcher, and restores the calendar drawer menu
     * when it is missing.
     */
    public void onResume() {
        super.onResume();
        if (app == null) {
            app = (RemindNoteApp) getActivity().getApplicationContext();
        }
        // Sound is turned on here; confirmed saves, deletes and cancels turn it off before
        // leaving.
        this.app.setSoundEnabled(true);
        if (toolbar != null && toolbar.getVisibility() != View.VISIBLE) {
            toolbar.setVisibility(View.VISIBLE);
        }
        if (toolbar != null) {
            styler.applyToolbarTheme(getActivity(), toolbar);
            dialogHelper.applyToolbarBackground(getActivity(), toolbar);
        }
        if (layoutListener != null && rootView.getViewTreeObserver().isAlive()) {
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
        if (fragmentManager == null) {
            fragmentManager = this.getActivity().getFragmentManager();
        }
        // The account is read again, so a sign-in made while away is seen.
        this.signedInAccount = this.app.getSignInAccount();
        if (this.signedInAccount != null) {
            this.accountEmail = this.signedInAccount.getEmail();
        }
        // The drawer menu is replaced with the calendar menu only when the calendar item group is
        // not there.
        NavigationView navigationView = getActivity().findViewById(R.id.nav_view);
        Menu navMenu = navigationView.getMenu();
        if (navMenu.findItem(R.id.nav_menu_cal_items) == null) {
            navMenu.clear();
            navigationView.inflateMenu(R.menu.calendar_drawer);
        }
        styler.applyOutlineBorder(adContainer);
    }

    /**
     * Closes the interval popup and drops queued handler messages before stopping.
     */
    public void onStop() {
        if (app == null) {
            app = (RemindNoteApp) getActivity().getApplicationContext();
        }
        // An open popup is dismissed before the fragment stops.
        if (this.intervalPopup != null && this.intervalPopup.isShowing()) {
            this.intervalPopup.dismiss();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onStop();
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Builds the end-option popup from R.array.event_end_options, anchored to the given view and
     * modal.
     */
    public ListPopupWindow createEndDatePopup(View anchorView) {
        endDatePopup = new ListPopupWindow(getActivity());
        endDatePopup.setAnchorView(anchorView);
        endOptionItems = new ArrayList();
        Collections.addAll(endOptionItems, getActivity().getResources().getStringArray(R.array.event_end_options));
        ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, endOptionItems);
        endDatePopup.setAdapter(adapter);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        int screenWidth = DeviceHelper.screenWidth;
        // Width is three fifths of the screen, so 1080 px gives 648.
        endDatePopup.setWidth(screenWidth * 3 / 5);
        endDatePopup.setModal(true);
        return endDatePopup;
    }

    /**
     * Builds the repeat popup from R.array.select_event_repeat_interval plus a final Customize
     * entry.
     */
    public ListPopupWindow createIntervalPopup(View anchorView) {
        intervalPopup = new ListPopupWindow(getActivity());
        intervalPopup.setAnchorView(anchorView);
        intervalItems = new ArrayList();
        Collections.addAll(intervalItems, getActivity().getResources().getStringArray(R.array.select_event_repeat_interval));
        // Customize is added last; IntervalItemClickListener recognises it after delocalizing.
        intervalItems.add(getResources().getString(R.string.sp_reminderInterval_customize));
        ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, intervalItems);
        intervalPopup.setAdapter(adapter);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        int screenHeight = DeviceHelper.screenHeight;
        int screenWidth = DeviceHelper.screenWidth;
        // Integer math: a 1920 px screen gives 1920 / 2 = 960, then 960 * 4 / 5 = 768. Width is
        // three fifths, as for the end popup.
        intervalPopup.setHeight(screenHeight / 2 * 4 / 5);
        intervalPopup.setWidth(screenWidth * 3 / 5);
        return intervalPopup;
    }

    /**
     * Sets repeatMode and recomputes start, end and repeat labels. Only the first call on a new
     * form starts from the current time; later calls work from startCalendar.
     */
    public void setRepeatOption(String fromButton) {
        repeatMode = fromButton;
        // Only a new form starts from now; later calls (repeat and all-day switches) keep the
        // start already picked or loaded.
        boolean fromNow = isFirstLoad && saveMode.equals("Insert");
        isFirstLoad = false;
        // A clone is used, so startCalendar changes only through applyCalendar.
        Calendar calendar = fromNow ? Calendar.getInstance() : (Calendar) startCalendar.clone();
        // Round the start time up to the next half hour
        int currentMinutes = calendar.get(Calendar.MINUTE);
        // Example: 10:10 becomes 10:30, and 10:45 becomes 11:00; exactly 10:30 stays. The seconds
        // are zeroed later in setStartTime.
        if (!fromNow) {
            // kept as picked
        } else if (currentMinutes < 30) {
            calendar.set(Calendar.MINUTE, 30);
        } else if (currentMinutes > 30) {
            calendar.add(Calendar.HOUR_OF_DAY, 1);
            calendar.set(Calendar.MINUTE, 0);
        }

        applyCalendar(calendar);
        // The end becomes start plus 30 minutes on a new form or when the current end is not after
        // the start; otherwise the end stays.
        if (fromNow || !endCalendar.after(startCalendar)) setEndDateTime(calendar);

        // "On Date" restores the one-time marker and the "Does Not Repeat" label.
        if (repeatMode.equals("On Date")) {
            repeatType = "Onetime";
            repeatOptionsLayout.setVisibility(View.GONE);
            untilDateText.setVisibility(View.GONE);
            customDateLabel.setText("Does Not Repeat");
        } else {
            repeatType = "Forever";
            customDateLabel.setText("Repeats " + repeatMode);
            repeatOptionsLayout.setVisibility(View.VISIBLE);
            untilDateText.setVisibility(View.VISIBLE);
            // For a repeating mode the first end option is chosen through the popup, which runs
            // EndOptionClickListener as if it were tapped.
            endDatePopup.show();
            endDatePopup.performItemClick(0);
            endDatePopup.dismiss();
        }
        showRepeatSummary();
    }
}
