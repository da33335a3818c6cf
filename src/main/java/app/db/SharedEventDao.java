/*
 * Keeps REM_SHARED_EVENT rows that link a note to a calendar event id, with its attendee list,
 * reminder flag, account owner, share time and calExPropId. Lookups by calExPropId or by note id
 * map columns 0 to 7 by position into SharedEvent objects. Inserts and updates take their values
 * from String-valued HashMaps. updateEventId replaces the event id of rows found by note, old
 * event id and calExPropId. The constructor takes the same shared helper and writable database
 * used by the other DAOs.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import app.helper.DateFormatter;
import app.helper.NoteDatabaseHelper;

import model.SharedEvent;

import java.util.ArrayList;
import java.util.HashMap;

public class SharedEventDao
{
    // Database fields
    private SQLiteDatabase database;
    private NoteDatabaseHelper dbHelper;
    private DateFormatter dateParser;
    private Context context;

    public SharedEventDao(Context context)
    {
        this.context = context;
        this.dateParser = new DateFormatter(context);

        // If getWritableDatabase throws SQLException, it is passed on to the caller.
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
     * The query is ordered by id descending, but the loop overwrites st on each row, so the object
     * returned is the last one read: the row with the smallest id. With matching ids 8 and 3, the
     * rows arrive as 8 then 3, and 3 is returned. Returns null when nothing matches.
     */
    public SharedEvent findByCalExPropId(String calExPropId)
    {
        String query = "SELECT * FROM REM_SHARED_EVENT WHERE calExPropId = ? ORDER BY id DESC";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(calExPropId)});

        SharedEvent st = null;
        if (cursor.moveToFirst())
        {
            do
            {
                st = new SharedEvent();
                st.setId(cursor.getInt(0));
                st.setEventId(cursor.getLong(1));
                st.setAttendeesList(cursor.getString(2));
                st.setHasReminders(cursor.getInt(3));
                st.setNoteId(cursor.getInt(4));
                st.setAccOwner(cursor.getString(5));
                st.setSharedDateTime(cursor.getString(6));
                st.setCalExPropId(cursor.getString(7));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return st;
    }

    /**
     * Returns the note's shared events, highest id first, or an empty list.
     */
    public ArrayList findByNoteId(int note_id_fk)
    {
        String query = "SELECT * FROM REM_SHARED_EVENT WHERE note_id_fk = " + note_id_fk + " ORDER BY id DESC";
        ArrayList list = new ArrayList();

        Cursor cursor = database.rawQuery(query, null);

        if (cursor.moveToFirst())
        {
            do
            {
                SharedEvent st = new SharedEvent();
                st.setId(cursor.getInt(0));
                st.setEventId(cursor.getLong(1));
                st.setAttendeesList(cursor.getString(2));
                st.setHasReminders(cursor.getInt(3));
                st.setNoteId(cursor.getInt(4));
                st.setAccOwner(cursor.getString(5));
                st.setSharedDateTime(cursor.getString(6));
                st.setCalExPropId(cursor.getString(7));
                list.add(st);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return list;
    }

    /**
     * Every value must be a String or the cast throws. eventId is stored from that String and read
     * back with getLong. id is not set here, so the table supplies it.
     */
    public void insertSharedEvent(HashMap map)
    {
        ContentValues values = new ContentValues();
        values.put("eventId", (String) map.get("eventId"));
        values.put("attendeesList", (String) map.get("attendeesList"));
        values.put("hasReminders", (String) map.get("hasReminders"));
        values.put("note_id_fk", (String) map.get("note_id_fk"));
        values.put("acc_owner", (String) map.get("acc_owner"));
        values.put("sharedDateTime", (String) map.get("sharedDateTime"));
        values.put("calExPropId", (String) map.get("calExPropId"));

        database.insert("REM_SHARED_EVENT", null,
                values);
    }

    /**
     * The WHERE clause takes eventId from the map and the note id and calExPropId from se. Only a
     * row whose eventId already equals the map's value is updated. The return value is the number
     * of rows changed, so 0 means no row matched.
     */
    public int updateSharedEvent(HashMap map, SharedEvent se)
    {
        ContentValues values = new ContentValues();
        values.put("eventId", (String) map.get("eventId"));
        values.put("attendeesList", (String) map.get("attendeesList"));
        values.put("hasReminders", (String) map.get("hasReminders"));
        values.put("note_id_fk", (String) map.get("note_id_fk"));
        values.put("acc_owner", (String) map.get("acc_owner"));
        values.put("sharedDateTime", (String) map.get("sharedDateTime"));
        values.put("calExPropId", (String) map.get("calExPropId"));

        String[] whereArgs = new String[]{(String) map.get("eventId"), String.valueOf(se.getNoteId()), se.getCalExPropId()};


        return database.update("REM_SHARED_EVENT", values,
                "eventId = ? and  note_id_fk = ? and calExPropId = ? ", whereArgs);
    }


    /**
     * Both event ids are inlined as numbers and only calExPropId is bound. All three conditions
     * must match for a row to get new_eventId.
     */
    public void updateEventId(int note_id_fk, long new_eventId, long old_eventId, String calExPropId)
    {

        String updateStmt = "UPDATE  REM_SHARED_EVENT SET eventId = " + new_eventId + " WHERE note_id_fk = " + note_id_fk + " AND eventId = " + old_eventId + " AND calExPropId = ?";
        database.execSQL(updateStmt, new Object[]{String.valueOf(calExPropId)});
    }

    /**
     * Removes rows with this event id across all notes.
     */
    public void deleteByEventId(long eventId)
    {
        String delStmt = "DELETE FROM REM_SHARED_EVENT  WHERE  eventId = " + eventId;
        database.execSQL(delStmt);
    }

    /**
     * Removes only the note's rows that carry the given calExPropId.
     */
    public void deleteByCalExPropAndNote(String calExPropId, int note_id)
    {
        String delStmt = "DELETE FROM REM_SHARED_EVENT  WHERE calExPropId = ? and note_id_fk = " + note_id ;
        database.execSQL(delStmt, new Object[]{String.valueOf(calExPropId)});
    }


}
