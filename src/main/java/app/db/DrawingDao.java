/*
 * Reads and writes rows of the DRAWING table, where each row links a note id (note_id_fk) to two
 * byte-array images, a drawing and its background. The constructor opens a writable database from
 * the shared NoteDatabaseHelper instance, and every method then works on that one handle. Insert
 * and update take their ids as String values in a HashMap, while reads and deletes take int ids.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import app.helper.DateFormatter;
import app.helper.NoteDatabaseHelper;
import model.DrawingRecord;

import java.util.HashMap;

public class DrawingDao {
    private SQLiteDatabase database;
    private NoteDatabaseHelper dbHelper;
    private Context context;
    private DateFormatter timeHelper;

    public DrawingDao(Context context) {
        this.context = context;
        timeHelper = new DateFormatter(context);

        try {
            dbHelper = NoteDatabaseHelper.getInstance(this.context);
            // If opening fails, the exception is passed on to the caller, so no object is built
            // without a database.
            database = dbHelper.getWritableDatabase();
        } catch (SQLException e) {
            throw e;
        }
    }

    /**
     * Only the "noteId" key of the map is read. No drawingId is put, so the row gets whatever id
     * the table assigns, and the row id that insert returns is not kept.
     */
    public void insertDrawing(HashMap values, byte[] scaledImage, byte[] scaledBackground) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("note_id_fk", (String) values.get("noteId"));
        contentValues.put("drawingImage", scaledImage);
        contentValues.put("drawingBackground", scaledBackground);
        database.insert("DRAWING", null, contentValues);
    }

    /**
     * Writes all four columns, drawingId included, to the row whose drawingId matches the map's
     * "drawingId". Returns the number of rows changed, which is 0 when no row has that id.
     */
    public int updateDrawing(HashMap values, byte[] scaledImage, byte[] scaledBackground) {
        ContentValues args = new ContentValues();
        args.put("drawingId", (String) values.get("drawingId"));
        args.put("drawingImage", scaledImage);
        args.put("drawingBackground", scaledBackground);
        args.put("note_id_fk", (String) values.get("noteId"));
        String whereClause = "drawingId=? ";
        String[] whereArgs = {(String) values.get("drawingId")};
        return database.update("DRAWING", args, whereClause, whereArgs);
    }

    /**
     * Maps only the first matching row, by column position in table order: 0 id, 1 drawing image,
     * 2 note id, 3 background. Returns null when the note has no drawing row.
     */
    public DrawingRecord getDrawingByNoteId(int noteId) {
        DrawingRecord drawing = null;
        String sql = "SELECT * FROM DRAWING WHERE note_id_fk = " + noteId;
        Cursor c = database.rawQuery(sql, null);
        if (c.moveToFirst()) {
            drawing = new DrawingRecord();
            drawing.setId(c.getInt(0));
            drawing.setDrawingBytes(c.getBlob(1));
            drawing.setNoteId(c.getInt(2));
            drawing.setBackgroundBytes(c.getBlob(3));
        }
        c.close();
        return drawing;
    }

    public void deleteDrawing(int drawingId) {
        String sql = "DELETE FROM DRAWING WHERE drawingId =  " + drawingId;
        database.execSQL(sql);
    }

    /**
     * max() over an empty table still yields one row holding NULL, which getInt reads as 0, so an
     * empty table gives 0.
     */
    public int getMaxDrawingId() {

        int maxDrawingId = 0;
        Cursor c = database.rawQuery("SELECT max(drawingId) from DRAWING", null);
        if (c.moveToFirst()) {
            maxDrawingId = c.getInt(0);
        }
        c.close();

        return maxDrawingId;
    }

}
