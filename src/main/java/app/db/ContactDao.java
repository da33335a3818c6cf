/*
 * Stores and reads contact rows in the CONTACT table of the shared note database, each row linked
 * to one note through note_id_fk. The constructor opens a writable database once, and every method
 * then runs its SQL on that handle. Reads map columns by position into ContactInfo objects. Writes
 * take a string map with the keys contactName, contactNumber, noteId and, for updates, contactId.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import app.helper.DateFormatter;
import app.helper.NoteDatabaseHelper;

import model.ContactInfo;

import java.util.HashMap;

public class ContactDao {

    private Context context;
    private DateFormatter helper;
    private NoteDatabaseHelper dbHelper;
    private SQLiteDatabase database;
    /**
     * Any SQLException from opening the database is rethrown unchanged, so a ContactDao is never
     * built without a usable database handle.
     */
    public ContactDao(Context context) {
        this.context = context;
        this.helper = new DateFormatter(context);
        try {
            this.dbHelper = NoteDatabaseHelper.getInstance(this.context);
            this.database = dbHelper.getWritableDatabase();
        } catch (SQLException ex) {
            throw ex;
        }
    }

    public void deleteContact(int contactId) {
        String query = "DELETE FROM CONTACT WHERE contactId = " + contactId;
        database.execSQL(query);
    }

    /**
     * Returns null when the note has no contact row, and only the first row when there are
     * several. The SELECT * columns are read by position: 0 id, 1 name, 2 number, 3 note id. This
     * relies on the table's column order.
     */
    public ContactInfo getContactForNote(int noteId) {
        ContactInfo contact = null;
        String selectQuery = "SELECT * FROM CONTACT WHERE note_id_fk = " + noteId;
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            contact = new ContactInfo();
            contact.setId(cursor.getInt(0));
            contact.setName(cursor.getString(1));
            contact.setNumber(cursor.getString(2));
            contact.setNoteId(cursor.getInt(3));
        }
        cursor.close();
        return contact;
    }

    /**
     * The max() aggregate yields a single row, so mId keeps its initial 0 only if the cursor comes
     * back with no row at all.
     */
    public int getMaxContactId() {
        int mId = 0;
        String selectMaxQuery = "SELECT max(contactId) from CONTACT";
        Cursor cursor = database.rawQuery(selectMaxQuery, null);
        if (cursor.moveToFirst()) {
            mId = cursor.getInt(0);
        }
        cursor.close();
        return mId;
    }

    /**
     * The map key noteId is written to the column note_id_fk. A key missing from the map puts a
     * null value for that column. No contactId is supplied, so the table itself provides it.
     */
    public void insertContact(HashMap<String, String> queryValuesMap) {
        ContentValues values = new ContentValues();
        values.put("contactName", queryValuesMap.get("contactName"));
        values.put("contactNumber", queryValuesMap.get("contactNumber"));
        values.put("note_id_fk", queryValuesMap.get("noteId"));
        database.insert("CONTACT", null, values);
    }

    /**
     * Finds the row by the contactId in the map and also writes that id back unchanged. Returns
     * the count of updated rows: for example, contactId "5" that exists gives 1, and an unknown id
     * gives 0.
     */
    public int updateContact(HashMap<String, String> queryValuesMap) {
        ContentValues values = new ContentValues();
        values.put("contactId", queryValuesMap.get("contactId"));
        values.put("contactName", queryValuesMap.get("contactName"));
        values.put("contactNumber", queryValuesMap.get("contactNumber"));
        values.put("note_id_fk", queryValuesMap.get("noteId"));
        return database.update("CONTACT", values, "contactId=? ", new String[] { queryValuesMap.get("contactId") });
    }

}
