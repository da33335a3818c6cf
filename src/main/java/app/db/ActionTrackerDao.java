/*
 * Reads and writes the REM_ACTION_TRACKER_ON_DT table, which keeps one status text per reminder
 * and reminder time, tied to both a reminder id and a note id. The constructor takes the shared
 * NoteDatabaseHelper instance and opens its writable database, and every method then runs a single
 * statement on that handle, with no transaction. Existence checks return true when count(*) is
 * above zero. Finder methods map result columns 0 to 4 by position into ActionTracker objects.
 * Time comparisons go through SQLite DATETIME, so remDateTime must be stored in a form DATETIME
 * can parse.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import app.helper.DateFormatter;
import app.helper.NoteDatabaseHelper;

import model.ActionTracker;

import java.util.ArrayList;

public class ActionTrackerDao
{
    // Database fields
    private SQLiteDatabase database;
    private NoteDatabaseHelper dbHelper;
    private DateFormatter dateParser;
    private Context context;

    /**
     * If getWritableDatabase throws SQLException, the catch rethrows it unchanged, so construction
     * fails instead of leaving an object without a database handle.
     */
    public ActionTrackerDao(Context context)
    {
        this.context = context;
        this.dateParser = new DateFormatter(context);

        try
        {
            dbHelper = NoteDatabaseHelper.getInstance(this.context);
            database = dbHelper.getWritableDatabase();

        } catch (SQLException e)
        {
            throw e;
        }
    }


    /**
     * count(*) returns exactly one row even when the table is empty, so moveToFirst succeeds and
     * the result depends only on whether that count is above zero.
     */
    public boolean hasRecords()
    {
        String query = "SELECT count(*) FROM REM_ACTION_TRACKER_ON_DT";
        Cursor cursor = database.rawQuery(query, null);

        boolean hasRecords = false;
        if (cursor.moveToFirst() && cursor.getInt(0) > 0)
        {
            hasRecords = true;
        }

        cursor.close();
        return hasRecords;
    }

    /**
     * remDateTime is compared as exact text, with no DATETIME normalisation, so the argument must
     * be written in the same form as the stored value; an equal time in another format does not
     * match.
     */
    public boolean existsForReminderAndDate(int reminder_id_fk, String remDateTime)
    {
        String query = "SELECT count(*) FROM REM_ACTION_TRACKER_ON_DT WHERE reminder_id_fk = " + reminder_id_fk + " AND remDateTime = ?";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(remDateTime)});

        boolean exists = false;
        if (cursor.moveToFirst() && cursor.getInt(0) > 0)
        {
            exists = true;
        }

        cursor.close();
        return exists;
    }

    /**
     * Checks all tracker rows for the note, whatever the reminder or status.
     */
    public boolean existsForNote(int note)
    {
        String query = "SELECT count(*) FROM REM_ACTION_TRACKER_ON_DT WHERE note_id_fk = " + note;
        Cursor cursor = database.rawQuery(query, null);

        boolean exists = false;
        if (cursor.moveToFirst() && cursor.getInt(0) > 0)
        {
            exists = true;
        }

        cursor.close();
        return exists;
    }

    /**
     * Removes every row of the table, for all notes and reminders.
     */
    public void deleteAll()
    {
        String delStmt = "DELETE FROM REM_ACTION_TRACKER_ON_DT ";
        database.execSQL(delStmt);
    }


    /**
     * Both sides go through DATETIME, so rows are compared as parsed times. A stored value that
     * DATETIME cannot parse gives NULL, the comparison is then not true, and that row is kept.
     */
    public void deleteOlderThan(int note_id_fk, String olderThanDate)
    {
        String delStmt = "DELETE FROM REM_ACTION_TRACKER_ON_DT WHERE note_id_fk = " + note_id_fk + " AND ( DATETIME(remDateTime) < DATETIME(?) )";
        database.execSQL(delStmt, new Object[]{String.valueOf(olderThanDate)});
    }

    public void deleteForNote(int note_id_fk)
    {
        String delStmt = "DELETE FROM REM_ACTION_TRACKER_ON_DT WHERE note_id_fk = " + note_id_fk;
        database.execSQL(delStmt);
    }


    /**
     * The max aggregate always yields one row; with no 'Dismissed' rows for the note, its value is
     * NULL and getString returns null, so callers get null. The loop therefore runs once, and the
     * result is in DATETIME's normalised text form.
     */
    public String getLastDismissedDate(int note_id_fk)
    {
        String query = "SELECT max( DATETIME(remDateTime) ) FROM REM_ACTION_TRACKER_ON_DT WHERE note_id_fk = " + note_id_fk + " AND remActionStatusOnThisDate  ='Dismissed'";
        Cursor cursor = database.rawQuery(query, null);

        String latestDate = null;
        if (cursor.moveToFirst())
        {
            do
            {
                latestDate = cursor.getString(0);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return latestDate;
    }

    /**
     * Returns the note's rows newest first, or an empty list when there are none. Columns are read
     * by position, so this relies on the table's column order: id, remDateTime, status, reminder
     * id, note id.
     */
    public ArrayList findByNote(int note_id_fk)
    {
        ArrayList list = new ArrayList();
        String query = "SELECT * FROM REM_ACTION_TRACKER_ON_DT WHERE note_id_fk = " + note_id_fk + " ORDER BY DATETIME(remDateTime) DESC";
        Cursor cursor = database.rawQuery(query, null);

        if (cursor.moveToFirst())
        {
            do
            {
                ActionTracker at = new ActionTracker();
                at.setId(cursor.getInt(0));
                at.setRemDateTime(cursor.getString(1));
                at.setActionStatus(cursor.getString(2));
                at.setReminderId(cursor.getInt(3));
                at.setNoteId(cursor.getInt(4));

                list.add(at);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return list;
    }

    /**
     * The argument is wrapped in '%' on both sides, so any row whose stored remDateTime text
     * contains it matches; passing just the date part returns every time on that date. A '%' or
     * '_' inside the argument also acts as a wildcard.
     */
    public ArrayList findByNoteAndDateLike(int note_id_fk, String date)
    {
        ArrayList list = new ArrayList();
        String query = "SELECT * FROM REM_ACTION_TRACKER_ON_DT WHERE note_id_fk = " + note_id_fk + " AND remDateTime  LIKE '%' || ? || '%' " + " ORDER BY DATETIME(remDateTime) DESC ";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(date)});

        if (cursor.moveToFirst())
        {
            do
            {
                ActionTracker at = new ActionTracker();
                at.setId(cursor.getInt(0));
                at.setRemDateTime(cursor.getString(1));
                at.setActionStatus(cursor.getString(2));
                at.setReminderId(cursor.getInt(3));
                at.setNoteId(cursor.getInt(4));

                list.add(at);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return list;
    }

    /**
     * Uses the same predicate as deleteOlderThan, so it gives the number of rows that call would
     * remove for the same note and cut-off.
     */
    public int countOlderThan(int note_id_fk, String date)
    {
        String query = "SELECT count(*) FROM REM_ACTION_TRACKER_ON_DT WHERE note_id_fk = " + note_id_fk + " AND ( DATETIME(remDateTime) < DATETIME(?) )";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(date)});

        int count = 0;
        if (cursor.moveToFirst())
        {
            count = cursor.getInt(0);
        }

        cursor.close();
        return count;

    }

    /**
     * Nothing here prevents a second row for the same reminder and time; existsForReminderAndDate
     * is the check that detects one.
     */
    public void insertRecord(int note_id_fk, int reminder_id_fk, String remDateTime, String val)
    {
        ContentValues values = new ContentValues();
        values.put("remDateTime", remDateTime);
        values.put("remActionStatusOnThisDate", val);
        values.put("reminder_id_fk", String.valueOf(reminder_id_fk));
        values.put("note_id_fk", String.valueOf(note_id_fk));

        database.insert("REM_ACTION_TRACKER_ON_DT", null,
                values);
    }

    /**
     * Matches on reminder id and the exact remDateTime text, with no note filter. When no row
     * matches, nothing is changed and no row is created.
     */
    public void updateStatus(int reminder_id_fk, String date, String val)
    {
        String updateStmt = "UPDATE REM_ACTION_TRACKER_ON_DT SET remActionStatusOnThisDate = ?" + " WHERE reminder_id_fk = " + reminder_id_fk + " AND remDateTime = ?"
                ;
        database.execSQL(updateStmt, new Object[]{String.valueOf(val), String.valueOf(date)});
    }
}
