package app.reminder.ui;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;

import app.db.NoteListItemDao;
import app.db.ReminderDao2;
import app.db.ReminderIntervalDao;
import app.helper.DateFormatter;
import app.helper.DeviceHelper;
import app.helper.PermissionGroups;
import app.helper.StringListener;
import app.helper.UiHelper;
import app.model.ChecklistItem;
import app.model.DrawingRecord;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Edit screen for one note and its reminders. It builds checklist rows, the attachment popup and
 * the reminder maps that are saved from this screen. The widget fields below are shared by every
 * checklist row.
 */
public class NoteEditFragment extends Fragment implements View.OnClickListener, StringListener, DrawListener {

    ImageButton ibAttachSpeechDictationNoteList;
    int reminderIntervalId;
    LinearLayout llSaveNoteList;
    RemindNoteApp remindNoteApp;
    Toolbar editReminderToolbar;
    String noteTitle;
    ArrayList categoryList;
    View dialogView;
    CheckBox deselectBox2;
    ImageView ivAttachedImage;
    String dateTimeText;
    EditText NoteListText;
    ListPopupWindow attachmentPopup;
    ImageButton ibAttachmentOptions;
    String repeatType;
    ImageButton ibSaveChanges;
    String reminderStatus;
    ImageButton ibCancelEditNoteContainer;
    String reminderDate;
    ImageButton ibSetPeriod;
    String reminderTime;
    ArrayList noteListItems;
    ImageButton ibDeleteEditReminder;
    String themeName;
    View rowView;
    ImageButton ibClearContact;
    String repeatType2;
    RelativeLayout rlEditReminderNoteListItems;
    TextView tvEditReminderNoteName;
    String selectedDate;
    String repeatEndDate;
    ImageButton ibManageDeleteNoteList;
    Chronometer chronometerDisplay;
    DrawingRecord drawingRecord;
    Spinner spinnerCategory;
    RelativeLayout rlVoiceNoteContainer;
    CheckBox cbPlusMinusList;
    CheckBox cbPlusMinusSingle;
    LinearLayout llDisplayContact;
    int noteId;
    Uri photoURI;
    String imageFilePath;
    File photoFile;
    RelativeLayout rlEditReminderContainer;
    private DateFormatter dateHelper;
    ImageButton ibDeleteNoteListName;
    UiHelper reminderHelper;
    String attachedImagePath = null;
    boolean contactPicked = false;
    int reminderIntervalXPeriod = 1;
    int noteAttachTypeId = 1;
    ArrayList noteListEntries = new ArrayList<>();
    ArrayList reminderEntries = new ArrayList<>();
    int selectedDayswithinWeek = 0;
    int selectedDayInMonth = 0;
    Calendar calendar = Calendar.getInstance();
    int advanceMinutes = 0;
    ArrayList selectedDaysList = new ArrayList<>();
    ArrayList dateList = new ArrayList<>();
    List<View> pendingItems = new ArrayList<>();
    List selectedAlarmList = new ArrayList<>();
    List selectedListItems = new ArrayList<>();
    private String selectedVoiceNoteFilePath = null;

