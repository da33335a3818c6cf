/*
 * Shows one note and everything attached to it: its reminders, checklist, contact, picture,
 * drawing and voice recording. It also runs the toolbar actions on that note, such as archive,
 * restore, delete, copy, share, mark completed and sharing the reminder as a calendar event.
 * onCreate reads the note id. onCreateView binds the views and calls loadNoteOrShowUnavailable,
 * which fills shared fields through loadNote and bindRepeatInfo (reminders, checkItems, voiceNote,
 * imageBytes, drawingBitmap, repeatInterval, reminderTime). onResume then draws the checklist and
 * collaboration block and prepares a MediaPlayer, which onStop releases. Collaboration runs
 * syncCalendarEvents, shareToCalendar, showCollaborateDialog, then buildNoteRecord and
 * setRepeatParams before CalendarSyncHelper.applyEventChange, so the reminder fields must already
 * be loaded.
 */
package app.reminder.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.archived.ArchivedFragment;
import app.calendar.event.CalendarSyncHelper;
import app.db.ActionTrackerDao;
import app.db.ContactDao;
import app.db.DrawingDao;
import app.db.NoteCategoryDao;
import app.db.NoteDao;
import app.db.NoteListItemDao;
import app.db.PicDao;
import app.db.ReminderDao2;
import app.db.ReminderIntervalDao;
import app.db.ReminderDao3;
import app.db.SharedEventDao;
import app.db.VoiceFileDao;
import app.filebrowser.FileListDialog;
import app.compose.GreetingSmsFragment;
import app.helper.AppConstants;
import app.helper.AppHelper;
import app.helper.DateFormatter;
import app.helper.DeviceHelper;
import app.helper.StringListener;
import app.helper.ThemeHelper;
import app.reminder.list.ReminderListFragment;
import app.reminder.list.ReminderStatusDialog;
import app.deleted.DeletedNotesFragment;

import model.Attendee;
import model.Category;
import model.ChecklistItem;
import model.ContactInfo;
import model.DrawingRecord;
import model.EventModel;
import model.NoteImage;
import model.RecurrenceRule;
import model.Note;
import model.Reminder;
import model.Reminder2;
import model.SharedEvent;
import model.VoiceFile;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own click listener for the three audio buttons and the collaborate icon, dispatched
 * by view id in onClick. As a StringListener it receives a theme color name in onResult, which
 * loadNote and onResume also call directly to repaint the screen. Almost all state lives in
 * package-private fields that loading methods fill and listeners read later, so the order
 * loadNote, setClickListeners, onResume matters when changing anything here.
 */
public class NoteViewFragment extends Fragment implements View.OnClickListener, StringListener {

    TextView voiceCheckView,todayReminderView,lastModifiedView, reminderStatusView, remindDateView,
    advReminderView, noteNameView, noteDetailsView, contactNameLabel, contactNameView, contactNumberView,
    categoryView, noteIdView, collaboratorsView, eventSharedView;

    ImageView categoryImageView, intervalImageView, noteImageView, drawingImageView, alarmImageView, voiceAlertView;

    RemindNoteApp app;

    RelativeLayout voicePlayLayout, collaborationLayout;

    private GoogleSignInAccount signInAccount;

    LinearLayout remindersLayout, contactsLayout, noteListLayout;

    SharedPreferences prefs;

    FrameLayout bottomAdLayout, contentFrame;

    private AdManagerAdView adView;

    AdManagerAdView bottomAdView;

    ScrollView noteScrollView;

    Bitmap drawingBitmap;

    CheckBox listItemCheckBox;
    TextView listItemNameView;
    Button exportImageButton, exportDrawingButton, showExplorerButton,
            showDrawingFolderButton;


    AppHelper helper;

    /**
     * Checklist rows for the note, replaced in loadNote by NoteListItemDao's list and read back as
     * ChecklistItem casts everywhere. It starts as an empty list so onResume, buildShareText and
     * buildNoteRecord see zero items rather than null if the note never loads.
     */
    ArrayList checkItems = new ArrayList();

    ProgressDialog progressDialog;

    /**
     * reminders holds the note's Reminder2 rows as sorted by ReminderDao3 and is set in loadNote.
     * onPrepareOptionsMenu, buildShareText and most menu actions branch on its size, so it must be
     * loaded first. statusRecords is filled only when the status report button is tapped and is
     * then handed to the status dialog.
     */
    ArrayList statusRecords, reminders;

    /**
     * Absolute path of the voice recording, rebuilt from voiceFileName by voiceNotePath. stopAudio
     * and the completion listener re-prepare the player from this path after each stop or finish.
     */
    String voiceFilePath = null;
    /**
     * True after a stop or a finished playback. updateSeekBar reads the player position only while
     * it is false, and playAudio sets it back to false.
     */
    private boolean paused;
    /**
     * Created in onResume when the recording file exists and released and nulled in onStop. Each
     * audio method checks it for null before use.
     */
    private MediaPlayer player;

    /**
     * seekHandler carries the repeating seek-bar update. handler posts the delayed status dialog.
     * Both are created in the constructor, so they use the looper of the thread that builds the
     * fragment.
     */
    Handler seekHandler;
    Runnable seekRunnable;

    Note note;
    /**
     * noteId comes from the fragment arguments. starred is 1 for a starred note and 0 otherwise.
     * repeatType is the first reminder's type id: 1 takes the simple description path and 2 to 5
     * get custom texts and rules. onDateFlag becomes the calendar event's recurring flag in
     * buildNoteRecord.
     */
    int noteId, starred, repeatType, onDateFlag;
    ArrayList repeatDays;
    long repeatEndMillis;
    /**
     * repeatMode holds the first reminder's till value: Forever, Onetime, or date text that
     * bindRepeatInfo parses into repeatEndMillis. repeatInterval is the interval name, compared
     * against On Date, Hourly and Every Two Weeks. themeName starts as white_note and is the
     * fallback color whenever the note has none.
     */
    String repeatMode, repeatInterval,noteColor,intervalUnit=null,themeName = "white_note",reminderStatus,categoryName;

    /**
     * repeatEvery is the interval multiplier from the first reminder, 1 until loaded, and becomes
     * the calendar rule's interval. repeatDay is the reminder's type extra value, used as the
     * month in the type 4 rule.
     */
    int repeatDay, repeatEvery;

    View rootView, calendarDialogView;

    /**
     * Created fresh on each menu action. After a copy it tells the archived or deleted list which
     * kind of note was copied.
     */
    Bundle statusBundle;

    SeekBar audioSeekBar;

    FragmentManager fragmentManager;

    /**
     * Minutes-before values for the calendar event's alarms. Each collaboration resets it to a
     * single 0 and may add the typed advance. buildNoteRecord turns each entry into a Reminder.
     */
    ArrayList reminderAdvances;
    /**
     * Lower-cased emails taken from the invitee rows when Collaborate is pressed. buildNoteRecord
     * makes one Attendee per entry, and deleteCalendarEvent clears it when the linked calendar
     * entry is gone.
     */
    ArrayList collaboratorEmails;

    ImageButton playButton, stopButton, pauseButton;

    private ImageButton placeCallButton;

    ImageButton greetButton, starButton, statusReportButton;

    /**
     * Next reminder time parsed in bindRepeatInfo. buildNoteRecord uses it as the event start, so
     * a note without reminders cannot reach that code with a value here.
     */
    Calendar reminderTime;

    /**
     * imageBytes is the stored picture. drawingBytes is the drawing layer and drawingData its
     * background layer; the two are overlaid when both exist. The export, view and share actions
     * read these fields, not the database.
     */
    byte[] imageBytes, drawingBytes, drawingData;

    /**
     * Emails collected while the collaborate dialog is open. It is recreated empty each time the
     * dialog is built, and the remove buttons on invitee rows take entries out of it.
     */
    ArrayList inviteeEmails;

    Calendar nowCalendar = Calendar.getInstance();

    /**
     * inviteeRows holds the invitee row views of the open dialog. The Collaborate button reads
     * their visible text, not inviteeEmails, to decide who is invited.
     */
    List rowViews = new ArrayList(),inviteeRows;

    Handler handler;

    /**
     * Copied into the calendar event as its attendee-data and alarm flags. buildNoteRecord sets
     * each to 1 when attendees or alarm entries exist.
     */
    int hasEmails=0, hasAdvance=0;

    /**
     * JPEG written to the temp folder for sharing or mailing. onActivityResult deletes it for
     * request codes 0 and 2, after the share chooser or the mail app returns.
     */
    private File tempImageFile;

    private String voiceFileName;

    TextView imageViewText, drawViewText;

    Toolbar toolbar;
    ThemeHelper themeHelper;

    DeviceHelper menuHelper;

    String lastModifiedDate, remindDateString;

    String themeMode;

    CalendarSyncHelper calendarSync;

    LinearLayout inviteeLayout;

    ImageView collaborateIcon;

    private DateFormatter dateFormatter;

    /**
     * Recurrence details (interval, by-day or monthly rule, month days) that setRepeatParams fills
     * and applyEventChange receives.
     */
    RecurrenceRule reminderConfig;

    /**
     * voiceAlert mirrors the dialog's alert switch when Collaborate is pressed. calendarUnlinked
     * is raised by deleteCalendarEvent when a linked calendar entry no longer exists, and the
     * collaborate icon handler lowers it after showing the unlinked alert.
     */
    boolean voiceAlert = true, calendarUnlinked=false;

    /**
     * The fragment framework recreates fragments through this constructor, so it must stay public
     * and take no arguments. Everything set here is a default that the load methods overwrite.
     */
    public NoteViewFragment() {
        // Required empty public constructor
        seekHandler = new Handler();
        handler = new Handler();
        collaboratorEmails = new ArrayList();
        reminderConfig = new RecurrenceRule();
        reminderAdvances = new ArrayList();
        inviteeRows = new ArrayList<>();
        repeatDays = new ArrayList<>();
        repeatEvery = 1;
        paused = false;

        hasEmails = 0;
        hasAdvance = 0;
        onDateFlag = 0;
        repeatDay = 0;
        repeatEndMillis = 0;
    }

    /**
     * Builds the helpers that every later method uses and reads the note id. getArguments must be
     * non-null because the bundle is used directly. Bundle.getInt returns 0 for a missing key, and
     * that id is then looked up like any other.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        calendarSync = new CalendarSyncHelper(getActivity());
        app = (RemindNoteApp) getActivity().getApplicationContext();
        helper = new AppHelper(getActivity());
        menuHelper = new DeviceHelper(getActivity());
        themeHelper = new ThemeHelper(getActivity());
        dateFormatter = new DateFormatter(getActivity());
        // Without this call the framework does not route onPrepareOptionsMenu and
        // onOptionsItemSelected to this fragment, and none of the note actions appear.
        setHasOptionsMenu(true);

        Bundle bundle = getArguments();
        noteId = bundle.getInt("noteId");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /**
     * Inflates the layout, binds every view field, applies saved text sizes and dark icons, and
     * hides the optional sections before loading the note. loadNote and onResume show those
     * sections again only when their data exists, so a note without a contact or collaborators
     * keeps them hidden.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_notes_rem_view, container, false);

        adView = (AdManagerAdView) rootView.findViewById(R.id.adRectView);

        // The toolbar, content_frame and the bottom ad views belong to the host activity, not to
        // this layout. onResult recolors them to the note's color, so they change for the whole
        // screen while this fragment is shown.
        toolbar = (Toolbar) getActivity().findViewById(R.id.appToolbar);
        toolbar.setTitle(getActivity().getResources().getString(R.string.view_page_title));


        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        // A stored size of 0 means no custom size, and the layout's own text size is kept for that
        // view.
        int prefCustomNoteTitleSize = prefs.getInt("prefCustomNoteTitleSize", 0);

        int prefCustomNoteDetailSize = prefs.getInt("prefCustomNoteDetailSize", 0);

        contentFrame = (FrameLayout) getActivity().findViewById(R.id.content_frame);

        bottomAdLayout = (FrameLayout) getActivity().findViewById(R.id.fl_ad_bottom);

        noteScrollView = (ScrollView) rootView.findViewById(R.id.svNoteView);

        bottomAdView = (AdManagerAdView) getActivity().findViewById(R.id.adBottomView);

        if (app == null) {
            app = (RemindNoteApp) getActivity().getApplicationContext();
        }

        // loadAd looks up the ad view in rootView, so it can only run after inflation.
        loadAd();


        signInAccount = app.getSignInAccount();

        audioSeekBar = (SeekBar) rootView.findViewById(R.id.sbAudio);

        audioSeekBar.setVisibility(View.GONE);

        remindersLayout = (LinearLayout) rootView.findViewById(R.id.llRemindersLayout);

        noteListLayout = (LinearLayout) rootView.findViewById(R.id.notelistitem_rows_layout);

        contactsLayout = (LinearLayout) rootView.findViewById(R.id.contactsLayout);

        voicePlayLayout = (RelativeLayout) rootView.findViewById(R.id.voicePlayLayout);

        collaborationLayout = (RelativeLayout) rootView.findViewById(R.id.rlCollaboration);

        collaboratorsView = (TextView) rootView.findViewById(R.id.tvCollaborators);

        eventSharedView = (TextView) rootView.findViewById(R.id.tvEventSharedText);

        collaborateIcon = (ImageView) rootView.findViewById(R.id.ivCollaborate);

        playButton = (ImageButton) rootView.findViewById(R.id.ibAudioPlay);

        stopButton = (ImageButton) rootView.findViewById(R.id.ibAudioStop);

        pauseButton = (ImageButton) rootView.findViewById(R.id.ibAudioPause);

        noteIdView = (TextView) rootView.findViewById(R.id.tvNoteId);

        noteNameView = (TextView) rootView.findViewById(R.id.tvNoteName);

        noteDetailsView = (TextView) rootView.findViewById(R.id.tvNoteDetails);

        if (prefCustomNoteTitleSize != 0) {
            noteNameView.setTextSize(prefCustomNoteTitleSize);
        }

        if (prefCustomNoteDetailSize != 0) {
            noteDetailsView.setTextSize(prefCustomNoteDetailSize);
        }

        voiceCheckView = (TextView) rootView.findViewById(R.id.tvVoiceNoteCheck);

        reminderStatusView = (TextView) rootView.findViewById(R.id.tvReminderStatus);

        todayReminderView = (TextView) rootView.findViewById(R.id.tvTodayReminder);

        lastModifiedView = (TextView) rootView.findViewById(R.id.tvLastModifiedDate);

        placeCallButton = (ImageButton) rootView.findViewById(R.id.ibPlaceCall);

        categoryView = (TextView) rootView.findViewById(R.id.tvNoteCategory);

        categoryImageView = (ImageView) rootView.findViewById(R.id.ivCatImage);

        intervalImageView = (ImageView) rootView.findViewById(R.id.ivIntervalImage);

        imageViewText = (TextView) rootView.findViewById(R.id.tvImageViewText);

        drawViewText = (TextView) rootView.findViewById(R.id.tvDrawViewText);

        noteImageView = (ImageView) rootView.findViewById(R.id.ivNoteHintRetrieved);

        drawingImageView = (ImageView) rootView.findViewById(R.id.ivCanvasDrawing);

        contactNameLabel = (TextView) rootView.findViewById(R.id.tvContactNameText);

        contactNameView = (TextView) rootView.findViewById(R.id.tvContactName);

        contactNumberView = (TextView) rootView.findViewById(R.id.tvContactNumber);

        remindDateView = (TextView) rootView.findViewById(R.id.tvRemindDate);

        advReminderView = (TextView) rootView.findViewById(R.id.tvAdvReminder);

        voiceAlertView = (ImageView) rootView.findViewById(R.id.ivVoiceAlert);

        greetButton = (ImageButton) rootView.findViewById(R.id.ibGreet);

        starButton = (ImageButton) rootView.findViewById(R.id.ibStar);

        exportImageButton = (Button) rootView.findViewById(R.id.bExportImage);

        exportDrawingButton = (Button) rootView.findViewById(R.id.bExportDrawing);

        statusReportButton = (ImageButton) rootView.findViewById(R.id.ibShowStatusReport);

        showExplorerButton = (Button) rootView.findViewById(R.id.bShowExplorer);

        showDrawingFolderButton = (Button) rootView.findViewById(R.id.bShowDrawingFolder);

        alarmImageView = (ImageView) rootView.findViewById(R.id.ivAlarmImage);

        themeMode = app.getToolbarType();

        // applyDarkIcons skips any view that is still null, so it has to run after the
        // findViewById calls above to have any effect.
        if (themeMode.equals("DARK_MODE_TOOLBAR")) {

            applyDarkIcons();

        }

        playButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        collaborateIcon.setOnClickListener(this);

        // Idle audio controls: only Play shows until playAudio swaps in Stop and Pause.
        playButton.setVisibility(View.VISIBLE);
        stopButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.GONE);
        greetButton.setVisibility(View.GONE);

        // categoryName is still null on first creation. loadNote replaces this text with the
        // category name and an Alert or Note suffix.
        categoryView.setText(categoryName);

        advReminderView.setVisibility(View.GONE);

        contactsLayout.setVisibility(View.GONE);
        contactNameLabel.setVisibility(View.GONE);
        placeCallButton.setVisibility(View.GONE);
        contactNameView.setVisibility(View.GONE);
        contactNumberView.setVisibility(View.GONE);

        collaborationLayout.setVisibility(View.GONE);
        collaboratorsView.setVisibility(View.GONE);
        collaborateIcon.setVisibility(View.GONE);
        eventSharedView.setVisibility(View.GONE);

        // Runs last so every view field is bound before loadNote writes into it. When the note no
        // longer exists, this replaces the fragment with the reminder list, and the returned view
        // is never shown.
        loadNoteOrShowUnavailable();

        return rootView;
    }

    /**
     * Asks CalendarSyncHelper for the calendar event carrying the row's property id under
     * accountEmail. A result of 0 means no event exists: the shared row for this note is deleted,
     * the collaborator list and text are cleared and calendarUnlinked is raised for the caller to
     * report. accountEmail must be set before the call; both collaborate paths set it from the
     * sign-in account first. A null row does nothing.
     */
    private void deleteCalendarEvent(SharedEvent sharedEvent) {

        SharedEventDao sharedEventDao = new SharedEventDao(getActivity());

        if (sharedEvent != null) {
            String calendarEventPropertyId = sharedEvent.getCalExPropId();

            long eventId = calendarSync.findEventIdByProperty(calendarEventPropertyId, accountEmail);

            if (eventId == 0) {
                // Event was deleted

                sharedEventDao.deleteByCalExPropAndNote(calendarEventPropertyId, noteId);

                calendarUnlinked = true;

                collaboratorEmails.clear();
                collaboratorsView.setText("");

            }

        }

    }

