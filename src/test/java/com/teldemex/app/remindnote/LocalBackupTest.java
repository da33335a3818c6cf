package com.teldemex.app.remindnote;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import org.junit.Test;

import java.io.File;

import app.db.NoteDao;
import app.helper.NoteDatabaseHelper;

public class LocalBackupTest extends BackupHostTest {

    /** A first local backup: the folder is picked and granted, then the database is copied into it. */
    File backUpLocally() throws Exception {
        menu(R.id.backup);
        choose(R.id.cbLocalStorage, R.id.cbBackUpDb);
        pickBackupFolder(929);
        ok(); // "backup folders ready" -> the backup choices again
        choose(R.id.cbLocalStorage, R.id.cbBackUpDb);
        File copy = new File(Environment.getExternalStorageDirectory(), "RemindNote_LocalBackUp/BackUpDb/REMINDNOTE.db");
        await(() -> toasted(R.string.backup_local_folders_ready)); // the worker's closing toast: database and folders copied
        return copy;
    }

    void restoreLocally() throws Exception {
        new NoteDao(act).deleteNote(1);
        assertNull(noteName(1));
        menu(R.id.restore);
        choose(R.id.rbLocalStorage, R.id.cbBackUpDb);
        await(() -> toasted(R.string.restore_file)); // the worker's closing toast: the database replaced
    }

    @Test public void notesBackedUpLocallyErasedAndRestored() throws Exception {
        addNote(1, "Groceries");
        addVoiceNote("memo.3gp");
        File copy = backUpLocally();
        assertTrue(new File(copy.getParentFile().getParentFile(), "VoiceNote/memo.3gp").exists()); // the notes' voice files go too
        restoreLocally();
        assertEquals("Groceries", noteName(1));
    }

    @Test public void restoreUpgradesABackupOfAnOlderVersion() throws Exception {
        addNote(1, "Groceries");
        SQLiteDatabase old = SQLiteDatabase.openDatabase(backUpLocally().getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        old.execSQL("UPDATE NOTE_CAT SET noteCat = 'To Do Task' WHERE noteCatId = 1");
        old.setVersion(18);
        old.close();
        restoreLocally();
        try (Cursor c = NoteDatabaseHelper.getInstance(act).getReadableDatabase().rawQuery("SELECT noteCat FROM NOTE_CAT WHERE noteCatId = 1", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Tasks", c.getString(0)); // the v18 -> v19 step ran on the backup
        }
    }
}
