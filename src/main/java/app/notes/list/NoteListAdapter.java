/*
 * Binds notes to RecyclerView rows and wires each row's buttons to menus, dialogs, DAO writes and
 * fragment navigation. Each bind reads the note's category, checklist, voice file, picture and
 * drawing from DAOs. Reminder rows are filled by bindReminderRow and get a one-second countdown on
 * a shared Handler, tracked per note id in rowCache and stopped in bulk by cancelRefresh. Most
 * actions write through a DAO or AppHelper and then call openTodoList, which replaces the whole
 * list fragment. Package-level fields and static accessors let the MarkCompleted and StatusRefresh
 * listener classes reach this adapter's state.
 */
package app.notes.list;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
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

import model.Category;
import model.ChecklistItem;
import model.DrawingRecord;
import model.NoteImage;
import model.Reminder2;
import model.ReminderInterval;
import model.VoiceFile;

import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;

import app.compose.GreetingSmsFragment;
import app.db.ActionTrackerDao;
import app.db.DrawingDao;
import app.db.NoteCategoryDao;
import app.db.NoteDao;
import app.db.NoteListItemDao;
import app.db.PicDao;
import app.db.ReminderDao2;
import app.db.ReminderIntervalDao;
import app.db.VoiceFileDao;
import app.helper.AppHelper;
import app.helper.DateFormatter;
import app.helper.DeviceHelper;
import app.helper.SwipeDeleteCallback;
import app.helper.ThemeHelper;
import app.reminder.ui.NoteEditFragment;
import app.reminder.ui.NoteViewFragment;

