/*
 * Shows notes, each with one or more reminder records, as rows of a RecyclerView dashboard, and
 * filters them by text. onBindViewHolder passes each row to bindReminder. That method clears the
 * recycled row and fills in the title, details, up to three checklist rows, and any voice file,
 * picture or drawing. It then calls bindNoteRow for the category, interval and date texts, and
 * starts a one-second countdown ticker for the row. All tickers post to one shared Handler and are
 * recorded per holder in scheduledRefreshes, so clearRefresh runs before the displayed list is
 * swapped. Star, checklist, completion and greeting actions write through the helpers or DAOs,
 * then replace the content frame with a fresh dashboard or another fragment.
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
import model.Note;
import model.Category;
import model.ChecklistItem;
import model.DrawingRecord;
import model.NoteImage;
import model.Reminder2;
import model.ReminderInterval;
import model.VoiceFile;
import app.reminder.ui.NoteViewFragment;

import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Adapter over raw ArrayLists of Note objects. reminders is the list that is counted and bound.
 * filteredReminders is the complete list that text searches run against.
 */
public class ReminderAdapter2 extends RecyclerView.Adapter implements Filterable {
    private Activity activity;
    private DateFormatter dateHelper;
    /**
     * Turns category icon names into mipmap resource ids in bindNoteRow.
     */
    DeviceHelper resourceHelper;
    /**
     * Applies the note background image to each row's container.
     */
    ThemeHelper imageHelper;
    /**
     * Shared helper for toasts, note and reminder updates, dialog styling, navigation state and
     * interval text.
     */
    AppHelper noteHelper;
    /**
     * Assigned on every bind in bindReminder and read again in bindRemindTimeInfo for the snooze
     * interval, so that method relies on a bind having run first.
     */
    SharedPreferences preferences;
    int listType;
    /**
     * The notes currently displayed. getItemCount and bindReminder index into it, and the filter's
     * publishResults replaces it with the matching subset.
     */
    private ArrayList reminders= new ArrayList();
    /**
     * The list the filter searches. It stays empty until refreshReminders sets it or the first
     * search falls back to reminders.
     */
    private ArrayList filteredReminders = new ArrayList();
    /**
     * Scratch fields overwritten per bind (noteItems) and per status click (statusRecords).
     * statusRecords is read later by the runnable that opens the status dialog.
     */
    ArrayList noteItems, statusRecords;
    /**
     * Point at the views of the checklist row currently being inflated inside bindReminder's loop.
     */
    TextView noteItemNameView;
                             CheckBox noteItemCheckBox;
    ProgressDialog progressDialog;
    /**
     * The drawing bitmap decoded during the latest bind. It is shared across rows, so bindReminder
     * resets it before each decode.
     */
    Bitmap bitmap;
    /**
     * Checklist row views currently attached to rows. bindReminder removes a recycled holder's old
     * rows before adding new ones.
     */
    ArrayList noteRowViews = new ArrayList();
    RemindNoteApp app;
    /**
     * Handler for refreshing reminders
     */
    private Handler refreshHandler = new Handler();
    /**
     * The ticker most recently built by startStatusTicker. bindReminder reads it right after that
     * call to store it under the holder.
     */
    private Runnable refreshRunnable;
    /**
     * Maps each view holder to its running ticker, so rebinding a recycled holder can cancel that
     * holder's previous ticker.
     */
    HashMap scheduledRefreshes;
    /**
     * Fallback end date shown next to a snoozed repeating reminder whose validity end does not
     * contain "00:00".
     */
    String defaultTime;
    /**
     * Toolbar type read once at construction. The value "DARK_MODE_TOOLBAR" selects the dark icon
     * set throughout binding.
     */
    String theme;
    /**
     * Set when the user chooses to keep old status records, so the re-triggered status click skips
     * the erase prompt once. That click resets it.
     */
    boolean skipStatusPrompt =false;
    /**
     * Posts the opening of the status dialog so it runs after the progress dialog is shown.
     */
    Handler uiHandler = new Handler();
    FragmentManager fragmentManager;
    /**
     * Keeps the caller's list reference as given. The application context is cast to
     * RemindNoteApp, so the activity must run inside that application.
     */
    public ReminderAdapter2(Activity activity, int listType, ArrayList reminders, String defaultTime) {
        this.activity=activity;
        this.listType=listType;
        this.reminders=reminders;
        dateHelper = new DateFormatter(activity);
        imageHelper = new ThemeHelper(activity);
        noteHelper = new AppHelper(activity);
        this.defaultTime=defaultTime;
        resourceHelper=new DeviceHelper(activity);
        app=(RemindNoteApp) activity.getApplicationContext();
        scheduledRefreshes=new HashMap();
        // The theme is fixed for this adapter's lifetime. A changed toolbar type shows only in a
        // newly built adapter.
        this.theme=app.getToolbarType();
    }
    /**
     * Caches the views of one dashboard row. position holds the bound note's id, not the adapter
     * position, and tickers compare against it to tell whether the row has since been rebound.
     */
    public static class ReminderViewHolder extends RecyclerView.ViewHolder {
        private ImageButton ibGreet,ibStar,ibShowStatusReport,ibMarkCompleted;

        private LinearLayout llDay, llReminderInfo, llReminder;
        private TextView tvReminderId, tvReminderName,tvRemindDate,tvInterval, tvDay, tvReminderDetails, tvReminderStatus, tvVoiceInfo;
        private ImageView ivIntervalImage, ivVoiceAlert, ivAudio, ivOdCompSchRedBlueGreen, ivAlarmImage, ivCatImage,ivDrawingImage;
        private TextView tvDaysHoursToGo, tvExtraInfo;
        private ImageView ivReminderHintImageRetrieved;
        private RelativeLayout rlItemHeader, rlVoiceFileDetails;
        /**
         * Set to the note id in bindReminder. A ticker updates the row only while this still
         * equals the ticker's own note id.
         */
        private int position;
        private LinearLayout notelistitem_rows_layout;