    /**
     * Finds the calendar named Events for the account. -1 means none was found, and an alert about
     * the missing synced calendar account is shown instead. Hourly reminders are refused with a
     * message. Any other interval opens the collaborate dialog, with the existing shared row
     * passed only for Update, so Insert starts with an empty invitee list.
     */
    private void shareToCalendar(String accountEmail, String operation, SharedEvent sharedEvent) {

        long calendarId = calendarSync.findCalendarId(getActivity(), accountEmail, "Events");

        if (calendarId != -1) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            final LayoutInflater dialogInflater = (LayoutInflater) getActivity()
                    .getSystemService(Service.LAYOUT_INFLATER_SERVICE);

            // The dialog view is inflated fresh here and kept in a field because
            // showCollaborateDialog builds on it and onActivityResult later writes the picked
            // email into its email field.
            calendarDialogView = dialogInflater.inflate(R.layout.add_share_as_cal_event_dialog, null);

            // repeatInterval is set by bindRepeatInfo, so this path assumes the note has at least
            // one reminder. The collaborate menu item is only made visible when reminders exist.
            if (repeatInterval.equals("Hourly")) {

                builder.setTitle(R.string.collaborate_reminder_title)
                        .setIcon(R.mipmap.ic_launcher)
                        .setMessage("Hourly Reminders cannot be collaborated on calendar")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        });

