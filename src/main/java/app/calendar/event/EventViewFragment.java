/*
 * Shows one calendar event read-only in the activity's content frame, and lets the user answer an
 * invitation, email the attendees, or go on to edit or delete the event. onCreate builds the
 * helpers. onCreateView then binds the widgets, reads the eventId, beginTime, endTime and
 * emailGuests arguments, loads the event through CalendarSyncHelper.findEvent, and fills every
 * widget through showEvent and populateViews. Each response button writes an attendee status,
 * reloads the model and redraws the screen. Deletion runs from showEditDeleteDialog into
 * deleteEvent, which swaps the frame back to CalendarEventListFragment. onResume refreshes the
 * signed-in account and, when emailGuests was requested, queues a message that clicks the email
 * button.
 */
package app.calendar.event;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;

import app.helper.AppConstants;
import app.helper.DateFormatter;
import app.helper.DeviceHelper;
import app.helper.ThemeHelper;
import app.helper.AppHelper;

import model.Attendee;
import model.EventModel;
import model.EventProperty;
import model.Reminder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Acts as the click listener for the edit, cancel, delete and interval views. The response and
 * email buttons use their own anonymous listeners, registered in onCreateView.
 */
public class EventViewFragment extends Fragment implements View.OnClickListener
{

    RelativeLayout respondLayout;
    Button yesButton;
    Button noButton;
    Button maybeButton;
    ImageButton emailAttendeesButton;
    TextView availabilityText;

    RemindNoteApp app;
    AppHelper eventHelper;
    CalendarSyncHelper eventRepository;
    private DeviceHelper menuHelper;
    private ThemeHelper themeHelper;
    private DateFormatter dateUtils;
    /**
     * Assigned a fresh Bundle when cancel is pressed. Nothing in this class reads it.
     */
    Bundle pendingArgs;
    TextView startDateText, endDateText, startTimeText, endTimeText, eventNameText, eventDetailsText,
            remindDateText, untilText;

    ImageView clearNameIcon, clearDetailsIcon, eventIcon, accountIcon, eventDescIcon, voiceIcon, allDayIcon,
            intervalIcon, selectDatesIcon, addNotificationIcon, invitePeopleIcon;

    ImageButton editButton, cancelButton, deleteButton, selectIntervalButton, removeNotificationButton, removeEmailButton;
    Switch allDaySwitch, repeatSwitch, voiceAlertSwitch;
    /**
     * Recipient list for startEmail. It stays null until populateViews finds attendee data, and it
     * then holds the organizer first, followed by each guest.
     */
    String[] attendeeEmails = null;
    TextView organizerText, guestsStatusText, noAlarmsText, intervalText;
    TextView emailText, inviteeStatusText, customText;
    /**
     * Row views for reminders and invitees. They are kept alongside their container layouts and
     * cleared together with them whenever populateViews rebuilds the screen.
     */
    List notificationViews = new ArrayList();
    List inviteeViews = new ArrayList();
    LinearLayout eventLayout, inviteeRows;
    View rootView;
    LinearLayout notificationRows;
    RelativeLayout intervalLayout;
    Calendar startCalendar = Calendar.getInstance();
    Calendar endCalendar = Calendar.getInstance();
    TextView accountOwnerText;
    ArrayList guestEmails = new ArrayList();

    /**
     * Records the scope picked in the recurring-event dialog, one of "This", "FromNow" or "All".
     * The same string is passed to deleteEvent.
     */
    String editScope = "One";
    List extraList = new ArrayList();
    View editDialogView;

    /**
     * In this declaration only recurrenceLabel gets a starting value, so the other strings stay
     * null. repeatType in particular must be set by populateViews before updateIntervalText calls
     * equals on it.
     */
    String eventTimeZone, startDate, endDate, startTime, endTime, location, repeatType, recurrenceLabel = "Onetime";

    ArrayList reminderList = new ArrayList();
    int allDayFlag = 0;
    /**
     * repeatInterval starts at 1, which updateIntervalText and updateRepeatLabel treat as a plain
     * frequency. Only a value above 1 produces the "every N units" wording.
     */
    int repeatInterval = 1, repeatCount = 1, daysAfterStart = 0;
    int monthDay;
    String intervalUnit = null;

    /**
     * Day selections that updateRepeatLabel and updateIntervalText check in this fixed order:
     * weekdays, then month days, then custom days. The first non-empty list decides the wording.
     */
    ArrayList weekDays = new ArrayList(), monthDays = new ArrayList(), customDays = new ArrayList();

    private GoogleSignInAccount account;

    String ownerEmail, themeMode;

    Fragment nextFragment = null;
    String actionMode = "Insert";
    EventModel eventModel = new EventModel();
    /**
     * An eventId of 0 means no event was passed in. In that case the delete button stays hidden
     * and the edit button does not navigate. beginTime and endMillis, together with the id, form
     * the lookup key for findEvent.
     */
    long eventId = 0, reminderMillis = 0, beginTime = 0, endMillis = 0;
    /**
     * One-shot request taken from the arguments. onResume clears it before queueing the email
     * click, so the email chooser opens only once.
     */
    boolean emailGuests = false;
    String timeZoneId;
    FragmentManager fragmentManager;

