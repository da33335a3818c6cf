package event;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.teldemex.app.remindnote.R;

import model.Attendee;
import model.EventModel;
import model.EventProperty;
import model.RecurrenceRule;

import app.helper.AppHelper;
import util.DateFormatter;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Form for creating or editing one event. When saveMode is "Update", calendarInfo holds the event
 * being edited.
 */
public class EventDetailFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener {
    ImageButton cancelButton;
    TextView emailIdView;
    TextView inviteeStatusText;
    LinearLayout containerLayout;
    TextView occurrencesLabel;
    TextView endDateOptionsText;
    String accountEmail;
    TextView untilDateText;
    TextView organizerText;
    TextView guestSummaryText;
    TextView permissionInfoText;
    EditText nameEdit;
    EditText detailsEdit;
    EditText occurrencesInput;
    ListPopupWindow endDateOptionsPopup;
    RelativeLayout repeatOptionsLayout;
    RelativeLayout endDateRow;
    RelativeLayout startDateRow;
    FrameLayout adFrameLayout;
    Toolbar toolbar;
    ImageButton removeNotificationButton;
    ImageButton addButton;
    ImageButton startDateButton;
    ImageButton startTimeButton;
    ImageButton endDateButton;
    ImageButton endTimeButton;
    String startLabel;
    String endLabel;
    AppHelper dialogHelper;
    String startDate;
    String startTime;
    private DateFormatter formatter;
    String startDateTime;
    String endDate;
    View rootView;
    String endTime;
    AdManagerAdView adView;
    String endDateTime;
    String customTimeText;
    String dateText;
    EventRepository eventRepository;
    String themeName;
    FragmentManager fragmentManager;
    Switch allDaySwitch;
    View topDivider;
    ImageView clearEventNameIcon;
    Switch repeatSwitch;
    View bottomDivider;
    ImageView clearDescriptionButton;
    Switch guestsInviteSwitch;
    Switch guestsSeeListSwitch;
    ArrayList reminderList;
    Switch voiceAlertSwitch;
    ImageButton addNotificationButton;
    TextView startDateText;
    LinearLayout notificationListLayout;
    ImageButton addInviteeButton;
    TextView endDateText;
    TextView startTimeText;
    LinearLayout optionsLayout;
    TextView endTimeText;
    LinearLayout inviteeRowsLayout;
    TextView repeatInfoText;
    TextView customDateLabel;
    TextView dateTimeText;
    Spinner alarmSpinner;
    TextView allDayDateText;
    String permissionText;
    TextView addGuestsText;
    ArrayList optionList;
    String countText = "One";
    /**
     * These lists mirror the rows in notificationListLayout and inviteeRowsLayout; every add and
     * remove touches both.
     */
    List notificationViews = new ArrayList<>();
    List inviteeViews = new ArrayList<>();
    int repeatCount = 1;
    Calendar startCalendar = Calendar.getInstance();
    Calendar endCalendar = Calendar.getInstance();
    /**
     * "Onetime" with "On Date" is the non-repeating state, restored whenever repeat is switched
     * off.
     */
    String repeatType = "Onetime";
    ArrayList attendees = new ArrayList<>();
    String repeatMode = "On Date";
    int allDayFlag = 0;
    int listPosition = 0;
    boolean enabled = true;
    int repeatEndType = 1;
    String selectedDateText = null;
    int intervalDays = 1;
    String repeatSummary = null;
    Fragment listFragment = null;
    String saveMode;
    EventModel calendarInfo;
    EventModel editedEvent;
    RecurrenceRule recurrenceRule;
    String repeatEndLabelText;
    private DialogInterface.OnDismissListener dismissListener;
    private TimePickerDialog.OnTimeSetListener timeSetListener;

    /** Shows the all-day date label or the timed one, depending on the all-day switch. */
    private void updateAllDayLabels() {
        // Only the visible label gets this fragment as its click listener.
        if (allDaySwitch.isChecked()) {
            allDayDateText.setVisibility(View.VISIBLE);
            dateTimeText.setVisibility(View.GONE);
            allDayDateText.setOnClickListener(this);
        } else {
            dateTimeText.setVisibility(View.VISIBLE);
            allDayDateText.setVisibility(View.GONE);
            dateTimeText.setOnClickListener(this);
        }
    }