                AlertDialog dialog = builder.create();
                dialog.show();
                helper.styleDialog(dialog, getActivity(), true);

            } else {

                if (operation.equals("Insert")) {

                    showCollaborateDialog(accountEmail, "Insert", null);

                } else {
                    showCollaborateDialog(accountEmail, "Update", sharedEvent);

                }

            }

        } else {

            // The alert needs a live activity window, so nothing is shown while the activity is
            // finishing or already gone.
            if (getActivity() != null && !getActivity().isFinishing()) {

                helper.showAlert(getActivity(),getActivity().getResources().getString(R.string.alert),getActivity().getResources()
                                .getString(R.string.share_rem_no_cal_sync_acc),true);

            }

        }

    }

    /**
     * Rebuilds the checklist rows from scratch on each call, in list order. Each row's checkbox
     * carries the item id as its tag. Checked items get strike-through text, and unchecked items
     * have all paint flags cleared, which also drops any other flag the text view had.
     */
    private void showCheckList(ArrayList checkItems) {

        noteListLayout.removeAllViewsInLayout();

        final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < checkItems.size(); i++) {

            final View noteListAdapterView = inflater.inflate(
                    R.layout.note_list_row_item_view_adapter, null);

            listItemCheckBox = (CheckBox) noteListAdapterView.findViewById(R.id.cbSelectNoteListItem);

            listItemNameView = (TextView) noteListAdapterView.findViewById(R.id.tvNoteListItemName);

            // The tag is read back as an Integer in the change listener, so the item id must be a
            // boxed int.
            listItemCheckBox.setTag(((ChecklistItem) checkItems.get(i)).getId());

            listItemCheckBox.setChecked(((ChecklistItem) checkItems.get(i)).isChecked());

            listItemNameView.setText(((ChecklistItem) checkItems.get(i)).getName());


            if (((ChecklistItem) checkItems.get(i)).isChecked()) {
                listItemNameView.setPaintFlags(listItemNameView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else if (!((ChecklistItem) checkItems.get(i)).isChecked()) {
                listItemNameView.setPaintFlags(0);
            }

            // setChecked above runs before this listener is attached, so filling the rows writes
            // nothing to the database; only a user tick reaches the listener.
            listItemCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Stores the new state by item id, then reloads the note, which re-reads
                    // checkItems. It then calls onResume directly to redraw the rows; that also
                    // recreates the voice player and re-runs the collaboration lookup.
                    new NoteListItemDao(getActivity()).setItemChecked((Integer) buttonView.getTag(), isChecked);

                    loadNoteOrShowUnavailable();

                    onResume();

                }

            });

            rowViews.add(noteListAdapterView);
            noteListLayout.addView(noteListAdapterView);
        }

    }

    /**
     * Adds one removable email row to the dialog's list and records it in inviteeRows, so the
     * Collaborate button sees it. The remove button drops the row from inviteeRows, deletes
     * entries with the same text from inviteeEmails and removes the view.
     */
    private void addInviteeRow(String inviteeEmail, final View dialogView) {

        inviteeLayout = (LinearLayout) dialogView.findViewById(R.id.collablist_rows_layout);

        final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        final View row = inflater.inflate(R.layout.add_invitee_people_row_item_adapter, null);

        ImageButton removeButton = (ImageButton) row.findViewById(R.id.ibRemoveEmailItem);

        if (themeMode.equals("DARK_MODE_TOOLBAR")) {
            removeButton.setImageResource(2131231040);
        }

        TextView emailIdView = (TextView) row.findViewById(R.id.tvEmailId);

        TextView emailStatusView = (TextView) row.findViewById(R.id.tvInviteeStatus);

        // The invitee status label in the row layout stays hidden for rows added here.
        emailStatusView.setVisibility(View.GONE);

        emailIdView.setText(inviteeEmail);

        inviteeRows.add(row);

        removeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TextView makeCopyName = (TextView) row.findViewById(R.id.tvEmailId);
                String emailIdVal = makeCopyName.getText().toString();

                inviteeRows.remove(row);

                // Matching is by exact text, so an entry is removed only if it was stored in the
                // same case as shown in the row.
                for (int i = 0; i < inviteeEmails.size(); i++) {

                    if (inviteeEmails.get(i).equals(emailIdVal)) {

                        inviteeEmails.remove(i);

                    }

                }

                inviteeLayout.removeView(row);

            }
        });

        inviteeLayout.addView(row);

    }

    /**
     * Builds the plain-text body used by both sharing paths from what the screen currently shows,
     * not from the database. Details text takes priority over the checklist; the checklist is used
     * only when details are empty, and Not available when both are empty. The reminder line and
     * category are added only when reminders exist, and the contact lines only when non-empty.
     */
    private String buildShareText() {

        String titleText = noteNameView.getText().toString();
        String detailsText = noteDetailsView.getText().toString();
        String checkListText = "", contactName = "", contactNumber = "";
        int noteCount = 0;

        // Numbers items from 1 and marks checked ones. Example: items Milk and Eggs with Eggs
        // checked give (1) Milk and (2) Eggs - ( Checked ), each followed by a newline.
        for (int j1 = 0; j1 < checkItems.size(); j1++) {

            noteCount = j1 + 1;
            String itemText = "(" + noteCount + ") " + ((ChecklistItem) checkItems.get(j1)).getName();

            if (((ChecklistItem) checkItems.get(j1)).isChecked()) {

                itemText = itemText + " - ( Checked )";

            }

            checkListText = checkListText + itemText + ("\n");

        }

        String headerText = "";
        String finalShareText = "";
        contactName = contactNameView.getText().toString();
        contactNumber = contactNumberView.getText().toString();

        headerText = "Hi There ! ";
        headerText = headerText + "\n\nPlease find note / reminder details shared from Remind Note App : ";
        headerText = headerText + "\n\nNote Title :\n";
        headerText = headerText + titleText;
        headerText = headerText + "\n\nNote / List Details :\n";

        if (detailsText != null && !detailsText.equals("")) {
            headerText = headerText + detailsText + "\n";
        } else if (checkListText != null && !checkListText.equals("")) {
            headerText = headerText + checkListText + "\n";
        } else {
            headerText = headerText + "Not available" + "\n";
        }

        // remindDateView holds the sentence that bindRepeatInfo or showValidityText wrote, so the
        // shared text repeats the on-screen reminder description.
        if (reminders.size() > 0) {
            headerText = headerText + "\n\n" + remindDateView.getText().toString() + "\n";
            headerText = headerText + "\n\nReminder Category :\n";
            headerText = headerText + categoryView.getText().toString();
        }

        if (contactName != null && !contactName.equals("")) {
            headerText = headerText + "\n\nContact Name :\n";
            headerText = headerText + contactName + "\n";
        }

        if (contactNumber != null && !contactNumber.equals("")) {
            headerText = headerText + "\n\nContact Number :\n";
            headerText = headerText + contactNumber + "\n";
        }

        headerText = headerText + "\n\nAny captured image in the note would be in attachments, if this note is shared in email, else attachments are not available.\n";

        headerText = headerText + "\n\nThanks And Regards\n";

        finalShareText = headerText;

        return finalShareText;

    }

    /**
     * Reads the note's reminders, checklist, voice file, category, contact, picture and drawing,
     * and sets the visibility of each section. It requires a non-null note, which
     * loadNoteOrShowUnavailable provides. The fields set here, including those set through
     * bindRepeatInfo, are what onResume, sharing, exporting and collaboration read later.
     */
    private void loadNote() {

        ReminderDao3 reminderListDao = new ReminderDao3(getActivity());

        reminders = reminderListDao.getSortedRemindersOfNote(noteId);

        note.getStatus();

        starred = note.getStarred();

        // Only the list is loaded here; onResume draws the rows from it.
        checkItems = new NoteListItemDao(getActivity()).getItemsForNote(noteId);

        voiceNote = new VoiceFileDao(getActivity()).findByNoteId(noteId);

        // Archived and Deleted notes show their status after the title; for example an archived
        // note titled Shopping shows Shopping - (Archived ) .
        if (note.getStatus().equals("Archived")) {

            String headerNoteView = note.getTitle() + " - (" + (note.getStatus()) + " ) ";
            noteNameView.setText(headerNoteView);

        } else if (note.getStatus().equals("Deleted")) {

            String headerNoteView = note.getTitle() + " - (" + (note.getStatus()) + " ) ";
            noteNameView.setText(headerNoteView);
        } else {
            noteNameView.setText(note.getTitle());
        }

        // A note without a stored color falls back to themeName, which is white_note until
        // onResult changes it.
        noteColor = note.getColor();

        if (noteColor != null) {

            onResult(noteColor);

        } else {
            onResult(themeName);
        }

        // Details are shown only when the text is not blank after trimming; blank details hide the
        // view entirely.
        if (!note.getDetails().trim().equals("") && note.getDetails() != null) {
            noteDetailsView.setVisibility(View.VISIBLE);
            noteDetailsView.setText(note.getDetails());
        } else {
            noteDetailsView.setVisibility(View.GONE);
        }

        final int categId = note.getCategoryId();

        NoteCategoryDao noteCategoryDao = new NoteCategoryDao(getActivity());

        // getCategoryById must return a category for the stored id. Its name also decides below
        // whether the greet button is offered.
        Category category = noteCategoryDao.getCategoryById(categId);

        categoryName = category.getName();
        String categoryLogo = category.getIconName();

        // Reminder count to append Alert string

        if (reminders.size() > 0) {

            categoryView.setText(categoryName + " " + getActivity().getResources()
                    .getString(R.string.alert));

            // Without reminders the status report button is made invisible rather than gone, so it
            // keeps its space in the layout.
            statusReportButton.setVisibility(View.VISIBLE);

        } else {

            categoryView.setText(categoryName + " " + getActivity().getResources()
                    .getString(R.string.note));

            statusReportButton.setVisibility(View.INVISIBLE);

        }

        // The icon name is resolved to a mipmap resource id by name through DeviceHelper. A null
        // name uses the general category icon.
        if (categoryLogo != null) {

                categoryImageView.setImageResource(menuHelper.getResourceId(categoryLogo, "mipmap"));

            } else {

                categoryImageView.setImageResource(R.mipmap.ic_cat_general);
            }

        // if reminder is found then bind values for the reminder list
        if (reminders.size() > 0) {

            remindersLayout.setVisibility(View.VISIBLE);

            // Only the first reminder's type id is used; it decides how the repeat description is
            // built for all reminders of the note.
            repeatType = ((Reminder2) reminders.get(0)).getReminderTypeId();

            bindRepeatInfo(reminders, repeatType);

        } else {

            remindersLayout.setVisibility(View.GONE);

        }

        // A note may have no contact, and the whole contact section then stays hidden from
        // onCreateView. With a contact but an empty number, only the name is shown.
        ContactInfo contactInfo = new ContactDao(getActivity()).getContactForNote(noteId);
        if (contactInfo != null) {
            contactsLayout.setVisibility(View.VISIBLE);

            contactNameLabel.setVisibility(View.VISIBLE);

            contactNameView.setVisibility(View.VISIBLE);

            contactNameView.setText(contactInfo.getName());

            if (!contactInfo.getNumber().equals("")) {
                placeCallButton.setVisibility(View.VISIBLE);

                contactNumberView.setVisibility(View.VISIBLE);

                contactNumberView.setText(contactInfo.getNumber());

                if (contactNumberView.getText().toString() != null) {

                    final String phoneNumber = contactNumberView.getText().toString();

                    placeCallButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                            // ACTION_DIAL only opens the dialer with the number filled in; the
                            // user still places the call.
                            callIntent.setData(Uri.parse("tel:" + phoneNumber));

                            try {
                                // Every launch of another app from this class sets
                                // setSkipLockOnReturn(true) first.
                                app.setSkipLockOnReturn(true);
                                getActivity().startActivity(callIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    });

                }

            }

        }

        // Kept as raw text so onResume can compare it with the time the reminder was shared to the
        // calendar.
        lastModifiedDate = note.getLastModifiedOn();

        // Equal created and modified stamps mean the note was never edited, and the view shows the
        // never-modified text instead of a date.
        if (!note.getLastModifiedOn().equals(note.getCreatedOn())) {
            lastModifiedView.setVisibility(View.VISIBLE);
            lastModifiedView.setText(dateFormatter.formatDateTimeUserPref(note.getLastModifiedOn()));
        } else {
            lastModifiedView.setVisibility(View.VISIBLE);
            lastModifiedView.setText(R.string.never_modified);
        }

        String createdDateTime = dateFormatter.formatDateTimeUserPref(note.getCreatedOn());

        todayReminderView.setText(createdDateTime);

        // starred 1 selects one of two star icons; any other value selects the other.
        if (starred == 1) {

            starButton.setImageResource(2131231285);
        } else {

            starButton.setImageResource(2131231284);

        }

        // Hides the picture section first, so a reload that finds no picture leaves nothing from
        // an earlier load on screen.
        imageViewText.setVisibility(View.GONE);
        noteImageView.setVisibility(View.GONE);
        exportImageButton.setVisibility(View.GONE);
        showExplorerButton.setVisibility(View.GONE);

        NoteImage noteImg = new PicDao(getActivity()).getPicByNote(noteId);

        if (noteImg != null) {

            imageBytes = noteImg.getImageBytes();

            // A row may exist without bytes; the section then stays hidden and imageBytes keeps
            // whatever it held before.
            if (imageBytes != null) {

                Bitmap bmp = BitmapFactory.decodeStream(new ByteArrayInputStream(imageBytes));

                imageViewText.setVisibility(View.VISIBLE);

                noteImageView.setVisibility(View.VISIBLE);

                exportImageButton.setVisibility(View.VISIBLE);
                showExplorerButton.setVisibility(View.VISIBLE);

                noteImageView.setImageBitmap(bmp);

            }

        }

        drawViewText.setVisibility(View.GONE);
        drawingImageView.setVisibility(View.GONE);
        exportDrawingButton.setVisibility(View.GONE);
        showDrawingFolderButton.setVisibility(View.GONE);

        DrawingRecord drawingRecord = new DrawingDao(getActivity()).getDrawingByNoteId(noteId);

        // With a background layer the two byte arrays are overlaid by AppHelper. Running out of
        // memory, or any other failure, shows a toast and leaves drawingBitmap as it was, possibly
        // null. Without a background the drawing bytes are decoded on their own.
        if (drawingRecord != null) {
            drawingBytes = drawingRecord.getDrawingBytes();

            if (drawingBytes != null) {
                drawingBytes = drawingRecord.getDrawingBytes();
                drawingData = drawingRecord.getBackgroundBytes();

                if (drawingData != null) {

                    try {

                        drawingBitmap = helper.overlayBitmaps(drawingData, drawingBytes);

                    } catch (OutOfMemoryError oom) {

                        helper.showTimedToast(getActivity(),getActivity().getResources().getString(R.string.oom), 5500);

                    } catch (Exception e) {

                        helper.showTimedToast(getActivity(),getActivity().getResources().getString(R.string.looks_oom), 5500);

                    }

                } else {

                    drawingBitmap = BitmapFactory.decodeByteArray(drawingBytes, 0, drawingBytes.length);

                }

                // The drawing section is shown whenever drawing bytes exist, even when the overlay
                // above failed, so the image view may show nothing.
                drawViewText.setVisibility(View.VISIBLE);
                drawingImageView.setVisibility(View.VISIBLE);
                drawingImageView.setImageBitmap(drawingBitmap);

                exportDrawingButton.setVisibility(View.VISIBLE);
                showDrawingFolderButton.setVisibility(View.VISIBLE);

            }

        }

        // Birthday and Anniversary notes get a greet button. It opens GreetingSmsFragment for this
        // note in content_frame without a back stack entry, so Back does not return here.
        if (categoryName != null && (categoryName.equals("Birthday") || categoryName.equals("Anniversary"))) {
            greetButton.setVisibility(View.VISIBLE);
            greetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("noteId", noteId);
                    Fragment fragment = new GreetingSmsFragment();
                    fragment.setArguments(bundle);
                    fragmentManager = getActivity().getFragmentManager();
                    fragmentManager.beginTransaction()
                            .replace(R.id.content_frame, fragment)
                            .commit();
                    String message = getActivity().getResources()
                            .getString(R.string.greetings_page_opened);
                    helper.showTimedToast(getActivity(), message, 3000);
                }
            });
        } else {
            greetButton.setVisibility(View.GONE);
        }

    }

    /**
     * Timestamp text from currentDateTimeText. It is stored as the shared time of a new shared row
     * and, for a first share, becomes part of its property id.
     */
    String eventUid;

    /**
     * Builds the current local time as date and time text through DateFormatter. Calendar months
     * count from 0, so the month is raised by one before formatting. Example: a month index of 2
     * at 9 hours, 7 minutes and 3 seconds gives the raw parts year-3-day and 9:7:3, which
     * formatIsoDate and normalizeTimeWithSeconds then normalise.
     */
    private String currentDateTimeText() {

        Calendar calNow = Calendar.getInstance();
        int mth = calNow.get(Calendar.MONTH);
        int yr = calNow.get(Calendar.YEAR);
        int day = calNow.get(Calendar.DATE);
        int hrs = calNow.get(Calendar.HOUR_OF_DAY);
        int mins = calNow.get(Calendar.MINUTE);
        int secs = calNow.get(Calendar.SECOND);

        String isoDateText = (yr) + "-" + (mth+1) + "-" + (day);

        isoDateText = dateFormatter.formatIsoDate(isoDateText);

        String timeText = hrs + ":" + mins + ":" + secs;

        timeText = dateFormatter.normalizeTimeWithSeconds(timeText);

        String completeDateText = isoDateText + " " + timeText;

        return  completeDateText;
    }

    /**
     * Joins the parts with hyphens to form the property id of a newly shared calendar event.
     * Example: note 12, account text A and uid U give 12-A-U. Updates keep the id already stored
     * on the shared row instead.
     */
    private String formatDateText(int noteId, String email, String eventUid) {

        return noteId + "-" + email + "-" + eventUid;
    }

    /**
     * Picks the next-reminder sentence by repeatMode. Forever gives the next time with Forever as
     * the until value unless the status is Completed. Onetime gives just the next time. Any other
     * value is treated as an end date and formatted, with a completed variant. A null repeatMode,
     * or Forever with Completed, gives an empty string. reminderStatus must be set first, which
     * bindRepeatInfo does before calling setOnDateText.
     */
    private String nextReminderText(String reminderDate) {

        if (repeatMode != null && repeatMode.equals("Forever")) {

            if (!reminderStatus.equals("Completed")) {
                
                return getString(R.string.next_rem_format_with_till_text,dateFormatter.formatDateTimeUserPref(reminderDate), repeatMode);
                
            }
            
        } else if (repeatMode != null && repeatMode.equals("Onetime")) {

            return getString(R.string.next_rem_format_text,dateFormatter.formatDateTimeUserPref(reminderDate));
            
        } else if (repeatMode != null) {
            if (!reminderStatus.equals("Completed")) {
                
                return getString(R.string.next_rem_format_with_till_text,dateFormatter.formatDateTimeUserPref(reminderDate), dateFormatter.formatDateTimeUserPref(repeatMode));
                
            } else {
                
                return getString(R.string.rem_complete_format_text,dateFormatter.formatDateTimeUserPref(reminderDate));
                
            }
            
        }
        
        return "";
    }
    
    /**
     * Returns the first shared-event row for the note, or null when there is none. Unlike
     * syncCalendarEvents it deletes nothing and asks the calendar nothing, so onResume can call it
     * on every resume.
     */
    private SharedEvent findCalendarEvent(int noteId) {

        SharedEvent sharedEvent = null;

        SharedEventDao sharedEventDao = new SharedEventDao(getActivity());

        ArrayList eventList = new ArrayList();

        eventList = sharedEventDao.findByNoteId(noteId);

        if (eventList.size() > 0) {
            for (int i = 0; i < eventList.size(); i++) {
                if (i == 0) {
                    sharedEvent = (SharedEvent) eventList.get(i);
                }
            }
        }

        return sharedEvent;
    }

    /**
     * Reconciles the note's shared-event rows before collaborating. The first row is kept and
     * returned, and every further row is deleted from the database by its event id. Each row
     * visited goes through deleteCalendarEvent, which drops the link when its calendar entry is
     * gone. Returns null when the note has no shared rows.
     */
    private SharedEvent syncCalendarEvents(int noteId) {

        SharedEvent sharedEvent = null;

        SharedEventDao sharedEventDao = new SharedEventDao(getActivity());

        ArrayList eventList = new ArrayList();

        eventList = sharedEventDao.findByNoteId(noteId);

        if (eventList.size() > 0) {
            for (int i = 0; i < eventList.size(); i++) {

                if (i == 0) {

                    sharedEvent = (SharedEvent) eventList.get(i);

                } else {

                    sharedEventDao.deleteByEventId(((SharedEvent) eventList.get(i)).getEventId());

                }

                // Runs for the kept first row too, so the row returned to the caller may have just
                // been deleted here when its calendar entry is gone.
                deleteCalendarEvent((SharedEvent) eventList.get(i));

            }

        }

        return sharedEvent;
    }

    /**
     * Takes the application object again if it is still null, the same guard most lifecycle
     * methods here repeat before using app.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (app == null) {

            app = (RemindNoteApp) getActivity().getApplicationContext();

        }

    }

    /**
     * Joins the app's external files folder RemindNote/VoiceNote with voiceFileName. Callers set
     * voiceFileName from voiceNote just before calling, since the field is otherwise stale or
     * null.
     */
    private String voiceNotePath() {

        String path = getActivity().getExternalFilesDir("RemindNote/VoiceNote") + File.separator + voiceFileName;

        return path;

    }

    /**
     * Joins with commas and no spaces, and adds no trailing comma. Example: entries a, b and c
     * give a,b,c. An empty list gives an empty string.
     */
    private String joinEmails(ArrayList emailList) {

        String emailsTxt = "";

        for (int i = 0; i < emailList.size(); i++) {
            emailsTxt = emailsTxt + ((String) emailList.get(i));
            if (i < emailList.size() - 1) {
                emailsTxt = emailsTxt + ",";
            }
        }

        return emailsTxt;
    }

    /**
     * The ad view is looked up again from rootView and loaded through AppHelper; onPause, onResume
     * and onDestroy pause, resume and destroy it.
     */
    private void loadAd() {

        adView = (AdManagerAdView) rootView.findViewById(R.id.adRectView);

        helper.loadAd(adView,getActivity());

    }

    /**
     * Re-reads the note by id on each call; it is used at view creation and after a checklist
     * tick. When the note is missing, the fragment is replaced by the reminder list, the scheduled
     * navigation entry is marked and a toast explains that the reminder is not available.
     */
    private void loadNoteOrShowUnavailable() {

        NoteDao noteDao = new NoteDao(getActivity());

        note = noteDao.getNoteById(noteId);

        if (note != null) {

            loadNote();
            // Listeners are attached only after loadNote, because they read imageBytes,
            // drawingBitmap, starred and the other fields it sets.
            setClickListeners();

        } else {

            String message = getActivity().getResources().getString(R.string.rem_not_available);

            fragmentManager = getActivity().getFragmentManager();

            ReminderListFragment remindersFragment = new ReminderListFragment();

            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, remindersFragment)
                    .commit();

            helper.setNavCheckedItem(getActivity(),R.id.nav_scheduled);

            helper.showTimedToast(getActivity(), message, 3000);

        }

    }

    /**
     * Email of the signed-in account, refreshed in onResume, in both collaborate paths and in
     * buildNoteRecord. It is used as the event organizer, the shared row's owner and the account
     * for calendar lookups.
     */
    String accountEmail;

    /**
     * Builds and shows the dialog for sharing the reminder as a calendar event, on the view that
     * shareToCalendar just inflated. It needs a sign-in account and both calendar permissions.
     * Without the permissions it clears the invitee state and asks for them; without an account it
     * does nothing. For Update the existing attendees are listed as rows first. Pressing
     * Collaborate builds the event and hands it to CalendarSyncHelper.
     */
    private void showCollaborateDialog(final String organizerEmail, final String operation, final SharedEvent sharedEvent) {

        // The dialog view is new for each call, so rows kept from an earlier dialog would point at
        // discarded views.
        inviteeRows.clear();


        if (app.getSignInAccount() != null) {

            String[] permissionList = AppConstants.calendarPermissions;

            // Both calendar permissions, read and write, must be granted; either one missing takes
            // the permission-request branch at the end.
            if (ContextCompat.checkSelfPermission(getActivity(), permissionList[0]) ==
                                PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(getActivity(), permissionList[1]) ==
                                PackageManager.PERMISSION_GRANTED) {


                inviteeLayout = (LinearLayout) calendarDialogView.findViewById(R.id.collablist_rows_layout);

                final TextView organizer = (TextView) calendarDialogView.findViewById(R.id.tvOrganizerEmail);

                final TextView eventNameView = (TextView) calendarDialogView.findViewById(R.id.tvEventName);

                final Button addButton = (Button) calendarDialogView.findViewById(R.id.bAdd);

                final ImageButton inviteeSelector = (ImageButton) calendarDialogView.findViewById(R.id.ibPlusEmail);

                final EditText inviteeEmailView = (EditText) calendarDialogView.findViewById(R.id.etContactEmail);

                final CheckBox advanceModeCheckBox = (CheckBox) calendarDialogView.findViewById(R.id.cbAdvReminder);

                final EditText advanceReminderView = (EditText) calendarDialogView.findViewById(R.id.etAdvanceReminder);

                final TextView minutesTextView = (TextView) calendarDialogView.findViewById(R.id.tvMinutes);

                final CheckBox shareFilesStorage = (CheckBox) calendarDialogView.findViewById(R.id.cbShareAttachments);

                ImageView clearText = (ImageView) calendarDialogView.findViewById(R.id.ivClearText);

                TextView eventRemDetailsView = (TextView) calendarDialogView.findViewById(R.id.tvEventRemDetails);

                final Switch alertMode = (Switch) calendarDialogView.findViewById(R.id.swVoiceAlert);

                if (themeMode.equals("DARK_MODE_TOOLBAR")) {
                    inviteeSelector.setImageResource(2131231120);
                    addButton.setCompoundDrawablesWithIntrinsicBounds(0, 2131231315,0,0);
                    clearText.setImageResource(2131230994);
                }

                // The event name shown is the title as displayed, including any status suffix that
                // loadNote added.
                eventNameView.setText(noteNameView.getText().toString());

                advanceModeCheckBox.setChecked(false);
                advanceReminderView.setText("");
                advanceReminderView.setVisibility(View.GONE);
                minutesTextView.setVisibility(View.GONE);

                clearText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inviteeEmailView.setText("");
                    }
                });

                // Any attempt to check the attachments box shows the storage permission alert and
                // unchecks the box again straight away.
                shareFilesStorage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        if (isChecked) {

                            helper.showAlert(getActivity(),getActivity().getResources().getString(R.string.alert),getResources()
                                    .getString(R.string.need_perm_text, "STORAGE"),true);

                            buttonView.setChecked(false);

                        }

                    }
                });

                organizer.setText(getActivity().getResources().getString(R.string.organizer) + " : " + organizerEmail);

                String calReminderText = "";

                // Parsed from remindDateString, which bindRepeatInfo set to the next reminder
                // time. The contact picker, the Add button and the Collaborate button each require
                // this time to be in the future, and show the only-scheduled message otherwise.
                final Calendar scheduled = dateFormatter.parseCalendar(remindDateString);

                calReminderText = getActivity().getResources().getString(R.string.reminds_on) + " : " +
                        dateFormatter.formatDayDateAndTime(scheduled);

                // Builds the interval line. On Date reads as one-time, type 1 shows the interval
                // name, and any other type shows the custom label before the name. Example: type 2
                // with interval Weekly gives Interval : Custom Weekly, using the app's strings for
                // the labels.
                if (!repeatInterval.equals("On Date")) {

                    if (repeatType != 1) {

                        calReminderText = calReminderText + "\n" + getActivity().getResources().getString(R.string.interval) + " : " +
                                getActivity().getResources().getString(R.string.custom) + " " + repeatInterval;

                    } else {

                        calReminderText = calReminderText + "\n" + getActivity().getResources().getString(R.string.interval) + " : " +
                                repeatInterval;

                    }

                } else {

                    calReminderText = calReminderText + "\n" + getActivity().getResources().getString(R.string.interval) + " : " +
                            getActivity().getResources().getString(R.string.rem_onetime);

                }

                eventRemDetailsView.setText(calReminderText);

                inviteeEmails = new ArrayList<>();
                inviteeEmails.clear();

                if (operation.equals("Update")) {

                    String sharedAttendees = "";

                    if (sharedEvent != null) {

                        sharedAttendees = sharedEvent.getAttendeesList();

                    }

                    // Stored attendees are comma-separated text, and each one becomes a row. The
                    // Add handler later copies the row texts into inviteeEmails before its
                    // duplicate check.
                    if (sharedAttendees != null && !sharedAttendees.equals("")) {

                        String emailArr[] = sharedAttendees.split(",");

                        for (int s = 0; s < emailArr.length; s++) {

                            addInviteeRow(emailArr[s], calendarDialogView);

                        }

                        inviteeEmailView.setText("");

                    }

                }

                // Opens the contact email picker with request code 1, and onActivityResult writes
                // the chosen email into this dialog's email field. Without the contacts permission
                // it asks for it instead of opening the picker.
                inviteeSelector.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (scheduled != null && scheduled.after(Calendar.getInstance())) {

                            if (ContextCompat.checkSelfPermission(getActivity(), AppConstants.contactsPermission[0]) == PackageManager.PERMISSION_GRANTED) {

                                Intent in = new Intent(Intent.ACTION_PICK);
                                in.setDataAndType(ContactsContract.Contacts.CONTENT_URI, ContactsContract.CommonDataKinds.Email.CONTENT_TYPE);
                                app.setSkipLockOnReturn(true);
                                startActivityForResult(in, 1);
                            } else {

                                String permMessage = getResources().
                                        getString(R.string.need_perm_text, "ACCESS CONTACTS");

                                helper.showPermissionDialog(getActivity(),permMessage,AppConstants.contactsPermission,1,false);
                            }
                        } else {
                            helper.showTimedToast(getActivity(),getActivity().getResources().getString(R.string.
                                    only_scheduled_share), 3000);
                        }
                    }
                });

                // Adds the typed email, lower-cased, after three checks: it is not empty, not
                // already listed and not the organizer. Example: typing ABC while a row shows abc
                // is rejected as already selected, because both sides are compared in lower case.
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (scheduled != null && scheduled.after(Calendar.getInstance())) {

                            for (int i = 0; i < inviteeRows.size(); i++) {

                                String emailVal = ((TextView) ((View) inviteeRows.get(i)).findViewById(R.id.tvEmailId)).getText().toString().toLowerCase();
                                inviteeEmails.add(emailVal);

                            }

                            String inviteeEmail = inviteeEmailView.getText().toString().toLowerCase();

                            if (!inviteeEmail.equals("")) {

                                if (!inviteeEmails.contains(inviteeEmail)) {

                                    if (!inviteeEmail.equals(organizerEmail)) {

                                        inviteeEmails.add(inviteeEmail);
                                        addInviteeRow(inviteeEmail, calendarDialogView);
                                        inviteeEmailView.setText("");

                                    } else {
                                        helper.showTimedToast(getActivity(),getActivity().getResources().getString(R.string.
                                                cannot_share_organizer, inviteeEmail), 4000);
                                    }

                                } else {
                                    helper.showTimedToast(getActivity(),getActivity().getResources().getString(R.string.
                                            emailid_already_selected, inviteeEmail), 4000);
                                }

                            } else {

                                helper.showTimedToast(getActivity(),getActivity().getResources().getString(R.string.select_emailids), 4000);
                            }
                        } else {
                            helper.showTimedToast(getActivity(),getActivity().getResources().getString(R.string.only_scheduled_share), 3000);
                        }
                    }
                });

                // Checking the box fills a default of 5 minutes when the field is empty.
                // Unchecking clears the field, so an unchecked box adds no advance alarm.
                advanceModeCheckBox.setOnCheckedChangeListener(new CompoundButton.
                        OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            if (advanceReminderView.getText().toString().equals("")) {
                                advanceReminderView.setText(String.valueOf(5));
                            }
                            advanceReminderView.setVisibility(View.VISIBLE);
                            minutesTextView.setVisibility(View.VISIBLE);
                        } else {
                            advanceReminderView.setText("");
                            advanceReminderView.setVisibility(View.GONE);
                            minutesTextView.setVisibility(View.GONE);
                        }
                    }
                });

                // Build the title
                TextView titleTextView = new TextView(getActivity());
                titleTextView.setText(R.string.collaborate_reminder_title);
                titleTextView.setGravity(Gravity.CENTER);
                titleTextView.setTextSize(18);
                titleTextView.setPadding(30, 30, 30, 30);
                themeHelper.applyAccentShadeBackground(getActivity(), titleTextView);
                titleTextView.setTextColor(Color.WHITE);

                // The app-wide font is used when one is set; otherwise the view's default typeface
                // is made bold.
                Typeface typeface = app.getFontTypeface();
                if (typeface !=null) {
                    titleTextView.setTypeface(typeface,Typeface.BOLD);
                } else {
                    titleTextView.setTypeface(titleTextView.getTypeface(),Typeface.BOLD);
                }

                AlertDialog.Builder builder =
                        new AlertDialog.Builder(getActivity());
                builder.setView(calendarDialogView);
                builder.setCustomTitle(titleTextView);

                builder.setPositiveButton(R.string.btn_collab,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The time is checked again on submit, because the reminder may
                                // become due while the dialog is open.
                                if (scheduled != null && scheduled.after(Calendar.getInstance())) {

                                    collaboratorEmails.clear();
                                    collaboratorsView.setText("");

                                    // The collaborator list comes from the row views, lower-cased.
                                    // With no rows a toast asks for emails and nothing is sent to
                                    // the calendar.
                                    if (inviteeRows.size() > 0) {

                                        for (int i = 0; i < inviteeRows.size(); i++) {

                                            String emailVal = ((TextView) ((View) inviteeRows.get(i)).findViewById(R.id.tvEmailId)).getText().toString().toLowerCase();

                                            collaboratorEmails.add(emailVal);

                                            collaborationLayout.setVisibility(View.VISIBLE);
                                            collaboratorsView.setVisibility(View.VISIBLE);
                                            collaborateIcon.setVisibility(View.VISIBLE);

                                        }

                                        // The array form feeds the mail intent's recipient list;
                                        // the comma-joined form is stored on the shared row.
                                        String emailArr[] = new String[collaboratorEmails.size()];
                                        emailArr = (String[]) collaboratorEmails.toArray(emailArr);

                                        String inviteesText = joinEmails(collaboratorEmails);

                                        SharedEvent newEvent = new SharedEvent();
                                        newEvent.setNoteId(noteId);
                                        newEvent.setAttendeesList(inviteesText);
                                        newEvent.setHasReminders(1);
                                        newEvent.setAccOwner(accountEmail);

                                        // The same timestamp is stored as the shared time and, for
                                        // a first share, inside the property id. An update keeps
                                        // the existing property id so that the same calendar event
                                        // is changed.
                                        eventUid = currentDateTimeText();

                                        newEvent.setSharedDateTime(eventUid);

                                        String eventId = "";

                                        if (sharedEvent != null) {
                                            eventId = sharedEvent.getCalExPropId();
                                        } else {
                                            eventId = formatDateText(noteId, accountEmail, eventUid);
                                        }

                                        newEvent.setCalExPropId(eventId);

                                        inviteesText = inviteesText.replace(",", "\n");

                                        collaboratorsView.setText(inviteesText);
                                        // Entry 0 gives an alarm at the event start, and a typed
                                        // advance adds a second alarm. Example: an advance of 10
                                        // gives the list 0, 10.
                                        reminderAdvances.clear();
                                        reminderAdvances.add(0);
                                        int advTime = 0;

                                        try {

                                            if (advanceModeCheckBox.isChecked()) {

                                                String advTimeVal = advanceReminderView.getText().toString();

                                                if (!advTimeVal.equals("")) {

                                                    // Non-numeric text throws NumberFormatException,
                                                    // which the catch below takes, so the calendar call
                                                    // and everything after it are skipped.
                                                    advTime = Integer.valueOf(advTimeVal);
                                                    reminderAdvances.add(advTime);
                                                }

                                            }

                                            if (alertMode.isChecked()) {

                                                voiceAlert = true;

                                            } else {

                                                voiceAlert = false;

                                            }

                                            // buildNoteRecord creates calendarEvent from the
                                            // screen and the lists just filled, and
                                            // setRepeatParams fills reminderConfig. Both must run
                                            // before applyEventChange reads them.
                                            buildNoteRecord();

                                            setRepeatParams(reminders, repeatType);

                                            calendarSync.applyEventChange(newEvent, sharedEvent, repeatInterval, repeatType, calendarEvent,
                                                    reminderConfig, operation, accountEmail, voiceAlert);

                                            // Mail with the attachments goes out only when
                                            // invitees exist and the attachments box is checked at
                                            // this moment.
                                            if (collaboratorEmails.size() > 0) {

                                                if (shareFilesStorage.isChecked()) {

                                                    sendEmailWithAttachments(emailArr);

                                                }

                                            }

                                            // The shared label is updated right away; onResume
                                            // rebuilds it from the stored row later.
                                            String effectiveText = getActivity().getResources().getString(R.string.event_shared_now);

                                            if (newEvent.getAccOwner() != null) {

                                                effectiveText = effectiveText + ("\nBy Sign In account : " + newEvent.getAccOwner());

                                            }

                                            eventSharedView.setText(effectiveText);

                                        } catch (Exception pe) {
                                            pe.printStackTrace();
                                        }

                                    } else {

                                        helper.showTimedToast(getActivity(),getActivity().getResources().getString(R.string.select_emailids), 4000);
                                    }
                                } else {
                                    helper.showTimedToast(getActivity(),getActivity().getResources().getString(R.string.only_scheduled_share), 3000);
                                }
                            }
                        });

                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                helper.styleDialog(alertDialog, getActivity(), false);
                
            } else {

                // Without calendar permissions the invitee state is cleared and the permission
                // request is shown instead of the dialog.
                collaboratorEmails.clear();
                inviteeRows.clear();

                String permMessage = getResources().
                        getString(R.string.need_perm_text, "READ CALENDAR , WRITE to CALENDAR");

                helper.showPermissionDialog(getActivity(),permMessage,permissionList,1,false);

            }

        }

    }

    /**
     * Writes the custom-repeat description into textView: the repeat text, every reminder's next
     * time joined with ' , ', and a validity line. It counts ValidityOver and Completed reminders.
     * All of one kind picks the all-invalid or all-completed message. No overdue but some
     * completed picks the some-completed message, and no overdue and none completed drops the
     * message. Any other mix keeps the some-validity-over message. Example: 3 reminders with 1
     * ValidityOver keep that message and use the invalid format.
     */
    private void showValidityText(ArrayList reminders, String reminderText, TextView textView,
            String type) {

        String message = getActivity().getResources().getString(R.string.some_rem_valid_till_over);
        String message2 = getActivity().getResources().getString(R.string.some_rem_completed);

        String stringText = "";
        int reOrFwCount = 0, completedCount = 0;

        for (int i = 0; i < reminders.size(); i++) {

            if (((Reminder2) reminders.get(i)).getReminderStatus().equals("ValidityOver")) {
                reOrFwCount = reOrFwCount + 1;
            } else if (((Reminder2) reminders.get(i)).getReminderStatus().equals("Completed")) {
                completedCount = completedCount + 1;
            }

            stringText = stringText + formatReminderDate(((Reminder2) reminders.get(i))) + " , ";
        }

        String tillText = "";

        // Forever and a date both produce a valid-till line, with the date formatted for the user;
        // Onetime produces none.
        if (type != null && type.equals("Forever")) {

            tillText = getString(R.string.valid_till_text, type);

        } else if (type != null && type.equals("Onetime")) {
            tillText = "";

        } else if (type != null) {

            tillText = getString(R.string.valid_till_text, dateFormatter.formatDateTimeUserPref(type));
        }

        // With an empty list both counts equal the size, but stringText stays empty and the view
        // is cleared further down.
        if (reOrFwCount == reminders.size()) {
            message = getActivity().getResources().getString(R.string.all_rem_invalid);
        } else if (completedCount == reminders.size()) {
            message = getActivity().getResources().getString(R.string.all_rem_comp);
        } else if (reOrFwCount == 0 && completedCount > 0) {
            message = message2;
        } else if (reOrFwCount == 0) {
            message = null;
        }

        if (message != null) {

            tillText = tillText + "\n" + message;

        }

        if (!stringText.equals("")) {

            if (reOrFwCount > 0) {

                textView.setText(getString(R.string.next_cus_invalid_rem_format_text,reminderText,stringText,tillText));

            } else if (completedCount > 0) {

                textView.setText(getString(R.string.next_cus_comp_rem_format_text,reminderText,stringText,tillText));

            } else {

                textView.setText(getString(R.string.next_cus_rem_format_text,reminderText,stringText,tillText));

            }

        } else {

            textView.setText("");
        }

    }

    /**
     * Opens the intent through a chooser that asks for an app to open the file. It returns false
     * only when no activity can take it, and the callers then suggest installing an image viewer.
     * The skip-lock flag is set before the attempt, whether or not it succeeds.
     */
    private boolean launchIntentSafely(Intent viewIntent) {
        try {
            app.setSkipLockOnReturn(true);
            getActivity().startActivity(Intent.createChooser(viewIntent, "Select App to Open the File:"));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
    
    private String formatReminderDate(Reminder2 reminder) {
        // return the Date Stored inside the reminder object
        String date = reminder.getNextReminderDateTime();
        return dateFormatter.formatDateTimeUserPref(date);
    }

    /**
     * Fills the reminder section from the first reminder: the alert icon, till mode and end time,
     * interval icon, advance text, status and repeat description. It also sets repeatInterval,
     * repeatEvery, reminderStatus, remindDateString and reminderTime, which collaboration, copying
     * and sharing read later. repeatType2 is the first reminder's type id.
     */
    private void bindRepeatInfo(ArrayList reminders, int repeatType2) {

        Reminder2 remind;

        remind = ((Reminder2) reminders.get(0));

        if (remind != null) {

            // A voice alert value of 1 selects one icon pair, any other value the other; each pair
            // has a dark and a light variant.
            if (remind.getReminderVoiceAlert() == 1) {
                if (themeMode.equals("DARK_MODE_TOOLBAR")) {
                    voiceAlertView.setImageResource(2131231367);
                } else {
                    voiceAlertView.setImageResource(2131231362);
                }
            } else {
                if (themeMode.equals("DARK_MODE_TOOLBAR")) {
                    voiceAlertView.setImageResource(2131231364);
                } else {
                    voiceAlertView.setImageResource(2131231363);
                }
            }

            // Forever and Onetime have no end, so repeatEndMillis is 0. Any other text is taken as
            // an end date and parsed to epoch milliseconds, which becomes the event's until value.
            repeatMode = remind.getReminderMeTill();

            if (repeatMode != null && repeatMode.equals("Forever")) {

                repeatEndMillis = 0;

            } else if (repeatMode != null && repeatMode.equals("Onetime")) {

                repeatEndMillis = 0;

            } else if (repeatMode != null) {

                repeatEndMillis = dateFormatter.parseMillis(repeatMode);
            }

            String reminderTimeNow = remind.getReminderDateTime();

            final String repeatModeText = repeatMode;

            int iId = remind.getReminderIntervalId();
            ReminderIntervalDao manager = new ReminderIntervalDao(getActivity());

            // findById must return an interval for the stored id; its name decides the icon here
            // and the On Date, Hourly and Every Two Weeks branches elsewhere.
            repeatInterval = manager.findById(iId).getName();

            if (repeatInterval.equals("On Date")) {
                if (themeMode.equals("DARK_MODE_TOOLBAR")) {
                    intervalImageView.setImageResource(2131231297);
                } else {
                    intervalImageView.setImageResource(2131231296);
                }
            } else {
                if (themeMode.equals("DARK_MODE_TOOLBAR")) {
                    intervalImageView.setImageResource(2131231328);
                } else {
                    intervalImageView.setImageResource(2131231327);
                }
            }

            // Shows the advance in the largest whole unit, rounding down: 1440 or more minutes
            // become days, 60 to 1439 become hours, and the rest stay minutes. Example: 90 shows
            // as 1 hour and 2880 as 2 days, while the time after the @ is still computed from the
            // full 90 or 2880 minutes before the reminder.
            int advMinutes = remind.getInAdvRemMinutes();

            if (advMinutes != 0) {

                int originalMinutes = advMinutes;

                String unit = "";

                if (advMinutes >= 1440) {
                    advMinutes = advMinutes / 1440;
                    unit = getActivity().getResources().getString(R.string.days);

                } else if (advMinutes >= 60 && advMinutes < 1440) {
                    advMinutes = advMinutes / 60;
                    unit = getActivity().getResources().getString(R.string.hrs);

                } else {
                    unit = getActivity().getResources().getString(R.string.mins);
                }

                String adjustedText = helper.formatMinutesBefore(reminderTimeNow, originalMinutes);
                String advReminderText = getActivity().getResources().getString(R.string.adv_rem_text_view, advMinutes, unit) + " @ " + adjustedText;

                advReminderView.setVisibility(View.VISIBLE);
                advReminderView.setText(advReminderText);
            } else {
                advReminderView.setVisibility(View.GONE);
            }

            repeatEvery = remind.getReminderIntervalXPeriod();

            reminderStatus = remind.getReminderStatus();

            String testDateString = remind.getNextReminderDateTime();

            remindDateString = remind.getNextReminderDateTime();
            // remindDateString and reminderTime both hold the next reminder time, not the first
            // one set.
            reminderTime = dateFormatter.parseCalendar(remindDateString);

            // The status line is only written for Active notes, and Repeat is shown as Scheduled.
            // A status outside the five listed leaves the view's previous text.
            if (note.getStatus().equals("Active")) {
                if (reminderStatus.equals("Completed")) {
                    reminderStatusView.setText("Completed");
                } else if (reminderStatus.equals("ValidityOver")) {
                    reminderStatusView.setText(getResources().getString(R.string.overdue_status));
                } else if (reminderStatus.equals("Scheduled")) {
                    reminderStatusView.setText("Scheduled");
                } else if (reminderStatus.equals("Repeat")) {
                    reminderStatusView.setText("Scheduled");
                } else if (reminderStatus.equals("Snoozed")) {
                    reminderStatusView.setVisibility(View.VISIBLE);
                    reminderStatusView.setText(R.string.snoozed_text);
                }
            } else {
                reminderStatusView.setVisibility(View.GONE);
            }

            String customRepeatDaysText = "";

            // Type 1 and Every Two Weeks take the simple path in setOnDateText. The other types
            // build a custom description and then go through showValidityText.
            if (repeatType2 != 1 && !repeatInterval.equals("Every Two Weeks")) {

                intervalUnit = helper.getIntervalUnit(repeatInterval);

                // Type 2 lists week days, type 3 gives the monthly rule, type 4 gives days of the
                // month from the earliest stored date, and type 5 gives every N units, such as 3
                // with unit days. Any other type leaves the custom text empty.
                if (repeatType2 == 2) {

                    String selectedDays = "";

                    ArrayList selectedDayList = helper.collectWeekdayNumbers(reminders, getActivity());

                    selectedDays = helper.buildWeekdayNames(selectedDayList, getActivity());

                    customRepeatDaysText = getActivity().getResources().getString(R.string.xDaysOfWeek) + " " + selectedDays;

                } else if (repeatType2 == 3) {

                    String selectedDays = "";

                    selectedDays = helper.describeMonthlyRule(reminders, getActivity());

                    customRepeatDaysText = getActivity().getResources().getString(R.string.xWeekDaysOfMonth) + " " + selectedDays;

                } else if (repeatType2 == 4) {

                    String selectedDate = "";
                    selectedDate = new ReminderDao2(getActivity()).getEarliestReminderDate(noteId);

                    int selectedDay = helper.getFirstDay(reminders);

                    customRepeatDaysText = getActivity().getResources().getString(R.string.
                            custom_dr_days_in_every_month_text, dateFormatter.getDayOfMonth(selectedDate),
                            dateFormatter.toTime12Hour(selectedDate), selectedDay);

                } else if (repeatType2 == 5) {

                    customRepeatDaysText = getActivity().getResources().getString(R.string.repeats_xInterval, repeatEvery, intervalUnit);
                }

                showValidityText(reminders, customRepeatDaysText, remindDateView, repeatModeText);

            } else {

                setOnDateText(remind, repeatEvery, testDateString, repeatMode, reminderStatus);

            }

        }

    }

    /**
     * Swaps drawable resources on this screen's icons for the dark toolbar. Each view is
     * null-checked, so the method can be called before all views are bound. It checks themeMode
     * itself, so a call in light mode changes nothing.
     */
    private void applyDarkIcons() {

        if (themeMode.equals("DARK_MODE_TOOLBAR")) {

            if (playButton != null) {
                playButton.setImageResource(2131230951);
            }

            if (stopButton != null) {
                stopButton.setImageResource(2131230953);
            }

            if (pauseButton != null) {
                pauseButton.setImageResource(2131230949);
            }

            if (placeCallButton != null) {

                placeCallButton.setImageResource(2131230972);
            }

            if (exportImageButton != null) {
                exportImageButton.setCompoundDrawablesWithIntrinsicBounds(0, 2131231049,0,0);
            }

            if (showExplorerButton != null) {
                showExplorerButton.setCompoundDrawablesWithIntrinsicBounds(0, 2131231341,0,0);
            }

            if (exportDrawingButton != null) {
                exportDrawingButton.setCompoundDrawablesWithIntrinsicBounds(0, 2131231049,0,0);
            }

            if (showDrawingFolderButton != null) {
                showDrawingFolderButton.setCompoundDrawablesWithIntrinsicBounds(0, 2131231341,0,0);
            }

            if (collaborateIcon != null) {
                collaborateIcon.setImageResource(2131230897);
            }


            if (greetButton != null) {
                greetButton.setImageResource(2131231062);
            }

            if (statusReportButton != null) {
                statusReportButton.setImageResource(2131231343);
            }

            if (alarmImageView != null) {
                alarmImageView.setImageResource(2131230937);
            }

        }

    }

    /**
     * Copies the repeat pattern into reminderConfig for the calendar rule. Every type sets the
     * interval to repeatEvery; type 2 adds a by-day rule, type 3 a monthly by-day rule, and type 4
     * month days and month. Types 2 and 3 read the reminders field, while type 4 reads rems.
     */
    private void setRepeatParams(ArrayList rems, int type) {

        if (type == 2) {

            ArrayList selectedDayList = helper.collectWeekdayNumbers(reminders, getActivity());

            String rule = helper.buildByDayRule(selectedDayList, getActivity());

            reminderConfig.setInterval(repeatEvery);
            reminderConfig.setByDayRule(rule);

        } else if (type == 3) {

            String rule = helper.buildMonthlyByDayRule(reminders, getActivity());

            reminderConfig.setInterval(repeatEvery);
            reminderConfig.setMonthlyRule(rule);

        } else if (type == 4) {

            repeatDay = ((Reminder2) rems.get(0)).getReminderTypeExtraValue();

            repeatDays = helper.getReminderStrings(rems, getActivity());

            ArrayList selectedMonthDays = new ArrayList();
            int noOfMonthDays = 0;

            // Each stored date is reduced to its day of the month. Example: reminders on the 5th
            // and the 20th give the list 5, 20. Day text that is not a number makes parseInt
            // throw.
            for (int i = 0; i < repeatDays.size(); i++) {

                String day = dateFormatter.getDayOfMonth((String) repeatDays.get(i));
                noOfMonthDays = Integer.parseInt(day);

                selectedMonthDays.add(noOfMonthDays);

            }

            reminderConfig.setInterval(repeatEvery);
            reminderConfig.setMonthDays(selectedMonthDays);
            reminderConfig.setMonth(repeatDay);

        } else {

            reminderConfig.setInterval(repeatEvery);

        }

    }

    /**
     * Attaches the listeners that read loaded note data. It is called once per successful load, so
     * each reload replaces the previous listeners.
     */
    private void setClickListeners() {

        // Writes the opposite state, then re-reads the note so starred holds what was actually
        // stored. A starred value other than 0 or 1 writes nothing and only refreshes the field.
        starButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (starred == 1) {

                    helper.updateNoteState(noteId,0);

                    helper.showTimedToast(getActivity(),
                            getActivity().getResources().getString(R.string.mark_normal), 3000);

                    starButton.setImageResource(2131231284);

                } else if (starred == 0) {

                    helper.updateNoteState(noteId,1);

                    helper.showTimedToast(getActivity(),
                            getActivity().getResources().getString(R.string.mark_starred), 3000);

                    starButton.setImageResource(2131231285);

                }
                note = new NoteDao(getActivity()).getNoteById(noteId);
                starred = note.getStarred();

            }
        });

        // Loads the recorded actions for this note. When any exist, a progress dialog is shown and
        // the status dialog is posted on handler 50 ms later; with none, a toast says there are no
        // records.
        statusReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ActionTrackerDao actionTrackerDao = new ActionTrackerDao(getActivity());

                statusRecords = actionTrackerDao.findByNote(noteId);

                if (statusRecords.size() > 0) {

                    showProgress(getActivity().getResources().getString(R.string.get_list));

                    Runnable showDialog = new Runnable() {
                        @Override
                        public void run() {
                            ReminderStatusDialog dialog =
                                    new ReminderStatusDialog(getActivity());
                            dialog.show(note.getTitle(), noteId,statusRecords);

                            handler.removeCallbacks(this);
                        }
                    };

                    handler.postDelayed(showDialog, 50);
                } else {
                    helper.showTimedToast(getActivity(),
                            getActivity().getResources().getString(R.string.no_rem_status_records), 3000);
                }
            }
        });

        // Re-encodes the stored picture as a JPEG at quality 100 to a path from buildScanFilePath.
        // Any failure is caught silently, so the absence of a toast is the only sign the write
        // failed.
        exportImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (imageBytes != null) {

                    Bitmap bmp = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

                    String path = helper.buildScanFilePath("IMG");
                    File imageFile = new File(path);

                    try {
                        FileOutputStream out = new FileOutputStream(imageFile);
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                        out.close();
                        String message = getActivity().getResources().getString(R.string.image_export, path);

                        helper.showTimedToast(getActivity(), message, 5500);
                    } catch (Exception ex) {
                    }
                }
            }
        });

        // Same export as the picture, but from drawingBitmap, so it exports the overlaid result
        // when a background layer exists.
        exportDrawingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (drawingBitmap != null) {

                    AppHelper helper = new AppHelper(getActivity());
                    Bitmap bmp = drawingBitmap;

                    String path = helper.buildScanFilePath("DRW");

                    File drawingFile = new File(path);

                    try {

                        FileOutputStream out = new FileOutputStream(drawingFile);
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                        out.close();
                        String message = getActivity().getResources().getString(R.string.image_export, path);

                        helper.showTimedToast(getActivity(), message, 5500);
                    } catch (Exception ex) {
                    }
                }
            }
        });

        // Both folder buttons open the same Exported folder list.
        showExplorerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showExportedFiles();

            }
        });

        showDrawingFolderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showExportedFiles();
            }
        });

        // Writes a fixed temp file, view_image.jpeg, that each tap overwrites. It then opens the
        // file through the app's FileProvider authority, the package name plus .provider, with
        // read permission granted to the chosen viewer.
        noteImageView.setOnClickListener(new View.OnClickListener() {

            File viewImageFile;

            @Override
            public void onClick(View v) {

                if (imageBytes != null) {

                    Bitmap b = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

                    String filePath = getActivity().getExternalFilesDir("RemindNote/Temp").getAbsolutePath() +
                            File.separator + "view_image.jpeg";

                    viewImageFile = new File(filePath);

                    try {

                        FileOutputStream out = new FileOutputStream(viewImageFile);

                        b.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                        out.close();

                    } catch (Exception e) {

                        e.printStackTrace();

                    }

                    if (filePath.toString().contains(".jpeg")) {

                        Uri imageUri = FileProvider.getUriForFile(getActivity(),
                                        getActivity().getApplicationContext().getPackageName() + ".provider", viewImageFile);

                        Intent viewIntentPDF = new Intent(Intent.ACTION_VIEW);
                        viewIntentPDF.setDataAndType(imageUri, "image/*");
                        viewIntentPDF.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        boolean launched = launchIntentSafely(viewIntentPDF);

                        if (!launched) {
                            String message = getActivity().getResources().getString(R.string.download_image_viewer);
                            helper.showTimedToast(getActivity(), message, 3000);
                        }

                    }

                }

            }
        });

        // Same viewing flow as the picture, using drawingBitmap and its own fixed file,
        // view_drawing.jpeg. The keyboard is hidden first.
        drawingImageView.setOnClickListener(new View.OnClickListener() {

            File drawingImageFile;

            @Override
            public void onClick(View v) {

                helper.hideKeyboard(getActivity());
                Bitmap b = drawingBitmap;

                if (b != null) {

                    String filePath = getActivity().getExternalFilesDir("RemindNote/Temp").getAbsolutePath() +
                            File.separator + "view_drawing.jpeg";

                    drawingImageFile = new File(filePath);

                    try {

                        FileOutputStream out = new FileOutputStream(drawingImageFile);

                        b.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                        out.close();

                    } catch (Exception e) {

                        e.printStackTrace();

                    }

                    if (filePath.toString().contains(".jpeg")) {

                        Uri imageUri =
                                FileProvider.getUriForFile(getActivity(),
                                        getActivity().getApplicationContext().getPackageName() + ".provider", drawingImageFile);

                        Intent viewIntentPDF = new Intent(Intent.ACTION_VIEW);
                        viewIntentPDF.setDataAndType(imageUri, "image/*");
                        viewIntentPDF.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        boolean launched = launchIntentSafely(viewIntentPDF);

                        if (!launched) {
                            String message = getActivity().getResources().getString(R.string.download_image_viewer);
                            helper.showTimedToast(getActivity(), message, 3000);
                        }

                    }

                }

            }
        });

    }

    /**
     * Collects content URIs for the note's picture, re-encoded to a temp JPEG, and for the voice
     * file when it exists on disk. It then sends one multi-attachment message to the given emails
     * through each mail app whose package contains the Gmail package name, with request code 2.
     * Every other mail app found by the mailto query shows a toast instead.
     */
    private void sendEmailWithAttachments(String[] emailIds) {

        ArrayList fileUris = new ArrayList();

        String imageFilePath = "";

        imageFilePath = getActivity().getExternalFilesDir("RemindNote/Temp").getAbsolutePath() +
                File.separator + "reminder_note.jpeg";

        if (imageBytes != null) {

            Bitmap b = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

            tempImageFile = new File(imageFilePath);

            try {

                FileOutputStream out = new FileOutputStream(tempImageFile);

                b.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();

            } catch (Exception e) {

                e.printStackTrace();

            }

            Uri uri1 = FileProvider.getUriForFile(getActivity(),
                    getActivity().getApplicationContext().getPackageName() + ".provider", tempImageFile);

            fileUris.add(uri1);


        }

        if (voiceNote != null) {

            voiceFileName = voiceNote.getFileName();

            voiceFilePath = voiceNotePath();

            File file1 = new File(voiceFilePath);

            if (file1.exists()) {

                file1.getAbsoluteFile();

                Uri uri2 = FileProvider.getUriForFile(getActivity(),
                        getActivity().getApplicationContext().getPackageName() + ".provider", file1);

                fileUris.add(uri2);

            }
        }

        String mailTo = "mailto:";
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse(mailTo));

        // Apps that can take a mailto address are found through queryIntentActivities. hasGMail is
        // true for any such app, not only Gmail, and the package check below narrows it.
        List<ResolveInfo> resolveInfos =
                getActivity().getPackageManager().queryIntentActivities(emailIntent, 0);

        boolean hasGMail = resolveInfos.size() > 0;

        // The text reflects what the screen shows at the moment of sending.
        String shareText = buildShareText();

        if (hasGMail) {

            for (ResolveInfo resInfo : resolveInfos) {

                String packageName = resInfo.activityInfo.packageName;

                if (packageName.contains("com.google.android.gm")) {


                    String titleText = noteNameView.getText().toString();

                    Intent gmailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);

                    gmailIntent.setPackage(packageName)
                            .setType("*/*");
                    gmailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emailIds);
                    gmailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Shared details for Event " + titleText);
                    gmailIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                    gmailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    gmailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);

                    app.setSkipLockOnReturn(true);
                    getActivity().startActivityForResult(gmailIntent, 2);

                } else {
                    helper.showTimedToast(getActivity(), "GMail not found to send attachments", 3000);
                }
            }
        }

    }

    /**
     * Builds a chooser whose default target is an SMS with the share text. Extra targets are one
     * multi-attachment send per mail app and a text send for each of three named messaging
     * packages. The chooser uses request code 0, and onActivityResult deletes the temp picture
     * when it returns. Attachments go only to the mail targets.
     */
    private void shareNote() {

        ArrayList fileUris = new ArrayList();

        String imageFilePath = "";

        imageFilePath = getActivity().getExternalFilesDir("RemindNote/Temp").getAbsolutePath() +
                File.separator + "reminder_note.jpeg";

        if (imageBytes != null) {

            Bitmap b = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

            tempImageFile = new File(imageFilePath);

            try {

                FileOutputStream out = new FileOutputStream(tempImageFile);

                b.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();

            } catch (Exception e) {

                e.printStackTrace();

            }

            Uri uri1 = FileProvider.getUriForFile(getActivity(),
                                    getActivity().getApplicationContext().getPackageName() + ".provider", tempImageFile);

            fileUris.add(uri1);


        }

        if (voiceNote != null) {

            voiceFileName = voiceNote.getFileName();

            voiceFilePath = voiceNotePath();

            File file1 = new File(voiceFilePath);

            if (file1.exists()) {

                file1.getAbsoluteFile();

                Uri uri2 = FileProvider.getUriForFile(getActivity(),
                        getActivity().getApplicationContext().getPackageName() + ".provider", file1);

                fileUris.add(uri2);

            }
        }

        String mailTo = "mailto:";
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse(mailTo));

        PackageManager packageManager = getActivity().getPackageManager();

        List<ResolveInfo> resolveInfos =
                packageManager.queryIntentActivities(emailIntent, 0);

        boolean hasGMail = resolveInfos.size() > 0;

        List<Intent> resInfos = new ArrayList<Intent>();

        String shareText = buildShareText();

        if (hasGMail) {

            for (ResolveInfo resInfo : resolveInfos) {

                String packageName = resInfo.activityInfo.packageName;

                Intent gmailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);

                gmailIntent.setPackage(packageName)
                        .setType("*/*");
                gmailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Shared a reminder / note with you - \n");
                gmailIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                gmailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                gmailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);

                resInfos.add(gmailIntent);

            }

        }

        // Queries apps that take plain text with the imto scheme; only packages containing one of
        // the three listed names are added as targets.
        Intent intent = new Intent();
        intent.setData(Uri.parse("imto:"));
        intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
        intent.setType("text/plain");

        List<ResolveInfo> imIntents = packageManager
                .queryIntentActivities(intent, 0);

        if (imIntents.size() > 0) {

            for (ResolveInfo imin : imIntents) {

                String packageName = imin.activityInfo.packageName;

                if (packageName.contains("com.whatsapp") || packageName
                        .contains("com.skype.raider") || packageName
                        .contains("com.tencent.mm"))  {

                    Intent specificIMIntent = new Intent(android.content.Intent.ACTION_SEND)
                            .setData(Uri.parse("imto:"))
                            .putExtra(Intent.EXTRA_TEXT, shareText)
                            .setPackage(packageName)
                            .setType("text/plain");

                    resInfos.add(specificIMIntent);
                }

            }

        }


        Intent phoneIntent = new Intent(Intent.ACTION_SENDTO);
        phoneIntent.setData(Uri.parse("smsto:"));
        phoneIntent.putExtra("sms_body", shareText);

        resInfos.add(phoneIntent);

        // The SMS intent is both the chooser's main target and an entry in the initial intents
        // list, and the list is passed as a Parcelable array.
        Intent shareIntent = new Intent(Intent.ACTION_CHOOSER);
        shareIntent.putExtra(Intent.EXTRA_INTENT, phoneIntent);
        shareIntent.putExtra(Intent.EXTRA_TITLE, "Choose An App");
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, resInfos.toArray(new Parcelable[resInfos.size()]));
        app.setSkipLockOnReturn(true);
        getActivity().startActivityForResult(shareIntent, 0);

    }

    /**
     * Shows the file list dialog for the Exported folder under the tag fileListDialog. It then
     * turns off list view mode and vibration on the application object; onResume turns list view
     * mode back on.
     */
    private void showExportedFiles() {

        Bundle fileArgs = new Bundle();
        fileArgs.putString("Folder", "Exported");
        fragmentManager = getActivity().getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment prog = getFragmentManager().findFragmentByTag("fileListDialog");
        if (prog != null) {
            ft.remove(prog);
        }
        FileListDialog fileListDialog = new FileListDialog();
        fileListDialog.setArguments(fileArgs);
        fileListDialog.show(fragmentManager, "fileListDialog");

        app.setListViewMode(false);
        app.setVibrateEnabled(false);
    }

    /**
     * Writes the reminder line for type 1 and Every Two Weeks reminders. On Date uses the
     * reminder's set time, with separate texts for ValidityOver, Completed and anything else.
     * Other intervals show the next time for ValidityOver and Completed; otherwise they show the
     * interval name, the first time and the nextReminderText sentence built from onlyDateString.
     */
    private void setOnDateText(Reminder2 remind, int repeatEvery2, String onlyDateString,
                               String repeatModeText, String sampleStatus) {

        intervalUnit = helper.getIntervalUnit(repeatInterval);

        if (repeatInterval.equals("On Date")) {

            String message1 = getString(R.string.set_ondate_rem_view_text, dateFormatter.formatDateTimeUserPref(remind.getReminderDateTime()));
            String message2 = getString(R.string.set_ondate_rem_completed_view_text, dateFormatter.formatDateTimeUserPref(remind.getReminderDateTime()));
            String message3 = getString(R.string.set_ondate_rem_validity_over_view_text, dateFormatter.formatDateTimeUserPref(remind.getReminderDateTime()));

            if (sampleStatus.equals("ValidityOver")) {

                remindDateView.setText(message3);
            } else if (sampleStatus.equals("Completed")) {

                remindDateView.setText(message2);
            } else {

                remindDateView.setText(message1);
            }

        } else {

            String nextRemText = nextReminderText(onlyDateString);

            String message1 = getString(R.string.set_repeat_rem_validity_over_view_text, dateFormatter.formatDateTimeUserPref(remind.getNextReminderDateTime()));
            String message2 = getString(R.string.set_repeat_rem_completed_view_text, dateFormatter.formatDateTimeUserPref(remind.getNextReminderDateTime()));
            String message3 = getString(R.string.set_repeat_rem_view_text, repeatInterval, dateFormatter.formatDateTimeUserPref(remind.getReminderDateTime()), nextRemText);

            if (sampleStatus.equals("ValidityOver")) {

                remindDateView.setText(message1);
            } else if (sampleStatus.equals("Completed")) {

                remindDateView.setText(message2);
            } else {

                remindDateView.setText(message3);
            }
        }
    }

    /**
     * Indeterminate spinner with the given message. It is also handed to the application object
     * through setImportDialog.
     */
    private void showProgress(String titleText) {

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(titleText);
        app.setImportDialog(progressDialog);
        progressDialog.show();

    }

    /**
     * Event built by buildNoteRecord and passed to applyEventChange; it is replaced on every
     * collaboration.
     */
    EventModel calendarEvent;

    /**
     * Builds calendarEvent from the screen and the collaboration lists: title, details, organizer,
     * start, recurrence flag, until time, attendees and alarms. accountEmail is read fresh from
     * the sign-in account. reminderAdvances and collaboratorEmails must be filled before the call,
     * as the Collaborate button does.
     */
    private void buildNoteRecord() {

        if (app == null) {

            app = (RemindNoteApp) getActivity().getApplicationContext();

        }

        signInAccount = app.getSignInAccount();

        if (signInAccount != null) {

            accountEmail = signInAccount.getEmail();

        }

        String title = noteNameView.getText().toString();
        String detailsNow = noteDetailsView.getText().toString();

        calendarEvent = new EventModel();

        String checkList = "";

        for (int k = 0; k < checkItems.size(); k++) {

            int itemNumber = k + 1;

            String chkListRow = "(" + itemNumber + ")" + " " + ((ChecklistItem) checkItems.get(k)).getName();

            if (((ChecklistItem) checkItems.get(k)).isChecked()) {

                chkListRow = chkListRow + " - ( Checked )";

            }

            checkList = checkList + chkListRow + ("\n");

        }

        // Empty details are replaced by the numbered checklist text, in the same format as
        // buildShareText, so the calendar description is not left blank when a list exists.
        if (detailsNow == null || detailsNow.equals("")) {

            if (checkList != null && !checkList.equals("")) {

                detailsNow = checkList;

            } else {

                detailsNow = "";

            }

        }

        // Any interval other than On Date marks the event as recurring.
        if (!repeatInterval.equals("On Date")) {

            onDateFlag = 1;

        } else {

            onDateFlag = 0;

        }

        ArrayList<Attendee> attendees = new ArrayList<Attendee>();

        for (int i = 0; i < collaboratorEmails.size(); i++) {

            Attendee a = new Attendee();
            a.setEmail((String) collaboratorEmails.get(i));
            attendees.add(a);

        }

        if (collaboratorEmails.size() > 0) {
            hasEmails = 1;
        }

        if (attendees.size() > 0) {
            calendarEvent.setGuestsCanModify(0);
        }

        ArrayList<Reminder> reminders = new ArrayList<Reminder>();

        // Each advance becomes a Reminder with method 1. Example: the list 0, 10 gives two alarm
        // entries, at 0 and 10 minutes.
        for (int i = 0; i < reminderAdvances.size(); i++) {

            Reminder reminder = new Reminder();
            reminder.setMinutes((Integer) reminderAdvances.get(i));
            reminder.setMethod(1);
            reminders.add(reminder);

        }

        if (reminderAdvances.size() > 0) {
            hasAdvance = 1;
        }

        calendarEvent.setTitle(title);
        calendarEvent.setDescription(detailsNow);
        calendarEvent.setOrganizer(accountEmail);

        // The calendar event starts at the reminder time and ends 15 minutes later. reminderTime
        // itself is left as it is, so collaborating again starts the event at the same time.
        calendarEvent.setDtStart(reminderTime.getTimeInMillis());
        calendarEvent.setDtEnd(reminderTime.getTimeInMillis() + 15 * 60 * 1000L);

        calendarEvent.setAllDay(0);
        calendarEvent.setRecurring(onDateFlag);
        calendarEvent.setHasAttendeeData(hasEmails);
        calendarEvent.setHasAlarm(hasAdvance);
        // 0 for Forever and Onetime, otherwise the parsed end date in milliseconds.
        calendarEvent.setUntil(repeatEndMillis);
        calendarEvent.setGuestsCanModify(0);
        calendarEvent.setGuestsCanSeeGuests(1);
        calendarEvent.setAttendees(attendees);
        calendarEvent.setReminders(reminders);

    }

    /**
     * Voice file row for the note, set in loadNote; it is null when the note has no recording.
     */
    VoiceFile voiceNote;

    /**
     * Pauses the player without resetting it, so Play continues from the same position. Stop and
     * Play are shown and Pause is hidden.
     */
    public void pauseAudio(String voiceAudioFile) {

        stopButton.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);

        if (player != null) {

            try {
                player.pause();
            } catch (Exception e) {
            }

        }

    }

    /**
     * While the player is playing and not paused, moves the bar to the current position and
     * creates a runnable that calls this method again. It then posts the latest runnable on
     * seekHandler. onStop removes that runnable.
     */
    public void updateSeekBar() {

        if (!paused) {

            try {
                if (player.isPlaying()) {

                    audioSeekBar.setProgress(player.getCurrentPosition());

                    seekRunnable = new Runnable() {
                        @Override
                        public void run() {
                            updateSeekBar();
                        }
                    };

                }
            } catch (Exception e) {
            }
        }

        seekHandler.post(seekRunnable);

    }

    /**
     * Applies a theme color name to the note's backgrounds, the activity's content frame and ad
     * areas, the toolbar and the status bar. For names containing _note, the part before _note is
     * the status bar color, so white_note gives white. Other names set the status bar by toolbar
     * mode: black for dark, white for light.
     */
    @Override
    public void onResult(String themeColor) {

        themeName = themeColor;

        int themeColorVal = themeHelper.getNoteColor(getActivity(),themeColor);
        bottomAdLayout.setBackgroundColor(themeColorVal);
        bottomAdView.setBackgroundColor(themeColorVal);
        contentFrame.setBackgroundColor(themeColorVal);
        noteScrollView.setBackgroundColor(themeColorVal);
        noteListLayout.setBackgroundColor(themeColorVal);

        themeHelper.applyNoteToolbar(getActivity(),toolbar,themeColor);

        if (themeColor.contains("_note")) {

            String bgColor = themeColor.substring(0, themeColor.indexOf("_note"));

            themeHelper.applyStatusBarColor(getActivity(),bgColor);

        } else {

            if (themeMode.equals("DARK_MODE_TOOLBAR")) {
                themeHelper.applyStatusBarColor(getActivity(),"black");
            } else {
                themeHelper.applyStatusBarColor(getActivity(),"white");
            }

        }

    }

    /**
     * Starts or resumes the player prepared in onResume, clears paused and starts the seek
     * updates. When onResume found no file, the player is null and only the buttons change.
     */
    public void playAudio(String voiceAudioFile) {

        playButton.setVisibility(View.GONE);
        stopButton.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.VISIBLE);

        if (player != null) {

            try {

                player.start();
                paused = false;
                updateSeekBar();

            } catch (Exception e) {
            }

        }

    }

    /**
     * The ad view is cleared and destroyed before the fragment itself is destroyed.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            if (adView != null) {
                adView.removeAllViews();
                adView.destroy();
            }
        }
        super.onDestroy();
    }

    /**
     * Stops playback and re-prepares from voiceFilePath right away, so the next Play starts from
     * the beginning. paused becomes true, which halts the seek-bar reads. An IOException shows the
     * file error toast, and other failures are ignored. onOptionsItemSelected also calls this
     * before any menu action.
     */
    public void stopAudio() {

        playButton.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.GONE);
        stopButton.setVisibility(View.GONE);

        if (player != null) {

            try {
                player.stop();
                audioSeekBar.setProgress(0);
                paused = true;
                player.reset();
                player.setDataSource(voiceFilePath);
                player.prepare();

            } catch (IllegalStateException e) {
            } catch (IOException e) {
                helper.showTimedToast(getActivity(),"File Error, Check if File Exists", 3000);
            } catch (Exception e) {
            }

        }

    }

    /**
     * Request 0 is the share chooser and request 2 the mail send; both delete the temp picture
     * when they return. Request 1 is the contact email picker: on success, with the contacts
     * permission still granted, it reads the email column of the first row and puts it into the
     * dialog's email field, or an empty string when no row comes back.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case 0:
                tempImageFile.delete();
                break;

            case 1:

                if (resultCode == Activity.RESULT_OK &&
                        (ContextCompat.checkSelfPermission(getActivity(), AppConstants.contactsPermission[0]) == PackageManager.PERMISSION_GRANTED)) {
                        Uri contactData = data.getData();

                        String[] projection = {ContactsContract.CommonDataKinds.Email.DATA};

                        Cursor c = getActivity().getContentResolver().query(
                                contactData, projection, null, null, null);

                        String email = "";

                        if (c != null) {
                            if (c.moveToFirst()) {
                                int column = c
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
                                email = c.getString(column);
                            }
                            c.close();
                        }

                        EditText emailText = (EditText) calendarDialogView.findViewById(R.id.etContactEmail);
                        emailText.setText(email);

                    }

                    break;
            case 2:

                tempImageFile.delete();

                break;

            default:
                break;

        }

    }

    /**
     * The audio buttons map to play, stop and pause. The collaborate icon requires a network,
     * reconciles the shared rows, then opens the share flow as Update when a row remains and as
     * Insert otherwise. Without a sign-in account it asks the user to sign in, with request 111.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ibAudioPlay:

                playAudio(voiceFileName);

                break;

            case R.id.ibAudioStop:

                stopAudio();

                break;

            case R.id.ibAudioPause:

                pauseAudio(voiceFileName);

                break;

            case R.id.ivCollaborate:

                if (helper.isNetworkAvailable(getActivity())) {

                    if (app == null) {

                        app = (RemindNoteApp) getActivity().getApplicationContext();

                    }

                    signInAccount = app.getSignInAccount();

                    if (signInAccount != null) {

                        accountEmail = signInAccount.getEmail();

                    }

                    SharedEvent sharedEvent = syncCalendarEvents(noteId);

                    if (sharedEvent != null) {

                        if (signInAccount != null) {

                            shareToCalendar(signInAccount.getEmail(), "Update", sharedEvent);

                        } else {
                            helper.promptSignIn(getActivity(), 111);
                        }

                    } else {

                        if (signInAccount != null) {

                            shareToCalendar(signInAccount.getEmail(), "Insert", null);

                        } else {
                            helper.promptSignIn(getActivity(), 111);
                        }

                    }

                    // calendarUnlinked was raised inside syncCalendarEvents through
                    // deleteCalendarEvent. The alert appears after the share flow has started, and
                    // the flag is then lowered.
                    if (calendarUnlinked) {

                        helper.showAlert(getActivity(),getActivity().getResources().getString(R.string.alert),getActivity().getResources()
                                .getString(R.string.cal_rem_event_unlinked),true);

                        calendarUnlinked = false;

                    }

                } else {

                    String message = getActivity().getResources().getString(R.string.network_error);
                    helper.showTimedToast(getActivity(),message, 3000);

                }

                break;
        }

    }

    /**
     * Handles the note actions from the toolbar menu. Audio is stopped first, the destination
     * fragments are created up front, and the chosen branch swaps one into content_frame and marks
     * the matching navigation entry. onPrepareOptionsMenu decides which items are offered. The
     * note's status is captured before the action, so the navigation afterwards follows the state
     * the user acted on.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        stopAudio();

        NotesListFragment notesFragment = new NotesListFragment();
        
        ReminderListFragment remindersFragment = new ReminderListFragment();
        ArchivedFragment archivesFragment = new ArchivedFragment();
        DeletedNotesFragment deletedFragment = new DeletedNotesFragment();

        final String currentNoteStatus = note.getStatus();

        statusBundle = new Bundle();

        if (note != null) {

            switch (item.getItemId()) {

                // With reminders, restoring depends on the date check and then on
                // rescheduleAndMark. Without reminders the note is taken out of the trash and the
                // note list is shown.
                case R.id.restore_note:

                    if (reminders.size() > 0) {

                        boolean canRestore = false;

                        for (int i = 0; i < reminders.size(); i++) {

                            String dateTime = ((Reminder2) reminders.get(i)).getNextReminderDateTime();

                            int iId = ((Reminder2) reminders.get(i)).getReminderIntervalId();

                            Date reminderDateTime = dateFormatter.parseDateTime(dateTime);
                            Calendar reminderCal = Calendar.getInstance();
                            reminderCal.setTime(reminderDateTime);

                            ReminderIntervalDao manager = new ReminderIntervalDao(getActivity());
                            String reminderInterval = manager.findById(iId).getName();

                            // Each pass sets canRestore to false for an On Date reminder whose
                            // next time is not after now, and to true otherwise.
                            if (!reminderCal.after(Calendar.getInstance()) && reminderInterval.equals("On Date")) {
                                canRestore = false;
                            } else {
                                canRestore = true;
                            }

                        }

                        if (canRestore) {

                            ReminderDao2 reminderDao = new ReminderDao2(getActivity());

                            // A false result shows the till-date message and the screen stays as
                            // it is.
                            boolean isValid = reminderDao.rescheduleAndMark(noteId, reminders);

                            if (isValid) {

                                fragmentManager = getActivity().getFragmentManager();
                                fragmentManager.beginTransaction()
                                        .replace(R.id.content_frame, remindersFragment)
                                        .commit();
                                String message = getActivity().getResources().getString(R.string.rem_restored);

                                helper.showTimedToast(getActivity(), message, 3000);

                                helper.setNavCheckedItem(getActivity(),R.id.nav_scheduled);
                            } else {
                                String message = getActivity().getResources().getString(R.string.till_date_surpass_restore);
                                helper.showTimedToast(getActivity(), message, 4000);

                            }

                        } else {

                            String message = getActivity().getResources()
                                    .getString(R.string.cant_restore);
                            helper.showTimedToast(getActivity(), message, 4000);

                        }

                    } else {

                        NoteDao noteDao2 = new NoteDao(getActivity());

                        noteDao2.restoreNoteFromTrash(note.getId());

                        fragmentManager = getActivity().getFragmentManager();
                        fragmentManager.beginTransaction()
                                .replace(R.id.content_frame, notesFragment)
                                .commit();
                        String message = getActivity().getResources().getString(R.string.note_restored);

                        helper.showTimedToast(getActivity(), message, 3000);

                        helper.setNavCheckedItem(getActivity(), R.id.nav_notes);
                    }

                    break;

                // Permanent deletion after confirmation, then the deleted notes list is shown.
                case R.id.erase:

                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.erase_note)
                            .setMessage(R.string.alert_quest)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    new NoteDao(getActivity()).deleteNote(noteId);

                                    helper.setNavCheckedItem(getActivity(), R.id.nav_deleted);

                                    DeletedNotesFragment erasedFragment = new DeletedNotesFragment();

                                    fragmentManager = getActivity().getFragmentManager();
                                    fragmentManager.beginTransaction()
                                            .replace(R.id.content_frame, erasedFragment)
                                            .commit();
                                    String message = getActivity().getResources().getString(R.string.rem_perm_del);
                                    helper.showTimedToast(getActivity(), message, 3000);
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();
                                }
                            })
                            .create();
                    alertDialog.show();

                    getActivity().getResources().getString(R.string.erase_note);

                    helper.styleDialog(alertDialog, getActivity(), true);

                    break;

                // With reminders, all of them are dismissed through ReminderDao2 and the reminder
                // list is shown. A plain note is archived and the note list is shown.
                case R.id.archive:

                    if (reminders.size() > 0) {

                        ReminderDao2 reminderDao3 = new ReminderDao2(getActivity());
                        reminderDao3.dismissAll(noteId, reminders);

                        fragmentManager = getActivity().getFragmentManager();
                        fragmentManager.beginTransaction()
                                .replace(R.id.content_frame, remindersFragment)
                                .commit();
                        String message = getActivity().getResources().getString(R.string.note_rem_archived);

                        helper.showTimedToast(getActivity(), message, 3000);
                        helper.setNavCheckedItem(getActivity(),R.id.nav_scheduled);

                    } else {

                        NoteDao noteDao = new NoteDao(getActivity());

                        noteDao.archiveNote(note.getId());

                        fragmentManager = getActivity().getFragmentManager();
                        fragmentManager.beginTransaction()
                                .replace(R.id.content_frame, notesFragment)
                                .commit();
                        String message = getActivity().getResources().getString(R.string.note_archived);

                        helper.showTimedToast(getActivity(), message, 3000);
                        helper.setNavCheckedItem(getActivity(), R.id.nav_notes);

                    }

                    break;

                // Same date check as restore. A passing check reschedules the reminders, and a
                // false result from reschedule shows the till-date message.
                case R.id.unarchive:

                    if (reminders.size() > 0) {

                        boolean canRestore = false;

                        for (int i = 0; i < reminders.size(); i++) {

                            String dateTime = ((Reminder2) reminders.get(i)).getNextReminderDateTime();
                            int iId = ((Reminder2) reminders.get(i)).getReminderIntervalId();

                            Date reminderDateTime = dateFormatter.parseDateTime(dateTime);
                            Calendar reminderCal = Calendar.getInstance();
                            reminderCal.setTime(reminderDateTime);

                            ReminderIntervalDao manager = new ReminderIntervalDao(getActivity());
                            String reminderInterval = manager.findById(iId).getName();

                            if (!reminderCal.after(Calendar.getInstance()) && reminderInterval.equals("On Date")) {
                                canRestore = false;

                            } else {

                                canRestore = true;

                            }

                        }

                        if (canRestore) {

                            ReminderDao2 reminderDao2 = new ReminderDao2(getActivity());
                            boolean isValid = reminderDao2.reschedule(noteId, reminders);

                            if (isValid) {

                                helper.setNavCheckedItem(getActivity(),R.id.nav_scheduled);
                                fragmentManager = getActivity().getFragmentManager();
                                fragmentManager.beginTransaction()
                                        .replace(R.id.content_frame, remindersFragment)
                                        .commit();
                                String message = getActivity().getResources().getString(R.string.valid_unarchived);

                                helper.showTimedToast(getActivity(), message, 3000);
                            } else {
                                String message = getActivity().getResources().getString(R.string.till_date_surpass_unarchive);
                                helper.showTimedToast(getActivity(), message, 4000);
                            }

                        } else {

                            String message = getActivity().getResources().getString(R.string.cant_unarchive);
                            helper.showTimedToast(getActivity(), message, 4000);
                        }

                    } else {

                        NoteDao noteDao4 = new NoteDao(getActivity());

                        noteDao4.unarchiveNote(note.getId());

                        fragmentManager = getActivity().getFragmentManager();
                        fragmentManager.beginTransaction()
                                .replace(R.id.content_frame, notesFragment)
                                .commit();
                        String message = getActivity().getResources().getString(R.string.note_unarchived);

                        helper.showTimedToast(getActivity(), message, 3000);
                        helper.setNavCheckedItem(getActivity(),R.id.nav_notes);

                    }

                    break;

                // After confirmation, reminders are completed, or a plain note moves to the trash.
                // The list shown afterwards depends on the status the note had when the menu item
                // was chosen.
                case R.id.delete:

                    String moveToTrashText = "";

                    moveToTrashText = getActivity().getResources()
                            .getString(R.string.del_note_7_days_message) + "\n" + getActivity().getResources().getString(R.string.alert_quest);

                    AlertDialog alertDialog2 = new AlertDialog.Builder(getActivity()).setTitle(R.string.delete_note).setMessage(moveToTrashText).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            if (reminders.size() > 0) {

                                ReminderDao2 reminderDao1 = new ReminderDao2(getActivity());
                                reminderDao1.completeReminders(noteId, reminders);

                            } else {

                                new NoteDao(getActivity()).moveNoteToTrash(noteId);

                            }

                            if (currentNoteStatus.equals("Active")) {

                                if (reminders.size() > 0) {

                                    helper.setNavCheckedItem(getActivity(),R.id.nav_scheduled);

                                    fragmentManager = getActivity().getFragmentManager();
                                    fragmentManager.beginTransaction()
                                            .replace(R.id.content_frame, remindersFragment)
                                            .commit();

                                } else {

                                    helper.setNavCheckedItem(getActivity(), R.id.nav_notes);

                                    fragmentManager = getActivity().getFragmentManager();
                                    fragmentManager.beginTransaction()
                                            .replace(R.id.content_frame, notesFragment)
                                            .commit();

                                }

                            } else if (currentNoteStatus.equals("Archived")) {

                                helper.setNavCheckedItem(getActivity(),R.id.nav_archived);

                                fragmentManager = getActivity().getFragmentManager();
                                fragmentManager.beginTransaction()
                                        .replace(R.id.content_frame, archivesFragment)
                                        .commit();

                            } else if (currentNoteStatus.equals("Deleted")) {

                                helper.setNavCheckedItem(getActivity(),R.id.nav_archived);

                                fragmentManager = getActivity().getFragmentManager();
                                fragmentManager.beginTransaction()
                                        .replace(R.id.content_frame, deletedFragment)
                                        .commit();

                            }

                            String remDeletedText = getActivity().getResources().getString(R.string.del_rem_7_days_message);

                            helper.showTimedToast(getActivity(),remDeletedText, 4000);

                        }
                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).create();
                    alertDialog2.show();
                    helper.styleDialog(alertDialog2, getActivity(), true);

                    break;

                // Opens NoteEditFragment for the same id and adds it to the back stack, so Back
                // returns to this screen.
                case R.id.edit:

                    Bundle args = new Bundle();

                    args.putInt("noteId", noteId);

                    NoteEditFragment noteEditFragment = new NoteEditFragment();

                    noteEditFragment.setArguments(args);

                    fragmentManager = getActivity().getFragmentManager();
                    fragmentManager.beginTransaction()
                            .replace(R.id.content_frame, noteEditFragment)
                            .addToBackStack(null)
                            .commit();

                    break;

                // A note with reminders is copied only when the date check passes and the first
                // reminder's status is not Completed. A plain note is copied directly. The copy is
                // made by AppHelper.duplicateNote.
                case R.id.make_a_copy:

                    if (reminders.size() > 0) {

                        boolean canCopy = false;

                        for (int i = 0; i < reminders.size(); i++) {

                            String dateTime = ((Reminder2) reminders.get(i)).getNextReminderDateTime();

                            int iId = ((Reminder2) reminders.get(i)).getReminderIntervalId();

                            Date reminderDateTime = dateFormatter.parseDateTime(dateTime);
                            Calendar reminderCal = Calendar.getInstance();
                            reminderCal.setTime(reminderDateTime);

                            ReminderIntervalDao manager = new ReminderIntervalDao(getActivity());
                            String reminderInterval = manager.findById(iId).getName();

                            if (!reminderCal.after(Calendar.getInstance()) && reminderInterval.equals("On Date")) {
                                canCopy = false;
                            } else {

                                canCopy = true;
                            }

                        }

                        if (canCopy && !reminderStatus.equals("Completed")) {

                            helper.duplicateNote(getActivity(),noteId);

                        } else {

                            String message = getActivity().getResources().getString(R.string.completed_cant_copy);
                            helper.showTimedToast(getActivity(), message, 4000);

                        }

                    } else {

                        helper.duplicateNote(getActivity(),noteId);

                    }

                    if (currentNoteStatus.equals("Active")) {

                        String message = getActivity().getResources().getString(R.string.note_copied);

                        helper.showTimedToast(getActivity(), message, 3000);

                        if (reminders.size() > 0) {

                            helper.setNavCheckedItem(getActivity(),R.id.nav_scheduled);

                            fragmentManager = getActivity().getFragmentManager();
                            fragmentManager.beginTransaction()
                                    .replace(R.id.content_frame, remindersFragment)
                                    .commit();
                        } else {

                            helper.setNavCheckedItem(getActivity(), R.id.nav_notes);

                            fragmentManager = getActivity().getFragmentManager();
                            fragmentManager.beginTransaction()
                                    .replace(R.id.content_frame, notesFragment)
                                    .commit();

                        }

                    } else if (currentNoteStatus.equals("Archived")) {

                        // The bundle tells the archived list that an archived note was copied; the
                        // deleted branch below does the same for the deleted list.
                        statusBundle.putString("noteStatusType", "ArchivedNote");
                        archivesFragment.setArguments(statusBundle);

                        String message = getActivity().getResources().getString(R.string.archived_note_copied);
                        helper.showTimedToast(getActivity(), message, 3000);
                        helper.setNavCheckedItem(getActivity(),R.id.nav_archived);

                        fragmentManager = getActivity().getFragmentManager();
                        fragmentManager.beginTransaction()
                                .replace(R.id.content_frame, archivesFragment)
                                .commit();

                    } else if (currentNoteStatus.equals("Deleted")) {

                        statusBundle.putString("noteStatusType", "DeletedNote");
                        deletedFragment.setArguments(statusBundle);

                        String message = getActivity().getResources().getString(R.string.deleted_note_copied);
                        helper.showTimedToast(getActivity(), message, 3000);
                        helper.setNavCheckedItem(getActivity(),R.id.nav_deleted);

                        fragmentManager = getActivity().getFragmentManager();
                        fragmentManager.beginTransaction()
                                .replace(R.id.content_frame, deletedFragment)
                                .commit();

                    }


                    break;

                case R.id.share_note:

                    shareNote();
                    
                    break;

                // Offered only with reminders. On confirmation all reminders are rescheduled with
                // the current time as text, and the reminder list is shown.
                case R.id.mark_completed:

                    if (reminders.size() != 0) {

                        AlertDialog alertDialog1 = new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.mark_reminder_completed)
                                .setMessage(R.string.alert_reminder_completed)
                                .setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        Calendar complete = Calendar.getInstance();

                                        String newDateString = dateFormatter.formatDateTime(complete);

                                        helper.rescheduleReminders(noteId, reminders, newDateString);

                                        String message = getActivity().getResources()
                                                .getString(R.string.mark_complete);
                                        helper.showTimedToast(getActivity(), message, 3000);

                                        Fragment nextFragment = new ReminderListFragment();

                                        fragmentManager = getActivity().getFragmentManager();
                                        fragmentManager.beginTransaction()
                                                .replace(R.id.content_frame, nextFragment)
                                                .commit();

                                        helper.setNavCheckedItem(getActivity(),R.id.nav_scheduled);

                                    }
                                })
                                .setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                })
                                .create();
                        alertDialog1.show();
                        helper.styleDialog(alertDialog1, getActivity(), true);

                    }

                    break;

                // Same flow as the collaborate icon, except that the calendar permissions are
                // checked here and no network check is made.
                case R.id.collaborate:

                    if (app == null) {

                        app = (RemindNoteApp) getActivity().getApplicationContext();

                    }

                    signInAccount = app.getSignInAccount();

                    if (signInAccount != null) {

                        accountEmail = signInAccount.getEmail();

                        String[] permissionList = AppConstants.calendarPermissions;

                        if (ContextCompat.checkSelfPermission(getActivity(), permissionList[0]) ==
                                PackageManager.PERMISSION_GRANTED &&
                                ContextCompat.checkSelfPermission(getActivity(), permissionList[1]) ==
                                        PackageManager.PERMISSION_GRANTED) {

                            SharedEvent sharedEvent = syncCalendarEvents(noteId);

                            if (sharedEvent != null) {

                                shareToCalendar(signInAccount.getEmail(), "Update", sharedEvent);

                            } else {

                                shareToCalendar(signInAccount.getEmail(), "Insert", null);

                            }

                        } else {

                            String permMessage = getResources().
                                    getString(R.string.need_perm_text, "READ CALENDAR , WRITE to CALENDAR");

                            helper.showPermissionDialog(getActivity(),permMessage,permissionList,1,false);

                        }

                    } else {

                        helper.promptSignIn(getActivity(), 111);

                    }

                    break;


                default:
                    break;

            }

        } else {
            String message = getActivity().getResources()
                    .getString(R.string.note_not_available);

            helper.showTimedToast(getActivity(), message, 3000);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The ad is paused with the fragment; onResume resumes it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    /**
     * Hides every item, lets DeviceHelper show its own, and sets dark or light icons. It then
     * shows items by state: edit always, collaborate only with reminders. Archived notes add
     * unarchive, delete and copy. Deleted notes add erase and restore and hide delete. Any other
     * status adds archive, delete, share, copy and mark completed.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);

        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(false);
        }

        menuHelper.showMenuItems(menu);

        if (app.getToolbarType().equals("DARK_MODE_TOOLBAR")) {

            menu.findItem(R.id.archive).setIcon(2131230893);
            menu.findItem(R.id.unarchive).setIcon(2131230927);
            menu.findItem(R.id.edit).setIcon(2131231038);
            menu.findItem(R.id.delete).setIcon(2131231012);
            menu.findItem(R.id.make_a_copy).setIcon(2131231124);
            menu.findItem(R.id.share_note).setIcon(2131230923);
            menu.findItem(R.id.restore_note).setIcon(2131230917);
            menu.findItem(R.id.erase).setIcon(2131230902);
            menu.findItem(R.id.collaborate).setIcon(2131230897);


        } else {

            menu.findItem(R.id.archive).setIcon(2131230892);
            menu.findItem(R.id.unarchive).setIcon(2131230926);
            menu.findItem(R.id.edit).setIcon(2131231037);
            menu.findItem(R.id.delete).setIcon(2131231009);
            menu.findItem(R.id.make_a_copy).setIcon(2131231123);
            menu.findItem(R.id.share_note).setIcon(2131230922);
            menu.findItem(R.id.restore_note).setIcon(2131230916);
            menu.findItem(R.id.erase).setIcon(2131230901);
            menu.findItem(R.id.collaborate).setIcon(2131230896);

        }

        menu.findItem(R.id.edit).setVisible(true);

        if (reminders.size() > 0) {

            menu.findItem(R.id.collaborate).setVisible(true);

        }

        if (note != null) {

             if (note.getStatus().equals("Archived")) {

                menu.findItem(R.id.unarchive).setVisible(true);
                menu.findItem(R.id.delete).setVisible(true);
                menu.findItem(R.id.make_a_copy).setVisible(true);

            } else if (note.getStatus().equals("Deleted")) {

                menu.findItem(R.id.erase).setVisible(true);
                menu.findItem(R.id.restore_note).setVisible(true);
                menu.findItem(R.id.delete).setVisible(false);

            } else {

                menu.findItem(R.id.archive).setVisible(true);
                menu.findItem(R.id.delete).setVisible(true);
                menu.findItem(R.id.share_note).setVisible(true);
                menu.findItem(R.id.make_a_copy).setVisible(true);
                menu.findItem(R.id.mark_completed).setVisible(true);

            }

        }

    }

    /**
     * Refreshes what can change while the screen is away: theme, sign-in email, ad, collaboration
     * block, checklist rows and the voice player. showCheckList's listener also calls it directly
     * after a tick, so everything here must tolerate repeated calls.
     */
    @Override
    public void onResume() {

        super.onResume();

        if (app == null) {

            app = (RemindNoteApp) getActivity().getApplicationContext();

        }

        // List view mode is on while this screen is visible; onStop and showExportedFiles turn it
        // off.
        app.setListViewMode(true);

        if (noteColor != null) {

            onResult(noteColor);

        } else {
            onResult(themeName);
        }

        if (app == null) {

            app = (RemindNoteApp) getActivity().getApplicationContext();

        }

        signInAccount = app.getSignInAccount();

        if (signInAccount != null) {

            accountEmail = signInAccount.getEmail();

        }

        if (adView != null) {
            adView.resume();
        }

        // Shows the collaboration block when a shared row exists. If the note's last modified time
        // is after the shared time, a line says the reminder changed after sharing. Example:
        // shared at 10:00:00 and modified at 10:05 adds that line.
        SharedEvent sharedEvent = findCalendarEvent(noteId);

        if (sharedEvent != null) {

            collaborationLayout.setVisibility(View.VISIBLE);
            collaboratorsView.setVisibility(View.VISIBLE);
            collaborateIcon.setVisibility(View.VISIBLE);
            eventSharedView.setVisibility(View.VISIBLE);

            String effectiveText = getActivity().getResources().getString(R.string.event_shared);

            if (sharedEvent.getAccOwner() != null) {
                effectiveText = effectiveText + ("\nBy Sign In account : " + sharedEvent.getAccOwner());
            }

            String calEventUpdated = sharedEvent.getSharedDateTime();

            String remindModified = null;

            // The shared time is parsed with seconds and the modified time without, matching how
            // each was written.
            if (calEventUpdated != null && lastModifiedDate != null) {
                remindModified = calEventUpdated;
                Calendar calEventModified = dateFormatter.parseCalendarWithSeconds(remindModified);
                Calendar remindLastModifiedCal = dateFormatter.parseCalendar(lastModifiedDate);
                if (remindLastModifiedCal.after(calEventModified)) {
                    effectiveText = effectiveText + "\nThis reminder is modified after sharing it as Calendar Event";
                }
            }

            eventSharedView.setText(effectiveText);

            String attendees = sharedEvent.getAttendeesList();

            if (attendees != null && !attendees.equals("")) {
                attendees = attendees.replace(",", "\n");
            }

            collaboratorsView.setText(attendees);

        } else {

            collaborationLayout.setVisibility(View.GONE);
            collaboratorsView.setVisibility(View.GONE);
            collaborateIcon.setVisibility(View.GONE);
            eventSharedView.setVisibility(View.GONE);
            eventSharedView.setText("");

        }

        // Rows are redrawn from the list loaded in loadNote; an empty list hides the section.
        if (checkItems.size() != 0) {

            noteListLayout.setVisibility(View.VISIBLE);
            showCheckList(checkItems);

        } else {

            noteListLayout.setVisibility(View.GONE);

        }

        // Audio Related Code
        if (voiceNote != null) {

            voiceFileName = voiceNote.getFileName();
            voiceFilePath = voiceNotePath();

            File audioFile = new File(voiceFilePath);

            if (audioFile.exists()) {

                // A new MediaPlayer is created on every resume, after the previous one is released
                // (a checklist tick calls onResume directly); onStop releases it and sets it to null.
                if (player != null) player.release();
                player = new MediaPlayer();
                paused = false;

                audioSeekBar.setVisibility(View.VISIBLE);
                audioSeekBar.setProgress(0);

                // Duration is only known once prepared, so the bar's maximum is set in this
                // callback.
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer player) {
                        try {
                            audioSeekBar.setMax(player.getDuration());
                        } catch (Exception e) {
                        }
                    }
                });

                // Only user drags seek. While playing, a drag seeks to the current position, so
                // scrubbing only moves playback while paused or stopped.
                audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (player != null && fromUser) {
                            try {
                                if (player.isPlaying()) {
                                    player.seekTo(player.getCurrentPosition());
                                } else {
                                    player.seekTo(progress);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });

                // After playback ends, the controls return to idle and the same file is
                // re-prepared, so Play starts over from the beginning.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {

                        audioSeekBar.setProgress(0);

                        pauseButton.setVisibility(View.GONE);
                        stopButton.setVisibility(View.GONE);
                        playButton.setVisibility(View.VISIBLE);
                        paused = true;

                        try {
                            player.reset();
                            player.setDataSource(voiceFilePath);
                            player.prepare();
                        } catch (IllegalStateException e) {
                        } catch (IOException e) {
                            helper.showTimedToast(getActivity(),"File Error, Check if File Exists", 3000);

                        } catch (Exception e) {
                        }

                    }
                });

                // Prepared synchronously on this thread. An IOException shows the file error
                // toast, and the play layout is still shown.
                try {
                    player.reset();
                    player.setDataSource(voiceFilePath);
                    player.prepare();
                } catch (IllegalStateException e) {
                } catch (IOException e) {
                    helper.showTimedToast(getActivity(),"File Error, Check if File Exists", 3000);

                } catch (Exception e) {
                }

                voicePlayLayout.setVisibility(View.VISIBLE);

            } else {

                // The file row exists but the file is missing on disk; the error text is shown and
                // the play controls are hidden.
                audioSeekBar.setVisibility(View.GONE);

                String audioErrorText = getActivity().getResources().getString(R.string.voice_file_error);

                voiceCheckView.setText(audioErrorText);
                voicePlayLayout.setVisibility(View.GONE);

            }

        } else {

            audioSeekBar.setVisibility(View.GONE);
            voicePlayLayout.setVisibility(View.GONE);

        }

    }

    /**
     * Stops the seek updates, stops and releases the player and returns the controls to idle;
     * onResume builds a new player next time. It also turns off list view mode on the application
     * object.
     */
    @Override
    public void onStop() {

        if (app == null) {

            app = (RemindNoteApp) getActivity().getApplicationContext();

        }

        app.setListViewMode(false);

        if (seekHandler != null) {
            if (seekRunnable != null) {
                seekHandler.removeCallbacks(seekRunnable);
            }
        }

        if (player != null) {

            try {

                audioSeekBar.setProgress(0);

                player.stop();
                player.reset();
                player.release();
                player = null;

            } catch (Exception e) {
            }

        }

        voicePlayLayout.setVisibility(View.GONE);

        playButton.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.GONE);
        stopButton.setVisibility(View.GONE);


        super.onStop();
    }

    
}