        public ReminderViewHolder(View view) {
            super(view);
            rlItemHeader= view.findViewById(R.id.rlItemHeader);
            llDay = view.findViewById(R.id.llDay);
            llReminderInfo = view.findViewById(R.id.llReminderInfo);
            llReminder=view.findViewById(R.id.llReminder);
            tvReminderId =  view.findViewById(R.id.tvReminderId);
            tvReminderName = view.findViewById(R.id.tvReminderName);
            tvRemindDate=view.findViewById(R.id.tvRemindDate);
            tvInterval=view.findViewById(R.id.tvInterval);
            tvDay = view.findViewById(R.id.tvDay);
            tvReminderDetails = view.findViewById(R.id.tvReminderDetails);
            tvReminderStatus = view.findViewById(R.id.tvReminderStatus);

            ibGreet=view.findViewById(R.id.ibGreet);
            ibStar=view.findViewById(R.id.ibStar);
            ibShowStatusReport =view.findViewById(R.id.ibShowStatusReport);
            ibMarkCompleted=view.findViewById(R.id.ibMarkCompleted);

            ivIntervalImage =  view.findViewById(R.id.ivIntervalImage);
            ivVoiceAlert = view.findViewById(R.id.ivVoiceAlert);
            rlVoiceFileDetails = view.findViewById(R.id.rlVoiceFileDetails);
            ivAudio = view.findViewById(R.id.ivAudio);
            tvVoiceInfo = view.findViewById(R.id.tvVoiceInfo);
            ivOdCompSchRedBlueGreen =  view.findViewById(R.id.ivOdCompSchRedBlueGreen);
            ivAlarmImage = view.findViewById(R.id.ivAlarmImage);
            ivCatImage=view.findViewById(R.id.ivCatImage);
            tvDaysHoursToGo = view.findViewById(R.id.tvDaysHoursToGo);
            ivReminderHintImageRetrieved=view.findViewById(R.id.ivReminderHintRetrieved);
            ivDrawingImage=view.findViewById(R.id.ivDrawingImage);
            tvExtraInfo=view.findViewById(R.id.tvExtraInfo);
            notelistitem_rows_layout = (LinearLayout) view.findViewById(R.id.notelistitem_rows_layout);

        }
    }//end of ReminderViewHolder

