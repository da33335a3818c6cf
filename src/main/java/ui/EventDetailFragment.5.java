package ui;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;
import app.db.NoteDao;
import app.compose.NoteColorDialogFragment;
import app.helper.AppConstants;
import app.helper.DeviceHelper;
import app.helper.StringListener;
import app.helper.ThemeHelper;
import helper.UiHelper;
import app.helper.VoiceRecorder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import model.DrawingRecord;
import model.Note;
import model.VoiceFile;

/**
 * Editing screen for one note. It drives the options menu (reminder, colour, actions, save), the
 * date, time and repeat popups, and the view state restored on each resume.
 */
public class EventDetailFragment extends Fragment implements View.OnClickListener, StringListener, DrawListener {
  private String tempFilePath = null;
  private String voiceFileName;
  private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

  // View elements
  RemindNoteApp app;
  Note note;
  View rootView, dialogView;
  RelativeLayout container, reminderEndLayout, repeatCustomLayout, drawLayout, drawControlLayout,
          contentLayout, voiceControls;
  TextView emptyNoteText, categoryText, dateLabel, dateLabel2, repeatSummaryText, customRepeatLabel, contactLabel;
  LinearLayout noteListContainer, dateSection, reminderLayout;
  ScrollView scrollView;
  CheckBox plusListCheck, plusVoiceCheck, advRemCheckBox;
  RadioButton tillRadio;
  ListPopupWindow datePopup, dropdownPopup, timePopup;
  Chronometer playTimer;
  Switch reminderSwitch;
  ImageButton backButton, clearButton;

  SharedPreferences prefs;
  SharedPreferences defaultPreferences;
  FragmentManager fragmentManager;
  // Object reference
  UiHelper reminderHelper;
  DeviceHelper menuStyler;
  VoiceRecorder voiceRecorder;
  ThemeHelper noteStore;

  // Strings
  String originalRepeatType, previousSelection, notificationType;
  String currentTitle = null, noteColor = "white_note", photoFilePath;
  String dateTimeText, draftDate = null;

  boolean hasContact = false;
  boolean hasReminder = false, hasDrawing = false, drawingChanged = false, alarmEnabled = false, dateNeeded = false;
  int noteId, repeatInterval = 1;

  // Lists
  ArrayList listItems = new ArrayList(), listItems2, savedWeekdays = new ArrayList(), monthWeekIndexes = new ArrayList(),
          customDates = new ArrayList(), backupDateRanges = new ArrayList();
  List pendingItems = new ArrayList(), alarmList = new ArrayList();
  int lastRepeatCount = 0;
  Calendar calendar = Calendar.getInstance();
  DrawingRecord attachmentInfo;
  VoiceFile voiceFile;


