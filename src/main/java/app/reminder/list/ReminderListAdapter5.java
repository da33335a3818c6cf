/*
 * Binds a list of notes to RecyclerView rows; each note carries one or more reminders, and the
 * first reminder supplies the status, interval and type that shape the row. bindRow loads related
 * records through the DAOs, fills the holder and posts a one-second runnable per note that keeps
 * the relative time to the earliest next reminder current. timerTasks and handler track these
 * runnables, and stopTimers runs before the shown list or the screen content changes. Row buttons
 * and the popup menu write through the DAOs or AppHelper, then replace the content_frame fragment
 * so the list is rebuilt.
 */
package app.reminder.list;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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

import app.archived.ArchivedFragment;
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
import app.deleted.DeletedNotesFragment;
import app.helper.AppHelper;
import app.helper.DateFormatter;
import app.helper.DeviceHelper;
import app.helper.SwipeDeleteCallback;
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
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class ReminderListAdapter5 extends RecyclerView.Adapter implements Filterable, SwipeDeleteCallback.SwipeAdapter {
    /**
     * Set to true by the skip choice in promptEraseOldStatus just before the status button is
     * clicked again; nothing in this class sets it back to false.
     */
    boolean skipStatusReport=false;
    // Drives the per-row status refresh
    private Handler handler=new Handler();
     /**
      * Assigned in bindRow before bindReminderRow runs; the snooze text there reads
      * prefCustomSnoozeInterval from it, so it stays null until the first row has been bound.
      */
     SharedPreferences prefs;
     /**
      * Replaced with a new Bundle by the menu and navigation helpers; only openArchived and
      * openDeleted put a value in it and pass it to a fragment.
      */
     Bundle args;
     /**
      * Reassigned from the activity before each fragment transaction, including by
      * MarkCompletedConfirmListener.
      */
     FragmentManager fragmentManager;
     DeviceHelper resourceLookup;
    private Activity activity;
    /**
     * The list being shown; getItemCount, bindRow, moveItem and archiveNote work on it. Each
     * element is a Note whose getReminders() list must hold at least one Reminder2, since get(0)
     * is read in many places.
     */
    private ArrayList reminders = new ArrayList<>();
    /**
     * Filter source. It stays empty until the first search copies the reference of reminders into
     * it or updateReminders sets it; from then on filtering reads from it while reminders holds
     * the result.
     */
    private ArrayList allReminders = new ArrayList<>();
    /**
     * The runnable most recently built by startStatusTimer. bindRow stores it in timerTasks right
     * after that call, and stopTimers clears the handler only once this is non-null.
     */
    private Runnable refreshRunnable;
     /**
      * Shared across rows: bindRow replaces checklistItems with the current note's items each time
      * it binds.
      */
     ArrayList statusRecords,checklistItems;
     /**
      * Row layout resource inflated by onCreateViewHolder; ReminderViewHolder expects it to
      * contain every view id it looks up.
      */
     int layoutId;
     /**
      * Keyed by noteId. An entry holds that note's posted refresh runnable, which a rebind
      * removes before starting a new one, so a note never has two.
      */
     HashMap timerTasks;
     /**
      * Reused across rows for the decoded drawing; bindRow resets it to null before overlaying, so
      * a failed overlay does not show the previous row's drawing.
      */
     Bitmap noteBitmap;
     RemindNoteApp app;
     /**
      * Toolbar type read once in the constructor; each DARK_MODE_TOOLBAR comparison in this class
      * chooses between two images, colors or background names from it.
      */
     String themeMode;
     ThemeHelper backgroundHelper;
     /**
      * Created by showProgressDialog and handed to the app through setImportDialog.
      */
     ProgressDialog progressDialog;
     /**
      * Dismissed by the clear-status confirmation when it holds a dialog that is showing; nothing
      * in this class assigns it.
      */
     AlertDialog dialog;
     Handler uiHandler=new Handler();
    /**
     * Checklist row views currently attached to a holder: bindRow adds the first three rows it
     * attaches to a holder and removes that holder's old children before clearing its layout.
     */
    ArrayList rowViews=new ArrayList();
     AppHelper actions;
     /**
      * Both are overwritten for each checklist row inflated in bindRow, so afterwards they point
      * at the last row built; the check listener works through buttonView instead.
      */
     TextView noteNameView;
     CheckBox selectCheckBox;

    private DateFormatter dateHelper;

    /**
     * Builds the helpers from the activity and reads the toolbar type from app. The passed list is
     * held by reference, and allReminders stays empty until a search or updateReminders fills it.
     */
    public ReminderListAdapter5(Activity act, int layoutId, ArrayList reminders, RemindNoteApp app) {
        activity = act;
        this.layoutId=layoutId;
        this.reminders = reminders;
        dateHelper = new DateFormatter(act);
        backgroundHelper = new ThemeHelper(act);
        actions=new AppHelper(act);
        this.app = app;
        resourceLookup =new DeviceHelper(act);
        timerTasks=new HashMap();
        themeMode=app.getToolbarType();
    }

    /**
     * Package-level accessors let MarkCompletedClickListener, MarkCompletedConfirmListener and
     * other classes in this package reach private members; getActivity and getDateHelper return
     * fields, and the other helpers call the private methods.
     */
    static Activity getActivity(ReminderListAdapter5 adapter) {
        return adapter.activity;
    }

    static DateFormatter getDateHelper(ReminderListAdapter5 adapter) {
        return adapter.dateHelper;
    }

    static void showEraseOldPrompt(ReminderListAdapter5 adapter, int noteId, ReminderViewHolder holder, String cutoffDate, int olderCount) {
        adapter.promptEraseOldStatus(noteId, holder, cutoffDate, olderCount);
    }

    static void showProgress(ReminderListAdapter5 adapter, String message) {
        adapter.showProgressDialog(message);
    }

    static void openScheduledList(ReminderListAdapter5 adapter) {
        adapter.openScheduled();
    }

    /**
     * Looks up every view of the row layout once, when the holder is created, so binding only has
     * to set values and visibility.
     */
    public static class ReminderViewHolder extends RecyclerView.ViewHolder {
        // Fields for list item
        private RelativeLayout headerLayout;
        private RelativeLayout remAndButtonsLayout;
        private LinearLayout reminderInfoLayout;
        private LinearLayout mainLayout;
        private TextView idText;
        private TextView nameText;
        private TextView dateText;
        private TextView intervalText;
        private TextView validTillText;
        private TextView detailsText;
        private TextView statusText;
        private TextView daysToGoText;
        private ImageButton starButton;
        private ImageButton greetButton;
        private ImageButton selectActionButton;
        private ImageButton showStatusButton;
        private ImageButton clearStatusButton;
        private ImageButton markCompletedButton;
        private ImageView catImage;
        private ImageView alarmImage;
        private ImageView audioImage;
        private ImageView odStatusImage;
        private ImageView intervalImage;
        private ImageView voiceAlertImage;
        private ImageView hintRetrievedImage;
        private ImageView drawingImage;
        private RelativeLayout voiceFileLayout;
        private TextView voiceInfoText;
        private LinearLayout noteListRowsLayout;
        private TextView extraInfoText;
        /**
         * Holds the noteId of the note last bound into this holder, not an adapter position; the
         * status runnable compares against it to tell whether the holder still shows its note.
         */
        private int position;

        public ReminderViewHolder(View itemView) {
            super(itemView);
            headerLayout = (RelativeLayout) itemView.findViewById(R.id.rlItemHeader);
            remAndButtonsLayout = (RelativeLayout) itemView.findViewById(R.id.rlRemAndButtons);
            reminderInfoLayout = (LinearLayout) itemView.findViewById(R.id.llReminderInfo);
            mainLayout = (LinearLayout) itemView.findViewById(R.id.llMain);
            idText = (TextView) itemView.findViewById(R.id.tvReminderId);
            nameText = (TextView) itemView.findViewById(R.id.tvReminderName);
            dateText = (TextView) itemView.findViewById(R.id.tvRemindDate);
            intervalText = (TextView) itemView.findViewById(R.id.tvInterval);
            validTillText = (TextView) itemView.findViewById(R.id.tvValidTill);
            detailsText = (TextView) itemView.findViewById(R.id.tvReminderDetails);
            statusText = (TextView) itemView.findViewById(R.id.tvReminderStatus);
            starButton=(ImageButton)itemView.findViewById(R.id.ibStar);
            greetButton=(ImageButton)itemView.findViewById(R.id.ibGreet);
            selectActionButton = (ImageButton) itemView.findViewById(R.id.ibSelectAction);
            showStatusButton=(ImageButton)itemView.findViewById(R.id.ibShowStatusReport);
            clearStatusButton=(ImageButton)itemView.findViewById(R.id.ibClearStatusReport);
            markCompletedButton=(ImageButton)itemView.findViewById(R.id.ibMarkCompleted);
            catImage=(ImageView)itemView.findViewById(R.id.ivCatImage);
            hintRetrievedImage=(ImageView) itemView.findViewById(R.id.ivReminderHintRetrieved);
            drawingImage=(ImageView) itemView.findViewById(R.id.ivDrawingImage);
            voiceFileLayout = (RelativeLayout) itemView.findViewById(R.id.rlVoiceFileDetails);
            audioImage=(ImageView)itemView.findViewById(R.id.ivAudio);
            voiceInfoText=(TextView)itemView.findViewById(R.id.tvVoiceInfo);
            odStatusImage=(ImageView)itemView.findViewById(R.id.ivOdCompSchRedBlueGreen);
            intervalImage=(ImageView)itemView.findViewById(R.id.ivIntervalImage);
            voiceAlertImage=(ImageView)itemView.findViewById(R.id.ivVoiceAlert);
            alarmImage=(ImageView)itemView.findViewById(R.id.ivAlarmImage);
            daysToGoText=(TextView)itemView.findViewById(R.id.tvDaysHoursToGo);
            extraInfoText=(TextView)itemView.findViewById(R.id.tvExtraInfo);
            noteListRowsLayout=(LinearLayout)itemView.findViewById(R.id.notelistitem_rows_layout);
        }
    }

    /**
     * Asks whether to erase status records older than cutoffDate, with olderCount filling the
     * message. Both choices close the dialog and click the holder's status button again, so the
     * status flow restarts once the user has decided.
     */
    private void promptEraseOldStatus(final int noteId, final ReminderViewHolder holder, final String cutoffDate, int olderCount) {
        String message = activity.getResources().getString(R.string.erase_rem_status_7days_older, olderCount);
        AlertDialog alert = new AlertDialog.Builder(activity)
                .setTitle(R.string.alert)
                .setMessage(message)
                .setPositiveButton(R.string.proceed_delete, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Erasure runs before the repeated click, so it has finished by the time
                        // the status button's listener runs again.
                        actions.eraseReminder(getActivity(ReminderListAdapter5.this), noteId, cutoffDate);
                        dialog.dismiss();
                        holder.showStatusButton.performClick();
                    }
                })
                .setNegativeButton(R.string.skip_delete_show_list, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        // Set before performClick, so the flag already holds true while the status
                        // button's listener runs.
                        skipStatusReport = true;
                        holder.showStatusButton.performClick();
                    }
                })
                .create();
        alert.show();
        // Styling comes after show(); an AlertDialog's buttons only exist once it has been shown.
        actions.styleDialog(alert, activity, true);
    }

    /**
     * Builds the popup for a row's action button. Item visibility follows noteStatus, and the copy
     * check uses the first reminder's status read when the menu is built, not when an item is
     * clicked.
     */
    private void showContextMenu(final View v, final int noteId, final String noteStatus, final ArrayList reminders) {
        //Display menu options for each list item
        PopupMenu popup = new PopupMenu(activity, v);
        popup.getMenuInflater().inflate(R.menu.context_menu, popup.getMenu());
        // The app field is replaced with the application context before the popup is registered
        // with it.
        app = (RemindNoteApp) this.activity.getApplicationContext();
        app.setOptionsMenu(popup);
        args = new Bundle();
        int intervalId=((Reminder2) reminders.get(0)).getReminderIntervalId();
        ReminderInterval intervalEntity=new ReminderIntervalDao(activity).findById(intervalId);
        intervalEntity.getName();
        final String status = ((Reminder2) reminders.get(0)).getReminderStatus();

        configureMenuItems(popup, noteStatus);
        // what to do on menu item click
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Each action writes through a DAO or AppHelper and then, where the list changed,
                // replaces content_frame so the list is reloaded.
                switch (item.getItemId()) {
                    //Moves reminder to Recycle Bin
                    case R.id.delete: {
                        // After completeReminders, the first reminder's status in the in-memory
                        // list decides the screen: an Active note that is Completed or
                        // ValidityOver opens that screen, otherwise the screen matching noteStatus
                        // is reopened. A noteStatus other than Active, Archived or Deleted reopens
                        // nothing.
                        new ReminderDao2(activity).completeReminders(noteId,reminders);
                        String deletedMsg=getActivity(ReminderListAdapter5.this).getString(R.string.del_rem_7_days_message);
                        actions.showTimedToast(getActivity(ReminderListAdapter5.this),deletedMsg,4000);
                        if(  ((Reminder2) reminders.get(0)).getReminderStatus().equals("Completed") && (noteStatus.equals("Active"))   )
                        {
                            stopTimers();
                            actions.setNavCheckedItem(getActivity(ReminderListAdapter5.this),R.id.nav_completed);
                            CompletedRemindersFragment completedFragment = new CompletedRemindersFragment();
                            fragmentManager =getActivity(ReminderListAdapter5.this).getFragmentManager();
                            fragmentManager.beginTransaction().replace(R.id.content_frame, completedFragment).commit();
                        }
                        else if( ((Reminder2) reminders.get(0)).getReminderStatus().equals("ValidityOver") && (noteStatus.equals("Active"))   )
                        {
                            stopTimers();
                            actions.setNavCheckedItem(getActivity(ReminderListAdapter5.this),R.id.nav_overdue);
                            OverdueReminderFragment overdueFragment = new OverdueReminderFragment();
                            fragmentManager =getActivity(ReminderListAdapter5.this).getFragmentManager();
                            fragmentManager.beginTransaction().replace(R.id.content_frame, overdueFragment).commit();
                        }
                        else if(noteStatus.equals("Active"))
                            openScheduled();
                        else if(noteStatus.equals("Archived"))
                            openArchived();
                        else if(noteStatus.equals("Deleted"))
                            openDeleted();
                        break;
                    }

                    //Opens Reminder Edit window
                    case R.id.edit:
                        // This local Bundle shadows the args field. Unlike the other replacements
                        // here, the edit screen is added to the back stack, so Back returns to the
                        // list.
                        Bundle args = new Bundle();
                        args.putInt("noteId", noteId);
                        stopTimers();
                        Fragment fragment = new NoteEditFragment();
                        fragment.setArguments(args);
                        fragmentManager =getActivity(ReminderListAdapter5.this).getFragmentManager();
                         fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                        break;

                    //Permanently erases the note
                    case R.id.erase:
                        // Erase asks first; only OK permanently deletes the note through NoteDao,
                        // then stops the timers, opens the deleted list and shows a four-second
                        // toast.
                        AlertDialog dialog= new AlertDialog.Builder(getActivity(ReminderListAdapter5.this))
                                .setTitle(R.string.erase_note)
                                .setMessage(R.string.alert_quest)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        stopTimers();
                                        new NoteDao(getActivity(ReminderListAdapter5.this)).deleteNote(noteId);
                                        openDeleted();
                                        String erased=getActivity(ReminderListAdapter5.this).getString(R.string.rem_perm_del);
                                        actions.showTimedToast(getActivity(ReminderListAdapter5.this),erased,4000);
                                    }
                                })
                                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();
                                    }
                                })
                                .create();

                        dialog.show();
                        actions.styleDialog(dialog,getActivity(ReminderListAdapter5.this),true);
                        break;

                    //Copies the selected note
                    case R.id.make_copy:
                        // Copying requires a reminder date to be after now and the first
                        // reminder's status not to be Completed.
                        boolean canCopy=false;
                        // Example: two reminders, one due yesterday and one tomorrow, with a first
                        // status of Scheduled; the second makes canCopy true. If the first status
                        // is Completed, every term is false, so no copy is made whatever the dates
                        // are.
                        for(int i = 0; i < reminders.size(); i++)
                        {
                            String nextRemDateTime=((Reminder2) reminders.get(i)).getNextReminderDateTime();
                            int intId=((Reminder2) reminders.get(i)).getReminderIntervalId();
                            Date nextRemDate=dateHelper.parseDateTime(nextRemDateTime);
                            Calendar nextRemCal=Calendar.getInstance();
                            nextRemCal.setTime(nextRemDate);
                            ReminderInterval intEntity=new ReminderIntervalDao(getActivity(ReminderListAdapter5.this)).findById(intId);
                            intEntity.getName();
                            Calendar currentCal=Calendar.getInstance();
                            canCopy=canCopy || (nextRemCal.after(currentCal) && (!status.equals("Completed")));
                        }
                        // The toast and the screen to reopen follow noteStatus; a note outside the
                        // three statuses is still copied, but with no toast and no navigation.
                        if(canCopy) {
                            actions.duplicateNote(getActivity(ReminderListAdapter5.this),noteId);
                            if (noteStatus.equals("Active")) {
                                String copied = getActivity(ReminderListAdapter5.this).getString(R.string.rem_copied);
                                actions.showTimedToast(getActivity(ReminderListAdapter5.this), copied, 3000);
                                openScheduled();
                            } else if (noteStatus.equals("Archived")) {
                                String copied = getActivity(ReminderListAdapter5.this).getString(R.string.archived_rem_copied);
                                actions.showTimedToast(getActivity(ReminderListAdapter5.this), copied, 3000);
                                openArchived();
                            } else if (noteStatus.equals("Deleted")) {
                                String copied = getActivity(ReminderListAdapter5.this).getString(R.string.deleted_rem_copied);
                                actions.showTimedToast(getActivity(ReminderListAdapter5.this), copied, 3000);
                                openDeleted();
                            }
                        }
                        else{
                            String cantcopy=getActivity(ReminderListAdapter5.this).getString(R.string.completed_cant_copy);
                            actions.showTimedToast(getActivity(ReminderListAdapter5.this),cantcopy,4000);
                        }
                        break;

                    //Returns reminder from RecycleBin
                    case R.id.restore_note:
                        // Restore reuses canCopy with a different test: it becomes true if any
                        // reminder's next date is after now or its interval name is not On Date. A
                        // repeating reminder therefore always qualifies, and an all On Date note
                        // qualifies only while one date is still ahead.
                        canCopy=false;
                        for(int i = 0; i < reminders.size(); i++)
                        {
                            String nextRemDateTime=((Reminder2) reminders.get(i)).getNextReminderDateTime();
                            int intId=((Reminder2) reminders.get(i)).getReminderIntervalId();
                            Date nextRemDate=dateHelper.parseDateTime(nextRemDateTime);
                            Calendar nextRemCal=Calendar.getInstance();
                            nextRemCal.setTime(nextRemDate);

                             ReminderInterval intEntity=new ReminderIntervalDao(getActivity(ReminderListAdapter5.this)).findById(intId);
                            String intervalName = intEntity.getName();
                            Calendar currentCal=Calendar.getInstance();
                            canCopy=canCopy || (nextRemCal.after(currentCal) || (!intervalName.equals("On Date")));
                        }
                        if(canCopy) {
                            // When reschedule returns false, the deleted list is not reopened and
                            // the till-date toast is shown instead.
                            boolean restored=new ReminderDao2(getActivity(ReminderListAdapter5.this)).reschedule(noteId,reminders);
                            if (restored) {
                                openDeleted();
                                String deletedMsg = getActivity(ReminderListAdapter5.this).getString(R.string.valid_restored);
                                actions.showTimedToast(getActivity(ReminderListAdapter5.this), deletedMsg, 3000);
                            }
                            else{
                                String deletedMsg = getActivity(ReminderListAdapter5.this).getString(R.string.till_date_surpass_restore);
                                actions.showTimedToast(getActivity(ReminderListAdapter5.this), deletedMsg, 4000);
                            }
                        }
                        else{
                            String cantrestore=getActivity(ReminderListAdapter5.this).getString(R.string.cant_restore);
                            actions.showTimedToast(getActivity(ReminderListAdapter5.this),cantrestore,4000);
                        }
                        break;

                    //Removes reminder from Archived list
                    case R.id.unarchive:
                        // Same eligibility test as restore; a true result from rescheduleAndMark
                        // stops the timers and reopens the archived list, while false leaves the
                        // screen as it is and shows a toast.
                        canCopy=false;
                        for(int i = 0; i < reminders.size(); i++)
                        {
                            String nextRemDateTime=((Reminder2) reminders.get(i)).getNextReminderDateTime();
                            int intId=((Reminder2) reminders.get(i)).getReminderIntervalId();
                            Date nextRemDate=dateHelper.parseDateTime(nextRemDateTime);
                            Calendar nextRemCal=Calendar.getInstance();
                            nextRemCal.setTime(nextRemDate);

                            ReminderInterval intEntity=new ReminderIntervalDao(getActivity(ReminderListAdapter5.this)).findById(intId);
                            String intervalName = intEntity.getName();
                            Calendar currentCal=Calendar.getInstance();
                            canCopy=canCopy || (nextRemCal.after(currentCal) || (!intervalName.equals("On Date")));
                        }
                        if(canCopy) {
                            boolean unarchived=new ReminderDao2(getActivity(ReminderListAdapter5.this)).rescheduleAndMark(noteId,reminders);
                            if (unarchived) {
                                stopTimers();
                                openArchived();
                                String deletedMsg = getActivity(ReminderListAdapter5.this).getString(R.string.valid_unarchived);
                                actions.showTimedToast(getActivity(ReminderListAdapter5.this), deletedMsg, 3000);
                            }
                            else{
                                String deletedMsg = getActivity(ReminderListAdapter5.this).getString(R.string.till_date_surpass_unarchive);
                                actions.showTimedToast(getActivity(ReminderListAdapter5.this), deletedMsg, 4000);
                            }
                        }
                        else{
                            String cantUnarchive=getActivity(ReminderListAdapter5.this).getString(R.string.cant_unarchive);
                            actions.showTimedToast(getActivity(ReminderListAdapter5.this),cantUnarchive,4000);
                        }
                        break;

                }
                // Returning false reports the click as not consumed; each handled case has already
                // done its work by this point.
                return false;
            }
        });
        popup.show();
    }

    /**
     * Accessors used by the filter; performFiltering runs on a worker thread, while bindRow reads
     * the same fields on the UI thread.
     */
    private ArrayList getReminders() {
        return reminders;
    }

    private ArrayList getAllReminders() {
        return allReminders;
    }

    private void setReminders(ArrayList filteredList) {
        reminders = filteredList;
    }

    private void setAllReminders(ArrayList filteredList) {
        allReminders = filteredList;
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call. Matching is a case-insensitive substring test in the
        // default locale against title, details, category name and the first reminder's interval
        // name; for example, the query bir keeps a note in category Birthday.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();
                ArrayList<Note> filteredList = new ArrayList<>();
                if(getAllReminders().size()==0)//keep the full list on the first search
                    setAllReminders(getReminders());
                // A null query leaves filterResults.values null; publishResults installs that as
                // reminders, so getItemCount then returns 0.
                if(charSequence != null) {
                    // An empty source produces an empty result, which clears the list on screen.
                    if (getAllReminders() != null && getAllReminders().size() > 0) {
                        // Each note costs two DAO lookups here, one for its category and one for
                        // its interval, all on the filtering thread.
                        for (Note reminder : (ArrayList<Note>) getAllReminders()) {
                            int catId=reminder.getCategoryId();
                            Category category=new NoteCategoryDao(getActivity(ReminderListAdapter5.this)).getCategoryById(catId);
                            int intervalId=((Reminder2) reminder.getReminders().get(0)).getReminderIntervalId();
                            ReminderInterval intervalEntity= new ReminderIntervalDao(getActivity(ReminderListAdapter5.this)).findById(intervalId);
                            String remName = reminder.getTitle();
                            String remDetails = reminder.getDetails();
                            if ((remName != null && remName.toLowerCase(Locale.getDefault()).contains(charSequence.toString().toLowerCase(Locale.getDefault()))) ||
                                    (remDetails != null && remDetails.toLowerCase(Locale.getDefault()).contains(charSequence.toString().toLowerCase(Locale.getDefault()))) ||
                                    (category.getName().toLowerCase(Locale.getDefault()).contains(charSequence.toString().toLowerCase(Locale.getDefault()))) ||
                                    (intervalEntity.getName().toLowerCase(Locale.getDefault()).contains(charSequence.toString().toLowerCase(Locale.getDefault())))) {
                                filteredList.add(reminder);

                            }
                        }
                    }
                    filterResults.values = filteredList;
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults)
            {
                // publishResults runs on the UI thread, so the list is swapped and redrawn there.
                // Stops the row refresh runnables before the shown list changes.
                stopTimers();
                setReminders((ArrayList) filterResults.values);
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Stops the row runnables first so they no longer update this adapter's holders once the
     * screen changes. It then passes ArchivedRem as noteStatusType, checks the archived nav item
     * and replaces content_frame without a back stack entry.
     */
    private void openArchived()
    {
        stopTimers();
         args = new Bundle();
        Fragment archivedFragment = new ArchivedFragment();
        args.putString("noteStatusType", "ArchivedRem");
        archivedFragment.setArguments(args);
        actions.setNavCheckedItem(getActivity(ReminderListAdapter5.this),R.id.nav_archived);
        fragmentManager = getActivity(ReminderListAdapter5.this).getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.content_frame, archivedFragment).commit();
    }

    /**
     * Same steps as openArchived, using DeletedRem and the deleted nav item.
     */
    private void openDeleted()
    {
        stopTimers();
         args = new Bundle();
        Fragment deletedFragment =new DeletedNotesFragment();
        args.putString("noteStatusType", "DeletedRem");
        deletedFragment.setArguments(args);
        actions.setNavCheckedItem(getActivity(ReminderListAdapter5.this),R.id.nav_deleted);
        fragmentManager = getActivity(ReminderListAdapter5.this).getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.content_frame, deletedFragment).commit();
    }

    /**
     * Opens a fresh ReminderListFragment; args is reset here but is not passed to it.
     */
    private void openScheduled()
    {
        stopTimers();
        args = new Bundle();
        actions.setNavCheckedItem(getActivity(ReminderListAdapter5.this),R.id.nav_scheduled);
        final Fragment remListFragment = new ReminderListFragment();
        fragmentManager = getActivity(ReminderListAdapter5.this).getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.content_frame, remListFragment).commit();
    }

    /**
     * Fills the reminder part of a row from the first reminder, reloaded by id, plus the note's
     * category and that reminder's interval. A customRem of 1, or an Every Two Weeks interval,
     * goes to bindSingleScheduleRow; any other value lists every reminder's next date and
     * describes the schedule for types 2 to 5. Advance-reminder text is added last.
     */
    private void bindReminderRow(final int noteId, final int nCatId, final String noteStatus, ReminderViewHolder holder, final ArrayList reminders, int customRem) {
        //can be multiple reminders for custom
       Reminder2 reminder = (Reminder2)reminders.get(0);
       // The refresh from the database runs before any field is read, so the row shows the values it leaves.
       reminder = new ReminderDao2(activity).findById(reminder.getReminderId());
        int intervalCount =reminder.getReminderIntervalXPeriod();
        Category category = new NoteCategoryDao(activity).getCategoryById(nCatId);

        int intervalId=reminder.getReminderIntervalId();
        ReminderInterval intervalEntity=new ReminderIntervalDao(activity).findById(intervalId);

        String categoryName=category.getName();
        String categoryImage=category.getIconName();
        String intervalName=intervalEntity.getName();

        String reminderStatus=reminder.getReminderStatus();
        String dateTime = reminder.getReminderDateTime();
        String validTill =reminder.getReminderMeTill();
        String reminderDate =reminder.getNextReminderDateTime();
        String snoozedUntil =reminder.getSnoozedDateTime();
        int imStar =reminder.getReminderVoiceAlert();

         // Each themed image in this method picks one of two resources depending on whether
         // themeMode is DARK_MODE_TOOLBAR.
         if(themeMode.equals("DARK_MODE_TOOLBAR"))
             holder.markCompletedButton.setImageResource(2131231002);
         else
             holder.markCompletedButton.setImageResource(2131231001);

        // The first image pair applies only when getReminderVoiceAlert is exactly 1; any other
        // value takes the second pair.
        if(imStar==1)
        {
            if(themeMode.equals("DARK_MODE_TOOLBAR"))
                holder.voiceAlertImage.setImageResource(2131231367);
            else
                holder.voiceAlertImage.setImageResource(2131231362);
        }
        else {
            if(themeMode.equals("DARK_MODE_TOOLBAR"))
                holder.voiceAlertImage.setImageResource(2131231364);
            else
                holder.voiceAlertImage.setImageResource(2131231363);
        }

        // Completed and ValidityOver reminders get one alarm image pair; every other status gets
        // the other pair.
        if(reminderStatus.equals("Completed") || reminderStatus.equals("ValidityOver")){
            if(themeMode.equals("DARK_MODE_TOOLBAR"))
            holder.alarmImage.setImageResource(2131231000);
            else
            holder.alarmImage.setImageResource(2131230999);
        }
        else {
            if(themeMode.equals("DARK_MODE_TOOLBAR"))
            holder.alarmImage.setImageResource(2131230937);
            else
            holder.alarmImage.setImageResource(2131230932);

        }

        // An icon name is resolved as a mipmap resource by name; a category without one falls back
        // to the general category icon.
        if (categoryImage != null) {
            int catImageId=resourceLookup.getResourceId(categoryImage, "mipmap");
            holder.catImage.setImageResource(catImageId);
        } else
            holder.catImage.setImageResource(R.mipmap.ic_cat_general);

        // Only the Birthday and Anniversary categories show the greet button, whose listener opens
        // the greeting SMS screen for this noteId; other categories hide it.
        if(categoryName.equals("Birthday") || categoryName.equals("Anniversary"))
        {
            holder.greetButton.setVisibility(View.VISIBLE);
            holder.greetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actions.hideKeyboard(getActivity(ReminderListAdapter5.this));
                    Bundle smsArgs = new Bundle();
                    smsArgs.putInt("noteId", noteId);
                    actions.setNavCheckedItem(getActivity(ReminderListAdapter5.this),R.id.nav_sms_or_chat);
                    final Fragment sendSms = new GreetingSmsFragment();
                    sendSms.setArguments(smsArgs);
                    fragmentManager = getActivity(ReminderListAdapter5.this).getFragmentManager();
                    fragmentManager.beginTransaction().replace(R.id.content_frame, sendSms).commit();
                }
            });
        }
        else
            holder.greetButton.setVisibility(View.GONE);

        // Snoozed rows show a status line: the snooze-until time when one is stored, otherwise the
        // snooze interval from preferences, defaulting to 5 and giving Snoozed for 5 mins. On Date
        // intervals use different wording for the until-time than repeating ones.
        if(reminderStatus.equals("Snoozed")) {
            holder.statusText.setVisibility(View.VISIBLE);
            if (intervalName.equals("On Date")) {
                if (snoozedUntil != null)
                    holder.statusText.setText(activity.getResources().getString(R.string.snoozed_till_text) + " " + dateHelper.formatDateTimeLocal(snoozedUntil, activity));
                else {
                    // Precondition: prefs must already be set, which bindRow does before it calls
                    // this method.
                    int customInt = prefs.getInt("prefCustomSnoozeInterval", 5);
                    holder.statusText.setText("Snoozed for " + customInt + " mins. ");
                }
            } else {
                if (snoozedUntil != null)
                    holder.statusText.setText(activity.getResources().getString(R.string.last_rem_snoozed_till_text) + " " + dateHelper.formatDateTimeLocal(snoozedUntil, activity));
                else {
                    int customInt = prefs.getInt("prefCustomSnoozeInterval", 5);
                    holder.statusText.setText("Snoozed for " + customInt + " mins. ");
                }
            }
        }
        else {
            holder.statusText.setVisibility(View.GONE);
            holder.statusText.setVisibility(View.GONE);
        }

        // The three action buttons show only for Active notes whose first reminder is not
        // Completed; bindSingleScheduleRow may change markCompletedButton again afterwards for On
        // Date reminders.
        if(!reminderStatus.equals("Completed") && noteStatus.equals("Active")) {
            holder.markCompletedButton.setVisibility(View.VISIBLE);
            holder.showStatusButton.setVisibility(View.VISIBLE);
            holder.clearStatusButton.setVisibility(View.VISIBLE);
        }
        else{
            holder.markCompletedButton.setVisibility(View.GONE);
            holder.showStatusButton.setVisibility(View.GONE);
            holder.clearStatusButton.setVisibility(View.GONE);
        }

        // Example: type 2 with reminders on Monday and Thursday takes the else branch and lists
        // both next dates, followed by the weekday names.
        if ((customRem == 1) || (intervalName.equals("Every Two Weeks"))) {
            bindSingleScheduleRow(holder, noteStatus, intervalName, dateTime, reminderDate, intervalCount, reminderStatus, validTill);
        } else {
            String scheduledWhen = actions.getIntervalUnit(intervalName);
            String scheduleDates="";
            // Each date is followed by a space, comma and space, giving for example d1 , d2 , ;
            // bindValidityRow cuts the text at its last comma.
            for (int i = 0; i < reminders.size(); i++) {
                String nextDateTime = formatReminderDate((Reminder2) reminders.get(i));
                scheduleDates = scheduleDates + nextDateTime + " , ";
            }
            String scheduleDescription;
            // Types 2 to 5 each build a description; any other type leaves it empty.
            if(customRem==2){ //For weekday custom reminders
                ArrayList weekdays=actions.collectWeekdayNumbers(reminders,activity);
                scheduleDescription = activity.getResources().getString(R.string.xDaysOfWeek)+ " "+ actions.buildWeekdayNames(weekdays,activity);
            }
            else if(customRem==3) {
                String weekdayOrdinals = actions.describeMonthlyRule(reminders, activity);
                scheduleDescription = activity.getResources().getString(R.string.xWeekDaysOfMonth) + " "+ weekdayOrdinals;
            }
            else if(customRem==4) {
                // Type 4 describes the schedule from the earliest stored reminder date of the
                // note, using its day of month and 12-hour time together with the value
                // actions.getFirstDay returns for these reminders.
                ReminderDao2 remDao = new ReminderDao2(activity);
                String firstEntryDate=remDao.getEarliestReminderDate(noteId);
                int intervalMonths=actions.getFirstDay(reminders);
                String dayOfMonth=dateHelper.getDayOfMonth(firstEntryDate);
                String hourAndMinute=dateHelper.toTime12Hour(firstEntryDate);
                scheduleDescription = activity.getResources().getString(R.string.custom_dr_days_in_every_month_text,dayOfMonth,hourAndMinute,intervalMonths);
            }
            else if(customRem==5) {
                // Type 5 combines the first reminder's interval count with the unit AppHelper
                // gives for the interval name.
                scheduleDescription = activity.getResources().getString(R.string.xInterval,intervalCount,scheduledWhen);
            }
            else
                scheduleDescription = "";

            bindValidityRow(scheduleDates,scheduleDescription, holder,validTill, reminderStatus,noteStatus);
        }
        // Advance text is appended to validTillText, so this call must come after the validity
        // text above is set; only Scheduled and Repeat reminders get it.
        if(reminderStatus.equals("Scheduled") || reminderStatus.equals("Repeat")) {
            bindAdvanceReminders(holder, reminder);
        }
    }

    private String formatReminderDate(Reminder2 reminder) {
        String rawDate= reminder.getNextReminderDateTime();
       return dateHelper.formatDateTimeUserPref(rawDate);
    }

    /**
     * Shows the joined next dates and the schedule description, plus a valid-forever or valid-till
     * line. remEntries is cut at its last comma, so d1 , d2 , becomes d1 , d2; with no comma, as
     * for an empty list, a single space is shown. A null validTill is treated as Forever.
     */
    private void bindValidityRow(String remEntries, String scheduledText, ReminderViewHolder holder, String validTill,  String reminderStatus, String nameAlign) {
        if(remEntries != null) {
            int lastCommaIndex = remEntries.lastIndexOf(",");
            String multi="";
            if(lastCommaIndex != -1)
                multi=remEntries.substring(0, lastCommaIndex);
            else
                multi=" ";

            if( validTill == null ||  validTill.equals("Forever") ){
                holder.intervalText.setText(scheduledText);
                holder.intervalImage.setImageResource(2131231327);
                holder.dateText.setText(multi);
                String validTillText=activity.getResources().getString(R.string.valid_forever_text);
                holder.validTillText.setText(validTillText);
                holder.validTillText.setVisibility(View.VISIBLE);
            }
            else{

                    holder.intervalText.setText(scheduledText);
                    holder.intervalImage.setImageResource(2131231327);
                    holder.dateText.setText(multi);
                    String strValidTill = activity.getResources().getString(R.string.valid_till_rem_text, dateHelper.formatDateTimeUserPref(validTill));
                    holder.validTillText.setText(strValidTill);
                    holder.validTillText.setVisibility(View.VISIBLE);

            }
        }
        else{
            holder.dateText.setText("");
        }

    }

    /**
     * Converts the advance minutes to the largest whole unit by integer division: 2880 gives 2
     * days, 90 gives 1 hour, 45 gives 45 minutes. Zero means there is no advance reminder and
     * leaves the text unchanged. Otherwise a new line with the time from formatMinutesBefore is
     * appended under the current validTillText.
     */
    private void bindAdvanceReminders(ReminderViewHolder holder,Reminder2 reminder) {
        String remDateTime=reminder.getReminderDateTime();
        int minutesBefore =reminder.getInAdvRemMinutes();
        String advEntry="";
        int durationToSet=0;
        String unit="";

        if(minutesBefore !=0){
            if(minutesBefore >=1440) {
                durationToSet =  minutesBefore / 1440;
                unit=activity.getResources().getString(R.string.days);
            }
            else if((minutesBefore >=60)&&(minutesBefore <1440)){
                durationToSet =  minutesBefore / 60;
                unit=activity.getResources().getString(R.string.hrs);
            }
            else {
                durationToSet = minutesBefore;
                unit=activity.getResources().getString(R.string.mins);
            }
            String timing= actions.formatMinutesBefore(remDateTime, minutesBefore );
            advEntry= activity.getResources().getString(R.string.adv_rem_text_view,durationToSet,unit)+" @ "+timing;

            String curvalidTill=holder.validTillText.getText().toString();
            holder.validTillText.setText(curvalidTill+"\n"+advEntry);
        }
    }

    /**
     * The checklist and star listeners call this with the first reminder's status; ValidityOver
     * and Completed open their own screens, and any other value reopens the scheduled list.
     */
    private void navigateByStatus(String noteStatus) {
        if(noteStatus.equals("ValidityOver")) {
            actions.setNavCheckedItem(activity, R.id.nav_overdue);
            OverdueReminderFragment overdueFragment = new OverdueReminderFragment();
            fragmentManager = activity.getFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.content_frame, overdueFragment).commit();
        }
        else if(noteStatus.equals("Completed")){
            actions.setNavCheckedItem(activity, R.id.nav_completed);
            CompletedRemindersFragment completedFragment = new CompletedRemindersFragment();
            fragmentManager = activity.getFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.content_frame, completedFragment).commit();
        }
        else
            openScheduled();
    }

    /**
     * Sets all six items' visibility by noteStatus: Active shows copy, delete and edit; Archived
     * shows copy, unarchive and delete; Deleted shows restore and erase; any other status hides
     * all six.
     */
    private void configureMenuItems(PopupMenu popup, String noteStatus) {
        if(noteStatus.equals("Active")) {
            popup.getMenu().findItem(R.id.make_copy).setVisible(true);
            popup.getMenu().findItem(R.id.unarchive).setVisible(false);
            popup.getMenu().findItem(R.id.restore_note).setVisible(false);
            popup.getMenu().findItem(R.id.delete).setVisible(true);
            popup.getMenu().findItem(R.id.erase).setVisible(false);
            popup.getMenu().findItem(R.id.edit).setVisible(true);
        }
        else if(noteStatus.equals("Archived")){
            popup.getMenu().findItem(R.id.make_copy).setVisible(true);
            popup.getMenu().findItem(R.id.unarchive).setVisible(true);
            popup.getMenu().findItem(R.id.restore_note).setVisible(false);
            popup.getMenu().findItem(R.id.delete).setVisible(true);
            popup.getMenu().findItem(R.id.erase).setVisible(false);
            popup.getMenu().findItem(R.id.edit).setVisible(false);
        }
        else if(noteStatus.equals("Deleted")){
            popup.getMenu().findItem(R.id.make_copy).setVisible(false);
            popup.getMenu().findItem(R.id.unarchive).setVisible(false);
            popup.getMenu().findItem(R.id.restore_note).setVisible(true);
            popup.getMenu().findItem(R.id.delete).setVisible(false);
            popup.getMenu().findItem(R.id.erase).setVisible(true);
            popup.getMenu().findItem(R.id.edit).setVisible(false);
        }
        else{
            popup.getMenu().findItem(R.id.make_copy).setVisible(false);
            popup.getMenu().findItem(R.id.unarchive).setVisible(false);
            popup.getMenu().findItem(R.id.restore_note).setVisible(false);
            popup.getMenu().findItem(R.id.delete).setVisible(false);
            popup.getMenu().findItem(R.id.erase).setVisible(false);
            popup.getMenu().findItem(R.id.edit).setVisible(false);
        }
    }

    /**
     * Fills a single-schedule row. On Date shows the reminder's own date and a valid-once line,
     * with mark-completed hidden when Completed. A repeating interval shows its name and the next
     * reminder time, with a till date unless validTill is null or Forever.
     */
    private void bindSingleScheduleRow(ReminderViewHolder holder, String noteStatus, String intervalName, String dateTime, String reminderDate, int intervalCount, String reminderStatus, String validTill) {
        if (intervalName.equals("On Date")) {
            if (reminderStatus.equals("Completed")) {
                holder.intervalText.setText(R.string.rem_onetime_completed_text);
                if (themeMode.equals("DARK_MODE_TOOLBAR"))
                    holder.intervalImage.setImageResource(2131231297);
                else
                    holder.intervalImage.setImageResource(2131231296);
                holder.dateText.setText(dateHelper.formatDateTimeUserPref(dateTime));
                holder.validTillText.setText(R.string.valid_once_text);
                holder.markCompletedButton.setVisibility(View.GONE);
            } else {
                holder.intervalText.setText(R.string.rem_onetime_text);
                if (themeMode.equals("DARK_MODE_TOOLBAR"))
                    holder.intervalImage.setImageResource(2131231297);
                else
                    holder.intervalImage.setImageResource(2131231296);
                holder.dateText.setText(dateHelper.formatDateTimeUserPref(dateTime));
                holder.validTillText.setText(R.string.valid_once_text);
                // Only Active turns the button on; other statuses keep what bindReminderRow set,
                // which is GONE for them.
                if (noteStatus.equals("Active"))
                    holder.markCompletedButton.setVisibility(View.VISIBLE);
            }
        } else if (validTill != null && !validTill.equals("Forever")) {
            if (themeMode.equals("DARK_MODE_TOOLBAR"))
                holder.intervalImage.setImageResource(2131231328);
            else
                holder.intervalImage.setImageResource(2131231327);
            holder.intervalText.setText(intervalName);
            holder.dateText.setText(dateHelper.formatDateTimeUserPref(reminderDate));
            String strValidTill = activity.getResources().getString(R.string.valid_till_rem_text, dateHelper.formatDateTimeUserPref(validTill));
            holder.validTillText.setText(strValidTill);
        } else {
            if (themeMode.equals("DARK_MODE_TOOLBAR"))
                holder.intervalImage.setImageResource(2131231328);
            else
                holder.intervalImage.setImageResource(2131231327);
            holder.intervalText.setText(intervalName);
            holder.dateText.setText(dateHelper.formatDateTimeUserPref(reminderDate));
            holder.validTillText.setText(R.string.valid_forever_text);
        }
    }

    /**
     * Shows an indeterminate progress dialog with the given message and registers it with the app
     * through setImportDialog; nothing in this class dismisses it.
     */
    private void showProgressDialog(String message) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        app.setImportDialog(progressDialog);
        progressDialog.show();
    }

    /**
     * Inflates layoutId with the parent supplying layout parameters but does not attach it, since
     * RecyclerView attaches the row itself.
     */
    @Override
    public ReminderViewHolder onCreateViewHolder(ViewGroup v, int i) {
        View view = LayoutInflater.from(v.getContext()).inflate(layoutId, v, false);
        return new ReminderViewHolder(view);
    }

    /**
     * Drops every stored runnable reference and starts a new map; this only forgets the runnables,
     * it does not remove them from the handler.
     */
    private void clearTimers() {
        timerTasks.clear();
        timerTasks=new HashMap();
    }

    /**
     * removeCallbacksAndMessages(null) clears every pending runnable and message on handler, not
     * only the row runnables. It only does so once a row has been bound, because refreshRunnable
     * is null until then.
     */
    public void stopTimers() {
        clearTimers();
        if(handler!=null && refreshRunnable != null)
            handler.removeCallbacksAndMessages(null);
    }

    /**
     * Archives the note at an adapter position: dismissAll writes the change, the note is removed
     * from the shown list and notifyItemRemoved animates it out. Completed notes then open the
     * completed screen and all others the scheduled list. A position outside the list is caught
     * and ignored.
     */
    public void archiveNote(final int position) {
        try {
            Note reminder = (Note)reminders.get(position);
            int noteId=reminder.getId();
            ArrayList notelistReminders = reminder.getReminders();
            new ReminderDao2(activity).dismissAll(noteId,notelistReminders);

            //Open Completed Reminders Fragment if completed reminder has been marked as Archived
            String remstatus=((Reminder2) reminder.getReminders().get(0)).getReminderStatus();
            // The status was read on the line above, before the note leaves the list.
            reminders.remove(position);
            if(remstatus.equals("Completed")) {
                notifyItemRemoved(position);

                CompletedRemindersFragment completedFragment = new CompletedRemindersFragment();
                fragmentManager =activity.getFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.content_frame, completedFragment).commit();
                actions.setNavCheckedItem(activity,R.id.nav_completed);
            }
            else{
                notifyItemRemoved(position);
                openScheduled();
            }

            String archived=activity.getString(R.string.reminder_archived);
            actions.showTimedToast(activity,archived,3000);
        } catch (IndexOutOfBoundsException ie) {
            //do nothing
        }
    }

    /**
     * Moves one element by swapping neighbours step by step. Example: moving from 1 to 3 swaps
     * positions 1 and 2, then 2 and 3, so the item from 1 ends at 3 and the items from 2 and 3
     * move to 1 and 2.
     */
    public void moveItem(int from, int to) {
        if (from < to) {
            for (int i = from; i < to; i++)
                Collections.swap(reminders, i, i + 1);
        } else {
            for (int i = from; i > to; i--)
                Collections.swap(reminders, i, i - 1);
        }
        notifyItemMoved(from, to);
    }

    /**
     * Stops the timers, then points both the shown list and the filter source at the same list. It
     * does not notify, so the rows change only after the caller triggers a notify.
     */
    public void updateReminders(ArrayList reminders) {
        stopTimers();
        this.reminders = reminders;
        this.allReminders = reminders;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ReminderViewHolder holder = (ReminderViewHolder)viewHolder;
        bindRow(holder, i);
    }

    // Return the size of your data set (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // A null list, which a null filter query can install, counts as no rows.
        return reminders != null ? reminders.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow positions rather than notes.
        return position;
    }

    /**
     * Finds the earliest next reminder time and returns it reformatted; an empty list gives an
     * empty string. Zero marks no value yet, so a parsed value of 0 is replaced by the next entry.
     * Example: next times of 10:00 and 09:00 on the same day return the 09:00 text.
     */
    private String getLowestTimeText(ArrayList entries){
        long lowestDate=0;
        String lowestTimeAsText="";
        for(int i=0;i<entries.size();i++){
            String nextDate=((Reminder2) entries.get(i)).getNextReminderDateTime();
            long tempdate = dateHelper.parseMillis(nextDate);
            if(lowestDate==0) {
                lowestDate = tempdate;
                lowestTimeAsText=dateHelper.formatMillisDateTime(lowestDate);
            }
            else if(tempdate<lowestDate) {
                lowestDate = tempdate;
                lowestTimeAsText=dateHelper.formatMillisDateTime(lowestDate);
            }
        }
        return lowestTimeAsText;
    }

    /**
     * Creates the refresh runnable for one row. It first runs one second after posting and then
     * every second, checking whether lowestDate is past and updating daysToGoText and
     * odStatusImage. pos is the noteId, so updates apply only while holder.position still equals
     * it; the runnable reposts itself either way until removeCallbacks or stopTimers removes it.
     */
    private void startStatusTimer(final int pos, final String state, final ReminderViewHolder holder, final String lowestDate, final String lowestTimeStatus) {
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                int rowPos=pos;
                boolean isPast=dateHelper.isPastDate(lowestDate,getActivity(ReminderListAdapter5.this));
                if(rowPos==holder.position) {
                    // Past dates get a leading dash. The text color and image then depend on the
                    // first reminder's status as captured at bind time, with Completed treated
                    // apart from everything else.
                    if(state.equals("Active")) {
                        if(isPast){
                            String relativeTimeStr = " - "+dateHelper.formatRelativeTime(lowestDate,getActivity(ReminderListAdapter5.this));
                            holder.daysToGoText.setText(relativeTimeStr);
                            if(lowestTimeStatus.equals("Completed")){
                                if(themeMode.equals("DARK_MODE_TOOLBAR"))
                                holder.daysToGoText.setTextColor(getActivity(ReminderListAdapter5.this).getResources().getColor(R.color.light_blue_a400_colorAccent));
                                else
                                holder.daysToGoText.setTextColor(Color.rgb(50,50,250));//blue for next completed date
                                if(themeMode.equals("DARK_MODE_TOOLBAR"))
                                holder.odStatusImage.setImageResource(2131231017);
                                else
                                holder.odStatusImage.setImageResource(2131231016);
                            }
                            else{
                                holder.daysToGoText.setTextColor(Color.rgb(250,50,50));//red for past date
                                holder.odStatusImage.setImageResource(2131231293);
                            }
                        }
                        else{
                            if(themeMode.equals("DARK_MODE_TOOLBAR"))
                            holder.daysToGoText.setTextColor(getActivity(ReminderListAdapter5.this).getResources().getColor(R.color.lime_a700));
                            else
                            holder.daysToGoText.setTextColor(Color.rgb(0,153,0));//green for future date
                            String relativeTimeStr = dateHelper.formatRelativeTime(lowestDate,getActivity(ReminderListAdapter5.this));
                            holder.daysToGoText.setText(relativeTimeStr);
                            if(themeMode.equals("DARK_MODE_TOOLBAR"))
                            holder.odStatusImage.setImageResource(2131231015);
                            else
                            holder.odStatusImage.setImageResource(2131231332);
                        }
                    }
                    else{
                        // Non-Active notes keep the text bindRow cleared and only get a fixed
                        // image and a plain text color.
                        if(themeMode.equals("DARK_MODE_TOOLBAR")) {
                                holder.odStatusImage.setImageResource(2131231000);
                            holder.daysToGoText.setTextColor(Color.WHITE);
                        }
                        else {
                                holder.odStatusImage.setImageResource(2131230999);
                            holder.daysToGoText.setTextColor(Color.BLACK);
                        }
                    }
                }
                handler.postDelayed(this, 1000);//repeats every second
            }
        };
        handler.postDelayed(refreshRunnable, 1000);//first run after one second
    }

    /**
     * Resets everything a recycled holder may still show from another note, then binds the note at
     * position: title, details, checklist, voice file, star, hint image, drawing, the reminder
     * part, the refresh runnable and the click listeners. When the list is empty, only the reset
     * runs.
     */
    public void bindRow(final ReminderViewHolder holder, final int position) {
        holder.noteListRowsLayout.setVisibility(View.GONE);
        // Removes this holder's old checklist rows from rowViews before they leave the layout, so
        // rowViews keeps only rows that are still attached.
        for (int c = 0; c < holder.noteListRowsLayout.getChildCount(); c++)
            rowViews.remove(holder.noteListRowsLayout.getChildAt(c));
        holder.noteListRowsLayout.removeAllViewsInLayout();
        holder.extraInfoText.setVisibility(View.GONE);
        holder.hintRetrievedImage.setImageBitmap(null);
        holder.hintRetrievedImage.setVisibility(View.GONE);
        holder.drawingImage.setImageBitmap(null);
        holder.drawingImage.setVisibility(View.GONE);
        // Dark icons are set only for DARK_MODE_TOOLBAR; otherwise the images from the layout stay
        // in place.
        if(themeMode.equals("DARK_MODE_TOOLBAR")) {
            holder.selectActionButton.setImageResource(2131231336);
            holder.showStatusButton.setImageResource(2131231343);
            holder.clearStatusButton.setImageResource(2131230992);
            holder.audioImage.setImageResource(2131230908);
            holder.greetButton.setImageResource(2131231062);
        }

        if (reminders.size() != 0) {
            Note reminder = (Note)reminders.get(position);
            final int noteId=reminder.getId();
            String remName=reminder.getTitle();
            String remDetails=reminder.getDetails();
            final String noteStatus=reminder.getStatus();
            final int starred=reminder.getStarred();
            final int nCatId=reminder.getCategoryId();
            // holder.position takes the noteId; startStatusTimer relies on this to notice that the
            // holder has been rebound.
            holder.position = noteId;
            checklistItems=new ArrayList<>();
            checklistItems = new NoteListItemDao(activity).getItemsForNote(noteId);
            VoiceFile voiceFile = new VoiceFileDao(activity).findByNoteId(noteId);
            String colorName=reminder.getColor();
            final ArrayList reminders = reminder.getReminders();
            // The first reminder's type id becomes customRem, which chooses the schedule layout in
            // bindReminderRow.
            int customRem=((Reminder2) reminders.get(0)).getReminderTypeId();

            //Apply background color or image to the note
            if (colorName != null)
                backgroundHelper.applyNoteBackground(activity, holder.mainLayout, colorName);
            else{
                // With no stored color, the default background name is chosen by theme.
                String defaultBackgroundColor=themeMode.equals("DARK_MODE_TOOLBAR")?"white_note":"black_note";
                backgroundHelper.applyNoteBackground(activity, holder.mainLayout, defaultBackgroundColor);
            }

            // prefs must be set here, because bindReminderRow reads the snooze interval from it
            // later in this method.
            prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
            int prefCustomNoteTitleSize = prefs.getInt("prefCustomNoteTitleSize", 0);
            int prefCustomNoteDetailSize = prefs.getInt("prefCustomNoteDetailSize", 0);
            if ((remName != null) && !remName.equals("")) {
                holder.nameText.setVisibility(View.VISIBLE);
                holder.nameText.setText(remName);
                // A stored size of 0 means no custom size and falls back to 15.
                if(prefCustomNoteTitleSize==0)
                    holder.nameText.setTextSize(15);
                else
                holder.nameText.setTextSize(prefCustomNoteTitleSize);
            }
            else
                holder.nameText.setVisibility(View.GONE);

            holder.audioImage.setVisibility(View.GONE);
            if ((remDetails != null) && !remDetails.equals("")) {
                int remLen=remDetails.length();
                holder.detailsText.setVisibility(View.VISIBLE);
                if (prefCustomNoteDetailSize == 0)
                    holder.detailsText.setTextSize(15);
                else
                    holder.detailsText.setTextSize(prefCustomNoteDetailSize);
                // Details longer than 500 characters are cut to their first 500 and wrapped in the
                // details_and_more_text string; for example, 620 characters show the first 500.
                if (remLen > 500) {
                    String shorter = activity.getResources().getString(R.string.details_and_more_text, remDetails.substring(0, 500));
                    holder.detailsText.setText(shorter);
                } else {
                    holder.detailsText.setText(remDetails);
                }
            }
            else
                holder.detailsText.setVisibility(View.GONE);

            if (checklistItems.size() > 0) {
                holder.noteListRowsLayout.setVisibility(View.VISIBLE);
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Every item is inflated and wired, but only the first three are added; five
                // items, for example, show three rows plus the and-more text.
                for (int i = 0; i < checklistItems.size(); i++) {
                    View rowItem = inflater.inflate(R.layout.note_list_row_item_view_adapter, null);
                    selectCheckBox = (CheckBox) rowItem.findViewById(R.id.cbSelectNoteListItem);
                    noteNameView = (TextView) rowItem.findViewById(R.id.tvNoteListItemName);

                    selectCheckBox.setTag(((ChecklistItem) checklistItems.get(i)).getId());
                    // setChecked runs before the listener is attached, so restoring the saved
                    // state neither writes to the database nor navigates.
                    selectCheckBox.setChecked(((ChecklistItem) checklistItems.get(i)).isChecked());
                    noteNameView.setText(((ChecklistItem) checklistItems.get(i)).getName());
                    if (((ChecklistItem) checklistItems.get(i)).isChecked())
                        noteNameView.setPaintFlags(noteNameView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    else if (!((ChecklistItem) checklistItems.get(i)).isChecked())
                        noteNameView.setPaintFlags(noteNameView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    // A toggle saves the new state under the id stored as the checkbox tag, then
                    // reopens the screen for the first reminder's status so the list is rebuilt.
                    selectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            new NoteListItemDao(getActivity(ReminderListAdapter5.this)).setItemChecked((Integer) buttonView.getTag(), isChecked);
                            //reopen the list for the reminder's status
                            String repeat_status = ((Reminder2) reminders.get(0)).getReminderStatus();
                            navigateByStatus(repeat_status);
                        }
                    });
                    if(i<3) {
                        rowViews.add(rowItem);
                        holder.noteListRowsLayout.addView(rowItem);
                    }
                }
                if(checklistItems.size() > 3 ){
                    holder.extraInfoText.setVisibility(View.VISIBLE);
                    holder.extraInfoText.setText(R.string.and_more);
                }
            }
            else
                holder.noteListRowsLayout.setVisibility(View.GONE);

            if(voiceFile!=null) {
                holder.voiceFileLayout.setVisibility(View.VISIBLE);
                holder.voiceInfoText.setVisibility(View.VISIBLE);
                String voiceShow=activity.getResources().getString(R.string.voice_file_play_text, voiceFile.getFileName());
                holder.voiceInfoText.setText(voiceShow);
                holder.voiceInfoText.setTextSize(14);
                holder.audioImage.setVisibility(View.VISIBLE);
            }
            else{
                holder.voiceFileLayout.setVisibility(View.GONE);
                holder.voiceInfoText.setVisibility(View.GONE);
                holder.audioImage.setVisibility(View.GONE);
            }

            // Archived and Deleted notes hide the star. The listener uses the starred value
            // captured at bind time: 1 sets 0 and 0 sets 1, while any other value changes nothing
            // but still reopens the list.
            if (!noteStatus.equals("Archived") && !noteStatus.equals("Deleted")) {
                holder.starButton.setVisibility(View.VISIBLE);
                if (starred == 1)
                    holder.starButton.setImageResource(2131231285);
                else
                    holder.starButton.setImageResource(2131231284);

                holder.starButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (starred==1){
                            actions.updateNoteState(noteId, 0);
                            actions.showTimedToast(getActivity(ReminderListAdapter5.this),getActivity(ReminderListAdapter5.this).getResources().getString(R.string.mark_normal), 3000);
                        }
                        else if (starred==0) {
                            actions.updateNoteState(noteId, 1);
                            actions.showTimedToast(getActivity(ReminderListAdapter5.this),getActivity(ReminderListAdapter5.this).getResources().getString(R.string.mark_starred), 3000);
                        }
                        String rem_status = ((Reminder2) reminders.get(0)).getReminderStatus();
                        navigateByStatus(rem_status);
                    }
                });
            }
            else
                holder.starButton.setVisibility(View.GONE);

            // A stored hint image is decoded from its compressed bytes; with no record or no
            // bytes, the view stays hidden from the reset above.
            NoteImage reminderHintImage = new PicDao(activity).getPicByNote(noteId);
            if (reminderHintImage != null) {
                byte[] hintCompressedBytes = reminderHintImage.getImageBytes();
                if (hintCompressedBytes != null) {
                    Bitmap remHintBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(hintCompressedBytes));
                    holder.hintRetrievedImage.setVisibility(View.VISIBLE);
                    holder.hintRetrievedImage.setImageBitmap(remHintBitmap);
                }
            }

            DrawingRecord drawingRecord = new DrawingDao(activity).getDrawingByNoteId(noteId);
            if (drawingRecord != null) {
                byte[] imageBytes = drawingRecord.getDrawingBytes();
                byte[] overlayBytes = drawingRecord.getBackgroundBytes();
                if (imageBytes != null) {
                    if (overlayBytes != null) {
                        // Cleared first so that, if overlayBitmaps throws, the view gets null
                        // instead of the previous row's bitmap; the failure is reported by a toast
                        // and the image view is still made visible.
                        noteBitmap = null;
                        try {
                            noteBitmap = actions.overlayBitmaps(overlayBytes, imageBytes);
                        } catch (OutOfMemoryError oom) {
                            actions.showTimedToast(activity, activity.getResources().getString(R.string.oom), 4000);
                        } catch (Exception e) {
                            actions.showTimedToast(activity, activity.getResources().getString(R.string.looks_oom), 4000);
                        }
                    } else
                        noteBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

                    holder.drawingImage.setVisibility(View.VISIBLE);
                    holder.drawingImage.setImageBitmap(noteBitmap);
                }
            }

            bindReminderRow(noteId, nCatId, noteStatus,holder, reminders, customRem);
            // Cleared after bindReminderRow, so a recycled row shows no old relative time until
            // the new runnable first runs one second later.
            holder.daysToGoText.setText("");//clear text of the row

            // Keeps at most one runnable per noteId, bound to the holder now showing the note.
            Object previousTask = timerTasks.get(noteId);
            // Example: binding note 7 again, as when it scrolls back into view, removes its
            // earlier runnable before the new one is posted.
            if (previousTask instanceof Runnable)
                handler.removeCallbacks((Runnable) previousTask);
            // The runnable gets the earliest next time across all of the note's reminders and the
            // first reminder's status, both fixed at bind time.
            startStatusTimer(noteId, noteStatus, holder, getLowestTimeText(reminders),((Reminder2) reminders.get(0)).getReminderStatus());
            // refreshRunnable now holds the runnable just posted, so the map records it under this
            // note's id.
            timerTasks.put(noteId, refreshRunnable);//stops timer from running twice on the same row

            //Configure select button
            holder.selectActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The menu receives the status and reminder list captured when this row was
                    // bound.
                    showContextMenu(view, noteId,noteStatus,reminders);
                }
            });

            // Display the status of reminder, call the alert box using date
            holder.showStatusButton.setOnClickListener(new StatusReportClickListener2(this,noteId,holder,remName));

            //Clears Rem Status by clicking status button
            holder.clearStatusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks for stored status records first; with none, only a toast is shown.
                    // Confirming deletes them through AppHelper and also closes the adapter's
                    // dialog field if it is showing.
                    ActionTrackerDao tracker=new ActionTrackerDao(getActivity(ReminderListAdapter5.this));
                    boolean hasRecords=tracker.existsForNote(noteId);
                    if(hasRecords){
                        AlertDialog alert= new AlertDialog.Builder(getActivity(ReminderListAdapter5.this))
                                .setTitle(R.string.alert)
                                .setMessage(R.string.erase_rem_status_note)
                                .setPositiveButton(R.string.proceed_delete, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        actions.deleteNoteReminders(getActivity(ReminderListAdapter5.this),noteId);
                                        dialog.dismiss();
                                        Dialog shownDialog = ReminderListAdapter5.this.dialog;
                                        if(shownDialog!=null && shownDialog.isShowing())
                                            ReminderListAdapter5.this.dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();
                                    }
                                })
                                .create();
                        alert.show();
                        actions.styleDialog(alert,getActivity(ReminderListAdapter5.this),true);
                    }
                    else {
                        actions.showTimedToast(getActivity(ReminderListAdapter5.this), getActivity(ReminderListAdapter5.this).getResources().getString(R.string.no_rem_status_records), 3000);
                    }
                }
            });

            //Clicking this Image marks reminder as completed or reset repeating reminder
            holder.markCompletedButton.setOnClickListener(new MarkCompletedClickListener(this,noteId,reminders));

            // Opens the note when the row is clicked
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actions.hideKeyboard(getActivity(ReminderListAdapter5.this));
                    fragmentManager = getActivity(ReminderListAdapter5.this).getFragmentManager();
                    Bundle args = new Bundle();
                    args.putInt("noteId", noteId);
                    Fragment remDetailsFragment = new NoteViewFragment();
                    remDetailsFragment.setArguments(args);

                    // Any back stack is popped entirely first, so the opened note sits on a single
                    // back stack entry above the list.
                    int count = fragmentManager.getBackStackEntryCount();
                    if (count > 0)
                        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    fragmentManager.beginTransaction().replace(R.id.content_frame, remDetailsFragment).addToBackStack(null).commit();
                }
            });
        }// reminders.size()
    }//bindRow

}