    /** Creates invitee/attendee row based on current state. */
    private void addInviteeRow(String inviteeEmail) {
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View inviteeRow = inflater.inflate(R.layout.add_invitee_people_row_item_adapter, null);
        // emailIdView and cancelButton are overwritten for every row, so they point only at the
        // last row added. The remove handlers capture inviteeRow instead.
        emailIdView = (TextView) inviteeRow.findViewById(R.id.tvEmailId);
        cancelButton = (ImageButton) inviteeRow.findViewById(R.id.ibRemoveEmailItem);
        if (themeName.equals("DARK_MODE_TOOLBAR")) {
            cancelButton.setImageResource(2131231040);
        }
        inviteeStatusText = (TextView) inviteeRow.findViewById(R.id.tvInviteeStatus);
        inviteeStatusText.setVisibility(View.GONE);
        emailIdView.setText(inviteeEmail);

        if (saveMode.equals("Update")) {
            // Removal is allowed when guests may invite or when this account is the organizer. New
            // events always allow it.
            boolean isOwner = calendarInfo.getGuestsCanInvite() == 1
                    || calendarInfo.getOrganizer().equals(accountEmail);
            if (isOwner) {
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The row is removed from both the tracking list and the layout so the two
                        // stay in step.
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
        // Each row is tracked in inviteeViews and added to the layout together, keeping list order
        // equal to on-screen order.
        inviteeViews.add(inviteeRow);
        inviteeRowsLayout.addView(inviteeRow);
    }

    /** Notification add/remove view handler. */
    private void addNotificationRow(String label, int minutesBefore, int methodFlag) {
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View notifRow = inflater.inflate(R.layout.add_notification_row_item_adapter, null);
        TextView labelText     = (TextView) notifRow.findViewById(R.id.tvNotificationTimeText);
        TextView minutesText   = (TextView) notifRow.findViewById(R.id.tvNotificationMinutes);
        TextView methodText    = (TextView) notifRow.findViewById(R.id.tvNotificationMethod);
        // Like the invitee fields, this field ends up referring to the latest row only. Each
        // handler captures its own notifRow.
        removeNotificationButton = (ImageButton) notifRow.findViewById(R.id.ibRemoveNotificationTime);
        if (themeName.equals("DARK_MODE_TOOLBAR")) {
            removeNotificationButton.setImageResource(2131231040);
        }
        labelText.setText(label);
        // Minutes and method are kept as text on the row itself.
        minutesText.setText(String.valueOf(minutesBefore));
        methodText.setText(String.valueOf(methodFlag));
        notificationViews.add(notifRow);
        removeNotificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
            public void onClick(View view) { openStartDatePicker(EventDetailFragment.this); }
        });
        endDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { openEndDatePicker(EventDetailFragment.this); }
        });
        // Time pickers are blocked for all-day events
        startTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The block is based on allDayFlag, not on allDaySwitch, so the flag must be kept
                // in step with the switch.
                if (allDayFlag == 1) {
                    dialogHelper.showTimedToast(getActivity(),
                            getActivity().getResources().getString(R.string.date_check_all_day),
                            3000L);
                } else {
                    openStartTimePicker(EventDetailFragment.this);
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
                    openEndTimePicker(EventDetailFragment.this);
                }
            }
        });
        // Clicking on displayed date label — opens the corresponding picker
        startDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { openStartDatePicker(EventDetailFragment.this); }
        });
        endDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { openEndDatePicker(EventDetailFragment.this); }
        });
        startTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (allDayFlag == 1) {
                    dialogHelper.showTimedToast(getActivity(),
                            getActivity().getResources().getString(R.string.date_check_all_day),
                            3000L);
                } else {
                    openStartTimePicker(EventDetailFragment.this);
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
                    openEndTimePicker(EventDetailFragment.this);
                }
            }
        });
        // All-day toggle resets the start to midnight and recomputes the end
        allDaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Order matters here. The start is forced to 00:00 and its strings are rebuilt
                // first, then the end is copied from that start. That way both the end values and
                // applyRepeat see the midnight start.
                refreshView(EventDetailFragment.this);
                startCalendar.set(Calendar.HOUR_OF_DAY, 0);
                startCalendar.set(Calendar.MINUTE, 0);
                startTime = "00:00";
                startDate = getDateFormatter(EventDetailFragment.this).formatDateTime(startCalendar);
                startDateTime = startDate + " " + startTime;
                // The end starts as a copy of the new start, so it never precedes it. For an
                // all-day event it then becomes 23:59 of the same day; for example, a 14:30 start
                // becomes 00:00 to 23:59 on that date. Otherwise setRepeatOption adjusts it.
                endCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
                if (isChecked) {
                    endCalendar.set(Calendar.HOUR_OF_DAY, 23);
                    endCalendar.set(Calendar.MINUTE, 59);
                } else if (repeatMode == null) {
                    repeatMode = repeatSwitch.isChecked() ? "Daily" : "On Date";
                    setRepeatOption(repeatMode);
                } else {
                    setRepeatOption(repeatMode);
                }
                endTime = getDateFormatter(EventDetailFragment.this).formatTime24(endCalendar);
                endDate = getDateFormatter(EventDetailFragment.this).formatDateTime(endCalendar);
                endDateTime = endDate + " " + endTime;
                applyAllDay(EventDetailFragment.this, isChecked);
                refreshOptions(EventDetailFragment.this);
                applyRepeat(EventDetailFragment.this, repeatMode, startDateTime);
            }
        });
        repeatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning repeat on defaults to a daily rule that repeats forever.
                if (isChecked) {
                    repeatMode = "Daily";
                    repeatType = "Forever";
                    repeatOptionsLayout.setVisibility(View.VISIBLE);
                    endDateOptionsText.setVisibility(View.VISIBLE);
                    addButton.setVisibility(View.VISIBLE);
                    untilDateText.setVisibility(View.VISIBLE);
                    if (allDaySwitch.isChecked() == false) {
                        setRepeatOption(repeatMode);
                    } else {
                        // populate through popup window
                        endDateOptionsPopup.show();
                        endDateOptionsPopup.performItemClick(0);
                        endDateOptionsPopup.dismiss();
                    }
                    applyRepeat(EventDetailFragment.this, repeatMode, startDateTime);
                } else {
                    repeatType = "Onetime";
                    repeatOptionsLayout.setVisibility(View.GONE);
                    endDateOptionsText.setVisibility(View.GONE);
                    addButton.setVisibility(View.GONE);
                    untilDateText.setVisibility(View.GONE);
                    repeatMode = "On Date";
                    // Turning repeat off for an all-day event resets the end to 23:59 on the start
                    // day.
                    if (allDaySwitch.isChecked()) {
                        endCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
                        endCalendar.set(Calendar.HOUR_OF_DAY, 23);
                        endCalendar.set(Calendar.MINUTE, 59);
                    } else {
                        setRepeatOption(repeatMode);
                    }
                    applyRepeat(EventDetailFragment.this, repeatMode, startDateTime);
                    // Clear the repeat summary label
                    repeatInfoText.setText("");
                    repeatInfoText.setVisibility(View.GONE);
                }
                // Both branches may move endCalendar, so the end strings are rebuilt from it
                // afterwards.
                endTime     = getDateFormatter(EventDetailFragment.this).formatTime24(endCalendar);
                endDate     = getDateFormatter(EventDetailFragment.this).formatDateTime(endCalendar);
                endDateTime = endDate + " " + endTime;
                refreshOptions(EventDetailFragment.this);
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
        addNotificationButton.setOnClickListener(this);
        addInviteeButton.setOnClickListener(this);
        addGuestsText.setOnClickListener(this);
        alarmSpinner.setEnabled(true);
    }

    /** Deletes the current event and returns to the event list. */
    private void deleteEvent(String eventKey) {
        // The manager is fetched lazily here and fetched again before the transaction.
        if (fragmentManager == null) fragmentManager = getActivity().getFragmentManager();
        // With an empty key nothing is deleted and the form stays open. The success toast appears
        // only if the repository reports affected rows, but the list is shown either way.
        if (!eventKey.equals("")) {
            int rowsAffected = eventRepository.deleteEvent(calendarInfo, eventKey, accountEmail);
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
        // With an empty key nothing is saved and the form stays open.
        if (!eventKey.equals("")) {
            try {
                if (false) {
                    throw (ParseException) null;
                }
                // The form is read before the update so editedEvent reflects the current input.
                // The list is shown again even when a ParseException is caught.
                readFormInput();
                eventRepository.updateEvent(repeatMode, repeatCount, calendarInfo,
                        editedEvent, eventKey, recurrenceRule,
                        accountEmail, enabled);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            listFragment = new CalendarEventListFragment();
            fragmentManager = getActivity().getFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.content_frame, listFragment).commit();
        }
    }

    /** Loads an existing event into the form for editing. */
    private void loadEventData() {
        nameEdit.setText(calendarInfo.getTitle());
        detailsEdit.setText(calendarInfo.getDescription());

        ArrayList<EventProperty> properties = calendarInfo.getProperties();

        // The voice alert defaults to on. If several properties have a key containing
        // "event_voice_alert", the last one wins. Only the value 1 keeps it on, and a non-numeric
        // value makes Integer.parseInt throw NumberFormatException.
        if (calendarInfo.getHasProperties() == 1) {
            int voiceAlertFlag = 1;
            for (int i = 0; i < properties.size(); i++) {
                EventProperty prop = properties.get(i);
                if (properties.get(i).getKey().contains("event_voice_alert"))
                    voiceAlertFlag = Integer.parseInt(properties.get(i).getValue());
            }
            if (voiceAlertFlag != 1) voiceAlertSwitch.setChecked(false);
            else voiceAlertSwitch.setChecked(true);
        } else voiceAlertSwitch.setChecked(true);

        allDayFlag = calendarInfo.getAllDay();
        if (allDayFlag == 1) {
            allDaySwitch.setChecked(true);
            applyRepeatToggle(true);
        } else {
            allDaySwitch.setChecked(false);
            applyRepeatToggle(false);
        }

        // Alarm types 0, 1 and 2 map to the same spinner positions; any other value falls back to
        // position 0. Passing false selects without animation.
        if (calendarInfo.getAlarmType() == 0) alarmSpinner.setSelection(0, false);
        else if (calendarInfo.getAlarmType() == 1) alarmSpinner.setSelection(1, false);
        else if (calendarInfo.getAlarmType() == 2) alarmSpinner.setSelection(2, false);
        else alarmSpinner.setSelection(0, false);

        // Only the organizer may edit title, details, dates and guest options. Everyone else gets
        // read-only controls and hidden date rows.
        if (accountEmail.equals(calendarInfo.getOrganizer())) {
            nameEdit.setEnabled(true);
            detailsEdit.setEnabled(true);
            if (calendarInfo.getGuestsCanInvite() == 1) guestsInviteSwitch.setChecked(true);
            else guestsInviteSwitch.setChecked(false);
            if (calendarInfo.getGuestsCanSeeGuests() == 1) guestsSeeListSwitch.setChecked(true);
            else guestsSeeListSwitch.setChecked(false);

            addGuestsText.setVisibility(View.VISIBLE);
            clearSelections();

            loadReminders();
            alarmSpinner.setEnabled(true);
            guestsSeeListSwitch.setEnabled(true);
            guestsInviteSwitch.setEnabled(true);
            startDateRow.setVisibility(View.VISIBLE);
            endDateRow.setVisibility(View.VISIBLE);
        } else if (!accountEmail.equals(calendarInfo.getOrganizer())) {
            nameEdit.setEnabled(false);
            detailsEdit.setEnabled(false);
            allDaySwitch.setClickable(false);
            repeatSwitch.setClickable(false);
            alarmSpinner.setClickable(false);

            if (calendarInfo.getGuestsCanInvite() == 1) {
                guestsInviteSwitch.setChecked(true);
                addGuestsText.setVisibility(View.VISIBLE);
                // permissionText gathers one comma-led phrase per permission the organizer
                // granted, appended to whatever text it already holds.
                permissionText = permissionText + ", invite guests ";
                addGuestsText.setOnClickListener(this);
            } else {
                guestsInviteSwitch.setChecked(false);
                addGuestsText.setVisibility(View.GONE);
            }

            if (calendarInfo.getGuestsCanSeeGuests() == 1) {
                guestsSeeListSwitch.setChecked(true);
                permissionText = permissionText + ", see invited guests ";
            } else {
                guestsSeeListSwitch.setChecked(false);
            }

            clearSelections();
            // Guests who may see the guest list get the reminder rows. Guests who may not see it
            // get only a summary, for example "3 " followed by the guests_invited text, or
            // guest_invited plus guest_me when the only attendee is this account. With no
            // attendees the summary is empty.
            if (calendarInfo.getGuestsCanSeeGuests() == 1) {
                loadReminders();
                guestSummaryText.setVisibility(View.GONE);
            } else {
                String guestStatus = "";
                attendees = calendarInfo.getAttendees();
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
            guestsSeeListSwitch.setClickable(false);
            guestsInviteSwitch.setClickable(false);
            startDateRow.setVisibility(View.GONE);
            endDateRow.setVisibility(View.GONE);
        }

        // The recurrence end is checked in a fixed order: until date, then count, then month day,
        // otherwise forever. The first match decides which controls are shown.
        if (calendarInfo.getIsRecurring() == 1) {
            repeatSwitch.setChecked(true);
            repeatMode = eventRepository.getRepeatMode(calendarInfo.getRecurrence());
            intervalDays = calendarInfo.getInterval();
            if (eventRepository.hasUntil(calendarInfo.getRecurrence())) {
                untilDateText.setText(formatter.formatDate(calendarInfo.getUntil()));
                endDateOptionsText.setText(getString(R.string.until));
                repeatEndLabelText = getActivity().getResources()
                        .getString(R.string.till_date);
                untilDateText.setVisibility(View.VISIBLE);
                occurrencesLabel.setVisibility(View.GONE);
                occurrencesInput.setVisibility(View.GONE);
            } else if (eventRepository.hasCount(calendarInfo.getRecurrence())) {
                untilDateText.setVisibility(View.GONE);
                endDateOptionsText.setText(getString(R.string.for_event_occur));
                repeatEndLabelText = getActivity().getResources()
                        .getString(R.string.till_num_event_occurrences);
                occurrencesLabel.setVisibility(View.VISIBLE);
                occurrencesInput.setVisibility(View.VISIBLE);
                occurrencesInput.setText(String.valueOf(calendarInfo.getCount()));
            } else if (eventRepository.hasByMonthDay(calendarInfo.getRecurrence())) {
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
            repeatEndType = eventRepository.getRepeatEndType(calendarInfo.getRecurrence());
            repeatSummary = dialogHelper.getIntervalUnitOrEmpty(repeatMode);
            updateRepeatLabel(repeatMode, intervalDays);
        } else {
            repeatSwitch.setChecked(false);
            repeatMode = "On Date";
            repeatType = "Onetime";
            repeatOptionsLayout.setVisibility(View.GONE);
            endDateOptionsText.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
            String reminderText = getString(R.string.event_ondate_text, calendarInfo.getDateText());
            customDateLabel.setText(reminderText);
        }

        updateSummary();

        // All-day start and end go through toAllDayMillis, with false for the start and true for
        // the end. Timed events use the stored millis directly.
        if (allDayFlag == 1) {
            startCalendar.setTimeInMillis(formatter.toAllDayMillis(calendarInfo.getStartMillis(), false));
        } else {
            startCalendar.setTimeInMillis(calendarInfo.getStartMillis());
        }
        // The string fields are derived from the calendars and must be rebuilt whenever a calendar
        // changes.
        startDate = formatter.formatDateTime(startCalendar);
        startTime = formatter.formatTime24(startCalendar);

        if (allDayFlag == 1) {
            endCalendar.setTimeInMillis(formatter.toAllDayMillis(calendarInfo.getEndMillis(), true));
        } else {
            endCalendar.setTimeInMillis(calendarInfo.getEndMillis());
        }
        endDate = formatter.formatDateTime(endCalendar);
        endTime = formatter.formatTime24(endCalendar);

        // Labels are refreshed only after all four date and time strings have been set.
        updateDateLabels();
        customTimeText = calendarInfo.getTimeText();
        dateText = calendarInfo.getDateText();

        // The organizer line is hidden only when the event has attendees and this account is the
        // organizer.
        if (calendarInfo.getHasAttendees() == 1) {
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
        // An index of 1 goes through setFrequency. Any other index sets repeatMode directly and
        // builds text with that index, for example "Weeks" with 3 gives
        // buildRepeatText(startDateTime, 3, "Weekly"). An unknown unit changes nothing before the
        // summary update.
        switch (unit) {
            case "Months":
                if (selectedIndex == 1) setFrequency("Monthly", startDateTime);
                else { repeatMode = "Monthly";
                    updateRepeatText(selectedIndex, unit, startDateTime,
                        formatter.buildRepeatText(startDateTime, selectedIndex, "Monthly")); }
                break;
            case "Hours":
                if (selectedIndex == 1) setFrequency("Hourly", startDateTime);
                else { repeatMode = "Hourly";
                    updateRepeatText(selectedIndex, unit, startDateTime,
                        formatter.buildRepeatText(startDateTime, selectedIndex, "Hourly")); }
                break;
            case "Days":
                if (selectedIndex == 1) setFrequency("Daily", startDateTime);
                else { repeatMode = "Daily";
                    updateRepeatText(selectedIndex, unit, startDateTime,
                        formatter.buildRepeatText(startDateTime, selectedIndex, "Daily")); }
                break;
            case "Weeks":
                if (selectedIndex == 1) setFrequency("Weekly", startDateTime);
                else { repeatMode = "Weekly";
                    updateRepeatText(selectedIndex, unit, startDateTime,
                        formatter.buildRepeatText(startDateTime, selectedIndex, "Weekly")); }
                break;
            case "Years":
                if (selectedIndex == 1) setFrequency("Yearly", startDateTime);
                else { repeatMode = "Yearly";
                    updateRepeatText(selectedIndex, unit, startDateTime,
                        formatter.buildRepeatText(startDateTime, selectedIndex, "Yearly")); }
                break;
        }
        updateSummary();
    }

    /**
     * Gives static helpers access to the private dismiss listener.
     */
    static DialogInterface.OnDismissListener getDismissListener(EventDetailFragment fragment) {
        return fragment.dismissListener;
    }
}
