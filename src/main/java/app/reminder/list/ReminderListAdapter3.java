/*
 * Binds each note that has reminders to one row of a RecyclerView. A row shows the note title,
 * icons for its attachments, its category and interval icons, a line describing how the reminder
 * repeats, and up to two remind dates. bindReminder drives each bind: it queries the DAOs for the
 * note, then calls bindReminderDetails, which ends by calling bindItemSummary. Each note gets a
 * ticker that runs once per second and refreshes its relative-time text. The dismissedIds map
 * links each note id to the holder currently showing it, so a ticker can tell when its row has
 * been recycled. stopTicker clears that map and removes every posted callback, and it runs before
 * updateList or the search filter swaps in a new list.
 */
package app.reminder.list;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.ProgressDialog;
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
import model.DismissedAction;
import model.ReminderInterval;
import model.VoiceFile;

import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;

import model.NoteReminder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ReminderListAdapter3
        extends RecyclerView.Adapter
        implements Filterable {

    /**
     * Supplies the toolbar type read into theme and receives each progress dialog through
     * setImportDialog.
     */
    RemindNoteApp app;
    /**
     * Applies the note background colour to the row's main layout.
     */
    ThemeHelper imageLoader;
    /**
     * Builds the repeat-rule wording (interval unit, weekday names, monthly rule, first day),
     * resets the navigation colours on a click and shows timed toasts; StatusClickListener also
     * uses it for its toast.
     */
    AppHelper reminderHelper;
    /**
     * Turns a category icon name into a mipmap resource id.
     */
    DeviceHelper resourceHelper;

    /**
     * The layout resource that onCreateViewHolder inflates for each row; it must contain every
     * view id the holder looks up.
     */
    int itemLayoutId;

    /**
     * The dialog most recently created by showProgressDialog; each call replaces it.
     */
    ProgressDialog progressDialog;

    SharedPreferences preferences;
    private Activity activity;

    /**
     * The list currently displayed, holding NoteReminder objects; publishResults replaces it with
     * the filter result.
     */
    private ArrayList reminders = new ArrayList();
    /**
     * The unfiltered list that the search filter scans; updateList sets it, or the first filter
     * run copies it from reminders while it is still empty.
     */
    private ArrayList allReminders = new ArrayList();
    private DateFormatter textFormatter;

    /**
     * Filled by StatusClickListener with the status records for one note and date, then read by
     * StatusRefreshTask 50 ms later; a second click in that gap overwrites it.
     */
    ArrayList statusRecords;
    /**
     * The list items of the note being bound; each bind overwrites it and only checks whether it
     * is empty.
     */
    ArrayList linkedItems;

    // note ids whose status ticker has already been started, mapped to the holder showing the note
    HashMap dismissedIds;

    /**
     * Read once in the constructor; the value DARK_MODE_TOOLBAR selects the dark variant of each
     * icon and colour in this class.
     */
    String theme;

    /**
     * Runs the status tickers; a no-argument Handler uses the looper of the thread that builds the
     * adapter.
     */
    private Handler handler = new Handler();
    /**
     * The ticker most recently created; each startStatusTicker call overwrites it while the
     * earlier tickers stay posted on handler.
     */
    private Runnable refreshTask;

    /**
     * Delays StatusRefreshTask after the progress dialog appears.
     */
    Handler refreshHandler = new Handler();

    /**
     * Set on each row click, just before the note fragment is opened.
     */
    FragmentManager fragmentManager;

    public ReminderListAdapter3(Activity activity, int itemLayoutId,
                                ArrayList reminders, RemindNoteApp app) {
        this.activity = activity;
        this.itemLayoutId = itemLayoutId;
        // The list passed in is displayed directly, and allReminders stays empty until updateList
        // runs or the first filter runs.
        this.reminders = reminders;
        textFormatter = new DateFormatter(this.activity);
        imageLoader = new ThemeHelper(this.activity);
        reminderHelper = new AppHelper(this.activity);
        resourceHelper = new DeviceHelper(this.activity);
        this.app = app;

        // Starts empty, so the first bind of each note starts that note's ticker.
        dismissedIds = new HashMap();

        theme = app.getToolbarType();
    }

    // used by the status listeners of this package
    static Activity getActivity(ReminderListAdapter3 adapter) {
        return adapter.activity;
    }

    /**
     * Package access to the private showProgressDialog, used by StatusClickListener before it
     * schedules the status dialog.
     */
    static void showProgress(ReminderListAdapter3 adapter, String text) {
        adapter.showProgressDialog(text);
    }

    /**
     * Holds the views of one row, looked up once when the row is created. The position field holds
     * the note id, not the adapter position.
     */
    public static class ReminderViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout reminderLayout;
        private TextView reminderIdText;
        private TextView reminderNameText;
        private TextView remindDateText;
        private TextView intervalText;
        private TextView daysToGoText;

        private ImageView categoryImage;
        private ImageView alarmImage;
        private ImageView voiceAlertIcon;
        private ImageView audioIcon;
        private ImageView notesDetailsIcon;
        private ImageView noteListIcon;
        private ImageView picIcon;
        private ImageView drawingIcon;
        private ImageView starIcon;
        private ImageView statusImage;
        private ImageView intervalImage;

        private CheckBox markAllDoneCheckBox;

        private LinearLayout markDoneLayout;

        private ImageButton showStatusButton;

        private LinearLayout reminderInfoLayout;
        private LinearLayout hintsLayout;
        private RelativeLayout itemHeader;

        /**
         * bindReminder stores the note id here, and each ticker compares it with its own note id
         * to detect that the holder has been reused.
         */
        private int position;

        /**
         * findViewById returns null for an id the inflated layout lacks, and the first use of that
         * view would then throw.
         */
        public ReminderViewHolder(View itemView) {
            super(itemView);
            itemHeader = (RelativeLayout) itemView
                    .findViewById(R.id.rlItemHeader);
            reminderInfoLayout = (LinearLayout) itemView
                    .findViewById(R.id.llReminderInfo);
            hintsLayout = (LinearLayout) itemView
                    .findViewById(R.id.llHints);
            reminderLayout = (LinearLayout) itemView
                    .findViewById(R.id.llReminder);
            markDoneLayout = (LinearLayout) itemView
                    .findViewById(R.id.llMarkDone);
            reminderIdText = (TextView) itemView.findViewById(R.id.tvReminderId);
            reminderNameText = (TextView) itemView.findViewById(R.id.tvReminderName);
            remindDateText = (TextView) itemView.findViewById(R.id.tvRemindDate);
            intervalText = (TextView) itemView.findViewById(R.id.tvInterval);
            categoryImage = (ImageView) itemView.findViewById(R.id.ivCatImage);
            alarmImage = (ImageView) itemView.findViewById(R.id.ivAlarmImage);
            audioIcon = (ImageView) itemView.findViewById(R.id.ivAudioIcon);
            picIcon = (ImageView) itemView.findViewById(R.id.ivPicIcon);
            drawingIcon = (ImageView) itemView.findViewById(R.id.ivDrawingIcon);
            notesDetailsIcon = (ImageView) itemView.findViewById(R.id.ivNotesDetailsIcon);
            noteListIcon = (ImageView) itemView.findViewById(R.id.ivNoteListIcon);
            starIcon = (ImageView) itemView.findViewById(R.id.ivStarIcon);
            statusImage = (ImageView) itemView.findViewById(R.id.ivOdCompSchRedBlueGreen);
            intervalImage = (ImageView) itemView.findViewById(R.id.ivIntervalImage);
            voiceAlertIcon = (ImageView) itemView.findViewById(R.id.ivVoiceAlert);
            markAllDoneCheckBox = (CheckBox) itemView.findViewById(R.id.cbMarkAllDone);
            showStatusButton = (ImageButton) itemView.findViewById(R.id.ibShowStatusReport);
            daysToGoText = (TextView) itemView.findViewById(R.id.tvDaysHoursToGo);
        }

        /**
         * These static accessors give the other classes of this package access to the holder's
         * private views.
         */
        static CheckBox getMarkAllDoneCheckBox(ReminderViewHolder holder) {
            return holder.markAllDoneCheckBox;
        }

        static ImageButton getShowStatusButton(ReminderViewHolder holder) {
            return holder.showStatusButton;
        }

        static ImageView getAlarmImage(ReminderViewHolder holder) {
            return holder.alarmImage;
        }

        static ImageView getAudioIcon(ReminderViewHolder holder) {
            return holder.audioIcon;
        }

        static ImageView getCategoryImage(ReminderViewHolder holder) {
            return holder.categoryImage;
        }

        static ImageView getDrawingIcon(ReminderViewHolder holder) {
            return holder.drawingIcon;
        }

        static ImageView getIntervalImage(ReminderViewHolder holder) {
            return holder.intervalImage;
        }

        static ImageView getNoteListIcon(ReminderViewHolder holder) {
            return holder.noteListIcon;
        }

        static ImageView getNotesDetailsIcon(ReminderViewHolder holder) {
            return holder.notesDetailsIcon;
        }

        static ImageView getStatusImage(ReminderViewHolder holder) {
            return holder.statusImage;
        }

        static ImageView getPicIcon(ReminderViewHolder holder) {
            return holder.picIcon;
        }

        static ImageView getStarIcon(ReminderViewHolder holder) {
            return holder.starIcon;
        }

        static ImageView getVoiceAlertIcon(ReminderViewHolder holder) {
            return holder.voiceAlertIcon;
        }

        static LinearLayout getMarkDoneLayout(ReminderViewHolder holder) {
            return holder.markDoneLayout;
        }

        /**
         * Returns the llReminder layout, which receives the note background colour.
         */
        static LinearLayout getMotionLayout(ReminderViewHolder holder) {
            return holder.reminderLayout;
        }

        /**
         * Returns the note id set by setPosition, not an adapter position.
         */
        static int getPosition(ReminderViewHolder holder) {
            return holder.position;
        }

        static TextView getDaysToGoText(ReminderViewHolder holder) {
            return holder.daysToGoText;
        }

        static TextView getIntervalText(ReminderViewHolder holder) {
            return holder.intervalText;
        }

        static TextView getRemindDateText(ReminderViewHolder holder) {
            return holder.remindDateText;
        }

        static TextView getReminderNameText(ReminderViewHolder holder) {
            return holder.reminderNameText;
        }

        static void setPosition(ReminderViewHolder holder, int position) {
            holder.position = position;
        }
    }

    /**
     * Looks up the reminder record for each DismissedAction by its reminder id, keeping the input
     * order and size. Every element must be a DismissedAction, or the cast throws.
     */
    private ArrayList resolveNames(ArrayList reminders) {
        ArrayList resolvedReminders = new ArrayList();

        ReminderDao2 reminderDao2 = new ReminderDao2(activity);
        for (int i = 0; i < reminders.size(); i++) {
            DismissedAction dismissedAction = (DismissedAction) reminders.get(i);
            resolvedReminders.add(reminderDao2.findById(dismissedAction.getReminderId()));
        }
        return resolvedReminders;
    }

    /**
     * Fills the remind-date line with at most two formatted dates and wires the status button. The
     * list must not be empty, because element 0 is read at once.
     */
    private void bindItemSummary(int itemId, String itemName,
                                 ReminderViewHolder reminderViewHolder,
                                 ArrayList reminders) {
        String str;
        String reminderDate;

        // Hides the status button, the mark-done layout and the mark-all-done checkbox, so a
        // recycled row does not keep them; the status button is shown again below only for several
        // dates.
        ReminderViewHolder.getShowStatusButton(reminderViewHolder).setVisibility(View.GONE);
        ReminderViewHolder.getMarkDoneLayout(reminderViewHolder).setVisibility(View.GONE);
        ReminderViewHolder.getMarkAllDoneCheckBox(reminderViewHolder).setVisibility(View.GONE);

        str = "";

        // The first reminder's date as an ISO date. StatusClickListener passes it with the note id
        // to findByNoteAndDateLike.
        String date = textFormatter.toIsoDate(
                ((DismissedAction) reminders.get(0)).getRemDateTime());

        if (reminders.size() > 1) {
            ReminderViewHolder.getShowStatusButton(reminderViewHolder).setVisibility(View.VISIBLE);
        }
        // The listener is attached even when the button stays hidden for a single reminder.
        ReminderViewHolder.getShowStatusButton(reminderViewHolder).setOnClickListener(
                new StatusClickListener(this, itemId, date, itemName));

        // For one date A the text is "A". For two it is "A, B". For three it is "A, B ... and more
        // ", and for five the suffix is still added once, at the last index, while indexes 2 and 3
        // add nothing.
        for (int i = 0; i < reminders.size(); i++) {
            if (i < 2) {
                reminderDate = ((DismissedAction) (reminders.get(i))).getRemDateTime();

                if (i != 1 && reminders.size() != 1) {
                    str = str + textFormatter.
                            formatDateTimeLocal(reminderDate, activity) + ", ";
                } else {
                    str = str + textFormatter.
                            formatDateTimeLocal(reminderDate, activity);
                }
            } else if (i == reminders.size() - 1) {
                str = str + " ... and more ";
            }
        }
        ReminderViewHolder.getRemindDateText(reminderViewHolder).setText(str);
    }

    /**
     * Fills the icons and the interval line from the first DismissedAction's reminder and the
     * note's category, then hands over to bindItemSummary for the dates. The reminders list must
     * hold at least one element.
     */
    private void bindReminderDetails(int itemId, int categoryId,
                                     String itemName,
                                     ReminderViewHolder reminderViewHolder,
                                     ArrayList reminders) {

        String intervalUnit;
        String str = "";

        DismissedAction dismissedAction = (DismissedAction) reminders.get(0);

        Category categoryObj =
                new NoteCategoryDao(activity).getCategoryById(categoryId);
        int intervalId = dismissedAction.getReminder().getReminderIntervalId();
        ReminderInterval reminderIntervalObj =
                new ReminderIntervalDao(activity).findById(intervalId);

        String categoryNameStr = categoryObj.getIconName();
        String intervalNameStr = reminderIntervalObj.getName();

        // A voice-alert flag of 1 picks one pair of icons and any other value picks the other
        // pair; theme then chooses the dark or light icon of the pair.
        if (dismissedAction.getReminder().getReminderVoiceAlert() == 1) {
            if (theme.equals("DARK_MODE_TOOLBAR")) {
                ReminderViewHolder.getVoiceAlertIcon(reminderViewHolder).
                        setImageResource(2131231367);
            } else {
                ReminderViewHolder.getVoiceAlertIcon(reminderViewHolder).
                        setImageResource(2131231362);
            }
        } else {
            if (theme.equals("DARK_MODE_TOOLBAR")) {
                ReminderViewHolder.getVoiceAlertIcon(reminderViewHolder).
                        setImageResource(2131231364);
            } else {
                ReminderViewHolder.getVoiceAlertIcon(reminderViewHolder).
                        setImageResource(2131231363);
            }
        }

        // A category without an icon name falls back to ic_cat_general; otherwise the name is
        // resolved as a mipmap resource.
        if (categoryNameStr != null) {

            ReminderViewHolder.getCategoryImage(reminderViewHolder).
                    setImageResource(resourceHelper.
                            getResourceId(categoryNameStr,"mipmap"));
        } else {
            ReminderViewHolder.getCategoryImage(reminderViewHolder).
                    setImageResource(R.mipmap.ic_cat_general);
        }

        // show reminder interval before showing any remind dates
        ReminderViewHolder.getIntervalText(reminderViewHolder).setText(intervalNameStr);

        // The interval named "On Date" gets its own icon pair, and every other interval shares a
        // second pair.
        if (intervalNameStr.equals("On Date")) {
            if (theme.equals("DARK_MODE_TOOLBAR")) {
                ReminderViewHolder.getIntervalImage(reminderViewHolder).
                        setImageResource(2131231297);
            } else {
                ReminderViewHolder.getIntervalImage(reminderViewHolder).
                        setImageResource(2131231296);
            }
        } else {
            if (theme.equals("DARK_MODE_TOOLBAR")) {
                ReminderViewHolder.getIntervalImage(reminderViewHolder).
                        setImageResource(2131231328);
            } else {
                ReminderViewHolder.getIntervalImage(reminderViewHolder).
                        setImageResource(2131231327);
            }
        }

        if (theme.equals("DARK_MODE_TOOLBAR")) {
            ReminderViewHolder.getAlarmImage(reminderViewHolder).
                    setImageResource(2131230934);
        } else {
            ReminderViewHolder.getAlarmImage(reminderViewHolder).
                    setImageResource(2131230933);
        }

        // The type id picks the wording. Type 1 and the "Every Two Weeks" interval show the
        // interval name, 2 lists weekdays, 3 describes a monthly rule, 4 gives a day, time and
        // count each month, 5 gives the interval count and unit, and any other value leaves the
        // line empty.
        int repeatType = dismissedAction.getReminder().getReminderTypeId();
        int intervalNumber = dismissedAction.getReminder().getReminderIntervalXPeriod();

        if (repeatType == 1 || intervalNameStr.equals("Every Two Weeks")) {
            str = intervalNameStr;
        } else {

            intervalUnit = reminderHelper.getIntervalUnit(intervalNameStr);
            // Runs one DAO lookup per DismissedAction, and only when the interval name alone is
            // not used.
            ArrayList resolvedReminders = resolveNames(reminders);

            if (repeatType == 2) {
                ArrayList weekdayName = reminderHelper.collectWeekdayNumbers(resolvedReminders, activity);
                str = activity.getResources().getString(R.string.xDaysOfWeek) + " " +
                        reminderHelper.buildWeekdayNames(weekdayName, activity);

            } else if (repeatType == 3) {
                String weekDay =
                        reminderHelper.describeMonthlyRule(resolvedReminders, activity);
                str = activity.getResources().getString(R.string.xWeekDaysOfMonth) + " " + weekDay;

            } else if (repeatType == 4) {

                String day = "";
                int monthDayQuantity = 0;
                // Type 4 reads the day of month and 12-hour time from the note's earliest reminder
                // date, not from the first DismissedAction.
                String earliestReminderDateStr =
                        new ReminderDao2(activity).
                                getEarliestReminderDate(itemId);

                monthDayQuantity =
                        reminderHelper.getFirstDay(resolvedReminders);

                day = textFormatter.getDayOfMonth(earliestReminderDateStr);

                String time = textFormatter.toTime12Hour(earliestReminderDateStr);

                str = activity.getResources().
                        getString(R.string.custom_dr_days_in_every_month_text,
                                day, time, monthDayQuantity);

            } else if (repeatType == 5) {

                // The interval count is the reminder's X-period value, paired with the unit
                // derived from the interval name.
                str = activity.getResources().getString(R.string.xInterval,
                        intervalNumber, intervalUnit);

            } else {
                str = "";
            }
        }

        // Replaces the interval name set earlier with the repeat-rule text, which may be empty.
        ReminderViewHolder.getIntervalText(reminderViewHolder).setText(str);
        bindItemSummary(itemId, itemName, reminderViewHolder, reminders);
    }

    /**
     * The tickers read the dismissedIds field on every tick, so after this reset any ticker still
     * posted finds no holder and skips its update.
     */
    private void resetDismissedIds() {
        dismissedIds.clear();
        dismissedIds = new HashMap();
    }

    /**
     * Shows an indeterminate dialog with the given text and registers it with app through
     * setImportDialog.
     */
    private void showProgressDialog(String text) {
        // progress dialog
        progressDialog = new ProgressDialog(activity);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(text);
        app.setImportDialog(progressDialog);
        progressDialog.show();

    }

    /**
     * Posts a runnable that updates the days-to-go text and the status image for note notId once a
     * second, measured against date. It keeps reposting itself until stopTicker removes the
     * handler's callbacks. The row it updates comes from dismissedIds on each tick, not from the
     * holder captured here.
     */
    private void startStatusTicker(final int notId,
                                   final ReminderViewHolder reminderViewHolder,
                                   final String date,
                             String colorCode) {

        refreshTask = new Runnable() {
            @Override
            public void run() {
                int id = notId;
                ReminderViewHolder reminderViewHolder = (ReminderViewHolder) dismissedIds.get(notId);
                // Checked again on every tick, so the text switches from the "before time" wording
                // to the " - " form once date has passed.
                boolean isExpired = textFormatter.isPastDate(date, activity);
                // If no holder is recorded or the holder now shows another note, this tick skips
                // the update but still reschedules itself.
                if (reminderViewHolder != null
                        && id == ReminderViewHolder.getPosition(reminderViewHolder)) {
                    // A past date gets an accent colour (light blue in dark mode, rgb 50,50,250
                    // otherwise) and the text " - " followed by the relative time.
                    if (isExpired) {
                        if (theme.equals("DARK_MODE_TOOLBAR")) {

                            // set status text color
                            ReminderViewHolder.getDaysToGoText(reminderViewHolder).setTextColor(
                                    activity.getResources().getColor(R.color.light_blue_a400_colorAccent));
                        } else {
                            ReminderViewHolder.getDaysToGoText(reminderViewHolder).
                                    setTextColor(Color.rgb(50, 50, 250));
                        }

                        String str = " - "
                                + textFormatter.formatRelativeTime(date, activity);

                        // set days hours to go text
                        ReminderViewHolder.getDaysToGoText(reminderViewHolder).setText(str);

                        // set display image
                        if (theme.equals("DARK_MODE_TOOLBAR")) {

                            // set reminder image
                            ReminderViewHolder.getStatusImage(reminderViewHolder).
                                    setImageResource(2131231017);

                        } else {

                            // set reminder image
                            ReminderViewHolder.getStatusImage(reminderViewHolder).
                                    setImageResource(2131231016);
                        }

                    } else {

                        // A date not yet reached gets yellow_900 text, the comp_before_time
                        // string, a line break and the relative time; the status image is the same
                        // as for a past date.
                        int color = activity.getResources().getColor(R.color.yellow_900);
                        ReminderViewHolder.getDaysToGoText(reminderViewHolder).setTextColor(color);

                        String str = activity.getResources().
                                getString(R.string.comp_before_time) + "\n"
                                + textFormatter.formatRelativeTime(date, activity);

                        // set days hours to go text
                        ReminderViewHolder.getDaysToGoText(reminderViewHolder).setText(str);

                        // set display image
                        if (theme.equals("DARK_MODE_TOOLBAR")) {

                            // set reminder image
                            ReminderViewHolder.getStatusImage(reminderViewHolder).
                                    setImageResource(2131231017);

                        } else {

                            // set reminder image
                            ReminderViewHolder.getStatusImage(reminderViewHolder).
                                    setImageResource(2131231016);
                        }

                    }
                }
                // Reposts even when the update was skipped, so the loop only ends when stopTicker
                // removes the handler's callbacks.
                handler.postDelayed(this, 1000);
            }
        };
        // The first tick comes one second after binding, and the text cleared in bindReminder
        // stays blank until then.
        handler.postDelayed(refreshTask, 1000);
    }

    /**
     * Clears the note-to-holder map, then removes every callback and message on handler, which
     * covers all the tickers and not only refreshTask.
     */
    public void stopTicker() {

        resetDismissedIds();

        // refreshTask could be null
        if (handler != null && refreshTask != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Binds the note at index i of reminders into the holder; an empty list leaves the holder
     * untouched. Each bind queries the DAOs for list items, the voice file, a picture and a
     * drawing.
     */
    public void bindReminder(ReminderViewHolder reminderViewHolder, int i) {

        if (reminders.size() != 0) {

            NoteReminder noteReminder = (NoteReminder) reminders.get(i);
            int noteId = noteReminder.getId();
            String noteName = noteReminder.getTitle();
            String noteDetails = noteReminder.getDetails();
            String reminderDate = noteReminder.getStatus();
            // A starred value of 1 picks one star icon and any other value picks the second.
            int dateRepeated = noteReminder.getStarred();
            int categoryId = noteReminder.getCategoryId();
            // The note id, not i, goes into the holder's position field, because the tickers match
            // holders by note id.
            int position = noteId;

            ReminderViewHolder.setPosition(reminderViewHolder, position);

            linkedItems = new ArrayList();
            linkedItems = new NoteListItemDao(activity).getItemsForNote(noteId);
            VoiceFile voiceFileObj = new VoiceFileDao(activity).findByNoteId(noteId);

            String colorCode = noteReminder.getColor();
            // The note's own DismissedAction list, which hides the field of the same name in this
            // method; it must be non-empty, since element 0 and the last element are both read.
            ArrayList reminders = noteReminder.getReminders();

            boolean isRepeated = ((DismissedAction) reminders.get(0)).getReminder().getReminderTypeId() == 1;

            // The icon images are set before their visibility, and each image follows the theme.
            if (theme.equals("DARK_MODE_TOOLBAR")) {
                ReminderViewHolder.getNotesDetailsIcon(reminderViewHolder).
                        setImageResource(2131231282);
                ReminderViewHolder.getNoteListIcon(reminderViewHolder).
                        setImageResource(2131231352);
                ReminderViewHolder.getAudioIcon(reminderViewHolder).
                        setImageResource(2131230908);
                ReminderViewHolder.getPicIcon(reminderViewHolder).
                        setImageResource(2131230914);
                ReminderViewHolder.getDrawingIcon(reminderViewHolder).setImageResource(2131231021);
                ReminderViewHolder.getShowStatusButton(reminderViewHolder).
                        setImageResource(2131231343);
            } else {
                ReminderViewHolder.getNotesDetailsIcon(reminderViewHolder).
                        setImageResource(2131231281);
                ReminderViewHolder.getNoteListIcon(reminderViewHolder).
                        setImageResource(2131231351);
                ReminderViewHolder.getAudioIcon(reminderViewHolder).
                        setImageResource(2131230907);
                ReminderViewHolder.getPicIcon(reminderViewHolder).
                        setImageResource(2131230913);
                ReminderViewHolder.getDrawingIcon(reminderViewHolder).
                        setImageResource(2131231020);
                ReminderViewHolder.getShowStatusButton(reminderViewHolder).
                        setImageResource(2131231342);
            }

            // A note without a colour gets black_note in dark mode and white_note otherwise, so a
            // recycled row never keeps another note's background.
            if (colorCode != null) {
                imageLoader.applyNoteBackground(
                        activity,
                        ReminderViewHolder.getMotionLayout(reminderViewHolder),
                        colorCode
                );
            } else {
                if (theme.equals("DARK_MODE_TOOLBAR")) {
                    colorCode = "black_note";
                } else {
                    colorCode = "white_note";
                }
                imageLoader.applyNoteBackground(
                        activity,
                        ReminderViewHolder.getMotionLayout(reminderViewHolder),
                        colorCode
                );

            }

            // The title view is hidden when the title is null or empty.
            if (noteName != null && !noteName.equals("")) {

                ReminderViewHolder.getReminderNameText(reminderViewHolder).setVisibility(View.VISIBLE);
                ReminderViewHolder.getReminderNameText(reminderViewHolder).setText(noteName);
            } else {
                ReminderViewHolder.getReminderNameText(reminderViewHolder).setVisibility(View.GONE);
            }

            // get preferences
            preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());

            // Details made only of whitespace count as empty and hide the details icon.
            if (noteDetails != null && !noteDetails.trim().equals("")) {
                ReminderViewHolder.getNotesDetailsIcon(reminderViewHolder).setVisibility(View.VISIBLE);
            } else {
                ReminderViewHolder.getNotesDetailsIcon(reminderViewHolder).setVisibility(View.GONE);
            }

            // The list icon, voice icon, picture icon and drawing icon are each shown only when
            // their DAO returns something for this note.
            if (linkedItems.size() > 0) {
                ReminderViewHolder.getNoteListIcon(reminderViewHolder).setVisibility(View.VISIBLE);
            } else {
                ReminderViewHolder.getNoteListIcon(reminderViewHolder).setVisibility(View.GONE);
            }

            if (voiceFileObj != null) {
                ReminderViewHolder.getAudioIcon(reminderViewHolder).setVisibility(View.VISIBLE);
            } else {
                ReminderViewHolder.getAudioIcon(reminderViewHolder).setVisibility(View.GONE);
            }

            // The star is always visible; only its image changes.
            ReminderViewHolder.getStarIcon(reminderViewHolder).setVisibility(View.VISIBLE);
            if (dateRepeated == 1) {
                ReminderViewHolder.getStarIcon(reminderViewHolder).
                        setImageResource(2131231285);
            } else {
                ReminderViewHolder.getStarIcon(reminderViewHolder).
                        setImageResource(2131231284);
            }

            if (new PicDao(activity)
                    .getPicByNote(noteId) != null) {
                ReminderViewHolder.getPicIcon(reminderViewHolder).setVisibility(View.VISIBLE);
            } else {
                ReminderViewHolder.getPicIcon(reminderViewHolder).setVisibility(View.GONE);
            }

            if (new DrawingDao(activity)
                    .getDrawingByNoteId(noteId) != null) {
                ReminderViewHolder.getDrawingIcon(reminderViewHolder).setVisibility(View.VISIBLE);
            } else {
                ReminderViewHolder.getDrawingIcon(reminderViewHolder).setVisibility(View.GONE);
            }

            bindReminderDetails(
                    noteId,
                    categoryId,
                    noteName,
                    reminderViewHolder,
                    reminders);

            // Clears the countdown so a recycled row does not show the previous note's text until
            // the next tick.
            ReminderViewHolder.getDaysToGoText(reminderViewHolder).setText("");

            // start the status ticker only once per note
            if (dismissedIds.get(noteId) == null) {

                // The ticker counts against the last DismissedAction's date, while the summary
                // lists the first ones; for [A, B, C] it counts toward C. When a holder moves from
                // note 7 to note 9, the map keeps both ids pointing at it, but its position is now
                // 9, so note 7's ticker skips.
                startStatusTicker(
                        noteId,
                        reminderViewHolder,
                        ((DismissedAction) reminders.
                                get(reminders.size() - 1)).getRemDateTime(),
                        "Dismissed");
            }
            // record the holder now showing this note
            dismissedIds.put(noteId, reminderViewHolder);

            // Opens NoteViewFragment for this note in content_frame after resetting the navigation
            // colours.
            reminderViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    reminderHelper.resetNavItemColors(activity);

                    fragmentManager = activity.getFragmentManager();
                    Bundle args = new Bundle();
                    args.putInt("noteId", noteId);
                    NoteViewFragment fragment = new NoteViewFragment();
                    fragment.setArguments(args);
                    // Pops every back-stack entry first, so after the commit the stack holds only
                    // this note's entry.
                    if (fragmentManager.getBackStackEntryCount() > 0) {
                        fragmentManager.popBackStackImmediate(null,
                                FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                    fragmentManager.beginTransaction().
                            replace(R.id.content_frame, fragment).
                            addToBackStack(null).commit();
                }
            });

        }
    }

    /**
     * Inflates itemLayoutId without attaching it, because the RecyclerView adds the row view
     * itself.
     */
    @Override
    public ReminderViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // create a new view
        View itemLayoutView = LayoutInflater.from(viewGroup.getContext()).
                inflate(itemLayoutId, viewGroup, false);

        // create ViewHolder
        ReminderViewHolder viewHolder = new ReminderViewHolder(itemLayoutView);
        return viewHolder;
    }

    /**
     * Stops every ticker before the swap, so no ticker keeps updating holders of the old list;
     * both fields then point at the same new list.
     */
    public void updateList(ArrayList newList) {

        stopTicker();

        reminders = newList;
        allReminders = newList;
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // A null list, which a null filter result can leave, counts as zero rows.
        return (reminders != null) ? reminders.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so it changes whenever the list order changes.
        return (long) position;
    }

    @Override
    public Filter getFilter() {

        // Android runs performFiltering on a worker thread and publishResults on the UI thread.
        // Matching is a case-insensitive substring test, using the default locale, on the title,
        // the details, the category name and the interval name of each note.
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence searchString) {

                FilterResults filterResults = new FilterResults();

                ArrayList filteredReminders = new ArrayList();

                // Before updateList has run, allReminders is empty, so the list given to the
                // constructor becomes the base for filtering.
                if (allReminders.size() == 0) {
                    allReminders = reminders;
                }

                // A null search string leaves values null, so publishResults sets reminders to
                // null and getItemCount returns 0.
                if (searchString != null) {
                    if (!(allReminders == null) && allReminders.size() > 0) {
                        for (Object r : allReminders) {
                            NoteReminder reminderS = (NoteReminder) r;
                            int categoryId = reminderS.getCategoryId();
                            // Each note costs a category lookup and an interval lookup on every
                            // filter pass.
                            Category categoryObj = new
                                    NoteCategoryDao(activity).
                                    getCategoryById(categoryId);
                            DismissedAction dismissedAction = (DismissedAction) reminderS.getReminders().get(0);

                            int intervalId = dismissedAction.getReminder().getReminderIntervalId();
                            ReminderInterval reminderIntervalObj =
                                    new ReminderIntervalDao(activity).findById(intervalId);
                            // An empty search string is contained in any category name, so every
                            // note matches and the full list comes back.
                            if (

                                    (reminderS.getTitle() != null && reminderS.getTitle().toLowerCase(Locale.getDefault()).
                                            contains(searchString.toString().
                                                    toLowerCase(Locale.getDefault()))) ||

                                            (reminderS.getDetails() != null && reminderS.getDetails().toLowerCase(Locale.getDefault()).
                                                    contains(searchString.toString().
                                                            toLowerCase(Locale.getDefault()))) ||

                                            categoryObj.getName().toLowerCase(Locale.getDefault()).
                                                    contains(searchString.toString().
                                                            toLowerCase(Locale.getDefault())) ||

                                            reminderIntervalObj.getName().toLowerCase(Locale.getDefault()).
                                                    contains(searchString.toString().
                                                            toLowerCase(Locale.getDefault()))

                                    ) {
                                filteredReminders.add(reminderS);
                            }
                        }
                    }
                    filterResults.values = filteredReminders;
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence searchString, FilterResults filterResults) {

                // Stopping the tickers here also clears dismissedIds, so the rebinds that follow
                // start a fresh ticker for each note shown.
                stopTicker();

                reminders = (ArrayList) filterResults.values;
                // Tickers were stopped above, and rebinding starts them again for
                // the filtered notes.
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder v, int i) {

        // The cast holds because onCreateViewHolder creates only ReminderViewHolder instances.
        bindReminder((ReminderViewHolder) v, i);

    }

}
