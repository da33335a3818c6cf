/*
 * Shows notes with their reminders as RecyclerView rows: title, attachment icons, category, a
 * repeat description, snooze status, next dates and a countdown that updates every second.
 * onBindViewHolder hands each row to bindItem, which reads the note, asks several DAOs about
 * attachments, calls bindReminder (which ends with bindWeekdays) and starts a countdown runnable
 * on the shared handler unless timerStarted already records one for that note and holder.
 * stopCountdowns empties that map and drops every pending handler callback, and replaceItems and
 * the filter call it before the list changes. The filter searches allItems and publishes matches
 * into items, and tapping a row opens a NoteViewFragment for that note.
 */
package app.reminder.list;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import model.Category;
import model.Reminder2;
import model.ReminderInterval;
import model.VoiceFile;

import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;

import app.helper.AppHelper;
import app.helper.DateFormatter;
import app.helper.DeviceHelper;
import app.helper.ThemeHelper;

import app.db.DrawingDao;
import app.db.NoteCategoryDao;
import app.db.NoteListItemDao;
import app.db.PicDao;
import app.db.ReminderDao2;
import app.db.ReminderIntervalDao;
import app.db.VoiceFileDao;

import app.reminder.ui.NoteViewFragment;

import model.Note;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ReminderAdapter extends RecyclerView.Adapter implements Filterable {

    /**
     * Context for every DAO, helper, resource lookup and the fragment manager used here.
     */
    private Activity activity;
    int layoutResId;

    DeviceHelper resourceHelper;
    AppHelper intervalHelper;
    ThemeHelper imageLoader;
    RemindNoteApp app;
    SharedPreferences prefs;
    FragmentManager fragmentManager;
    /**
     * Replaced on each bind, so it only ever holds the list entries of the note bound last.
     */
    ArrayList attachments;
    /**
     * Read once in the constructor, so every theme choice below uses the toolbar type the adapter
     * was built with.
     */
    String theme;
    /**
     * The rows on screen; bindItem casts each entry to Note, so only Note objects may be stored
     * here.
     */
    private ArrayList items = new ArrayList<>();
    /**
     * Source list for filtering; replaceItems points it at the same list as items, and filtering
     * never changes it.
     */
    private ArrayList allItems = new ArrayList<>();
    /**
     * Maps a note id to the holder whose countdown runnable is currently running for that note.
     */
    HashMap timerStarted;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that created
     * the adapter.
     */
    private Handler handler = new Handler();
    /**
     * Keeps only the runnable created most recently; earlier runnables stay posted until the
     * handler is cleared.
     */
    private Runnable timerTask;

    private DateFormatter dateFormatter;

    /**
     * allItems stays empty until replaceItems runs or the first filter pass adopts items; prefs is
     * loaded later by bindItem.
     */
    public ReminderAdapter(Activity activity, int layoutResId, ArrayList items, RemindNoteApp app) {
        this.activity = activity;
        this.layoutResId = layoutResId;
        this.items = items;

        this.dateFormatter = new DateFormatter(activity);
        this.imageLoader = new ThemeHelper(this.activity);
        this.intervalHelper = new AppHelper(this.activity);
        this.resourceHelper = new DeviceHelper(this.activity);
        this.app = app;
        this.timerStarted = new HashMap();
        this.theme = app.getToolbarType();
    }

    /**
     * Returns the formatted earliest next date; e.g. parsed values 5000, 3000, 4000 keep 5000,
     * then replace it with 3000 and ignore 4000. An empty list returns "", and a parsed 0 counts
     * as no value yet, so the next date replaces it.
     */
    private String earliestDate(ArrayList reminderList) {
        String simpleDate = "";
        long firstInMillis = 0;
        for (int i = 0; i < reminderList.size(); i++) {
            String dateString = ((Reminder2) reminderList.get(i)).getNextReminderDateTime();
            long millis = dateFormatter.parseMillis(dateString);

            if (firstInMillis == 0 || millis < firstInMillis) {
                simpleDate = dateFormatter.formatMillisDateTime(millis);
                firstInMillis = millis;
            }

        }
        return simpleDate;
    }

    /**
     * Hides the status report button, mark-done layout and checkbox, then joins each reminder's
     * local date with ", " and adds none after the last, e.g. three reminders give "A, B, C"; an
     * empty list sets empty text.
     */
    private void bindWeekdays(final ReminderViewHolder holder, final ArrayList remList) {
        holder.statusReportButton.setVisibility(View.GONE);
        holder.markDoneLayout.setVisibility(View.GONE);
        holder.markAllCheckBox.setVisibility(View.GONE);

        String datesList = "";
        for (int i = 0; i < remList.size(); i++) {
            String remDate = ((Reminder2) remList.get(i)).getNextReminderDateTime();
            if (i == remList.size() - 1) {
                datesList = datesList + dateFormatter.formatDateTimeLocal(remDate, activity);
            } else {
                datesList = datesList + dateFormatter.formatDateTimeLocal(remDate, activity) + ", ";
            }
        }
        holder.dateText.setText(datesList);
    }

    /**
     * The first reminder in remList supplies the interval, status, snooze date and voice flag; the
     * category and interval rows are fetched by id from their DAOs.
     */
    private void bindReminder(final int noteId, int catId, String noteName, final ReminderViewHolder holder, final ArrayList remList, int repeatUnit) {
        Reminder2 rem = ((Reminder2) remList.get(0));
        NoteCategoryDao catFetcher = new NoteCategoryDao(activity);
        Category category = catFetcher.getCategoryById(catId);

        int intid = rem.getReminderIntervalId();
        ReminderIntervalDao intervalFetcher = new ReminderIntervalDao(activity);
        ReminderInterval interval = intervalFetcher.findById(intid);

        String catImage = category.getIconName();
        String intervalName = interval.getName();
        String status = rem.getReminderStatus();
        rem.getCompletedDateTime();
        String nextSnoozedDate = rem.getSnoozedDateTime();
        int voiceReminder = rem.getReminderVoiceAlert();
        // A voice flag of 1 picks one icon pair and any other value picks the other, each pair
        // split by theme.
        if (voiceReminder == 1) {
            // theme holds the value returned by getToolbarType. Dark icons are picked only when it
            // equals "DARK_MODE_TOOLBAR".
            if (theme.equals("DARK_MODE_TOOLBAR")) {
                holder.voiceImage.setImageResource(2131231367);
            } else {
                holder.voiceImage.setImageResource(2131231362);
            }
        } else {
            if (theme.equals("DARK_MODE_TOOLBAR")) {
                holder.voiceImage.setImageResource(2131231364);
            } else {
                holder.voiceImage.setImageResource(2131231363);
            }
        }

        // A null icon name falls back to the general category mipmap; otherwise the name is looked
        // up as a mipmap resource.
        if (catImage != null) {
            holder.categoryImage.setImageResource(resourceHelper.getResourceId(catImage, "mipmap"));
        } else {
            holder.categoryImage.setImageResource(R.mipmap.ic_cat_general);
        }

        holder.intervalText.setText(intervalName);
        // The exact name "On Date" picks one interval icon pair, and every other name picks the
        // other.
        if (intervalName.equals("On Date")) {
            if (theme.equals("DARK_MODE_TOOLBAR")) {
                holder.intervalImage.setImageResource(2131231297);
            } else {
                holder.intervalImage.setImageResource(2131231296);
            }
        } else {
            if (theme.equals("DARK_MODE_TOOLBAR")) {
                holder.intervalImage.setImageResource(2131231328);
            } else {
                holder.intervalImage.setImageResource(2131231327);
            }
        }

        // Repeat count for the first reminder; only the type 5 branch uses it.
        int repeatInterval = rem.getReminderIntervalXPeriod();

        String intervalField = "";
        // repeatUnit is the first reminder's type id: 1 or the name "Every Two Weeks" shows the
        // name itself, 2 lists weekdays, 3 describes a monthly rule, 4 a day and time each month,
        // 5 a count with its unit, and any other value shows nothing.
        if (repeatUnit == 1
                || intervalName.equals("Every Two Weeks")) {
            intervalField = intervalName;
        } else {
            // Unit name derived from the interval name; only the type 5 text uses it.
            String baseIntervalName = intervalHelper.getIntervalUnit(intervalName);
            if (repeatUnit == 2) {
                ArrayList dayNumbers = intervalHelper.collectWeekdayNumbers(remList, activity);
                String weekdays = intervalHelper.buildWeekdayNames(dayNumbers, activity);
                intervalField = activity.getResources().getString(R.string.xDaysOfWeek) + " " + weekdays;

            } else if (repeatUnit == 3) {
                String weekdays = intervalHelper.describeMonthlyRule(remList, activity);
                intervalField = activity.getResources().getString(R.string.xWeekDaysOfMonth) + " " + weekdays;
            } else if (repeatUnit == 4) {
                // Type 4 reads the earliest stored date for the note from the DAO rather than from
                // remList, and takes the day of month and 12-hour time from it and the weekday
                // from the reminders.
                ReminderDao2 remFetcher = new ReminderDao2(activity);
                String earliestDate = remFetcher.getEarliestReminderDate(noteId);
                int weekDay = intervalHelper.getFirstDay(remList);
                String monthDay = dateFormatter.getDayOfMonth(earliestDate);
                String time = dateFormatter.toTime12Hour(earliestDate);

                intervalField = activity.getResources().getString(R.string.custom_dr_days_in_every_month_text,
                        monthDay,
                        time,
                        weekDay
                );
            } else if (repeatUnit == 5) {
                // Fills the two format arguments of xInterval with the repeat count and unit, e.g.
                // 3 and a unit name.
                intervalField = activity.getResources().getString(R.string.xInterval, repeatInterval, baseIntervalName);

            } else {
                intervalField = "";
            }
        }

        // This replaces the interval name set earlier, so the row ends up showing intervalField,
        // which may be empty.
        holder.intervalText.setText(intervalField);

        // Only the status "Snoozed" shows statusText; "On Date" reminders use the snoozed-till
        // prefix and others the last-reminder prefix.
        if (status.equals("Snoozed")) {
            holder.statusText.setVisibility(View.VISIBLE);
            if (intervalName.equals("On Date")) {
                if (nextSnoozedDate != null) {
                    holder.statusText.setText(activity.getResources().getString(R.string.snoozed_till_text) + " " + dateFormatter.formatDateTimeLocal(nextSnoozedDate, activity));
                } else {
                    // Without a snooze date the minutes come from preferences, defaulting to 5,
                    // giving "Snoozed for 5 mins. ". prefs must already be loaded, which bindItem
                    // does before calling this method.
                    int trialCount = prefs.getInt("prefCustomSnoozeInterval", 5);
                    holder.statusText.setText("Snoozed for " + trialCount + " mins. ");
                }
            } else {
                if (nextSnoozedDate != null) {
                    holder.statusText.setText(activity.getResources().getString(R.string.last_rem_snoozed_till_text) + " " + dateFormatter.formatDateTimeLocal(nextSnoozedDate, activity));

                } else {
                    int trialCount = prefs.getInt("prefCustomSnoozeInterval", 5);
                    holder.statusText.setText("Snoozed for " + trialCount + " mins. ");
                }
            }

        } else {
            holder.statusText.setVisibility(View.GONE);
        }

        // Runs last, so its date text and hidden controls are what the row finally shows.
        bindWeekdays(holder, remList);
    }

    /**
     * Once the entries are gone, the next bind of each note starts a fresh countdown.
     */
    private void clearTimers() {
        timerStarted.clear();
        timerStarted = new HashMap();
    }

    // Refreshes the countdown every second while the holder still shows this note
    private void startCountdown(final int iid, final ReminderViewHolder holder, final String earliest, final String remStatus) {
        // The runnable captures the id, holder, earliest date string and status when it starts and
        // never rereads the note, so status changes show only after a new countdown starts.
        timerTask = new Runnable() {
            public void run() {
                boolean expired = dateFormatter.isPastDate(earliest, activity);
                // A holder reused for another note has a different boundId, so an older runnable
                // stops writing into it, stops rescheduling and frees the note for a new countdown.
                if (iid != holder.boundId) {
                    // Removes the entry only while it still points at this holder, so an entry
                    // made for the same note by another holder is kept.
                    if (timerStarted.get(iid) == holder) {
                        timerStarted.remove(iid);
                    }
                    return;
                }
                if (iid == holder.boundId) {
                    // Past dates get a " - " prefix; completed ones use the accent or blue text
                    // with a theme-specific icon, any other status uses red text and a single
                    // icon, and future dates use lime or green text.
                    if (expired) {
                        String diff = " - " + dateFormatter.formatRelativeTime(earliest, activity);

                        holder.daysToGoText.setText(diff);
                        if (remStatus.equals("Completed")) {
                            if (theme.equals("DARK_MODE_TOOLBAR")) {
                                holder.daysToGoText.setTextColor(activity.getResources().getColor(R.color.light_blue_a400_colorAccent));
                            } else {
                                holder.daysToGoText.setTextColor(Color.rgb(50, 50, 250));	//blue
                            }
                            if (theme.equals("DARK_MODE_TOOLBAR")) {
                                holder.overdueImage.setImageResource(2131231017);
                            } else {
                                holder.overdueImage.setImageResource(2131231016);
                            }
                        } else {

                            holder.daysToGoText.setTextColor(Color.rgb(250, 50, 50));	//red
                            holder.overdueImage.setImageResource(2131231293);
                        }
                    } else {
                        if (theme.equals("DARK_MODE_TOOLBAR")) {
                            holder.daysToGoText.setTextColor(activity.getResources().getColor(R.color.lime_a700));
                        } else {
                            holder.daysToGoText.setTextColor(Color.rgb(0, 153, 0));
                        }

                        holder.daysToGoText.setText(dateFormatter.formatRelativeTime(earliest, activity));
                        if (theme.equals("DARK_MODE_TOOLBAR")) {
                            holder.overdueImage.setImageResource(2131231015);
                        } else {
                            holder.overdueImage.setImageResource(2131231332);
                        }
                    }
                }
                // Reposts every 1000 ms while the holder shows this note, or until the handler's
                // callbacks are removed.
                handler.postDelayed(this, 1000);
            }
        };
        // The first tick comes one second after start, and bindItem has just cleared daysToGoText,
        // so the countdown text is blank for up to a second.
        handler.postDelayed(timerTask, 1000);
    }

    /**
     * Clears the map first so later binds restart countdowns. Passing null removes every pending
     * callback and message on this handler, not only timerTask. If no countdown has ever started,
     * timerTask is null and nothing is removed.
     */
    public void stopCountdowns() {

        clearTimers();
        if (handler != null && timerTask != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Expects a valid position and a note with at least one reminder, because the first reminder
     * is read without a check. An empty items list returns early and leaves the holder as it was.
     */
    public void bindItem(final ReminderViewHolder holder, final int pos) {
        if (items.size() == 0) {
            return;
        }

        Note item = (Note) items.get(pos);
        int id = item.getId();
        String title = item.getTitle();
        String details = item.getDetails();
        item.getCreatedOn();
        int starred = item.getStarred();
        int catid = item.getCategoryId();
        // Set before the countdown starts, so runnables for the holder's previous note see the new
        // id on their next tick and stop.
        holder.boundId = id;

        attachments = new ArrayList();
        NoteListItemDao noteItemFetcher = new NoteListItemDao(activity);
        attachments = noteItemFetcher.getItemsForNote(id);

        VoiceFileDao noteVoiceFetcher = new VoiceFileDao(activity);
        VoiceFile voice = noteVoiceFetcher.findByNoteId(id);

        String bkgFileName = item.getColor();
        ArrayList remList = item.getReminders();
        Reminder2 rem;
        // The first reminder supplies the repeat type passed on to bindReminder.
        rem = (Reminder2) remList.get(0);

        int repeatUnit = rem.getReminderTypeId();

        // Every icon image is set on each bind before its visibility is decided below.
        if (theme.equals("DARK_MODE_TOOLBAR")) {
            holder.detailsImage.setImageResource(2131231282);
            holder.listImage.setImageResource(2131231352);
            holder.audioImage.setImageResource(2131230908);
            holder.picImage.setImageResource(2131230914);
            holder.drawingImage.setImageResource(2131231021);
            holder.alarmImage.setImageResource(2131230937);
        } else {
            holder.detailsImage.setImageResource(2131231281);
            holder.listImage.setImageResource(2131231351);
            holder.audioImage.setImageResource(2131230907);
            holder.picImage.setImageResource(2131230913);
            holder.drawingImage.setImageResource(2131231020);
            holder.alarmImage.setImageResource(2131230932);
        }

        // A null color falls back to black_note or white_note depending on theme.
        if (bkgFileName != null) {
            imageLoader.applyNoteBackground(activity, holder.reminderLayout, bkgFileName);

        } else {
            String defaultBkg;
            if (theme.equals("DARK_MODE_TOOLBAR")) {
                defaultBkg = "black_note";
            } else {
                defaultBkg = "white_note";
            }
            imageLoader.applyNoteBackground(activity, holder.reminderLayout, defaultBkg);

        }


        // A null or empty title hides the name view.
        if (title == null || title.equals("")) {
            holder.nameText.setVisibility(View.GONE);
        } else {
            holder.nameText.setVisibility(View.VISIBLE);
            holder.nameText.setText(title);
        }

        // Reloaded on every bind; bindReminder reads the snooze minutes from it.
        prefs = PreferenceManager.getDefaultSharedPreferences(this.activity.getApplicationContext());

        // Null or whitespace-only details count as empty and hide the icon.
        if (details != null && !details.trim().equals("")) {
            holder.detailsImage.setVisibility(View.VISIBLE);
        } else {
            holder.detailsImage.setVisibility(View.GONE);
        }

        // The list icon shows only when the NoteListItemDao query returned at least one entry.
        if (attachments.size() > 0) {
            holder.listImage.setVisibility(View.VISIBLE);
        } else {
            holder.listImage.setVisibility(View.GONE);
        }

        if (voice != null) {//a voice memo is attached
            holder.audioImage.setVisibility(View.VISIBLE);
        } else {
            holder.audioImage.setVisibility(View.GONE);
        }

        // The star is always shown; a starred value of 1 picks one icon and any other value picks
        // the other.
        holder.starImage.setVisibility(View.VISIBLE);
        if (starred == 1) {
            holder.starImage.setImageResource(2131231285);
        } else {
            holder.starImage.setImageResource(2131231284);
        }

        PicDao picFetcher = new PicDao(activity);
        // Only checked for null, to show or hide the picture icon.
        Object img = picFetcher.getPicByNote(id);

        if (img != null) {
            holder.picImage.setVisibility(View.VISIBLE);
        } else {
            holder.picImage.setVisibility(View.GONE);
        }

        DrawingDao doodleFetcher = new DrawingDao(activity);
        // Only checked for null, to show or hide the drawing icon.
        Object drawing = doodleFetcher.getDrawingByNoteId(id);
        if (drawing != null) {
            holder.drawingImage.setVisibility(View.VISIBLE);
        } else {
            holder.drawingImage.setVisibility(View.GONE);
        }

        bindReminder(id, catid, title, holder, remList, repeatUnit);
        // Clears text left by a recycled holder's previous note until the first countdown tick
        // fills it.
        holder.daysToGoText.setText("");
        // Only one countdown is started per note id and holder until stopCountdowns clears the
        // map, so rebinding the same note does not stack extra runnables.
        if (timerStarted.get(id) != holder) {
            // The countdown uses the earliest date across all reminders, but the status comes from
            // the first reminder only.
            String firstInMillis = earliestDate(remList);
            String remStatus = ((Reminder2) remList.get(0)).getReminderStatus();
            startCountdown(id, holder, firstInMillis, remStatus);
            timerStarted.put(id, holder);
        }

        // The listener is replaced on every bind and captures this note's id.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                intervalHelper.resetNavItemColors(activity);
                fragmentManager = activity.getFragmentManager();

                Bundle bundle = new Bundle();
                bundle.putInt("noteId", id);

                Fragment newFragment = new NoteViewFragment();
                newFragment.setArguments(bundle);

                // Pops the whole back stack, so after addToBackStack the note view is the only
                // back stack entry.
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, newFragment)
                        .addToBackStack(null)
                        .commit();


            }
        });
    }

    /**
     * Inflates layoutResId without attaching it; RecyclerView attaches the row itself.
     */
    @Override
    public ReminderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(layoutResId, parent, false);
        return new ReminderViewHolder(v);
    }

    /**
     * Stops all countdowns, then shares one list between items and allItems. No change
     * notification is sent here, so the display updates only when a notify call or a filter
     * publish follows.
     */
    public void replaceItems(ArrayList items) {

        stopCountdowns();
        this.items = items;
        this.allItems = items;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (items != null ? items.size() : 0);
    }

    @Override
    public long getItemId(int position) {

        // The id is simply the row position.
        return position;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Android runs performFiltering off the UI thread. Countdowns are dropped on the
                // UI thread so rows bound after publishing start new ones.
                handler.post(new Runnable() {
                    public void run() {
                        stopCountdowns();
                    }
                });
                final FilterResults oReturn = new FilterResults();
                final ArrayList results = new ArrayList();
                // If allItems is still empty, the current items become the source, and publishing
                // later replaces items while allItems keeps the old list.
                if (allItems.size() == 0) {
                    allItems = items;
                }

                // With a null constraint no values are set on the result.
                if (constraint != null) {

                    if (allItems != null && allItems.size() > 0) {
                        // Each note costs two DAO lookups. Matching is a case-insensitive
                        // substring test in the default locale on title, details, category name or
                        // interval name; e.g. "work" matches the title "Work plan", and an empty
                        // constraint matches every note.
                        for (Note note : (ArrayList<Note>) allItems) {
                            int catid = note.getCategoryId();
                            NoteCategoryDao catFetcher = new NoteCategoryDao(activity);
                            Category category = catFetcher.getCategoryById(catid);

                            // Only the first reminder's interval name takes part in matching.
                            Reminder2 tmpRem = (Reminder2) note.getReminders().get(0);
                            int intid = tmpRem.getReminderIntervalId();
                            ReminderIntervalDao ivFetcher = new ReminderIntervalDao(activity);
                            ReminderInterval interval = ivFetcher.findById(intid);

                            if ((note.getTitle() != null && note.getTitle().toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase(Locale.getDefault())))
                                    || (note.getDetails() != null && note.getDetails().toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase(Locale.getDefault())))
                                    || category.getName().toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase(Locale.getDefault()))
                                    || interval.getName().toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase(Locale.getDefault()))) {
                                results.add(note);
                            }
                        }
                    }
                    oReturn.values = results;
                }
                return oReturn;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // Only the displayed list changes; allItems keeps the full set, so the next filter
                // still searches everything.
                items = (ArrayList) results.values;
                notifyDataSetChanged();
            }
        };

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ReminderViewHolder.
        bindItem((ReminderViewHolder) holder, position);
    }


    /**
     * Holds the row's views, looked up once when the holder is created, so binding does no view
     * searches.
     */
    public static class ReminderViewHolder extends RecyclerView.ViewHolder {

        //row layout
        private RelativeLayout headerLayout;
        private LinearLayout reminderInfoLayout;
        private LinearLayout hintsLayout;
        private LinearLayout reminderLayout;
        private LinearLayout markDoneLayout;

        //views
        private TextView idText;
        private TextView nameText;
        private TextView dateText;
        private TextView daysToGoText;
        private TextView intervalText;
        private TextView statusText;
        private ImageView categoryImage;
        private ImageView alarmImage;
        private ImageView audioImage;
        private ImageView picImage;
        private ImageView drawingImage;
        private ImageView listImage;
        private ImageView detailsImage;
        private ImageView starImage;
        private ImageView overdueImage;
        private ImageView intervalImage;
        private ImageView voiceImage;
        private CheckBox markAllCheckBox;
        private ImageButton statusReportButton;

        //for detecting cell recycling
        private int boundId;

        public ReminderViewHolder(View itemView) {
            super(itemView);
            headerLayout = (RelativeLayout) itemView.findViewById(R.id.rlItemHeader);
            reminderInfoLayout = (LinearLayout) itemView.findViewById(R.id.llReminderInfo);
            hintsLayout = (LinearLayout) itemView.findViewById(R.id.llHints);
            reminderLayout = (LinearLayout) itemView.findViewById(R.id.llReminder);
            markDoneLayout = (LinearLayout) itemView.findViewById(R.id.llMarkDone);

            idText = (TextView) itemView.findViewById(R.id.tvReminderId);
            nameText = (TextView) itemView.findViewById(R.id.tvReminderName);
            dateText = (TextView) itemView.findViewById(R.id.tvRemindDate);
            intervalText = (TextView) itemView.findViewById(R.id.tvInterval);
            categoryImage = (ImageView) itemView.findViewById(R.id.ivCatImage);
            alarmImage = (ImageView) itemView.findViewById(R.id.ivAlarmImage);
            audioImage = (ImageView) itemView.findViewById(R.id.ivAudioIcon);
            picImage = (ImageView) itemView.findViewById(R.id.ivPicIcon);
            drawingImage = (ImageView) itemView.findViewById(R.id.ivDrawingIcon);
            detailsImage = (ImageView) itemView.findViewById(R.id.ivNotesDetailsIcon);
            listImage = (ImageView) itemView.findViewById(R.id.ivNoteListIcon);
            starImage = (ImageView) itemView.findViewById(R.id.ivStarIcon);
            overdueImage = (ImageView) itemView.findViewById(R.id.ivOdCompSchRedBlueGreen);
            intervalImage = (ImageView) itemView.findViewById(R.id.ivIntervalImage);
            voiceImage = (ImageView) itemView.findViewById(R.id.ivVoiceAlert);

            markAllCheckBox = (CheckBox) itemView.findViewById(R.id.cbMarkAllDone);
            statusReportButton = (ImageButton) itemView.findViewById(R.id.ibShowStatusReport);

            daysToGoText = (TextView) itemView.findViewById(R.id.tvDaysHoursToGo);
            statusText = (TextView) itemView.findViewById(R.id.tvReminderStatus);
        }
    }
}
