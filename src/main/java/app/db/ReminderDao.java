/*
 * Reads completed reminders from the REMINDER table and builds lists of active notes that carry
 * them. getNotesWithCompletedReminders is the main path. It picks a note query from buildNoteQuery
 * or buildNoteQueryByCategory, depending on the category name. Then, for each note row, it runs
 * one of three reminder queries chosen by the interval name. Notes whose reminder list comes back
 * empty are left out. Category names and interval names are turned into ids through
 * NoteCategoryDao and ReminderIntervalDao. Moving reminders to the trash is handed to
 * ReminderDao2.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import app.helper.DateFormatter;
import app.helper.NoteDatabaseHelper;

import model.Reminder2;

import model.Note;

import java.util.ArrayList;

public class ReminderDao {

    private Context context;
    private DateFormatter helper;
    private NoteDatabaseHelper dbHelper;
    private SQLiteDatabase database;
    /**
     * Opens the shared writable database once. A failure propagates to the caller, so no instance
     * exists without a handle.
     */
    public ReminderDao(Context context) {
        this.context = context;
        this.helper = new DateFormatter(context);
        try {
            this.dbHelper = NoteDatabaseHelper.getInstance(this.context);
            this.database = dbHelper.getWritableDatabase();
        } catch (SQLException ex) {
            throw ex;
        }
    }

    // use ReminderDao2.moveRemindersToTrash(ArrayList list)
    public void moveToTrash(ArrayList reminderList) {
        for(int ii=0; ii<reminderList.size(); ii++) {
            ReminderDao2 reminderDao = new ReminderDao2(context);
            reminderDao.moveRemindersToTrash(reminderList);
        }
    }

    /**
     * "Custom" here means any reminder whose reminder_type_id_fk is not 1, among the note's rows
     * with status exactly 'Completed'.
     */
    public ArrayList getCompletedCustomReminders(int noteId) {
        ArrayList reminderList = new ArrayList();
        String selectQuery = "SELECT * FROM REMINDER WHERE ( note_id_fk = " + noteId +
                " AND  reminderStatus = 'Completed' " +
                " AND  reminder_type_id_fk != 1" + " )  ";
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                // Columns are read by position from SELECT *, indexes 0 to 14 in table order. A
                // change to the REMINDER column order would shift every field.
                Reminder2 obj = new Reminder2();
                obj.setReminderId(cursor.getInt(0));
                obj.setReminderDateTime(cursor.getString(1));
                obj.setReminderStatus(cursor.getString(2));
                obj.setNotificationId(cursor.getInt(3));
                obj.setNextReminderDateTime(cursor.getString(4));
                obj.setReminderMeTill(cursor.getString(5));
                obj.setNoteId(cursor.getInt(6));
                obj.setSnoozedDateTime(cursor.getString(7));
                obj.setReminderIntervalId(cursor.getInt(8));
                obj.setReminderIntervalXPeriod(cursor.getInt(9));
                obj.setReminderTypeId(cursor.getInt(10));
                obj.setReminderTypeExtraValue(cursor.getInt(11));
                obj.setReminderVoiceAlert(cursor.getInt(12));
                obj.setCompletedDateTime(cursor.getString(13));
                obj.setInAdvRemMinutes(cursor.getInt(14));
                reminderList.add(obj);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return reminderList;
    }

    /**
     * All completed reminders of the note, of any type or interval, in the order the database
     * returns them.
     */
    public ArrayList getCompletedReminders(int noteId) {
        ArrayList reminderList = new ArrayList();
        String selectQuery = "SELECT * FROM REMINDER WHERE ( note_id_fk = " + noteId +
                " AND  reminderStatus = 'Completed'" + " ) ";
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Reminder2 obj = new Reminder2();
                obj.setReminderId(cursor.getInt(0));
                obj.setReminderDateTime(cursor.getString(1));
                obj.setReminderStatus(cursor.getString(2));
                obj.setNotificationId(cursor.getInt(3));
                obj.setNextReminderDateTime(cursor.getString(4));
                obj.setReminderMeTill(cursor.getString(5));
                obj.setNoteId(cursor.getInt(6));
                obj.setSnoozedDateTime(cursor.getString(7));
                obj.setReminderIntervalId(cursor.getInt(8));
                obj.setReminderIntervalXPeriod(cursor.getInt(9));
                obj.setReminderTypeId(cursor.getInt(10));
                obj.setReminderTypeExtraValue(cursor.getInt(11));
                obj.setReminderVoiceAlert(cursor.getInt(12));
                obj.setCompletedDateTime(cursor.getString(13));
                obj.setInAdvRemMinutes(cursor.getInt(14));
                reminderList.add(obj);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return reminderList;
    }
    /**
     * The interval name must match a stored interval, because getId() is called directly on the
     * result of findByInterval. The rows are sorted by nextReminderDateTime, earliest first.
     */
    public ArrayList getCompletedRemindersByInterval(int noteId, String selectedInterval) {
        ReminderIntervalDao intervalDao = new ReminderIntervalDao(this.context);
        int intervalId = intervalDao.findByInterval(selectedInterval).getId();
        ArrayList reminderList = new ArrayList();
        String selectQuery = "SELECT * FROM REMINDER WHERE ( note_id_fk = " + noteId +
                " AND  reminderStatus = 'Completed' " + " AND reminder_interval_id_fk = "
                + intervalId + " ) " + " ORDER BY DATETIME(nextReminderDateTime) ";
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Reminder2 obj = new Reminder2();
                obj.setReminderId(cursor.getInt(0));
                obj.setReminderDateTime(cursor.getString(1));
                obj.setReminderStatus(cursor.getString(2));
                obj.setNotificationId(cursor.getInt(3));
                obj.setNextReminderDateTime(cursor.getString(4));
                obj.setReminderMeTill(cursor.getString(5));
                obj.setNoteId(cursor.getInt(6));
                obj.setSnoozedDateTime(cursor.getString(7));
                obj.setReminderIntervalId(cursor.getInt(8));
                obj.setReminderIntervalXPeriod(cursor.getInt(9));
                obj.setReminderTypeId(cursor.getInt(10));
                obj.setReminderTypeExtraValue(cursor.getInt(11));
                obj.setReminderVoiceAlert(cursor.getInt(12));
                obj.setCompletedDateTime(cursor.getString(13));
                obj.setInAdvRemMinutes(cursor.getInt(14));
                reminderList.add(obj);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return reminderList;
    }

    /**
     * Only three columns are selected, so each Reminder2 carries just the id, the status and the
     * note id, and its other fields stay at their defaults. Only reminders of notes whose status
     * is 'Active' are included.
     */
    public ArrayList getCompletedRemindersWithNotes() {
        ArrayList reminderList = new ArrayList();
        String selectQuery = "SELECT R.reminderId , R.reminderStatus , R.note_id_fk, " +
                "N.noteStatus FROM  REMINDER R INNER JOIN NOTE N ON (R.note_id_fk = N.noteId AND " +
                " R.reminderStatus = 'Completed'  AND N.noteStatus = 'Active') ";
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Reminder2 obj = new Reminder2();
                obj.setReminderId(cursor.getInt(0));
                obj.setReminderStatus(cursor.getString(1));
                obj.setNoteId(cursor.getInt(2));
                reminderList.add(obj);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return reminderList;
    }

    /**
     * catName "All Types" means no category filter, and any other value is looked up as a category
     * name. The interval name chooses the reminder query, and sortBy and orderBy are passed on to
     * the query builders. The result is a list of Note objects, each holding its matching
     * completed reminders.
     */
    public ArrayList getNotesWithCompletedReminders(String catName, String reminderIntervalName, String sortBy, int orderBy) {
        ArrayList notelist = new ArrayList();
        ArrayList reminderList = new ArrayList();
        String selectQuery = "";

        if ( catName.equals("All Types")){
            selectQuery = this.buildNoteQuery(sortBy,orderBy);
        } else {
            selectQuery = this.buildNoteQueryByCategory(catName, sortBy, orderBy);
        }

        // The note query groups by note id, so each active note with at least one completed
        // reminder appears once here, even if it has several such reminders.
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Note obj = new Note();
                ArrayList rList = null;
                int noteId = cursor.getInt(0);
                // Example: "All Intervals" attaches every completed reminder, and "Custom
                // Interval" attaches only those whose type id is not 1. Any other text, such as a
                // stored interval name, filters by that interval's id.
                if(reminderIntervalName.equals("All Intervals")) {
                    rList = this.getCompletedReminders(noteId);
                } else if(reminderIntervalName.equals("Custom Interval")){
                    rList = this.getCompletedCustomReminders(noteId);
                } else {
                    rList = this.getCompletedRemindersByInterval(noteId, reminderIntervalName);
                }

                // notes without matching reminders are skipped
                if(rList.size() == 0) continue;

                // A skipped note still moves the cursor forward, because continue in a do-while
                // jumps to the moveToNext condition. Columns 0 to 7 follow the select list built
                // by the query builders.
                obj.setId(cursor.getInt(0));
                obj.setTitle(cursor.getString(1));
                obj.setDetails(cursor.getString(2));
                obj.setColor(cursor.getString(3));
                obj.setStatus(cursor.getString(4));
                obj.setStarred(cursor.getInt(5));
                obj.setLastModifiedOn(cursor.getString(6));
                obj.setCategoryId(cursor.getInt(7));
                obj.setReminders(rList);
                notelist.add(obj);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return notelist;
    }

    /**
     * Both branches of the first choice sort by lastModifiedOn, newest first, with ties broken by
     * noteId, highest first. They differ only in spacing, so orderBy has no effect unless sortBy
     * is "REMDT".
     */
    public String buildNoteQuery(String sortBy, int orderBy) {
        String query = ( orderBy == 1 ) ?
                "SELECT N.noteId , N.noteName, N.noteDetails,  N.noteColor, N.noteStatus, N.starred , N.lastModifiedOn , N.note_cat_id_fk " +
                        " FROM NOTE N INNER JOIN REMINDER R ON ( N.noteId = R.note_id_fk " + "  AND  R.reminderStatus = 'Completed' " +
                        " AND N.noteStatus = 'Active'" +  ") " +
                        " GROUP BY N.noteId ORDER BY DATETIME(N.lastModifiedOn) DESC , N.noteId DESC "
                :
                "SELECT N.noteId , N.noteName, N.noteDetails,  N.noteColor, N.noteStatus, N.starred , N.lastModifiedOn , N.note_cat_id_fk " +
                        " FROM NOTE N INNER JOIN REMINDER R ON ( N.noteId = R.note_id_fk " + "  AND  R.reminderStatus = 'Completed'" +
                        " AND N.noteStatus = 'Active'" +  ") " +
                        " GROUP BY N.noteId ORDER BY DATETIME(N.lastModifiedOn) DESC , N.noteId DESC ";

        // With "REMDT", notes are sorted by a reminder's nextReminderDateTime, latest first. When
        // orderBy is 1, the join also requires starred = 1, so only starred notes are returned.
        if (sortBy.equals("REMDT")) {

            query = ( orderBy == 1 ) ?
                    "SELECT N.noteId , N.noteName, N.noteDetails,  N.noteColor, N.noteStatus, N.starred , N.lastModifiedOn , N.note_cat_id_fk " +
                            " FROM NOTE N INNER JOIN REMINDER R ON ( N.noteId = R.note_id_fk " + "  AND  R.reminderStatus = 'Completed' " +
                            " AND N.starred = 1" + " AND N.noteStatus = 'Active'"  + ") " +
                            " GROUP BY N.noteId ORDER BY DATETIME(R.nextReminderDateTime) DESC"
                    :
                    "SELECT N.noteId , N.noteName, N.noteDetails,  N.noteColor, N.noteStatus, N.starred , N.lastModifiedOn , N.note_cat_id_fk " +
                            " FROM NOTE N INNER JOIN REMINDER R ON ( N.noteId = R.note_id_fk " + "  AND  R.reminderStatus = 'Completed'" +
                            " AND N.noteStatus = 'Active'"   + ") " +
                            " GROUP BY N.noteId ORDER BY DATETIME(R.nextReminderDateTime) DESC";
        }
        return query;
    }

    /**
     * The category name must exist, because getId() is called directly on the lookup result. The
     * id is placed into every query variant below.
     */
    public String buildNoteQueryByCategory(String catName , String sortBy, int orderBy) {
        NoteCategoryDao catDao = new NoteCategoryDao(this.context);
        int catId = catDao.getCategoryByName(catName).getId();
        String query =
                "SELECT N.noteId , N.noteName, N.noteDetails,  N.noteColor, N.noteStatus, N.starred , N.lastModifiedOn , N.note_cat_id_fk " +
                        " FROM NOTE N INNER JOIN REMINDER R ON ( N.noteId = R.note_id_fk " + "  AND  R.reminderStatus = 'Completed'" +
                        " AND N.noteStatus = 'Active'" + " AND N.note_cat_id_fk = " + catId + ") " +
                        " GROUP BY N.noteId ORDER BY DATETIME(N.lastModifiedOn) DESC , N.noteId DESC ";

        // When orderBy is 1, the starting query is replaced by a text that sorts the same way.
        // Otherwise it is kept as it is.
        query = ( orderBy == 1 ) ?
                "SELECT N.noteId , N.noteName, N.noteDetails,  N.noteColor, N.noteStatus, N.starred , N.lastModifiedOn , N.note_cat_id_fk " +
                        " FROM NOTE N INNER JOIN REMINDER R ON ( N.noteId = R.note_id_fk " + "  AND  R.reminderStatus = 'Completed' " +
                        " AND N.noteStatus = 'Active'" + " AND N.note_cat_id_fk = " + catId + ") " +
                        " GROUP BY N.noteId ORDER BY DATETIME(N.lastModifiedOn) DESC , N.noteId DESC "
                : query;

        // As in buildNoteQuery, "REMDT" with orderBy 1 limits the result to starred notes in the
        // chosen category.
        if (sortBy.equals("REMDT")) {

            query = ( orderBy == 1 ) ?
                    "SELECT N.noteId , N.noteName, N.noteDetails,  N.noteColor, N.noteStatus, N.starred , N.lastModifiedOn , N.note_cat_id_fk " +
                            " FROM NOTE N INNER JOIN REMINDER R ON ( N.noteId = R.note_id_fk " + "  AND  R.reminderStatus = 'Completed' " +
                            " AND N.starred = 1" + " AND N.noteStatus = 'Active'" + " AND N.note_cat_id_fk = " + catId + ") " +
                            " GROUP BY N.noteId ORDER BY DATETIME(R.nextReminderDateTime) DESC"
                    :
                    "SELECT N.noteId , N.noteName, N.noteDetails,  N.noteColor, N.noteStatus, N.starred , N.lastModifiedOn , N.note_cat_id_fk " +
                            " FROM NOTE N INNER JOIN REMINDER R ON ( N.noteId = R.note_id_fk " + "  AND  R.reminderStatus = 'Completed'" +
                            " AND N.noteStatus = 'Active'" + " AND N.note_cat_id_fk = " + catId + ") " +
                            " GROUP BY N.noteId ORDER BY DATETIME(R.nextReminderDateTime) DESC";
        }
        return query;
    }

}
