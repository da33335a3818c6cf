package app.reminder.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import model.DrawingRecord;
import model.VoiceFile;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;

import app.helper.AppHelper;
import app.helper.DateFormatter;
import app.helper.StringListener;
import app.db.ContactDao;
import app.db.DrawingDao;
import app.db.NoteCategoryDao;
import app.db.NoteDao;
import app.db.PicDao;
import app.db.ReminderDao2;
import app.db.VoiceFileDao;
import app.notes.list.TodoListFragment;
import app.reminder.list.ReminderListFragment;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Edits an existing note. Saving writes the note first, then list items, voice file, reminders,
 * contact, picture and drawing in that order, and finally replaces content_frame with a list
 * fragment.
 */
public class NoteEditFragment extends Fragment implements View.OnClickListener,StringListener,ActionCallback {
    Switch reminderSwitch;
    int categoryId;
    Button saveButton;
    RemindNoteApp app;
    TextView recordStatusText;
    String createdOn;
    TextView detailsLabel;
    EditText listItemNameEdit;
    EditText detailsEdit;
    EditText contactNameEdit;
    EditText contactNumberEdit;
    EditText advRemPeriodEdit;
    ImageButton addButton;
    ImageView attachmentImage;
    String dateTimeText;
    EditText intervalEdit;
    ImageButton deleteButton;
    String repeatText;
    ImageButton clearButton;
    ImageButton dismissButton;
    RelativeLayout contentLayout;
    AdManagerAdView adView;
    RelativeLayout voiceControls;
    FrameLayout contentFrame;
    String endDate;
    String dateText;
    String timeText;
    String categoryName;
    private String voiceFileName;
    TextView dateLabel;
    private String pendingFileName;
    TextView timeLabel;
    private String recordedFileName;
    ImageButton alarmButton;
    Intent alarmIntent;
    ImageButton cameraButton;
    Chronometer recordTimer;
    ImageButton cropButton;
    LinearLayout reminderLayout;
    Chronometer playTimer;
    ImageView clearNameButton;
    VoiceFile savedVoiceFile;
    DrawingRecord drawingRecord;
    int recordingNotificationID;
    CheckBox detailsCheck;
    FragmentManager fragmentManager;
    CheckBox plusVoiceCheck;
    int noteId;
    ImageButton recordButton;
    LinearLayout dateSection;
    SharedPreferences prefs;
    RelativeLayout intervalLayout;
    int lastInterval;
    RelativeLayout container;
    private DateFormatter dateHelper;
    AppHelper reminderHelper;
    boolean hasContact = false;
    boolean hasReminder = false;
    boolean listEnabled = false;
    boolean hasVoice = false;
    boolean hasDrawing = false;
    boolean drawingChanged = false;
    boolean hasPhoto = false;
    int starred = 0;
    boolean existingReminder = false;
    boolean newReminder = false;
    String noteColor  = "white_note";
    int contactId = 0;
    int picId = 0;
    int drawingId = 0;
    int interval = 1;
    ArrayList reminderMaps = new ArrayList<>();
    Calendar calendar = Calendar.getInstance();
    List pendingItems = new ArrayList<>();
    private String tempFilePath = null;
    byte[] imageBytes = null;
    byte[] drawingBytes = null;
    byte[] drawingDataBytes = null;
    private DatePickerDialog.OnDateSetListener dateSetListener;
    private DialogInterface.OnCancelListener cancelListener;
    private DialogInterface.OnDismissListener dismissListener;

    // Static forwarders to private members, used from nested classes
    static void callResetViews(NoteEditFragment fragment) {
        fragment.resetViews();
    }

    static DatePickerDialog.OnDateSetListener getDateSetListener(NoteEditFragment fragment) {
        return fragment.dateSetListener;
    }

    static ArrayList callGetListItems(NoteEditFragment fragment) {
        return fragment.getListItems();
    }

    static ArrayList callGetRepeatOptions(NoteEditFragment fragment, View view, TextView textView) {
        return fragment.getRepeatOptions(view, textView);
    }

    static void callUpdateRepeatText(NoteEditFragment fragment) {
        fragment.updateRepeatText();
    }

    static DialogInterface.OnCancelListener getCancelListener(NoteEditFragment fragment) {
        return fragment.cancelListener;
    }

    static ArrayList callGetQuickDateOptions(NoteEditFragment fragment, View view, TextView textView) {
        return fragment.getQuickDateOptions(view, textView);
    }

