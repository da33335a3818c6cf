package app.calendar.event;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;

import app.helper.AppConstants;
import app.helper.AppHelper;
import helper.DateFormatter;
import app.helper.DeviceHelper;
import app.helper.ThemeHelper;
import model.EventModel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EventEditFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener {
    TextView startDateText;
    TextView startTimeText;
    TextView endDateText;
    LinearLayout alarmLayout;
    String accountEmail;
    RelativeLayout relativeLayout;
    RemindNoteApp app;
    AppHelper dialogHelper;
    String startDate;
    String startTime;
    String computedEndDate;
    private DateFormatter formatter;
    String startDateTime;
    private ThemeHelper styler;
    AdManagerAdView adView;
    String endDateTime;
    private DeviceHelper deviceHelper;
    CalendarRepository eventRepository;
    Switch repeatSwitch;
    View contentView;
    ArrayList freqItems;
    TextView endTimeText;
    TextView alarmText;
    TextView addNotificationText;
    LinearLayout customDateLayout;
    TextView allDayAddNotificationText;
    LinearLayout inviteeRowsLayout;
    TextView attachmentText;
    LinearLayout collabRowsLayout;
    TextView customDateLabel;
    TextView inviteeStatusText;
    TextView emailIdView;
    String defaultChoice = "One";
    List inviteeViews = new ArrayList<>();
    int repeatInterval2 = 1;
    Calendar startCalendar = Calendar.getInstance();
    String repeatMode = "On Date";
    String endLabel = null;
    ArrayList monthDayRepeats = new ArrayList<>();
    EventModel calendarInfo;
    private DatePickerDialog.OnDateSetListener dateSetListener;
    private DialogInterface.OnCancelListener cancelListener2;
    private Handler handler;

    private void showConfirmDialog(String title) {
        String eventTitle = "";
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        // Recurring-scope choices are offered only when the repeat switch is on and the signed-in
        // account owns the event. In every other case a plain confirm dialog runs the action on
        // "All".
        if (repeatSwitch.isChecked() && accountEmail.equals(calendarInfo.getOwnerAccount())) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contentView = inflater.inflate(R.layout.edit_delete_dialog, null, false);
            // Both calendar permissions must be granted before the scope dialog is built. If
            // either is missing, the permission dialog is shown instead with request code 1, and
            // nothing is edited or deleted.
            if (ContextCompat.checkSelfPermission(getActivity(), AppConstants.calendarPermissions[0]) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(getActivity(), AppConstants.calendarPermissions[1]) == PackageManager.PERMISSION_GRANTED) {
                RadioButton radioEn = (RadioButton) contentView.findViewById(R.id.rbThisEvent);
                RadioButton radioEn2 = (RadioButton) contentView.findViewById(R.id.rbThisAndFollowingEvents);
                RadioButton radioEn3 = (RadioButton) contentView.findViewById(R.id.rbAllEvents);
                TextView tvMessage = (TextView) contentView.findViewById(R.id.tvMessage);
                // A repeat flag of 1 makes all three scopes selectable. Any other value leaves
                // only "All" enabled and preselected, and replaces the message with the
                // one-time-event text.
                if (calendarInfo.getRepeatFlag() == 1) {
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
                // Only "Edit" and "Delete" give the dialog a heading. The same two strings decide
                // which action the Proceed button runs.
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
                // Falls back to a bold version of the view's current typeface when the app has no
                // custom font.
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
                        // Each scope is passed on as "This", "FromNow" or "All". editEvent and
                        // deleteEvent receive exactly these strings, so they must match what those
                        // methods expect.
                        if (radioEn.isChecked()) {
                            // Sound is turned off before any of the three actions runs.
                            app.setSoundEnabled(false);
                            defaultChoice = "This";
                            if (title.equals("Edit")) {
                                editEvent(EventEditFragment.this, defaultChoice);
                            } else if (title.equals("Delete")) {
                                deleteEvent(EventEditFragment.this, defaultChoice);
                            }
                        } else if (radioEn2.isChecked()) {
                            app.setSoundEnabled(false);
                            defaultChoice = "FromNow";
                            if (title.equals("Edit")) {
                                editEvent(EventEditFragment.this, defaultChoice);
                            } else if (title.equals("Delete")) {
                                deleteEvent(EventEditFragment.this, defaultChoice);
                            }
                        } else if (radioEn3.isChecked()) {
                            app.setSoundEnabled(false);
                            defaultChoice = "All";
                            if (title.equals("Edit")) {
                                editEvent(EventEditFragment.this, defaultChoice);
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
                // Styling runs after show(), because AlertDialog creates its title and button
                // views only when it is shown.
                dialogHelper.styleDialog(alert, getActivity(), true);
            } else {
                String message = getResources().getString(R.string.need_perm_text, "READ CALENDAR , WRITE to CALENDAR");
                dialogHelper.showPermissionDialog(getActivity(), message, AppConstants.calendarPermissions, 1, false);
            }
        } else {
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
                    // Sound is turned off here as well, matching the scope dialog.
                    app.setSoundEnabled(false);
                    if (title.equals("Edit")) {
                        editEvent(EventEditFragment.this, "All");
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
     * Package-level accessors like this one let other classes in the package reach private fields
     * and methods without widening their visibility.
     */
    static DatePickerDialog.OnDateSetListener dateSetListenerOf(EventEditFragment fragment) {
        return fragment.dateSetListener;
    }

    static DateFormatter formatterOf(EventEditFragment fragment) {
        return fragment.formatter;
    }

    static Handler handlerOf(EventEditFragment fragment) {
        return fragment.handler;
    }

    /**
     * Mode strings are matched case-sensitively, and a null mode throws NullPointerException from
     * the switch. An unknown mode leaves repeatMode unchanged, but the summary is still refreshed.
     */
    private void setFrequency(String mode, String repeat) {
        switch (mode) {
            case "Hourly":
                repeatMode = "Hourly";
                // Every repeating mode reuses the current repeatInterval2, which starts at 1.
                // Changing the mode never resets the interval.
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
            // "On Date" does not use the repeat label. Instead it shows the start date-time,
            // formatted in local time, in customDateLabel.
            case "On Date": {
                repeatMode = "On Date";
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
        updateSummary();
    }

    static ThemeHelper stylerOf(EventEditFragment fragment) {
        return fragment.styler;
    }

    /**
     * Builds the "nth weekday of month" label from the dialog's checkboxes and checks the radio
     * button for the start date's weekday.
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
        // The first-occurrence box is always forced on, so the list always has at least one entry,
        // and the comma search below always finds one.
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
        // Cuts off the trailing comma. For example, "Header\nfirst , " becomes "Header\nfirst "
        // and then "Header\nfirst  - ". The weekday is appended after that, e.g. " Monday".
        int lastIndex = monthly.lastIndexOf(",");
        String monthly2 = (lastIndex != -1 ? monthly.substring(0, lastIndex) : "") + " - ";
        // Field 7 is Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7 for Saturday. Exactly
        // one of these branches matches.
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
     * Checks only the start date's weekday box and lists only that day. The other boxes are not
     * cleared here.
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
            // Each day is followed by " ,", and the trailing separator is kept. For a Monday start
            // the label reads the header, a newline, and " Monday ,".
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
     * The list and the layout are cleared together so the tracked invitee views stay in step with
     * what is displayed.
     */
    private void clearSelections() {
        inviteeViews.clear();
        inviteeRowsLayout.removeAllViews();
    }

    static void requestAllDayUpdate(EventEditFragment fragment) {
        fragment.updateAllDayViews();
    }
}
