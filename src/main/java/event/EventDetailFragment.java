package event;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.DatePicker;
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
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.teldemex.app.remindnote.RemindNoteApp;

import app.helper.AppHelper;
import helper.DateFormatter;
import app.helper.DeviceHelper;
import app.helper.ThemeHelper;
import model.EventModel;
import model.RecurrenceRule;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Screen state for one event. Start and end are each held twice, as a Calendar (startCalendar,
 * endCalendar) and as formatted strings (startDate, startTime, startDateTime and the end
 * counterparts). Every picker listener below rewrites both forms together.
 */
public class EventDetailFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener {
        private final int dateRequestCode = 100;
        private final int timeRequestCode = 200;
        ThemeHelper themeHelper;
        private DeviceHelper deviceHelper;
        private AppHelper appHelper;
        private DateFormatter formatter;
        EventOptions eventOptions;
        EventActions eventActions;
        RemindNoteApp app;
        SharedPreferences preferences;
        FragmentManager fragmentManager;
        Fragment listFragment = null;
        /**
         * Starts in "Insert" mode with empty EventModel instances until other code loads an
         * existing event.
         */
        String saveMode = "Insert";
        EventModel calendarInfo = new EventModel();
        EventModel editedEvent = new EventModel();
        RecurrenceRule notifyConfig = new RecurrenceRule();
        /**
         * repeatType holds "Onetime", "Forever", "Occurrences", or an until date-time written by
         * dateSetListener; dismissListener branches on these exact strings.
         */
        String repeatType = "Onetime";
        String repeatEndLabelText = null;
        String startDate;
        String startTime;
        String startDateTime;
        String endDate;
        String endTime;
        String endDateTime;
        String repeatSummary;
        String repeatMode = "On Date";
        String defaultChoice = "One";
        String description;
        String colorName;
        String calendarName;
        String themeName;
        String accountEmail;
        String computedEndDate;
        String customTimeText;
        int defaultNotifyType = 1;
        int repeatInterval = 1;
        int itemId;
        int allDayFlag = 0;
        int defaultNotifyMinutes = 0;
        int monthDayCount = 0;
        int selectedRepeatIndex = 0;
        int endCount = 0;
        int detailCount = 0;
        int intervalDays = 1;
        int daySpan = 0;
        int customRepeatInterval = 1;
        int customInterval = 0;
        String startLabel = null;
        String endLabel = null;
        String intervalUnit = null;
        long selectedTimeMillis = 0L;
        boolean isFirstLoad = true;
        /**
         * Both calendars start at the moment the fragment is created, so end equals start until a
         * picker moves one of them.
         */
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();
        /**
         * customNotifCalendar and dayStartCalendar have no initial value, so timeSetListener fails
         * unless customNotifCalendar is assigned before that picker can fire.
         */
        Calendar customNotifCalendar;
        Calendar dayStartCalendar;
        Calendar notifyCalendar = Calendar.getInstance();
        /**
         * Default is zero-padded, but timeSetListener overwrites it unpadded, e.g. 9 and 5 give
         * "9:5".
         */
        String customNotifTime = "09:00";

        Switch allDaySwitch;
        Switch repeatSwitch;
        Switch alertSwitch;
        Switch emailSwitch;
        Switch voiceAlertSwitch;

        private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
        View rootView;
        View customNotifView;
        View contentView;
        View customView;
        View inviteDialogView;

        RelativeLayout startDateRow;
        RelativeLayout startTimeRow;
        RelativeLayout endDateRow;
        RelativeLayout endTimeRow;

        AlertDialog activeDialog;

        ArrayList occurrenceList;
        ArrayList attendees;
        ArrayList dayList = new ArrayList<>();
        ArrayList selectedDays = new ArrayList<>();
        ArrayList monthDayRepeats = new ArrayList<>();
        ArrayList selectedDates = new ArrayList<>();
        ArrayList dateList = new ArrayList<>();
        ArrayList intervalItems;

        List notificationViews = new ArrayList<>();
        List inviteeViews = new ArrayList<>();
        List inviteeRows = new ArrayList<>();

        ListPopupWindow intervalPopup;
        ListPopupWindow endDatePopup;

        AdManagerAdView adView;
        FrameLayout adContainer;

        private GoogleSignInAccount signedInAccount;

