/*
 * Binds notes to the rows of a RecyclerView list, each row showing title, shortened details, up to
 * three checklist items, voice file, picture, drawing, category icon, a repeat summary and a
 * struck-through history of completed dates. onBindViewHolder hands each row to bindNote, which
 * loads checklist items, voice file, image, drawing and reminder counts through the DAO classes,
 * then calls bindReminderDetails (which picks bindSubNotes, bindRepeatStatus or bindValidTill) and
 * bindCompletedStatus. Row buttons open a popup menu, a greeting screen, the note viewer or the
 * editor by replacing the content_frame fragment. The status button goes to
 * ReminderRowClickListener, which reads and writes this adapter's package-level fields such as
 * pendingRecords, skipList and delayHandler. getFilter narrows notes by text, category name or
 * interval name, searching allNotes, which updateNotes resets.
 */
package app.reminder.list;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.compose.GreetingSmsFragment;
import app.db.ActionTrackerDao;
import app.db.DrawingDao;
import app.db.NoteCategoryDao;
import app.db.NoteListItemDao;
import app.db.PicDao;
import app.db.ReminderDao2;
import app.db.ReminderIntervalDao;
import app.db.VoiceFileDao;
import app.helper.AppHelper;
import app.helper.DateFormatter;
import app.helper.DeviceHelper;
import app.helper.ThemeHelper;
import model.Category;
import model.ChecklistItem;
import model.DrawingRecord;
import model.NoteImage;
import model.Reminder2;
import model.ReminderInterval;
import model.VoiceFile;
import model.Note;
import app.reminder.ui.NoteEditFragment;
import app.reminder.ui.NoteViewFragment;

import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Rows require each note to have at least one reminder, because the filter, bindNote,
 * bindReminderDetails and showNoteMenu all read reminders.get(0). theme is compared with the
 * literal DARK_MODE_TOOLBAR in each bind step to choose the dark or light icon of each pair.
 */
public class ReminderListAdapter extends RecyclerView.Adapter implements Filterable {
    /**
     * Layout resource inflated for every row by onCreateViewHolder.
     */
    int layoutRes;
    /**
     * Tracked records for one note, filled by ReminderRowClickListener just before it posts
     * DelayedListRefreshTask, which passes them to the status dialog; each tap replaces the
     * previous list.
     */
    ArrayList pendingRecords;
    SharedPreferences preferences;
    DateFormatter formatter;
    ThemeHelper backgroundHelper;
    AppHelper actionHelper;
    DeviceHelper resourceHelper;
    Bundle menuArgs;
    Activity activity;
    FragmentManager fragmentManager;
    /**
     * Scratch references reassigned for every checklist row in bindNote; after a bind they point
     * at the last row inflated, so per-row work must use the view handed to the listener.
     */
    TextView noteNameText;
    CheckBox checkBox;
    /**
     * Checklist items of the note bound most recently; shared across rows and replaced on every
     * bind.
     */
    ArrayList subNotes;
    String theme;
    /**
     * Drawing bitmap of the most recent bind; reset to null before each overlay attempt.
     */
    Bitmap noteBitmap;
    /**
     * List currently shown; replaced by the filter's result or by updateNotes, and may become null
     * after a filter run with a null constraint.
     */
    private ArrayList notes = new ArrayList();
    /**
     * Unfiltered source for the filter; seeded from notes on the first filter call while still
     * empty, and reset by updateNotes.
     */
    private ArrayList allNotes = new ArrayList();
    /**
     * One-shot flag: the erase dialog's skip button sets it so the next status click shows the
     * list even with more than 100 old records; ReminderRowClickListener clears it.
     */
    boolean skipList = false;
    /**
     * Cleared of all callbacks and messages by cancelPending.
     */
    private Handler handler = new Handler();
    RemindNoteApp app;
    ProgressDialog pDialog;
    AlertDialog alertDialog;
    /**
     * Checklist row views attached to the holder bound last; cleared at the start of each
     * checklist bind.
     */
    ArrayList rowViews = new ArrayList();
    /**
     * Runs DelayedListRefreshTask after a status click; cancelPending does not touch this handler.
     */
    Handler delayHandler = new Handler();
    /**
     * Emptied and replaced by clearCache each time cancelPending runs.
     */
    HashMap cache;

    /**
     * Keeps the caller's list itself as notes; allNotes stays empty until the first filter call or
     * updateNotes.
     */
    public ReminderListAdapter(Activity activity, int layoutRes, ArrayList notes, RemindNoteApp app) {
        this.activity = activity;
        this.layoutRes = layoutRes;
        this.notes = notes;
        formatter = new DateFormatter(activity);
        backgroundHelper = new ThemeHelper(activity);
        actionHelper = new AppHelper(activity);
        this.app = app;
        resourceHelper = new DeviceHelper(activity);
        cache = new HashMap();
        // Every bind calls `equals` on `theme`, so `getToolbarType()` must not return null.
        theme = app.getToolbarType();
    }

