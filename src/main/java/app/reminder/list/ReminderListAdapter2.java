/*
 * Binds overdue-reminder notes to RecyclerView rows: each row shows the note's text or first
 * checklist rows, voice file, picture, drawing, category and repeat description, plus buttons that
 * open status reports, erase status records or switch fragments. Data arrives through the
 * constructor or setNoteList into notes, which getFilter narrows by a case-insensitive text match
 * while allNotes keeps the full list. onBindViewHolder calls bindNote, which clears the recycled
 * row, fills it from DAOs and calls bindNoteDetails, which in turn calls bindStatusButtons. Each
 * bound row also gets a one-second repeating task on handler; dismissedMap keeps one task per
 * holder and cancelRefresh stops them all. Listener classes in the same package read and write
 * package-private fields such as activity, utilsHelper, formatter, skipOverdue and pendingRecords.
 */
package app.reminder.list;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import app.reminder.ui.NoteViewFragment;

import model.Category;
import model.ChecklistItem;
import model.DismissedAction;
import model.DrawingRecord;
import model.NoteImage;
import model.ReminderInterval;
import model.VoiceFile;

import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;

import model.NoteReminder;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ReminderListAdapter2 extends RecyclerView.Adapter implements Filterable {

    /**
     * Rows currently shown; replaced by filter results, so it can be a subset of allNotes.
     */
    private ArrayList notes = new ArrayList();
    /**
     * Unfiltered source for getFilter; set together with notes in setNoteList, or taken from notes
     * on the first filter while it is still the empty initial list.
     */
    private ArrayList allNotes = new ArrayList();
    private int layoutResId = 0;
    private Handler handler = new Handler();
    /**
     * Most recently created refresh task; startRefresh overwrites it on every bind, and
     * dismissedMap keeps the per-holder references.
     */
    private Runnable refreshTask;
    ArrayList noteItems;
    CheckBox currentCheckBox;
    TextView currentNameView;
    /**
     * Checklist row views currently attached to rows; bindNote removes a holder's old children
     * from it before adding up to three new ones.
     */
    ArrayList rowViews = new ArrayList();
    FragmentManager fragmentManager;
    /**
     * Shared across binds, so bindNote resets it to null before composing a drawing; a failed
     * overlay then shows no image instead of the previous row's bitmap.
     */
    Bitmap noteBitmap;
    DateFormatter formatter;
    Activity activity;
    AppHelper utilsHelper;
    DeviceHelper iconHelper;
    ThemeHelper backgroundHelper;
    /**
     * Maps each ReminderViewHolder to its refresh Runnable, so rebinding a recycled holder removes
     * its old task before starting a new one.
     */
    HashMap dismissedMap;
    SharedPreferences prefs;
    RemindNoteApp app;
    ProgressDialog progressDialog;
    /**
     * Set by the erase dialog's skip button so the next show-report click bypasses the 100-record
     * check; ShowOverdueListener clears it again.
     */
    boolean skipOverdue = false;
    final int rowLimit = 25;
    /**
     * Kept apart from handler, so cancelRefresh's removeCallbacksAndMessages(null) does not drop a
     * pending ShowListRunnable.
     */
    Handler delayHandler = new Handler();
    /**
     * Status records loaded by ShowOverdueListener and read later by ShowListRunnable.
     */
    ArrayList pendingRecords;
    AlertDialog confirmDialog;
    String themeName;

    public ReminderListAdapter2(Activity activity, int layoutResId, ArrayList trackerItems, RemindNoteApp app) {
        this.activity = activity;
        this.layoutResId = layoutResId;
        this.notes = trackerItems;
        this.formatter = new DateFormatter(activity);
        this.backgroundHelper = new ThemeHelper(activity);
        this.utilsHelper = new AppHelper(activity);
        this.app = app;
        this.iconHelper = new DeviceHelper(activity);
        this.dismissedMap = new HashMap();
        // Read here for the icon choices at the top of bindNote; bindNote reads it again from the
        // app before the later theme choices.
        this.themeName = this.app.getToolbarType();
    }

    /**
     * Cancels pending refresh tasks and clears the per-holder refresh map, so later binds start new
     * refresh tasks. Both lists then point at the same instance.
     */
    public void setNoteList(ArrayList alNotes) {
        cancelRefresh();
        this.notes = alNotes;
        allNotes = alNotes;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (notes != null) ? notes.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Returns the adapter position, not the note id.
        return position;
    }

    @Override
    public Filter getFilter() {
        // performFiltering runs on the Filter's worker thread and queries the category and
        // interval DAOs for every note; publishResults then swaps notes for the matches on the UI
        // thread.
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults filterResults = new FilterResults();
                ArrayList tempList = new ArrayList();
                //constraint is the result from text you want to filter against.

                if (allNotes.size() == 0) {
                    // On the first filter after the constructor allNotes is still the empty
                    // initial list, so the constructor's list becomes the filter source.
                    allNotes = notes;
                }

                int categoryId;
                Category category;
                ReminderInterval interval;
                int intervalId;

                if (constraint != null) {
                    if (allNotes != null && allNotes.size() > 0) {
                        for (int i = 0; i < allNotes.size(); i++) {

                            NoteReminder item = (NoteReminder) allNotes.get(i);

                            ArrayList reminders = item.getReminders();
                            categoryId = item.getCategoryId();
                            category = new NoteCategoryDao(activity).getCategoryById(categoryId);
                            // Only the first reminder entry's interval is read, so each note needs
                            // at least one entry here.
                            intervalId = ((DismissedAction)reminders.get(0)).getReminder().getReminderIntervalId();
                            interval = new ReminderIntervalDao(activity).findById(intervalId);

                            // Case-insensitive substring match in the default locale against
                            // title, details, category name or interval name; for example
                            // constraint "BIRTH" matches a note in category "Birthday" even when
                            // its title and details are blank.
                            if ((item.getTitle() != null && item.getTitle().toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase(Locale.getDefault())))
                                || (item.getDetails() != null && item.getDetails().toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase(Locale.getDefault())))
                                || category.getName().toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase(Locale.getDefault()))
                                || interval.getName().toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase(Locale.getDefault()))) {
                                tempList.add(item);
                            }
                        }
                    }
                    // An empty match list is still a result, so a constraint with no hits empties
                    // the view.
                    filterResults.values = tempList;
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence contraint, FilterResults results) {
                cancelRefresh(); // Stop refresh tasks when performing any filter.
                notes = (ArrayList) results.values;
                notifyDataSetChanged();
            }
        };

        return filter;
    }

    @Override
    public ReminderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates the layout given to the constructor; viewType is not used.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);

        return new ReminderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindNote((ReminderViewHolder)holder, position);
    }

    /**
     * Holds one row's views. Its position field receives the note id in bindNote, not the adapter
     * position, and the refresh task compares against it to tell whether the recycled holder still
     * shows the same note.
     */
    public static class ReminderViewHolder extends RecyclerView.ViewHolder {

        private TextView idView;
        private TextView nameView;
        private TextView detailsView;
        private TextView daysToGoView;
        private TextView intervalView;
        private TextView dateView;
        private TextView extraInfoView;
        private TextView voiceInfoView;
        private RelativeLayout headerLayout;
        private LinearLayout rowsLayout;
        private LinearLayout noteInfoLayout;
        private RelativeLayout voiceLayout;
        private LinearLayout mainLayout;
        private RelativeLayout remButtonsLayout;
        private ImageButton starButton;
        private CheckBox markAllDoneBox;
        private ImageView catImage;
        private ImageView audioImage;
        private ImageView odStatusImage;
        private ImageView intervalImage;
        private ImageView voiceAlertImage;
        private ImageView alarmImage;
        private ImageButton greetButton;
        private ImageButton showReportButton;
        private ImageButton clearReportButton;
        private ImageView hintRetrievedImage;
        private ImageView drawingImage;
        private int position;

        public ReminderViewHolder(View view) {
            super(view);
            headerLayout = (RelativeLayout) view.findViewById(R.id.rlItemHeader);
            remButtonsLayout = (RelativeLayout) view.findViewById(R.id.rlRemAndButtons);
            noteInfoLayout = (LinearLayout) view.findViewById(R.id.llReminderInfo);
            mainLayout = (LinearLayout) view.findViewById(R.id.llMain);
            idView = (TextView) view.findViewById(R.id.tvReminderId);
            nameView = (TextView) view.findViewById(R.id.tvReminderName);
            dateView = (TextView) view.findViewById(R.id.tvRemindDate);
            intervalView = (TextView) view.findViewById(R.id.tvInterval);
            detailsView = (TextView) view.findViewById(R.id.tvReminderDetails);
            starButton = (ImageButton) view.findViewById(R.id.ibStar);
            markAllDoneBox = (CheckBox) view.findViewById(R.id.cbMarkAllDone);
            catImage = (ImageView) view.findViewById(R.id.ivCatImage);
            voiceLayout = (RelativeLayout) view.findViewById(R.id.rlVoiceFileDetails);
            audioImage = (ImageView) view.findViewById(R.id.ivAudio);
            voiceInfoView = (TextView) view.findViewById(R.id.tvVoiceInfo);
            odStatusImage = (ImageView) view.findViewById(R.id.ivOdCompSchRedBlueGreen);
            intervalImage = (ImageView) view.findViewById(R.id.ivIntervalImage);
            voiceAlertImage = (ImageView) view.findViewById(R.id.ivVoiceAlert);
            alarmImage = (ImageView) view.findViewById(R.id.ivAlarmImage);
            greetButton = (ImageButton) view.findViewById(R.id.ibGreet);
            showReportButton = (ImageButton) view.findViewById(R.id.ibShowStatusReport);
            clearReportButton = (ImageButton) view.findViewById(R.id.ibClearStatusReport);
            hintRetrievedImage = (ImageView) view.findViewById(R.id.ivReminderHintRetrieved);
            drawingImage = (ImageView) view.findViewById(R.id.ivDrawingImage);
            daysToGoView = (TextView) view.findViewById(R.id.tvDaysHoursToGo);
            extraInfoView = (TextView) view.findViewById(R.id.tvExtraInfo);
            rowsLayout = (LinearLayout) view.findViewById(R.id.notelistitem_rows_layout);
        }
    }

    /**
     * Fills one recycled row. It first undoes what a previous bind may have left (checklist rows,
     * extra info, picture and drawing), then reads the note, its checklist items, voice file,
     * picture and drawing from DAOs, hands category, interval and buttons to bindNoteDetails, and
     * restarts the per-holder refresh task.
     */
    public void bindNote(ReminderViewHolder holder, int position) {

        holder.rowsLayout.setVisibility(View.GONE);
        // The old children are removed from rowViews while they are still attached; after
        // removeAllViewsInLayout they could no longer be found through the layout.
        for (int c = 0; c < holder.rowsLayout.getChildCount(); c++)
            rowViews.remove(holder.rowsLayout.getChildAt(c));
        holder.rowsLayout.removeAllViewsInLayout();
        holder.extraInfoView.setVisibility(View.GONE);
        holder.hintRetrievedImage.setImageBitmap(null);
        holder.hintRetrievedImage.setVisibility(View.GONE);
        holder.drawingImage.setImageBitmap(null);
        holder.drawingImage.setVisibility(View.GONE);

        // Assign theme icons
        if (themeName.equals("DARK_MODE_TOOLBAR")) {
            holder.showReportButton.setImageResource(2131231343);
            holder.clearReportButton.setImageResource(2131230992);
            holder.greetButton.setImageResource(2131231062);
            holder.audioImage.setImageResource(2131230908);
        }

        // An empty list binds nothing and leaves the row in its cleared state.
        if (notes.size() != 0) {

            int noteId;
            String noteName;
            String noteDetails;
            String noteStatus;
            int noteStarred;
            String repeatLabel;
            int repeatType;
            int categoryId;

            NoteReminder item = (NoteReminder)notes.get(position);

            noteId = item.getId();
            noteName = item.getTitle();
            noteDetails = item.getDetails();
            noteStatus = item.getStatus();
            noteStarred = item.getStarred();
            categoryId = item.getCategoryId();

            // Lets the refresh task tell which note currently owns this recycled holder.
            holder.position = noteId;

            noteItems = new ArrayList();
            noteItems = new NoteListItemDao(activity).getItemsForNote(noteId);
            VoiceFile voiceFile = new VoiceFileDao(activity).findByNoteId(noteId);
            ArrayList reminders = item.getReminders();
            repeatLabel = item.getColor();
            repeatType = ((DismissedAction)reminders.get(0)).getReminder().getReminderTypeId();
            themeName = this.app.getToolbarType();

            // A stored colour name wins; otherwise the theme picks a black or white note
            // background.
            if (repeatLabel != null) {
                backgroundHelper.applyNoteBackground(activity, holder.mainLayout, repeatLabel);
            } else {
                if (themeName.equals("DARK_MODE_TOOLBAR")) {
                    repeatLabel = "black_note";
                } else {
                    repeatLabel = "white_note";
                }
                backgroundHelper.applyNoteBackground(activity, holder.mainLayout, repeatLabel);
            }

            prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
            // A stored size of 0 means unset, and the text then uses 15.
            int titleSize = prefs.getInt("prefCustomNoteTitleSize", 0);
            int detailsSize = prefs.getInt("prefCustomNoteDetailSize", 0);

            if (noteName == null || noteName.equals("")) {
                holder.nameView.setVisibility(View.GONE);
            } else {
                holder.nameView.setVisibility(View.VISIBLE);
                holder.nameView.setText(noteName);
                if (titleSize == 0) {
                    holder.nameView.setTextSize(15);
                } else {
                    holder.nameView.setTextSize(titleSize);
                }
            }

            holder.audioImage.setVisibility(View.GONE);

            if (noteDetails == null || noteDetails.equals("")) {
                holder.detailsView.setVisibility(View.GONE);
            } else {
                holder.detailsView.setVisibility(View.VISIBLE);
                holder.detailsView.setText(noteDetails);
                int numChars = noteDetails.length();

                if (detailsSize == 0) {
                    holder.detailsView.setTextSize(15);
                } else {
                    holder.detailsView.setTextSize(detailsSize);
                }

                // Long details are cut to 500 characters and passed into the details_and_more_text
                // format; for example 620 characters show characters 0 to 499 in that format,
                // while exactly 500 are shown whole.
                if (numChars > 500) {
                    noteDetails = noteDetails.substring(0, 500);
                    holder.detailsView.setText(activity.getResources().getString(R.string.details_and_more_text, noteDetails));
                } else {
                    holder.detailsView.setText(noteDetails);
                }
            }

            // A checklist replaces the details text: a row is inflated and wired for every item,
            // but only the first three are attached.
            if (noteItems.size() > 0) {

                holder.detailsView.setVisibility(View.GONE);
                holder.rowsLayout.setVisibility(View.VISIBLE);
                LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                for (int i = 0; i < noteItems.size(); i++) {
                    View v = mInflater.inflate(R.layout.note_list_row_item_view_adapter, null);
                    currentCheckBox = (CheckBox) v.findViewById(R.id.cbSelectNoteListItem);
                    currentNameView = (TextView) v.findViewById(R.id.tvNoteListItemName);
                    // note items
                    currentCheckBox.setTag(((ChecklistItem)noteItems.get(i)).getId());
                    currentCheckBox.setChecked((((ChecklistItem)noteItems.get(i)).isChecked()));
                    currentNameView.setText(((ChecklistItem)noteItems.get(i)).getName());
                    // Set strike through
                    if (((ChecklistItem)noteItems.get(i)).isChecked()) {
                        currentNameView.setPaintFlags(currentNameView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    } else if (!((ChecklistItem)noteItems.get(i)).isChecked()) {
                        currentNameView.setPaintFlags(currentNameView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                    // Set listener for the checkbox
                    currentCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            // Saves the new state, then reloads the whole overdue fragment instead
                            // of updating this row.
                            new NoteListItemDao(activity).setItemChecked((Integer) compoundButton.getTag(), b);
                            showOverdueList();
                        }
                    });

                    // For example five items attach rows 0 to 2, and the check below then shows
                    // the and-more text.
                    if (i < 3) {
                        rowViews.add(v);
                        holder.rowsLayout.addView(v);
                    }
                }

                if (noteItems.size() > 3) {
                    holder.extraInfoView.setVisibility(View.VISIBLE);
                    holder.extraInfoView.setText(R.string.and_more);
                }
            } else {
                holder.rowsLayout.setVisibility(View.GONE);
            }

            if (voiceFile != null) {
                holder.voiceLayout.setVisibility(View.VISIBLE);
                holder.voiceInfoView.setVisibility(View.VISIBLE);
                holder.voiceInfoView.setText(activity.getResources().getString(R.string.voice_file_play_text, voiceFile.getFileName()));
                holder.voiceInfoView.setTextSize(14);
                holder.audioImage.setVisibility(View.VISIBLE);
            } else {
                holder.voiceLayout.setVisibility(View.GONE);
                holder.voiceInfoView.setVisibility(View.GONE);
                holder.audioImage.setVisibility(View.GONE);
            }

            // Archived and Deleted notes get no star button; the others toggle between starred (1)
            // and normal (0).
            if (noteStatus.equals("Archived") || noteStatus.equals("Deleted")) {
                holder.starButton.setVisibility(View.GONE);
            } else {
                holder.starButton.setVisibility(View.VISIBLE);
                if (noteStarred == 1) {
                    holder.starButton.setImageResource(2131231285);
                } else {
                    holder.starButton.setImageResource(2131231284);
                }

                holder.starButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the starred value captured at bind time; the list reload that
                        // follows rebinds the row with the saved value.
                        if (noteStarred == 1) {
                            utilsHelper.updateNoteState(noteId, 0);
                            utilsHelper.showTimedToast(activity, activity.getResources().getString(R.string.mark_normal), 3000L);
                        } else if (noteStarred == 0) {
                            utilsHelper.updateNoteState(noteId, 1);
                            utilsHelper.showTimedToast(activity, activity.getResources().getString(R.string.mark_starred), 3000L);
                        }

                        showOverdueList();
                    }
                });
            }

            // Decoded from stored bytes; BitmapFactory returns null for undecodable data, which
            // leaves the view visible but empty.
            NoteImage image = new PicDao(activity).getPicByNote(noteId);
            if (image != null) {
                byte[] bytes = image.getImageBytes();
                if (bytes != null) {
                    Bitmap bitmap = null;
                    ByteArrayInputStream imageStream = new ByteArrayInputStream(bytes);
                    bitmap = BitmapFactory.decodeStream(imageStream);
                    holder.hintRetrievedImage.setVisibility(View.VISIBLE);
                    holder.hintRetrievedImage.setImageBitmap(bitmap);
                }
            }

            DrawingRecord drawing = new DrawingDao(activity).getDrawingByNoteId(noteId);
            if (drawing != null) {
                byte[] drawingBytes = drawing.getDrawingBytes();
                byte[] backgroundBytes = drawing.getBackgroundBytes();

                if (drawingBytes != null) {

                    // With a background, overlayBitmaps composes the drawing over it; an
                    // OutOfMemoryError or any other exception shows a four-second toast and leaves
                    // noteBitmap null.
                    if (backgroundBytes != null) {
                        noteBitmap = null;
                        try {
                            noteBitmap = utilsHelper.overlayBitmaps(backgroundBytes, drawingBytes);
                        } catch (OutOfMemoryError e) {
                            utilsHelper.showTimedToast(activity, activity.getResources().getString(R.string.oom), 4000L);
                        } catch (Exception e) {
                            utilsHelper.showTimedToast(activity, activity.getResources().getString(R.string.looks_oom), 4000L);
                        }
                    } else {
                        noteBitmap = BitmapFactory.decodeByteArray(drawingBytes, 0, drawingBytes.length);
                    }

                    holder.drawingImage.setVisibility(View.VISIBLE);
                    holder.drawingImage.setImageBitmap(noteBitmap);
                }
            }

            bindNoteDetails(noteId, categoryId, noteName, holder, reminders);
            // Cleared here, with the status icon; the refresh task fills them in only when the last
            // dismissal date has passed.
            holder.daysToGoView.setText("");
            holder.odStatusImage.setImageDrawable(null);

            // Last dismissal date for the note, which the refresh task compares with the current
            // time.
            String lastOd = new ActionTrackerDao(activity).getLastDismissedDate(noteId);
            // Refresh the last overdue time with one task per holder
            if (dismissedMap.get(holder) != null) {
                handler.removeCallbacks((Runnable) dismissedMap.get(holder));
            }
            startRefresh(noteId, holder, lastOd, "Dismissed");
            // Must follow startRefresh, because that call is what sets refreshTask to this
            // holder's new task.
            dismissedMap.put(holder, refreshTask);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    utilsHelper.resetNavItemColors(activity);

                    fragmentManager = activity.getFragmentManager();

                    Bundle bundle = new Bundle();
                    bundle.putInt("noteId", noteId);
                    Fragment fragment = new NoteViewFragment();
                    fragment.setArguments(bundle);

                    // Empties the whole back stack first, so the note view becomes its only entry.
                    if (fragmentManager.getBackStackEntryCount() > 0) {
                        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }

                    fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                }
            });
        }
    }

    /**
     * Asks whether to erase status records older than toDate. Both buttons re-click the row's
     * show-report button: after erasing, ShowOverdueListener checks the count again; after
     * skipping, skipOverdue lets the report open despite the count.
     */
    void showEraseOlderDialog(final int noteId, final ReminderViewHolder holder, final String toDate, int numRecs) {

        String message = activity.getResources().getString(R.string.erase_rem_status_7days_older, numRecs);

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.alert)
                .setMessage(message)
                .setPositiveButton(R.string.proceed_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        utilsHelper.eraseReminder(activity, noteId, toDate);
                        dialogInterface.dismiss();
                        holder.showReportButton.performClick();
                    }
                })
                .setNegativeButton(R.string.skip_delete_show_list, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        skipOverdue = true;
                        holder.showReportButton.performClick();
                    }
                }).create();

        dialog.show();
        utilsHelper.styleDialog(dialog, activity, true);
    }

    /**
     * Looks up the reminder record for each entry's reminderId, keeping input order; the result
     * feeds the weekday and monthly helpers.
     */
    private ArrayList mapToNames(ArrayList dismissItems) {

        ArrayList result = new ArrayList();
        ReminderDao2 dao = new ReminderDao2(activity);

        for (int i = 0; i < dismissItems.size(); i++) {
            DismissedAction item = (DismissedAction)dismissItems.get(i);
            result.add(dao.findById(item.getReminderId()));
        }

        return result;
    }

    /**
     * Sets the category, voice-alert and alarm icons, the greeting button and the repeat
     * description, taking type, interval id and period from the first reminder entry, then calls
     * bindStatusButtons.
     */
    private void bindNoteDetails(final int noteId, int categoryId, String noteName, ReminderViewHolder holder, ArrayList reminders) {

        int repeatType;
        String noteInterval;
        int repeatInterval;
        StringBuilder sb = new StringBuilder();
        String intervalText;
        String intUnit;
        DismissedAction item = (DismissedAction)reminders.get(0);
        int reminderId = ((DismissedAction)reminders.get(0)).getReminderId();
        repeatType = item.getReminder().getReminderTypeId();
        repeatInterval = item.getReminder().getReminderIntervalXPeriod();
        // Category and interval
        Category category = new NoteCategoryDao(activity).getCategoryById(categoryId);
        int intervalId = item.getReminder().getReminderIntervalId();
        ReminderInterval interval = new ReminderIntervalDao(activity).findById(intervalId);
        String catName = category.getName();
        String catIconName = category.getIconName();
        noteInterval = interval.getName();

        // Voice alert
        if (item.getReminder().getReminderVoiceAlert() == 1) {
            if (themeName.equals("DARK_MODE_TOOLBAR")) {
                holder.voiceAlertImage.setImageResource(2131231367);
            } else {
                holder.voiceAlertImage.setImageResource(2131231362);
            }
        } else {
            if (themeName.equals("DARK_MODE_TOOLBAR")) {
                holder.voiceAlertImage.setImageResource(2131231364);
            } else {
                holder.voiceAlertImage.setImageResource(2131231363);
            }
        }

        // Alarm alert
        if (themeName.equals("DARK_MODE_TOOLBAR")) {
            holder.alarmImage.setImageResource(2131231292);
        } else {
            holder.alarmImage.setImageResource(2131231291);
        }

        // A category without an icon name falls back to the general category icon.
        if (catIconName != null) {
            int iconId = iconHelper.getResourceId(catIconName, "mipmap");
            holder.catImage.setImageResource(iconId);
        } else {
            holder.catImage.setImageResource(R.mipmap.ic_cat_general);
        }

        // Only categories named exactly Birthday or Anniversary get the greeting button, which
        // opens GreetingSmsFragment for the note without adding to the back stack.
        if (catName.equals("Birthday") || catName.equals("Anniversary")) {
            holder.greetButton.setVisibility(View.VISIBLE);

            holder.greetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    utilsHelper.resetNavItemColors(activity);

                    Bundle bundle = new Bundle();
                    bundle.putInt("noteId", noteId);

                    utilsHelper.setNavCheckedItem(activity, R.id.nav_sms_or_chat);
                    Fragment fragment = new GreetingSmsFragment();
                    fragment.setArguments(bundle);
                    fragmentManager = activity.getFragmentManager();
                    fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
                }
            });

        } else {
            holder.greetButton.setVisibility(View.GONE);
        }

        // Interval text
        holder.intervalView.setText(noteInterval);

        // Interval image
        if (noteInterval.equals("On Date")) {
            if (themeName.equals("DARK_MODE_TOOLBAR")) {
                holder.intervalImage.setImageResource(2131231297);
            } else {
                holder.intervalImage.setImageResource(2131231296);
            }
        } else {
            if (themeName.equals("DARK_MODE_TOOLBAR")) {
                holder.intervalImage.setImageResource(2131231328);
            } else {
                holder.intervalImage.setImageResource(2131231327);
            }
        }

        // Day, week, month etc.
        intervalText = "";

        // Type 1 and Every Two Weeks show the interval name unchanged; types 2 to 5 build a
        // description from the reminder records, and any other type leaves an empty string.
        if (repeatType == 1 || noteInterval.equals("Every Two Weeks")) {
            intervalText = noteInterval;
        } else {
            intUnit = utilsHelper.getIntervalUnit(noteInterval);
            ArrayList reminderObjects = mapToNames(reminders);

            if (repeatType == 2) {
                ArrayList weekDays = utilsHelper.collectWeekdayNumbers(reminderObjects, activity);
                String weekdayList;
                weekdayList = utilsHelper.buildWeekdayNames(weekDays, activity);
                intervalText = activity.getResources().getString(R.string.xDaysOfWeek) + " " + weekdayList;
            } else if (repeatType == 3) { // x weekDays of month
                String list = utilsHelper.describeMonthlyRule(reminderObjects, activity);
                intervalText = activity.getResources().getString(R.string.xWeekDaysOfMonth) + " " + list;
            } else if (repeatType == 4) { // Custom date repeat
                // Formats the earliest reminder date's day of month and 12-hour time together with
                // the first weekday number from the records.
                String dueDate = new ReminderDao2(activity).getEarliestReminderDate(noteId);
                int weekDay = utilsHelper.getFirstDay(reminderObjects);
                String dateOfMonth = formatter.getDayOfMonth(dueDate);
                String odTime = formatter.toTime12Hour(dueDate);
                intervalText = activity.getResources().getString(R.string.custom_dr_days_in_every_month_text, dateOfMonth, odTime, weekDay);
            } else if (repeatType == 5) { // Repeat every x Days/weeks/months
                // For example a period of 3 is formatted by xInterval together with the unit
                // derived from the interval name.
                intervalText = activity.getResources().getString(R.string.xInterval, repeatInterval, intUnit);
            }
        }

        holder.intervalView.setText(intervalText);

        bindStatusButtons(noteId, noteName, holder, noteInterval, repeatType, reminders);
    }

    /**
     * Wires the mark-all-done box, the erase-status button and the show-report button for the
     * note, shows the two report buttons only when there is a reminder entry and the interval is
     * not On Date, and writes the dismissal-times line.
     */
    private void bindStatusButtons(final int noteId, final String title, ReminderViewHolder holder, final String noteInterval, int repeatType, final ArrayList reminders) {

        holder.markAllDoneBox.setOnCheckedChangeListener(new MarkAllDoneListener(this, reminders, noteId));
        holder.clearReportButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The erase dialog opens only when status records exist; otherwise a toast reports
                // that there are none.
                boolean exists = new ActionTrackerDao(activity).existsForNote(noteId);

                if (exists) {

                    AlertDialog dialog = new AlertDialog.Builder(activity)
                            .setTitle(R.string.alert)
                            .setMessage(R.string.erase_rem_status_note)
                            .setPositiveButton(R.string.proceed_delete, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    utilsHelper.deleteNoteReminders(activity, noteId);
                                    dialogInterface.dismiss();

                                    utilsHelper.setNavCheckedItem(activity, R.id.nav_overdue);
                                    OverdueReminderFragment overdueFragment = new OverdueReminderFragment();
                                    fragmentManager = activity.getFragmentManager();
                                    fragmentManager.beginTransaction().replace(R.id.content_frame, overdueFragment).commit();

                                    if (confirmDialog != null) {
                                        if (confirmDialog.isShowing()) {
                                            confirmDialog.dismiss();
                                        }
                                    }
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            }).create();

                            dialog.show();
                            utilsHelper.styleDialog(dialog, activity, true);
                } else {
                    utilsHelper.showTimedToast(activity, activity.getResources().getString(R.string.no_rem_status_records), 3000L);
                }
            }
        });

        holder.showReportButton.setOnClickListener(new ShowOverdueListener(this, noteId, holder, title));

        // Both buttons start hidden on every bind, since the recycled holder may have shown them
        // for another note.
        holder.showReportButton.setVisibility(View.GONE);
        holder.clearReportButton.setVisibility(View.GONE);

        if (reminders.size() >= 1) {
            if (!noteInterval.equals("On Date")) { // No overdue for On Date
                holder.showReportButton.setVisibility(View.VISIBLE);
                holder.clearReportButton.setVisibility(View.VISIBLE);
            }
        }

        String lastTime = "";

        DismissedAction item;

        // Lists the first two dismissal times and marks the rest: with three dated entries A, B
        // and C the text is "A, B ... and more ", with two it is "A, B" and with one "A"; entries
        // without a time are skipped.
        for (int i = 0; i < reminders.size(); i++) {
            item = (DismissedAction) reminders.get(i);
            String dismissed = item.getRemDateTime();

            if (dismissed != null) {
                if (i < 2) {
                    if (i == 1 || reminders.size() == 1) {
                        lastTime = lastTime + formatter.formatDateTimeLocal(dismissed, activity);
                    } else {
                        lastTime = lastTime + formatter.formatDateTimeLocal(dismissed, activity) + ", ";
                    }
                } else if (i == reminders.size() - 1) {
                    lastTime = lastTime + " ... and more ";
                }
            }
        }

        holder.dateView.setText(lastTime);
    }

    /**
     * Reloads the list by highlighting the overdue navigation item and replacing the content frame
     * with a new OverdueReminderFragment.
     */
    private void showOverdueList() {

        utilsHelper.setNavCheckedItem(activity, R.id.nav_overdue);
        Fragment overdueFrag = new OverdueReminderFragment();
        fragmentManager = activity.getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.content_frame, overdueFrag).commit();
    }

    /**
     * Only drops the holder-to-task references; posted tasks stay on handler until cancelRefresh
     * removes them.
     */
    private void resetDismissedMap() {
        dismissedMap.clear();
        dismissedMap = new HashMap();
    }

    /**
     * The dialog is handed to the app through setImportDialog before it is shown.
     */
    void showProgress(String message) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        app.setImportDialog(progressDialog);
        progressDialog.show();
    }

    /**
     * Creates a task that reruns every second until it is removed. Each run checks that the holder
     * still shows noteId, and once dateStr is in the past paints the relative time since it in red
     * with the overdue icon; before that the cleared row text stays blank.
     */
    private void startRefresh(final int noteId, final ReminderViewHolder holder, final String dateStr, String status) {

        final String lastOdText = activity.getResources().getString(R.string.last_od);

        refreshTask = new Runnable() {
            @Override
            public void run() {
                int earliestNoteId = noteId;
                boolean passedDate = formatter.isPastDate(dateStr, activity);
                if (earliestNoteId == holder.position) {
                    if (passedDate) {
                        holder.daysToGoView.setTextColor(Color.rgb(250, 50, 50));
                        String str = lastOdText + " - " + formatter.formatRelativeTime(dateStr, activity);
                        holder.daysToGoView.setText(str);
                        holder.odStatusImage.setImageResource(2131231293);
                    }
                }
                // Reposts itself unconditionally, so only removeCallbacks or cancelRefresh ends
                // it.
                handler.postDelayed(this, 1000);
            }
        };

        handler.postDelayed(refreshTask, 1000);
    }

    /**
     * Clears the per-holder map and removes every callback and message on handler, stopping all
     * refresh tasks at once; handler is left alone when no task was ever created.
     */
    public void cancelRefresh() {
        resetDismissedMap();
        if (handler != null && refreshTask != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