import model.Note;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class NoteListAdapter extends RecyclerView.Adapter implements Filterable, SwipeDeleteCallback.SwipeAdapter {
    /**
     * The list currently shown; after a filter it is the filtered result, so positions given to
     * bindNote, archiveNote and moveItem index this list, not allNotes.
     */
    private ArrayList notes = new ArrayList();
    /**
     * Unfiltered source for getFilter. It stays empty until replaceItems sets it or the first
     * filter takes the reference from notes.
     */
    private ArrayList allNotes = new ArrayList();
    /**
     * One-shot flag: the skip button of the erase-older dialog sets it so the next status click
     * shows records without asking again, and StatusRefreshClickListener clears it.
     */
    boolean skipEraseDialog = false;
    
    /**
     * One Handler shared by every row's countdown, so cancelRefresh can drop all of them with a
     * single removeCallbacksAndMessages(null).
     */
    private Handler handler = new Handler();
    ArrayList listItemViews = new ArrayList();
    /**
     * Written by StatusRefreshClickListener just before it posts StatusRefreshRunnable, which
     * reads it when it runs, so the dialog shows whatever the latest click loaded.
     */
    ArrayList statusRecords;
    AlertDialog currentDialog;
    TextView noteItemNameView;
    CheckBox itemCheckBox;
    /**
     * The most recent countdown built by startCountdown; bindNote reads it right after that call
     * to file it in rowCache under the note id.
     */
    private Runnable refreshRunnable;
    ProgressDialog progressDialog;
    /**
     * Scratch bitmap reused by every bind; bindNote resets it to null before decoding, so a failed
     * overlay shows an empty image rather than another row's drawing.
     */
    Bitmap noteBitmap;
    /**
     * Read once from the app in the constructor; the value DARK_MODE_TOOLBAR selects white icon
     * variants and lighter text colours throughout binding.
     */
    String themeName;
    Bundle extras;
    /**
     * Maps a note id to that note's countdown runnable, so the old loop can be removed when the
     * same note is bound again.
     */
    HashMap rowCache;
    /**
     * Assigned in bindNote; bindReminderRow reads the snooze preference from it, so it must
     * already be set earlier in the same bind.
     */
    SharedPreferences prefs;
    /**
     * Separate from handler, so cancelRefresh does not remove a pending StatusRefreshRunnable.
     */
    Handler refreshHandler = new Handler();
    FragmentManager fragmentManager;
    private Activity activity;
    int layoutId;
    ArrayList checkItems;
    private DateFormatter dateFormatter;
    ThemeHelper themeHelper;
    AppHelper appHelper;

    RemindNoteApp app;
    DeviceHelper deviceHelper;
    
      /**
       * Caches every view lookup of one row layout, so binding makes no findViewById calls.
       */
      public static class NoteViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout headerLayout, intervalLayout,dateLayout,reminderLayout;
        private LinearLayout noteInfoLayout,noteLayout,statusReportsLayout;
        private TextView noteIdView,nameText,remindDateText,intervalText,validTillText;
        private TextView detailsText,reminderStatusText,voiceInfoText;
        private RelativeLayout voiceLayout;
        private ImageButton greetButton,selectActionButton,showStatusButton,starButton,clearStatusButton,markCompletedButton;
        private ImageView hintImage,statusImage,intervalImage,alarmImage,voiceAlertImage,catImage,drawingImage,audioImage;
        private TextView statusText,daysToGoText;
        private TextView extraInfoText;
        private LinearLayout rowsLayout;
        /**
         * Holds the note id of the bound note, not the adapter position; each countdown compares
         * its own note id against it before touching the row.
         */
        private int position;

        public NoteViewHolder(View view) {
            super(view);
            headerLayout = (RelativeLayout) view.findViewById(R.id.rlItemHeader);
            intervalLayout = (RelativeLayout) view.findViewById(R.id.rlInterval);
            dateLayout = (RelativeLayout) view.findViewById(R.id.rlDate);
            reminderLayout = (RelativeLayout) view.findViewById(R.id.rlRemAndButtons);
            noteInfoLayout = (LinearLayout) view.findViewById(R.id.llToDoNoteInfo);
            noteLayout = (LinearLayout) view.findViewById(R.id.llToDoNote);
            statusReportsLayout = (LinearLayout) view.findViewById(R.id.llStatusReports);
            noteIdView = (TextView) view.findViewById(R.id.tvToDoNoteId);
            nameText = (TextView) view.findViewById(R.id.tvToDoNoteName);
            remindDateText =  (TextView) view.findViewById(R.id.tvRemindDate);
            intervalText = (TextView) view.findViewById(R.id.tvInterval);
            this.validTillText = (TextView) view.findViewById(R.id.tvValidTill);
            this.detailsText =  (TextView) view.findViewById(R.id.tvToDoNoteDetails);
            this.reminderStatusText = (TextView) view.findViewById(R.id.tvReminderStatus);
            this.starButton = (ImageButton) view.findViewById(R.id.ibStar);
            this.greetButton = (ImageButton) view.findViewById(R.id.ibGreet);
            this.selectActionButton = (ImageButton) view.findViewById(R.id.ibSelectAction);
            this.showStatusButton = (ImageButton) view.findViewById(R.id.ibShowStatusReport);
            this.clearStatusButton = (ImageButton) view.findViewById(R.id.ibClearStatusReport);
            this.markCompletedButton = (ImageButton) view.findViewById(R.id.ibMarkCompleted);
            this.catImage = (ImageView) view.findViewById(R.id.ivCatImage);
            this.hintImage = (ImageView) view.findViewById(R.id.ivToDoNoteHintRetrieved);
            this.drawingImage= (ImageView) view.findViewById(R.id.ivDrawingImage);
            this.voiceLayout = (RelativeLayout) view.findViewById(R.id.rlVoiceFileDetails);
            this.audioImage = (ImageView) view.findViewById(R.id.ivAudio);
            this.voiceInfoText = (TextView) view.findViewById(R.id.tvVoiceInfo);
            this.statusImage =  (ImageView) view.findViewById(R.id.ivOdCompSchRedBlueGreen);
            this.intervalImage = (ImageView) view.findViewById(R.id.ivIntervalImage);
            this.voiceAlertImage = (ImageView) view.findViewById(R.id.ivVoiceAlert);
            this.alarmImage = (ImageView) view.findViewById(R.id.ivAlarmImage);
            this.statusText =   (TextView) view.findViewById(R.id.tvToDoStatus);
            this.daysToGoText = (TextView) view.findViewById(R.id.tvDaysHoursToGo);
            this.extraInfoText = (TextView) view.findViewById(R.id.tvExtraInfo);
            this.rowsLayout = (LinearLayout) view.findViewById(R.id.notelistitem_rows_layout);
        }
    }

    /**
     * The notes list is kept by reference, not copied. themeName is read only here, so a toolbar
     * change takes effect only with a new adapter.
     */
    public NoteListAdapter(Activity activity, int layoutId, ArrayList notes,RemindNoteApp app) {
        this.activity = activity;
        this.layoutId = layoutId;
        this.notes = notes;
        this.dateFormatter = new DateFormatter(activity);
        this.themeHelper = new ThemeHelper(activity);
        this.appHelper = new AppHelper(activity);
        this.app = app;
        this.deviceHelper = new DeviceHelper(activity);
        rowCache = new HashMap();
        this.themeName = app.getToolbarType();
    }

    // Accessors for the listener classes of this package
    static Activity getActivity(NoteListAdapter adapter) {
        return adapter.activity;
    }

    static DateFormatter getDateFormatter(NoteListAdapter adapter) {
        return adapter.dateFormatter;
    }

    /**
     * Routes StatusRefreshClickListener to the private erase-older dialog when a note has too many
     * old status records.
     */
    static void requestEraseOlderDialog(NoteListAdapter adapter, int noteId, NoteViewHolder holder, String checkDate, int checkCount) {
        adapter.showEraseOlderDialog(noteId, holder, checkDate, checkCount);
    }

    /**
     * Used by MarkCompletedConfirmListener to rebuild the list after the reminders change.
     */
    static void reloadTodoList(NoteListAdapter adapter) {
        adapter.openTodoList();
    }

    /**
     * Used by StatusRefreshClickListener to show the progress dialog while the status dialog is
     * posted.
     */
    static void startProgressDialog(NoteListAdapter adapter, String message) {
        adapter.showProgressDialog(message);
    }

    @Override 
    public NoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the layout id given to the constructor without attaching it, since RecyclerView
        // attaches row views itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(this.layoutId, parent,false);
        return new NoteViewHolder(v);
    }
       
    @Override 
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder builds only NoteViewHolder instances.
        bindNote((NoteViewHolder) holder, position);
    }
    
    /**
     * Rebuilds a possibly recycled row from scratch. It clears leftovers, reads the note's related
     * records from DAOs, applies theme and text sizes, and wires every button; reminder rows also
     * pass through bindReminderRow and startCountdown. All of this runs on the UI thread each time
     * RecyclerView binds the row, including every DAO query.
     */
    public void bindNote(final NoteListAdapter.NoteViewHolder holder, final int position) {
        // A recycled holder still carries the previous note's checklist rows, extra-info text,
        // picture and drawing; clearing them first keeps a note without them from showing another
        // note's content.
        holder.rowsLayout.setVisibility(View.GONE);
        holder.rowsLayout.removeAllViewsInLayout();
        holder.extraInfoText.setVisibility(View.GONE);
        holder.hintImage.setImageBitmap(null);
        holder.hintImage.setVisibility(View.GONE);
        holder.drawingImage.setImageBitmap(null);
        holder.drawingImage.setVisibility(View.GONE);
        // Only the dark theme swaps these icons; other themes keep the images already on the
        // views.
        if (themeName.equals("DARK_MODE_TOOLBAR")) {
            holder.selectActionButton.setImageResource(R.drawable.ic_note_list_more_selection);
            holder.showStatusButton.setImageResource(R.drawable.ic_status_reports_show_white);
            holder.clearStatusButton.setImageResource(R.drawable.ic_status_reports_clear_all_white);
            holder.audioImage.setImageResource(R.drawable.ic_audio);
            holder.greetButton.setImageResource(R.drawable.ic_greet_white);
        }
        // Guards the get(position) below when the list is empty.
        if (notes.size() == 0) {
            return;
        } else {
            Note note = (Note) notes.get(position);
            final int noteId = note.getId();
            final String noteName = note.getTitle();
            final String noteDetails = note.getDetails();
            final String reminderStatus = note.getStatus();
            final int starred = note.getStarred();
            int categoryId = note.getCategoryId();
            // The category is looked up on every bind; its name drives the greet button and its
            // icon name drives the category image.
            Category category = new NoteCategoryDao(activity).getCategoryById(categoryId);
            String categoryName = category.getName();
            String categoryIcon = category.getIconName();
            // Tags the holder with the note id for the check made by each countdown tick.
            holder.position = noteId;
            checkItems = new ArrayList();
            NoteListItemDao noteListItemDao = new NoteListItemDao(activity);
            // checkItems is an adapter field that each bind overwrites; only this bind's loop
            // reads it.
            this.checkItems =  noteListItemDao.getItemsForNote(noteId);
            VoiceFileDao voiceFileDao = new VoiceFileDao(activity);
            VoiceFile voiceFile = voiceFileDao.findByNoteId(noteId);
            // A note colour name wins; without one, the default background depends on the theme:
            // white_note for dark and black_note otherwise.
            String backgroundName = note.getColor();            
            if (backgroundName != null) {
                themeHelper.applyNoteBackground(activity,holder.noteLayout, backgroundName);
            } else {
                String backgroundPic = "";
                if (themeName.equals("DARK_MODE_TOOLBAR")) {
                    backgroundPic = "white_note";
                } else {
                    backgroundPic = "black_note";
                }
                themeHelper.applyNoteBackground(activity,holder.noteLayout, backgroundPic);
            }
            if (noteName == null || noteName.equals("")) {
                holder.nameText.setVisibility(View.GONE);
            } else {
                holder.nameText.setVisibility(View.VISIBLE);
                holder.nameText.setText(noteName);
            }
            if (categoryIcon!= null) {
                // The icon name is resolved at run time as a mipmap resource; a null name falls
                // back to the general category icon.
                int resource = deviceHelper.getResourceId(categoryIcon,"mipmap");
                holder.catImage.setImageResource(resource);
            } else {
                holder.catImage.setImageResource(R.mipmap.ic_cat_general);
            }
            // Only categories named exactly Birthday or Anniversary get the greet button; the
            // comparison is case-sensitive.
            if (!categoryName.equals("Birthday") && !categoryName.equals("Anniversary")) {
                holder.greetButton.setVisibility(View.GONE);
            } else {
                holder.greetButton.setVisibility(View.VISIBLE);
                // Opens GreetingSmsFragment for this note in the content frame without adding it
                // to the back stack.
                holder.greetButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        appHelper.resetNavItemColors(activity);
                        Bundle bundle = new Bundle();
                        bundle.putInt("noteId", noteId);
                        appHelper.setNavCheckedItem(activity,R.id.nav_sms_or_chat);
                        Fragment f = new GreetingSmsFragment();
                        f.setArguments(bundle);
                        fragmentManager = activity.getFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.content_frame, f).commit();
                    }
                });
            }
            ArrayList remindData = note.getReminders();
            holder.nameText.setText(noteName);
            prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
            // A stored 0, which is also the default when the preference is absent, means no custom
            // size and falls back to 15.
            int noteTitleSize = prefs.getInt("prefCustomNoteTitleSize",0);
            int noteDetailSize = prefs.getInt("prefCustomNoteDetailSize",0);
            holder.audioImage.setVisibility(View.GONE);
            if (noteTitleSize == 0) {
                holder.nameText.setTextSize(15);
            } else {
                holder.nameText.setTextSize(noteTitleSize);
            }
            int length = 0;
            if (noteDetails != null && !noteDetails.equals("")) {
                length = noteDetails.length();    
            }
            if (noteDetails != null && !noteDetails.equals("")) {
                holder.detailsText.setVisibility(View.VISIBLE);
                if (noteDetailSize == 0) {
                    holder.detailsText.setTextSize(15);
                } else {
                    holder.detailsText.setTextSize(noteDetailSize);
                }
                // Details longer than 500 characters are cut to the first 500 and passed into
                // details_and_more_text; 620 characters, for example, show characters 0 to 499
                // inside that string. Empty details hide the view as INVISIBLE, keeping its space,
                // while an empty title uses GONE.
                if (length > 500) {                   
                    holder.detailsText.setText(
                     activity.getResources().getString(
                     R.string.details_and_more_text, noteDetails.substring(0, 500)));
                } else {
                    holder.detailsText.setText(noteDetails);
                }
            } else {
                holder.detailsText.setVisibility(View.INVISIBLE);
            }
            if (checkItems.size() > 0) {
                holder.rowsLayout.setVisibility(View.VISIBLE);
                LayoutInflater inflater = (LayoutInflater)
                activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Every item gets an inflated row and a listener, but only items 0 to 2 are
                // attached. With five items, three rows appear and extraInfoText shows and_more.
                for (int i = 0; i < checkItems.size(); i++) {
                    ChecklistItem item = (ChecklistItem) checkItems.get(i);
                    View row = inflater.inflate(R.layout.note_list_row_item_view_adapter, null);
                    this.itemCheckBox = (CheckBox) row.findViewById(R.id.cbSelectNoteListItem);
                    this.noteItemNameView = (TextView) row.findViewById(R.id.tvNoteListItemName);
                    // The tag carries the item id into the change listener, which reads it back to
                    // know which item was toggled.
                    itemCheckBox.setTag(item.getId());
                    itemCheckBox.setChecked(item.isChecked());
                    noteItemNameView.setText(item.getName());
                    if (item.isChecked()) {
                        noteItemNameView.setPaintFlags(noteItemNameView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    } else if (!item.isChecked()) {
                        // Setting the flags to 0 clears every paint flag on the name, not just
                        // strike-through.
                        noteItemNameView.setPaintFlags(0);
                    }
                    // A toggle writes the new state at once and rebuilds the whole list through
                    // openTodoList.
                    itemCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                            public void onCheckedChanged(CompoundButton v, boolean isChecked){
                                int itemId = Integer.valueOf((int) v.getTag());
                                NoteListItemDao dao = new NoteListItemDao(activity);
                                dao.setItemChecked(itemId, isChecked);
                                openTodoList();
                            }
                        });
                    // only the first three items are shown in the list row
                    if (i < 3) {
                        listItemViews.add(row);
                        holder.rowsLayout.addView(row);                                
                        if (checkItems.size() > 3) {
                            holder.extraInfoText.setVisibility(View.VISIBLE);
                            holder.extraInfoText.setText(R.string.and_more);   
                        }
                    }
                }
            } else {
                holder.rowsLayout.setVisibility(View.GONE);
            }
            if (voiceFile != null) {
                holder.voiceLayout.setVisibility(View.VISIBLE);
                holder.voiceInfoText.setVisibility(View.VISIBLE);            
                String text = activity.getResources().getString(R.string.voice_file_play_text, voiceFile.getFileName());
                holder.voiceInfoText.setText(text);
                holder.voiceInfoText.setTextSize(14);
                holder.audioImage.setVisibility(View.VISIBLE);             
            } else {
                holder.voiceLayout.setVisibility(View.GONE);
                holder.voiceInfoText.setVisibility(View.GONE);            
                holder.audioImage.setVisibility(View.GONE);            
            }
            holder.starButton.setVisibility(View.VISIBLE);
            // starred is captured at bind time, so a click flips the state current when the row
            // was bound: 1 becomes 0 and 0 becomes 1. Any other value only reloads the list.
            if (starred == 1) {
                holder.starButton.setImageResource(R.drawable.ic_star);
            } else {
                holder.starButton.setImageResource(R.drawable.ic_star_border_white_48dp);
            }
            holder.starButton.setOnClickListener(new View.OnClickListener(){
                @Override     
                public void onClick(View v) {
                    if (starred == 1) {
                        appHelper.updateNoteState(noteId,0);
                        appHelper.showTimedToast(activity, activity.getResources().getString(R.string.mark_normal), 3000);
                    } else if (starred == 0) {
                        appHelper.updateNoteState(noteId, 1);
                        String text = activity.getResources().getString(R.string.mark_starred);
                        appHelper.showTimedToast(activity, text, 3000);
                    }
                    openTodoList();
                }
            });
            PicDao picDao = new PicDao(activity);
            NoteImage ni = picDao.getPicByNote(noteId);
            // The attached picture is decoded from its stored bytes on every bind; a record
            // without bytes leaves the image hidden, as reset above.
            if (ni != null) {
                byte[] noteImage = ni.getImageBytes();     
                if (noteImage != null) {
                    ByteArrayInputStream imageStream = new ByteArrayInputStream(noteImage);
                    Bitmap retrievedImage= BitmapFactory.decodeStream(imageStream);
                    holder.hintImage.setVisibility(View.VISIBLE);
                    holder.hintImage.setImageBitmap(retrievedImage);                    
                } 
            }
            DrawingDao dDao= new DrawingDao(activity);
            DrawingRecord sketch = dDao.getDrawingByNoteId(noteId);
            if (sketch != null) {
                byte[] byteArray = sketch.getDrawingBytes();
                byte[] bgByteArray = sketch.getBackgroundBytes();
                // With background bytes the drawing is overlaid on them; without them, the drawing
                // bytes are decoded alone. If the overlay throws OutOfMemoryError or another
                // exception, a toast appears and noteBitmap stays null, so the view is shown
                // empty.
                if (byteArray != null) {
                    noteBitmap = null;
                    if (bgByteArray != null) {
                        try {
                            noteBitmap = appHelper.overlayBitmaps(bgByteArray, byteArray);
                        } catch (OutOfMemoryError e) {
                            appHelper.showTimedToast(activity, activity.getResources().getString(R.string.oom), 4000);
                        } catch (Exception e) {
                            appHelper.showTimedToast(activity, activity.getResources().getString(R.string.looks_oom), 4000);
                        }
                    } else {
                        noteBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                    }                   
                    holder.drawingImage.setVisibility(View.VISIBLE);
                    holder.drawingImage.setImageBitmap(noteBitmap);
                }
            }
            // Notes with a reminder list get the reminder menu, whose copy, restore and unarchive
            // actions check reminder dates; plain notes get the simpler note menu.
            holder.selectActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (remindData != null) {
                        showReminderMenu(v, noteId, reminderStatus,remindData);
                    } else {
                        showNoteMenu(v, noteId, reminderStatus);     
                    }
                }
            });
            // Cleared so a recycled row shows no stale countdown text during the second before the
            // first tick.
            holder.daysToGoText.setText("");
            // A non-null reminder list is expected to hold at least one reminder, since the first
            // one supplies the type id, interval and last action status.
            if (remindData != null) {
                holder.statusImage.setVisibility(View.VISIBLE);            
                int intervalTypeId = ((Reminder2)remindData.get(0)).getReminderTypeId();
                holder.reminderLayout.setVisibility(View.VISIBLE);
                holder.clearStatusButton.setVisibility(View.VISIBLE);
                holder.showStatusButton.setVisibility(View.VISIBLE);
                holder.markCompletedButton.setVisibility(View.VISIBLE);
                holder.reminderStatusText.setVisibility(View.VISIBLE);
                holder.validTillText.setVisibility(View.VISIBLE);
		bindReminderRow(noteId,categoryId,reminderStatus, holder, remindData,intervalTypeId);
                // rowCache is keyed by note id and holds that note's countdown, so a rebind stops
                // the previous one before starting one for this holder. Without this every rebind
                // of the same row would stack another one-second loop on the shared handler.
                if (rowCache.get(noteId) != null) {
                    handler.removeCallbacks((Runnable) rowCache.get(noteId));
                }
                // The countdown targets the earliest next date across all reminders, while its
                // action status comes from the first reminder only.
                startCountdown(noteId, reminderStatus, holder, earliestDateText(remindData), ((Reminder2)remindData.get(0)).getReminderStatus());
                // Must follow startCountdown, because that call is what assigns refreshRunnable.
                rowCache.put(noteId, refreshRunnable);
                holder.showStatusButton.setOnClickListener(new StatusRefreshClickListener(this, noteId, holder, noteName));
                holder.clearStatusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {     
                        ActionTrackerDao actionTrackerdao = new ActionTrackerDao(activity);
                        boolean recordsExist =   actionTrackerdao.existsForNote(noteId); 
                        if (recordsExist) {
                            // Confirmation before clearing the note's status records. On confirm,
                            // AppHelper.deleteNoteReminders runs and any open currentDialog is
                            // closed as well.
                            AlertDialog dialog = new AlertDialog.Builder(activity)
                            .setTitle(R.string.alert)
                            .setMessage(R.string.erase_rem_status_note)
                            .setPositiveButton(R.string.proceed_delete, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    appHelper.deleteNoteReminders(activity,noteId);
                                    dialog.dismiss();
                                    if (currentDialog != null && currentDialog.isShowing()) {
                                        currentDialog.dismiss();
                                    }
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
                            dialog.show();
                            appHelper.styleDialog(dialog,activity,true);
                        } else {
                            appHelper.showTimedToast(activity, activity.getResources().getString(R.string.no_rem_status_records),3000);
                        }
                    }
                });
                holder.markCompletedButton.setOnClickListener(new MarkCompletedClickListener(this, noteId, remindData));
            } else {
                holder.reminderLayout.setVisibility(View.GONE);
                holder.clearStatusButton.setVisibility(View.GONE);
                holder.showStatusButton.setVisibility(View.GONE);
                holder.markCompletedButton.setVisibility(View.GONE);
                holder.reminderStatusText.setVisibility(View.GONE);
                holder.validTillText.setVisibility(View.GONE);
                holder.statusImage.setVisibility(View.GONE);
                // Without reminders, the status line shows the note status in white on the dark
                // theme, black for Archived or Deleted, and blue otherwise, with no_rem_just_list
                // beneath.
                if (themeName.equals("DARK_MODE_TOOLBAR")) {
                    holder.statusText.setTextColor(Color.WHITE);
                    holder.daysToGoText.setTextColor(Color.WHITE);
                } else if (reminderStatus.equals("Archived") || reminderStatus.equals("Deleted"))  {
                    holder.statusText.setTextColor(Color.BLACK);
                    holder.daysToGoText.setTextColor(Color.BLACK);
                } else {
                    holder.statusText.setTextColor(Color.rgb(50,50, 250));
                    holder.daysToGoText.setTextColor(Color.rgb(50,50, 250));
                }
                holder.statusText.setText(reminderStatus);
                holder.daysToGoText.setText(activity.getResources().getString(R.string.no_rem_just_list));
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    appHelper.resetNavItemColors(activity);
                    fragmentManager =   activity.getFragmentManager();
                    Bundle bundle = new Bundle();
                    bundle.putInt("noteId", noteId);
                    Fragment f = new NoteViewFragment();
                    f.setArguments(bundle);
                    // A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry, so
                    // the opened note view is the only entry and back returns to what the content
                    // frame held before it.
                    if (fragmentManager.getBackStackEntryCount() > 0) {
                        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                    app.setReturnPage("List");
                    fragmentManager.beginTransaction().replace(R.id.content_frame, f).addToBackStack(null).commit();
                }
            });
        }
    }
    
    /**
     * Archives the note at a position in the shown list. A note with reminders has all of them
     * dismissed through ReminderDao2; a plain note is archived through NoteDao. The row is then
     * removed before the whole list is rebuilt by openTodoList. An out-of-range position throws in
     * notes.get before any write and is caught, so nothing changes.
     */
    public void archiveNote(int position) {
        try {
            Note note = (Note)notes.get(position);
            ArrayList reminderRecords = note.getReminders();
            if (reminderRecords != null) {
                ReminderDao2 reminderDao = new ReminderDao2(activity);
                reminderDao.dismissAll(note.getId(), reminderRecords);
                String message = activity.getString(R.string.reminder_archived);
                appHelper.showTimedToast(activity, message, 3000);
            } else {
                NoteDao noteDao = new NoteDao(activity);
                noteDao.archiveNote(note.getId());
                String message = activity.getString(R.string.note_todo_archived);
                appHelper.showTimedToast(activity, message, 3000);
            }
            notes.remove(position);
            // The row is animated out right away, before openTodoList replaces the fragment.
            notifyItemRemoved(position);
            openTodoList();
        } catch (IndexOutOfBoundsException e) {
        
        }
    }
    
    public void replaceItems(ArrayList items) {
        // Countdowns of the old rows are stopped first, so none keep updating holders after the
        // data changes.
        cancelRefresh();
        notes = items;
        // Both fields point to the same list, so a later filter searches exactly these items.
        allNotes = items;
    }
    
    /**
     * Moves by adjacent swaps, so the items in between slide one place. Moving 1 to 3 swaps (1,2)
     * then (2,3): A,B,C,D becomes A,C,D,B.
     */
    public void moveItem(int fromPosition,int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(notes, i, i + 1);
            }
            } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(notes, i, i-1);
            }
        }
        notifyItemMoved(fromPosition,toPosition);
    }
    
    @Override
    public int getItemCount() {
        // notes becomes null when a filter runs with a null constraint, because publishResults
        // then stores null values; this keeps the count at zero in that case.
        return (notes!= null) ? notes.size() : 0;
    }
 
    @Override
    public long getItemId(int position) { 
        // The id is the position itself, so it changes whenever rows move or the list is filtered.
        return position;
    }

    @Override
    public Filter getFilter() {
        // performFiltering runs on the Filter's worker thread and only reads data, including DAO
        // lookups for category and interval; publishResults runs on the UI thread and swaps notes.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList filteredList = new ArrayList();                
                // On the first filter, if replaceItems never ran, the current list becomes the
                // source, so later filters still see every note.
                if (allNotes.size() == 0) allNotes = notes;
                if (constraint != null) {
                    if (allNotes != null && allNotes.size() > 0) {
                        for (Note note : (ArrayList<Note>)allNotes) {
                            int categoryId = note.getCategoryId();
                            Category category = new NoteCategoryDao(activity).getCategoryById(categoryId);
                            // Filtering reads each note's first reminder; a checklist without reminders (null
                            // list from NoteDao2) matches on its other fields only.
                            int intervalId = note.getReminders() == null ? 0 : ((Reminder2)note.getReminders().get(0)).getReminderIntervalId();
                            ReminderInterval interval = new ReminderIntervalDao(activity).findById(intervalId);
                            String name = note.getTitle(), details = note.getDetails();
                            // A note matches when the constraint appears, ignoring case in the
                            // default locale, in its title, details, category name or first
                            // reminder's interval name. Typing bir, for example, keeps every note
                            // in the Birthday category.
                            if ((name != null && name.toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase(Locale.getDefault())) ||
                                (details != null && details.toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase(Locale.getDefault()))) ||
                                category.getName().toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase(Locale.getDefault())) ||
                                (interval != null && interval.getName().toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase(Locale.getDefault()))))) 
                            {
                                filteredList.add(note);  
                            }
                        }
                    }
                    // With a null constraint, values stays null, and publishResults then sets
                    // notes to null.
                    results.values = filteredList;                    
                }
                return results;
            }
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Rows are about to rebind against a new list, so all running countdowns are
                // cancelled first.
                cancelRefresh();
                notes = (ArrayList)filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
    
    /**
     * Formats a reminder's next date in the user's preferred format; bindReminderRow joins these
     * for every reminder of a note.
     */
    private String formatReminderDate(Reminder2 reminder) {
        String dt = reminder.getNextReminderDateTime();
        String formattedDt=  dateFormatter.formatDateTimeUserPref(dt);
        return formattedDt;
    }

    /**
     * Shows the joined date list, the interval text and the validity line. rDates arrives as dates
     * each followed by " , "; cutting at the last comma drops the final separator, so "A , B , "
     * becomes "A , B ". With no comma, the date text stays a single space. A null or Forever
     * validity shows valid_forever_text; otherwise the formatted till-date is shown.
     */
    private void bindValidity(String rDates,String intervalText,NoteViewHolder holder,String validTillDate,String reminderStatus, String noteStatus) {
        if (rDates != null) {
            int indx = rDates.lastIndexOf(",");
            String dateOnly=" ";
            if (indx != -1) {
                dateOnly = rDates.substring(0,indx);
            }
            if (validTillDate == null || validTillDate.equals("Forever")) {
                holder.intervalText.setText(intervalText);
                holder.intervalImage.setImageResource(R.drawable.ic_interval);
                holder.remindDateText.setText(dateOnly);
                holder.validTillText.setText(R.string.valid_forever_text);
                holder.validTillText.setVisibility(View.VISIBLE);
            }  else  {    
                holder.intervalText.setText(intervalText);
                holder.intervalImage.setImageResource(R.drawable.ic_interval);
                holder.remindDateText.setText(dateOnly);
                CharSequence fd = dateFormatter.formatDateTimeUserPref(validTillDate);
                String validTillTextIs = activity.getResources().getString(R.string.valid_till_rem_text,fd);
                holder.validTillText.setText(validTillTextIs);
                holder.validTillText.setVisibility(View.VISIBLE);    
            }          
        } else {
            holder.remindDateText.setText("");
        }
    }
    
    /**
     * Picks the reminder with the smallest next date in millis and returns it reformatted, using 0
     * as the not-yet-set marker. For millis 5000, 3000 and 4000, the first sets 5000, the second
     * replaces it with 3000, and the third is larger, so 3000 wins. An empty list returns an empty
     * string.
     */
    private String earliestDateText(ArrayList remindData) {
        String earliestDateIs="";
        long epoch=0;
        for (int i=0;i < remindData.size();i++) {
            String date = ((Reminder2) remindData.get(i)).getNextReminderDateTime();
            long checkEpoch = dateFormatter.parseMillis(date);
            if (epoch == 0 || checkEpoch < epoch) {
                epoch = checkEpoch;
                earliestDateIs = dateFormatter.formatMillisDateTime(checkEpoch);
            }        
        }
        return earliestDateIs;        
    }

    /**
     * Adds an advance-reminder line under the validity text when minutes-before is non-zero.
     * Minutes become whole days from 1440 and whole hours from 60, and stay minutes otherwise,
     * using integer division: 1500 shows 1 day, 150 shows 2 hours and 45 shows 45 minutes. It
     * appends to the current text, so it must run after the validity line is set.
     */
    private void appendAdvReminder(NoteViewHolder holder,Reminder2 remindData) {
        String reminderType = remindData.getReminderDateTime();
        int minsBefore = remindData.getInAdvRemMinutes();
        int timeVal;
        String timeUnit = "";
        if (minsBefore != 0) {
            if (minsBefore >= 1440) {
                timeVal = minsBefore /1440;
                timeUnit = activity.getResources().getString(R.string.days);
            } else if (minsBefore >= 60 && minsBefore < 1440) {
                timeVal = minsBefore /60;
                timeUnit = activity.getResources().getString(R.string.hrs);
            } else {
                timeVal = minsBefore;
                timeUnit = activity.getResources().getString(R.string.mins);
            }
            String formattedBefore = appHelper.formatMinutesBefore(reminderType, minsBefore);
            String advData = activity.getResources().getString(R.string.adv_rem_text_view,timeVal, timeUnit) + " @ " + formattedBefore;
            String prevValidTillStatus = holder.validTillText.getText().toString();
            holder.validTillText.setText(prevValidTillStatus + "\n" + advData);
        }
    }
    
    /**
     * Fills the interval, date and validity lines for single-date reminders. On Date rows show the
     * original reminder date. When the last action is Completed, the row is labelled completed and
     * the mark-completed button is hidden; otherwise it is labelled one-time and the button is
     * shown if the passed status is Active. Other intervals show the next reminder date and either
     * valid_forever_text or the formatted till-date.
     */
    private void bindRemindRow(String intervalName,NoteViewHolder holder,String reminderStatus,String eventDateTime, String remindDateTime,int intervalVal,String lastActionStatus,String validTillDate) { 
        if (intervalName.equals("On Date")) {
            if (lastActionStatus.equals("Completed")) {
                holder.intervalText.setText(R.string.rem_onetime_completed_text);
                if (themeName.equals("DARK_MODE_TOOLBAR")) {
                    holder.intervalImage.setImageResource(R.drawable.ic_interval_red_white);
                } else {
                    holder.intervalImage.setImageResource(R.drawable.ic_interval_red);
                }
                String formattedDate =  dateFormatter.formatDateTimeUserPref(eventDateTime);
                holder.remindDateText.setText(formattedDate);
                holder.validTillText.setText(R.string.valid_once_text);
                holder.markCompletedButton.setVisibility(View.GONE);
            } else {
                holder.intervalText.setText(R.string.rem_onetime_text);
                if (themeName.equals("DARK_MODE_TOOLBAR")) {
                    holder.intervalImage.setImageResource(R.drawable.ic_interval_red_white);
                } else {
                    holder.intervalImage.setImageResource(R.drawable.ic_interval_red);
                }
                String formattedDate =  dateFormatter.formatDateTimeUserPref(eventDateTime);
                holder.remindDateText.setText(formattedDate);
                holder.validTillText.setText(R.string.valid_once_text);
                if (reminderStatus.equals("Active")) {
                    holder.markCompletedButton.setVisibility(View.VISIBLE);    
                }    
            }
        } else if (validTillDate == null || validTillDate.equals("Forever")) {
            if (themeName.equals("DARK_MODE_TOOLBAR")) {
                holder.intervalImage.setImageResource(R.drawable.ic_interval_blue_white);
            } else {
                holder.intervalImage.setImageResource(R.drawable.ic_interval);
            }
            holder.intervalText.setText(intervalName);
            String formattedDate =  dateFormatter.formatDateTimeUserPref(remindDateTime);
            holder.remindDateText.setText(formattedDate);
            holder.validTillText.setText(R.string.valid_forever_text);
        } else {
            if (themeName.equals("DARK_MODE_TOOLBAR")) {
                holder.intervalImage.setImageResource(R.drawable.ic_interval_blue_white);
            } else {
                holder.intervalImage.setImageResource(R.drawable.ic_interval);
            }
            holder.intervalText.setText(intervalName);
            String formattedDate =  dateFormatter.formatDateTimeUserPref(remindDateTime);
            holder.remindDateText.setText(formattedDate);
            String formattedValidTill = dateFormatter.formatDateTimeUserPref(validTillDate);
            String validText = activity.getResources().getString(R.string.valid_till_rem_text,formattedValidTill);
            holder.validTillText.setText(validText);
        }
        
    }

    /**
     * Applies the first reminder's data to a reminder row: voice-alert and alarm icons, snooze
     * text, which action buttons show, interval and validity text, and the advance-reminder line.
     * remindDateType is the first reminder's type id. Type 1, and the Every Two Weeks interval,
     * use bindRemindRow; types 2 to 5 build a summary over all reminders for bindValidity; any
     * other value leaves the interval text empty.
     */
    private void bindReminderRow(final int noteId,int categoryId,String noteStatus,NoteViewHolder holder,ArrayList remindData,int remindDateType) {
        Reminder2 r = (Reminder2)remindData.get(0);
        r.getReminderDateTime();
        int intervalVal = r.getReminderIntervalXPeriod();
        int intervalId = r.getReminderIntervalId();
        ReminderIntervalDao rIntervalDao = new ReminderIntervalDao(activity);
        ReminderInterval interval = rIntervalDao.findById(intervalId);
        // The interval record is expected to exist; its name is compared against fixed English
        // values such as On Date and Every Two Weeks.
        String intervalName = interval.getName();
        final String lastActionStatus = r.getReminderStatus();
        final String remindDate = r.getReminderDateTime();
        String validTillDate = r.getReminderMeTill();
        String remindDateTime = r.getNextReminderDateTime();
        String lastAlarmTime = r.getSnoozedDateTime();
        int repeatAlarm =  r.getReminderVoiceAlert();
        // These defaults are overridden below by the completed-or-inactive check, so the later
        // steps decide what is visible.
        holder.clearStatusButton.setVisibility(View.VISIBLE);
        holder.showStatusButton.setVisibility(View.VISIBLE);
        holder.markCompletedButton.setVisibility(View.VISIBLE);
        holder.reminderStatusText.setVisibility(View.VISIBLE);
        holder.validTillText.setVisibility(View.VISIBLE);
        if (themeName.equals("DARK_MODE_TOOLBAR")) {
            holder.markCompletedButton.setImageResource(R.drawable.check_mark_button);
        } else {
            holder.markCompletedButton.setImageResource(R.drawable.ic_check_mark_button);
        }
        if (repeatAlarm == 1) {
            if (themeName.equals("DARK_MODE_TOOLBAR")) {
                holder.voiceAlertImage.setImageResource(R.drawable.ic_voice_alert_white);                
            } else {
                holder.voiceAlertImage.setImageResource(R.drawable.ic_voice_alert);
            }
        } else {
            if (themeName.equals("DARK_MODE_TOOLBAR")) {
                holder.voiceAlertImage.setImageResource(R.drawable.ic_voice_alert_off_white);                
            } else {
                holder.voiceAlertImage.setImageResource(R.drawable.ic_voice_alert_off);
            }
        }
        // Completed and ValidityOver both show the green check; every other status shows the alarm
        // clock.
        if (lastActionStatus.equals("Completed") || lastActionStatus.equals("ValidityOver")) {
            if (themeName.equals("DARK_MODE_TOOLBAR")) {
                holder.alarmImage.setImageResource(R.drawable.ic_check_circle_green_white);
            } else {
                holder.alarmImage.setImageResource(R.drawable.ic_check_circle_green);
            }
        } else {
            if (themeName.equals("DARK_MODE_TOOLBAR")) {
                holder.alarmImage.setImageResource(R.drawable.ic_access_alarms_white_24dp);
            } else {
                holder.alarmImage.setImageResource(R.drawable.ic_access_alarms_black_24dp);
            }
        }
        // A snoozed reminder shows its snooze end time when one is stored, with different labels
        // for On Date and repeating reminders. Without a stored time, it falls back to the
        // prefCustomSnoozeInterval preference, 5 minutes by default.
        if (lastActionStatus.equals("Snoozed")) {
            holder.reminderStatusText.setVisibility(View.VISIBLE);
            if (intervalName.equals("On Date")) {
                if (lastAlarmTime != null) {
                    String formattedDate =  dateFormatter.formatDateTimeLocal(lastAlarmTime, activity);
                    holder.reminderStatusText.setText(activity.getResources().getString(R.string.snoozed_till_text) + " " + formattedDate);
                } else {
                    int customSnoozeMinutes = prefs.getInt("prefCustomSnoozeInterval",5);
                    holder.reminderStatusText.setText("Snoozed for " + customSnoozeMinutes + " mins. ");
                }
            } else {
                if (lastAlarmTime != null) {
                    String formattedDate =  dateFormatter.formatDateTimeLocal(lastAlarmTime, activity);
                    String lastAlarmTimeIs = activity.getResources().getString(R.string.last_rem_snoozed_till_text) + " " + formattedDate;
                    holder.reminderStatusText.setText(lastAlarmTimeIs);
                } else {
                    int customSnoozeMinutes = prefs.getInt("prefCustomSnoozeInterval",5);
                    holder.reminderStatusText.setText("Snoozed for " + customSnoozeMinutes + " mins. ");
                }
            }
        } else {
            holder.reminderStatusText.setVisibility(View.GONE);
            holder.reminderStatusText.setVisibility(View.GONE);
        }
        // A completed last action, or a note that is not Active, hides mark-completed, show-status
        // and clear-status.
        if (lastActionStatus.equals("Completed") || !noteStatus.equals("Active")) {
            holder.markCompletedButton.setVisibility(View.GONE);
            holder.showStatusButton.setVisibility(View.GONE);
            holder.clearStatusButton.setVisibility(View.GONE);
        } else {
            holder.markCompletedButton.setVisibility(View.VISIBLE);
            holder.showStatusButton.setVisibility(View.VISIBLE);
            holder.clearStatusButton.setVisibility(View.VISIBLE);
        }
        if (remindDateType == 1 || intervalName.equals("Every Two Weeks")) {
            bindRemindRow(intervalName,holder,noteStatus,remindDate,remindDateTime,intervalVal, lastActionStatus, validTillDate);
        } else {
            String intervalUnit = appHelper.getIntervalUnit(intervalName);
            String intervalText = "";
            String rDates = "";
            // Every reminder's next date is followed by " , ", so two reminders give "d1 , d2 , ";
            // bindValidity trims the final separator.
            for (int i=0;i < remindData.size();i++) {
                rDates += formatReminderDate(((Reminder2)remindData.get(i))) + " , ";
            }
            if (remindDateType == 2 ) {
                // Weekly rules list the weekday names collected across all reminders.
                ArrayList weekdayNos = appHelper.collectWeekdayNumbers(remindData,activity);
                String weeksDaysText = appHelper.buildWeekdayNames(weekdayNos,activity);
                intervalText = activity.getResources().getString(R.string.xDaysOfWeek) + " " + weeksDaysText;
            } else if (remindDateType == 3) {
                String monthDaysInfo = appHelper.describeMonthlyRule(remindData,activity);
                intervalText = activity.getResources().getString(R.string.xWeekDaysOfMonth) + " " + monthDaysInfo;
            } else if (remindDateType == 4) {
                // The monthly-day text takes its day and 12-hour time from the earliest reminder
                // stored for the note, read from the database rather than from remindData.
                String earliestDate = new ReminderDao2(activity).getEarliestReminderDate(noteId);
                String monthDay = dateFormatter.getDayOfMonth(earliestDate);
                String reminderHrs = dateFormatter.toTime12Hour(earliestDate);
                int reminderDay =   appHelper.getFirstDay(remindData);
                intervalText = activity.getResources().getString(R.string.custom_dr_days_in_every_month_text,monthDay,reminderHrs,reminderDay); 
            } else if (remindDateType == 5) {
                // Type 5 fills xInterval with intervalVal and the unit AppHelper derives from the
                // interval name.
                intervalText = activity.getResources().getString(R.string.xInterval,intervalVal,intervalUnit);
            }
            bindValidity(rDates,intervalText,holder,validTillDate,lastActionStatus,noteStatus);
        }
        // Advance reminders are listed only for Scheduled or Repeat, and only last, since the line
        // is appended to the validity text set above.
        if (lastActionStatus.equals("Scheduled") || lastActionStatus.equals("Repeat")) {
            appendAdvReminder(holder,r);       
        }
    }

    /**
     * Shows the six context-menu items according to the note status. Active allows copy, delete
     * and edit; Archived allows copy, unarchive and delete; Deleted allows only restore and erase;
     * any other status hides all six.
     */
    private void configureMenu(PopupMenu popup, String reminderStatus) {
        if (reminderStatus.equals("Active")) {
            popup.getMenu().findItem(R.id.make_copy).setVisible(true);
            popup.getMenu().findItem(R.id.unarchive).setVisible(false);
            popup.getMenu().findItem(R.id.restore_note).setVisible(false);
            popup.getMenu().findItem(R.id.delete).setVisible(true);
            popup.getMenu().findItem(R.id.erase).setVisible(false);
            popup.getMenu().findItem(R.id.edit).setVisible(true);
        } else if (reminderStatus.equals("Archived")) {
            popup.getMenu().findItem(R.id.make_copy).setVisible(true);
            popup.getMenu().findItem(R.id.unarchive).setVisible(true);
            popup.getMenu().findItem(R.id.restore_note).setVisible(false);
            popup.getMenu().findItem(R.id.delete).setVisible(true);
            popup.getMenu().findItem(R.id.erase).setVisible(false);
            popup.getMenu().findItem(R.id.edit).setVisible(false);
        } else if (reminderStatus.equals("Deleted")) {
            popup.getMenu().findItem(R.id.make_copy).setVisible(false);
            popup.getMenu().findItem(R.id.unarchive).setVisible(false);
            popup.getMenu().findItem(R.id.restore_note).setVisible(true);
            popup.getMenu().findItem(R.id.delete).setVisible(false);
            popup.getMenu().findItem(R.id.erase).setVisible(true);
            popup.getMenu().findItem(R.id.edit).setVisible(false);
        } else {
            popup.getMenu().findItem(R.id.make_copy).setVisible(false);
            popup.getMenu().findItem(R.id.unarchive).setVisible(false);
            popup.getMenu().findItem(R.id.restore_note).setVisible(false);
            popup.getMenu().findItem(R.id.delete).setVisible(false);
            popup.getMenu().findItem(R.id.erase).setVisible(false);
            popup.getMenu().findItem(R.id.edit).setVisible(false);
        }
    }
    
    /**
     * Popup for notes without reminders. Each action writes through NoteDao or AppHelper and then
     * rebuilds the list. Erase asks for confirmation and deletes permanently, while delete only
     * moves the note to trash.
     */
    private void showNoteMenu(View v,final int noteId, String reminderStatus) {
        PopupMenu popup = new PopupMenu(activity, v);
	popup.getMenuInflater().inflate(R.menu.context_menu, popup.getMenu());
	// app is replaced by the application context each time a menu opens, and the popup is handed
	// to it through setOptionsMenu.
	app = (RemindNoteApp) activity.getApplicationContext();
	app.setOptionsMenu(popup);
        extras = new Bundle();
        configureMenu(popup,reminderStatus);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
	    @Override
	    public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
                    case R.id.edit:
                        Bundle bundle = new Bundle();
                        bundle.putInt("noteId",noteId);
                        Fragment f = new NoteEditFragment();
                        f.setArguments(bundle); 
                        fragmentManager =   activity.getFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.content_frame, f).addToBackStack(null).commit();                    
                        break;
                    case R.id.make_copy:
                        appHelper.duplicateNote(activity, noteId);
                        notifyDataSetChanged();
                        openTodoList();
                        break;
                    case R.id.restore_note:
                        NoteDao noteDao = new NoteDao(activity); 
                        noteDao.restoreNoteFromTrash(noteId);
                        openTodoList();
                        String noteRestoredMessage = activity.getString(R.string.note_restored);
                        appHelper.showTimedToast(activity, noteRestoredMessage, 3000);    
                        break;
                    case R.id.unarchive:
                        NoteDao ndao = new NoteDao(activity);
                        ndao.unarchiveNote(noteId);
                        openTodoList();
                        String noteUnarchiveMessage = activity.getResources().getString(R.string.note_unarchived);
                        appHelper.showTimedToast(activity, noteUnarchiveMessage, 3000);
                        break;
                    case R.id.delete:
                    NoteDao noteDao2 = new NoteDao(activity);
                        noteDao2.moveNoteToTrash(noteId);
                        appHelper.resetNavItemColors(activity);
                        openTodoList();
                        String delNoteMessage = activity.getResources().getString(R.string.del_note_7_days_message);
                        appHelper.showTimedToast(activity,delNoteMessage,4000);                                              
                        break;
                    case R.id.erase:
                        AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setTitle(R.string.erase_note)
                        .setMessage(R.string.alert_quest)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            NoteDao noteDao2 = new NoteDao(activity);  
                            noteDao2.deleteNote(noteId);
                            openTodoList();
                            String noteDelMessage = activity.getString(R.string.note_perm_del);
                            appHelper.showTimedToast(activity, noteDelMessage, 3000);      
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                        dialog.show();
                        appHelper.styleDialog(dialog,activity,true);
                        break;    
                    default:
                        return false;
                    }
                return false;
            }
        });
        popup.show();
    }
    
    /**
     * Popup for notes with reminders. It has the same items as the note menu, but copy, restore
     * and unarchive first check reminder dates, and delete works on the reminders. Item visibility
     * follows the note status, while the copy check uses the first reminder's action status.
     */
    private void showReminderMenu(View v,final int noteId, String noteStatus,ArrayList remindData) {
        PopupMenu popup = new PopupMenu(activity, v);
	popup.getMenuInflater().inflate(R.menu.context_menu, popup.getMenu());
	app = (RemindNoteApp) activity.getApplicationContext();
	app.setOptionsMenu(popup);
        extras = new Bundle();
        final int intervalId = ((Reminder2)remindData.get(0)).getReminderIntervalId();
        ReminderIntervalDao rDao = new ReminderIntervalDao(activity);
        ReminderInterval itv = rDao.findById(intervalId);
        itv.getName();
        final String reminderStatus = ((Reminder2)remindData.get(0)).getReminderStatus();
        configureMenu(popup,noteStatus);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
	    @Override
	    public boolean onMenuItemClick(MenuItem item) {
                // Set before the switch, so every item click, handled or not, records List as the
                // return page.
                app.setReturnPage("List");
		switch (item.getItemId()) {
                    case R.id.edit:
                        Bundle bundle = new Bundle();
                        bundle.putInt("noteId",noteId);
                        // Countdowns are stopped before the list is left for the editor.
                        cancelRefresh();
                        Fragment f = new NoteEditFragment();
                        f.setArguments(bundle); 
                        fragmentManager =   activity.getFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.content_frame, f).addToBackStack(null).commit();                    
                        break;
                    case R.id.make_copy:
                        int itervalToggle = 0, intIntervalId;
                        // the last reminder in the list decides
                        for (int i=0;i < remindData.size();i++) {
                            String dtDate = ((Reminder2)remindData.get(i)).getNextReminderDateTime();
                            intIntervalId = ((Reminder2)remindData.get(i)).getReminderIntervalId();                            
                            Date sDate = dateFormatter.parseDateTime(dtDate);
                            Calendar nxtrCal = Calendar.getInstance();
                            nxtrCal.setTime(sDate);    
                            ReminderIntervalDao rDao = new ReminderIntervalDao(activity);
                            ReminderInterval itv =   rDao.findById(intIntervalId);
                            itv.getName();    
                            // Example: a last-reminder next date of tomorrow with a first-reminder
                            // status of Scheduled gives 1, and the note is copied. A date already
                            // passed, or a Completed status, gives 0 and the completed_cant_copy
                            // toast instead.
                            itervalToggle = nxtrCal.after(Calendar.getInstance()) && !reminderStatus.equals("Completed") ? 1 : 0;
                        }
                        if (itervalToggle == 0) {
                            String message = activity.getString(R.string.completed_cant_copy);
                            appHelper.showTimedToast(activity, message, 4000);
                        } else {
                            appHelper.duplicateNote(activity, noteId);
                            openTodoList();
                        }
                        break;
                    case R.id.restore_note:
                        int itervalToggle2 = 0, indIntervalId;
                        // the last reminder in the list decides
                        for (int i=0;i < remindData.size();i++) {
                            String dteDate = ((Reminder2)remindData.get(i)).getNextReminderDateTime();
                            indIntervalId = ((Reminder2)remindData.get(i)).getReminderIntervalId();                            
                            Date sDate = dateFormatter.parseDateTime(dteDate);
                            Calendar nxtrCal = Calendar.getInstance();
                            nxtrCal.setTime(sDate);    
                            ReminderIntervalDao rDao = new ReminderIntervalDao(activity);
                            ReminderInterval itv =   rDao.findById(indIntervalId);
                            String ntvName = itv.getName();
                            // Restoring is refused only when the last reminder is an On Date
                            // reminder whose next date is not in the future; a past date under any
                            // other interval still passes and is left to reschedule.
                            itervalToggle2 = !nxtrCal.after(Calendar.getInstance()) && ntvName.equals("On Date") ? 0 : 1;
                        }
                        if (itervalToggle2 == 1) {
                            ReminderDao2 reminderDao = new ReminderDao2(activity);
                            // reschedule reports success as a boolean; false shows
                            // till_date_surpass_restore and leaves the list as it is.
                            if (reminderDao.reschedule(noteId, remindData)) {
                                openTodoList();
                                String message = activity.getString(R.string.valid_restored);
                                appHelper.showTimedToast(activity, message, 3000);    
                            } else {
                                String message = activity.getString(R.string.till_date_surpass_restore);
                                appHelper.showTimedToast(activity, message, 4000);    
                            }
                        } else {
                            String message = activity.getString(R.string.cant_restore);
                            appHelper.showTimedToast(activity, message, 4000);    
                        }
                        break;
                    case R.id.unarchive:
                        int itervalToggle3 = 0, iIntervalId;
                        // the last reminder in the list decides
                        for (int i=0;i < remindData.size();i++) {
                            String dDate = ((Reminder2)remindData.get(i)).getNextReminderDateTime();
                            iIntervalId = ((Reminder2)remindData.get(i)).getReminderIntervalId();                            
                            Date sDate = dateFormatter.parseDateTime(dDate);
                            Calendar nxtrCal = Calendar.getInstance();
                            nxtrCal.setTime(sDate);    
                            ReminderIntervalDao rDao = new ReminderIntervalDao(activity);
                            ReminderInterval itv =   rDao.findById(iIntervalId);
                            String ntvName = itv.getName();
                            itervalToggle3 = !nxtrCal.after(Calendar.getInstance()) && ntvName.equals("On Date") ? 0 : 1;
                        }
                        if (itervalToggle3 == 1) {
                            ReminderDao2 reminderDao = new ReminderDao2(activity);
                            // Same check as restore, but through rescheduleAndMark; on success,
                            // countdowns are cancelled before the list is rebuilt.
                            if (reminderDao.rescheduleAndMark(noteId, remindData)) {
                                cancelRefresh();
                                openTodoList();
                                String message = activity.getString(R.string.valid_unarchived);
                                appHelper.showTimedToast(activity, message, 3000);    
                            } else {
                                String message = activity.getString(R.string.till_date_surpass_unarchive);
                                appHelper.showTimedToast(activity, message, 4000);    
                            }
                        } else {
                            String message = activity.getString(R.string.cant_unarchive);
                            appHelper.showTimedToast(activity, message, 4000);    
                        }
                        break;
                    case R.id.delete:
                    ReminderDao2 reminderDao2 = new ReminderDao2(activity);
                        // For reminder notes, delete completes the reminders through ReminderDao2
                        // instead of moving the note to trash as the note menu does.
                        reminderDao2.completeReminders(noteId, remindData);
                        String message = activity.getString(R.string.del_rem_7_days_message);
                        appHelper.showTimedToast(activity, message, 4000);
                        openTodoList();
                        break;
                    case R.id.erase:
                        AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setTitle(R.string.erase_note)
                        .setMessage(R.string.alert_quest)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            // A confirmed erase stops every countdown before the note is deleted
                            // permanently, so no runnable keeps updating its row.
                            cancelRefresh();
                            new NoteDao(activity).deleteNote(noteId);
                            openTodoList();
                            String message = activity.getString(R.string.rem_perm_del);
                            appHelper.showTimedToast(activity, message, 4000);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                        dialog.show();
                        appHelper.styleDialog(dialog,activity,true);
                        break;    
                    default:
                        return false;
                    }
                return false;
            }
        });
        popup.show(); 
    }
    
    /**
     * Indeterminate progress shown by StatusRefreshClickListener during its 50 ms wait before the
     * status dialog; it is also registered with the application object through setImportDialog.
     */
    private void showProgressDialog(String message){
      progressDialog = new ProgressDialog(activity);
      progressDialog.setIndeterminate(true);
      progressDialog.setMessage(message);
      app.setImportDialog(progressDialog);
      progressDialog.show();
    }
    
    /**
     * Forgets every cached countdown and, once any countdown has been created, clears all pending
     * callbacks and messages on the shared handler, stopping every row's loop at once.
     */
    public void cancelRefresh() {
        resetCache();
        if (handler != null && refreshRunnable !=null){
            handler.removeCallbacksAndMessages(null);
        }
    }
    
    private void resetCache(){
        rowCache.clear();
        rowCache = new HashMap();
    }

    // Refreshes the status line of the row every second
    private void startCountdown(final int noteId, final String reminderStatus, final NoteViewHolder holder,final String remindDateTime,final String lastActionStatus) {
        // Each tick re-checks whether the reminder date has passed, so the row turns from green to
        // red without a rebind, and it only touches the holder while the holder still shows this
        // note.
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                int currentId = noteId;
                boolean pastDate = dateFormatter.isPastDate(remindDateTime, activity);
                    // After recycling, holder.position holds another note's id; this check stops
                    // this note's runnable from writing into that row, while the runnable keeps
                    // reposting.
                    if (currentId == holder.position){
                        holder.daysToGoText.setText(reminderStatus);
                        if (reminderStatus.equals("Active")) {
                            String daysToGo = " - " + dateFormatter.formatRelativeTime(remindDateTime, activity);                            
                            if (themeName.equals("DARK_MODE_TOOLBAR")) {
                                holder.statusText.setTextColor(activity.getResources().getColor(R.color.lime_a700));
                            } else {
                                holder.statusText.setTextColor(Color.rgb(0, 153, 0));
                            }
                            // Scheduled and Repeat show just the note status; other actions show
                            // Reminder - followed by the action, for example Reminder - Snoozed.
                            if (lastActionStatus.equals("Scheduled") || lastActionStatus.equals("Repeat")) {
                                holder.statusText.setText(reminderStatus);
                            } else {
                                holder.statusText.setText("Reminder - " + lastActionStatus);
                            }
                            holder.daysToGoText.setText(daysToGo);
                            // A past date shows blue with a completed icon if the last action was
                            // Completed, and red with a red alarm otherwise; a future date stays
                            // green with the relative time.
                            if (pastDate) {
                                if (lastActionStatus.equals("Completed")) {
                                    if (themeName.equals("DARK_MODE_TOOLBAR")) {
                                        holder.statusText.setTextColor(activity.getResources().getColor(R.color.light_blue_a400_colorAccent));
                                        holder.daysToGoText.setTextColor(activity.getResources().getColor(R.color.light_blue_a400_colorAccent));
                                    } else {                                    
                                        holder.statusText.setTextColor(Color.rgb(50,50,250));
                                        holder.daysToGoText.setTextColor(Color.rgb(50,50,250));
                                    }
                                    if (themeName.equals("DARK_MODE_TOOLBAR")) {
                                        holder.statusImage.setImageResource(2131231017);
                                    } else {
                                        holder.statusImage.setImageResource(2131231016);
                                    }
                                } else {
                                    holder.statusText.setTextColor(Color.rgb(250,50,50));
                                    holder.daysToGoText.setTextColor(Color.rgb(250,50,50));
                                    holder.statusImage.setImageResource(R.drawable.ic_access_alarms_red);
                                }
                            } else {
                                if (themeName.equals("DARK_MODE_TOOLBAR")) {
                                    holder.statusText.setTextColor(activity.getResources().getColor(R.color.lime_a700));
                                    holder.daysToGoText.setTextColor(activity.getResources().getColor(R.color.lime_a700));
                                } else {
                                    holder.statusText.setTextColor(Color.rgb(0, 153, 0));
                                    holder.daysToGoText.setTextColor(Color.rgb(0, 153, 0));
                                }
                                holder.daysToGoText.setText(dateFormatter.formatRelativeTime(remindDateTime, activity));
                                if (themeName.equals("DARK_MODE_TOOLBAR")) {
                                    holder.statusImage.setImageResource(R.drawable.ic_access_alarms_green_white);
                                } else {
                                    holder.statusImage.setImageResource(R.drawable.ic_calendar_dated_green);
                                }
                            }
                        } else {
                            if (themeName.equals("DARK_MODE_TOOLBAR")) {
                              holder.statusImage.setImageResource(R.drawable.ic_check_circle_green_white);    
                              holder.daysToGoText.setTextColor(Color.WHITE);                                
                            } else {
                              holder.statusImage.setImageResource(R.drawable.ic_check_circle_green);    
                              holder.daysToGoText.setTextColor(Color.BLACK);                                  
                            }
                        }
                    }            
                // The runnable reposts itself each second and never stops on its own. Only
                // cancelRefresh or a rebind of the same note ends it, which is why edit, erase,
                // unarchive, filtering and replaceItems all call cancelRefresh first.
                handler.postDelayed(this, 1000);
            }
        };
        // The first update comes one second after binding.
        handler.postDelayed(refreshRunnable, 1000);
    }

    private void openTodoList() {
        Fragment n = new TodoListFragment();
	extras = new Bundle();
	n = new TodoListFragment();
	fragmentManager =   activity.getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.content_frame, n).commit();
        appHelper.setNavCheckedItem(activity, R.id.nav_todo_list);
    }
        
    /**
     * Offered when a note has more than 100 status records older than one week. Both buttons click
     * the show-status button again. Proceed first calls AppHelper.eraseReminder with checkDate;
     * skip sets skipEraseDialog, so the repeated click goes straight to the records.
     */
    private void showEraseOlderDialog(final int noteId,final  NoteListAdapter.NoteViewHolder holder,String checkDate,int checkCount) {
        String message = activity.getResources().getString(R.string.erase_rem_status_7days_older,checkCount);
        AlertDialog eraseDialog =   new AlertDialog.Builder(activity)
        .setTitle(R.string.alert)
        .setMessage(message)
        .setPositiveButton(R.string.proceed_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                appHelper.eraseReminder(activity, noteId, checkDate);
                dialog.dismiss();
                holder.showStatusButton.performClick();
            }
        })
        .setNegativeButton(R.string.skip_delete_show_list, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                skipEraseDialog = true;
                holder.showStatusButton.performClick();
            }
        }).create();
        eraseDialog.show();
        appHelper.styleDialog(eraseDialog,activity,true);
    }
}