    @Override
    public ReminderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater layoutInflater=LayoutInflater.from(parent.getContext());
        // Inflated against the parent for its layout params but not attached, because RecyclerView
        // attaches the view itself.
        View view=layoutInflater.inflate(R.layout.fragment_reminder_dashboard_adapter, parent, false);
        return new ReminderViewHolder(view);
    }

    /**
     * When reminders list is updated,refresh.
     */
    public void refreshReminders(ArrayList reminders) {
        // Cancels every row ticker before the list changes, so no ticker keeps writing into rows
        // that will show other notes. Both fields end up pointing at the same list object. This
        // method does not notify the RecyclerView, so the caller has to.
        clearRefresh();
        this.reminders=reminders;
        this.filteredReminders=reminders;
    }
    public int getItemCount() {
        // A null list counts as zero rows.
        return reminders != null? reminders.size(): 0;
    }
    public long getItemId(int position) {
        // Uses the adapter position as the item id.
        return position;
    }

    public Filter getFilter() {
        // Returns a new Filter on each call. performFiltering runs on the Filter's worker thread,
        // and publishResults runs on the main thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults=new FilterResults();
                // Collects the notes that match the query.
                ArrayList<Note> tempList = new ArrayList<Note>();
                //Filter the reminders list to make up the temporary list above
                if(filteredReminders.size()==0) {filteredReminders = reminders;}
                // A null query leaves values null. publishResults then sets reminders to null, and
                // getItemCount reports zero rows.
                if(charSequence != null) {
                    if (filteredReminders != null && filteredReminders.size() > 0) {
                        // Each note costs two database lookups: its category and the interval of
                        // its first reminder. Every note therefore needs at least one reminder.
                        for (Note note : (ArrayList<Note>) filteredReminders) {
                            int categoryId=note.getCategoryId();
                            Category cat=new NoteCategoryDao(activity).getCategoryById(categoryId);
                            int reminderIntervalId=((Reminder2) note.getReminders().get(0)).getReminderIntervalId();
                            ReminderInterval interval=new ReminderIntervalDao(activity).findById(reminderIntervalId);
                            String name=note.getTitle();
                            String details = note.getDetails();
                            // Matches a case-insensitive substring of the title, details, category
                            // name or interval name. For example, the query "birth" matches a note
                            // in the category "Birthday". An empty query matches every note,
                            // because contains("") is always true.
                            if ((name != null && name.toLowerCase(Locale.getDefault()).contains(charSequence.toString().toLowerCase(Locale.getDefault())))
                                    || (details != null && details.toLowerCase(Locale.getDefault()).contains(charSequence.toString().toLowerCase(Locale.getDefault())))
                                    || (cat.getName().toLowerCase(Locale.getDefault()).contains(charSequence.toString().toLowerCase(Locale.getDefault())))
                                    || (interval.getName().toLowerCase(Locale.getDefault()).contains(charSequence.toString().toLowerCase(Locale.getDefault())))){
                                tempList.add(note);
                            }
                        }
                    }
                    filterResults.values = tempList;
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // This method will be executed on main thread
                clearRefresh();
                // Tickers are cancelled first because every visible row is rebound after
                // notifyDataSetChanged.
                reminders=(ArrayList<Note>)filterResults.values;
                notifyDataSetChanged();
            }

        };
    }//end of getFilter

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder created by onCreateViewHolder is a ReminderViewHolder, so the cast holds.
        bindReminder((ReminderViewHolder) holder, position);
    }

    /**
     * Bind a reminder to a view holder.
     *
     * @param holder the view holder
     * @param i      the reminder position
     */
    public void bindReminder(final ReminderViewHolder holder, int i) {
        // A recycled holder still has the previous note's checklist rows and images. They are
        // removed or hidden here before this note's content is added, so nothing from the old note
        // remains.
        holder.notelistitem_rows_layout.setVisibility(View.GONE);
        // Drops the old rows from noteRowViews before the layout forgets them, keeping that list
        // limited to rows that are actually attached.
        for(int k=0;k<holder.notelistitem_rows_layout.getChildCount();k++){noteRowViews.remove(holder.notelistitem_rows_layout.getChildAt(k));}
        holder.notelistitem_rows_layout.removeAllViewsInLayout();
        holder.tvExtraInfo.setVisibility(View.GONE);
        holder.ivReminderHintImageRetrieved.setImageBitmap(null);
        holder.ivReminderHintImageRetrieved.setVisibility(View.GONE);
        holder.ivDrawingImage.setImageBitmap(null);
        holder.ivDrawingImage.setVisibility(View.GONE);
        // In dark mode, switches three action icons to their dark variants.
        if(theme.equals("DARK_MODE_TOOLBAR")) {
            holder.ibShowStatusReport.setImageResource(R.drawable.rem_status_toggle_selector_black);
            holder.ibGreet.setImageResource(R.drawable.ic_ringing_bell_white_24dp);
            holder.ivAudio.setImageResource(R.drawable.ic_audiotrack_black_24dp);
        }
        // Guards the get(i) below against an empty list.
        if(reminders.size() != 0) {
            Note note = (Note) reminders.get(i);
            final int noteId = note.getId();
            final String title = note.getTitle();
            final String details = note.getDetails();
            final String state = note.getStatus();
            final int starred=note.getStarred();
            final int categoryId = note.getCategoryId();
            // Records which note this holder now shows. Tickers started for earlier notes stop
            // touching the row once this changes.
            holder.position = noteId;
            preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
            // A stored 0 means no custom size, and the text then uses 15sp.
            int prefCustomTitleSize = preferences.getInt("prefCustomNoteTitleSize", 0);
            int prefCustomDetailSize=preferences.getInt("prefCustomNoteDetailSize", 0);
            noteItems=new ArrayList();
            noteItems=new NoteListItemDao(activity).getItemsForNote(noteId);
            VoiceFile voiceFile=new VoiceFileDao(activity).findByNoteId(noteId);
            // The note's color field holds a background file name. Null falls back to a default
            // chosen by theme.
            String backgroundFileName=note.getColor();
            final ArrayList<Reminder2> reminderRecord= note.getReminders();
            // The first reminder's type decides the layout in bindNoteRow. Type 1 takes the
            // one-time path.
            int repeatType=reminderRecord.get(0).getReminderTypeId();
            if(backgroundFileName!=null) {
                imageHelper.applyNoteBackground(activity, holder.llReminder, backgroundFileName);
            }
            else{
                String defaultBackground;
                if(theme.equals("DARK_MODE_TOOLBAR")) {
                    defaultBackground = "black_note";
                }
                else {
                    defaultBackground = "white_note";
                }
                imageHelper.applyNoteBackground(activity, holder.llReminder, defaultBackground);
            }
            if(title!=null && !title.equals("")){
                holder.tvReminderName.setVisibility(View.VISIBLE);
                holder.tvReminderName.setText(title);
                if(prefCustomTitleSize==0){holder.tvReminderName.setTextSize(15);}
                else {holder.tvReminderName.setTextSize(prefCustomTitleSize);}
            }
            else{holder.tvReminderName.setVisibility(View.GONE);}
            if(details!=null && !details.equals("")){
                holder.tvReminderDetails.setVisibility(View.VISIBLE);
                holder.tvReminderDetails.setText(details);
                int detailsLength=details.length();
                if(prefCustomDetailSize==0){holder.tvReminderDetails.setTextSize(15);}
                else {holder.tvReminderDetails.setTextSize(prefCustomDetailSize);}
                // Long details are cut to their first 500 characters and formatted through
                // details_and_more_text. For example, 620 characters of details show characters 0
                // to 499 plus that string's wording.
                if(detailsLength>500) {
                    String moreDetails = activity.getResources().getString(R.string.details_and_more_text, details.substring(0, 500));
                    holder.tvReminderDetails.setText(moreDetails);
                }
                else{holder.tvReminderDetails.setText(details);}
            }
            else{holder.tvReminderDetails.setVisibility(View.GONE);}
            /* Fill the rows layout with the note items, showing at most three */
            if(noteItems.size()>0){
                holder.notelistitem_rows_layout.setVisibility(View.VISIBLE);
                // Inflate the note row component to hold the note row item
                int j = 0;
                LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                // Only the first three checklist items are inflated, each with its listener, and
                // added to the row. More than three adds the "and more" line.
                for(j=0;j<noteItems.size() && j<3; j++){
                    View singleRowView = layoutInflater.inflate(R.layout.note_list_row_item_view_adapter, null);
                    noteItemCheckBox = (CheckBox)  singleRowView.findViewById(R.id.cbSelectNoteListItem);
                    noteItemNameView = (TextView) singleRowView.findViewById(R.id.tvNoteListItemName);
                    // The item id is stored on the checkbox, so the shared listener code knows
                    // which item to update.
                    noteItemCheckBox.setTag(((ChecklistItem) noteItems.get(j)).getId());
                    noteItemCheckBox.setChecked(((ChecklistItem) noteItems.get(j)).isChecked());
                    noteItemNameView.setText(((ChecklistItem) noteItems.get(j)).getName());
                    // Checked items are struck through. Unchecked items have only the strike flag
                    // cleared.
                    if(((ChecklistItem) noteItems.get(j)).isChecked()){noteItemNameView.setPaintFlags(noteItemNameView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);}
                    else if(!((ChecklistItem) noteItems.get(j)).isChecked()){noteItemNameView.setPaintFlags(noteItemNameView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);}
                    // The listener is attached after setChecked, so restoring the stored state
                    // during binding does not write to the database.
                    noteItemCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton checkBoxButton, boolean b) {
                            // Saves the new checked state, then rebuilds the whole dashboard so
                            // every row rebinds from stored data.
                            new NoteListItemDao(activity).setItemChecked((Integer) checkBoxButton.getTag(), b);
                            showDashboard();
                        }
                    });
                    if(j<3) {
                        noteRowViews.add(singleRowView);
                        holder.notelistitem_rows_layout.addView(singleRowView);
                    }
                }
                if(noteItems.size()>3){
                    holder.tvExtraInfo.setVisibility(View.VISIBLE);
                    holder.tvExtraInfo.setText(R.string.and_more);
                }
            }
            else{
                holder.notelistitem_rows_layout.setVisibility(View.GONE);}

            // A voice file linked to the note shows its name in the play text. Without one, the
            // voice area is hidden.
            if(voiceFile!=null){
                holder.rlVoiceFileDetails.setVisibility(View.VISIBLE);
                holder.tvVoiceInfo.setVisibility(View.VISIBLE);
                String strPlayVoiceInfo =activity.getResources().getString(R.string.voice_file_play_text, voiceFile.getFileName());
                holder.tvVoiceInfo.setText(strPlayVoiceInfo);
                holder.tvVoiceInfo.setTextSize(14);
                holder.ivAudio.setVisibility(View.VISIBLE);
            }
            else{
                holder.rlVoiceFileDetails.setVisibility(View.GONE);
                holder.tvVoiceInfo.setVisibility(View.GONE);
                holder.ivAudio.setVisibility(View.GONE);
            }
            // Archived and deleted notes cannot be starred, so the star is hidden for them.
            if(state.equals("Archived") || state.equals("Deleted")){
                holder.ibStar.setVisibility(View.GONE);
            }
            else{
                holder.ibStar.setVisibility(View.VISIBLE);
                if(starred==1){
                    holder.ibStar.setImageResource(R.drawable.ic_star_black_24dp);
                }
                else{
                    holder.ibStar.setImageResource(R.drawable.ic_star_border_black_24dp);
                }
                holder.ibStar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The starred value was captured at bind time. The click writes the
                        // opposite state, and the dashboard rebuild then rebinds with the new
                        // value.
                        if (starred == 1) {
                            noteHelper.updateNoteState(noteId,0);
                            noteHelper.showTimedToast(activity,"Removed from Favourites",3000);
                        } else if (starred == 0) {
                            noteHelper.updateNoteState(noteId,1);
                            String strMarkStarred = activity.getResources().getString(R.string.mark_starred);
                            noteHelper.showTimedToast(activity,strMarkStarred,3000);
                        }
                        showDashboard();
                    }
                });
            }

            // The note's picture bytes are decoded and shown. The view stays hidden when there is
            // no record or no bytes.
            NoteImage pics=new PicDao(activity).getPicByNote(noteId);
            if(pics!=null){
                byte[] imag= pics.getImageBytes();
                if(imag!=null){
                    InputStream inputStream = new ByteArrayInputStream(imag);
                    Bitmap theImage = BitmapFactory.decodeStream(inputStream);
                    holder.ivReminderHintImageRetrieved.setVisibility(View.VISIBLE);
                    holder.ivReminderHintImageRetrieved.setImageBitmap(theImage);
                }
            }
            DrawingRecord data=new DrawingDao(activity).getDrawingByNoteId(noteId);
            if(data!=null){
                byte[] imag=data.getBackgroundBytes();
                byte[] drawing=data.getDrawingBytes();
                // A drawing is shown only when it has a background. Any stroke layer is overlaid
                // on it, otherwise the background alone is decoded.
                if(imag!=null){
                    if(drawing!=null){
                        // The shared field is cleared first, so a failed overlay leaves the view
                        // blank instead of showing the previous row's bitmap.
                        bitmap = null;
                        try {bitmap = noteHelper.overlayBitmaps(drawing,imag);}
                        catch (OutOfMemoryError er2){
                            noteHelper.showTimedToast(activity,activity.getResources().getString(R.string.oom),4000);
                        }
                        catch (Exception e){
                            noteHelper.showTimedToast(activity,activity.getResources().getString(R.string.looks_oom),4000);
                        }
                    }
                    else{bitmap= BitmapFactory.decodeByteArray(imag, 0, imag.length);}
                    holder.ivDrawingImage.setVisibility(View.VISIBLE);
                    holder.ivDrawingImage.setImageBitmap(bitmap);
                }
            }

            // Fills in the category, interval, alarm, voice-alert and date views, which depend on
            // the reminder records.
            bindNoteRow(noteId, categoryId, state, holder,reminderRecord,repeatType);

            // Replace this holder's countdown ticker with one for the note now bound
            {
                // The holder's old ticker is removed first. Otherwise two tickers would keep
                // rescheduling for the same row.
                Runnable oldTicker=(Runnable) scheduledRefreshes.get(holder);
                if(oldTicker!=null){refreshHandler.removeCallbacks(oldTicker);}
                // The countdown tracks the earliest next occurrence among all of the note's
                // reminders. The completed icon depends on the first reminder's status.
                String earliestOccurrence=findEarliestDate(reminderRecord);
                String reminderStatus=reminderRecord.get(0).getReminderStatus();
                startStatusTicker(noteId, holder,earliestOccurrence, reminderStatus);
                // Must follow startStatusTicker, which is what assigns refreshRunnable to this
                // row's new ticker.
                scheduledRefreshes.put(holder, refreshRunnable);
            }
            // Show the status records of the reminder, offering to erase old ones first
            holder.ibShowStatusReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                // The cutoff is exactly one week before now, formatted the way the status records
                // store their dates.
                Calendar c=Calendar.getInstance();
                c.add(Calendar.WEEK_OF_YEAR,-1);
                String prevWeekDt=dateHelper.formatDateTime(c);
                ActionTrackerDao actionTrackerDao=new ActionTrackerDao(activity);
                int remindersTriggered=actionTrackerDao.countOlderThan(noteId,prevWeekDt);
                // More than 100 records older than a week trigger the erase prompt, unless the
                // user just chose to skip it. The prompt's buttons click this button again.
                if(remindersTriggered>100){
                    if(!skipStatusPrompt){showEraseOldDialog(noteId,holder, prevWeekDt,remindersTriggered);
                    return;}}
                // The skip applies to one click only.
                skipStatusPrompt=false;
                statusRecords=actionTrackerDao.findByNote(noteId);
                    if (statusRecords.size()>0) {
                        // Shows the progress dialog first and posts the status dialog 50 ms later
                        // on uiHandler. statusRecords is read when the runnable runs.
                        showProgressDialog(activity.getResources().getString(R.string.get_list));
                        Runnable openStatus = new Runnable() {
                            @Override
                            public void run() {
                                ReminderStatusDialog e = new ReminderStatusDialog(activity);
                                e.show(title, noteId, statusRecords);
                                // Also drops any other pending posts of this same runnable.
                                uiHandler.removeCallbacks(this);
                            }
                        };
                        uiHandler.postDelayed(openStatus, 50);
                    }
                    else{noteHelper.showTimedToast(activity,activity.getResources().getString(R.string.no_rem_status_records),4000);}
                }
            });

            holder.ibMarkCompleted.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // After confirmation, every reminder of the note is rescheduled with the
                    // current time as the completion time, and the dashboard is rebuilt.
                    AlertDialog dialog = new AlertDialog.Builder(activity)
                            .setTitle(R.string.mark_reminder_completed)
                            .setMessage(R.string.alert_reminder_completed)
                            .setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Calendar cal = Calendar.getInstance();
                                    String markCompletedDate=dateHelper.formatDateTime(cal);
                                    noteHelper.rescheduleReminders(noteId, reminderRecord, markCompletedDate);
                                    String markCompleted=activity.getString(R.string.mark_complete);
                                    noteHelper.showTimedToast(activity, markCompleted, 3000);
                                    showDashboard();
                                }
                            })
                            .setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    dialog.show();
                    // Styled after show(), once the dialog's views exist.
                    noteHelper.styleDialog(dialog, activity, true);
                }
            });

            // Tapping the row opens the note view for this note id. The transaction is added to
            // the back stack, so Back returns to the dashboard.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noteHelper.resetNavItemColors(activity);
                    NoteViewFragment noteViewFragment2 = new NoteViewFragment();
                    fragmentManager = activity.getFragmentManager();
                    Bundle bundle = new Bundle();
                    bundle.putInt("noteId", noteId);
                    noteViewFragment2.setArguments(bundle);
                    fragmentManager.beginTransaction().replace(R.id.content_frame, noteViewFragment2).addToBackStack(null).commit();
                }
            });
        }
    }

    /**
     * Rebuilds the dashboard by replacing the content frame with a new DashboardFragment, without
     * a back stack entry, and marks the home navigation item. Row actions call this after every
     * data change so that all rows rebind.
     */
    private void showDashboard() {
        DashboardFragment dashboardFragment = new DashboardFragment();
        fragmentManager = activity.getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.content_frame, dashboardFragment).commit();
        noteHelper.setNavCheckedItem(activity, R.id.nav_home);
    }

    /**
     * Bind a note row.
     *
     * @param noteId        the note ID whose reminder interval is associated with the row
     * @param holder        the view holder
     */
    
    private void bindNoteRow(final int noteId, int categoryId, String noteStatus, ReminderViewHolder holder, ArrayList reminder, int repeatType) {
        // Only the first reminder record supplies the status, dates and voice flag. All records
        // contribute to the combined date list for repeating types.
        String reminderCategoryName="", reminderIntervalName;
        Reminder2 reminder2= (Reminder2) reminder.get(0);
        // Reloads the first reminder from the database by id, so the row shows stored values
        // rather than those carried in the note's list.
        reminder2 = new ReminderDao2(activity).findById(reminder2.getReminderId());
        int reminderIntervalValue=reminder2.getReminderIntervalXPeriod();
        Category reminderCategory=new NoteCategoryDao(activity).getCategoryById(categoryId);
        int reminderIntervalId=reminder2.getReminderIntervalId();
        ReminderInterval interval = new ReminderIntervalDao(activity).findById(reminderIntervalId);
        reminderCategoryName=reminderCategory.getName();
        String strCatIconFileName=reminderCategory.getIconName();
        reminderIntervalName =interval.getName();
        String status= reminder2.getReminderStatus();
        String oneTimeRemindDate= reminder2.getReminderDateTime();
        String remindDate= reminder2.getNextReminderDateTime();
        String snoozedDate= reminder2.getSnoozedDateTime();
        String validUntil= reminder2.getReminderMeTill();
        int isVoiceAlertEnabled=reminder2.getReminderVoiceAlert();
        // The completed toggle uses the icon matching the theme.
        if(theme.equals("DARK_MODE_TOOLBAR")) {holder.ibMarkCompleted.setImageResource(R.drawable.rem_completed_toggle_selector_black);}
        else{ holder.ibMarkCompleted.setImageResource(R.drawable.rem_completed_toggle_selector_white);}

        // A voice-alert flag of 1 shows the "on" icon, and any other value shows the "off" icon.
        if(isVoiceAlertEnabled==1) {
            if(theme.equals("DARK_MODE_TOOLBAR")) {holder.ivVoiceAlert.setImageResource(R.drawable.ic_volume_up_black_24dp);}
            else {holder.ivVoiceAlert.setImageResource(R.drawable.con_phone_blue_fill_32);}
        }
        else{
            if(theme.equals("DARK_MODE_TOOLBAR")){holder.ivVoiceAlert.setImageResource(R.drawable.ic_volume_off_black_24dp);}
            else{ holder.ivVoiceAlert.setImageResource(R.drawable.con_phone_blue_gray_fill_32);}
        }
        // Completed reminders and those past their validity show the alarm-off icon. All other
        // statuses show alarm-on.
        if(status.equals("Completed") || status.equals("ValidityOver")){
            if(theme.equals("DARK_MODE_TOOLBAR")) {
                holder.ivAlarmImage.setImageResource(R.drawable.ic_alarm_off_black_24dp);}
            else{
                holder.ivAlarmImage.setImageResource(R.drawable.gen_alarm_red_30);}
        }
        else{
            if(theme.equals("DARK_MODE_TOOLBAR")) {holder.ivAlarmImage.setImageResource(R.drawable.ic_alarm_on_black_24dp);}
            else{holder.ivAlarmImage.setImageResource(R.drawable.gen_alarm_green_38);}
        }

        if(strCatIconFileName!=null) {
            // The category's icon name is looked up as a mipmap resource.
            int strCatIconFileNameResourceId=resourceHelper.getResourceId(strCatIconFileName, "mipmap");
            holder.ivCatImage.setImageResource(strCatIconFileNameResourceId);
        }
        else{
            // No icon for the category: use the general one
            holder.ivCatImage.setImageResource(R.mipmap.ic_cat_general);
        }
        // The greeting action exists only for the categories "Birthday" and "Anniversary". It
        // opens GreetingSmsFragment for this note without adding to the back stack.
        if(reminderCategoryName.equals("Birthday") || reminderCategoryName.equals("Anniversary")){
            holder.ibGreet.setVisibility(View.VISIBLE);
            holder.ibGreet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noteHelper.resetNavItemColors(activity);
                    Bundle bundle = new Bundle();
                    bundle.putInt("noteId", noteId);
                    noteHelper.setNavCheckedItem(activity, R.id.nav_sms_or_chat);
                    GreetingSmsFragment smsGreetingFrag = new GreetingSmsFragment();
                    smsGreetingFrag.setArguments(bundle);
                    fragmentManager = activity.getFragmentManager();
                    fragmentManager.beginTransaction().replace(R.id.content_frame, smsGreetingFrag).commit();
                }
            });

        }
        else{
            holder.ibGreet.setVisibility(View.GONE);
        }

        // One-time reminders (type 1) and the "Every Two Weeks" interval show a single date
        // through bindOneTimeInfo. Other types get a combined date list and a rule sentence.
        if(repeatType==1 || reminderIntervalName.equals("Every Two Weeks")) {
            bindOneTimeInfo(holder,reminderIntervalName,oneTimeRemindDate,remindDate,reminderIntervalValue,status,validUntil);
        }
        else{
            String unitName=noteHelper.getIntervalUnit(reminderIntervalName)
                    ,remindInfo="",strWeekDays="", strRemindDate="";
            // Each reminder's next date is appended with " , ". bindIntervalInfo later cuts at the
            // last comma; for example, dates A and B give "A , B , ", which is shown as "A , B ".
            for(int i=0;i<reminder.size();i++){
                Reminder2 reminder3;
                reminder3= (Reminder2) reminder.get(i);
                String strRemindDt3=formatDate(reminder3);
                strRemindDate+=strRemindDt3+" , ";
            }


                // Types 2 to 5 build the rule sentence from weekdays, a monthly weekday rule, a
                // day of each month, or a count with a unit. Any other type leaves the sentence
                // empty.
                if(repeatType==2) {
                    ArrayList weekdays=noteHelper.collectWeekdayNumbers(reminder,activity);
                    String weekdaysStr=noteHelper.buildWeekdayNames(weekdays,activity);
                    remindInfo=activity.getResources().getString(R.string.xDaysOfWeek)+ " "+weekdaysStr;
                }
                else if(repeatType==3){
                    strWeekDays=noteHelper.describeMonthlyRule(reminder,activity);
                    remindInfo=activity.getResources().getString(R.string.xWeekDaysOfMonth)+ " "+strWeekDays;
                }
                else if(repeatType==4){
                    // The day-of-month and 12-hour time both come from the earliest reminder date
                    // stored for the note.
                    String originalRemindDate=new ReminderDao2(activity).getEarliestReminderDate(noteId);
                    int firstDayOfOccurrence=noteHelper.getFirstDay(reminder);
                    remindInfo=activity.getResources().getString(R.string.custom_dr_days_in_every_month_text, dateHelper.getDayOfMonth(originalRemindDate)
                            , dateHelper.toTime12Hour(originalRemindDate), firstDayOfOccurrence);
                }
                else if(repeatType==5){
                        // For example, an interval value of 3 with its unit name is formatted into
                        // xInterval with 3 and that unit.
                        remindInfo=activity.getResources().getString(R.string.xInterval,reminderIntervalValue,unitName);
                }

            bindIntervalInfo(strRemindDate, remindInfo, holder, validUntil);
        }

        // Runs for every type and sets the status line and the day range text.
        bindRemindTimeInfo(reminderIntervalName, status, holder, snoozedDate, remindDate, validUntil);
    }//end of bindNoteRow

    /**
     * Prepare view for reminder date info.
     * @param strRemindDate the comma separated dates to show
     * @param remindInfo the reminder statement
     * @param holder the view holder
     * @param validUntil the end of the reminder's validity, or null or "Forever"
     */
    private void bindIntervalInfo(String strRemindDate, String remindInfo, ReminderViewHolder holder, String validUntil) {
        if(strRemindDate!=null) {
            // Cutting at the last comma removes the trailing separator. A string with no comma
            // shows as a single space.
            int lastInstanceOfComma = strRemindDate.lastIndexOf(",");
            if (lastInstanceOfComma != -1) {
                strRemindDate = strRemindDate.substring(0, lastInstanceOfComma);
            } else {
                strRemindDate = " ";
            }

            if (validUntil == null || validUntil.equals("Forever")) {
                holder.tvInterval.setText(remindInfo);
                if (theme.equals("DARK_MODE_TOOLBAR")) {
                    holder.ivIntervalImage.setImageResource(R.drawable.rem_setting_8_white_scaled_16);
                } else {
                    holder.ivIntervalImage.setImageResource(R.drawable.rem_setting_8_black_scaled);
                }
                holder.tvRemindDate.setText(strRemindDate);

            } else {
                holder.tvInterval.setText(remindInfo);
                if (theme.equals("DARK_MODE_TOOLBAR")) {
                    holder.ivIntervalImage.setImageResource(R.drawable.rem_setting_8_white_scaled_16);
                } else {
                    holder.ivIntervalImage.setImageResource(R.drawable.rem_setting_8_black_scaled);
                }
                holder.tvRemindDate.setText(strRemindDate);
                String validTill = activity.getResources().getString(R.string.valid_till_rem_text
                        , dateHelper.formatDateTimeUserPref(validUntil));
            }
        }
        else{
            // Without a date string, the date view is blanked.
            holder.tvRemindDate.setText("");
        }

    }

    /**
     * Show to erase reminder status records older than 7 days
     * @param count the number of older status records
     */
    private void showEraseOldDialog(int noteId, ReminderViewHolder holder, String prevWeekDt, int count) {
        // The count of records older than a week is placed into the prompt text.
        String strShowEraseOldDialogueMessage=activity.getResources().getString(R.string.erase_rem_status_7days_older,count);
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.alert)
                .setMessage(strShowEraseOldDialogueMessage)
                .setPositiveButton(R.string.proceed_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlgInterface, int i) {
                        // Erases the older records, then clicks the status button again. That
                        // click recounts the records before showing the list.
                        noteHelper.eraseReminder(activity,noteId,prevWeekDt);
                        dlgInterface.dismiss();
                        holder.ibShowStatusReport.performClick();
                    }
                })
                .setNegativeButton(R.string.skip_delete_show_list, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlgInterface, int which) {
                        dlgInterface.dismiss();
                        // The flag is set before the repeated click, so that click skips the
                        // prompt and shows all records.
                        skipStatusPrompt=true;
                        holder.ibShowStatusReport.performClick();
                    }
                })
                .create();
        dialog.show();
        noteHelper.styleDialog(dialog, activity, true);
    }

    /**
     * Return the earliest reminder date of the given reminders.
     * @return a string
     */
    private String findEarliestDate(ArrayList reminder) {
        // With no reminders, the loop never runs and "" is returned.
        String earliestReminder="";
        long inittime=0;
        // In case there are more than one, choose the earliest
        for (int j=0;j<reminder.size();j++) {
            String reminderDate=((Reminder2)reminder.get(j)).getNextReminderDateTime();
            long time=dateHelper.parseMillis(reminderDate);
            // inittime 0 stands for "nothing chosen yet". After that, a strictly smaller time
            // replaces the current choice. For example, next dates of 09:00 and 08:00 on the same
            // day return the 08:00 one, reformatted from millis.
            if (inittime==0 || time<inittime) {
                earliestReminder=dateHelper.formatMillisDateTime(time);
                inittime=time;
            }
        }
        return earliestReminder;
    }

    private String formatDate(Reminder2 reminder2){
        // Formats the reminder's next date in the user's preferred format.
        String remindDate=reminder2.getNextReminderDateTime();
        remindDate=dateHelper.formatDateTimeUserPref(remindDate);
        return remindDate;
    }

    /**
     * Prepare view for reminder date info.
     * @param reminderIntervalName the reminder interval name
     * @param status       the reminder status
     * @param holder       the view holder
     * @param snoozedTill  the time till which the reminder is snoozed, null if not known
     * @param remindDate   the reminder date
     * @param validUntil   the end of the reminder's validity
     */
    private void bindRemindTimeInfo(String reminderIntervalName, String status, ReminderViewHolder holder, String snoozedTill, String remindDate, String validUntil) {

        // One-time reminders show the snooze end, or else their own date. Repeating reminders also
        // show an end: validUntil, defaultTime or "Forever".
        if(reminderIntervalName.equals("On Date")){
            if(status.equals("Snoozed")){
                holder.tvReminderStatus.setVisibility(View.VISIBLE);
                if(snoozedTill!=null) {
                    holder.tvReminderStatus.setText(activity.getResources().getString(R.string.snoozed_till_text)+" "+dateHelper.formatDateTimeLocal(snoozedTill,activity));
                    holder.tvDay.setText(dateHelper.formatDateTimeLocal(snoozedTill,activity));
                }
                else{
                    // When the snooze end is unknown, the preferred snooze length is shown,
                    // defaulting to 5. For example: "Snoozed for 5 mins. ".
                    int snoozeTimeInt=preferences.getInt("prefCustomSnoozeInterval",5);
                    holder.tvReminderStatus.setText("Snoozed" + " for " + snoozeTimeInt+" mins. ");
                }
            }
            else{
                holder.tvReminderStatus.setVisibility(View.GONE);
                holder.tvDay.setText(dateHelper.formatDateShort(remindDate));
            }
        }
        else{
            if(status.equals("Snoozed")){
                holder.tvReminderStatus.setVisibility(View.VISIBLE);
                if(snoozedTill!=null) {
                    holder.tvReminderStatus.setText(activity.getResources().getString(R.string.last_rem_snoozed_till_text)+" "+ dateHelper.formatDateTimeLocal(snoozedTill,activity));
                    // A validUntil containing "00:00" counts as a real end date. Otherwise the
                    // snoozed range ends at defaultTime.
                    if(validUntil!=null && validUntil.contains("00:00")){
                        holder.tvDay.setText(dateHelper.formatDateTimeLocal(snoozedTill,activity)+ " - "+dateHelper.formatDateShort(validUntil));
                    }
                    else{holder.tvDay.setText(dateHelper.formatDateTimeLocal(snoozedTill,activity)+ " - "+dateHelper.formatDateShort(defaultTime));}

                }
                else{
                    int snoozeTimeInt=preferences.getInt("prefCustomSnoozeInterval",5);
                    holder.tvReminderStatus.setText("Snoozed" + " for " + snoozeTimeInt+" mins. ");
                }
            }
            else{
                holder.tvReminderStatus.setVisibility(View.GONE);
                holder.tvDay.setText(dateHelper.formatDateShort(remindDate));
                // Replaces the plain date set just above with a range. For example, a midnight
                // validity end shows "date - end date", and anything else shows "date - Forever".
                if(validUntil!=null && validUntil.contains("00:00")){
                    holder.tvDay.setText(dateHelper.formatDateShort(remindDate)+ " - "+dateHelper.formatDateShort(validUntil));
                }
                else{holder.tvDay.setText(dateHelper.formatDateShort(remindDate)+ " - Forever");}
            }
        }
    }



    /**
     * Clear the refreshing handler.
     */
    public void clearRefresh() {
        // Empties the per-holder map, then drops every callback and message on refreshHandler,
        // stopping all row tickers at once. This does nothing until a ticker has been created.
        resetRefreshCache();
        if (refreshHandler != null && refreshRunnable != null) {
            refreshHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Reset the cache for reminders scheduled for a refresh.
     */
    private void resetRefreshCache() {
        // A new map replaces the cleared one.
        scheduledRefreshes.clear();
        // Later binds register their tickers in this new map.
        scheduledRefreshes = new HashMap<>();
    }
    /**
     * Bind a one-time reminder.
     *
     * @param holder         the view holder
     * @param reminderIntervalName   the reminder interval name
     * @param oneTimeDate    the date of a one-time reminder
     * @param remindDate        the current reminder date.
     * @param reminderStatus the reminder status
     * @param validUntil     the end of the reminder's validity
     */
    private void bindOneTimeInfo(final ReminderViewHolder holder, String reminderIntervalName, String oneTimeDate, String remindDate, int
            intValue, String reminderStatus, String validUntil) {

        String strOnDate = "";
        // "On Date" shows the one-time text and the formatted one-time date. Other intervals show
        // the interval name and the next date.
        if(reminderIntervalName.equals("On Date")){
            if (theme.equals("DARK_MODE_TOOLBAR")) {
                holder.ivIntervalImage.setImageResource(R.drawable.rem_setting_1_white_scaled_16);
            } else {
                holder.ivIntervalImage.setImageResource(R.drawable.rem_setting_1_black_scaled);
            }
            holder.tvInterval.setText(R.string.rem_onetime_text);
            strOnDate= dateHelper.formatDateTimeUserPref(oneTimeDate);
            holder.tvRemindDate.setText(strOnDate);
        }
        else{
            // In case of non-onetime reminders
            if (validUntil == null || validUntil.equals("Forever")) {
                if (theme.equals("DARK_MODE_TOOLBAR")) {
                    holder.ivIntervalImage.setImageResource(R.drawable.rem_setting_8_white_scaled_16);
                } else {
                    holder.ivIntervalImage.setImageResource(R.drawable.rem_setting_8_black_scaled);
                }
                holder.tvInterval.setText(reminderIntervalName);
                holder.tvRemindDate.setText(dateHelper.formatDateTimeUserPref(remindDate));
            } else {
                if (theme.equals("DARK_MODE_TOOLBAR")) {
                    holder.ivIntervalImage.setImageResource(R.drawable.rem_setting_8_white_scaled_16);
                } else {
                    holder.ivIntervalImage.setImageResource(R.drawable.rem_setting_8_black_scaled);
                }
                holder.tvInterval.setText(reminderIntervalName);
                holder.tvRemindDate.setText(dateHelper.formatDateTimeUserPref(remindDate));
            }
        }
        // A completed reminder's date text becomes strOnDate followed by the completed wording.
        if(reminderStatus.equals("Completed")){
            String strNowCompleted=activity.getResources().getString(R.string.now_completed_text);
            holder.tvRemindDate.setText(strOnDate+" - "+strNowCompleted);
        }
    }

    public void setDefaultTime(String number) {
        // Takes effect on the next bind that reaches bindRemindTimeInfo.
        this.defaultTime = number;
    }

    private void showProgressDialog(String text) {
        // An indeterminate progress dialog is handed to the application object before it is shown.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(text);
        app.setImportDialog(progressDialog);
        progressDialog.show();
    }

    /**
     * Start a runnable for a refresh.
     *
     * @param noteId           the reminder ID
     * @param holder       the view holder
     * @param earliestOccurrence the next reminder occurrence
     * @param reminderStatus the reminder status
     */
    private void startStatusTicker(final int noteId, final ReminderViewHolder holder, final String earliestOccurrence, final String reminderStatus) {
        // Each call builds a new runnable and overwrites refreshRunnable, which the caller stores
        // right away under the holder.
        refreshRunnable = new Runnable() {
            public void run() {
                // Check whether the next occurrence has passed
                boolean nextOccurrenceIsInThePast = dateHelper.isPastDate(earliestOccurrence, activity);
                if (nextOccurrenceIsInThePast) {
                    // Only the row still bound to this note is updated. After a rebind to another
                    // note, this ticker changes nothing but keeps rescheduling until it is
                    // removed.
                    if (noteId == holder.position) {
                        // Show the elapsed time with a leading minus if the next occurrence has passed
                        holder.tvDaysHoursToGo.setTextColor(Color.rgb(250, 50, 50));
                        String strDaysLeftOrig=" - "+dateHelper.formatRelativeTime(earliestOccurrence, activity);
                        holder.tvDaysHoursToGo.setText(strDaysLeftOrig);
                        if (reminderStatus.equals("Completed")) {
                            if(theme.equals("DARK_MODE_TOOLBAR")) {holder.tvDaysHoursToGo.setTextColor(activity.getResources().getColor(R.color.light_blue_a400_colorAccent));}
                            else{ holder.tvDaysHoursToGo.setTextColor(Color.rgb(50, 50, 250));}
                            if(theme.equals("DARK_MODE_TOOLBAR")) {holder.ivOdCompSchRedBlueGreen.setImageResource(R.drawable.ic_checked_black_24dp);}
                            else{holder.ivOdCompSchRedBlueGreen.setImageResource(R.drawable.gen_radio_blue_checked_32);}
                        }
                        else {
                            holder.ivOdCompSchRedBlueGreen.setImageResource(R.drawable.ic_event_black_24dp);
                        }
                    }
                }
                else {
                    // An upcoming occurrence shows the time left in green with a clock icon.
                    if (noteId == holder.position) {
                        // Show the time left until the next occurrence
                        if(theme.equals("DARK_MODE_TOOLBAR")) {holder.tvDaysHoursToGo.setTextColor(activity.getResources().getColor(R.color.lime_a700));}
                        else {holder.tvDaysHoursToGo.setTextColor(Color.rgb(0, 153, 0));}
                        String strDaysLeftOrig=dateHelper.formatRelativeTime(earliestOccurrence, activity);
                        holder.tvDaysHoursToGo.setText(strDaysLeftOrig);
                        if(theme.equals("DARK_MODE_TOOLBAR")) {holder.ivOdCompSchRedBlueGreen.setImageResource(R.drawable.ic_access_time_black_24dp);}
                        else {holder.ivOdCompSchRedBlueGreen.setImageResource(R.drawable.res_clock_green_32);}
                    }
                }
                // Reschedule the refresh every second
                refreshHandler.postDelayed(this, 1000);
            }
        };
        // The first tick runs one second after binding, so the countdown text appears after that
        // delay.
        refreshHandler.postDelayed(refreshRunnable, 1000);
    }
}
