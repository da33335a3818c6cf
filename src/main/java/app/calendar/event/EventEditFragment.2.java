package app.calendar.event;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.speech.RecognizerIntent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;
import app.helper.AppConstants;
import helper.DateFormatter;
import app.helper.DeviceHelper;
import app.helper.ThemeHelper;
import helper.UiHelper;
import app.db.DefaultNotificationDao;
import model.EventModel;
import model.NotificationItem;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EventEditFragment extends Fragment implements
        View.OnClickListener, View.OnFocusChangeListener {

    int intervalDays = 1, allDayFlag = 0, customInterval = 0;
    String startDateTime, endLabel = null, endDate, startDate, startTime,
            endTime, themeName, customTimeText, saveMode, repeatMode = "On Date";
    UiHelper dialogHelper;
    private DeviceHelper calendarRepository;
    List<View> inviteeViews = new ArrayList<>();
    List<View> inviteeRows = new ArrayList();
    ImageButton copyButton, closeButton, deleteButton, saveButton;
    SharedPreferences preferences;
    ArrayList monthDayRepeats = new ArrayList();
    ArrayList dayList, endOptionItems;
    FragmentManager fragmentManager;
    Switch repeatSwitch;
    RelativeLayout rootLayout;
    LinearLayout inviteeRowsLayout, collabRowsLayout;
    private DateFormatter formatter;
    EventModel calendarInfo;
    TextView startRepeatDate, startRepeatDayName, startRepeatTime,
            customDateLabel;
    EditText nameEdit, detailsEdit;
    RemindNoteApp app;
    Calendar startCalendar = Calendar.getInstance();
    Calendar endCalendar = Calendar.getInstance();
    private GoogleSignInAccount signedInAccount;
    ListPopupWindow endDatePopup, intervalPopup;
    EventNotificationAdapter notificationAdapter;
    TextView emailIdView;
    View customView, contentView, inviteDialogView;
    private ThemeHelper styler;
    CalendarSyncHelper eventRepository;
    FrameLayout adContainer;
    String accountEmail;
    private DialogInterface.OnDismissListener dismissListener3;
    private DialogInterface.OnCancelListener cancelListener2;

    /**
     * This builds the invite dialog. Rows added here are collected in inviteeRows until Proceed or
     * Cancel handles them.
     */
    private void showInviteDialog() {
        final android.app.AlertDialog.Builder inviteDialog = new android.app.AlertDialog.Builder(
                getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        inviteDialogView = inflater.inflate(R.layout.add_invitee_people_dialog,
                null);
        // The dialog is built only when both calendar permissions are granted. Otherwise the else
        // branch drops any pending rows and asks for both permissions with request code 1.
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

            // dayList is recreated on every opening. It holds the lowercased addresses shown in
            // this dialog and is the only list the duplicate check in addMember consults.
            dayList = new ArrayList();
            dayList.clear();
            // Only the "Update" mode shows the delete button. Any other value of saveMode hides
            // it.
            if (saveMode.equals("Update")) {
                deleteButton.setVisibility(View.VISIBLE);
                List<View> allRequiredRows = new ArrayList<>();
                // Existing invitees are copied into the dialog only when the signed-in account
                // organizes the event. For anyone else the list stays empty and the dialog opens
                // without rows.
                if (accountEmail.equals(calendarInfo.getOrganizerEmail())) {
                    allRequiredRows = inviteeViews;
                }
                if (allRequiredRows.size() > 0) {
                    for (int i = 0; i < allRequiredRows.size(); i++) {
                        View rowView = allRequiredRows.get(i);
                        emailIdView = ((TextView) rowView
                                .findViewById(R.id.tvEmailId));
                        final String emailString = emailIdView.getText()
                                .toString().toLowerCase();
                        dayList.add(emailString);
                        addInviteeRow(emailString, inviteDialogView);
                    }
                    emailInDialog.setText("");
                }
            } else {
                deleteButton.setVisibility(View.GONE);
            }

            IBPlusEmail.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (ContextCompat.checkSelfPermission(getActivity(), AppConstants.contactsPermission[0]) ==
                            PackageManager.PERMISSION_GRANTED) {
                        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK);
                        // The email_v2 type limits the picker to email entries. The returned URI
                        // is then queried for Email.DATA in onActivityResult case 1.
                        contactPickerIntent.setDataAndType(ContactsContract.Contacts.CONTENT_URI,
                                "vnd.android.cursor.dir/email_v2");
                        // The flag is set before leaving for the contact picker, which runs in
                        // another activity.
                        app.setBackupInProgress(true);
                        // Request code 1 must match case 1 in onActivityResult.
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
                    String addMemberEmail = emailInDialog.getText().toString();
                    // Checks run in this order: non-empty, valid format, not already listed, not
                    // the organizer. An empty field gets the same invalid-address toast as a
                    // malformed one.
                    if (!addMemberEmail.equals("")) {
                        addMemberEmail = addMemberEmail.toLowerCase();
                        if (dialogHelper.isValidEmail(addMemberEmail)) {
                            if (!dayList.contains(addMemberEmail)) {
                                // This compares the lowercased input with accountEmail as stored,
                                // so the organizer check matches only if accountEmail is itself
                                // lowercase.
                                if (!addMemberEmail.equals(accountEmail)) {
                                    // The address is recorded in dayList before its row is added,
                                    // so a second tap with the same text hits the duplicate
                                    // branch.
                                    dayList.add(addMemberEmail);
                                    updateFieldView(EventEditFragment.this, addMemberEmail, inviteDialogView);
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


            TextView titleTextView = new TextView(getActivity());
            titleTextView.setText(R.string.collaborate_event_title);
            titleTextView.setGravity(Gravity.CENTER);
            titleTextView.setTextSize(18);
            titleTextView.setPadding(30, 30, 30, 30);
            styler.applyAccentShadeBackground(getActivity(), titleTextView);
            titleTextView.setTextColor(Color.WHITE);
            // The title uses the app's font in bold when one is set, and the view's default
            // typeface in bold otherwise.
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
                        // Proceed first empties inviteeViews and the row layout. It then passes
                        // each row's address to removeInvitee and clears inviteeRows. With no rows
                        // it shows the no-attendees toast instead.
                        inviteeViews.clear();
                        inviteeRowsLayout.removeAllViews();
                        if (inviteeRows.size() > 0) {
                            for (int i = 0; i < inviteeRows.size(); i++) {
                                View rowView = inviteeRows.get(i);
                                final String emailString = ((TextView) rowView
                                        .findViewById(R.id.tvEmailId))
                                        .getText().toString();

                                removeInviteeFrom(EventEditFragment.this, emailString);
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
                        // Cancel discards the rows collected in this dialog so the next opening
                        // starts empty.
                        inviteeRows.clear();
                        dialog.dismiss();

                    }
                });
        android.app.AlertDialog dialog = inviteDialog.create();
        dialog.show();
        dialogHelper.styleDialog(dialog, getActivity(), false);
        } else {
            inviteeRows.clear();
            String permissionRequest = getResources().getString(R.string.need_perm_text, "READ CALENDAR , WRITE to CALENDAR");
            dialogHelper.showPermissionDialog(getActivity(), permissionRequest, AppConstants.calendarPermissions, 1, false);
        }
    }

    // Lets the dialog listeners reach the private invitee removal.
    static void removeInviteeFrom(EventEditFragment fragment, String emailId) {
        fragment.removeInvitee(emailId);
    }

    /**
     * This sets allDayFlag to 1 when checked and 0 otherwise, then picks which notification set to
     * load. A new event (id 0) switches between loadNotifications and loadAllDayNotifications. A
     * saved event reloads its own rows through loadNotificationRows whenever the toggle matches
     * its stored all-day value.
     */
    private void applyRepeatToggle(boolean isChecked) {
        if (calendarInfo.getEventId() == 0) {
            if (isChecked) {
                allDayFlag = 1;
                loadNotifications();
            } else {
                allDayFlag = 0;
                loadAllDayNotifications();
            }
        } else if (calendarInfo.getAllDay() == 1) {
            if (isChecked) {
                allDayFlag = 1;
                loadNotificationRows();
            } else {
                allDayFlag = 0;
                loadAllDayNotifications();
            }
        } else {
            if (isChecked) {
                allDayFlag = 1;
                loadNotifications();
            } else {
                allDayFlag = 0;
                loadNotificationRows();
            }
        }
    }

    /**
     * month is 0-based as in java.util.Calendar, so January is 0. Fields are set directly, with no
     * range check.
     */
    public void setEndDate(int year, int month, int day) {
        endCalendar.set(Calendar.MONTH, month);
        endCalendar.set(Calendar.YEAR, year);
        endCalendar.set(Calendar.DATE, day);
    }

    /**
     * Seconds and milliseconds are zeroed so the time is exact to the minute. The save check
     * compares startCalendar against the current time.
     */
    public void setEndTime(int hour, int minute) {
        endCalendar.set(Calendar.HOUR_OF_DAY, hour);
        endCalendar.set(Calendar.MINUTE, minute);
        endCalendar.set(Calendar.SECOND, 0);
        endCalendar.set(Calendar.MILLISECOND, 0);
    }

    public void setStartDate(int year, int month, int day) {
        startCalendar.set(Calendar.MONTH, month);
        startCalendar.set(Calendar.YEAR, year);
        startCalendar.set(Calendar.DATE, day);
    }

    public void setStartTime(int hour, int minute) {
        startCalendar.set(Calendar.HOUR_OF_DAY, hour);
        startCalendar.set(Calendar.MINUTE, minute);
        startCalendar.set(Calendar.SECOND, 0);
        startCalendar.set(Calendar.MILLISECOND, 0);
    }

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

        // The interval picker allows 2 to 5 without wrapping. customInterval is reset to 2 so it
        // agrees with the picker's initial minimum.
        intervalPicker.setMinValue(2);
        intervalPicker.setMaxValue(5);
        customInterval = 2;
        intervalPicker.setWrapSelectorWheel(false);
        intervalPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // startDateTime is rebuilt from the current date and time strings before the
                // repeat days are recomputed for the new interval.
                startDateTime = startDate + " " + startTime;
                customInterval = newVal;
                refreshRepeatDays(EventEditFragment.this);
            }
        });
        ivtvPickCustomDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the start month and year, but the day is fixed at 5 rather
                // than the start day.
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
        ivPickCustomTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int hour = startCalendar
                        .get(Calendar.HOUR_OF_DAY);
                int minute = startCalendar.get(Calendar.MINUTE);
                preferences = PreferenceManager
                        .getDefaultSharedPreferences(getActivity()
                                .getApplicationContext());
                // The "time_format" preference selects a 24-hour picker when true and a 12-hour
                // one otherwise. Both use the same listeners.
                if (preferences.getBoolean(
                        "time_format", false)) {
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

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This keeps app set if onCreate did not assign it. styler must already exist here, since
        // it is created in onCreate.
        if (app == null) {
            app = (RemindNoteApp) getActivity().getApplicationContext();
        }
        styler.applyOutlineBorder(adContainer);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK
                        && ContextCompat.checkSelfPermission(getActivity(), AppConstants.contactsPermission[0])
                        == PackageManager.PERMISSION_GRANTED) {
                    Uri contactData = data.getData();
                    String[] projection = new String[]{Email.DATA};
                    Cursor c = getActivity().getContentResolver().query(contactData,
                            projection, null,
                            null, null);
                    String email = "";
                    // A null cursor or an empty result leaves email as "", which clears the field.
                    // Only the first row is read, and the cursor is closed in both cases.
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
            // Codes 100 and 200 are the speech results for the name and details fields, started
            // via startSpeechInput.
            case 100:
                if (resultCode == Activity.RESULT_OK && null != data) {
                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // set the text in text view.
                    if (result.get(0) != null) {
                        String name = result.get(0);
                        // Only the first recognition result is used, with its first character
                        // uppercased. For example, "buy milk" becomes "Buy milk".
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

        // The fragment manager is fetched again on every click before the switch runs.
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
                // Deleting needs a signed-in account. Without one, the sign-in prompt is shown
                // with request code 111.
                if (signedInAccount != null) {
                    showConfirmDialog("Delete");
                } else {
                    dialogHelper.promptSignIn(getActivity(), 111);
                }
                break;
            case R.id.ibEndDateOptions:
                // The end-date and interval popups open only while the repeat switch is on, and
                // only when inserting or when the current account organizes the event. Otherwise
                // the tap is ignored. The same rule applies to the icon and text variants below.
                if (repeatSwitch.isChecked()) {
                    if (saveMode.equals("Insert")) {
                        endDatePopup.show();
                    } else if (accountEmail.equals(calendarInfo.getOrganizerEmail())) {
                        endDatePopup.show();
                    }
                }
                break;

            case R.id.ibSave:
                if (fragmentManager == null) {
                    fragmentManager = getActivity().getFragmentManager();
                }
                final Calendar cal = Calendar.getInstance();
                // A non-all-day "On Date" event must start after the current time. For example, a
                // 10:00 start saved at 10:05 shows the on-date toast and is not saved. All-day and
                // other repeat modes skip this check.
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
            case R.id.ibSelectInterval:
                if (repeatSwitch.isChecked()) {
                    if (saveMode.equals("Insert")) {
                        intervalPopup.show();
                    } else if (accountEmail.equals(calendarInfo.getOrganizerEmail())) {
                        intervalPopup.show();
                    }
                }
                break;
            case R.id.tvEndDateOptionsText:
                if (repeatSwitch.isChecked()) {
                    if (saveMode.equals("Insert")) {
                        endDatePopup.show();
                    } else if (accountEmail.equals(calendarInfo.getOrganizerEmail())) {
                        endDatePopup.show();
                    }
                }
                break;
            case R.id.tvSelectIntervalText:
                if (repeatSwitch.isChecked()) {
                    if (saveMode.equals("Insert")) {
                        intervalPopup.show();
                    } else if (accountEmail.equals(calendarInfo.getOrganizerEmail())) {
                        intervalPopup.show();
                    }
                }
                break;
            case R.id.tvAddNotification:
                DefaultNotificationDao eventNotificationDao = new DefaultNotificationDao(getActivity());
                // The account's default timed notifications are loaded and a "Customize" entry is
                // appended, so it always appears last in the picker.
                ArrayList addTimedNotificationArray = eventNotificationDao.getTimedDefaultNotifications(accountEmail);
                NotificationItem customizeTimedNotificationItem = new NotificationItem();
                customizeTimedNotificationItem.setLabel("Customize");
                addTimedNotificationArray.add(customizeTimedNotificationItem);
                notificationAdapter = new EventNotificationAdapter(getActivity(),
                        R.layout.event_notification_list_adapter, addTimedNotificationArray);
                showNotificationPicker();
                break;
            case R.id.tvAllDayAddNotification:
                DefaultNotificationDao eventNotificationAllDayDao = new DefaultNotificationDao(getActivity());
                // Same as the timed case, but with the account's all-day defaults, again followed
                // by a "Customize" entry.
                ArrayList addAllDayNotificationArray = eventNotificationAllDayDao.getAllDayDefaultNotifications(accountEmail);
                NotificationItem customizeAllDayNotificationItem = new NotificationItem();
                customizeAllDayNotificationItem.setLabel("Customize");
                addAllDayNotificationArray.add(customizeAllDayNotificationItem);
                notificationAdapter = new EventNotificationAdapter(getActivity(),
                        R.layout.event_notification_list_adapter, addAllDayNotificationArray);
                showNotificationPicker();
                break;
            case R.id.ibSpeak1:
                startSpeechInput("name");
                break;
            case R.id.ibSpeak2:
                startSpeechInput("details");
                break;
            case R.id.tvInvitePeople:
                showInviteDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The helpers are created here because the click handlers and dialogs in this class use
        // them.
        super.onCreate(savedInstanceState);
        app = (RemindNoteApp) getActivity().getApplicationContext();
        dialogHelper = new UiHelper(getActivity());
        calendarRepository = new DeviceHelper(getActivity());
        styler = new ThemeHelper(getActivity());
        formatter = new DateFormatter(getActivity());
        eventRepository = new CalendarSyncHelper(getActivity());
        setHasOptionsMenu(true);
    }
}