  @Override
  public boolean onOptionsItemSelected(MenuItem i) {
    // Every menu action first releases the helpers and hides the soft keyboard, even when the
    // action then fails a check.
    releaseAdHelpers();
    InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    im.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    switch (i.getItemId()) {
      case R.id.add_reminder:
        String[] set = AppConstants.notificationPermission;
        // Only the first entry of notificationPermission is checked. Without it the reminder panel
        // stays hidden and a permission dialog with request code 1 is shown instead.
        int notPerm = ContextCompat.checkSelfPermission(getActivity(), set[0]);
        if (notPerm == PackageManager.PERMISSION_GRANTED) {
          reminderLayout.setVisibility(View.VISIBLE);
          repeatCustomLayout.setVisibility(View.GONE);
          reminderEndLayout.setVisibility(View.GONE);
          categoryText.setVisibility(View.VISIBLE);
          backButton.setVisibility(View.VISIBLE);
          // A non-null originalRepeatType means a repeat already exists, so its items are
          // reapplied and the repeat controls follow the switch.
          if (originalRepeatType != null) {
            applyReminders(listItems);
            setRepeatEnabled(reminderSwitch.isChecked());
          } else {
            dateLabel2.setVisibility(View.GONE);
            clearButton.setVisibility(View.GONE);
          }
          // With no reminder items yet, it defaults to an "On Date" reminder with the switch off
          // and marks that a date is required.
          if (listItems.size() == 0) {
            dateNeeded = true;
            startRepeatReminder("On Date");
            reminderSwitch.setChecked(false);
          } else {
            if (listItems.size() != 0) {
              alarmEnabled = false;
            }
          }
          hasReminder = true;
        } else {
          String message = getResources().getString(R.string.notification_perm_text, "POST NOTIFICATIONS");
          reminderHelper.showPermissionDialog(getActivity(), message, set, 1, false);
        }
        break;
      case R.id.add_note_color:
        NoteColorDialogFragment frag = new NoteColorDialogFragment();
        fragmentManager = getActivity().getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
          ft.remove(prev);
        }
        NoteColorDialogFragment dialog = NoteColorDialogFragment.newInstance();
        // The target fragment lets the colour dialog reach this fragment through
        // getTargetFragment.
        dialog.setTargetFragment(this, 0);
        dialog.show(fragmentManager, "dialog");
        break;
      case R.id.note_actions:
        if (app == null) {
          app = (RemindNoteApp) getActivity().getApplicationContext();
        }
        // The same menu item toggles the shared popup. The note colour is applied only when
        // opening it.
        ListPopupWindow p = app.getRepeatPopup();
        if (p != null) {
          if (p.isShowing()) {
            p.dismiss();
          } else {
            if (noteColor != null) {
              noteStore.getNoteColor(getActivity(), noteColor);
            }
            p.show();
          }
        }
        break;
      case R.id.save:
        // Playback is stopped before saving. A failure only shows a 3-second toast and the save
        // continues.
        try {
          voiceRecorder.stopPlayback();
        } catch (Exception e) {
          reminderHelper.showTimedToast(getActivity(), e.getMessage(), 3000l);
        }
        // With a reminder, save needs the permission, a time strictly after now and a passing
        // advance-reminder check. The till date is checked only when tillRadio is selected. Any
        // failed check leaves currentTitle set.
        if (hasReminder) {
          set = AppConstants.notificationPermission;
          notPerm = ContextCompat.checkSelfPermission(getActivity(), set[0]);
          if (notPerm == PackageManager.PERMISSION_GRANTED) {
            // A reminder time equal to now or already past is rejected with a 4-second toast.
            if (calendar.after(Calendar.getInstance())) {
              if (checkAdvanceReminder()) {
                if (tillRadio.isChecked()) {
                  if (checkValidTillDate()) {
                    showSaveDialog();
                    // Cleared after the dialog so onResume does not replay the title.
                    currentTitle = null;
                  }
                } else {
                  showSaveDialog();
                  currentTitle = null;
                }
              }

            } else {
              String message = getActivity().getResources().getString(R.string.rem_date_check);
              reminderHelper.showTimedToast(getActivity(), message, 4000l);
            }
          } else {
            String message = getResources().getString(R.string.notification_perm_text, "POST NOTIFICATIONS");
            reminderHelper.showPermissionDialog(getActivity(), message, set, 1, false);
          }

        } else {
          showSaveDialog();
          currentTitle = null;
        }
        break;

    }
    // Falls through to super for every item, handled or not.
    return super.onOptionsItemSelected(i);
  }

  @Override
  public void onPause() {
    super.onPause();
    // isAlive is checked because a dead ViewTreeObserver throws IllegalStateException. This
    // removal pairs with the add at the end of onResume.
    if (keyboardListener != null) {
      if (rootView.getViewTreeObserver().isAlive()) {
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
      }
    }
  }
  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    // make all menu item invisible
    for (int i = 0; i < menu.size(); i++) {
      menu.getItem(i).setVisible(false);
    }
    menuStyler.showMenuItems(menu);
    // Both branches set the same four items and differ only in the icon resources chosen.
    if (app.getAccountName().equals("DARK_MODE_TOOLBAR")) {
      menu.findItem(R.id.add_note_color).setIcon(2131230912);
      menu.findItem(R.id.note_actions).setIcon(2131230910);
      menu.findItem(R.id.add_reminder).setIcon(2131230891);
      menu.findItem(R.id.save).setIcon(2131230919);
    } else {
      menu.findItem(R.id.add_note_color).setIcon(2131230911);
      menu.findItem(R.id.note_actions).setIcon(2131230909);
      menu.findItem(R.id.add_reminder).setIcon(2131230890);
      menu.findItem(R.id.save).setIcon(2131230918);
    }
    menu.findItem(R.id.add_note_color).setVisible(true);
    menu.findItem(R.id.note_actions).setVisible(true);
    menu.findItem(R.id.add_reminder).setVisible(true);
    menu.findItem(R.id.save).setVisible(true);
  }

  @Override
  public void onResume() {
    super.onResume();
    if (app == null) {
      app = (RemindNoteApp) getActivity().getApplicationContext();
    }
    app.setVibrateEnabled(true);
    // onResult is replayed with the first non-null of currentTitle, then draftDate, then
    // noteColor.
    if (currentTitle != null) {
      onResult(currentTitle);
    } else if (draftDate != null) {
      onResult(draftDate);
    } else {
      onResult(noteColor);
    }
    // A failure to limit the popup height is ignored so the resume goes on.
    try {
      limitSpinnerHeight();
    } catch (Exception e) {
    }

    // The note is reloaded by noteId on every resume. If it is missing, the section visibility
    // below is left unchanged.
    note = new NoteDao(getActivity()).getNoteById(noteId);
    try {
      if (photoFilePath == null) {
        setTempImagePath();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Changes are tracked from this resume onward.
    drawingChanged = false;

    if (note != null) {
      // The list section stays if either listItems2 or pendingItems has entries. listItems2 must
      // be non-null here.
      if (!(listItems2.size() == 0) || pendingItems.size() != 0) {
        plusListCheck.setChecked(true);
      } else {
        dateSection.setVisibility(View.GONE);
        noteListContainer.setVisibility(View.GONE);
      }
      if (voiceFile != null) {
        plusVoiceCheck.setChecked(true);
      } else {
        // A checked box is only unchecked. The voice views are hidden directly only when it was
        // already unchecked.
        if (plusVoiceCheck.isChecked()) {
          plusVoiceCheck.setChecked(false);
        } else {
          contentLayout.setVisibility(View.GONE);
          voiceControls.setVisibility(View.GONE);
        }
      }
      if(hasDrawing) {
        drawControlLayout.setVisibility(View.VISIBLE);
        drawLayout.setVisibility(View.VISIBLE);
      } else {
        drawControlLayout.setVisibility(View.GONE);
        drawLayout.setVisibility(View.GONE);
      }
    }
    // Registered again here because onPause removed it.
    if (keyboardListener != null) {
      if (rootView.getViewTreeObserver().isAlive()) {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
      }
    }
  }

  @Override
  public void onStop() {
    // Open popups are dismissed so none outlive the stopped screen. Vibration is turned off,
    // mirroring onResume turning it on.
    releaseAdHelpers();
    if (datePopup != null) {
      if (datePopup.isShowing()) {
        datePopup.dismiss();
      }
    }
    if (timePopup != null) {
      if (timePopup.isShowing()) {
        timePopup.dismiss();
      }
    }
    if (dropdownPopup != null) {
      if (dropdownPopup.isShowing()) {
        dropdownPopup.dismiss();
      }
    }
    if (app == null) {
      app = (RemindNoteApp) getActivity().getApplicationContext();
    }
    app.setVibrateEnabled(false);
    super.onStop();
  }
  /**
   * The timer always stops. A failure to pause playback only shows a toast.
   */
  public void stopTimerAndSave() {
    playTimer.stop();
    try {
      voiceRecorder.pausePlayback();
    } catch (Exception e) {
      reminderHelper.showTimedToast(getActivity(), "Error accessing file", 3000l);
    }
  }


  /**
   * The localized label is compared against the fixed "Pick A Date" text. The picker opens on the
   * date parsed from dateTimeText. The popup is dismissed on either branch.
   */
  private class DateItemClickListener implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      String selection = parent.getItemAtPosition(position).toString();
      selection =reminderHelper.localizeDateLabel(getActivity(),selection);
      if (selection.equals("Pick A Date")) {
        Calendar cal = EventDetailFragment.getDateHelper(EventDetailFragment.this).parseCalendar(dateTimeText);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dpd =
                new DatePickerDialog(getActivity(), EventDetailFragment.getDateListener(EventDetailFragment.this), year, month, day);
        dpd.setOnCancelListener(EventDetailFragment.getRecordCancelListener(EventDetailFragment.this));
        dpd.setOnDismissListener(EventDetailFragment.getRecordDismissListener(EventDetailFragment.this));
        dpd.show();
      } else {
        EventDetailFragment.forwardRepeatSummary(EventDetailFragment.this, selection);
      }
      datePopup.dismiss();
    }
  }

  private class TimeItemClickListener implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      String selection = parent.getItemAtPosition(position).toString();
      selection =reminderHelper.localizeTime(getActivity(),selection);
      // The picker opens on the time parsed from dateTimeText.
      if (selection.equals("Pick A Time")) {
        Calendar cal = EventDetailFragment.getDateHelper(EventDetailFragment.this).parseCalendar(dateTimeText);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        defaultPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // The "time_format" preference picks 24-hour display and defaults to false, the 12-hour
        // clock.
        boolean is24Hour = defaultPreferences.getBoolean("time_format", false);
        TimePickerDialog tpd;
        if (is24Hour) {
          tpd =
                  new TimePickerDialog(getActivity(), EventDetailFragment.getTimeSetListener(EventDetailFragment.this), hour, min, true);
        } else {
          tpd =
                  new TimePickerDialog(getActivity(), EventDetailFragment.getTimeSetListener(EventDetailFragment.this), hour, min, false);
        }
        tpd.setOnCancelListener(EventDetailFragment.getPermissionCancelListener(EventDetailFragment.this));
        tpd.setOnDismissListener(EventDetailFragment.getPermissionDismissListener(EventDetailFragment.this));
        tpd.show();
      } else {
        EventDetailFragment.forwardClearSummary(EventDetailFragment.this, selection);
      }
      timePopup.dismiss();
    }
  }
  private class RepeatItemClickListener implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      String selection =
              reminderHelper.delocalizeInterval(getActivity(), parent.getItemAtPosition(position).toString());
      // Any choice except "Customize" is applied only when dateTimeText is set. The custom
      // weekday, month-week and date selections are cleared first so they do not mix with the
      // preset. "Every Two Weeks" takes its own path.
      if (selection.equals("Customize")) {
        EventDetailFragment.stopRecordingSafely(EventDetailFragment.this);
      } else {
        if (dateTimeText != null) {
          customRepeatLabel.setText("");
          customRepeatLabel.setVisibility(View.GONE);
          savedWeekdays.clear();
          monthWeekIndexes.clear();
          customDates.clear();
          if (selection.equals("Every Two Weeks")) {
            EventDetailFragment.forwardApplyRepeat(EventDetailFragment.this, selection, dateTimeText);
          } else {
            EventDetailFragment.applyNoteTextUpdate(EventDetailFragment.this, selection, dateTimeText);
          }
        }
      }
      // Dismissed even when nothing was applied.
      dropdownPopup.dismiss();
    }
  }

}