        Spinner alarmSpinner;
        TextView emailIdView;
        TextView frequencyText;
        TextView organizerText;
        TextView startDateText;
        TextView startTimeText;
        TextView endDateText;
        TextView endTimeText;
        TextView alarmText;
        TextView addNotificationText;
        TextView allDayAddNotificationText;
        TextView occurrencesLabel;
        TextView endDateOptionsText;
        TextView endText;
        TextView endLabelText;
        TextView inviteeStatusText;
        TextView customDateLabel;
        TextView repeatSummaryText;
        TextView untilDateText;

        EditText occurrencesInput;
        EditText nameEdit;
        EditText detailsEdit;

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
        ImageView clearDescriptionIcon;

        ImageButton saveButton;
        ImageButton cancelButton;
        ImageButton copyButton;
        ImageButton removeButton;
        ImageButton moreButton;
        ImageButton closeButton;
        ImageButton addButton;
        ImageButton addReminderButton;
        ImageButton addInviteeButton;
        ImageButton shareButton;
        ImageButton deleteButton;
        ImageButton backButton;
        ImageButton doneButton;

        LinearLayout notificationListLayout;
        LinearLayout eventLayout;
        LinearLayout alarmLayout;
        LinearLayout inviteeRowsLayout;
        LinearLayout collabRowsLayout;

        Toolbar toolbar;