    FrameLayout accountContent;
    Toolbar toolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_event_view, container, false);
        rootView = view;
        eventLayout = (LinearLayout)view.findViewById(R.id.llEvent);
        // The toolbar belongs to the hosting activity, not to this layout, so it is looked up
        // through getActivity(). Its title is replaced every time this view is created.
        toolbar = (Toolbar) getActivity().findViewById(R.id.appToolbar);
        toolbar.setTitle(getActivity().getResources().getString(R.string.event_view_page_title));
        accountContent = (FrameLayout) view.findViewById(R.id.fl_account_content);

        notificationRows = (LinearLayout)view.findViewById(R.id.notification_alarm_rows_layout);
        inviteeRows = (LinearLayout)view.findViewById(R.id.invitee_rows_layout);
        intervalLayout = (RelativeLayout) view.findViewById(R.id.rlInterval);

        respondLayout  = (RelativeLayout)view.findViewById(R.id.rlRespondToInvite);
        yesButton  = (Button)view.findViewById(R.id.bYes);
        noButton = (Button)view.findViewById(R.id.bNo);
        maybeButton = (Button)view.findViewById(R.id.bMayBe);
        eventNameText = (TextView) view.findViewById(R.id.tvEventName);
        eventDetailsText = (TextView) view.findViewById(R.id.tvEventDetails);
        clearNameIcon = (ImageView) view.findViewById(R.id.ivClearEventName);
        clearDetailsIcon = (ImageView) view.findViewById(R.id.ivClearEventDetails);

        accountIcon = (ImageView) view.findViewById(R.id.ivAccount);
        eventIcon = (ImageView) view.findViewById(R.id.ivEvent);
        eventDescIcon = (ImageView) view.findViewById(R.id.ivEventDesc);
        voiceIcon = (ImageView) view.findViewById(R.id.ivVoice);
        allDayIcon = (ImageView) view.findViewById(R.id.ivAllDayDates);
        intervalIcon = (ImageView) view.findViewById(R.id.ivInterval);
        selectDatesIcon = (ImageView) view.findViewById(R.id.ivSelectDates);
        addNotificationIcon = (ImageView) view.findViewById(R.id.ivAddNotification);
        invitePeopleIcon = (ImageView) view.findViewById(R.id.ivInvitePeople);

        repeatSwitch = (Switch) view.findViewById(R.id.switchRepeat);
        allDaySwitch = (Switch) view.findViewById(R.id.switchAllDay);
        voiceAlertSwitch = (Switch) view.findViewById(R.id.swVoiceAlert);
        editButton = (ImageButton) view.findViewById(R.id.ibEdit);
        cancelButton = (ImageButton) view.findViewById(R.id.ibCancel);
        deleteButton = (ImageButton) view.findViewById(R.id.ibDelete);
        emailAttendeesButton = (ImageButton) view.findViewById(R.id.ibEmailAttendees);

        selectIntervalButton= (ImageButton) view.findViewById(R.id.ibSelectInterval);
        noAlarmsText = (TextView)view.findViewById(R.id.tvNoAlarms);
        organizerText = (TextView)view.findViewById(R.id.tvOrganizerText);
        guestsStatusText = (TextView)view.findViewById(R.id.tvGuestsStatus);

        availabilityText = (TextView) view.findViewById(R.id.tvCalAvailabilityOnEvent);

        // Both lines start hidden. populateViews makes them visible only when the event has no
        // reminders, or when the organizer is someone else or there are no attendees.
        noAlarmsText.setVisibility(View.GONE);
        organizerText.setVisibility(View.GONE);
        intervalText = (TextView)view.findViewById(R.id.tvSelectIntervalText);
        accountOwnerText = (TextView)view.findViewById(R.id.tvAccountOwnerEmail);
        startDateText = (TextView)view.findViewById(R.id.tvSelectStartDate);
        startTimeText = (TextView)view.findViewById(R.id.tvSelectStartTime);
        endDateText = (TextView)view.findViewById(R.id.tvSelectEndDate);
        endTimeText = (TextView)view.findViewById(R.id.tvSelectEndTime);
        remindDateText = (TextView)view.findViewById(R.id.tvRemindDate);
        customText = (TextView) view.findViewById(R.id.tvCustom);
        untilText = (TextView)view.findViewById(R.id.tvTillDate);
        customText.setVisibility(View.GONE);

        // themeMode is read from getToolbarType() and compared with "DARK_MODE_TOOLBAR" here and
        // in addInviteeRow, so it must be non-null before any invitee row is built.
        themeMode = app.getToolbarType();
        // eventHelper and app must already exist here. Both are created in onCreate, which the
        // fragment lifecycle runs before onCreateView.
        eventHelper.applyViewBackground(eventLayout);
        if (themeMode.equals("DARK_MODE_TOOLBAR"))
        {
            applyDarkIcons();
        }
        editButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        intervalText.setOnClickListener(this);
        // Without a signed-in account, or with an account that has no email, no event is loaded:
        // the user sees a toast for 5500 ms and the widgets keep their layout defaults.
        account = app.getSignInAccount();
        fragmentManager = getActivity().getFragmentManager();
        if (account != null)
        {
            ownerEmail = account.getEmail();
            if (ownerEmail !=null)
            {
                // The delete button is hidden first and shown again only once a non-zero eventId
                // proves there is something to delete.
                deleteButton.setVisibility(View.GONE);
                Bundle args = getArguments();
                if (args !=null)
                {
                    // Any missing argument falls back to 0 or false. A bundle without "eventId"
                    // therefore leaves the screen empty, apart from the toolbar and account
                    // information.
                    eventId = args.getLong("eventId", 0);
                    beginTime = args.getLong("beginTime", 0);
                    endMillis = args.getLong("endTime", 0);
                    emailGuests = args.getBoolean("emailGuests", false);

                    if (eventId != 0) {
                        deleteButton.setVisibility(View.VISIBLE);
                        // If findEvent yields null, showEvent replaces this fragment with the
                        // event list instead of calling populateViews.
                        eventModel = eventRepository.findEvent(ownerEmail, beginTime, endMillis, eventId);
                        showEvent();
                        // The switches still show the stored values but are made non-clickable, so
                        // this screen cannot change the all-day, repeat or voice-alert settings.
                        allDaySwitch.setClickable(false);
                        repeatSwitch.setClickable(false);
                        voiceAlertSwitch.setClickable(false);
                    }


                }
            }
            else
            {
                eventHelper.showTimedToast(getActivity(), getActivity().getResources().getString(R.string.acc_email_null_not_signed_in), 5500);
            }
        }
        else
        {
            eventHelper.showTimedToast(getActivity(), getActivity().getResources().getString(R.string.not_signed_in), 5500);
        }

        // Status codes follow the mapping in respondToInvite: 1 is accepted, 2 declined and 4
        // tentative. Each handler writes the status, reloads the model from the repository, and
        // redraws so the invitee rows show the new state.
        yesButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                respondToInvite(ownerEmail, eventId, 1);
                eventModel = eventRepository.findEvent(ownerEmail, beginTime, endMillis, eventId);
                showEvent();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                respondToInvite(ownerEmail, eventId, 2);
                eventModel = eventRepository.findEvent(ownerEmail, beginTime, endMillis, eventId);
                showEvent();
            }
        });

        maybeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                respondToInvite(ownerEmail,eventId, 4);
                eventModel = eventRepository.findEvent(ownerEmail, beginTime, endMillis,eventId);
                showEvent();
            }
        });
        emailAttendeesButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                // The item strings are read from the same array that setItems shows, so the
                // `which` index picks the same entry. Choosing the "write your own" entry starts
                // the email with an empty body.
                String[] emailItems = getResources().getStringArray(R.array.select_email_text);
                AlertDialog.Builder addEmailsDialog = new AlertDialog.Builder(getActivity());
                String writeOwnString = getActivity().getResources().getString(R.string.write_your_own);
                addEmailsDialog.setItems(R.array.select_email_text, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        String emailText = emailItems[which];
                        if (emailText.equals(writeOwnString))
                            emailText = "";
                        startEmail(emailText);
                    }
                });
                AlertDialog itemsDialog = addEmailsDialog.create();
                itemsDialog.show();
            }
        });

        return view;
    }

    /**
     * Message 0 clicks the email-attendees button. onResume sends this message instead of calling
     * performClick directly, so the click runs on a later turn of the handler's message queue,
     * after onResume has returned.
     */
    private Handler messageHandler = new Handler()
    {
        public void handleMessage(Message message)
        {
            if (message.what ==0)
                emailAttendeesButton.performClick();
        }
    };


    @Override
    public void onDestroy()
    {
        // Dropping queued messages keeps a pending email click from firing after the fragment is
        // torn down.
        if (messageHandler !=null)
            messageHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onStop()
    {
        // Also cleared on stop, so a click queued just before the fragment leaves the screen does
        // not open the email chooser in the background.
        if (messageHandler !=null)
            messageHandler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // app is normally set in onCreate. It is fetched again here only if it is still null.
        if (app == null)
            app = (RemindNoteApp) getActivity().getApplicationContext();
        themeHelper.applyOutlineBorder(accountContent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 1 carries a picked contact. The email is read only when the result is OK
        // and the contacts permission is granted. It comes from the Email.DATA column of the first
        // row, and stays "" if the cursor is null or empty.
        switch (requestCode)
        {
            case 1:
                if (resultCode == getActivity().RESULT_OK && ContextCompat.checkSelfPermission(getActivity(), AppConstants.contactsPermission[0]) == PackageManager.PERMISSION_GRANTED)
                {
                    String email="";
                    Uri contactUri = intent.getData();
                    String[] projection = {ContactsContract.CommonDataKinds.Email.DATA};
                    Cursor cursor = getActivity().getContentResolver()
                            .query(contactUri, projection, null, null, null);
                    if (cursor != null)
                    {
                        if (cursor.moveToFirst())
                            email = cursor.getString(cursor.getColumnIndex(Email.DATA));
                        cursor.close();
                    }
                    TextView contactEmailText = (TextView) rootView.findViewById(R.id.etContactEmail);
                    contactEmailText.setText(email);
                }
                break;
        }
    }

    /**
     * Copies eventModel into every widget and rebuilds the invitee and reminder rows. It also sets
     * repeatType, repeatInterval, intervalUnit, the date and time strings and attendeeEmails,
     * which later methods read. eventModel must be non-null; showEvent guards this.
     */
    private void populateViews()
    {
        eventNameText.setText(eventModel.getTitle());
        eventDetailsText.setText(eventModel.getDescription());
        String eventProperty;

        ArrayList propList = eventModel.getExtendedProperties();
        // When the event has extended properties, every property whose name contains
        // "event_voice_alert" is parsed as an int, and the last match wins. The switch is checked
        // only if that value is 1: a value "0" unchecks it, and no match leaves it checked. A
        // non-numeric value makes Integer.parseInt throw.
        int sendVoiceAlerts = eventModel.getHasExtendedProperties();
        if (sendVoiceAlerts == 1)
        {
            int voiceMinutes = 1;
            for (int p = 0; p < propList.size(); p++)
            {
                eventProperty = ((EventProperty)propList.get(p)).getName();
                if (eventProperty.contains("event_voice_alert"))
                    voiceMinutes = Integer.parseInt(((EventProperty)propList.get(p)).getValue());
            }
            if (voiceMinutes != 1)
                voiceAlertSwitch.setChecked(false);
            else
                voiceAlertSwitch.setChecked(true);
        }
        else
            voiceAlertSwitch.setChecked(true);

        allDayFlag = eventModel.getAllDay();
        if (allDayFlag ==1)
            allDaySwitch.setChecked(true);
        else
            allDaySwitch.setChecked(false);

        // The organizer does not answer their own invitation, so the yes, no and maybe row is
        // hidden when the signed-in email matches the organizer.
        if (eventModel.getOrganizer().equals(ownerEmail))
            respondLayout.setVisibility(View.GONE);
        else
            respondLayout.setVisibility(View.VISIBLE);

        if (eventModel.getRecurring() ==1)
        {
            repeatSwitch.setChecked(true);
            repeatType = eventRepository.frequencyOf(eventModel.getRrule());
            repeatCount = eventModel.getOccurrenceCount();
            String countDateText;

            // The end conditions are tested in this order: UNTIL, then COUNT, then BYMONTHDAY. A
            // rule that holds both UNTIL= and a count therefore shows only the until date. If none
            // match, the text becomes "Forever" and recurrenceLabel follows it.
            if (isUntilRepeat(eventModel.getRrule()))
            {
                untilText.setText("Until : " + dateUtils.formatDayNameDate(eventModel.getUntil()));
                untilText.setVisibility(View.VISIBLE);
            }
            else if (eventRepository.hasCount(eventModel.getRrule()))
            {
                countDateText = getString(R.string.event_count_text,eventModel.getOccurrenceCount());
                untilText.setText(countDateText);
                untilText.setVisibility(View.VISIBLE);
            }
            else if (eventRepository.hasMonthDay(eventModel.getRrule()))
            {
                countDateText = getString(R.string.event_bymonthday_text,eventModel.getByMonthDay());
                untilText.setText(countDateText);
                untilText.setVisibility(View.VISIBLE);
            }
            else
            {
                recurrenceLabel = "Forever";
                untilText.setText("Forever");
            }
            // repeatInterval and intervalUnit must be set before updateRepeatLabel, because its
            // interval branch formats both values.
            repeatInterval  = eventRepository.parseInterval(eventModel.getRrule());
            intervalUnit = eventHelper.getIntervalUnitLabel(repeatType);
            updateRepeatLabel(repeatType, repeatCount);
        }
        else
        {
            recurrenceLabel = "Onetime";
            untilText.setText("");
            repeatSwitch.setChecked(false);
            // The "On Date" marker is what updateIntervalText checks to hide the interval text and
            // its button for one-time events.
            repeatType = "On Date";
            String remindDateString = getString(R.string.event_ondate_text,eventModel.getEventTime());
            remindDateText.setText(remindDateString);
        }
        // This call runs after both branches above have set repeatType, because updateIntervalText
        // dereferences it.
        updateIntervalText();

        // For all-day events, begin and end pass through toUtcMillis, with false for the begin and
        // true for the end. Timed events use the stored millis directly.
        if (allDayFlag ==1)
        {
            startCalendar.setTimeInMillis(dateUtils.toUtcMillis(eventModel.getBegin(),false));
        }
        else
            startCalendar.setTimeInMillis(eventModel.getBegin());

        // The raw date and time strings are kept in fields. updateDateTimeTexts then reformats
        // them according to the user's display preference.
        startDate = dateUtils.formatDateTime(startCalendar);
        startTime = dateUtils.formatTime24(startCalendar);

        if (allDayFlag ==1)
        {
            endCalendar.setTimeInMillis(dateUtils.toUtcMillis(eventModel.getEnd(),true));
        }
        else
            endCalendar.setTimeInMillis(eventModel.getEnd());

        endDate = dateUtils.formatDateTime(endCalendar);
        endTime = dateUtils.formatTime24(endCalendar);

        updateDateTimeTexts();
        location= eventModel.getCalendarName();
        eventTimeZone = eventModel.getEventTime();

        String availabilityLabel = getActivity().getResources().getString(R.string.event_time_availability_status_text);

        // Availability 0 shows busy, 2 tentative and 1 free. Any other value hides the
        // availability line entirely.
        if (eventModel.getAvailability() == 0)
        {
            availabilityLabel+= " : " +  getActivity().getResources().getString(R.string.sp_cal_event_availability_busy);
            availabilityText.setText(availabilityLabel);
        }
        else if (eventModel.getAvailability() == 2)
        {
            availabilityLabel+= " : " +  getActivity().getResources().getString(R.string.sp_cal_event_availability_tentative);
            availabilityText.setText(availabilityLabel);
        }
        else if (eventModel.getAvailability() == 1)
        {
            availabilityLabel+= " : " +  getActivity().getResources().getString(R.string.sp_cal_event_availability_free);
            availabilityText.setText(availabilityLabel);
        }
        else
            availabilityText.setVisibility(View.GONE);

        // populateViews runs again after each invitation response, so the old rows, views and
        // guest emails are cleared first. Without this, every redraw would append duplicate
        // invitees.
        inviteeViews.clear();
        inviteeRows.removeAllViews();
        guestEmails.clear();
        if (eventModel.getHasAttendeeData() ==1)
        {
            // With attendee data, an organizer line appears only when someone other than the
            // signed-in user organizes the event. Without attendee data, a fixed "no attendees"
            // message takes its place.
            if (ownerEmail.equals(eventModel.getOrganizer()))
            {
                organizerText.setText("");
                organizerText.setVisibility(View.GONE);
            }
            else if (!ownerEmail.equals(eventModel.getOrganizer()))
            {

                String orgPrefixText = getActivity().getResources().getString(R.string.org_is);


                organizerText.setText(orgPrefixText + " : " +  eventModel.getOrganizer());
                organizerText.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            organizerText.setVisibility(View.VISIBLE);
            String noAttendees = getActivity().getResources().getString(R.string.no_att_only_org);
            organizerText.setText(noAttendees);
        }
        if (eventModel.getHasAttendeeData() ==1)
        {
            ArrayList attendees = eventModel.getAttendees();
             String guestsInviteText = "";
            // The plural label is prefixed with the count: 3 attendees give "3 " + guests_invited
            // + "  : \n". One attendee, or none, uses the singular string without a count.
            if (attendees.size()>1)
            {
                guestsInviteText = getActivity().getResources().getString(R.string.guests_invited);
                guestsInviteText = attendees.size() + " " +  guestsInviteText + "  : \n";
            }
            else
            {
                guestsInviteText = getActivity().getResources().getString(R.string.guest_invited);
                guestsInviteText = guestsInviteText + " : \n";
            }

            for (int a = 0; a < attendees.size(); a++)
            {
                Attendee guestObject = (Attendee)attendees.get(a);
                guestEmails.add(guestObject.getEmail());
                addInviteeRow(guestObject);
            }
            // Recipients are ordered with the organizer first, then the guests in attendee order.
            // For organizer a and guests b and c, the array is {a, b, c}. Without attendee data,
            // attendeeEmails keeps whatever value it had before.
            ArrayList attendeeList = new ArrayList();
            attendeeList.add(eventModel.getOrganizer());
            attendeeList.addAll(guestEmails);
            attendeeEmails = new String[attendeeList.size()];
            attendeeEmails = (String[])attendeeList.toArray(attendeeEmails);
            guestsStatusText.setText(guestsInviteText);
        }

        reminderList = eventModel.getReminders();
        notificationViews.clear();

        notificationRows.removeAllViews();
        String text ="";
        if (reminderList.size()>0)
        {
            Reminder reminder;
            int timeBefore;
            for (int i = 0; i<reminderList.size(); i++)
            {
                reminder = (Reminder)reminderList.get(i);
                 timeBefore = reminder.getMinutes();

                // All-day events describe each reminder through describeReminderTime, and timed
                // events through describeAlert. Both are given the reminder's minutes and method.
                if (allDayFlag==1)
                    text = eventRepository.describeReminderTime(timeBefore,reminder.getMethod());
                else
                    text = eventRepository.describeAlert(timeBefore, reminder.getMethod());
                addNotificationRow(text, reminder.getMinutes());
            }
            // With at least one reminder, the "no notifications" line is cleared and hidden.
            // Otherwise it is shown with the no_notifications text.
            noAlarmsText.setText("");
            noAlarmsText.setVisibility(View.GONE);
        }
        else
        {
            noAlarmsText.setVisibility(View.VISIBLE);
            String noAlarmsString = getActivity().getResources().getString(R.string.no_notifications);
            noAlarmsText.setText(noAlarmsString);
        }
    }

    /**
     * Purpose - add reminder row to the view
     */
    private void addNotificationRow(String alertTime, int minutes)
    {
        // The row is inflated with no parent, so addView gives it the container's default layout
        // params. The remove button is hidden because this screen is read-only.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View notificationRow = inflater.inflate(R.layout.add_notification_row_item_adapter, null);

        TextView alarmTimeText = (TextView) notificationRow.findViewById(R.id.tvNotificationTimeText);
        TextView alarmMinutesText = (TextView) notificationRow.findViewById(R.id.tvNotificationMinutes);
        removeNotificationButton = (ImageButton) notificationRow.findViewById(R.id.ibRemoveNotificationTime);

        removeNotificationButton.setVisibility(View.GONE);
        alarmTimeText.setText(alertTime);
        alarmMinutesText.setText(String.valueOf(minutes));

        // The inflated row is kept in notificationViews as well as added to the container.
        // populateViews clears both together.
        notificationViews.add(notificationRow);

        notificationRows.addView(notificationRow);
    }

    /**
     * Builds one read-only invitee row. The status codes map as follows: 3 is awaiting acceptance,
     * 1 accepted, 4 tentative, 2 declined and 0 not available. Any other code leaves the status
     * text empty.
     */
    private void addInviteeRow(Attendee guestObject)
    {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inviteeRow = inflater.inflate(R.layout.add_invitee_people_row_item_adapter, null);

        emailText = (TextView)inviteeRow.findViewById(R.id.tvEmailId);
        removeEmailButton = (ImageButton)inviteeRow.findViewById(R.id.ibRemoveEmailItem);
        // Uses the same theme check as onCreateView, so rows built under the dark toolbar show the
        // light delete icon.
        if (themeMode .equals("DARK_MODE_TOOLBAR"))
            removeEmailButton.setImageResource(R.drawable.ic_action_item_del_light);

        inviteeStatusText = (TextView)inviteeRow.findViewById(R.id.tvInviteeStatus);
        removeEmailButton.setVisibility(View.GONE);
        emailText.setText(guestObject.getEmail());

        String attendeeStatusString ="";
        String invitedAwaiting = "Invited, Awaiting Acceptance";
        String accepted = "Accepted";
        String tentative = "Tentative";
        String declined = "Declined";
        String invalid = "Not Available";
        if (guestObject.getStatus() ==3)
            attendeeStatusString = invitedAwaiting;
        else if (guestObject.getStatus() ==1)
            attendeeStatusString = accepted;
        else if (guestObject.getStatus() ==4)
            attendeeStatusString = tentative;
        else if (guestObject.getStatus() ==2)
            attendeeStatusString = declined;
        else if (guestObject.getStatus() ==0)
            attendeeStatusString = invalid;
        inviteeStatusText.setText(attendeeStatusString);

        // The row is recorded in inviteeViews before it is added, keeping the list and the
        // container in step for the next clear.
        inviteeViews.add(inviteeRow);
        inviteeRows.addView(inviteeRow);
    }



    /**
     * Purpose: To show the confirmation dialog for Edit and Delete operations
     */
    private void showEditDeleteDialog(String mode, int repeatSwitchChecked)
    {
        // The scoped dialog, with this, following or all occurrences, appears only when the repeat
        // switch is on and the signed-in user is the organizer. Every other case gets a plain
        // confirm that deletes with scope "All".
        AlertDialog.Builder deleteDialogBuilder = new AlertDialog.Builder(getActivity());
        if (repeatSwitch.isChecked() && ownerEmail.equals(eventModel.getOrganizer()))
        {
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            editDialogView = layoutInflater.inflate(R.layout.edit_delete_dialog, null, false);
            // Both calendar permissions must be granted. If either is missing, a permission
            // request dialog with code 1 is shown instead and nothing is deleted.
            if (ContextCompat.checkSelfPermission(getActivity(),AppConstants.calendarPermissions[0]) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getActivity(),AppConstants.calendarPermissions[1]) == PackageManager.PERMISSION_GRANTED)
            {
                final RadioButton thisEventButton = (RadioButton)editDialogView.findViewById(R.id.rbThisEvent);
                final RadioButton followingButton =(RadioButton) editDialogView.findViewById(R.id.rbThisAndFollowingEvents);
                final RadioButton allButton = (RadioButton)editDialogView.findViewById(R.id.rbAllEvents);
                TextView message = (TextView)editDialogView.findViewById(R.id.tvMessage);
                // For a one-time event only the "all" option stays enabled, and it is pre-checked.
                // Proceeding then deletes with scope "All".
                if (eventModel.getRecurring() == 1)
                {
                    followingButton.setEnabled(true);
                    thisEventButton.setEnabled(true);
                    allButton.setEnabled(true);
                }
                else
                {
                    String onetimeMessage = getActivity().getResources().getString(R.string.one_time_event);
                    message.setText(onetimeMessage);
                    followingButton.setEnabled(false);
                    thisEventButton.setEnabled(false);
                    allButton.setEnabled(true);
                    allButton.setChecked(true);
                }
                String title = "";
                // The title depends on mode. Any mode other than "Edit" or "Delete" leaves it
                // empty.
                if (mode.equals("Edit"))
                    title = "Edit and Update Recurring Event";
                else if (mode.equals("Delete"))
                    title = "Delete Recurring Event";
                TextView titleTextView = new TextView(getActivity());
                titleTextView.setText(title);
                titleTextView.setGravity(Gravity.CENTER);
                titleTextView.setTextSize(18);
                titleTextView.setPadding(30, 30, 30, 30);
                themeHelper.applyAccentShadeBackground(getActivity(), titleTextView);
                titleTextView.setTextColor(Color.WHITE);
                // The app-wide typeface is used in bold when one is set. Otherwise the TextView's
                // current typeface is simply made bold.
                Typeface fontTypeFace = app.getFontTypeface();
                if (fontTypeFace !=null)
                    titleTextView.setTypeface(fontTypeFace,Typeface.BOLD);
                else
                    titleTextView.setTypeface(titleTextView.getTypeface(), Typeface.BOLD);


                deleteDialogBuilder.setView(editDialogView);
                deleteDialogBuilder.setCustomTitle(titleTextView);
                deleteDialogBuilder.setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // The radio buttons are final so this listener can read them when Proceed
                        // is pressed. A checked button sets editScope and deletes with that scope.
                        // With none checked, a toast appears and nothing is deleted.
                        if (thisEventButton.isChecked())
                        {
                            editScope = "This";
                            deleteEvent("This");
                        }
                        else  if (followingButton.isChecked())
                        {
                            editScope = "FromNow";
                            deleteEvent("FromNow");
                        }
                        else if (allButton.isChecked())
                        {
                            editScope = "All";
                            deleteEvent("All");
                        }
                        else
                        {
                            String message = getActivity().getResources().getString(R.string.no_opt_sel);
                            eventHelper.showTimedToast(getActivity(), message,3000);
                        }
                    }
                });
                deleteDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.dismiss();
                    }
                });
                AlertDialog deleteEditDialog = deleteDialogBuilder.create();
                deleteEditDialog.show();
                eventHelper.styleDialog(deleteEditDialog, getActivity(),true);
            }
            else
            {
                String message = getResources().getString(R.string.need_perm_text, "READ CALENDAR , WRITE to CALENDAR");
                eventHelper.showPermissionDialog(getActivity(), message, AppConstants.calendarPermissions,1, false);

            }
        }
        else
        {
            // The plain confirm deletes every occurrence on OK and only dismisses on Cancel.
            deleteDialogBuilder.setTitle(R.string.del_event).setIcon(R.mipmap.ic_launcher).setMessage(R.string.del_event_quest)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            deleteEvent("All");
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();

                        }
                    });

            AlertDialog deleteEditDialog = deleteDialogBuilder.create();
            deleteEditDialog.show();
            eventHelper.styleDialog(deleteEditDialog, getActivity(), true);
        }
    }

    /**
     * Purpose - delete a calendar event in the given scope
     */
    private void deleteEvent(String scope)
    {
        // Deletes through the repository and then always returns to the event list, whether or not
        // anything was removed. The toast tells the user which case happened. An empty scope does
        // nothing and stays on this screen.
        if (fragmentManager==null)
            fragmentManager = getActivity().getFragmentManager();
        if (!scope.equals(""))
        {
            // The repository reports how many rows were affected. Any count above 0 counts as
            // success, and 0 gives the "nothing to delete" message.
            int count = eventRepository.deleteByScope(eventModel, scope, ownerEmail);
            if (count > 0)
            {
                String message = getActivity().getResources().getString(R.string.delete_success);
                eventHelper.showTimedToast(getActivity(), message,3000);
            }
            else
            {
                String message = getActivity().getResources().getString(R.string.no_event_to_delete);
                eventHelper.showTimedToast(getActivity(), message,3000);
            }
            nextFragment = new CalendarEventListFragment();
            fragmentManager = getActivity().getFragmentManager();
            // The list replaces this fragment without a back-stack entry, so Back does not return
            // to the deleted event.
            fragmentManager.beginTransaction().replace(R.id.content_frame, nextFragment).commit();
        }
    }

    /**
     * Returns true when the rule text contains the substring "UNTIL=" anywhere. For example,
     * "FREQ=WEEKLY;UNTIL=..." matches and "FREQ=WEEKLY;COUNT=5" does not. The rule must be
     * non-null.
     */
    private boolean isUntilRepeat(String recurrenceRule)
    {
        int untilIndex = recurrenceRule.indexOf("UNTIL=");
        return untilIndex !=-1;
    }

    /**
     * Purpose - Initiate an intent to send email messages
     * @param message
     */
    private void startEmail(String message)
    {
        // ACTION_SENDTO with a bare "mailto:" limits the chooser to email handlers. The recipients
        // come from attendeeEmails, and the subject is "Re : " plus the shown title. The body is
        // the message followed by the signature, so an empty message becomes "\n\nThanks And
        // Regards\n\n".
        String[] recipientList = attendeeEmails;
        String thanks = "Thanks And Regards";
        String signature = "\n\n" + thanks + "\n\n";

        message = message + signature;
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, recipientList);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Re : " + eventNameText.getText().toString() + "\n");
        emailIntent.putExtra(Intent.EXTRA_TEXT, message);
        try
        {
            // The app flag is set just before the chooser is launched.
            app.setSkipLockOnReturn(true);
            startActivity(Intent.createChooser(emailIntent, "Choose eMail Client"));
        }
        catch (ActivityNotFoundException ex)
        {
        }
    }

    /**
     * Writes the new status through the repository and returns the repository's result. The toast
     * text depends only on the requested code: status 2 shows "Response sent as - Declined",
     * whatever the repository returned.
     */
    private int respondToInvite(String ownerEmail, long eventId, int status)
    {
        String attendeeStatusText = "Response sent as - ";
        int attendeeStatus =   eventRepository.updateAttendeeStatus(ownerEmail, eventId, status);
        String acceptedText = "Accepted";
        String tentativeText = "Tentative";
        String invitedAwaitingText = "Invited, Awaiting Acceptance";
        String declinedText = "Declined";

        if (status ==1)
            attendeeStatusText += acceptedText;
        else if (status ==2)
            attendeeStatusText += declinedText;
        else if (status ==3)
            attendeeStatusText += invitedAwaitingText;
        else if (status ==4)
            attendeeStatusText += tentativeText;

        eventHelper.showTimedToast(getActivity(), attendeeStatusText, 3000);
        return attendeeStatus;
    }

    /**
     * Swaps each toolbar-area icon for its light variant when the dark toolbar theme is active.
     * Each view is null-checked, so the method is harmless if a layout omits one of them.
     */
    private void applyDarkIcons()
    {
        if (themeMode.equals("DARK_MODE_TOOLBAR"))
        {
            if (editButton !=null)
                editButton.setImageResource(R.drawable.ic_action_edit_light);
            if (cancelButton !=null)
                cancelButton.setImageResource(R.drawable.ic_action_cancel_light);
            if (deleteButton !=null)
                deleteButton.setImageResource(R.drawable.ic_action_delete_light);
            if (emailAttendeesButton !=null  )
                emailAttendeesButton.setImageResource(R.drawable.ic_action_email_light);

            if (accountIcon !=null)
                accountIcon.setImageResource(R.drawable.ic_action_caret_light);
            if (eventIcon !=null)
                eventIcon.setImageResource(R.drawable.ic_action_event_light);
            if (eventDescIcon !=null)
                eventDescIcon.setImageResource(R.drawable.ic_action_edit_compose_light);
            if (voiceIcon !=null)
                voiceIcon.setImageResource(R.drawable.ic_voice_alert_icon_light);
            if (allDayIcon !=null)
                allDayIcon.setImageResource(R.drawable.ic_action_map_light_map);
            if (intervalIcon !=null)
                intervalIcon.setImageResource(R.drawable.ic_action_small_repeats_day_light);
            if (selectDatesIcon !=null)
                selectDatesIcon.setImageResource(R.drawable.ic_action_map_light_map);
            if (addNotificationIcon !=null)
                addNotificationIcon.setImageResource(R.drawable.ic_action_attachment_light);
            if (invitePeopleIcon !=null)
            {
                invitePeopleIcon.setImageResource(R.drawable.ic_action_people_light);
            }
            if (selectIntervalButton !=null)
                selectIntervalButton.setImageResource(R.drawable.ic_action_repeats_light);
        }
    }


    /**
     * Reads the startDate, startTime, endDate and endTime fields, so populateViews must set them
     * before this call.
     */
    private void updateDateTimeTexts()
    {
        startDateText.setText(dateUtils.formatDateWithPreference(startDate,getActivity()));
        startTimeText.setText(dateUtils.formatTimePreference(startTime,getActivity()));
        endDateText.setText(dateUtils.formatDateWithPreference(endDate, getActivity()));
        endTimeText.setText(dateUtils.formatTimePreference(endTime, getActivity()));
    }

    /**
     * Cancel replaces this fragment with the event list without a back-stack entry. Edit opens
     * EventEditFragment with the same id and times, and adds it to the back stack so Back returns
     * here. Without an account, edit and delete prompt for sign-in with request code 111.
     */
    @Override
    public void onClick(View view)
    {
        fragmentManager = getActivity().getFragmentManager();
        switch (view.getId())
        {
            case R.id.ibCancel:
                pendingArgs = new Bundle();
                nextFragment = new CalendarEventListFragment();
                fragmentManager.beginTransaction().replace(R.id.content_frame, nextFragment).commit();
                break;

            case R.id.ibEdit:
                if (account !=null)
                {
                    Bundle eventArgs = new Bundle();
                    eventArgs.putLong("eventId",eventId);
                    eventArgs.putLong("beginTime", beginTime);
                    eventArgs.putLong("endTime",endMillis);
                    // Edit navigates only for a loaded event. With eventId 0 the click does
                    // nothing.
                    if (eventId !=0)
                    {
                        fragmentManager = getActivity().getFragmentManager();
                        Fragment editFragment = new EventEditFragment();
                        editFragment.setArguments(eventArgs);
                        fragmentManager.beginTransaction().replace(R.id.content_frame, editFragment).addToBackStack(null).commit();
                    }
                }
                else
                    eventHelper.promptSignIn(getActivity(), 111);
                break;
            case R.id.ibDelete:
                if (fragmentManager == null)
                    fragmentManager = getActivity().getFragmentManager();
                if (account !=null)
                    showEditDeleteDialog("Delete", eventModel.getRecurring());
                else
                    eventHelper.promptSignIn(getActivity(), 111);
                break;
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Everything onCreateView and populateViews use is created here: app, the helpers, the
        // date formatter and the repository. onCreate therefore has to run before any view code.
        app = (RemindNoteApp) getActivity().getApplicationContext();
        eventHelper = new AppHelper(getActivity());
        menuHelper = new DeviceHelper(getActivity());
        themeHelper = new ThemeHelper(getActivity());
        dateUtils = new DateFormatter(getActivity());
        eventRepository = new CalendarSyncHelper(getActivity());
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        // Every menu item is hidden first, then menuHelper re-shows its own set, and finally
        // add_note_event is forced visible whatever menuHelper decided.
        super.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++)
            menu.getItem(i).setVisible(false);
        menuHelper.showMenuItems(menu);
        menu.findItem(R.id.add_note_event).setVisible(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The toolbar may have been hidden by another screen, so it is made visible again and
        // re-themed each time this fragment resumes.
        if (toolbar !=null && toolbar.getVisibility() == View.GONE) {
            toolbar.setVisibility(View.VISIBLE);
        }
        if (app ==null)
            app = (RemindNoteApp) getActivity().getApplicationContext();
        if (toolbar !=null)
        {
            themeHelper.applyToolbarTheme(getActivity(), toolbar);
            eventHelper.applyToolbarBackground(getActivity(), toolbar);
        }
        if (fragmentManager==null)
            fragmentManager = getActivity().getFragmentManager();

        // The account is read again because sign-in may have changed while the fragment was
        // paused. The owner line shows "name\nemail" when a display name exists, and the email
        // alone otherwise. ownerEmail is refreshed for the response and delete checks.
        account = app.getSignInAccount();
        if (account !=null)
        {
            String displayName = account.getDisplayName();
            String email = account.getEmail();
            email = (displayName !=null) ?  displayName + "\n" + email : email;
            accountOwnerText.setText(email);
            account = app.getSignInAccount();
            ownerEmail = account.getEmail();
        }

        themeHelper.applyOutlineBorder(accountContent);
        
        // The flag is cleared before the message is sent, so a later resume does not open the
        // email chooser again.
        if (emailGuests)
        {
            emailGuests = false;
            messageHandler.sendEmptyMessage(0);
        }

    }

   /**
    * Draws the current eventModel if there is one. A null model sends the user back to the event
    * list, without a back-stack entry.
    */
   private void showEvent()
   {
       if (fragmentManager == null)
           fragmentManager = getActivity().getFragmentManager();
       if (eventModel !=null)
       {
           populateViews();
       }
       else
       {
           nextFragment = new CalendarEventListFragment();
           fragmentManager = getActivity().getFragmentManager();
           fragmentManager.beginTransaction().replace(R.id.content_frame, nextFragment).commit();
       }
   }


    /**
     * Purpose - to prepare human readable text from RRULE String
     */
    private void updateRepeatLabel(String freq, int count)
    {
        String repeatLabel = "";

        // Weekday repeat
        if (weekDays.size() > 0 || count == 2)
        {
            // Each selected weekday is turned into its next occurrence date by eventHelper and
            // formatted in local style. The entries are joined with " , ", with no separator after
            // the last one.
            for (int i=0; i<weekDays.size();i++)
            {
                String nextWeekDay = eventHelper.nextOccurrenceOnWeekday((Integer) weekDays.get(i), timeZoneId, freq);
                repeatLabel+=dateUtils.formatDateTimeLocal(nextWeekDay, getActivity());
                if (i != weekDays.size()-1)
                    repeatLabel+=" , ";
            }
            // With no selected weekdays, this branch was reached through count 2, so the BYDAY
            // part of the stored rule fills the text instead.
            if (weekDays.size() > 0)
            {
                String repeatsByDaysOfWeekInWeekText = getString(R.string.custom_days_event_repeat_in_week_rd_text, eventHelper.buildWeekdayNames(weekDays, getActivity()));
                remindDateText.setText(repeatsByDaysOfWeekInWeekText);
            }
            else
            {
                String byDayOfWeekText = getString(R.string.repeats_event_bydayofweek_text, eventRepository.extractByDay(eventModel.getRrule()));
                remindDateText.setText(byDayOfWeekText);
            }
        }
        // Month day repeat
        else if (monthDays.size() > 0 || count == 3)
        {
            // Each selected month day is turned into a date using monthDay and the calendar parsed
            // from timeZoneId. The dates are joined the same way as in the weekday branch.
            for (int i=0; i<monthDays.size();i++)
            {
                String nthWeekday = eventHelper.nthWeekdayDate((Integer) monthDays.get(i), monthDay, dateUtils.parseCalendar(timeZoneId), freq);
                repeatLabel+=dateUtils.formatDateTimeLocal(nthWeekday, getActivity());
                if (i != monthDays.size()-1)
                    repeatLabel+=" , ";
            }
            if (monthDays.size() > 0)
            {
                String repeatsByDaysOfMonthInMonthText = getString(R.string.custom_days_event_repeat_in_every_month_rd_text, eventHelper.buildMonthlyRule(monthDays, monthDay, getActivity()));
                remindDateText.setText(repeatsByDaysOfMonthInMonthText);
            }
            else
            {
                String byDayOfWeekText = getString(R.string.repeats_event_bydayofweek_in_month_text, eventRepository.extractByDay(eventModel.getRrule()));
                remindDateText.setText(byDayOfWeekText);
            }
        }
        //Custom day repeat
        else if (customDays.size() > 0 || count == 4)
        {
            for (int i=0; i<customDays.size();i++)
            {
                repeatLabel+=dateUtils.formatDateTimeLocal((String) customDays.get(i), getActivity());
                if (i != customDays.size()-1)
                    repeatLabel+=" , ";
            }
            // The custom branch always formats daysAfterStart together with the day of month taken
            // from timeZoneId, whether or not any custom days were listed.
            String repeatsInDaysAfterStartOfMonthText = getString(R.string.custom_dr_days_event_repeat_in_every_month_rd_text, daysAfterStart,
                    dateUtils.getDayOfMonth(timeZoneId));
            remindDateText.setText(repeatsInDaysAfterStartOfMonthText);
        }
        // repeat with an interval above one
        else if (repeatInterval > 1)
        {
            // Reached only when no day list matched. With repeatInterval 3, for example, the
            // resource string is formatted with 3 and intervalUnit.
            String repeatsInterval = getString(R.string.repeats_event_interval_text, repeatInterval,
                    intervalUnit);

            remindDateText.setText(repeatsInterval);
        }
        // plain frequency repeat
        else
        {
            remindDateText.setText("Repeats " + freq);
        }

    }


    /**
     * Purpose - to update the interval text in intervalText based on repeat flag
     */
    private void updateIntervalText()
    {

        if (repeatType.equals("On Date"))
        {
            intervalText.setVisibility(View.GONE);
            selectIntervalButton.setVisibility(View.GONE);
        }
        else
        {
            intervalText.setVisibility(View.VISIBLE);
            selectIntervalButton.setVisibility(View.VISIBLE);
        }
        if (repeatInterval ==1)
        {
            if (weekDays.size()>0)
            {
                intervalText.setText("Every week on : " + eventHelper.buildWeekdayNames(weekDays, getActivity()));
            }
            else if (monthDays.size()>0)
            {
                intervalText.setText("Every month on : " + eventHelper.buildMonthlyRule(monthDays, monthDay, getActivity()));
            }
            else if (customDays.size()>0)
            {
                intervalText.setText("Every month for " + daysAfterStart + " days after start date");
            }
            else
                intervalText.setText(eventHelper.localizeInterval(getActivity(), repeatType));
        }
        else
            intervalText.setText("Every  " + repeatInterval + " " + intervalUnit);
    }


}
