package app.reminder.list;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;

import java.util.ArrayList;

import app.helper.AppHelper;
import app.helper.DateFormatter;
import model.ActionTracker;

/**
 * Lists a note's reminder status records (ActionTrackerDao rows: date and action status), newest
 * first as the DAO returns them. "Erase" clears the note's whole status history as the rows'
 * clear-status buttons do (AppHelper.deleteNoteReminders, which first closes overdue ones). The progress
 * dialog the caller parked on the app (setImportDialog) is dismissed once the list is shown.
 */
public class ReminderStatusDialog {
    private final Activity activity;

    public ReminderStatusDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(String title, final int noteId, ArrayList records) {
        DateFormatter dateFormatter = new DateFormatter(activity);
        ArrayList<String> rows = new ArrayList<String>();
        for (Object record : records) {
            ActionTracker tracker = (ActionTracker) record;
            String date = dateFormatter.formatDateTimeUserPref(tracker.getRemDateTime());
            rows.add((date != null ? date : tracker.getRemDateTime()) + "  -  " + tracker.getActionStatus());
        }
        final AppHelper helper = new AppHelper(activity);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setIcon(R.mipmap.ic_launcher)
                .setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows), null)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(R.string.erase_all_rem_status_reports, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        helper.deleteNoteReminders(activity, noteId);
                    }
                })
                .create();
        if (!activity.isFinishing()) {
            dialog.show();
            helper.styleDialog(dialog, activity, true);
        }
        ProgressDialog progressDialog = ((RemindNoteApp) activity.getApplicationContext()).getImportDialog();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