        /**
         * Start-date picker: the end is clamped only when it falls before the new start, but the
         * adjustment that follows the clamp runs either way.
         */
        private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based, hence the +1; the string is unpadded (month
                // index 2 becomes "3") before formatIsoDate reformats it.
                startDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                startDate = getDateFormatter(EventDetailFragment.this).formatIsoDate(startDate);
                startDateTime = startDate + " " + startTime;
                setStartDate(year, monthOfYear, dayOfMonth);
                startDateText.setText(getDateFormatter(EventDetailFragment.this).formatDateWithPreference(startDate, getActivity()));
                startTimeText.setText(getDateFormatter(EventDetailFragment.this).formatTimePreference(startTime, getActivity()));
                showMessage(EventDetailFragment.this, repeatMode, repeatInterval);
                // The end is reset to the start only when it lies before it; an end already after
                // the start keeps its own date and time.
                if (endCalendar.before(startCalendar)) {
                    endCalendar.setTime(startCalendar.getTime());
                }

                // All-day pins the end to 23:59 of the end's day; otherwise the end moves 30
                // minutes forward.
                if (allDaySwitch.isChecked()) {
                    endCalendar.set(Calendar.HOUR_OF_DAY, 23);
                    endCalendar.set(Calendar.MINUTE, 59);
                } else {
                    // The 30 minutes can cross midnight: a 23:45 end becomes 00:15 and endDate
                    // rolls to the next day.
                    endCalendar.add(Calendar.MINUTE, 30);
                }
                endTime = getDateFormatter(EventDetailFragment.this).formatTime(endCalendar);
                endDate = getDateFormatter(EventDetailFragment.this).formatDate(endCalendar);
                endDateTime = endDate + " " + endTime;
                refreshOptions(EventDetailFragment.this);
            }
        };

        /**
         * Start-time picker: unlike the start-date picker, the end is always reset to the new
         * start, then pinned to 23:59 or moved 30 minutes later (10:00 gives 10:30).
         */
        private TimePickerDialog.OnTimeSetListener startTimeListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Built unpadded from the picker values (9 and 5 give "9:5"), then passed through
                // normalizeTime.
                startTime = hourOfDay + ":" + minute;
                startTime = getDateFormatter(EventDetailFragment.this).normalizeTime(startTime);
                startDateTime = startDate + " " + startTime;
                setStartTime(hourOfDay, minute);
                startDateText.setText(getDateFormatter(EventDetailFragment.this).formatDateWithPreference(startDate, getActivity()));
                startTimeText.setText(getDateFormatter(EventDetailFragment.this).formatTimePreference(startTime, getActivity()));
                showMessage(EventDetailFragment.this, repeatMode, repeatInterval);
                endCalendar.setTime(startCalendar.getTime());
                if (allDaySwitch.isChecked()) {
                    endCalendar.set(Calendar.HOUR_OF_DAY, 23);
                    endCalendar.set(Calendar.MINUTE, 59);
                } else {
                    endCalendar.add(Calendar.MINUTE, 30);
                }
                endTime = getDateFormatter(EventDetailFragment.this).formatTime(endCalendar);
                endDate = getDateFormatter(EventDetailFragment.this).formatDate(endCalendar);
                endDateTime = endDate + " " + endTime;
                refreshOptions(EventDetailFragment.this);
            }
        };

        /**
         * End-date picker: only the end date changes; no clamp against the start and no
         * refreshOptions call here.
         */
        private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                endDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                endDate = getDateFormatter(EventDetailFragment.this).formatIsoDate(endDate);
                endDateTime = endDate + " " + endTime;
                setEndDate(year, monthOfYear, dayOfMonth);
                endDateText.setText(getDateFormatter(EventDetailFragment.this).formatDateWithPreference(endDate, getActivity()));
                endTimeText.setText(getDateFormatter(EventDetailFragment.this).formatTimePreference(endTime, getActivity()));
                showMessage(EventDetailFragment.this, repeatMode, repeatInterval);
            }
        };

        /**
         * End-time picker: the all-day 23:59 pin is applied first, so the comparison below sees
         * the pinned time.
         */
        private TimePickerDialog.OnTimeSetListener endTimeListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                endTime = hourOfDay + ":" + minute;
                endTime = getDateFormatter(EventDetailFragment.this).normalizeTime(endTime);
                endDateTime = endDate + " " + endTime;
                setEndTime(hourOfDay, minute);
                endDateText.setText(getDateFormatter(EventDetailFragment.this).formatDateWithPreference(endDate, getActivity()));
                endTimeText.setText(getDateFormatter(EventDetailFragment.this).formatTimePreference(endTime, getActivity()));
                showMessage(EventDetailFragment.this, repeatMode, repeatInterval);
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
                    // endTime, endDate and endDateTime are rebuilt only on this path;
                    // refreshOptions likewise runs only when the end had to be moved.
                    endTime = getDateFormatter(EventDetailFragment.this).formatTime(endCalendar);
                    endDate = getDateFormatter(EventDetailFragment.this).formatDate(endCalendar);
                    endDateTime = endDate + " " + endTime;
                    refreshOptions(EventDetailFragment.this);
                }
            }
        };

        /**
         * Custom notification time picker. customNotifView must already be inflated, because the
         * label is looked up in it on each pick.
         */
        private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                customNotifTime = hourOfDay + ":" + minute;
                customNotifCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                customNotifCalendar.set(Calendar.MINUTE, minute);
                ((TextView) customNotifView.findViewById(com.teldemex.app.remindnote.R.id.tvCustomNotifTime))
                        .setText("At " + getDateFormatter(EventDetailFragment.this).formatTime12Hour(customNotifCalendar));
            }
        };

        /**
         * Until-date picker for the repeat end.
         */
        private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                untilDateText.setVisibility(View.VISIBLE);
                String selectedDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                String formattedDate = getDateFormatter(EventDetailFragment.this).formatIsoDate(selectedDate);
                // The until date is stored at midnight. This replaces "Forever" or "Occurrences",
                // so neither of the first two branches in dismissListener matches afterwards.
                repeatType = formattedDate + " 00:00";
                hasPendingChanges(EventDetailFragment.this);
            }
        };

        /**
         * Refreshes the repeat-end labels when the repeat-end dialog closes, based on the current
         * repeatType.
         */
        private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (repeatType.equals("Forever")) {
                    untilDateText.setText(repeatType);
                } else if (repeatType.equals("Occurrences")) {
                    occurrencesLabel.setVisibility(View.VISIBLE);
                    occurrencesInput.setVisibility(View.VISIBLE);
                    // An empty input or a stored count of 0 falls back to 2. A positive stored
                    // count is shown as is. A negative count leaves the input untouched.
                    if (occurrencesInput.getText().toString().equals("")) {
                        occurrencesInput.setText(String.valueOf(2));
                    } else if (calendarInfo.getOccurrences() == 0) {
                        occurrencesInput.setText(String.valueOf(2));
                    } else if (calendarInfo.getOccurrences() > 0) {
                        occurrencesInput.setText(String.valueOf(calendarInfo.getOccurrences()));
                    }
                } else if (editedEvent.getUntilMillis() != 0L) {
                    untilDateText.setText(getDateFormatter(EventDetailFragment.this).formatDayNameDate(editedEvent.getUntilMillis()));
                    endDateOptionsText.setText(getString(com.teldemex.app.remindnote.R.string.until));
                    untilDateText.setText(repeatEndLabelText);
                }
            }
        };

        /**
         * Same as startTimeListener's end handling but for the date, and it also calls
         * refreshRepeatState. The end always restarts from the new start rather than being
         * clamped.
         */
        private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                startDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                startDate = getDateFormatter(EventDetailFragment.this).formatIsoDate(startDate);
                startDateTime = startDate + " " + startTime;
                setStartDate(year, monthOfYear, dayOfMonth);
                startDateText.setText(getDateFormatter(EventDetailFragment.this).formatDateWithPreference(startDate, getActivity()));
                startTimeText.setText(getDateFormatter(EventDetailFragment.this).formatTimePreference(startTime, getActivity()));
                showMessage(EventDetailFragment.this, repeatMode, repeatInterval);
                endCalendar.setTime(startCalendar.getTime());
                if (allDaySwitch.isChecked()) {
                    endCalendar.set(Calendar.HOUR_OF_DAY, 23);
                    endCalendar.set(Calendar.MINUTE, 59);
                } else {
                    endCalendar.add(Calendar.MINUTE, 30);
                }
                endTime = getDateFormatter(EventDetailFragment.this).formatTime(endCalendar);
                endDate = getDateFormatter(EventDetailFragment.this).formatDate(endCalendar);
                endDateTime = endDate + " " + endTime;
                refreshOptions(EventDetailFragment.this);
                refreshRepeatState(EventDetailFragment.this);
            }
        };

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
         * Start-time picker variant that also refreshes the repeat state after updating the end.
         */
        private TimePickerDialog.OnTimeSetListener timeSetListener2 = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                startTime = hourOfDay + ":" + minute;
                startTime = getDateFormatter(EventDetailFragment.this).normalizeTime(startTime);
                startDateTime = startDate + " " + startTime;
                setStartTime(hourOfDay, minute);
                startDateText.setText(getDateFormatter(EventDetailFragment.this).formatDateWithPreference(startDate, getActivity()));
                startTimeText.setText(getDateFormatter(EventDetailFragment.this).formatTimePreference(startTime, getActivity()));
                showMessage(EventDetailFragment.this, repeatMode, repeatInterval);
                endCalendar.setTime(startCalendar.getTime());
                if (allDaySwitch.isChecked()) {
                    endCalendar.set(Calendar.HOUR_OF_DAY, 23);
                    endCalendar.set(Calendar.MINUTE, 59);
                } else {
                    endCalendar.add(Calendar.MINUTE, 30);
                }
                endTime = getDateFormatter(EventDetailFragment.this).formatTime(endCalendar);
                endDate = getDateFormatter(EventDetailFragment.this).formatDate(endCalendar);
                endDateTime = endDate + " " + endTime;
                refreshOptions(EventDetailFragment.this);
                refreshRepeatState(EventDetailFragment.this);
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
            // The no-argument Handler binds to the Looper of the thread constructing the fragment,
            // so messages are handled there.
            @Override
            public void handleMessage(Message msg) {
                // Any other message code is ignored.
                if (msg.what == 0) {
                    // Read once into a local so the null check and the dismiss see the same
                    // dialog.
                    Dialog dialog = activeDialog;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }
        };

        /**
         * Static forwarder to the instance method, passing value and both ints unchanged.
         */
        static void applyRepeatOption(EventDetailFragment fragment, String value, int first, int second) {
            fragment.updateRepeatOption(value, first, second);
        }

        // Lists every date from the start date through the following daySpan days
        private ArrayList buildDateList() {
            // The shared dateList is cleared and returned, so a list obtained from an earlier call
            // changes with each new call.
            dateList.clear();
            Calendar lastDay = formatter.parseDateTime(startDateTime);
            lastDay.add(Calendar.DAY_OF_MONTH, daySpan);
            Calendar day = formatter.parseDateTime(startDateTime);
            // The first entry is the full startDateTime string including its time; later entries
            // come from formatDate.
            dateList.add(startDateTime);
            // do-while always adds at least one day. With daySpan 2 and start day D the result is
            // start, D+1, D+2 (three entries). With daySpan 0 it is still start and D+1.
            do {
                day.add(Calendar.DAY_OF_MONTH, 1);
                String date = formatter.formatDate(day);
                dateList.add(date);
            } while (day.before(lastDay));
            return dateList;
        }

        /**
         * Static forwarder that passes value unchanged to fragment.deleteEvent.
         */
        static void updateEndValue(EventDetailFragment fragment, String value) {
            fragment.deleteEvent(value);
        }
}
