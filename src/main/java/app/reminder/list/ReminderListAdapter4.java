/*
 * Turns NoteReminder objects into RecyclerView rows, one per note, showing the title, attachment
 * icons, category, interval description and up to two reminder dates, plus a mark-all-done
 * checkbox and a status button wired to listener classes in this package. Each bind records the
 * holder in dismissedMap under the note id. At most once per note, it also starts a ticker on
 * handler that repaints the overdue text every second after the note's last dismissal date has
 * passed. reset empties that record and cancels the pending tickers, and setItems and
 * publishResults call it before swapping the list. The Filter matches query text against the
 * title, details, category name or interval name, ignoring case.
 */
package app.reminder.list;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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

import model.Category;
import model.DismissedAction;
import model.ReminderInterval;
import model.VoiceFile;

import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;

import app.reminder.ui.NoteViewFragment;

import app.helper.AppHelper;
import app.helper.DateFormatter;
import app.helper.DeviceHelper;
import app.helper.ThemeHelper;

import model.NoteReminder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import app.db.ActionTrackerDao;
import app.db.DrawingDao;
import app.db.NoteCategoryDao;
import app.db.NoteListItemDao;
import app.db.PicDao;
import app.db.ReminderDao2;
import app.db.ReminderIntervalDao;
import app.db.VoiceFileDao;

public class ReminderListAdapter4 extends RecyclerView.Adapter<ReminderListAdapter4.ReminderViewHolder> implements Filterable {
    /**
     * The list currently shown; allReminders is the unfiltered source the filter searches, and
     * setItems points both at the same list object.
     */
    private ArrayList reminders = new ArrayList();
    private ArrayList allReminders = new ArrayList();
    private Activity activity;
    private  DateFormatter dateFormatter;
    /**
     * Applies the note's background colour, or the theme default, to each row.
     */
    ThemeHelper iconLoader;
    /**
     * Items that NoteListItemDao returns for the note bound most recently; they are replaced on
     * each bind, and only their count is read.
     */
    ArrayList attachments;
    /**
     * Written by StatusReportClickListener before it posts StatusReportRunnable, which reads it
     * when it runs.
     */
    ArrayList statusRecords;
    SharedPreferences prefs;
    /**
     * Fetched again from the activity just before each use in the click handlers.
     */
    FragmentManager fragmentManager;
    /**
     * The most recent dialog from showProgressDialog; it is also handed to the app through
     * setImportDialog.
     */
    ProgressDialog progressDialog;
    RemindNoteApp app;
    int layoutId;
    /**
     * Maps a note id to the holder last bound for it; each ticker reads this map every second to
     * find which row to paint.
     */
    HashMap dismissedMap;
    /**
     * Runs every overdue ticker; reset clears all callbacks on it at once.
     */
    private Handler handler = new Handler();
    /**
     * Holds only the ticker started last; earlier tickers keep reposting on handler until reset.
     */
    private Runnable refreshRunnable;
    /**
     * AppHelper used for interval calculations, weekday and monthly descriptions, toasts and
     * navigation state.
     */
    AppHelper reminderRepo;
    DeviceHelper resourceLookup;
    String theme;
    /**
     * Kept apart from handler, so reset, which empties handler, leaves pending status-report posts
     * in place.
     */
    Handler uiHandler = new Handler();

    /**
     * allReminders stays empty here, so the filter falls back to this list until setItems fills
     * it.
     */
    public ReminderListAdapter4(Activity activity,  int rowLayout, ArrayList reminders, RemindNoteApp app) {
        this.activity = activity;
        this.layoutId = rowLayout;
        this.reminders = reminders;
        this.dateFormatter = new DateFormatter(this.activity);
        this.iconLoader = new ThemeHelper(this.activity);
        this.reminderRepo = new AppHelper(this.activity);
        this.resourceLookup = new DeviceHelper(this.activity);
        this.app = app;
        this.dismissedMap = new HashMap();
        // The toolbar type is compared against "DARK_MODE_TOOLBAR" throughout to choose between
        // the two icon variants.
        theme = app.getToolbarType();
    }