    static DialogInterface.OnDismissListener getDismissListener(NoteEditFragment fragment) {
        return fragment.dismissListener;
    }

    static void callRefreshDisplay(NoteEditFragment fragment) {
        fragment.refreshDisplay();
    }

    /**
     * The drawing row is found by the noteId field, while the note id written comes from map.
     */
    private void saveDrawing(HashMap map,byte[] drawingBytes, byte[] dataBytes){
        HashMap<String,String> updateDrawing = new HashMap<>();
        updateDrawing.put("noteId", (String) map.get("noteId"));
        DrawingDao drawingDao = new DrawingDao(getActivity());
        int drawingId = drawingDao.getDrawingByNoteId(noteId).getId();
        updateDrawing.put("drawingId", String.valueOf(drawingId));
        drawingDao.updateDrawing(updateDrawing, drawingBytes, dataBytes);
    }

    /**
     * Color and starred come from fields rather than from map. The category id is looked up by
     * categoryName on every save and kept in categoryId.
     */
    private void saveNote(HashMap map){
        HashMap<String,String> save = new HashMap<>();
        save.put("noteId", (String) map.get("noteId"));
        save.put("noteName", (String) map.get("noteName"));
        save.put("noteDetails", (String) map.get("noteDetails"));
        save.put("createdOn", (String) map.get("createdOn"));
        save.put("lastModifiedOn", (String) map.get("lastModifiedOn"));
        save.put("noteColor", noteColor);
        save.put("starred", String.valueOf(starred));
        NoteCategoryDao categoryDao = new NoteCategoryDao(getActivity());
        categoryId = categoryDao.getCategoryIdByName(categoryName);
        save.put("note_cat_id_fk", String.valueOf(categoryId));
        NoteDao noteDao = new NoteDao(getActivity());
        noteDao.updateNote(save);
    }

    /**
     * The picture row is found by the noteId field, while the note id written comes from map.
     */
    private void savePicture(HashMap map,byte[] picBytes){
        HashMap<String,String> updatePic = new HashMap<>();
        updatePic.put("noteId", (String) map.get("noteId"));
        PicDao picDao = new PicDao(getActivity());
        int picId = picDao.getPicByNote(noteId).getId();
        updatePic.put("picId", String.valueOf(picId));
        picDao.updatePic(updatePic, picBytes);
    }

    /**
     * Updates the note's voice record when one exists and otherwise inserts one, so this path
     * keeps one record per note.
     */
    private void saveVoiceFile(HashMap map){
        HashMap<String,String> updateVoice = new HashMap<>();
        updateVoice.put("noteId", (String) map.get("noteId"));
        updateVoice.put("voiceFileName", voiceFileName);
        VoiceFileDao voiceDao = new VoiceFileDao(getActivity());
        VoiceFile voiceRecord = voiceDao.findByNoteId(noteId);
        if (voiceRecord!=null) {
            int voiceId = voiceRecord.getId();
            updateVoice.put("voiceFileId", String.valueOf(voiceId));
            voiceDao.update(updateVoice);
        }else{
            voiceDao.insert(updateVoice);
        }
    }

