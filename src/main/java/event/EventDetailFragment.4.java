package event;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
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
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.navigation.NavigationView;
import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;

import app.helper.AppHelper;
import app.helper.DeviceHelper;
import app.helper.ThemeHelper;
import model.EventModel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Screen for creating or editing one calendar event. It listens for clicks and focus changes on
 * its own views, and does nothing unless a Google account with an email is signed in.
 */
public class EventDetailFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener {

    Switch repeatSwitch;
    RemindNoteApp app;
    ImageButton saveButton ,cancelButton2,closeButton,addInviteeButton,
            copyButton, removeButton, moreButton, addInviteeButton2, addReminderButton, addButton, cancelButton3;

    String endDateTime;
    TextView organizerText;
    TextView customDateLabel;
    TextView frequencyText;
    TextView alarmText;
    TextView endLabel2;
    TextView addNotificationText;
    TextView allDayAddNotificationText;
    TextView startTimeText;
    TextView endTimeText;
    TextView endDateText;
    TextView customTimeText;
    Switch allDaySwitch;
    Switch voiceAlertSwitch;
    Switch alertSwitch;
    Switch emailSwitch;
    ImageView clearEventNameIcon;
    ImageView clearDescriptionButton;
    ImageView eventIcon ;
    ImageView eventDescIcon ;
    ImageView accountIcon;
    ImageView iconEnd;
    ImageView iconLocation;
    ImageView allDayDatesIcon;
    ImageView iconRepeatEnd;
    ImageView addNotificationIcon;
    ImageView iconNote;
    CalendarRepository eventRepository;
    View rootView;

    Spinner alarmSpinner;
    EditText nameEdit;
    EditText detailsEdit;
    EditText occurrencesInput;
    TextView occurrencesLabel;
    ListPopupWindow intervalPopup;
    ListPopupWindow endDatePopup;

    ArrayList endOptionItems;
    ArrayList intervalItems;
    ArrayList dayList;
    /**
     * These defaults are the same pair that setRepeatOption("On Date") sets for an event that does
     * not repeat.
     */
    String repeatType = "Onetime";
    String repeatMode = "On Date";
    String accountEmail;
    String themeName;
    String headerType;
    String saveModeText;
    String saveMode;
    String colorName;

    Toolbar toolbar;
    private ThemeHelper styler;

    int selectedRepeatIndex =0;
    long selectedTimeMillis = 0L;
    int repeatInterval = 1;
    private GoogleSignInAccount signedInAccount;
    EventModel calendarInfo;
    String endLabel = null;

    FragmentManager fragmentManager;
    AdManagerAdView adView;
    FrameLayout adContainer;

    TextView endDateOptionsText;
    TextView untilDateText;
    RelativeLayout startDateRow, startTimeRow, endDateRow;
    TextView startDateText;

    TextView endText;
    TextView endDateView;

