/*
 * Reads and writes note images in the PIC table, where each row holds an id, the image bytes and
 * the owning note id. Writes take their ids as strings from a HashMap under the keys "noteId" and
 * "picId", while reads and deletes take int ids.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import app.helper.DateFormatter;
import app.helper.NoteDatabaseHelper;
import model.NoteImage;

import java.util.HashMap;

public class PicDao
{
    private Context context;


    /**
     * Opens the writable database from NoteDatabaseHelper.getInstance; a SQLException is rethrown,
     * so the DAO is never created without a database.
     */
    public PicDao(Context context)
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


    //deletes the image
    public void deletePic(int picId)
    {

        String sql = "DELETE FROM PIC WHERE picId =  " + picId;

        db.execSQL(sql);


    }

    /**
     * max() with no GROUP BY returns exactly one row, even when PIC is empty, in which case its
     * value is NULL.
     */
    public int getMaxPicId()
    {

        int maxId = 0;

        String sql = "SELECT max(picId) from PIC";

        Cursor c = db.rawQuery(sql, null);

        if (c.moveToFirst())
        {
            maxId = c.getInt(0);
        }

        c.close();

        return maxId;


    }

    /**
     * Returns only the first image of the note, mapped as 0 picId, 1 image blob, 2 note id, or
     * null when the note has none.
     */
    public NoteImage getPicByNote(int id)
    {

        NoteImage pic = null;

        String sql = "SELECT * FROM PIC WHERE note_id_fk = "
                + id;

        Cursor c = db.rawQuery(sql, null);

        if (c.moveToFirst())
        {

            pic = new NoteImage();

            pic.setId(c.getInt(0));

            pic.setImageBytes(c.getBlob(1));

            pic.setNoteId(c.getInt(2));

        }

        c.close();

        return pic;
    }

    /**
     * pairs must hold the note id as a String under "noteId", since the value is cast. No picId is
     * put, so the row's id is not chosen here.
     */
    public void insertPic(HashMap pairs, byte[] image)
    {



        ContentValues cv = new ContentValues();

        cv.put("note_id_fk",  (String) pairs.get("noteId"));

        cv.put("hintImage", image);


        db.insert("PIC", null, cv);
    }

    /**
     * Rewrites the image and note id of the row whose picId equals pairs' "picId", writing that
     * same id back. It returns the number of rows changed, which is 0 when no row has that id.
     */
    public int updatePic(HashMap pairs, byte[] image)
    {

        ContentValues cv = new ContentValues();

        cv.put("picId",  (String) pairs.get("picId"));

        cv.put("hintImage", image);
        cv.put("note_id_fk", (String) pairs.get("noteId"));

        String picIdFilter = (String) pairs.get("picId");

        String where = "picId=? ";

        String[] whereArgs = new String[]{picIdFilter};

        int result = db.update("PIC", cv, where, whereArgs);

        return result;
    }

    private NoteDatabaseHelper databaseHelper;

    private SQLiteDatabase db;

    private DateFormatter helper;

}