    /**
     * These static accessors let the listener classes in this package reach the adapter's private
     * members.
     */
    static Activity getActivity(ReminderListAdapter4 adapter) {
        return adapter.activity;
    }

    static DateFormatter getDateFormatter(ReminderListAdapter4 adapter) {
        return adapter.dateFormatter;
    }

    static void openProgressDialog(ReminderListAdapter4 adapter, String message) {
        adapter.showProgressDialog(message);
    }

    /**
     * Looks up, in order, what ReminderDao2.findById returns for each entry's reminder id, so the
     * result lines up one-to-one with times.
     */
    private ArrayList buildItemNames(ArrayList times) {
        ArrayList names = new ArrayList();
        ReminderDao2 reminderDao = new ReminderDao2(this.activity);
        for (int i = 0; i <times.size() ; i++) {
            int reminderId = ((DismissedAction) times.get(i)).getReminderId();
            names.add(reminderDao.findById(reminderId));
        }
        return names;
    }

    /**
     * Wires the mark-all-done checkbox and the status button for one note and writes its reminder
     * date text, using the first entry of times for the date that both listeners receive.
     */
    private void bindReminderGroup(final int noteId, String noteName, String intervalName, ReminderViewHolder holder, ArrayList times) {
        String reminderDateTime = ((DismissedAction) times.get(0)).getRemDateTime();
        // StatusReportClickListener matches records against this ISO form of the first entry's
        // date.
        String nextReminderDate = this.dateFormatter.toIsoDate(reminderDateTime);
        String message = this.activity.getResources().getString(R.string.alert_rem_mark_overview_od_to_done, this.dateFormatter.formatDateFriendly(nextReminderDate));
        // The listener receives the whole times list together with the interval name, the note id
        // and the confirmation message.
        CompoundButton.OnCheckedChangeListener monitor = new MarkAllDoneListener2(this, message, times, intervalName, noteId);
        holder.markAllDone.setOnCheckedChangeListener(monitor);
        holder.statusButton.setOnClickListener(new StatusReportClickListener(this, noteId, nextReminderDate, noteName));
        // The status button starts hidden and is shown only for groups with more than one time.
        holder.statusButton.setVisibility(View.GONE);

        if (times.size() > 1) {
            holder.statusButton.setVisibility(View.VISIBLE);
        }

        // At most two dates are listed. For three dates d0, d1 and d2: i=0 gives "d0, ", i=1 adds
        // "d1" with no comma, and i=2 is the last index, so it appends " ... and more ". A single
        // date takes the else branch and gets no trailing comma.
        String reminderDateTimes = "";
        for (int i = 0; i < times.size(); i++) {
            if (i < 2) {
                String dt = ((DismissedAction) times.get(i)).getRemDateTime();
                if (i != 1 && times.size() != 1) {
                    reminderDateTimes = reminderDateTimes + this.dateFormatter.formatDateTimeLocal(dt, this.activity) + ", ";
                }else {
                    reminderDateTimes = reminderDateTimes + this.dateFormatter.formatDateTimeLocal(dt, this.activity);
                }
            }else if (i == times.size() -1){
                reminderDateTimes = reminderDateTimes + " ... and more ";
            }
        }
        holder.dateView.setText(reminderDateTimes);
    }
    /**
     * Fills the category, interval, voice and alarm icons and the interval description from the
     * first entry, then hands off to bindReminderGroup for the dates and listeners.
     */
    private void bindItemDetails(final int id, final int cat_id, final String noteName,  ReminderViewHolder holder, ArrayList times) {
        String intervalName = null;
        String categoryName = null;
        int intervalId = 0;
        // The first entry stands for the whole group: its type, interval id, voice flag and period
        // drive the row.
        DismissedAction item = (DismissedAction) times.get(0);
        int type =  item.getReminder().getReminderTypeId();
        NoteCategoryDao categoryDao = new NoteCategoryDao(this.activity);
        Category cat = categoryDao.getCategoryById(cat_id);
        intervalId = item.getReminder().getReminderIntervalId();
        ReminderIntervalDao reminderIntervalDao = new ReminderIntervalDao(this.activity);
        ReminderInterval interval = reminderIntervalDao.findById(intervalId);
        // The category's icon name is used below as a mipmap resource name.
        categoryName = cat.getIconName();
        intervalName = interval.getName();

        // A voice flag of 1 picks one icon pair and any other value picks the other; the theme
        // then picks the dark or light member of that pair.
        if(item.getReminder().getReminderVoiceAlert() == 1) {
            if (this.theme.equals("DARK_MODE_TOOLBAR")) {
                holder.voiceAlert.setImageResource(2131231367);
            } else {
                holder.voiceAlert.setImageResource(2131231362);
            }
        }else {
            if (this.theme.equals("DARK_MODE_TOOLBAR")) {
                holder.voiceAlert.setImageResource(2131231364);
            } else {
                holder.voiceAlert.setImageResource(2131231363);
            }
        }

        if (this.theme.equals("DARK_MODE_TOOLBAR")) {
            holder.alarmImage.setImageResource(2131231292);
        } else {
            holder.alarmImage.setImageResource(2131231291);
        }

        // A null icon name falls back to the general category icon.
        if(categoryName != null) {
            holder.catImage.setImageResource(this.resourceLookup.getResourceId(categoryName, "mipmap"));
        }else {
            holder.catImage.setImageResource(R.mipmap.ic_cat_general);
        }
        holder.intervalView.setText(intervalName);

        // ConfirmClickListener uses the same "On Date" literal to decide whether a recurrence
        // check runs.
        if(intervalName.equals("On Date")){
            if (this.theme.equals("DARK_MODE_TOOLBAR")) {
                holder.intervalImage.setImageResource(2131231297);
            }else {
                holder.intervalImage.setImageResource(2131231296);
            }
        }else {
            if (this.theme.equals("DARK_MODE_TOOLBAR")) {
                holder.intervalImage.setImageResource(2131231328);
            }else {
                holder.intervalImage.setImageResource(2131231327);
            }
        }

        // Starts as the interval name, which stays the text for type 1 and for "Every Two Weeks".
        String reminderIntervalStr = intervalName;
        String intervalUnit;
        int timeRecurrenceInterval = item.getReminder().getReminderIntervalXPeriod();
        if (type != 1 && !intervalName.equals("Every Two Weeks")) {
            intervalUnit = this.reminderRepo.getIntervalUnit(intervalName);
            // Full reminder records for all entries, which the weekday, monthly and day-of-month
            // branches read.
            ArrayList items = this.buildItemNames(times);
            if (type == 2) {
                ArrayList selectedDays = this.reminderRepo.collectWeekdayNumbers(items, this.activity);
                String weekDays = this.reminderRepo.buildWeekdayNames(selectedDays, this.activity);
                reminderIntervalStr = this.activity.getResources().getString(R.string.xDaysOfWeek) + " " + weekDays;
            } else if (type == 3) {
                String monthDay = this.reminderRepo.describeMonthlyRule(items, this.activity);
                reminderIntervalStr = this.activity.getResources().getString(R.string.xWeekDaysOfMonth) + " " + monthDay;
            }else if (type == 4) {
                ReminderDao2 dao = new ReminderDao2(this.activity);
                // Uses the note's earliest reminder date for the day of month and the 12-hour
                // time, with getFirstDay over all records as the third format argument.
                String firstDate = dao.getEarliestReminderDate(id);
                String monthDate = this.dateFormatter.getDayOfMonth(firstDate);
                String time = this.dateFormatter.toTime12Hour(firstDate);
                int date = this.reminderRepo.getFirstDay(items);
                reminderIntervalStr = this.activity.getResources().getString(R.string.custom_dr_days_in_every_month_text, monthDate, time, date);
            } else if (type == 5) {
                // Fills in a count and a unit, for example a period of 3 with the unit that
                // getIntervalUnit returns for the interval name.
                reminderIntervalStr =  this.activity.getResources().getString(R.string.xInterval, timeRecurrenceInterval, intervalUnit);
            }else {
                // Any other type id shows no interval text.
                reminderIntervalStr = "";
            }
        }
        holder.intervalView.setText(reminderIntervalStr);
        this.bindReminderGroup(id, noteName, intervalName, holder, times);
    }
    /**
     * Tickers read dismissedMap through the field on each run, so after a new map is swapped in,
     * later runs find no holder.
     */
    private void resetCache() {
        this.dismissedMap.clear();
        this.dismissedMap = new HashMap();
    }
    /**
     * Builds an indeterminate dialog and registers it with the app before showing it.
     */
    private void showProgressDialog(String message) {
        this.progressDialog = new ProgressDialog(this.activity);
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setMessage(message);
        this.app.setImportDialog(this.progressDialog);
        this.progressDialog.show();
    }
    /**
     * Starts a per-note ticker that paints the holder last recorded for the note in dismissedMap.
     * It only paints the overdue state once
     * lastDismissed is in the past. Until then the text stays as bindReminder left it.
     */
    private void startOverdueTicker(final int noteId, final ReminderViewHolder holder, final String lastDismissed, final String dismissed) {
        final String lastOdLabel = this.activity.getResources().getString(R.string.last_od);
        // Re-checks every second while the holder is still bound to this note
        this.refreshRunnable = new Runnable() {
            @Override
            public void run() {
                // Checked on every tick, so a row turns overdue within about a second of the date
                // passing.
                boolean isPastDate = dateFormatter.isPastDate(lastDismissed, activity);
                // The holder is looked up by note id at run time, so the latest bind for the note
                // is the one painted; the boundId check skips a holder that has been recycled for
                // another note.
                ReminderViewHolder current = (ReminderViewHolder) dismissedMap.get(noteId);
                if(current != null && noteId == current.boundId) {
                    if (isPastDate) {
                        // Sets red text and the overdue icon; the ticker never restores the
                        // defaults, and bindReminder does that on rebind.
                        current.daysToGoView.setTextColor(Color.rgb(250, 50, 50));
                        String newDifference = dateFormatter.formatRelativeTime(lastDismissed, activity);
                        newDifference = lastOdLabel + " - " + newDifference;
                        current.daysToGoView.setText(newDifference);
                        current.odStatusIcon.setImageResource(2131231293);
                    }
                }
                // Reposts itself unconditionally, so the ticker keeps running until reset clears
                // handler.
                handler.postDelayed(this, 1000);
            }
        };
        // The first run comes one second after the bind.
        handler.postDelayed(refreshRunnable, 1000);
    }
    /**
     * removeCallbacksAndMessages(null) drops every pending ticker on handler, not only the one
     * held in refreshRunnable.
     */
    public void reset() {
        resetCache();
        if (this.handler != null && refreshRunnable != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
    /**
     * Binds the note at position into holder and sets boundId first, so a ticker for another note
     * stops painting this holder; an empty list leaves the holder untouched.
     */
    public void bindReminder(final ReminderViewHolder holder, final int position) {
        if(this.reminders.size() != 0) {
            String str;
            final NoteReminder reminder = (NoteReminder) this.reminders.get(position);
            final int id = reminder.getId();
            final String name = reminder.getTitle();
            final String note = reminder.getDetails();
            reminder.getStatus();
            final int starred = reminder.getStarred();
            final int catId = reminder.getCategoryId();
            holder.boundId = id;
            this.attachments = new ArrayList();
            NoteListItemDao noteListItemDao = new NoteListItemDao(this.activity);
            this.attachments = noteListItemDao.getItemsForNote(id);
            VoiceFileDao voiceFileDao = new VoiceFileDao(this.activity);
            VoiceFile voiceFile = voiceFileDao.findByNoteId(id);
            final String backColor = reminder.getColor();
            // Must hold at least one DismissedAction, because index 0 is read here and in
            // bindItemDetails.
            final ArrayList times = reminder.getReminders();
            ((DismissedAction) times.get(0)).getReminder().getReminderTypeId();

            // Resource ids are chosen per theme, with the dark variants used for the dark toolbar.
            if (this.theme.equals("DARK_MODE_TOOLBAR")) {
                holder.detailsIcon.setImageResource(2131231282);
                holder.listIcon.setImageResource(2131231352);
                holder.audioIcon.setImageResource(2131230908);
                holder.picIcon.setImageResource(2131230914);
                holder.drawingIcon.setImageResource(2131231021);
                holder.statusButton.setImageResource(2131231343);
            }else {
                holder.detailsIcon.setImageResource(2131231281);
                holder.listIcon.setImageResource(2131231351);
                holder.audioIcon.setImageResource(2131230907);
                holder.picIcon.setImageResource(2131230913);
                holder.drawingIcon.setImageResource(2131231020);
                holder.statusButton.setImageResource(2131231342);
            }

            // A stored colour name wins; otherwise the row uses white_note, or black_note on the
            // dark toolbar.
            if (backColor != null) {
                this.iconLoader.applyNoteBackground(this.activity, holder.reminderLayout, backColor);
            } else {
                str = "white_note";
                if (this.theme.equals("DARK_MODE_TOOLBAR")) {
                    str = "black_note";
                }
                this.iconLoader.applyNoteBackground(this.activity, holder.reminderLayout, str);
            }
            // An untitled note hides the title view instead of showing an empty line.
            if(name == null || name.equals("")) {
                holder.nameView.setVisibility(View.GONE);
            }else {
                holder.nameView.setVisibility(View.VISIBLE);
                holder.nameView.setText(name);
            }

            this.prefs = PreferenceManager.getDefaultSharedPreferences(this.activity.getApplicationContext());
            // Details made only of whitespace count as empty.
            if(note != null && !note.trim().equals("")) {
                holder.detailsIcon.setVisibility(View.VISIBLE);
            }else {
                holder.detailsIcon.setVisibility(View.GONE);
            }

            // Each indicator icon comes from a separate lookup for this note id: list items, voice
            // file, picture and drawing.
            if (this.attachments.size() > 0) {
                holder.listIcon.setVisibility(View.VISIBLE);
            } else {
                holder.listIcon.setVisibility(View.GONE);
            }

            if (voiceFile != null) {
                holder.audioIcon.setVisibility(View.VISIBLE);
            } else {
                holder.audioIcon.setVisibility(View.GONE);
            }

            holder.starIcon.setVisibility(View.VISIBLE);
            // A starred value of 1 selects one star image, and any other value selects the other.
            if (starred == 1) {
                holder.starIcon.setImageResource(2131231285);
            } else {
                holder.starIcon.setImageResource(2131231284);
            }

            PicDao picDao = new PicDao(this.activity);
            if (picDao.getPicByNote(id) != null) {
                holder.picIcon.setVisibility(View.VISIBLE);
            } else {
                holder.picIcon.setVisibility(View.GONE);
            }

            DrawingDao drawingDao = new DrawingDao(this.activity);
            if (drawingDao.getDrawingByNoteId(id) != null) {
                holder.drawingIcon.setVisibility(View.VISIBLE);
            } else {
                holder.drawingIcon.setVisibility(View.GONE);
            }

            this.bindItemDetails(id, catId, name, holder, times);

            // Cleared on every bind so a reused holder does not keep another note's overdue text,
            // colour and icon.
            // A running ticker for this note refills it within a second if its date is past.
            holder.daysToGoView.setText("");
            holder.daysToGoView.setTextColor(holder.defaultDaysToGoColors);
            holder.odStatusIcon.setImageDrawable(holder.defaultOdStatusIcon);
            String lastDismissedDate;
            ActionTrackerDao actionTrackerdao;
            actionTrackerdao = new ActionTrackerDao(this.activity);
            // The date the ticker compares with the current time; it is looked up on every bind,
            // even when a ticker is already running.
            lastDismissedDate = actionTrackerdao.getLastDismissedDate(id);
            // Starts at most one ticker per note id between resets. That ticker paints the
            // holder recorded here on each bind.
            if(this.dismissedMap.get(id) == null) {
                this.startOverdueTicker(id, holder, lastDismissedDate, "Dismissed");
            }
            // Stored after the check, so a rebind only redirects the existing ticker to this
            // holder.
            this.dismissedMap.put(id, holder);

            // Opens the note in NoteViewFragment, passing its id as the "noteId" argument.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reminderRepo.resetNavItemColors(activity);
                    fragmentManager = activity.getFragmentManager();
                    Bundle extras = new Bundle();
                    extras.putInt("noteId", id);
                    Fragment viewNoteFragment = new NoteViewFragment();
                    viewNoteFragment.setArguments(extras);
                    // Flag 1 is POP_BACK_STACK_INCLUSIVE; with a null name this pops every entry,
                    // so the note view goes onto an empty back stack.
                    if (fragmentManager.getBackStackEntryCount() > 0) {
                        fragmentManager.popBackStackImmediate(null, 1);
                    }

                    // The replacement is added to the back stack, so Back returns to this list.
                    fragmentManager.beginTransaction().replace(R.id.content_frame, viewNoteFragment).addToBackStack(null).commit();
                }

            });
        }
    }

    @Override
    public ReminderListAdapter4.ReminderViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Inflated against parent for its layout params but not attached, since RecyclerView
        // attaches it.
        View view = LayoutInflater.from(parent.getContext()).inflate(this.layoutId, parent, false);
        return new ReminderListAdapter4.ReminderViewHolder(view);
    }

    /**
     * Stops the old tickers through reset before swapping; both lists then share one object, so
     * filtering starts from this list.
     */
    public void setItems(ArrayList reminders) {
        reset();
        this.reminders = reminders;
        this.allReminders = reminders;
    }

    @Override
    public int getItemCount() {
        // A null list, as left by filtering with a null constraint, counts as empty.
        return this.reminders != null ? this.reminders.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();
                ArrayList<NoteReminder> filterList = new ArrayList<NoteReminder>();
                // Falls back to the shown list when no source has been set, which is the case
                // before any setItems call.
                if (allReminders.size() == 0) {
                    allReminders = reminders;
                }
                // With a null constraint, values stays null, and publishResults then sets
                // reminders to null.
                if (charSequence != null) {
                    if (allReminders != null && allReminders.size() > 0) {
                        for (NoteReminder it: (ArrayList<NoteReminder>)allReminders) {
                            ArrayList itemReminders = it.getReminders();
                            DismissedAction item = (DismissedAction)itemReminders.get(0);
                            int intervalId = item.getReminder().getReminderIntervalId();
                            int catId = it.getCategoryId();
                            NoteCategoryDao categoryDao = new NoteCategoryDao(activity);
                            Category cat = categoryDao.getCategoryById(catId);
                            ReminderIntervalDao reminderIntervalDao = new ReminderIntervalDao(activity);
                            ReminderInterval interval = reminderIntervalDao.findById(intervalId);

                            // A case-insensitive substring match in the default locale; for
                            // example, "week" matches the interval name "Every Two Weeks". A null
                            // title or null details are skipped.
                            if ((it.getTitle() != null && it.getTitle().toLowerCase(Locale.getDefault()).contains(charSequence.toString().toLowerCase(Locale.getDefault()))) ||
                                (it.getDetails() != null && it.getDetails().toLowerCase(Locale.getDefault()).contains(charSequence.toString().toLowerCase(Locale.getDefault()))) ||
                                cat.getName().toLowerCase(Locale.getDefault()).contains(charSequence.toString().toLowerCase(Locale.getDefault())) ||
                                interval.getName().toLowerCase(Locale.getDefault()).contains(charSequence.toString().toLowerCase(Locale.getDefault()))) {
                                filterList.add(it);
                            }
                        }
                    }
                    // An empty filterList is returned when nothing matches, which empties the
                    // shown list.
                    filterResults.values = filterList;
                }
                return filterResults;
            }
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread, per the Filter contract, so the list can be replaced and
                // redrawn here.
                // Filtering re-lays out the list, so the running tickers and their record are
                // dropped first.
                reset();
                reminders = (ArrayList<NoteReminder>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public void onBindViewHolder(ReminderViewHolder reminderViewHolder, int position) {
        bindReminder(reminderViewHolder, position);
    }

    /**
     * Caches the row views and records the overdue text colours and overdue icon the layout starts
     * with, so bindReminder can restore them.
     */
    public static class ReminderViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout infoLayout;
        private LinearLayout hintsLayout;
        private LinearLayout reminderLayout;
        private LinearLayout markDoneLayout;
        private TextView idView;
        private TextView dateView;
        private TextView nameView;
        private TextView intervalView;
        private ImageView catImage;
        private ImageView starIcon;
        private ImageView detailsIcon;
        private ImageView listIcon;
        private ImageView audioIcon;
        private ImageView picIcon;
        private ImageView drawingIcon;
        private ImageView odStatusIcon;
        private ImageView alarmImage;
        private ImageView intervalImage;
        private ImageView voiceAlert;
        private RelativeLayout itemHeaderLayout;
        private CheckBox markAllDone;
        private ImageButton statusButton;
        private TextView daysToGoView;
        /**
         * The note id of the latest bind; the ticker compares it with its own note id.
         */
        private int boundId;
        private ColorStateList defaultDaysToGoColors;
        private Drawable defaultOdStatusIcon;

        public ReminderViewHolder(View itemView) {
            super(itemView);
            this.itemHeaderLayout = (RelativeLayout) itemView.findViewById(com.teldemex.app.remindnote.R.id.rlItemHeader);
            this.infoLayout = (LinearLayout) itemView.findViewById(com.teldemex.app.remindnote.R.id.llReminderInfo);
            this.hintsLayout = (LinearLayout) itemView.findViewById(com.teldemex.app.remindnote.R.id.llHints);
            this.reminderLayout = (LinearLayout) itemView.findViewById(com.teldemex.app.remindnote.R.id.llReminder);
            this.markDoneLayout = (LinearLayout) itemView.findViewById(com.teldemex.app.remindnote.R.id.llMarkDone);
            this.idView = (TextView) itemView.findViewById(com.teldemex.app.remindnote.R.id.tvReminderId);
            this.nameView = (TextView) itemView.findViewById(com.teldemex.app.remindnote.R.id.tvReminderName);
            this.dateView = (TextView) itemView.findViewById(com.teldemex.app.remindnote.R.id.tvRemindDate);
            this.intervalView = (TextView) itemView.findViewById(com.teldemex.app.remindnote.R.id.tvInterval);
            this.catImage = (ImageView) itemView.findViewById(com.teldemex.app.remindnote.R.id.ivCatImage);
            this.alarmImage = (ImageView) itemView.findViewById(com.teldemex.app.remindnote.R.id.ivAlarmImage);
            this.audioIcon = (ImageView) itemView.findViewById(com.teldemex.app.remindnote.R.id.ivAudioIcon);
            this.picIcon = (ImageView) itemView.findViewById(com.teldemex.app.remindnote.R.id.ivPicIcon);
            this.drawingIcon = (ImageView) itemView.findViewById(com.teldemex.app.remindnote.R.id.ivDrawingIcon);
            this.detailsIcon = (ImageView) itemView.findViewById(com.teldemex.app.remindnote.R.id.ivNotesDetailsIcon);
            this.listIcon = (ImageView) itemView.findViewById(com.teldemex.app.remindnote.R.id.ivNoteListIcon);
            this.starIcon = (ImageView) itemView.findViewById(com.teldemex.app.remindnote.R.id.ivStarIcon);
            this.odStatusIcon = (ImageView) itemView.findViewById(com.teldemex.app.remindnote.R.id.ivOdCompSchRedBlueGreen);
            this.intervalImage = (ImageView) itemView.findViewById(com.teldemex.app.remindnote.R.id.ivIntervalImage);
            this.voiceAlert = (ImageView) itemView.findViewById(com.teldemex.app.remindnote.R.id.ivVoiceAlert);
            this.alarmImage = (ImageView) itemView.findViewById(com.teldemex.app.remindnote.R.id.ivAlarmImage);
            this.markAllDone = (CheckBox) itemView.findViewById(com.teldemex.app.remindnote.R.id.cbMarkAllDone);
            this.statusButton = (ImageButton) itemView.findViewById(com.teldemex.app.remindnote.R.id.ibShowStatusReport);
            this.daysToGoView = (TextView) itemView.findViewById(com.teldemex.app.remindnote.R.id.tvDaysHoursToGo);
            // Captured before any bind changes the views, so these are the layout defaults.
            this.defaultDaysToGoColors = this.daysToGoView.getTextColors();
            this.defaultOdStatusIcon = this.odStatusIcon.getDrawable();
        }
    }
}