    private void populateNoteList(ArrayList listItems) {

        // Drops the current rows before rebuilding them from listItems, so calling this again does
        // not add duplicate rows. pendingItems is left as it is.
        llSaveNoteList.removeAllViewsInLayout();

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < listItems.size(); i++) {

            // Inflated without a parent, then added to the layout at the end of the loop, after
            // all of its listeners are set.
            final View addView = inflater.inflate(R.layout.note_list_row_item_adapter, null);

            deselectBox2 = addView.findViewById(R.id.cbSelectNoteListItem);
            NoteListText = addView.findViewById(R.id.etNoteListListItemName);
            ibDeleteNoteListName = addView.findViewById(R.id.ibRemoveNoteListItem);
            ibAttachSpeechDictationNoteList = addView.findViewById(R.id.ibSpeakNoteListItem);

            // themeName must be set before this runs, because a null value throws here. Only the
            // dark toolbar theme swaps the row icons; every other value keeps the icons from the
            // layout.
            if (themeName.equals("DARK_MODE_TOOLBAR")) {

                ibAttachSpeechDictationNoteList.setImageResource(2131231134);
                ibDeleteNoteListName.setImageResource(2131231040);
            }
            String item = ((ChecklistItem) listItems.get(i)).getText();

            boolean isChecked = ((ChecklistItem) listItems.get(i)).isChecked();

            deselectBox2.setChecked(isChecked);
            NoteListText.setText(item);

            if (deselectBox2.isChecked()) {

                NoteListText.setPaintFlags(NoteListText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            } else if (!deselectBox2.isChecked()) {
                // Clears every paint flag on the text, not just strike-through.
                NoteListText.setPaintFlags(0);
            }

            // pendingItems holds the live row views in display order. The delete handler removes a
            // row from both pendingItems and the layout so the two stay in step.
            pendingItems.add(addView);


            ibDeleteNoteListName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pendingItems.remove(addView);
                    llSaveNoteList.removeView(addView);
                    // Removing the last row also unchecks the list toggle.
                    if (pendingItems.size() == 0) {
                        cbPlusMinusList.setChecked(false);
                    }
                }
            });

            ibAttachSpeechDictationNoteList.setOnClickListener((v) -> {
                // Records which row the dictated text belongs to. It must be set before
                // forwarding, because all rows share this one field.
                rowView = addView;
                forwardRepeatLabel(NoteEditFragment.this, "noteListItemName");
            });

            deselectBox2.setOnClickListener((v) -> {
                // The shared fields may still point at the most recently inflated row, so they are
                // re-pointed at this row before its strike-through is toggled.
                deselectBox2 = addView.findViewById(R.id.cbSelectNoteListItem);
                NoteListText = addView.findViewById(R.id.etNoteListListItemName);
                ibDeleteNoteListName = addView.findViewById(R.id.ibRemoveNoteListItem);
                ibAttachSpeechDictationNoteList = addView.findViewById(R.id.ibSpeakNoteListItem);
                if (deselectBox2.isChecked()) {
                    NoteListText.setPaintFlags(NoteListText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else if (!deselectBox2.isChecked()) {
                    NoteListText.setPaintFlags(0);
                }
            });

            llSaveNoteList.addView(addView);
        }

    }

    /**
     * Static entry point that takes the fragment explicitly and forwards to buildReminderMaps.
     */
    static void applyOneTimeReminder(NoteEditFragment noteEditFragment, HashMap map) {
        noteEditFragment.buildReminderMaps(map);
    }

    /**
     * Builds a reminder for an explicit date string. Every value in the map is stored as a String.
     */
    private HashMap buildReminderWithDate(String date, int categoryId) {
        String theDate = date;

        int maxReminderId2 = new ReminderDao2(getActivity()).getMaxReminderId();
        // The new id is one above getMaxReminderId, so 41 gives 42. The same number is reused as
        // the notification id.
        int reminderId = maxReminderId2 + 1;

        HashMap rem = new HashMap<>();
        rem.put("reminderId", String.valueOf(reminderId));
        rem.put("reminderDateTime", theDate);
        rem.put("reminderStatus", reminderStatus);
        // The next run time starts out equal to the first run time.
        rem.put("nextReminderDateTime", theDate);

        rem.put("reminderMeTill", repeatType2);

        rem.put("notificationId", String.valueOf(reminderId));

        ReminderIntervalDao reminderIntervalDao = new ReminderIntervalDao(getActivity());
        // Also overwrites the reminderIntervalId field as a side effect. The same happens in every
        // builder below.
        reminderIntervalId = reminderIntervalDao.getIdByInterval(repeatType);

        rem.put("reminder_interval_id_fk", String.valueOf(reminderIntervalId));

        rem.put("reminderIntervalXPeriod", String.valueOf(reminderIntervalXPeriod));

        rem.put("reminder_type_id_fk", String.valueOf(categoryId));

        // This builder stores the weekday count here. The weekday builders store the chosen day,
        // and the one-time and interval builders store 0.
        rem.put("reminder_type_extra_value", String.valueOf(selectedDayswithinWeek));

        rem.put("inAdvRemMinutes", String.valueOf(advanceMinutes));

        return rem;
    }

    /**
     * Static entry point that forwards to showVoiceNote.
     */
    static void applyRepeatText(NoteEditFragment noteEditFragment, String voicenoteStatus, String selectedVoiceNoteFilePath) {

        noteEditFragment.showVoiceNote(voicenoteStatus, selectedVoiceNoteFilePath);
    }

    // reminder on the n-th given weekday, counted from the current reminder date
    private HashMap buildDatedReminder(int selectedDay, int weekNumber, int categoryId) {
        Calendar startCalendar = dateHelper.parseDateTime(dateTimeText);
        // The result depends on repeatType as well as the weekday and week number.
        String newDate = reminderHelper.nextNthWeekdayOccurrence(selectedDay, weekNumber, startCalendar, repeatType);

        int maxReminderId2 = new ReminderDao2(getActivity()).getMaxReminderId();
        int reminderId = maxReminderId2 + 1;

        HashMap rem = new HashMap<>();
        rem.put("reminderId", String.valueOf(reminderId));
        rem.put("reminderDateTime", newDate);
        rem.put("reminderStatus", reminderStatus);
        rem.put("nextReminderDateTime", newDate);
        rem.put("reminderMeTill", repeatType2);
        rem.put("notificationId", String.valueOf(reminderId));

        ReminderIntervalDao reminderIntervalDao = new ReminderIntervalDao(getActivity());
        reminderIntervalId = reminderIntervalDao.getIdByInterval(repeatType);

        rem.put("reminder_interval_id_fk", String.valueOf(reminderIntervalId));
        rem.put("reminderIntervalXPeriod", String.valueOf(reminderIntervalXPeriod));
        rem.put("reminder_type_id_fk", String.valueOf(categoryId));
        rem.put("reminder_type_extra_value", String.valueOf(selectedDay));
        rem.put("inAdvRemMinutes", String.valueOf(advanceMinutes));

        return rem;
    }

    private void showAttachmentMenu() {

        // The order of these labels sets the popup order. Both icon arrays below must list their
        // icons in the same order.
        String imagecaptuePopupmenuName = getString(R.string.capture_image);
        String imagePopupmenuName = getString(R.string.pick_image);
        String DrawingPopupmenu = getString(R.string.add_drawing);
        String addcontactPopupName = getString(R.string.add_contact);
        String[] attachOptions = new String[]{imagecaptuePopupmenuName, imagePopupmenuName, DrawingPopupmenu, addcontactPopupName};

        // Looked up lazily so the menu still works if these fields were not set earlier.
        if (remindNoteApp == null) {
            remindNoteApp = (RemindNoteApp) getActivity().getApplicationContext();
        }
        if (reminderHelper == null) {
            reminderHelper = new UiHelper(getActivity());
        }

        // The icon set is picked by comparing getAccountName with the dark toolbar key. The labels
        // are the same in both branches.
        if (remindNoteApp.getAccountName().equals("DARK_MODE_TOOLBAR")) {
            int[] icons = {2131230974, 2131230914, 2131231021, 2131231315};

            reminderHelper.showSecondaryPopup(getActivity(), editReminderToolbar, icons, attachOptions);
        } else {
            int[] icons = {2131230973, 2131230913, 2131231020, 2131231314};
            reminderHelper.showSecondaryPopup(getActivity(), editReminderToolbar, icons, attachOptions);
        }
    }

    /**
     * Static entry point that forwards to saveVoiceNote.
     */
    static void applyReminderMap2(NoteEditFragment noteEditFragment, HashMap map) {
        noteEditFragment.saveVoiceNote(map);
    }

    /**
     * Reminder on the next given weekday after dateTimeText, stepped by repeatType.
     */
    private HashMap buildRepeatingReminder(int selectedDay, int categoryId) {
        UiHelper helper = reminderHelper;
        String originalDateTime = dateTimeText;
        String repeatEvery = repeatType;

        String newDate = helper.nextOccurrenceOnWeekday(selectedDay, originalDateTime, repeatEvery);

        int maxReminderId2 = new ReminderDao2(getActivity()).getMaxReminderId();
        int reminderId = maxReminderId2 + 1;

        HashMap rem = new HashMap<>();
        rem.put("reminderId", String.valueOf(reminderId));
        rem.put("reminderDateTime", newDate);
        rem.put("reminderStatus", reminderStatus);
        rem.put("nextReminderDateTime", newDate);
        rem.put("reminderMeTill", repeatType2);
        rem.put("notificationId", String.valueOf(reminderId));

        ReminderIntervalDao reminderIntervalDao = new ReminderIntervalDao(getActivity());
        reminderIntervalId = reminderIntervalDao.getIdByInterval(repeatType);

        rem.put("reminder_interval_id_fk", String.valueOf(reminderIntervalId));
        rem.put("reminderIntervalXPeriod", String.valueOf(reminderIntervalXPeriod));
        rem.put("reminder_type_id_fk", String.valueOf(categoryId));
        rem.put("reminder_type_extra_value", String.valueOf(selectedDay));
        rem.put("inAdvRemMinutes", String.valueOf(advanceMinutes));

        return rem;
    }

    private void setupAttachmentPopup() {
        attachmentPopup = remindNoteApp.getAttachmentPopup();
        // The choice is matched on the label text, not on the position. These labels must match
        // the strings built in showAttachmentMenu.
        attachmentPopup.setOnItemClickListener((parent, view, position, id) -> {
            TextView tvActionItem = view.findViewById(R.id.tvActionItemText);
            String selectedAction = tvActionItem.getText().toString();
            if (tvActionItem.getId() == R.id.tvActionItemText) {
                if (selectedAction.equals(getString(R.string.capture_image))) {
                    String[] cameraPermissions = PermissionGroups.CAMERA_PERMISSIONS;
                    // Only the first permission in each group is checked before launching.
                    if (ContextCompat.checkSelfPermission(getActivity(), cameraPermissions[0]) == PackageManager.PERMISSION_GRANTED) {
                        reminderHelper.hideKeyboard(getActivity());
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The temp image path is created once and then reused.
                        if (imageFilePath == null) {
                            prepareTempImagePath(this);
                        }
                        photoFile = new File(imageFilePath);
                        // The authority is the package name plus ".provider". It must match the
                        // FileProvider authority the app declares, or getUriForFile throws.
                        photoURI = FileProvider.getUriForFile(getActivity(),
                                getActivity().getApplicationContext().getPackageName() + ".provider",
                                photoFile);
                        // Write access is granted to the package com.android.camera alone. The
                        // intent itself carries only read permission.
                        getActivity().grantUriPermission("com.android.camera", photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        remindNoteApp.setLaunchingExternalActivity(true);
                        // Request codes: 0 is camera capture, 1 is contact pick, 2 is gallery
                        // pick. Result handling must use the same codes.
                        startActivityForResult(intent, 0);
                    } else {
                        String message = getResources().getString(R.string.need_perm_text, "CAMERA");
                        // Shows a permission dialog with request code 1, the same number as the
                        // contact pick request.
                        reminderHelper.showPermissionDialog(getActivity(), message, cameraPermissions, 1, false);
                    }
                } else if (selectedAction.equals(getString(R.string.pick_image))) {
                    reminderHelper.hideKeyboard(getActivity());
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    if (imageFilePath == null) {
                        prepareTempImagePath(this);
                    }
                    intent.setType("image/*");
                    remindNoteApp.setLaunchingExternalActivity(true);
                    // A chooser is shown so the user picks the gallery app. The result comes back
                    // under request code 2.
                    startActivityForResult(Intent.createChooser(intent, "Select Image"), 2);
                } else if (selectedAction.equals(getString(R.string.add_contact))) {
                    String[] contactPermissions = PermissionGroups.CONTACTS_PERMISSIONS;
                    if (ContextCompat.checkSelfPermission(getActivity(), contactPermissions[0]) == PackageManager.PERMISSION_GRANTED) {
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        remindNoteApp.setLaunchingExternalActivity(true);
                        // The contact views are shown and contactPicked is set before the picker
                        // returns, including when the user backs out of it.
                        llDisplayContact.setVisibility(View.VISIBLE);
                        ibClearContact.setVisibility(View.VISIBLE);
                        contactPicked = true;
                        startActivityForResult(intent, 1);
                    } else {
                        String message = getResources().getString(R.string.need_perm_text, "ACCESS CONTACTS");
                        reminderHelper.showPermissionDialog(getActivity(), message, contactPermissions, 1, false);
                    }
                } else if (selectedAction.equals(getString(R.string.add_drawing))) {
                    openDrawingEditor(this);
                }
            }
            // The popup closes after any item is tapped, including when a permission is missing.
            attachmentPopup.dismiss();
        });
    }

    /**
     * Static entry point that forwards to scheduleReminderAlarm.
     */
    static void scheduleAlarm(NoteEditFragment noteEditFragment, HashMap map) {
        noteEditFragment.scheduleReminderAlarm(map);
    }

    /**
     * Single reminder at dateTimeText. The extra value is always 0.
     */
    private HashMap buildOneTimeReminder(int categoryId) {
        int maxReminderId2 = new ReminderDao2(getActivity()).getMaxReminderId();
        int reminderId = maxReminderId2 + 1;

        HashMap rem = new HashMap<>();
        rem.put("reminderId", String.valueOf(reminderId));
        rem.put("reminderDateTime", dateTimeText);
        rem.put("reminderStatus", reminderStatus);
        rem.put("nextReminderDateTime", dateTimeText);
        rem.put("reminderMeTill", repeatType2);
        rem.put("notificationId", String.valueOf(reminderId));

        ReminderIntervalDao reminderIntervalDao = new ReminderIntervalDao(getActivity());
        reminderIntervalId = reminderIntervalDao.getIdByInterval(repeatType);

        rem.put("reminder_interval_id_fk", String.valueOf(reminderIntervalId));
        rem.put("reminderIntervalXPeriod", String.valueOf(reminderIntervalXPeriod));
        rem.put("reminder_type_id_fk", String.valueOf(categoryId));
        rem.put("reminder_type_extra_value", String.valueOf(0));
        rem.put("inAdvRemMinutes", String.valueOf(advanceMinutes));

        return rem;
    }

    /**
     * Caps the category dropdown height. If reflection fails at any point, the spinner keeps its
     * default height.
     */
    private void limitSpinnerHeight() {
        // Three fifths of the screen height, so a 2000 px screen gives a 1200 px cap.
        int maxWeightEightyPercent = DeviceHelper.screenHeight * 3 / 5;
        try {

            Field popup;
            boolean isClassAssignable;

            // The private popup field has to be read from the class that declares it, so the
            // AppCompat and platform spinners use different lookups.
            if (spinnerCategory.getClass().getName().contains(
                    "AppCompatSpinner")) {
                //androidx spinner
                popup = AppCompatSpinner.class.getDeclaredField("mPopup");
                isClassAssignable = true;
            } else {
                //android spinner
                popup = Spinner.class.getDeclaredField("mPopup");
                isClassAssignable = false;
            }

            // 5 dp plus 35 dp for each category, converted to px. For example, 10 categories give
            // 355 dp, which is used unless it exceeds the screen cap.
            int dpMeasures = 5 + (categoryList.size() * 35);
            dpMeasures = reminderHelper.dpToPx(dpMeasures);

            int heightWeight = Math.min(maxWeightEightyPercent, dpMeasures);
            if (popup != null) {
                popup.setAccessible(true);

                if (isClassAssignable) {
                    androidx.appcompat.widget.ListPopupWindow popupWindow = (androidx.appcompat.widget.ListPopupWindow) popup.get(spinnerCategory);
                    popupWindow.setHeight(heightWeight);
                    // Modal, so touches outside close the dropdown rather than passing through to
                    // the views behind it.
                    popupWindow.setModal(true);
                } else {
                    ListPopupWindow popupWindow = (ListPopupWindow) popup.get(spinnerCategory);
                    popupWindow.setHeight(heightWeight);
                    popupWindow.setModal(true);
                }
            }
        } catch (NoClassDefFoundError | Exception e) {
            // silently fail...
        }
    }

    /**
     * Static entry point that returns checkValidTillDate.
     */
    static boolean checkPendingChanges(NoteEditFragment noteEditFragment) {

       return noteEditFragment.checkValidTillDate();
    }

    /**
     * Interval reminder starting at dateTimeText. It has the same fields as the one-time builder,
     * and the type is told apart by categoryId and the interval id.
     */
    private HashMap buildIntervalReminder(int categoryId) {
        int maxReminderId2 = new ReminderDao2(getActivity()).getMaxReminderId();
        int reminderId = maxReminderId2 + 1;

        HashMap rem = new HashMap<>();
        rem.put("reminderId", String.valueOf(reminderId));
        rem.put("reminderDateTime", dateTimeText);
        rem.put("reminderStatus", reminderStatus);
        rem.put("nextReminderDateTime", dateTimeText);
        rem.put("reminderMeTill", repeatType2);
        rem.put("notificationId", String.valueOf(reminderId));

        ReminderIntervalDao reminderIntervalDao = new ReminderIntervalDao(getActivity());
        reminderIntervalId = reminderIntervalDao.getIdByInterval(repeatType);

        rem.put("reminder_interval_id_fk", String.valueOf(reminderIntervalId));
        rem.put("reminderIntervalXPeriod", String.valueOf(reminderIntervalXPeriod));
        rem.put("reminder_type_id_fk", String.valueOf(categoryId));
        rem.put("reminder_type_extra_value", String.valueOf(0));
        rem.put("inAdvRemMinutes", String.valueOf(advanceMinutes));

        return rem;
    }

    private void setTempImagePath() {
        // Fixed file name, so each new capture overwrites the previous temp image.
        String AbsolutePath = getActivity().getExternalFilesDir("RemindNote/Temp").getAbsolutePath() + File.separator + "temp_note.jpeg";
        imageFilePath = AbsolutePath;
    }

    /**
     * Static entry point that forwards to the instance resetVoiceViews.
     */
    static void resetVoiceViews(NoteEditFragment noteEditFragment) {
        noteEditFragment.resetVoiceViews();
    }

    /**
     * Appends one empty checklist row and focuses its text field.
     */
    private void addNoteListRow() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View addView = inflater.inflate(R.layout.note_list_row_item_adapter, null);
        deselectBox2 = addView.findViewById(R.id.cbSelectNoteListItem);
        NoteListText = addView.findViewById(R.id.etNoteListListItemName);
        ibDeleteNoteListName = addView.findViewById(R.id.ibRemoveNoteListItem);
        ibAttachSpeechDictationNoteList = addView.findViewById(R.id.ibSpeakNoteListItem);

        if (themeName.equals("DARK_MODE_TOOLBAR")) {

            ibAttachSpeechDictationNoteList.setImageResource(2131231134);
            ibDeleteNoteListName.setImageResource(2131231040);
        }

        pendingItems.add(addView);

        // Unlike the rows built in populateNoteList, this delete handler leaves the list toggle
        // unchanged.
        ibDeleteNoteListName.setOnClickListener((v) -> {
            pendingItems.remove(addView);
            llSaveNoteList.removeView(addView);
        });

        ibAttachSpeechDictationNoteList.setOnClickListener((v) -> {
            rowView = addView;
            forwardRepeatLabel(this, "noteListItemName");
        });

        deselectBox2.setOnClickListener((v) -> {
            deselectBox2 = addView.findViewById(R.id.cbSelectNoteListItem);
            NoteListText = addView.findViewById(R.id.etNoteListListItemName);
            ibDeleteNoteListName = addView.findViewById(R.id.ibRemoveNoteListItem);
            ibAttachSpeechDictationNoteList = addView.findViewById(R.id.ibSpeakNoteListItem);
            if (deselectBox2.isChecked()) {
                NoteListText.setPaintFlags(NoteListText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else if (!deselectBox2.isChecked()) {
                NoteListText.setPaintFlags(0);
            }
        });

        llSaveNoteList.addView(addView);

        // NoteListText now points at the new row, so focus lands in the row just added.
        NoteListText.requestFocus();


    }

    /**
     * The summary shows the start date, the selectedDayswithinWeek value and the end date.
     */
    private void updateSelectedDaysText() {
        ((TextView) dialogView.findViewById(R.id.tvSelectedDays))
                .setText(getString(R.string.dr_selected_days_text, dateHelper.formatDate(selectedDate, getActivity()),
                        Integer.valueOf(selectedDayswithinWeek), dateHelper.formatEndDate(repeatEndDate, getActivity())));
        dateList.clear();
        // The date list is recomputed every time the summary changes so the two always agree.
        dateList = buildDateList();
    }

    /**
     * Static entry point that forwards to populateNoteList.
     */
    static void populateNoteListWith(NoteEditFragment noteEditFragment, ArrayList listItems) {
        noteEditFragment.populateNoteList(listItems);
    }

    /**
     * Only the checklist items stored under this id are deleted.
     */
    private void cancelReminder(int reminderId) {

        NoteListItemDao repeatingNoteListsreminder = new NoteListItemDao(getActivity());
        repeatingNoteListsreminder.deleteItemsForNote(reminderId);

    }

    private void setupDayCheckBoxes() {
        CheckBox cbSun = (CheckBox) dialogView.findViewById(R.id.cbSun);
        CheckBox cbMon = (CheckBox) dialogView.findViewById(R.id.cbMon);
        CheckBox cbTue = (CheckBox) dialogView.findViewById(R.id.cbTue);
        CheckBox cbWed = (CheckBox) dialogView.findViewById(R.id.cbWed);
        CheckBox cbThu = (CheckBox) dialogView.findViewById(R.id.cbThu);
        CheckBox cbFri = (CheckBox) dialogView.findViewById(R.id.cbFri);
        CheckBox cbSat = (CheckBox) dialogView.findViewById(R.id.cbSat);
        TextView tvSelectedDays = (TextView) dialogView.findViewById(R.id.tvSelectedDays);

        // Every day box rebuilds the whole selection from the dialog, so the order in which boxes
        // are toggled does not matter.
        cbSun.setOnClickListener((v) -> {
            selectedDaysList = buildReminderRows(this, dialogView, tvSelectedDays);
        });
        cbMon.setOnClickListener((v) -> {
            selectedDaysList = buildReminderRows(this, dialogView, tvSelectedDays);
        });
        cbTue.setOnClickListener((v) -> {
            selectedDaysList = buildReminderRows(this, dialogView, tvSelectedDays);
        });
        cbWed.setOnClickListener((v) -> {
            selectedDaysList = buildReminderRows(this, dialogView, tvSelectedDays);
        });
        cbThu.setOnClickListener((v) -> {
            selectedDaysList = buildReminderRows(this, dialogView, tvSelectedDays);
        });
        cbFri.setOnClickListener((v) -> {
            selectedDaysList = buildReminderRows(this, dialogView, tvSelectedDays);
        });
        cbSat.setOnClickListener((v) -> {
            selectedDaysList = buildReminderRows(this, dialogView, tvSelectedDays);
        });
    }

}
