package com.teldemex.app.remindnote;

import static org.junit.Assert.*;

import android.os.Environment;

import org.junit.Test;

import java.io.File;

import app.db.NoteDao;

public class LocalBackupTest extends BackupHostTest {

    @Test public void notesBackedUpLocallyErasedAndRestored() throws Exception {
        addNote(1, "Groceries");
        menu(R.id.backup);
        choose(R.id.cbLocalStorage, R.id.cbBackUpDb);
        pickBackupFolder(929);
        ok(); // "backup folders ready" -> the backup choices again
        choose(R.id.cbLocalStorage, R.id.cbBackUpDb);
        System.err.println("DBG dialog=" + message() + " files=" + java.util.Arrays.toString(new File(Environment.getExternalStorageDirectory(), "RemindNote_LocalBackUp").list())
            + " perms=" + act.getContentResolver().getPersistedUriPermissions() + " prefs=" + act.getSharedPreferences("apphelper", 0).getAll());
        File copy = new File(Environment.getExternalStorageDirectory(), "RemindNote_LocalBackUp/BackUpDb/REMINDNOTE.db");
        try { await(() -> copy.length() > 0 && !act.progressDialog.isShowing()); } catch (AssertionError e) {
            System.err.println("DBG2 " + copy.length() + " " + act.progressDialog.isShowing() + java.util.Arrays.toString(copy.getParentFile().list())); throw e; }

        new NoteDao(act).deleteNote(1);
        assertNull(noteName(1));
        menu(R.id.restore);
        choose(R.id.rbLocalStorage, R.id.cbBackUpDb);
        await(() -> noteName(1) != null);
        assertEquals("Groceries", noteName(1));
    }
}
