/*
 * Lists active notes that have reminder actions recorded as 'Dismissed', each with its dismissed
 * actions attached. Results can be filtered by note category, reminder interval and starred flag,
 * and ordered by last modification or by latest dismissal. queryDismissed takes its note-level SQL
 * from buildNoteQuery or buildNoteQueryForCategory. For each note row it then runs one of three
 * per-note action queries, chosen by the interval filter, and keeps the note only when that list
 * is non-empty. Every action carries its reminder, loaded through ReminderDao2.findById, and all
 * queries run on the database taken in the constructor.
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
import model.NoteReminder;

import java.util.ArrayList;

public class DismissedReminderDao
{

    private Context context;

    /**
     * Opens the writable database through the helper returned by NoteDatabaseHelper.getInstance
     * for this context; every query method below reads from the resulting db field.
     */
    public DismissedReminderDao(Context context)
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

        }
    }

    /**
     * Returns NoteReminder rows. type "All Types" means every category, and any other value is
     * treated as a category name. interval "All Intervals" takes every reminder of the note,
     * "Custom Interval" takes reminders whose type id is not 1, and any other value is resolved as
     * an interval name. date "REMDT" orders notes by their latest dismissal; anything else orders
     * them by last modification. starred 1 limits the result to starred notes.
     */
    public ArrayList queryDismissed(String type, String interval, String date, int starred)
    {

        ArrayList notes = new ArrayList();

        ArrayList reminderDismissedList = new ArrayList();

        String sql = "";

        // The literal must match exactly, so a type such as "all types" would be looked up as a
        // category name instead.
        if (type.equals("All Types"))
        {
            sql = buildNoteQuery(date ,starred);
        }
        else
        {
            sql = buildNoteQueryForCategory(type, date ,starred);


        }

        // The note query joins the tracker on note_id_fk and groups by noteId, so each active note
        // with at least one dismissed row appears once.
        Cursor c = db.rawQuery(sql, null);

        if (c.moveToFirst())
        {

            do
            {
                //check for a field in  REM_ACTION_TRACKER_ON_DT if it has Dismissed reminders
                //if yes ,add it to the collection

                NoteReminder row = new NoteReminder();

                //get note id

                int noteId = c.getInt(0);

                //get the dismissed reminders for this note

                if (interval.equals("All Intervals"))
                {


                    // Unfiltered: every dismissed action of every reminder owned by this note.
                    reminderDismissedList = getDismissedByNote(noteId);

                }
                else if (interval.equals("Custom Interval"))
                {
                    // Used for the custom choice; it keeps only reminders whose
                    // reminder_type_id_fk is not 1.
                    reminderDismissedList = getDismissedExcludingType(noteId);

                }
                else
                {
                    // Any other interval string is passed on as a name and resolved to an interval
                    // id inside the call.
                    reminderDismissedList = getDismissedByNoteAndInterval(noteId,
                            interval);
                }


                // The note query matches tracker rows by note_id_fk, while the action queries go
                // through the reminder ids of the note and may also filter by interval. A note can
                // therefore pass the first query and still get an empty list. For example, a note
                // whose only dismissed action belongs to a reminder with a different interval is
                // dropped here.
                if (reminderDismissedList.size() != 0)
                {

                    //populate the row

                    row.setId(c.getInt(0));
                    // Column positions follow the SELECT list shared by both query builders: 0
                    // noteId, 1 noteName, 2 noteDetails, 3 noteColor, 4 noteStatus, 5 starred, 6
                    // lastModifiedOn, 7 note_cat_id_fk. Changing that list means changing these
                    // indexes.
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
     * Returns DismissedAction rows, newest first, for the reminders of this note whose type id is
     * anything but 1.
     */
    public ArrayList getDismissedExcludingType(int noteId)
    {


        ArrayList doneList = new ArrayList();


        // The inner select gathers the reminder ids owned by the note, so actions are tied to the
        // note through REMINDER rather than through the tracker's own note column.
        String sql =
                "SELECT * FROM " +

                        "REM_ACTION_TRACKER_ON_DT WHERE reminder_id_fk IN " +

                        " ( SELECT reminderId FROM REMINDER WHERE (" +

                        " note_id_fk = " + noteId + " AND reminder_type_id_fk != 1 " +

                        "))" +

                        "  AND remActionStatusOnThisDate = 'Dismissed' " +
                        "ORDER BY remDateTime DESC";


        Cursor c = db.rawQuery(sql, null);

        if (c.moveToFirst())
        {

            do
            {
                DismissedAction row = new DismissedAction();

                // SELECT * relies on the table's column order: 1 date time, 2 status, 3 reminder
                // id and 4 note id, going by the setters; column 0 is not read.
                row.setRemDateTime(c.getString(1));
                row.setActionStatus(c.getString(2));

                int remId = c.getInt(3);

                row.setReminderId(remId);
                row.setNoteId(c.getInt(4));


                //populate reminder


                Reminder2 reminder = new  ReminderDao2(context).findById(remId);

                // The reminder row is attached to the action from a separate findById per row, so
                // a note with n dismissed actions costs n extra lookups.
                row.setReminder(reminder);

                doneList.add(row);

            }
            while (c.moveToNext());

        }

        c.close();
        return doneList;


    }

    /**
     * Same mapping as getDismissedExcludingType, but every reminder of the note counts regardless
     * of type or interval.
     */
    public ArrayList getDismissedByNote(int noteId)
    {


        ArrayList doneList = new ArrayList();


        String sql =
                "SELECT * FROM " +

                        "REM_ACTION_TRACKER_ON_DT WHERE reminder_id_fk IN " +

                        "(SELECT reminderId FROM REMINDER WHERE note_id_fk = "
                        + noteId
                        + ")" +

                        "  AND remActionStatusOnThisDate = 'Dismissed' " +
                        "ORDER BY remDateTime DESC";


        Cursor c = db.rawQuery(sql, null);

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


                Reminder2 reminder =   new ReminderDao2(context).findById(remId);

                row.setReminder(reminder);

                doneList.add(row);

            }
            while (c.moveToNext());

        }

        c.close();
        return doneList;


    }

    /**
     * Like getDismissedByNote, but only reminders whose reminder_interval_id_fk equals the id of
     * the named interval count.
     */
    public ArrayList getDismissedByNoteAndInterval(int noteId, String interval)
    {


        // The interval name is resolved before any SQL runs, and getId is called directly on what
        // findByInterval returns.
        int intervalId = new ReminderIntervalDao(context)
                .findByInterval(interval).getId();

        ArrayList doneList = new ArrayList();


        String sql =
                "SELECT * FROM " +

                        "REM_ACTION_TRACKER_ON_DT WHERE reminder_id_fk IN " +

                        " ( SELECT reminderId FROM REMINDER WHERE (" +

                        " note_id_fk = " + noteId + " AND " +

                        " reminder_interval_id_fk = " + intervalId + " " +

                        "))" +

                        "  AND remActionStatusOnThisDate = 'Dismissed' " +
                        "ORDER BY remDateTime DESC";


        Cursor c = db.rawQuery(sql, null);

        if (c.moveToFirst())
        {

            do
            {
                // Rows are mapped with the same column positions as the other two action queries,
                // so all three lists hold interchangeable DismissedAction objects.
                DismissedAction row = new DismissedAction();

                row.setRemDateTime(c.getString(1));
                row.setActionStatus(c.getString(2));

                int remId = c.getInt(3);

                row.setReminderId(remId);
                row.setNoteId(c.getInt(4));


                //populate reminder


                Reminder2 reminder = new ReminderDao2(context)
                        .findById(remId);

                row.setReminder(reminder);

                doneList.add(row);

            }
            while (c.moveToNext());

        }

        c.close();
        return doneList;


    }

    /**
     * Builds one of four note queries. It starts from the unstarred, last-modified form, the
     * starred check may replace it, and a date value of "REMDT" replaces whatever was chosen and
     * checks starred again. For example, date "REMDT" with starred 1 ends on the starred query
     * ordered by latest dismissal. Any other date keeps the last-modified order, with ties broken
     * by noteId descending.
     */
    public String buildNoteQuery(String date, int starred)
    {
        //all types , by last modified date
        String sql = "SELECT " +
                "N.noteId , N.noteName, N.noteDetails,  N.noteColor, N.noteStatus, N.starred , N.lastModifiedOn , N.note_cat_id_fk " +
                "FROM NOTE N " +
                "INNER JOIN REM_ACTION_TRACKER_ON_DT RAT " +
                "ON ( N.noteId = RAT.note_id_fk " +
                " AND  RAT.remActionStatusOnThisDate = 'Dismissed' " +
                "AND N.noteStatus = 'Active') " +
                "GROUP BY N.noteId " +
                "ORDER BY DATETIME(N.lastModifiedOn) DESC , N.noteId DESC ";



        // Only the value 1 narrows to starred notes; 0 or any other value leaves every active note
        // in.
        if (starred == 1)
        {


            sql = "SELECT " +
                    "N.noteId , N.noteName, N.noteDetails,  N.noteColor, N.noteStatus, N.starred , N.lastModifiedOn , N.note_cat_id_fk " +
                    "FROM NOTE N " +
                    "INNER JOIN REM_ACTION_TRACKER_ON_DT RAT " +
                    "ON ( N.noteId = RAT.note_id_fk " +
                    " AND  RAT.remActionStatusOnThisDate = 'Dismissed' " +
                    "AND N.starred = 1 AND N.noteStatus = 'Active') " +
                    "GROUP BY N.noteId " +
                    "ORDER BY DATETIME(N.lastModifiedOn) DESC , N.noteId DESC ";


        }

        // Orders by MAX(DATETIME(remDateTime)) per note, which is the latest dismissal among that
        // note's dismissed rows; this branch has no noteId tie-breaker.
        if (date.equals("REMDT"))
        {

            //all types, by rem date

            sql = "SELECT " +
                    "N.noteId , N.noteName, N.noteDetails,  N.noteColor, N.noteStatus, N.starred , N.lastModifiedOn , N.note_cat_id_fk " +
                    "FROM NOTE N " +
                    "INNER JOIN REM_ACTION_TRACKER_ON_DT RAT " +
                    "ON ( N.noteId = RAT.note_id_fk " +
                    " AND  RAT.remActionStatusOnThisDate = 'Dismissed' " +
                    "AND N.noteStatus = 'Active') " +
                    "GROUP BY N.noteId " +
                    "ORDER BY MAX(DATETIME(RAT.remDateTime)) DESC ";



            if (starred == 1)
            {


                sql = "SELECT " +
                        "N.noteId , N.noteName, N.noteDetails,  N.noteColor, N.noteStatus, N.starred , N.lastModifiedOn , N.note_cat_id_fk " +
                        "FROM NOTE N " +
                        "INNER JOIN REM_ACTION_TRACKER_ON_DT RAT " +
                        "ON ( N.noteId = RAT.note_id_fk " +
                        " AND  RAT.remActionStatusOnThisDate = 'Dismissed' " +
                        "AND N.starred = 1 AND N.noteStatus = 'Active') " +
                        "GROUP BY N.noteId " +
                        "ORDER BY MAX(DATETIME(RAT.remDateTime)) DESC ";


            }


        }


        return sql;

    }

    /**
     * Same four-way choice as buildNoteQuery, with every variant also restricted to notes whose
     * note_cat_id_fk equals the id of the category named by type.
     */
    public String buildNoteQueryForCategory(String type, String date,  int starred)
    {
        String sql ="";

        // The category name is resolved to its id once, before the query is built, and that id is
        // concatenated into every variant below.
        int catId = new NoteCategoryDao(context).getCategoryByName(type).getId();


        //one category , by last modified date
        sql = "SELECT " +
                "N.noteId , N.noteName, N.noteDetails,  N.noteColor, N.noteStatus, N.starred , N.lastModifiedOn , N.note_cat_id_fk " +
                "FROM NOTE N " +
                "INNER JOIN REM_ACTION_TRACKER_ON_DT RAT " +
                "ON ( N.noteId = RAT.note_id_fk " +
                " AND  RAT.remActionStatusOnThisDate = 'Dismissed' " +
                "AND N.noteStatus = 'Active' " +
                "AND N.note_cat_id_fk = " + catId +
                ") " +
                "GROUP BY N.noteId " +
                "ORDER BY DATETIME(N.lastModifiedOn) DESC , N.noteId DESC ";



        if (starred == 1)
        {


            sql = "SELECT " +
                    "N.noteId , N.noteName, N.noteDetails,  N.noteColor, N.noteStatus, N.starred , N.lastModifiedOn , N.note_cat_id_fk " +
                    "FROM NOTE N " +
                    "INNER JOIN REM_ACTION_TRACKER_ON_DT RAT " +
                    "ON ( N.noteId = RAT.note_id_fk " +
                    " AND  RAT.remActionStatusOnThisDate = 'Dismissed' " +
                    "AND N.starred = 1 AND N.noteStatus = 'Active' " +
                    "AND N.note_cat_id_fk = " + catId  + ") " +
                    "GROUP BY N.noteId " +
                    "ORDER BY DATETIME(N.lastModifiedOn) DESC , N.noteId DESC ";


        }

        // A "REMDT" date again overrides the last-modified forms chosen above, so the starred
        // check has to be repeated inside this branch.
        if (date.equals("REMDT"))
        {

            //one category, by rem date

            sql = "SELECT " +
                    "N.noteId , N.noteName, N.noteDetails,  N.noteColor, N.noteStatus, N.starred , N.lastModifiedOn , N.note_cat_id_fk " +
                    "FROM NOTE N " +
                    "INNER JOIN REM_ACTION_TRACKER_ON_DT RAT " +
                    "ON ( N.noteId = RAT.note_id_fk " +
                    " AND  RAT.remActionStatusOnThisDate = 'Dismissed' " +
                    "AND N.noteStatus = 'Active' " +
                    "AND N.note_cat_id_fk = " + catId  +") " +

                    "GROUP BY N.noteId " +
                    "ORDER BY MAX(DATETIME(RAT.remDateTime)) DESC ";



            if (starred == 1)
            {


                sql = "SELECT " +
                        "N.noteId , N.noteName, N.noteDetails,  N.noteColor, N.noteStatus, N.starred , N.lastModifiedOn , N.note_cat_id_fk " +
                        "FROM NOTE N " +
                        "INNER JOIN REM_ACTION_TRACKER_ON_DT RAT " +
                        "ON ( N.noteId = RAT.note_id_fk " +
                        " AND  RAT.remActionStatusOnThisDate = 'Dismissed' " +
                        "AND N.starred = 1 AND N.noteStatus = 'Active' " +
                        "AND N.note_cat_id_fk = " + catId  + ") " +

                        "GROUP BY N.noteId " +
                        "ORDER BY MAX(DATETIME(RAT.remDateTime)) DESC ";


            }


        }




        return sql;

    }

    //db stuff

    private NoteDatabaseHelper databaseHelper;

    /**
     * Writable handle that every query in this class runs on.
     */
    private SQLiteDatabase db;

    private DateFormatter helper;

}