    private DeviceHelper calendarRepository;
    RelativeLayout guestCanInviteRow, guestCanSeeRow;
    AppHelper dialogHelper;
    LinearLayout eventLayout;
    LinearLayout notificationListLayout;
    LinearLayout alarmLayout;
    LinearLayout inviteeRowsLayout;
    List inviteeViews = new ArrayList();
    List notificationViews = new ArrayList();
    private TimePickerDialog.OnTimeSetListener timeSetListener;
    private Handler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_event, container, false);

        eventLayout = rootView.findViewById(R.id.llEvent);

        // The toolbar, ad view and (in onResume) the drawer are looked up in the host activity's
        // layout, so this fragment only works inside an activity that contains them.
        toolbar = getActivity().findViewById(R.id.appToolbar);
        toolbar.setTitle(getActivity().getResources().getString(R.string.event_page_title));
        adView = (AdManagerAdView)getActivity().findViewById(R.id.adBottomView);
        adContainer = rootView.findViewById(R.id.fl_account_content);
        notificationListLayout = rootView.findViewById(R.id.notification_alarm_rows_layout);
        inviteeRowsLayout = rootView.findViewById(R.id.invitee_rows_layout);
        alarmLayout = rootView.findViewById(R.id.llGuestPermissions);
        startDateRow= rootView.findViewById(R.id.rlInterval);
        nameEdit = rootView.findViewById(R.id.etEventName);
        nameEdit.setOnFocusChangeListener(this);
        detailsEdit = rootView.findViewById(R.id.etEventDetails);
        nameEdit.setOnFocusChangeListener(this);

        clearEventNameIcon = rootView.findViewById(R.id.ivClearEventName);
        clearDescriptionButton = rootView.findViewById(R.id.ivClearEventDetails);

        addInviteeButton2 = rootView.findViewById(R.id.ibSpeak1);
        addReminderButton = rootView.findViewById(R.id.ibSpeak2);

        repeatSwitch = rootView.findViewById(R.id.switchRepeat);
        allDaySwitch = rootView.findViewById(R.id.switchAllDay);
        voiceAlertSwitch = rootView.findViewById(R.id.swVoiceAlert);

        alertSwitch = rootView.findViewById(R.id.switchGuestCanInviteOthers);
        emailSwitch = rootView.findViewById(R.id.switchGuestCanSeeOtherGuests);
        fragmentManager = getActivity().getFragmentManager();

        // Turning this switch on also turns the email switch on. Turning it off leaves the email
        // switch as it is.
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
        closeButton = rootView.findViewById(R.id.ibDelete);

        cancelButton3 = rootView.findViewById(R.id.ibSelectInterval);
        endDateView = rootView.findViewById(R.id.tvSelectIntervalText);

        startTimeRow = rootView.findViewById(R.id.rlCustomEndDateOptions);
        endDateRow = rootView.findViewById(R.id.rlGuestCanSee);
        guestCanInviteRow =  rootView.findViewById(R.id.rlGuestCanInvite);

        endDateOptionsText = rootView.findViewById(R.id.tvEndDateOptionsText);
        endDateOptionsText.setOnClickListener(this);
        addButton = rootView.findViewById(R.id.ibEndDateOptions);
        addButton.setOnClickListener(this);
        addButton.setVisibility(View.VISIBLE);

        untilDateText = rootView.findViewById(R.id.tvEndDateOptionSelected);
        occurrencesInput = rootView.findViewById(R.id.etEndDateOccurrances);
        occurrencesLabel = rootView.findViewById(R.id.tvEventsText);
        occurrencesInput.setVisibility(View.GONE);
        occurrencesLabel.setVisibility(View.GONE);
        startDateText = rootView.findViewById(R.id.tvSelectStartDate);
        startTimeText = rootView.findViewById(R.id.tvSelectStartTime);
        endDateText = rootView.findViewById(R.id.tvSelectEndDate);
        endTimeText = rootView.findViewById(R.id.tvSelectEndTime);

        removeButton = rootView.findViewById(R.id.ibSelectStartDate);
        copyButton = rootView.findViewById(R.id.ibSelectStartTime);
        addInviteeButton = rootView.findViewById(R.id.ibSelectEndDate);
        moreButton = rootView.findViewById(R.id.ibSelectEndTime);

        customDateLabel = rootView.findViewById(R.id.tvRemindDate);
        alarmText = rootView.findViewById(R.id.tvCustom);
        addNotificationText = rootView.findViewById(R.id.tvAddNotification);
        allDayAddNotificationText = rootView.findViewById(R.id.tvAllDayAddNotification);
        endLabel2 = rootView.findViewById(R.id.tvInvitePeople);
        endDateOptionsText = rootView.findViewById(R.id.tvEndDateOptionsText);
        organizerText = rootView.findViewById(R.id.tvOrganizerText);
        frequencyText = rootView.findViewById(R.id.tvGuestsStatus);

        frequencyText.setVisibility(View.GONE);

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
        endText = rootView.findViewById(R.id.tvGuestPermissions);
        endText.setVisibility(View.GONE);

        calendarRepository = new DeviceHelper(getActivity());

        dialogHelper = new AppHelper(getActivity());
        themeName = app.getAccountName();
        dialogHelper.applyViewBackground(eventLayout);
        if (themeName.equals("DARK_MODE_TOOLBAR")) {
           applyDarkModeIcons();
        }

        saveButton.setOnClickListener(this);
        cancelButton2.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        cancelButton3.setOnClickListener(this);
        endDateView.setOnClickListener(this);
        // Each create method also assigns its popup field. The listeners are attached to the
        // returned popup, so they must be set after creation.
        intervalPopup = createIntervalPopup(endDateView);
        app.setPriorityPopup(intervalPopup);

        intervalPopup.setOnItemClickListener(new IntervalItemClickListener());
        endDatePopup = createEndDatePopup(endDateOptionsText);
        app.setColorPopup(endDatePopup);
        endDatePopup.setOnItemClickListener(new EndOptionClickListener());
        signedInAccount = app.getSignInAccount();

        // Without a signed-in account, a toast shows for 4 s. With an account but a null email, a
        // toast shows for 3 s. The form is set up only when both are present.
        if(this.signedInAccount != null) {
            accountEmail = this.signedInAccount.g();
            if(accountEmail != null) {
                // The delete button stays hidden unless an existing event is opened for editing.
                closeButton.setVisibility(View.GONE);
                Bundle args = this.getArguments();
                    if(args != null) {
                        // Missing keys read as 0. An eventId of 0 means there is no existing event
                        // to load.
                        long eventID = args.getLong("eventId", 0L);
                        long start = args.getLong("beginTime", 0L);
                        long end = args.getLong("endTime", 0L);
                        if(eventID != 0L) {
                            saveMode = "Update";
                            closeButton.setVisibility(View.VISIBLE);
                            calendarInfo = eventRepository.findEvent(accountEmail, start, end, eventID);
                            // Only the organizer gets the listeners from setupListeners. Anyone
                            // else gets the guest message in colorName and the same views without
                            // those listeners.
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
                        // No arguments means a new event. It starts as non-repeating, with the
                        // start rounded as setRepeatOption does.
                        setupListeners();
                        updateAllDayViews();
                        setRepeatOption("On Date");
                        loadAllDayNotifications();
                }
                // Focusing the name field goes through onFocusChange, which asks for the soft
                // keyboard.
                nameEdit.requestFocus();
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
     * This listener is added in onResume and removed in onPause, so it is registered only while
     * the fragment is resumed.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * A null token removes every pending callback and message, so nothing queued runs after the
     * fragment is gone.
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
                // toggleSoftInput flips the current state, so it opens the keyboard only when it
                // is currently closed.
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
    public void onPause() {
        super.onPause();
        // A ViewTreeObserver that is no longer alive throws on use, hence the isAlive check before
        // removing.
        if (layoutListener != null && rootView.getViewTreeObserver().isAlive()) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    /**
     * Every item is hidden first, then DeviceHelper chooses which to show. add_note_event is
     * forced visible last, so it shows whatever that call did.
     */
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        for(int i = 0; i < menu.size(); ++i) {
            MenuItem item = menu.getItem(i);
            item.setVisible(false);
        }
        this.calendarRepository.showMenuItems(menu);
        menu.findItem(R.id.add_note_event).setVisible(true);
    }

    public void onResume() {
        super.onResume();
        // app is filled in lazily here. The cast fails unless the application class is
        // RemindNoteApp.
        if (app == null) {
            app = (RemindNoteApp) getActivity().getApplicationContext();
        }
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
        // The account is read again on each resume, so a sign-in change made while paused is
        // picked up.
        this.signedInAccount = this.app.getSignInAccount();
        if (this.signedInAccount != null) {
            this.accountEmail = this.signedInAccount.g();
        }
        NavigationView navigationView = getActivity().findViewById(R.id.nav_view);
        Menu navMenu = navigationView.getMenu();
        // The drawer menu is replaced only when the calendar item is missing. This restores it
        // after another screen changed it, without inflating it twice.
        if (navMenu.findItem(R.id.nav_menu_cal_items) == null) {
            navMenu.clear();
            navigationView.inflateMenu(R.menu.calendar_drawer);
        }
        styler.applyOutlineBorder(adContainer);
    }

    public void onStop() {
        if (app == null) {
            app = (RemindNoteApp) getActivity().getApplicationContext();
        }
        // Dismissing here keeps the popup from outliving the visible fragment.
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
     * Width is three fifths of the screen, e.g. 1080 px gives 648 px. Being modal, it takes
     * touches outside itself instead of passing them to the views below.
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
        endDatePopup.setWidth(screenWidth * 3 / 5);
        endDatePopup.setModal(true);
        return endDatePopup;
    }
    /**
     * The customize entry is appended after the resource array, so its index equals the array's
     * length. Height uses integer steps: a 1920 px screen gives 960, then 768 px. Width is 3/5 of
     * the screen width.
     */
    public ListPopupWindow createIntervalPopup(View anchorView) {
        intervalPopup = new ListPopupWindow(getActivity());
        intervalPopup.setAnchorView(anchorView);
        intervalItems = new ArrayList();
        Collections.addAll(intervalItems, getActivity().getResources().getStringArray(R.array.select_event_repeat_interval));
        intervalItems.add(getResources().getString(R.string.sp_reminderInterval_customize));
        ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, intervalItems);
        intervalPopup.setAdapter(adapter);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        int screenHeight = DeviceHelper.screenHeight;
        int screenWidth = DeviceHelper.screenWidth;
        intervalPopup.setHeight(screenHeight / 2 * 4 / 5);
        intervalPopup.setWidth(screenWidth * 3 / 5);
        return intervalPopup;
    }
    public void setRepeatOption(String fromButton) {
        repeatMode = fromButton;
        Calendar calendar = Calendar.getInstance();
        // Round the start time up to the next half hour
        int currentMinutes = calendar.get(Calendar.MINUTE);
        // A minute of exactly 30 is kept. 23:40 becomes 00:00 the next day because add carries
        // into the date. Seconds and milliseconds are left unchanged.
        if (currentMinutes < 30) {
            calendar.set(Calendar.MINUTE, 30);
        } else if (currentMinutes > 30) {
            calendar.add(Calendar.HOUR_OF_DAY, 1);
            calendar.set(Calendar.MINUTE, 0);
        }

        // Start and end are both taken from the same rounded instant.
        applyCalendar(calendar);
        setEndDateTime(calendar);

        // "On Date" is the only one-time mode. Every other mode starts as repeating forever.
        if (repeatMode.equals("On Date")) {
            repeatType = "Onetime";
            startTimeRow.setVisibility(View.GONE);
            untilDateText.setVisibility(View.GONE);
            customDateLabel.setText("Does Not Repeat");
        } else {
            repeatType = "Forever";
            customDateLabel.setText("Repeats " + repeatMode);
            startTimeRow.setVisibility(View.VISIBLE);
            untilDateText.setVisibility(View.VISIBLE);
            // ListPopupWindow.performItemClick only acts while the popup is showing. The popup is
            // opened just long enough to run the end-option listener for item 0, which applies the
            // default end option.
            endDatePopup.show();
            endDatePopup.performItemClick(0);
            endDatePopup.dismiss();
        }
        // Runs last so the summary reflects the repeat type and dates set above.
        updateSummary();
    }

}
