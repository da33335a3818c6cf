/*
 * Stores notes in the NOTE table and moves them between the status values 'Active', 'Archived' and
 * 'Deleted', stamping lastModifiedOn with DateFormatter's current ISO time on most changes. Full
 * list queries leave out any note that has a REMINDER row and sort by newest modification, with
 * the higher noteId first on ties. getNotesByCategory picks one of two query builders, and the
 * category builder turns a category name into its id through NoteCategoryDao. deleteNote clears a
 * note's rows in the dependent tables and its voice recording file, found through VoiceFileDao,
 * before removing the note itself. The "stub" methods return notes that carry only id and
 * lastModifiedOn.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import app.helper.DateFormatter;
import app.helper.NoteDatabaseHelper;
import model.Category;
import model.Note;
import model.VoiceFile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class NoteDao {
    private SQLiteDatabase database;
    private NoteDatabaseHelper dbHelper;
    private Context context;
    private DateFormatter timeHelper;

    public NoteDao(Context context) {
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
     * Columns are read by table position (0 id, 1 title, 2 details, 3 created, 4 modified, 5
     * color, 6 status, 7 starred, 8 category). This differs from the list methods, whose select
     * lists put color at 3. Returns null when there is no such note.
     */
    public Note getNoteById(int id) {
        Note note = null;
        String sql = "SELECT * FROM NOTE WHERE noteId = " + id;
        Cursor c = database.rawQuery(sql, null);
        if (c.moveToFirst()) {
            note = new Note();
            note.setId(c.getInt(0));
            note.setTitle(c.getString(1));
            note.setDetails(c.getString(2));
            note.setCreatedOn(c.getString(3));
            note.setLastModifiedOn(c.getString(4));
            note.setColor(c.getString(5));
            note.setStatus(c.getString(6));
            note.setStarred(c.getInt(7));
            note.setCategoryId(c.getInt(8));
        }
        c.close();
        return note;
    }

    /**
     * "All Types" selects active notes of every category. Any other string must be a name stored
     * in NOTE_CAT, because the category builder calls getId on the lookup result and an unknown
     * name leaves that result null. A null category throws at equals.
     */
    public ArrayList getNotesByCategory(String category, int starOnly) {
        String sql;
        ArrayList notes = new ArrayList();
        Note note;

        if (category.equals("All Types")) {
            sql = buildActiveNotesQuery(starOnly);
        } else {
            sql = buildNotesByCategoryQuery(category, starOnly);
        }

        Cursor c = database.rawQuery(sql, null);
        // Indexes follow the eight-column select list shared by both builders, not the table's own
        // column order.
        if (c.moveToFirst()) {
            do {
                note = new Note();
                note.setId(c.getInt(0));
                note.setTitle(c.getString(1));
                note.setDetails(c.getString(2));
                note.setColor(c.getString(3));
                note.setStatus(c.getString(4));
                note.setStarred(c.getInt(5));
                note.setLastModifiedOn(c.getString(6));
                note.setCategoryId(c.getInt(7));
                notes.add(note);
            } while (c.moveToNext());
        }
        c.close();
        return notes;
    }

    /**
     * The caller supplies noteId and every value except the timestamps and status, all as Strings
     * in the map. A missing key puts null. createdOn and lastModifiedOn come from two separate
     * clock reads, and every new note starts as 'Active'.
     */
    public void insertNote(HashMap noteValues) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("noteId", (String) noteValues.get("noteId"));
        contentValues.put("noteName", (String) noteValues.get("noteName"));
        contentValues.put("noteDetails", (String) noteValues.get("noteDetails"));
        contentValues.put("createdOn", timeHelper.nowIsoDateTime());
        contentValues.put("lastModifiedOn", timeHelper.nowIsoDateTime());
        contentValues.put("noteColor", (String) noteValues.get("noteColor"));
        contentValues.put("noteStatus", "Active");
        contentValues.put("starred", (String) noteValues.get("starred"));
        contentValues.put("note_cat_id_fk", (String) noteValues.get("note_cat_id_fk"));

        database.insert("NOTE", null, contentValues);
    }

    /**
     * createdOn is left as it was, but noteStatus is always set to 'Active', so saving an archived
     * or trashed note through this method makes it active again. Returns the number of rows
     * changed, 0 if noteId matched nothing.
     */
    public int updateNote(HashMap noteValues) {
        ContentValues args = new ContentValues();
        args.put("noteName", (String) noteValues.get("noteName"));
        args.put("noteDetails", (String) noteValues.get("noteDetails"));
        args.put("lastModifiedOn", timeHelper.nowIsoDateTime());
        args.put("noteColor", (String) noteValues.get("noteColor"));
        args.put("noteStatus", "Active");
        args.put("starred", (String) noteValues.get("starred"));
        args.put("note_cat_id_fk", (String) noteValues.get("note_cat_id_fk"));
        String whereClause = "noteId=? ";
        String[] whereArgs = {(String) noteValues.get("noteId")};
        return database.update("NOTE", args, whereClause, whereArgs);
    }

    /**
     * max() over an empty NOTE table gives NULL, which getInt reads as 0.
     */
    public int getMaxNoteId() {
        int maxNoteId = 0;
        Cursor c = database.rawQuery("SELECT max(noteId) from NOTE", null);
        if (c.moveToFirst()) {
            maxNoteId = c.getInt(0);
        }
        c.close();
        return maxNoteId;
    }

    /**
     * Every dependent table is cleared by note_id_fk first, and the NOTE row is removed last,
     * after its child rows.
     */
    public void deleteNote(int noteId) {
        //delete associated contacts in CONTACT table
        String sql = "DELETE FROM CONTACT WHERE note_id_fk = " + noteId;
        database.execSQL(sql);

        //delete associated pics in PIC table
        sql = "DELETE FROM PIC WHERE note_id_fk = " + noteId;
        database.execSQL(sql);

        //delete associated drawings from DRAWING table
        sql = "DELETE FROM DRAWING WHERE note_id_fk = " + noteId;
        database.execSQL(sql);

        //delete associated trackers from REM_ACTION_TRACKER_ON_DT table
        sql = "DELETE FROM REM_ACTION_TRACKER_ON_DT WHERE note_id_fk = " + noteId;
        database.execSQL(sql);

        //delete associated reminders in REMINDER table
        sql = "DELETE FROM REMINDER WHERE note_id_fk = " + noteId;
        database.execSQL(sql);

        //delete associated checklist items from NOTE_LIST_ITEM table
        sql = "DELETE FROM NOTE_LIST_ITEM WHERE note_id_fk = " + noteId;
        database.execSQL(sql);

        //delete associated recording from VOICEFILE table
        VoiceFileDao voiceFileDao = new VoiceFileDao(context);
        VoiceFile voiceFile = voiceFileDao.findByNoteId(noteId);
        if (voiceFile != null) {
            String voiceFileName = voiceFile.getFileName();
            // getExternalFilesDir returns null when external storage is unavailable, and the
            // file on disk is then left in place.
            File voiceDir = context.getExternalFilesDir("RemindNote/VoiceNote");
            File voiceNoteFile = voiceDir == null ? null : new File(voiceDir.getAbsolutePath() + File.separator + voiceFileName);
            if (voiceNoteFile != null && voiceNoteFile.exists()) {
                voiceNoteFile.delete();
            }
            sql = "DELETE FROM VOICEFILE WHERE note_id_fk = " + noteId;
            database.execSQL(sql);
        }

        //delete associated records from REM_SHARED_EVENT table
        sql = "DELETE FROM REM_SHARED_EVENT WHERE note_id_fk = " + noteId;
        database.execSQL(sql);

        //delete the note
        sql = "DELETE FROM NOTE WHERE noteId = " + noteId;
        database.execSQL(sql);
    }

    /**
     * Trashing keeps the NOTE row and its content, reminders and checklist items. It only flips
     * the status to 'Deleted' and removes the note's tracker and shared-event rows.
     */
    public void moveNoteToTrash(int noteId) {
        //set the note's status to trashed
        String sql = "UPDATE NOTE SET noteStatus = 'Deleted'" +
                ", lastModifiedOn = '" + timeHelper.nowIsoDateTime() + "'" +
                " WHERE noteId = " + noteId;
        database.execSQL(sql);

        //remove any records for this note in the REM_ACTION_TRACKER_ON_DT table
        sql = "DELETE FROM REM_ACTION_TRACKER_ON_DT WHERE note_id_fk = " + noteId;
        database.execSQL(sql);

        //remove any records in REM_SHARED_EVENT for this note
        sql = "DELETE FROM REM_SHARED_EVENT WHERE note_id_fk = " + noteId;
        database.execSQL(sql);
    }

    /**
     * Only the status and timestamp change. The tracker and shared-event rows removed when the
     * note was trashed are not brought back.
     */
    public void restoreNoteFromTrash(int noteId) {

        //set the note's status to active
        String sql = "UPDATE NOTE SET noteStatus = 'Active'" +
                " , lastModifiedOn = '" + timeHelper.nowIsoDateTime() + "'" +
                " WHERE noteId = " + noteId;
        database.execSQL(sql);
    }

    /**
     * Each element must be a Note, or the cast throws. Every note is trashed by its own
     * statements, so each one gets its own timestamp read.
     */
    public void trashNotes(ArrayList notes) {
        for (int i = 0; i < notes.size(); i++) {
            int noteId = ((Note) notes.get(i)).getId();
            moveNoteToTrash(noteId);
        }
    }

    /**
     * Unlike moveNoteToTrash, archiving leaves the tracker and shared-event rows in place.
     */
    public void archiveNote(int noteId) {
        String sql = "UPDATE NOTE SET noteStatus = 'Archived'" +
                ", lastModifiedOn = '" + timeHelper.nowIsoDateTime() + "'" +
                " WHERE noteId = " + noteId;
        database.execSQL(sql);
    }

    /**
     * Runs the same update as restoreNoteFromTrash: status 'Active' and a fresh timestamp.
     */
    public void unarchiveNote(int noteId) {

        //set the note's status to active
        String sql = "UPDATE NOTE SET noteStatus = 'Active'" +
                ", lastModifiedOn = '" + timeHelper.nowIsoDateTime() + "'" +
                " WHERE noteId = " + noteId;
        database.execSQL(sql);

    }

    /**
     * lastModifiedOn is not touched, so starring or unstarring does not move a note in the lists
     * sorted by modification time.
     */
    public void setNoteStarred(int noteId, int starredValue) {
        String sql = "UPDATE NOTE SET starred = " + starredValue +
                " WHERE noteId = " + noteId;
        database.execSQL(sql);
    }

    /**
     * Any starredOnly value other than 1 selects starred and unstarred notes alike.
     * DATETIME(lastModifiedOn) DESC puts the newest first, and noteId DESC orders ties, so with
     * two notes stamped in the same second, id 8 comes before id 5.
     */
    public String buildActiveNotesQuery(int starredOnly) {
        String sql;

        // build a SQL query for all active notes. If starredOnly is 1,
        // we only select notes that have been flagged as starred. Notes that have a
        // reminder attached to them are excluded.

        if (starredOnly == 1) {
            sql = "SELECT noteId, noteName, noteDetails, noteColor, noteStatus,  starred, lastModifiedOn, note_cat_id_fk " +
                    "FROM NOTE " +
                    "where noteId NOT IN ( SELECT note_id_fk" +
                    " from REMINDER ) AND starred = 1 AND noteStatus ='" +
                    "Active' ORDER BY DATETIME(lastModifiedOn) DESC , noteId DESC";

        } else {
            sql = "SELECT noteId, noteName, noteDetails, noteColor, noteStatus,  starred, lastModifiedOn, note_cat_id_fk " +
                    "FROM NOTE " +
                    "where noteId NOT IN ( SELECT note_id_fk" +
                    " from REMINDER ) AND noteStatus ='Active"
                    + "' ORDER BY DATETIME(lastModifiedOn) DESC , noteId DESC";
        }

        return sql;
    }

    /**
     * The category name is resolved to its id through a new NoteCategoryDao. The unstarred query
     * is built first and is replaced only when starredOnly is 1; both use the same columns and
     * order as buildActiveNotesQuery.
     */
    public String buildNotesByCategoryQuery(String category, int starredOnly) {
        String sql = "";

        NoteCategoryDao noteCategoryDao = new NoteCategoryDao(context);
        Category noteCategory = noteCategoryDao.getCategoryByName(category);
        int noteCategoryId = noteCategory.getId();

        sql = "SELECT noteId, noteName, noteDetails, noteColor, noteStatus,  starred, lastModifiedOn, note_cat_id_fk " +
                "FROM NOTE " +
                "where noteId NOT IN ( SELECT note_id_fk" +
                " from REMINDER ) AND " +
                "noteStatus ='Active' AND " +
                "note_cat_id_fk = " + noteCategoryId + " ORDER BY DATETIME(lastModifiedOn) DESC , noteId DESC";

        if (starredOnly == 1) {
            sql = "SELECT noteId, noteName, noteDetails, noteColor, noteStatus,  starred, lastModifiedOn, note_cat_id_fk " +
                    "FROM NOTE " +
                    "where noteId NOT IN ( SELECT note_id_fk" +
                    " from REMINDER ) AND starred = 1 AND noteStatus ='" +
                    "Active' AND note_cat_id_fk = " + noteCategoryId + " ORDER BY DATETIME(lastModifiedOn) DESC , noteId DESC";
        }

        return sql;
    }

    /**
     * The trash list follows the same rules and column order as the active list, so trashed notes
     * that still have a reminder are left out here.
     */
    public ArrayList getDeletedNotes() {
        ArrayList deletedNotes = new ArrayList();
        Note deletedNote;
        String sql = "SELECT noteId, noteName, noteDetails, noteColor, noteStatus, starred , lastModifiedOn, note_cat_id_fk " +
                "FROM NOTE " +
                "where noteId NOT IN ( SELECT note_id_fk" +
                " from REMINDER ) " + " AND " +
                "noteStatus = 'Deleted'" +
                " ORDER BY DATETIME(lastModifiedOn) DESC , noteId DESC";

        Cursor c = database.rawQuery(sql, null);
        if (c.moveToFirst()) {
            do {
                deletedNote = new Note();
                int noteId = (c.getInt(0));
                deletedNote.setId(c.getInt(0));
                deletedNote.setTitle(c.getString(1));
                deletedNote.setDetails(c.getString(2));
                deletedNote.setColor(c.getString(3));
                deletedNote.setStatus(c.getString(4));
                deletedNote.setStarred(c.getInt(5));
                deletedNote.setLastModifiedOn(c.getString(6));
                deletedNote.setCategoryId(c.getInt(7));
                deletedNotes.add(deletedNote);
            } while (c.moveToNext());
        }
        c.close();
        return deletedNotes;
    }

    /**
     * Unlike getDeletedUnremindedNoteStubs, this includes trashed notes that have reminders. There
     * is no ORDER BY, so row order is whatever SQLite returns.
     */
    public ArrayList getDeletedNoteStubs() {
        ArrayList deletedNoteStubs = new ArrayList();
        Note deletedNote;

        String sql = "SELECT noteId , lastModifiedOn " +
                "FROM NOTE " +
                "where noteStatus = 'Deleted'";

        Cursor c = database.rawQuery(sql, null);
        if (c.moveToFirst()) {
            do {
                deletedNote = new Note();
                int noteId = (c.getInt(0));
                deletedNote.setId(c.getInt(0));
                deletedNote.setLastModifiedOn(c.getString(1));
                deletedNoteStubs.add(deletedNote);
            } while (c.moveToNext());
        }
        c.close();
        return deletedNoteStubs;
    }

    /**
     * Active notes with no REMINDER row, returned unsorted as id plus modification time only.
     */
    public ArrayList getActiveUnremindedNoteStubs() {
        ArrayList activeNotesWithoutReminders = new ArrayList();
        Note activeUnremindedNote;

        String sql = "SELECT noteId , lastModifiedOn " +
                "FROM NOTE " +
                "where " +
                "( noteStatus = 'Active' AND " +
                "noteId NOT IN ( SELECT note_id_fk" +
                " from REMINDER ) ) ";

        Cursor c = database.rawQuery(sql, null);
        if (c.moveToFirst()) {
            do {
                activeUnremindedNote = new Note();
                int noteId = (c.getInt(0));
                activeUnremindedNote.setId(c.getInt(0));
                activeUnremindedNote.setLastModifiedOn(c.getString(1));
                activeNotesWithoutReminders.add(activeUnremindedNote);
            } while (c.moveToNext());
        }
        c.close();
        return activeNotesWithoutReminders;
    }

    /**
     * Archived notes with no REMINDER row, returned unsorted as id plus modification time only.
     */
    public ArrayList getArchivedUnremindedNoteStubs() {
        ArrayList archivedUnremindedNoteStubs = new ArrayList();
        Note archivedUnremindedNote;

        String sql = "SELECT noteId , lastModifiedOn " +
                "FROM NOTE " +
                "where " +
                "noteStatus = 'Archived' and " +
                "noteId NOT IN ( SELECT note_id_fk" +
                " from REMINDER )";

        Cursor c = database.rawQuery(sql, null);
        if (c.moveToFirst()) {
            do {
                archivedUnremindedNote = new Note();
                int noteId = (c.getInt(0));
                archivedUnremindedNote.setId(c.getInt(0));
                archivedUnremindedNote.setLastModifiedOn(c.getString(1));
                archivedUnremindedNoteStubs.add(archivedUnremindedNote);
            } while (c.moveToNext());
        }
        c.close();
        return archivedUnremindedNoteStubs;
    }

    /**
     * Trashed notes with no REMINDER row. It differs from getDeletedNoteStubs only in that
     * reminder filter.
     */
    public ArrayList getDeletedUnremindedNoteStubs() {
        ArrayList deletedUnremindedNotes = new ArrayList();
        Note deletedUnremindedNote;

        String sql = "SELECT noteId , lastModifiedOn " +
                "FROM NOTE " +
                "where " +
                "noteStatus = 'Deleted' and " +
                "noteId NOT IN ( SELECT note_id_fk" +
                " from REMINDER )";

        Cursor c = database.rawQuery(sql, null);
        if (c.moveToFirst()) {
            do {
                deletedUnremindedNote = new Note();
                int noteId = (c.getInt(0));
                deletedUnremindedNote.setId(c.getInt(0));
                deletedUnremindedNote.setLastModifiedOn(c.getString(1));
                deletedUnremindedNotes.add(deletedUnremindedNote);
            } while (c.moveToNext());
        }
        c.close();
        return deletedUnremindedNotes;
    }
    /**
     * Archived notes without reminders, mapped like the active list and sorted newest first, with
     * the higher noteId first on ties.
     */
    public ArrayList getArchivedNotes() {
        ArrayList archivedNotes = new ArrayList();
        Note archivedNote;

        String sql = "SELECT noteId, noteName, noteDetails, noteColor, noteStatus, starred, lastModifiedOn, note_cat_id_fk" +
                " FROM NOTE " +
                "where noteId NOT IN ( SELECT note_id_fk" +
                " from REMINDER ) " + " AND " +
                               "noteStatus = 'Archived'"+
                               " ORDER BY DATETIME(lastModifiedOn) DESC , noteId DESC";

        Cursor c = database.rawQuery(sql, null);
        if (c.moveToFirst()) {
            do {
                archivedNote = new Note();
                archivedNote.setId(c.getInt(0));
                archivedNote.setTitle(c.getString(1));
                archivedNote.setDetails(c.getString(2));
                archivedNote.setColor(c.getString(3));
                archivedNote.setStatus(c.getString(4));
                archivedNote.setStarred(c.getInt(5));
                archivedNote.setLastModifiedOn(c.getString(6));
                archivedNote.setCategoryId(c.getInt(7));
                archivedNotes.add(archivedNote);
            } while (c.moveToNext());
        }
        c.close();
        return archivedNotes;
    }
}