    @Override
    public ReminderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView adds the view itself while parent still
        // supplies the layout params.
        View itemView = LayoutInflater.from(
                parent.getContext()).inflate(layoutRes, parent, false);
        return new ReminderViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindNote((ReminderViewHolder) holder, position);
    }

    /**
     * Looks up every row view once per inflation so binding only sets values; the position field
     * is given the note id in bindNote, not the adapter position.
     */
    public static class ReminderViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout headerLayout;
        private LinearLayout infoLayout;
        private LinearLayout mainLayout;
        private TextView nameText;
        private TextView idText;
        private TextView dateText;
        private TextView intervalText;
        private TextView validTillText;
        private TextView detailsText;
        private ImageButton starButton;
        private ImageButton selectButton;
        private ImageButton statusButton;
        private ImageButton clearStatusButton;
        private ImageButton greetButton;
        private ImageView catImage;
        private ImageView hintImage;
        private ImageView drawingImage;
        private ImageView audioImage;
        private TextView voiceText;
        private RelativeLayout voiceLayout;
        private ImageView statusImage;
        private ImageView intervalImage;
        private ImageView voiceAlertImage;
        private ImageView alarmImage;
        private TextView daysToGoText;
        private TextView extraText;
        private LinearLayout rowsLayout;
        private int position;

        public ReminderViewHolder(View itemView) {
            super(itemView);
            headerLayout = itemView.findViewById(R.id.rlItemHeader);
            infoLayout = itemView.findViewById(R.id.llReminderInfo);
            mainLayout = itemView.findViewById(R.id.llMain);
            idText = itemView.findViewById(R.id.tvReminderId);
            nameText = itemView.findViewById(R.id.tvReminderName);
            dateText = itemView.findViewById(R.id.tvRemindDate);
            intervalText = itemView.findViewById(R.id.tvInterval);
            validTillText = itemView.findViewById(R.id.tvValidTill);
            detailsText = itemView.findViewById(R.id.tvReminderDetails);
            starButton = itemView.findViewById(R.id.ibStar);
            greetButton = itemView.findViewById(R.id.ibGreet);
            selectButton = itemView.findViewById(R.id.ibSelectAction);
            statusButton = itemView.findViewById(R.id.ibShowStatusReport);
            clearStatusButton = itemView.findViewById(R.id.ibClearStatusReport);
            catImage = itemView.findViewById(R.id.ivCatImage);
            hintImage = itemView.findViewById(R.id.ivReminderHintRetrieved);
            drawingImage = itemView.findViewById(R.id.ivDrawingImage);
            voiceLayout = itemView.findViewById(R.id.rlVoiceFileDetails);
            audioImage = itemView.findViewById(R.id.ivAudio);
            voiceText = itemView.findViewById(R.id.tvVoiceInfo);
            statusImage = itemView.findViewById(R.id.ivOdCompSchRedBlueGreen);
            intervalImage = itemView.findViewById(R.id.ivIntervalImage);
            voiceAlertImage = itemView.findViewById(R.id.ivVoiceAlert);
            alarmImage = itemView.findViewById(R.id.ivAlarmImage);
            daysToGoText = itemView.findViewById(R.id.tvDaysHoursToGo);
            extraText = itemView.findViewById(R.id.tvExtraInfo);
            rowsLayout = itemView.findViewById(R.id.notelistitem_rows_layout);
        }
    }

    @Override
    public int getItemCount() {
        // A filter run with a null constraint publishes null, which this reports as an empty list.
        return notes != null ? notes.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it changes whenever filtering removes or shifts rows.
        return position;
    }

    @Override
    public Filter getFilter() {
        // Per android.widget.Filter, performFiltering runs on the filter's worker thread and
        // publishResults on the main thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                cancelPending();
                FilterResults results = new FilterResults();
                final ArrayList result = new ArrayList();
                // Seeding only while allNotes is empty means later filter runs search the full
                // list, not the previous result stored in notes.
                if (allNotes.size() == 0) {
                    allNotes = notes;
                }
                // A null constraint skips matching and leaves results.values null.
                if (constraint != null) {
                    if (allNotes != null && allNotes.size() > 0) {
                        // Each note needs a non-null category for its category id and a non-null
                        // interval for its first reminder's interval id; both DAOs are opened anew
                        // per note.
                        for (Note note : (ArrayList<Note>) allNotes) {
                            int catId = note.getCategoryId();
                            NoteCategoryDao noteCatDao = new NoteCategoryDao(activity);
                            Category category = noteCatDao.getCategoryById(catId);
                            int intervalId = ((Reminder2) note.getReminders().get(0)).getReminderIntervalId();
                            ReminderIntervalDao intervalDao = new ReminderIntervalDao(activity);
                            ReminderInterval repeat = intervalDao.findById(intervalId);
                            // Matching is a case-insensitive substring test in the default locale,
                            // trying title or details first, then category name or interval name.
                            // Example: constraint "birth" keeps a note titled "Call home" whose
                            // category is "Birthday".
                            if ((note.getTitle() != null && note.getTitle().toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase(Locale.getDefault())))
                                    || (note.getDetails() != null && note.getDetails().toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase(Locale.getDefault())))) {
                                result.add(note);
                            } else if (category.getName().toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase(Locale.getDefault()))
                                    || repeat.getName().toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase(Locale.getDefault()))) {
                                result.add(note);
                            }
                        }
                    }
                    results.values = result;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence contraint, FilterResults results) {
                // Replacing notes and calling notifyDataSetChanged rebinds every visible row;
                // allNotes is left as is so the full list survives for the next query.
                notes = (ArrayList) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Holders are recycled, so the first steps clear the checklist rows, extra text, picture and
     * drawing; without them a previous note's content would stay in the row when this note has
     * none.
     */
    public void bindNote(ReminderViewHolder holder, final int position) {
        holder.rowsLayout.setVisibility(View.GONE);
        holder.rowsLayout.removeAllViewsInLayout();
        holder.extraText.setVisibility(View.GONE);
        holder.hintImage.setImageBitmap(null);
        holder.hintImage.setVisibility(View.GONE);
        holder.drawingImage.setImageBitmap(null);
        holder.drawingImage.setVisibility(View.GONE);
        // Dark theme swaps the fixed icons for their dark variants; the light theme keeps the
        // icons set by the row layout.
        if (theme.equals("DARK_MODE_TOOLBAR")) {
            holder.selectButton.setImageResource(2131231336);
            holder.statusButton.setImageResource(2131231343);
            holder.clearStatusButton.setImageResource(2131230992);
            holder.greetButton.setImageResource(2131231062);
            holder.audioImage.setImageResource(2131230908);
        }
        // Guards only the empty list; any other position must be inside notes.
        if (notes.size() != 0) {
            final Note note = (Note) notes.get(position);
            final int noteId = note.getId();
            String noteName = note.getTitle();
            String noteDetails = note.getDetails();
            final String status = note.getStatus();
            final int starred = note.getStarred();
            final int catId = note.getCategoryId();
            // position receives the note id, not the adapter position.
            holder.position = noteId;
            subNotes = new ArrayList();
            NoteListItemDao noteListItemDao = new NoteListItemDao(activity);
            subNotes = noteListItemDao.getItemsForNote(noteId);
            VoiceFileDao voiceFileDao = new VoiceFileDao(activity);
            VoiceFile record = voiceFileDao.findByNoteId(noteId);
            String bg = note.getColor();
            ArrayList reminderList = note.getReminders();
            // Only the first reminder's type steers the repeat summary in bindReminderDetails.
            int reminderType = ((Reminder2) reminderList.get(0)).getReminderTypeId();
            final ArrayList reminders = reminderList;
            // A note without its own colour gets the theme's default background, black_note or
            // white_note.
            if (bg != null) {
                backgroundHelper.applyNoteBackground(activity, holder.mainLayout, bg);
            } else {
                String name = theme.equals("DARK_MODE_TOOLBAR") ? "black_note" : "white_note";
                backgroundHelper.applyNoteBackground(activity, holder.mainLayout, name);
            }
            preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
            // A stored size of 0 means no custom size, and the text falls back to 15 sp.
            int customNoteTitleSize = preferences.getInt("prefCustomNoteTitleSize", 0);
            int customNoteDetailSize = preferences.getInt("prefCustomNoteDetailSize", 0);
            if ((noteName == null) || noteName.equals("")) {
                holder.nameText.setVisibility(View.GONE);
            } else {
                holder.nameText.setVisibility(View.VISIBLE);
                holder.nameText.setText(noteName);
                if (customNoteTitleSize == 0) {
                    holder.nameText.setTextSize(15.0F);
                } else {
                    holder.nameText.setTextSize(customNoteTitleSize);
                }
            }
            holder.audioImage.setVisibility(View.GONE);
            if ((noteDetails == null) || noteDetails.equals("")) {
                holder.detailsText.setVisibility(View.GONE);
            } else {
                holder.detailsText.setVisibility(View.VISIBLE);
                holder.detailsText.setText(noteDetails);
                int noteLength = noteDetails.length();
                if (customNoteDetailSize == 0) {
                    holder.detailsText.setTextSize(15.0F);
                } else {
                    holder.detailsText.setTextSize(customNoteDetailSize);
                }
                // Details over 500 characters are cut to their first 500 and passed into the
                // details_and_more_text resource; e.g. 620 characters show characters 0 to 499
                // inside that text, while 500 or fewer show unchanged.
                if (noteLength > 500) {
                    String details = activity.getResources().getString(R.string.details_and_more_text, noteDetails.substring(0, 500));
                    holder.detailsText.setText(details);
                } else {
                    holder.detailsText.setText(noteDetails);
                }
            }
            if (subNotes.size() > 0) {
                holder.rowsLayout.setVisibility(View.VISIBLE);
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowViews.clear();
                // Every item is inflated and wired, but only the first three are attached; e.g.
                // five items give three visible rows plus the and_more text.
                for (int index = 0; index < subNotes.size(); index++) {
                    View view = inflater.inflate(R.layout.note_list_row_item_view_adapter, null);
                    checkBox = view.findViewById(R.id.cbSelectNoteListItem);
                    noteNameText = view.findViewById(R.id.tvNoteListItemName);
                    // The item id travels in the checkbox tag so the listener can tell which item
                    // changed.
                    checkBox.setTag(((ChecklistItem) subNotes.get(index)).getId());
                    // The checked state is set before the listener is attached, so binding itself
                    // writes nothing to the database.
                    checkBox.setChecked(((ChecklistItem) subNotes.get(index)).isChecked());
                    noteNameText.setText(((ChecklistItem) subNotes.get(index)).getName());
                    // Checked items are struck through. Unchecked items have only the
                    // strikethrough flag cleared.
                    if (((ChecklistItem) subNotes.get(index)).isChecked()) {
                        noteNameText.setPaintFlags(
                                noteNameText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    } else if (!((ChecklistItem) subNotes.get(index)).isChecked()) {
                        noteNameText.setPaintFlags(
                                noteNameText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton checkBox, boolean on) {
                            // Reads the id from the toggled button's own tag because the checkBox
                            // field has since been reassigned by later rows; after saving, the
                            // screen switches to the completed reminders list.
                            int itemId = (Integer) checkBox.getTag();
                            NoteListItemDao noteListItemDao = new NoteListItemDao(activity);
                            noteListItemDao.setItemChecked(itemId, on);
                            showCompletedFragment(((Reminder2) reminders.get(0)).getReminderStatus());
                        }
                    });
                    // Only the first three checklist rows are shown
                    if (index < 3) {
                        rowViews.add(view);
                        holder.rowsLayout.addView(view);
                    }
                }
                if (subNotes.size() > 3) {
                    holder.extraText.setVisibility(View.VISIBLE);
                    holder.extraText.setText(R.string.and_more);
                }
            } else {
                holder.rowsLayout.setVisibility(View.GONE);
            }
            if (record != null) {
                holder.voiceLayout.setVisibility(View.VISIBLE);
                holder.voiceText.setVisibility(View.VISIBLE);
                String voiceInfo = activity.getResources().getString(R.string.voice_file_play_text, record.getFileName());
                holder.voiceText.setText(voiceInfo);
                holder.voiceText.setTextSize(14);
                holder.audioImage.setVisibility(View.VISIBLE);
            } else {
                holder.voiceLayout.setVisibility(View.GONE);
                holder.voiceText.setVisibility(View.GONE);
                holder.audioImage.setVisibility(View.GONE);
            }
            // Archived and Deleted notes hide the star; every other status shows it with the
            // starred or unstarred icon.
            if (!status.equals("Archived") && !status.equals("Deleted")) {
                holder.starButton.setVisibility(View.VISIBLE);
                if (starred == 1) {
                    holder.starButton.setImageResource(2131231285);
                } else {
                    holder.starButton.setImageResource(2131231284);
                }
                holder.starButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // starred is captured at bind time, so the toggle starts from the value
                        // shown; a value other than 0 or 1 writes nothing but still navigates.
                        if (starred == 1) {
                            actionHelper.updateNoteState(noteId, 0);
                            actionHelper.showTimedToast(activity, activity.getResources()
                                            .getString(R.string.mark_normal),
                                    3000L);
                        } else if (starred == 0) {
                            actionHelper.updateNoteState(noteId, 1);
                            actionHelper.showTimedToast(activity, activity.getResources()
                                            .getString(R.string.mark_starred),
                                    3000L);
                        }
                        showCompletedFragment(((Reminder2) reminders.get(0)).getReminderStatus());
                    }
                });
            } else {
                holder.starButton.setVisibility(View.GONE);
            }
            PicDao picDao = new PicDao(activity);
            NoteImage pic = picDao.getPicByNote(noteId);
            // A stored picture is decoded on every bind; a null image blob leaves the hint image
            // hidden from the reset above.
            if (pic != null) {
                byte[] image = pic.getImageBytes();
                if (image != null) {
                    Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(image));
                    holder.hintImage.setVisibility(View.VISIBLE);
                    holder.hintImage.setImageBitmap(bitmap);
                }
            }
            DrawingDao drawingDao = new DrawingDao(activity);
            DrawingRecord record2 = drawingDao.getDrawingByNoteId(noteId);
            // A drawing appears only when background bytes exist; drawing bytes, when present, are
            // laid over the background by overlayBitmaps, otherwise the background alone is
            // decoded.
            if (record2 != null) {
                byte[] original = record2.getBackgroundBytes();
                byte[] scribble = record2.getDrawingBytes();
                if (original != null) {
                    if (scribble != null) {
                        // Resetting first means a failed overlay shows no bitmap rather than an
                        // earlier row's drawing; both failure kinds only show a 4 second toast.
                        noteBitmap = null;
                        try {
                            noteBitmap = actionHelper.overlayBitmaps(scribble, original);
                        } catch (OutOfMemoryError ooe) {
                            actionHelper.showTimedToast(activity, activity.getResources()
                                            .getString(R.string.oom),
                                    4000L);
                        } catch (Exception e) {
                            actionHelper.showTimedToast(activity, activity.getResources()
                                            .getString(R.string.looks_oom),
                                    4000L);
                        }
                    } else {
                        noteBitmap = BitmapFactory.decodeByteArray(original, 0, original.length);
                    }
                    holder.drawingImage.setVisibility(View.VISIBLE);
                    holder.drawingImage.setImageBitmap(noteBitmap);
                }
            }
            // Order matters: bindReminderDetails fills dateText, intervalText and validTillText,
            // then daysToGoText is cleared and rewritten by bindCompletedStatus from the latest
            // completed date.
            bindReminderDetails(noteId, catId, status, holder, reminders, reminderType);
            ReminderDao2 reminderDao = new ReminderDao2(activity);
            String completedOn = reminderDao.getLatestCompletedDate(noteId);
            holder.daysToGoText.setText("");
            // The literal "Completed" is the text shown when no completion date is stored.
            bindCompletedStatus(holder, "Completed", completedOn);
            holder.selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNoteMenu(v, noteId, status, reminders);
                }
            });
            // Status reports go through ReminderRowClickListener, which carries the note id,
            // holder and title.
            holder.statusButton.setOnClickListener(new ReminderRowClickListener(this, noteId, holder, noteName));
            holder.clearStatusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionTrackerDao actionTrackerDao = new ActionTrackerDao(activity);
                    // Erasing is offered only when tracked records exist for the note; confirming
                    // calls deleteNoteReminders and also closes the adapter's alertDialog if it is
                    // showing.
                    if (actionTrackerDao.existsForNote(noteId)) {
                        AlertDialog eraseDialog = new AlertDialog.Builder(activity)
                                .setTitle(R.string.alert)
                                .setMessage(R.string.erase_rem_status_note)
                                .setPositiveButton(R.string.proceed_delete, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        actionHelper.deleteNoteReminders(activity, noteId);
                                        dialog.dismiss();
                                        if (alertDialog != null && alertDialog.isShowing()) {
                                            alertDialog.dismiss();
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .create();
                        eraseDialog.show();
                        actionHelper.styleDialog(eraseDialog, activity, true);
                    } else {
                        actionHelper.showTimedToast(activity, activity.getResources()
                                        .getString(R.string.no_rem_status_records),
                                3000L);
                    }
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionHelper.resetNavItemColors(activity);
                    fragmentManager = activity.getFragmentManager();
                    Bundle data = new Bundle();

                    data.putInt("noteId", noteId);
                    NoteViewFragment fragment = new NoteViewFragment();
                    fragment.setArguments(data);
                    // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE; with a null name it
                    // removes every entry, so the viewer is pushed onto an emptied back stack.
                    if (fragmentManager.getBackStackEntryCount() > 0) {
                        fragmentManager.popBackStackImmediate(null, 1);
                    }
                    fragmentManager.beginTransaction()
                            .replace(R.id.content_frame, fragment)
                            .addToBackStack(null)
                            .commit();
                }
            });
        }
    }

    /**
     * Writes the latest completion date, or the fallback text, into daysToGoText, coloured by
     * theme, and sets the status icon. Example: a non-null completedOn gives the marked_comp text,
     * a space and formatDateTimeUserPref of that date; null gives reminderDate unchanged.
     */
    private void bindCompletedStatus(ReminderViewHolder holder, String reminderDate, String completedOn) {
        if (theme.equals("DARK_MODE_TOOLBAR")) {
            holder.daysToGoText.setTextColor(activity.getResources().getColor(R.color.light_blue_a400_colorAccent));
        } else {
            holder.daysToGoText.setTextColor(Color.rgb(50, 50, 250));
        }
        if (completedOn != null) {
            String completedText = activity.getResources().getString(R.string.marked_comp);
            holder.daysToGoText.setText(completedText + " " + formatter.formatDateTimeUserPref(completedOn));
        } else {
            holder.daysToGoText.setText(reminderDate);
        }
        if (theme.equals("DARK_MODE_TOOLBAR")) {
            holder.statusImage.setImageResource(2131231017);
        } else {
            holder.statusImage.setImageResource(2131231016);
        }
    }

    /**
     * Called by the filter, the edit and delete menu actions and updateNotes; it empties the cache
     * and drops every callback and message on handler, but leaves delayHandler alone.
     */
    public void cancelPending() {
        clearCache();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Fills category icon, alert icons, greeting button, completed-date history and the repeat
     * summary from the first reminder. The category and interval lookups must return non-null
     * rows, and category and interval names are compared exactly.
     */
    private void bindReminderDetails(int noteId, final int categoryId, final String status, ReminderViewHolder holder, ArrayList reminders, int reminderType) {
        Reminder2 row = (Reminder2) reminders.get(0);
        String remindDate = row.getReminderDateTime();
        int intervalValue = row.getReminderIntervalXPeriod();
        NoteCategoryDao noteCategoryDao = new NoteCategoryDao(activity);
        Category category = noteCategoryDao.getCategoryById(categoryId);
        int intervalId = row.getReminderIntervalId();
        ReminderIntervalDao intervalDao = new ReminderIntervalDao(activity);
        ReminderInterval repeat = intervalDao.findById(intervalId);
        String category_name = category.getName();
        String categoryImage = category.getIconName();
        String interval_pwd = repeat.getName();
        String valid_till = row.getReminderMeTill();
        String dueTime = row.getNextReminderDateTime();
        String remind = row.getCompletedDateTime();
        // A voice alert value of 1 picks one icon pair, any other value the other pair, each
        // member chosen by theme.
        if ((row.getReminderVoiceAlert()) == 1) {
            if (theme.equals("DARK_MODE_TOOLBAR")) {
                holder.voiceAlertImage.setImageResource(2131231367);
            } else {
                holder.voiceAlertImage.setImageResource(2131231362);
            }
        } else {
            if (theme.equals("DARK_MODE_TOOLBAR")) {
                holder.voiceAlertImage.setImageResource(2131231364);
            } else {
                holder.voiceAlertImage.setImageResource(2131231363);
            }
        }
        if (theme.equals("DARK_MODE_TOOLBAR")) {
            holder.alarmImage.setImageResource(2131231000);
        } else {
            holder.alarmImage.setImageResource(2131230999);
        }
        // The category's icon name is resolved to a mipmap resource at run time; a null name falls
        // back to ic_cat_general.
        if (categoryImage != null) {
            holder.catImage.setImageResource(resourceHelper.getResourceId(categoryImage, "mipmap"));
        } else {
            holder.catImage.setImageResource(R.mipmap.ic_cat_general);
        }
        // Only the Birthday and Anniversary categories get the greeting button, which opens
        // GreetingSmsFragment for this note without adding to the back stack.
        if (category_name.equals("Birthday") || category_name.equals("Anniversary")) {
            holder.greetButton.setVisibility(View.VISIBLE);
            holder.greetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionHelper.resetNavItemColors(activity);
                    Bundle data = new Bundle();
                    data.putInt("noteId", noteId);
                    actionHelper.setNavCheckedItem(activity, R.id.nav_sms_or_chat);
                    GreetingSmsFragment fragment = new GreetingSmsFragment();
                    fragment.setArguments(data);
                    fragmentManager = activity.getFragmentManager();
                    fragmentManager.beginTransaction()
                            .replace(R.id.content_frame, fragment).commit();
                }
            });
        } else {
            holder.greetButton.setVisibility(View.GONE);
        }
        holder.statusButton.setVisibility(View.VISIBLE);
        holder.clearStatusButton.setVisibility(View.VISIBLE);
        ReminderDao2 dao = new ReminderDao2(activity);
        // countByNote counts the reminders stored for the note; bindSubNotes compares it with this
        // note's list to add the partial-completion line.
        int remindersCount = dao.countByNote(noteId);
        int totalReminders = remindersCount;
        bindSubNotes(reminders, holder, totalReminders);
        // Type 1 and the Every Two Weeks interval go to bindRepeatStatus; types 2 to 5 build a
        // summary for bindValidTill, and any other type passes an empty one. Example: type 5 with
        // interval value 3 gives the xInterval text filled with 3 and the unit from
        // getIntervalUnit.
        if (reminderType == 1 || interval_pwd.equals("Every Two Weeks")) {
            bindRepeatStatus(holder, interval_pwd, intervalValue, valid_till);
        } else {
            String unit = actionHelper.getIntervalUnit(interval_pwd);
            String intervalDisplayText = "";
            if (reminderType == 2) {
                ArrayList days = actionHelper.collectWeekdayNumbers(reminders, activity);
                String dayString = actionHelper.buildWeekdayNames(days, activity);
                intervalDisplayText = activity.getResources().getString(R.string.xDaysOfWeek) + " " + dayString;
            } else if (reminderType == 3) {
                String dateString;
                dateString = actionHelper.describeMonthlyRule(reminders, activity);
                intervalDisplayText = activity.getResources().getString(R.string.xWeekDaysOfMonth) + " " + dateString;
            } else if (reminderType == 4) {
                // Type 4 takes day of month and 12-hour time from the earliest stored reminder
                // date, plus getFirstDay over the reminders.
                String date = dao.getEarliestReminderDate(noteId);
                String dayOfMonth = formatter.getDayOfMonth(date);
                String timeText = formatter.toTime12Hour(date);
                int firstDay = actionHelper.getFirstDay(reminders);
                intervalDisplayText = activity.getResources().getString(R.string.custom_dr_days_in_every_month_text,
                        dayOfMonth, timeText, firstDay);
            } else if (reminderType == 5) {
                intervalDisplayText = (activity.getResources().getString(R.string.xInterval, intervalValue, unit));
            }
            bindValidTill(intervalDisplayText, holder, valid_till);
        }
    }

    /**
     * Hides copy, unarchive, restore and erase and shows edit and delete, whatever the status.
     */
    private void setMenuItemVisibility(PopupMenu popup, String status) {
        popup.getMenu().findItem(R.id.make_copy).setVisible(false);
        popup.getMenu().findItem(R.id.unarchive).setVisible(false);
        popup.getMenu().findItem(R.id.restore_note).setVisible(false);
        popup.getMenu().findItem(R.id.erase).setVisible(false);
        popup.getMenu().findItem(R.id.edit).setVisible(true);
        popup.getMenu().findItem(R.id.delete).setVisible(true);
    }

    /**
     * Builds the row's popup menu from context_menu and registers it with the application through
     * setOptionsMenu before showing it.
     */
    private void showNoteMenu(View clickedView, int noteId, String status, final ArrayList reminders) {
        PopupMenu popup = new PopupMenu(activity, clickedView);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.context_menu, popup.getMenu());
        // app is re-read from the application context here, replacing the value given to the
        // constructor.
        app = (RemindNoteApp) activity.getApplicationContext();
        app.setOptionsMenu(popup);
        menuArgs = new Bundle();
        int intervalId = ((Reminder2) reminders.get(0)).getReminderIntervalId();
        ReminderIntervalDao intervalDao = new ReminderIntervalDao(activity);
        ReminderInterval repeat = intervalDao.findById(intervalId);
        String interval = repeat.getName();
        String validTill = ((Reminder2) reminders.get(0)).getReminderStatus();
        setMenuItemVisibility(popup, status);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.edit) {
                    Bundle data = new Bundle();
                    data.putInt("noteId", noteId);
                    // Pending work is cancelled before the editor replaces the list; the editor is
                    // added to the back stack so back returns to the list.
                    cancelPending();
                    NoteEditFragment fragment = new NoteEditFragment();
                    fragment.setArguments(data);
                    fragmentManager = activity.getFragmentManager();
                    fragmentManager.beginTransaction()
                            .replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                } else if (id == R.id.delete) {
                    ReminderDao2 reminderDao = new ReminderDao2(activity);
                    // Completes the note's reminders, then moves to the completed list only when
                    // the first reminder's status reads Completed and the note is Active.
                    reminderDao.completeReminders(noteId, reminders);
                    String msg = activity.getString(R.string.del_rem_7_days_message);
                    actionHelper.showTimedToast(activity, msg, 4000L);
                    if (((Reminder2) reminders.get(0)).getReminderStatus().equals("Completed")
                            && status.equals("Active")) {
                        cancelPending();
                        actionHelper.setNavCheckedItem(activity, R.id.nav_completed);
                        CompletedRemindersFragment fragment1 = new CompletedRemindersFragment();
                        fragmentManager = activity.getFragmentManager();
                        fragmentManager.beginTransaction()
                                .replace(R.id.content_frame, fragment1).commit();
                    }
                }
                // Returning false reports the click as not consumed.
                return false;
            }
        });
        popup.show();
    }

    /**
     * Asks whether to erase the note's tracked records older than the cutoff, showing recordCount.
     * Both buttons re-click the row's status button so ReminderRowClickListener runs again:
     * proceed erases first, while skip sets skipList so the 100-record check is passed over once.
     */
    void showEraseOlderDialog(final int noteId, final ReminderViewHolder holder,
                              final String todayLess7Days, int recordCount) {
        String statusMsg = activity.getResources()
                .getString(R.string.erase_rem_status_7days_older, recordCount);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.alert)
                .setMessage(statusMsg)
                .setPositiveButton(R.string.proceed_delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dlgInterface, int which) {
                        actionHelper.eraseReminder(activity, noteId, todayLess7Days);
                        dlgInterface.dismiss();
                        holder.statusButton.performClick();
                    }
                })
                .setNegativeButton(R.string.skip_delete_show_list, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dlgInterface, int which) {
                        dlgInterface.dismiss();
                        skipList = true;
                        holder.statusButton.performClick();
                    }
                })
                .create();
        dialog.show();
        actionHelper.styleDialog(dialog, activity, true);
    }

    /**
     * Switches the content to CompletedRemindersFragment and checks its navigation item; the
     * transaction is not added to the back stack.
     */
    private void showCompletedFragment(String status) {
        actionHelper.setNavCheckedItem(activity, R.id.nav_completed);
        CompletedRemindersFragment fragment = new CompletedRemindersFragment();
        fragmentManager = activity.getFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, fragment).commit();
    }

    /**
     * Lists the completed dates of up to the first two reminders, adds a marker when the last one
     * also has a date, and strikes the text through. Example with three completed reminders: index
     * 0 gives "d0, ", index 1 makes "d0, d1", index 2 as the last appends " ... and more ". One
     * completed reminder gives just "d0".
     */
    private void bindSubNotes(ArrayList reminders, ReminderViewHolder holder, int totalReminders) {
        String remindersHistory = "";
        for (int index = 0; index < reminders.size(); index++) {
            String remindDate = (((Reminder2) reminders.get(index)).getCompletedDateTime());
            // Reminders without a completed date add nothing but still count toward index and
            // size.
            if (remindDate != null) {
                if (index < 2) {
                    if (index == 1 || reminders.size() == 1) {
                        remindersHistory = remindersHistory
                                + formatter.formatDateTimeLocal(remindDate, activity);
                    } else {
                        remindersHistory = remindersHistory
                                + formatter.formatDateTimeLocal(remindDate, activity)
                                + ", ";
                    }
                } else if (index == reminders.size() - 1) {
                    remindersHistory = remindersHistory + " ... and more ";
                }
            }
        }
        // When the stored count differs from this note's list size, the some_rem_completed text is
        // appended on a new line.
        if (totalReminders != reminders.size()) {
            String partialCompletedText = activity.getResources()
                    .getString(R.string.some_rem_completed);
            remindersHistory = remindersHistory + "\n" + partialCompletedText;
        }
        holder.dateText.setText(remindersHistory);
        holder.dateText.setPaintFlags(holder.dateText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    /**
     * Three forms: On Date shows the one-time completed text and keeps validTillText hidden; a
     * null or Forever validTill shows repeats_rem_text with valid_forever_text; any other
     * validTill shows repeats_rem_text with rem_completed_no_schedule. Visible validTillText is
     * struck through.
     */
    private void bindRepeatStatus(ReminderViewHolder holder, String intervalPwd,
                                  int intervalValue, String validTill) {
        // Hidden first so the visibility check at the end strikes through only text a branch chose
        // to show.
        holder.validTillText.setVisibility(View.GONE);
        if (intervalPwd.equals("On Date")) {
            holder.intervalText.setText(R.string.rem_onetime_completed_text);
            if (theme.equals("DARK_MODE_TOOLBAR")) {
                holder.intervalImage.setImageResource(2131231297);
            } else {
                holder.intervalImage.setImageResource(2131231296);
            }
            holder.validTillText.setVisibility(View.GONE);
        } else if (validTill == null || validTill.equals("Forever")) {
            if (theme.equals("DARK_MODE_TOOLBAR")) {
                holder.intervalImage.setImageResource(2131231328);
            } else {
                holder.intervalImage.setImageResource(2131231327);
            }
            String repeatIntervalText = activity.getResources()
                    .getString(R.string.repeats_rem_text, intervalPwd);
            holder.intervalText.setText(repeatIntervalText);
            holder.validTillText.setText(R.string.valid_forever_text);
            holder.validTillText.setVisibility(View.VISIBLE);
        } else {
            if (theme.equals("DARK_MODE_TOOLBAR")) {
                holder.intervalImage.setImageResource(2131231328);
            } else {
                holder.intervalImage.setImageResource(2131231327);
            }
            holder.validTillText.setVisibility(View.VISIBLE);
            String repeatIntervalText = activity.getResources().
                    getString(R.string.repeats_rem_text, intervalPwd);
            holder.intervalText.setText(repeatIntervalText);
            String completedNoScheduleText = activity.getResources()
                    .getString(R.string.rem_completed_no_schedule);
            holder.validTillText.setText(completedNoScheduleText);
        }
        if (holder.validTillText.getVisibility() == View.VISIBLE) {
            holder.validTillText.setPaintFlags(holder.validTillText.getPaintFlags() |
                    Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    /**
     * Both branches set the summary and repeat icon the same way; only the validity line differs,
     * valid_forever_text for null or Forever, otherwise valid_till_rem_text with the date from
     * formatDateTimeLocal. The line is always visible here, so it is always struck through.
     */
    private void bindValidTill(String repeatSummary, ReminderViewHolder holder, String validTill) {
        if (validTill == null || validTill.equals("Forever")) {
            holder.intervalText.setText(repeatSummary);
            if (theme.equals("DARK_MODE_TOOLBAR")) {
                holder.intervalImage.setImageResource(2131231328);
            } else {
                holder.intervalImage.setImageResource(2131231327);
            }
            holder.validTillText.setText(R.string.valid_forever_text);
            holder.validTillText.setVisibility(View.VISIBLE);
        } else {
            holder.intervalText.setText(repeatSummary);
            if (theme.equals("DARK_MODE_TOOLBAR")) {
                holder.intervalImage.setImageResource(2131231328);
            } else {
                holder.intervalImage.setImageResource(2131231327);
            }
            String validTillText = activity.getResources()
                    .getString(R.string.valid_till_rem_text, formatter.formatDateTimeLocal(validTill, activity));
            holder.validTillText.setText(validTillText);
            holder.validTillText.setVisibility(View.VISIBLE);
        }
        if (holder.validTillText.getVisibility() == View.VISIBLE) {
            holder.validTillText.setPaintFlags(holder.validTillText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    /**
     * Shows an indeterminate progress dialog and hands it to the application via setImportDialog;
     * nothing in this adapter dismisses it.
     */
    void showProgressDialog(String text) {
        pDialog = new ProgressDialog(activity);
        pDialog.setIndeterminate(true);
        pDialog.setMessage(text);
        app.setImportDialog(pDialog);
        pDialog.show();
    }

    /**
     * Empties the map and then swaps in a fresh one, so anything still holding the old reference
     * sees it empty.
     */
    private void clearCache() {
        cache.clear();
        cache = new HashMap();
    }

    /**
     * Replaces both the shown list and the filter source with the same list after cancelling
     * pending work; it does not notify, so rows change only once the caller notifies the adapter.
     */
    public void updateNotes(ArrayList notes) {
        cancelPending();
        this.notes = notes;
        this.allNotes = notes;
    }
}