    private void showSaveDialog() {
        boolean hasListItems = hasFilledListItems();
        // The note counts as empty when the name is blank, the details are blank or unchecked,
        // there are no filled list items or lists are off, there is no voice or no recorded file,
        // and there is no reminder, photo, drawing or contact. In that case nothing is written and
        // only a toast appears.
        if ((listItemNameEdit.getText().toString().trim().equals(""))&&(detailsEdit.getText().toString().trim()
                .equals("") || !detailsCheck.isChecked())&& (!hasListItems || !listEnabled) &&
                (!hasVoice || recordedFileName==null) &&
                        !hasReminder && !hasPhoto && !hasDrawing && !hasContact) {
            String emptyShorty = getActivity().getResources().getString(R.string.empty_note_discarded);
            reminderHelper.showTimedToast(getActivity(), emptyShorty, 3000L);
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.update)
                    .setMessage(R.string.alert_quest)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            final String backupFileName;
                            String pendingFilePlus;
                            String deleteVoiceFilePlus;
                            final String uniqueVoiceFilePlus;
                            // drawingChanged is set when a new pending recording replaces an
                            // earlier voice file. The voice branch below uses this flag to decide
                            // whether files are replaced, and the cancel button resets it.
                            if (getPendingFileName(NoteEditFragment.this) != null && getPreviousVoiceFile(NoteEditFragment.this) != null){
                                drawingChanged = true;
                            }
                            // Unchecked details are also cleared from the view, so the screen
                            // matches the empty details saved below.
                            if (!detailsCheck.isChecked()) {
                                detailsEdit.setText("");
                            }
                            // The modification time is taken once, when OK is pressed.
                            String lastModifiedOn = getDateHelper(NoteEditFragment.this).nowIsoDateTime();
                            try {
                                HashMap<String, String> map = new HashMap<>();
                                map.put("noteId", String.valueOf(noteId));
                                map.put("noteName", listItemNameEdit.getText().toString());
                                if (detailsCheck.isChecked()){
                                    map.put("noteDetails", detailsEdit.getText().toString());
                                }else{
                                    map.put("noteDetails", "");
                                }
                                map.put("createdOn", createdOn);
                                map.put("lastModifiedOn", lastModifiedOn);
                                map.put("noteColor", noteColor);
                                map.put("contactName", contactNameEdit.getText().toString());
                                map.put("contactNumber", contactNumberEdit.getText().toString());
                                // Child rows use the same note id as their foreign key.
                                map.put("note_id_fk", String.valueOf(noteId));
                                updateNote(NoteEditFragment.this, map);
                                // With lists enabled, all items are deleted and then re-inserted,
                                // so a list with no filled items is left empty. With lists off,
                                // existing items are deleted only when pendingItems holds some.
                                if (listEnabled){
                                    deleteListItems(NoteEditFragment.this, noteId);
                                    if (hasListItems){
                                        insertListItems(NoteEditFragment.this, map);
                                    }
                                }
                                else if (!listEnabled){
                                    if(pendingItems.size()!=0) {
                                        deleteListItems(NoteEditFragment.this, noteId);
                                    }
                                }
                                if (hasVoice) {
                                    if (drawingChanged) {
                                        String voiceFilePlus = String.valueOf(getActivity().getExternalFilesDir("RemindNote/VoiceNote"))
                                                + File.separator + getRecordedFileName(NoteEditFragment.this);
                                        File voiceFile = new File(voiceFilePlus);
                                        if (voiceFile.exists()) {
                                            voiceFile.delete();
                                        }
                                        deleteVoiceFileRecord(NoteEditFragment.this, noteId);
                                        if (getPendingFileName(NoteEditFragment.this) != null) {
                                            if (getPreviousVoiceFile(NoteEditFragment.this) != null) {
                                                deleteVoiceFilePlus = String.valueOf(getActivity().getExternalFilesDir("RemindNote/VoiceNote"))
                                                        + File.separator + getPreviousVoiceFile(NoteEditFragment.this);
                                                File deleteVoiceFile = new File(deleteVoiceFilePlus);
                                                if (deleteVoiceFile.exists()) {
                                                    deleteVoiceFile.delete();
                                                }
                                            }
                                            pendingFilePlus = String.valueOf(getActivity().getExternalFilesDir("RemindNote/VoiceNote"))
                                                    + File.separator + getPendingFileName(NoteEditFragment.this);
                                            File pendingFile = new File(pendingFilePlus);
                                            // Every "Temp" in the pending name is removed to form
                                            // the saved name, so "noteTemp_7.3gp" becomes
                                            // "note_7.3gp". The field takes the final name before
                                            // the record is saved.
                                            String uniqueVoiceFileName = getPendingFileName(NoteEditFragment.this).replace("Temp", "");
                                            uniqueVoiceFilePlus = String.valueOf(getActivity().getExternalFilesDir("RemindNote/VoiceNote"))
                                                    + File.separator + uniqueVoiceFileName;
                                            File uniqueVoiceFile = new File(uniqueVoiceFilePlus);
                                            setVoiceFileName(NoteEditFragment.this, uniqueVoiceFileName);
                                            if (pendingFile.exists()) {
                                                pendingFile.renameTo(uniqueVoiceFile);
                                            }
                                            // The pending name is cleared before the record is
                                            // written. Once it is written, the
                                            // "RECORDED_FILE_NOT_SAVED" preference is set to
                                            // "NOFILE", marking that no recording is left unsaved.
                                            setPendingFileName(NoteEditFragment.this, null);
                                            saveNewVoiceFile(NoteEditFragment.this, map);
                                            prefs = getActivity().getApplicationContext().getSharedPreferences("apphelper", 0);
                                            SharedPreferences.Editor edit = prefs.edit();
                                            edit.putString("RECORDED_FILE_NOT_SAVED", "NOFILE");
                                            edit.commit();
                                        }
                                        drawingChanged = false;
                                    } else if (getRecordedFileName(NoteEditFragment.this) != null) {
                                        saveExistingVoiceFile(NoteEditFragment.this, map);
                                        prefs = getActivity().getApplicationContext().getSharedPreferences("apphelper", 0);
                                        SharedPreferences.Editor edit = prefs.edit();
                                        edit.putString("RECORDED_FILE_NOT_SAVED", "NOFILE");
                                        edit.commit();
                                    } else {
                                        reminderHelper.showTimedToast(getActivity(), "You have not recorded any voice note", 3000L);
                                    }
                                }else{
                                    // With voice turned off, the stored record and the earlier
                                    // file are removed. Any file recorded in this session is also
                                    // deleted from disk.
                                    if (savedVoiceFile != null) {
                                        deleteVoiceFileRecord(NoteEditFragment.this, noteId);
                                        if (getPreviousVoiceFile(NoteEditFragment.this) != null) {
                                            deleteVoiceFilePlus = String.valueOf(getActivity().getExternalFilesDir("RemindNote/VoiceNote"))
                                                    + File.separator + getPreviousVoiceFile(NoteEditFragment.this);
                                            File deleteVoiceFile = new File(deleteVoiceFilePlus);
                                            if (deleteVoiceFile.exists()) {
                                                deleteVoiceFile.delete();
                                            }
                                        }
                                    }
                                    if (getRecordedFileName(NoteEditFragment.this) != null) {
                                        deleteVoiceFilePlus = String.valueOf(getActivity().getExternalFilesDir("RemindNote/VoiceNote"))
                                                + File.separator + getRecordedFileName(NoteEditFragment.this);
                                        File deleteVoiceFile = new File(deleteVoiceFilePlus);
                                        if (deleteVoiceFile.exists()) {
                                            deleteVoiceFile.delete();
                                        }
                                    }
                                }
                                // Branches are tested in order, so newReminder wins over
                                // existingReminder. Each later branch cancels the reminders in
                                // reminderMaps before deleting their rows, and each map must hold
                                // an Integer under "reminderId".
                                if (hasReminder && newReminder) {
                                    saveReminder(NoteEditFragment.this, map);
                                }else if (hasReminder && !existingReminder){
                                    ReminderDao2 reminderDao2 = new ReminderDao2(getActivity());
                                    if (reminderMaps.size()!=0){
                                        for (int i = 0; i < reminderMaps.size(); i++) {
                                            int reminder_id_fk = (Integer) ((HashMap) reminderMaps.get(i)).get("reminderId");
                                            cancelReminder(NoteEditFragment.this, (HashMap) reminderMaps.get(i));
                                            reminderDao2.deleteAllForReminder(reminder_id_fk);
                                        }
                                    }
                                    saveReminder(NoteEditFragment.this, map);
                                }
                                else if (!hasReminder && existingReminder){
                                    ReminderDao2 reminderDao2 = new ReminderDao2(getActivity());
                                    if (reminderMaps.size()!=0){
                                        for (int i = 0; i < reminderMaps.size(); i++) {
                                            int reminder_id_fk = (Integer) ((HashMap) reminderMaps.get(i)).get("reminderId");
                                            cancelReminder(NoteEditFragment.this, (HashMap) reminderMaps.get(i));
                                            reminderDao2.deleteAllForReminder(reminder_id_fk);
                                        }
                                    }
                                }
                                else if (hasReminder && existingReminder){
                                    ReminderDao2 reminderDao2 = new ReminderDao2(getActivity());
                                    if (reminderMaps.size()!=0){
                                        for (int i = 0; i < reminderMaps.size(); i++) {
                                            int reminder_id_fk = (Integer) ((HashMap) reminderMaps.get(i)).get("reminderId");
                                            cancelReminder(NoteEditFragment.this, (HashMap) reminderMaps.get(i));
                                            reminderDao2.deleteAllForReminder(reminder_id_fk);
                                        }
                                    }
                                }
                                // An id of 0 means no row is stored yet, so a new one is inserted.
                                // With the attachment turned off, delete is called with the
                                // current id, which may be 0. The picture and drawing below follow
                                // the same rule.
                                ContactDao contactDao = new ContactDao(getActivity());
                                if (hasContact) {
                                    if (contactId == 0) {
                                        insertContact(NoteEditFragment.this, map);
                                    } else {
                                        updateContact(NoteEditFragment.this, map);
                                    }
                                } else {
                                    contactDao.deleteContact(contactId);
                                }
                                PicDao picDao = new PicDao(getActivity());
                                if (hasPhoto) {
                                    if (picId == 0) {
                                        insertPicture(NoteEditFragment.this, map, imageBytes);
                                    } else {
                                        updatePicture(NoteEditFragment.this, map, imageBytes);
                                    }
                                } else {
                                    picDao.deletePic(picId);
                                }
                                DrawingDao drawingDao = new DrawingDao(getActivity());
                                if (hasDrawing) {
                                    if (drawingId == 0) {
                                        insertDrawing(NoteEditFragment.this, map, drawingBytes, drawingDataBytes);
                                    } else {
                                        updateDrawing(NoteEditFragment.this, map, drawingBytes, drawingDataBytes);
                                    }
                                } else {
                                    drawingDao.deleteDrawing(drawingId);
                                }
                                // Without app, backupFileName is empty and never "List", so the
                                // to-do list branch is skipped.
                                if (app!=null){
                                    backupFileName = app.getBackupFileName();
                                }else{
                                    backupFileName = "";
                                }
                                // The return to the to-do list happens once, because the marker is
                                // cleared before switching. Otherwise the reminder list or notes
                                // list is shown, and the matching navigation item is checked.
                                if(backupFileName!=null && backupFileName.equals("List") && hasListItems) {
                                    fragmentManager = getActivity().getFragmentManager();
                                    app.setBackupFileName(null);
                                    Fragment fragment = new TodoListFragment();
                                    fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
                                    reminderHelper.setNavCheckedItem(getActivity(),R.id.nav_todo_list);
                                }
                                else if(hasReminder){
                                    Fragment remindersFragment = new ReminderListFragment();
                                    fragmentManager = getActivity().getFragmentManager();
                                    fragmentManager.beginTransaction().replace(R.id.content_frame, remindersFragment).commit();
                                    reminderHelper.setNavCheckedItem(getActivity(),R.id.nav_scheduled);
                                }
                                else {
                                    fragmentManager = getActivity().getFragmentManager();
                                    Fragment fragment = new NotesFragment();
                                    fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
                                    reminderHelper.setNavCheckedItem(getActivity(),R.id.nav_notes);
                                }
                                app.setListViewMode(false);
                                app.setVibrateEnabled(false);
                                String cardUpdatedShorty = getActivity().getResources().getString(R.string.note_updated);
                                reminderHelper.showTimedToast(getActivity(), cardUpdatedShorty, 3000L);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new
                            DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Cancelling makes the note views visible again and clears
                                    // drawingChanged, so a later save does not treat the voice
                                    // file as replaced.
                                    if (drawingChanged) {
                                        contentLayout.setVisibility(View.VISIBLE);
                                        voiceControls.setVisibility(View.VISIBLE);
                                        recordStatusText.setVisibility(View.VISIBLE);
                                        detailsLabel.setVisibility(View.VISIBLE);
                                        drawingChanged = false;
                                    }
                                    dialog.dismiss();
                                }
                            });
            AlertDialog dialog = alert.create();
            dialog.show();
            // Styling runs after show() because an AlertDialog builds its views only when it is
            // shown.
            reminderHelper.styleDialog(dialog,getActivity(),true);
        }
    }

    private void setQuickReminder(String selectedItem) {
        // Get the current date and time
        Calendar calendar = Calendar.getInstance();
        // Seconds and milliseconds are zeroed so the comparison with calendarFuture below works by
        // whole minutes.
        calendar.set(Calendar.SECOND, 0); calendar.set(Calendar.MILLISECOND, 0);

        // Labels are matched as exact English strings. Any other value leaves the date and time
        // unchanged and only refreshes the repeat text.
        switch (selectedItem) {
            case "Today":
                int month = calendar.get(Calendar.MONTH);
                int year = calendar.get(Calendar.YEAR);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                int hourNow = this.calendar.get(Calendar.HOUR_OF_DAY);
                int minuteNow = this.calendar.get(Calendar.MINUTE);
                Calendar calendarFuture = Calendar.getInstance();
                calendarFuture.set(Calendar.HOUR_OF_DAY,hourNow); calendarFuture.set(Calendar.MINUTE,minuteNow);
                calendarFuture.set(Calendar.SECOND,0); calendarFuture.set(Calendar.MILLISECOND,0);
                // This branch runs only when the time held in the calendar field is at or before
                // the current minute. Both sides have seconds and milliseconds zeroed, so a time
                // equal to now counts as past. A time still ahead is kept, and only the date moves
                // to today.
                if (calendarFuture.equals(calendar) || calendarFuture.before(calendar)) {
                    int hour;
                    // Before 23:00 the reminder moves to the next full hour. For example, now
                    // 14:37 gives hour 15 and minute 0, so timeText is "15:0" until normalizeTime
                    // runs below.
                    if (hourOfDay < 23) {
                        calendar.add(Calendar.HOUR_OF_DAY, 1);
                        hour = calendar.get(Calendar.HOUR_OF_DAY);
                        calendar.set(Calendar.MINUTE,0); calendar.set(Calendar.SECOND,0); calendar.set(Calendar.MILLISECOND,0);
                        minute = calendar.get(Calendar.MINUTE);
                        timeText = hour + ":" + minute;
                    } else {
                        // In the last hour of the day the hour stays at 23 so the date does not
                        // roll over. The minute becomes 59 when the set minute is not past the
                        // current one; otherwise the set minute is kept. For example, set 23:10 at
                        // 23:40 gives 23:59, and set 10:50 at 23:40 gives 23:50.
                        if (minuteNow <= minute) {
                            calendar.set(Calendar.MINUTE, 0);
                            calendar.add(Calendar.MINUTE, 59);
                        } else {
                            calendar.set(Calendar.MINUTE, 0);
                            calendar.add(Calendar.MINUTE, minuteNow);
                        }
                        calendar.set(Calendar.SECOND, 0); calendar.set(Calendar.MILLISECOND, 0);
                        hour = calendar.get(Calendar.HOUR_OF_DAY); minute = calendar.get(Calendar.MINUTE);
                        timeText = hour + ":" + minute;
                    }
                    setTime(hour, minute);
                }
                setDate(year,month,day);
                // Calendar months are zero-based, so month 2 is written as "3" before
                // formatIsoDate.
                dateText = year + "-" + (month + 1) + "-" + day;
                dateText = dateHelper.formatIsoDate(dateText);
                timeText = dateHelper.normalizeTime(timeText);
                dateTimeText = dateText + " " + timeText;
                refreshDisplay();
                break;
            case "Tomorrow":
                // The remaining options keep the existing timeText and only move the date. Adding
                // to DAY_OF_YEAR rolls over month and year ends.
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                month = calendar.get(Calendar.MONTH);
                year = calendar.get(Calendar.YEAR);
                day = calendar.get(Calendar.DAY_OF_MONTH);
                setDate(year,month,day);
                dateText = year + "-" + (month + 1) + "-" + day;
                dateText = dateHelper.formatIsoDate(dateText);
                dateTimeText = dateText + " " + timeText;
                refreshDisplay();
                break;
            case "Next Week on Same Day":
                // Add 7 days for next week
                calendar.add(Calendar.DAY_OF_YEAR, 7);
                month = calendar.get(Calendar.MONTH);
                year = calendar.get(Calendar.YEAR);
                day = calendar.get(Calendar.DAY_OF_MONTH);
                setDate(year,month,day);
                dateText = year + "-" + (month + 1) + "-" + day;
                dateText = dateHelper.formatIsoDate(dateText);
                dateTimeText = dateText + " " + timeText;
                refreshDisplay();
                break;
            case "Next Month on Same Date":
                // Add 1 month
                calendar.add(Calendar.MONTH, 1);
                month = calendar.get(Calendar.MONTH);
                year = calendar.get(Calendar.YEAR);
                day = calendar.get(Calendar.DAY_OF_MONTH);
                setDate(year,month,day);
                dateText = year + "-" + (month + 1) + "-" + day;
                dateText = dateHelper.formatIsoDate(dateText);
                dateTimeText = dateText + " " + timeText;
                refreshDisplay();
                break;
            default:
                break;
        }
        updateRepeatText();
    }

}
