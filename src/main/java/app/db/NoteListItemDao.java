/*
 * Stores checklist items in NOTE_LIST_ITEM, each with a name, a checked flag held as 0 or 1, and
 * the owning note's id in note_id_fk. Items are read and deleted per note, and a single item's
 * flag is switched by its own id. getItemsForNote builds a fresh list on every call and also keeps
 * it in the items field.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import app.helper.DateFormatter;
import app.helper.NoteDatabaseHelper;
import model.ChecklistItem;

import java.util.ArrayList;
import java.util.HashMap;

public class NoteListItemDao {
    private SQLiteDatabase database;
    private NoteDatabaseHelper dbHelper;
    private Context context;
    private DateFormatter timeHelper;

    /**
     * Holds the list last returned by getItemsForNote. Each call assigns a new list, so lists
     * handed out earlier are not cleared or changed by later calls.
     */
    ArrayList items;

    public NoteListItemDao(Context context) {
        items = new ArrayList<>();

        this.context = context;
        timeHelper = new DateFormatter(context);

        try {
            dbHelper = NoteDatabaseHelper.getInstance(this.context);
            database = dbHelper.getWritableDatabase();
        } catch (SQLException e) {
            throw e;
        }
    }

    /**
     * Columns by table position: 0 id, 1 name, 2 checked flag, 3 note id. A flag of 0 gives false
     * and 1 gives true. Any other value leaves setChecked uncalled, so the item keeps its default.
     */
    public ArrayList getItemsForNote(int noteId) {
        items = new ArrayList<>();
        ChecklistItem item;
        String sql = "SELECT * FROM NOTE_LIST_ITEM WHERE note_id_fk = " + noteId;
        Cursor c = database.rawQuery(sql, null);
        if (c.moveToFirst()) {
            do {
                item = new ChecklistItem();
                item.setId(c.getInt(0));
                item.setName(c.getString(1));
                if (c.getInt(2) == 0) {
                    item.setChecked(false);
                } else {
                    if (c.getInt(2) == 1) {
                        item.setChecked(true);
                    }
                }
                item.setNoteId(c.getInt(3));
                items.add(item);
            } while (c.moveToNext());
        }
        c.close();
        return items;
    }

    /**
     * isChecked arrives as a String from the map. getItemsForNote later reads it with getInt and
     * treats only 0 and 1 as states. No item id is put, so the table assigns one.
     */
    public void insertItem(HashMap noteListItemValues) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("noteListItemName", (String) noteListItemValues.get("noteListItemName"));
        contentValues.put("isChecked", (String) noteListItemValues.get("isChecked"));
        contentValues.put("note_id_fk", (String) noteListItemValues.get("noteId"));
        database.insert("NOTE_LIST_ITEM", null, contentValues);
    }

    /**
     * Runs the same statement that NoteDao.deleteNote uses for a note's checklist items.
     */
    public void deleteItemsForNote(int noteId) {
        String sql = "DELETE FROM NOTE_LIST_ITEM WHERE note_id_fk = " + noteId;
        database.execSQL(sql);
    }

    /**
     * true is stored as 1 and false as 0, the two values getItemsForNote maps back to a boolean.
     */
    public void setItemChecked(int noteListItemId, boolean checked) {
        int checkValue = 1;
        if (!checked) {
            checkValue = 0;
        }
        String sql = "UPDATE NOTE_LIST_ITEM  SET " +
                " isChecked = " + checkValue +
                " WHERE noteListItemId = " + noteListItemId;
        database.execSQL(sql);
    }

    /**
     * max() over an empty table gives NULL, which getInt reads as 0.
     */
    public int getMaxNoteListItemId() {
        int maxNoteListItemId = 0;
        Cursor c = database.rawQuery("SELECT max(noteListItemId) from NOTE_LIST_ITEM", null);
        if (c.moveToFirst()) {
            maxNoteListItemId = c.getInt(0);
        }
        c.close();
        return maxNoteListItemId;
    }
}
