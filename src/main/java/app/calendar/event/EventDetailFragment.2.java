package app.calendar.event;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;

import app.db.DefaultNotificationDao;
import app.helper.AppHelper;
import app.helper.DateFormatter;
import app.helper.ThemeHelper;
import app.model.Attendee;
import app.model.EventModel;
import app.model.NotificationItem;
import app.model.Reminder;
import app.model.RepeatSettings;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class EventDetailFragment extends Fragment
        implements View.OnClickListener, View.OnFocusChangeListener {

    private static final String DEFAULT_OPTION = "One";
    private static final String REPEAT_UNTIL_DATE = "On Date";
    private static final String REPEAT_ONE_TIME = "Onetime";

    private static final String THEME_DARK_TOOLBAR = "DARK_MODE_TOOLBAR";

    TextView headerText;
    CalendarRepository eventRepository;
    AppHelper dialogHelper;
    EventNotificationAdapter notificationAdapter;
    private DateFormatter formatter;
    private ThemeHelper styler;
    FragmentManager fragmentManager;
    android.app.AlertDialog activeDialog;
    ArrayList dayList;
    String repeatOption = DEFAULT_OPTION;
    List notificationViews = new ArrayList();
    List inviteeViews = new ArrayList();
    /**
     * Passed to createSharedEvent alongside repeatMode.
     */
    int repeatInterval2 = 1;
    Calendar startCalendar = Calendar.getInstance();
    Calendar endCalendar = Calendar.getInstance();
    List inviteeRows = new ArrayList();
    /**
     * Starts at the one-time marker. It later holds either the chosen end date string or the
     * Forever marker.
     */
    String repeatType = REPEAT_ONE_TIME;
    ArrayList occurrenceList = new ArrayList();
    String repeatMode = REPEAT_UNTIL_DATE;
    /**
     * allDayFlag, monthDayCount, detailCount and endCount are 0/1 flags that saveEvent copies onto
     * editedEvent.
     */
    int allDayFlag = 0;
    int monthDayCount = 0;
    int detailCount = 0;
    int endCount = 0;

    boolean enabled = true;
    int repeatInterval = 1;
    String startLabel = null;
    String endLabel = null;

    ArrayList selectedDays = new ArrayList();
    ArrayList monthDayRepeats = new ArrayList();
    ArrayList dateList = new ArrayList();

    int intervalDays = 1;
    int customInterval = 0;
    String intervalUnit = null;
    Fragment listFragment = null;

    RemindNoteApp app;
    LinearLayout collabRowsLayout;
    AdManagerAdView adView;
    int itemId;
    private GoogleSignInAccount signedInAccount;
    String saveMode;

    EventModel calendarInfo;
    EventModel editedEvent;
    RepeatSettings notifyConfig;
    String startDate;
    String endDate;

    String startDateTime;
    String startTime;

    String endTime;

    String accountEmail;
    String repeatSummary;
    String description;
    String calendarName;
    String timeZoneId;
    String repeatEndLabelText;

    String themeName;

    TextView occurrencesLabel;
    TextView endDateOptionsText;
    TextView untilDateText;
    TextView startTimeText;
    TextView endTimeText;
    TextView customDateLabel;
    EditText nameEdit;
    EditText detailsEdit;
    EditText occurrencesInput;
    RelativeLayout contentLayout;
    ImageButton addInviteeButton;
    View rootView;
    Spinner alarmSpinner;
    Calendar eventStart;
    Calendar eventEnd;

    private DatePickerDialog.OnDateSetListener dateListener;

    private TimePickerDialog.OnTimeSetListener timeSetListener2;

    int defaultNotifyType;
    int defaultNotifyMinutes;

    private DialogInterface.OnCancelListener cancelListener;

    private DialogInterface.OnDismissListener dismissListener3;

    private DialogInterface.OnCancelListener cancelListener2;

    Switch allDaySwitch;
    Switch repeatSwitch;
    Switch alertSwitch;
    Switch emailSwitch;
    Switch voiceAlertSwitch;
    LinearLayout notificationListLayout;

    /**
     * Copies the form into editedEvent, notifyConfig and enabled. It also deletes stored
     * attendees, reminders and the voice alert for calendarInfo's id, so it must run before the
     * repository write. It needs calendarInfo, editedEvent, notifyConfig, saveMode and
     * repeatEndLabelText to be non-null.
     */
    private void saveEvent() {
        if (app == null) {
            app = (RemindNoteApp) getActivity().getApplicationContext();
        }
        signedInAccount = app.getSignInAccount();
        // An empty string stands for "no signed-in account". It is still written as the owner at
        // the setAccountOwner call below.
        accountEmail = "";

        if (signedInAccount != null) {
            accountEmail = signedInAccount.g();
            editedEvent.setAccountOwner(accountEmail);
        }

        repeatSummary = nameEdit.getText().toString();

        description = detailsEdit.getText().toString();

        if (allDaySwitch.isChecked()) {
            allDayFlag = 1;
        } else {
            allDayFlag = 0;
        }

        // A weekday selection takes priority, so a monthly selection is stored only when no
        // weekdays are chosen; startLabel and endLabel carry the encoded choice.
        if (repeatSwitch.isChecked()) {
            monthDayCount = 1;
            if (selectedDays.size() != 0) {
                notifyConfig.setWeekDays(startLabel);
            } else if (monthDayRepeats.size() != 0) {
                notifyConfig.setMonthDays(endLabel);
            }
        } else {
            // Turning repeat off resets repeatMode, so saveAndClose passes the default mode to the
            // repository.
            monthDayCount = 0;
            repeatMode = REPEAT_UNTIL_DATE;
        }

        ArrayList attendeeList = new ArrayList();
        String emailId;

        // On Insert, or when the signed-in account owns the event, stored attendees are deleted
        // first. Any other account sends the list from the views without deleting stored rows.
        if (saveMode.equals("Insert")) {
            eventRepository.deleteAttendees(calendarInfo.getId());
            for (int i = 0; i < inviteeViews.size(); i++) {
                emailId = ((TextView) ((View) (inviteeViews.get(i))).findViewById(R.id.tvEmailId)).getText()
                        .toString();
                Attendee attendee = new Attendee();
                attendee.setEmail(emailId);
                attendeeList.add(attendee);
            }

        } else if (accountEmail.equals(calendarInfo.getAccountOwner())) {
            eventRepository.deleteAttendees(calendarInfo.getId());

            attendeeList.clear();

            for (int i = 0; i < inviteeViews.size(); i++) {
                emailId = ((TextView) ((View) (inviteeViews.get(i))).findViewById(R.id.tvEmailId)).getText()
                        .toString();
                Attendee attendee = new Attendee();
                attendee.setEmail(emailId);
                attendeeList.add(attendee);
            }
        } else {
            attendeeList.clear();

            for (int i = 0; i < inviteeViews.size(); i++) {
                emailId = ((TextView) ((View) (inviteeViews.get(i))).findViewById(R.id.tvEmailId)).getText()
                        .toString();
                Attendee attendee = new Attendee();
                attendee.setEmail(emailId);
                attendeeList.add(attendee);
            }
        }

        if (attendeeList.size() > 0) {
            detailCount = 1;
        }

        String remindersText;
        String methodText;
        ArrayList reminderList = new ArrayList();
        // Stored reminders are always deleted, and the list is rebuilt only from the rows
        // currently shown.
        eventRepository.deleteReminders(calendarInfo.getId());
        reminderList.clear();

        // Each row carries hidden minutes and method text views. Both must hold integer text, or
        // parseInt throws.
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

        // Only Update carries the existing id over; Insert leaves the id on editedEvent untouched.
        if (saveMode.equals("Update")) {
            editedEvent.setId(calendarInfo.getId());
        }

        editedEvent.setTitle(repeatSummary);
        editedEvent.setDescription(description);
        editedEvent.setAccountOwner(accountEmail);
        editedEvent.setStartMillis(startCalendar.getTimeInMillis());
        editedEvent.setEndMillis(endCalendar.getTimeInMillis());

        // Spinner positions 0 to 2 map directly to alarm types. Any other position leaves the
        // previous alarm type on editedEvent.
        if (alarmSpinner.getSelectedItemPosition() == 0) {
            editedEvent.setAlarmType(0);
        } else if (alarmSpinner.getSelectedItemPosition() == 1) {
            editedEvent.setAlarmType(1);
        } else if (alarmSpinner.getSelectedItemPosition() == 2) {
            editedEvent.setAlarmType(2);
        }
        notifyConfig.setInterval(repeatInterval);
        // The occurrence count and the until time are mutually exclusive: one is set and the other
        // is zeroed, and both are zero when there is no end rule. The end rule is matched on
        // localized resource text, so repeatEndLabelText must hold exactly that string.
        if (repeatSwitch.isChecked()) {
            if (repeatEndLabelText.equals(getActivity().getResources()
                    .getString(R.string.till_num_event_occurrences))) {
                // The field must hold integer text; an empty or non-numeric value throws
                // NumberFormatException.
                int occurrenceCount = Integer.parseInt(occurrencesInput.getText().toString());
                editedEvent.setOccurrences(occurrenceCount);
                editedEvent.setUntilMillis(0L);
            } else if (repeatEndLabelText.equals(getActivity().getResources()
                    .getString(R.string.till_date))) {
                // In till_date mode repeatType holds the chosen end date string, which the
                // formatter parses.
                editedEvent.setUntilMillis(formatter.parseMillis(repeatType));
                editedEvent.setOccurrences(0);
            } else {
                editedEvent.setOccurrences(0);
                editedEvent.setUntilMillis(0L);
            }
        } else {
            editedEvent.setOccurrences(0);
            editedEvent.setUntilMillis(0L);
        }
        editedEvent.setAllDay(allDayFlag);
        editedEvent.setRepeat(monthDayCount);
        editedEvent.setHasAttendees(detailCount);
        editedEvent.setHasReminders(endCount);
        editedEvent.setAttendees(attendeeList);
        editedEvent.setReminders(reminderList);

        if (alertSwitch.isChecked()) {
            editedEvent.setAlertEnabled(1);
        } else {
            editedEvent.setAlertEnabled(0);
        }

        if (emailSwitch.isChecked()) {
            editedEvent.setEmailEnabled(1);
        } else {
            editedEvent.setEmailEnabled(0);
        }

        // enabled is what saveAndClose passes to createSharedEvent as the voice alert flag.
        if (voiceAlertSwitch.isChecked()) {
            enabled = true;
        } else {
            enabled = false;
        }

        eventRepository.deleteVoiceAlert(calendarInfo.getId(), editedEvent.getAccountOwner());
    }

    /**
     * Rebuilds the rows from the account's visible all-day default notifications, labelled with
     * describeReminderTime. Both the view list and the layout are cleared first so rows are not
     * duplicated.
     */
    private void loadNotifications() {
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

                // Method text maps EMAIL to 2, ALERT to 1 and anything else to 0.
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

    /**
     * Static accessor that lets package classes reach the private listener.
     */
    static DialogInterface.OnCancelListener getCancelListener2(EventDetailFragment fragment) {
        return fragment.cancelListener2;
    }

    /**
     * Returns true only when the end label is the till_date text and the earliest occurrence is
     * not after the chosen date; every other path returns false. A failed check shows a dialog and
     * switches the end rule to Forever.
     */
    private boolean validateTillDate() {
        boolean isValid = false;

        Date scheduledEndDate;

        if (repeatType != null
                && (!repeatType.equals(REPEAT_ONE_TIME)
                || !repeatType.equals("Forever")
                || !repeatType.equals("Occurrences"))) {

            ArrayList tillDateList = new ArrayList();

            if (repeatEndLabelText != null
                    && repeatEndLabelText.equals(getActivity().getResources()
                    .getString(R.string.till_date))) {
                Date chosenEndDate = formatter.parseDateTime(repeatType);

                // Candidates come from the first source that is non-empty, in this order: weekday
                // selection, monthly rule, explicit dates, and otherwise the start itself. The
                // list therefore has at least one entry, and get(0) below is always defined.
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
                                .getNthWeekdayDate((Integer) monthDayRepeats.get(i), itemId,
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

                // An occurrence equal to the chosen end date counts as valid, so only a strictly
                // later first occurrence fails. With an end of 10 March 09:00, a first occurrence
                // at 10 March 09:00 passes, while one at 09:01 fails.
                if (!((Date) tillDateList.get(0)).before(chosenEndDate)
                        && !((Date) tillDateList.get(0)).equals(chosenEndDate)) {

                    isValid = false;

                } else {

                    isValid = true;
                }

                if (!isValid) {

                    String message;

                    // The message for several occurrences also names the start date, which the
                    // single-occurrence message leaves out.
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

                    // From here repeatType holds the Forever marker instead of a date string, so
                    // later parsing of it as a date must not rely on this branch.
                    repeatType = "Forever";
                    endDateOptionsText.setText(R.string.forever);
                    occurrencesInput.setVisibility(View.GONE);
                    occurrencesLabel.setVisibility(View.GONE);
                    untilDateText.setVisibility(View.VISIBLE);
                    untilDateText.setText(repeatType);
                    // Styled after show(), because an AlertDialog builds its views when it is
                    // first shown.
                    dialogHelper.styleDialog(alert, getActivity(), true);

                } else {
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
     * Same rebuild as loadNotifications, but from the visible timed default notifications,
     * labelled with describeAlert.
     */
    private void loadAllDayNotifications() {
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
     * Stores a default notification once per owner, all-day flag, minutes and method, with all
     * values as strings and hidden from the settings list. The row is added to the form whether or
     * not a new entry was stored.
     */
    private void saveDefaultNotification(int isAllDay) {
        DefaultNotificationDao dao = new DefaultNotificationDao(getActivity());
        dao.getMaxDefaultNotificationId();
        // Event length in whole minutes: 90 minutes is 5,400,000 ms / 1000 / 60 = 90. The int cast
        // drops any remaining seconds.
        int duration = (int) ((eventEnd.getTimeInMillis() - eventStart.getTimeInMillis()) / 1000 / 60);
        String method;
        // For all-day events the default notification offset becomes the event length instead of
        // the chosen minutes.
        if (isAllDay == 1) {
            defaultNotifyMinutes = duration;
        }
        // Only type 2 is stored as EMAIL; every other type is stored as ALERT.
        if (defaultNotifyType == 2) {
            method = "EMAIL";
        } else {
            method = "ALERT";
        }

        boolean exists = dao.hasDefaultNotification(accountEmail, isAllDay,
                defaultNotifyMinutes, method);

        if (!exists) {
            HashMap row = new HashMap();
            row.put("defNotificationAcOwner", accountEmail);
            row.put("defNotificationMinutes", String.valueOf(defaultNotifyMinutes));
            row.put("defNotificationMethod", method);
            row.put("isAllDay", String.valueOf(isAllDay));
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

        addNotificationRow(label, defaultNotifyMinutes, defaultNotifyType);
    }

    /**
     * Loads the event when one is present; otherwise it replaces the content frame with the list
     * fragment.
     */
    private void openEventList() {

        if (fragmentManager == null) {
            fragmentManager = getActivity().getFragmentManager();
        }

        if (calendarInfo != null) {
            loadEventData();

        } else {
            listFragment = new ActionCallback();
            fragmentManager = getActivity().getFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.content_frame, listFragment)
                    .commit();
        }
    }

    /**
     * Adds an invitee row to the dialog's collaborator layout and tracks it in inviteeRows.
     * Deleting the row removes it from inviteeRows, from dayList by email, and from the layout.
     */
    private void addInviteeRow(final String emailId, View parentView) {

        LayoutInflater inflater;

        collabRowsLayout = parentView.findViewById(R.id.collablist_rows_layout_in_dialog);

        inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        final View dialogInflater = inflater.inflate(
                R.layout.add_invitee_people_row_item_adapter, null);

        ImageButton deleteButton = (ImageButton) dialogInflater
                .findViewById(R.id.ibRemoveEmailItem);

        // The dark toolbar theme needs a different remove icon to stay visible.
        if (themeName.equals(THEME_DARK_TOOLBAR)) {
            deleteButton.setImageResource(R.drawable.calendar_cancel_dark_ic);
        }

        TextView statusText = (TextView) dialogInflater
                .findViewById(R.id.tvInviteeStatus);

        statusText.setVisibility(View.GONE);

        TextView emailText = (TextView) dialogInflater.findViewById(R.id.tvEmailId);

        emailText.setText(emailId);

        inviteeRows.add(dialogInflater);

        deleteButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                String rowEmail = ((TextView) dialogInflater.findViewById(R.id.tvEmailId))
                        .getText().toString();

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
     * Shows the notification choices in a dialog and ticks the tapped row. "Customize" opens the
     * custom dialog, and any other row applies its minutes and method. Both paths then send
     * handler message 0.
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

                if(selectedRow != null){

                    getStyler(EventDetailFragment.this).applyThemeSelectableBackground(getActivity(), selectedRow);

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

                    String selectedOption = labelText.getText().toString();

                    if (!selectedOption.equals("Customize")) {

                        int minutes = Integer.parseInt(minutesText.getText().toString());
                        int methodType;
                        String methodString = methodText.getText().toString();

                        // Unknown method text falls back to type 1 here, whereas the load methods
                        // map unknown text to 0.
                        if (methodString.equals("ALERT")) {
                            methodType = 1;
                        } else if (methodString.equals("EMAIL")) {
                            methodType = 2;
                        } else {
                            methodType = 1;
                        }

                        applyRepeatInterval(EventDetailFragment.this, selectedOption, minutes, methodType);
                        getHandler(EventDetailFragment.this).sendEmptyMessage(0);

                    } else {
                        openNotificationDialog(EventDetailFragment.this, allDayFlag);
                        getHandler(EventDetailFragment.this).sendEmptyMessage(0);
                    }

                }
            }

        });

        // The dialog is kept in activeDialog so that other code can dismiss it.
        activeDialog = dialogBuilder.create();
        activeDialog.show();
        dialogHelper.styleDialog(activeDialog, getActivity(), false);

    }

    static DialogInterface.OnDismissListener getDismissListener2(EventDetailFragment fragment) {
        return fragment.dismissListener3;
    }

    /**
     * saveEvent runs first because createSharedEvent reads the fields it fills. A thrown exception
     * is only printed, and the list fragment replaces this one either way.
     */
    private void saveAndClose() {

        saveEvent();

        try {
            eventRepository.createSharedEvent(repeatMode, repeatInterval2, editedEvent, notifyConfig,
                    accountEmail, enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }

        listFragment = new ActionCallback();

        fragmentManager = getActivity().getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.content_frame, listFragment)
                .commit();
    }

    /**
     * Builds the summary shown after a repeat change, choosing weekday, then monthly, then
     * explicit dates, then the plain interval. Only the last branch uses frequency, unit and
     * endDate. The repeatMode parameter is not read; the body uses the field.
     */
    private void updateRepeatText(int frequency, String unit, String endDate, String repeatMode) {

        if (selectedDays.size() > 0) {

            String dateValueString = "";

            String daysOfWeek = getActivity().getResources().getString(R.string.xDaysOfWeek);

            for (int i = 0; i < selectedDays.size(); i++) {
                String nextDate = formatter.formatDateTimeLocal(dialogHelper
                        .nextOccurrenceOnWeekday((Integer) (selectedDays.get(i)), startDateTime,
                                this.repeatMode), getActivity());
                // Dates are joined with " , ", so two dates give "A , B", with no separator after
                // the last one.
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
                                .getNthWeekdayDate((Integer) (monthDayRepeats.get(i)), itemId,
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

            String finalText = getString(R.string.custom_dr_days_in_every_month_rdc_change_text,
                    (formatter.getDayOfMonth(startDateTime)), customInterval,
                    dateValueString);

            customDateLabel.setText(finalText);

        } else {
            String repeatsText = getString(R.string.repeats_event_rdc_change_text,
                    frequency, unit, formatter.formatDateTimeLocal(endDate, getActivity()));

            customDateLabel.setText(repeatsText);
        }
    }

    static TimePickerDialog.OnTimeSetListener getTimeSetListener(EventDetailFragment fragment) {
        return fragment.timeSetListener2;
    }

    /**
     * Rebuilds the rows from the event's stored reminders; the label style follows allDayFlag.
     * occurrenceList is reused to hold those reminders.
     */
    private void loadNotificationRows() {

        notificationViews.clear();
        notificationListLayout.removeAllViews();
        occurrenceList = calendarInfo.getReminders();

        for (int i = 0; i < occurrenceList.size(); i++) {

            Reminder reminder = (Reminder) occurrenceList.get(i);
            int minutes = reminder.getMinutes();
            String label;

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
     * repeatValue 2, 3 or 4 selects the weekday, monthly or explicit-date branch even with an
     * empty selection. In that case the weekday and monthly branches take their text from the
     * event's stored recurrence.
     */
    private void updateRepeatLabel(String selectedDate, int repeatValue) {

        String displayText;
        String dateValueString = "";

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

                displayText = getString(R.string.repeats_event_bydayofweek_text,
                        eventRepository.extractByDay(calendarInfo
                                .getRecurrence()));

                customDateLabel.setText(displayText);
            }

        } else if (monthDayRepeats.size() > 0 || repeatValue == 3) {
            for (int i = 0; i < monthDayRepeats.size(); i++) {
                Calendar current = formatter.parseCalendar(startDateTime);
                String nextDate = formatter
                        .formatDateTimeLocal(dialogHelper.getNthWeekdayDate((Integer) (monthDayRepeats.get(i)),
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
                                .getRecurrence()));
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
            displayText = getString(R.string.custom_dr_days_event_repeat_in_every_month_rd_text,
                    customInterval, (formatter.getDayOfMonth(startDateTime)));

            customDateLabel.setText(displayText);

        } else {
            // Only an interval above 1 names the interval and unit. Otherwise the text is "Repeats
            // " followed by selectedDate.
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
}
