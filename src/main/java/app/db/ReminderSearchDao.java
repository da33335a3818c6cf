/*
 * Gathers reminder data for a single date. It finds notes with snoozed or still-open reminders on
 * that date, and notes whose reminder actions were marked 'Done' or 'Dismissed' on it. Each date
 * string is wrapped in % and bound to a LIKE parameter, so any stored date time containing it
 * matches. The note-level methods first run a grouped join to find candidate active notes, then
 * call per-note helpers for the matching reminders or actions, and drop notes whose list comes
 * back empty.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import app.helper.DateFormatter;
import app.helper.NoteDatabaseHelper;
import model.DismissedAction;
import model.Reminder2;
import model.Note;
import model.NoteReminder;

import java.util.ArrayList;
import java.util.HashSet;

public class ReminderSearchDao
{

    private Context context;

    /**
     * Opens the writable database from NoteDatabaseHelper.getInstance and rethrows a SQLException,
     * so a built DAO always has db set.
     */
    public ReminderSearchDao(Context context)
    {
        this.context = context;

        helper = new DateFormatter(context);

        try
        {
            databaseHelper = NoteDatabaseHelper.getInstance(this.context);

            db = databaseHelper.getWritableDatabase();

        }
        catch (SQLException e)
        {
            throw e;
        }
    }


    /**
     * Returns Reminder2 rows for the note whose nextReminderDateTime contains date. Snoozed
     * reminders come first, ordered by snoozedDateTime, followed by reminders that are not
     * Completed, Snoozed or ValidityOver, ordered by nextReminderDateTime. No reminder can appear
     * in both parts because the status filters exclude each other.
     */
    public ArrayList getSnoozedReminders(int id, String date)
    {

        ArrayList list = new ArrayList();

        //snoozed reminders


        String sql =
                "SELECT * FROM " +

                        "REMINDER" +

                        " WHERE  note_id_fk = " + id
                        +


                        " AND nextReminderDateTime LIKE ? " +

                        " AND reminderStatus =  'Snoozed' ORDER BY snoozedDateTime ";

        // The date is bound rather than concatenated and padded with % on both sides, so a date
        // string D matches any stored value such as "D 09:30".
        Cursor c = db.rawQuery(sql, new String[]{"%" + date + "%"});

        if (c.moveToFirst())
        {

            do
            {
                Reminder2 row = new Reminder2();

                // Positions 0 to 14 follow the REMINDER table's column order as read by SELECT *;
                // the second query below maps the same positions.
                row.setReminderId(c.getInt(0));
                row.setReminderDateTime(c.getString(1));
                row.setReminderStatus(c.getString(2));
                row.setNotificationId(c.getInt(3));
                row.setNextReminderDateTime(c.getString(4));
                row.setReminderMeTill(c.getString(5));
                row.setNoteId(c.getInt(6));
                row.setSnoozedDateTime(c.getString(7));
                row.setReminderIntervalId(c.getInt(8));
                row.setReminderIntervalXPeriod(c.getInt(9));
                row.setReminderTypeId(c.getInt(10));
                row.setReminderTypeExtraValue(c.getInt(11));
                row.setReminderVoiceAlert(c.getInt(12));
                row.setCompletedDateTime(c.getString(13));
                row.setInAdvRemMinutes(c.getInt(14));

                list.add(row);

            }
            while (c.moveToNext());

        }

        // Closed before the second cursor is opened, so at most one of the two is open at a time.
        c.close();


        //pending reminders that are not snoozed


        sql =
                "SELECT * FROM " +

                        "REMINDER " +

                        " WHERE  note_id_fk = " + id
                        +


                        " AND nextReminderDateTime LIKE ? " +

                        " AND reminderStatus !=  'Completed' AND reminderStatus " +
                        "!=  'Snoozed'  AND reminderStatus != 'ValidityOver'" +

                        " ORDER BY nextReminderDateTime ";

        // Results are appended to the same list, so the snoozed block keeps its place ahead of the
        // open reminders.
        Cursor c2 = db.rawQuery(sql, new String[]{"%" + date + "%"});

        if (c2.moveToFirst())
        {

            do
            {
                Reminder2 row = new Reminder2();

                row.setReminderId(c2.getInt(0));
                row.setReminderDateTime(c2.getString(1));
                row.setReminderStatus(c2.getString(2));
                row.setNotificationId(c2.getInt(3));
                row.setNextReminderDateTime(c2.getString(4));
                row.setReminderMeTill(c2.getString(5));
                row.setNoteId(c2.getInt(6));
                row.setSnoozedDateTime(c2.getString(7));
                row.setReminderIntervalId(c2.getInt(8));
                row.setReminderIntervalXPeriod(c2.getInt(9));
                row.setReminderTypeId(c2.getInt(10));
                row.setReminderTypeExtraValue(c2.getInt(11));
                row.setReminderVoiceAlert(c2.getInt(12));
                row.setCompletedDateTime(c2.getString(13));
                row.setInAdvRemMinutes(c2.getInt(14));

                list.add(row);

            }
            while (c2.moveToNext());

        }

        c2.close();
        return list;


    }

    /*
    Returns the done actions of a note on the given date
    and populates the reminder linked to the action as well
     */
    public ArrayList getDoneActionsByDate(int noteId, String doneDate)
    {


        ArrayList doneList = new ArrayList();


        // Actions are tied to the note through its reminder ids, and the date is again matched as
        // a substring of remDateTime.
        String sql =
                "SELECT * FROM " +

                        "REM_ACTION_TRACKER_ON_DT WHERE reminder_id_fk IN " +

                        " ( SELECT reminderId FROM REMINDER WHERE note_id_fk = "
                        + noteId
                        + ")" +

                        " AND remActionStatusOnThisDate = 'Done' "

                        +

                        " AND remDateTime LIKE ? "

                        + " ORDER BY remDateTime DESC";


        Cursor c = db.rawQuery(sql, new String[]{"%" + doneDate + "%"});

        if (c.moveToFirst())
        {

            do
            {
                DismissedAction row = new DismissedAction();

                row.setRemDateTime(c.getString(1));
                row.setActionStatus(c.getString(2));

                int remId = c.getInt(3);

                row.setReminderId(remId);
                row.setNoteId(c.getInt(4));


                //populate reminder


                Reminder2 reminder =
                        new  ReminderDao2(context).findById(remId);

                // One findById per action row; the reminder row is attached to the action.
                row.setReminder(reminder);

                doneList.add(row);

            }
            while (c.moveToNext());

        }

        c.close();
        return doneList;


    }

    /*
   Returns the dismissed actions of a note on the given date
   and populates the reminder linked to the action as well
    */
    public ArrayList getDismissedActionsByDate(int noteId, String doneDate)
    {


        ArrayList doneList = new ArrayList();


        // Identical to getDoneActionsByDate except for the 'Dismissed' status filter; it maps the
        // same columns and loads each reminder the same way.
        String sql =
                "SELECT * FROM " +

                        "REM_ACTION_TRACKER_ON_DT WHERE reminder_id_fk IN " +

                        " ( SELECT reminderId FROM REMINDER WHERE note_id_fk = "
                        + noteId
                        + ")" +

                        " AND remActionStatusOnThisDate = 'Dismissed' " +
                        " AND remDateTime LIKE ? " +
                        " ORDER BY remDateTime DESC";


        Cursor c = db.rawQuery(sql, new String[]{"%" + doneDate + "%"});

        if (c.moveToFirst())
        {

            do
            {
                DismissedAction row = new DismissedAction();

                row.setRemDateTime(c.getString(1));
                row.setActionStatus(c.getString(2));

                int remId = c.getInt(3);

                row.setReminderId(remId);
                row.setNoteId(c.getInt(4));


                //populate reminder


                Reminder2 reminder =
                        new  ReminderDao2(context).findById(remId);

                row.setReminder(reminder);

                doneList.add(row);

            }
            while (c.moveToNext());

        }

        c.close();
        return doneList;


    }


    /**
     * Returns NoteReminder rows for active notes with a 'Done' action on doneDate, ordered by last
     * modification and then noteId descending.
     */
    public ArrayList getDoneNotesByDate(String doneDate)
    {
        ArrayList notes = new ArrayList();

        ArrayList reminderDoneList = new ArrayList();

        String sql = "";



            sql = "SELECT " +
                    "N.noteId , N.noteName, N.noteDetails,  N.noteColor, N.noteStatus, N.starred " +
                    ", N.lastModifiedOn , N.note_cat_id_fk " +
                    " FROM NOTE N " +
                    "INNER JOIN REM_ACTION_TRACKER_ON_DT RAT " +
                    "ON ( N.noteId = RAT.note_id_fk " +

                    "  AND " + "RAT.remDateTime" + " LIKE ? " +


                    " AND  RAT.remActionStatusOnThisDate = 'Done' AND N.noteStatus = 'Active') " +
                    " GROUP BY N.noteId ORDER BY DATETIME(N.lastModifiedOn) DESC , N.noteId DESC ";


        // The candidate join matches tracker rows by their note_id_fk column, while the action
        // list below goes through the note's reminder ids.
        Cursor c = db.rawQuery(sql, new String[]{"%" + doneDate + "%"});

        if (c.moveToFirst())
        {

            do
            {
                //check for a field in  REM_ACTION_TRACKER_ON_DT if it has done reminders
                //if yes ,add it to the collection

                NoteReminder row = new NoteReminder();

                //get note id

                int noteId = c.getInt(0);


                // The same doneDate is passed down, so each note carries only the actions from
                // that date and not its whole history.
                reminderDoneList = getDoneActionsByDate(noteId, doneDate);


                // Notes whose candidate match does not survive the per-note query are left out, so
                // the result holds no notes without actions.
                if (reminderDoneList.size() != 0)
                {

                    //populate the row

                    row.setId(c.getInt(0));
                    row.setTitle(c.getString(1));
                    row.setDetails(c.getString(2));
                    row.setColor(c.getString(3));
                    row.setStatus(c.getString(4));
                    row.setStarred(c.getInt(5));
                    row.setLastModifiedOn(c.getString(6));
                    row.setCategoryId(c.getInt(7));


                    //set the reminders

                    row.setReminders(reminderDoneList);
                    //add it to the notes


                    notes.add(row);

                }


            }
            while (c.moveToNext());

        }

        c.close();
        return notes;

    }


    /**
     * Mirrors getDoneNotesByDate with 'Dismissed' in place of 'Done', both in the candidate join
     * and in the per-note action list.
     */
    public ArrayList getDismissedNotesByDate(String doneDate)
    {
        ArrayList notes = new ArrayList();

        ArrayList reminderDismissedList = new ArrayList();

        String sql = "";



            sql = "SELECT " +
                    "N.noteId , N.noteName, N.noteDetails,  N.noteColor, N.noteStatus, N.starred " +
                    ", N.lastModifiedOn , N.note_cat_id_fk " +
                    " FROM NOTE N " +
                    "INNER JOIN REM_ACTION_TRACKER_ON_DT RAT " +
                    "ON ( N.noteId = RAT.note_id_fk " +

                    "  AND " + "RAT.remDateTime" + " LIKE ? " +


                    " AND  RAT.remActionStatusOnThisDate = 'Dismissed' AND N.noteStatus = 'Active') " +
                    " GROUP BY N.noteId ORDER BY DATETIME(N.lastModifiedOn) DESC , N.noteId DESC ";




        // One bound LIKE value; a date string D matches every remDateTime that contains D.
        Cursor c = db.rawQuery(sql, new String[]{"%" + doneDate + "%"});

        if (c.moveToFirst())
        {

            do
            {
                //check for a field in  REM_ACTION_TRACKER_ON_DT if it has dismissed reminders
                //if yes ,add it to the collection

                NoteReminder row = new NoteReminder();

                //get note id

                int noteId = c.getInt(0);


                // Dismissed actions of this note whose remDateTime contains doneDate, newest
                // first.
                reminderDismissedList = getDismissedActionsByDate(noteId, doneDate);


                if (reminderDismissedList.size() != 0)
                {

                    //populate the row

                    row.setId(c.getInt(0));
                    row.setTitle(c.getString(1));
                    row.setDetails(c.getString(2));
                    row.setColor(c.getString(3));
                    row.setStatus(c.getString(4));
                    row.setStarred(c.getInt(5));
                    row.setLastModifiedOn(c.getString(6));
                    row.setCategoryId(c.getInt(7));


                    //set the reminders

                    row.setReminders(reminderDismissedList);
                    //add it to the notes


                    notes.add(row);

                }


            }
            while (c.moveToNext());

        }

        c.close();
        return notes;

    }

    /**
     * Finds notes with reminders on doneDate in two passes. The first pass takes snoozed reminders
     * matched on nextReminderDateTime or reminderDateTime, ordered by snoozedDateTime. The second
     * takes still-open, non-snoozed reminders matched on nextReminderDateTime. A note found by
     * both passes appears once, from the first pass.
     */
    public ArrayList getNotesByReminderDate(String doneDate)
    {
        // Returns Note rows, each carrying the Reminder2 list from getSnoozedReminders.
        ArrayList notes = new ArrayList();

        ArrayList reminderDoneList = new ArrayList();

        String sql = "";



            //query based on snoozed date time

            sql = "SELECT " +
                    "N.noteId , N.noteName, N.noteDetails,  N.noteColor, N.noteStatus, N.starred " +
                    ", N.lastModifiedOn , N.note_cat_id_fk " +
                    " FROM NOTE N " +
                    "INNER JOIN REMINDER R " +
                    "ON ( N.noteId = R.note_id_fk " +

                    "  AND" + " ( R.nextReminderDateTime LIKE ? "
                    + " OR R.reminderDateTime LIKE  ? )" +
                    "  AND R.reminderStatus = 'Snoozed'" +
                    " AND N.noteStatus = 'Active') " +
                    " GROUP BY N.noteId ORDER BY DATETIME(R.snoozedDateTime )";


        // Holds the note ids seen in the first pass. An id is recorded even when that note is
        // dropped, but the second pass calls the same helper with the same arguments, so such a
        // note would be dropped there too.
        HashSet<Integer> addedNoteIds = new HashSet<Integer>();

        // Both placeholders receive the same padded date, one for nextReminderDateTime and one for
        // reminderDateTime.
        Cursor c = db.rawQuery(sql, new String[]{"%" + doneDate + "%", "%" + doneDate + "%"});

        if (c.moveToFirst())
        {

            do
            {
                //check if the note has reminders on this date
                //if yes ,add it to the collection

                Note row = new Note();

                //get note id

                int noteId = c.getInt(0);


                // The helper returns the note's snoozed reminders and its open ones, so a note
                // kept here already carries every matching reminder.
                reminderDoneList = getSnoozedReminders(noteId, doneDate);
                addedNoteIds.add(noteId);


                if (reminderDoneList.size() != 0)
                {

                    //populate the row

                    row.setId(c.getInt(0));
                    row.setTitle(c.getString(1));
                    row.setDetails(c.getString(2));
                    row.setColor(c.getString(3));
                    row.setStatus(c.getString(4));
                    row.setStarred(c.getInt(5));
                    row.setLastModifiedOn(c.getString(6));
                    row.setCategoryId(c.getInt(7));


                    //set the reminders

                    row.setReminders(reminderDoneList);
                    //add it to the notes


                    notes.add(row);

                }


            }
            while (c.moveToNext());

        }

        c.close();


        //query based on next reminder date time of reminders that are not snoozed

        sql = "SELECT " +
                "N.noteId , N.noteName, N.noteDetails,  N.noteColor, N.noteStatus, N.starred " +
                ", N.lastModifiedOn , N.note_cat_id_fk " +
                " FROM NOTE N " +
                "INNER JOIN REMINDER R " +
                "ON ( N.noteId = R.note_id_fk " +

                " AND" + " R.nextReminderDateTime LIKE ? " +
                " AND ( R.reminderStatus != 'Completed' " +
                " AND R.reminderStatus != 'ValidityOver' " +
                "AND R.reminderStatus != 'Snoozed')" +
                "  AND N.noteStatus = 'Active') " +
                " GROUP BY N.noteId ORDER BY DATETIME(R.nextReminderDateTime )";


        // Candidates now come from open, non-snoozed reminders whose nextReminderDateTime contains
        // the date.
        Cursor c2 = db.rawQuery(sql, new String[]{"%" + doneDate + "%"});

        if (c2.moveToFirst())
        {

            do
            {
                //check if the note has reminders on this date
                //if yes ,add it to the collection

                Note row = new Note();

                //get note id

                int noteId = c2.getInt(0);


                // The helper is called again rather than reusing the list from the first pass,
                // which keeps both passes producing the same shape of list.
                reminderDoneList = getSnoozedReminders(noteId, doneDate);


                // For example, if note 5 has one snoozed and one open reminder on the date, the
                // first pass adds it with both reminders. The second pass finds it again but skips
                // it because 5 is already in the set.
                if (reminderDoneList.size() != 0 && !addedNoteIds.contains(noteId))
                {

                    //populate the row

                    row.setId(c2.getInt(0));
                    row.setTitle(c2.getString(1));
                    row.setDetails(c2.getString(2));
                    row.setColor(c2.getString(3));
                    row.setStatus(c2.getString(4));
                    row.setStarred(c2.getInt(5));
                    row.setLastModifiedOn(c2.getString(6));
                    row.setCategoryId(c2.getInt(7));


                    //set the reminders

                    row.setReminders(reminderDoneList);
                    //add it to the notes


                    notes.add(row);

                }


            }
            while (c2.moveToNext());

        }

        c2.close();
        return notes;

    }



    private NoteDatabaseHelper databaseHelper;

    /**
     * Writable handle shared by every query in this class.
     */
    private SQLiteDatabase db;

    private DateFormatter helper;

}
