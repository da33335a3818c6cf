/*
 * Tests the recycle-bin screen using the ListScreenTest helpers. A checklist moved to trash shows
 * in the Notes tab, and emptying the bin erases the note and its items. A purge report that
 * arrives after the screen is left changes no data.
 */
package app.deleted;

import static org.junit.Assert.*;

import android.os.Handler;
import android.view.View;

import com.teldemex.app.remindnote.R;

import org.junit.Test;

import app.db.NoteDao;
import app.db.NoteListItemDao;
import app.notes.list.ListScreenTest;

public class DeletedNotesFragmentTest extends ListScreenTest {

    @Test public void emptyingBinErasesNote() throws Exception {
        addChecklist(1, "Groceries", 1, "Milk");
        new NoteDao(act).moveNoteToTrash(1);
        assertTrue(open(R.id.nav_deleted) instanceof DeletedNotesFragment);
        click(R.id.rbNotes);
        assertEquals(1, list(R.id.rvDeletedNotes).getAdapter().getItemCount());
        menu(R.id.empty_rem_recyclebin);
        ok();
        // The purge runs off the main thread, so the test polls up to 100 times, about two seconds
        // in all. Each round sleeps 20 ms and idles so that main-thread messages run.
        for (int i = 0; i < 100 && new NoteDao(act).getNoteById(1) != null; i++) { Thread.sleep(20); idle(); }
        assertNull(new NoteDao(act).getNoteById(1));
        assertEquals(0, new NoteListItemDao(act).getItemsForNote(1).size());
        idle();
        // The empty-list message shows once the list has been reloaded after the purge.
        assertEquals(View.VISIBLE, act.findViewById(R.id.tvEmpty).getVisibility());
    }

    @Test public void notesTabStaysOnAResizeAndALatePurgeReportIsDropped() throws Exception {
        addChecklist(1, "Groceries", 1, "Milk");
        new NoteDao(act).moveNoteToTrash(1);
        DeletedNotesFragment f = (DeletedNotesFragment) open(R.id.nav_deleted);
        click(R.id.rbNotes);
        // A configuration change must keep the Notes tab's list visible, not fall back to another
        // tab.
        f.onConfigurationChanged(act.getResources().getConfiguration());
        assertEquals(View.VISIBLE, list(R.id.rvDeletedNotes).getVisibility());
        // The private handler is read through reflection so the test can send it a message after
        // the fragment is gone.
        java.lang.reflect.Field h = DeletedNotesFragment.class.getDeclaredField("messageHandler");
        h.setAccessible(true);
        Handler handler = (Handler) h.get(f);
        open(R.id.nav_todo_list);
        handler.sendEmptyMessage(1);   // the purge thread's report, after the screen is left
        idle();
        // The note survives because the late message only reaches the handler; it deletes nothing
        // itself.
        assertNotNull(new NoteDao(act).getNoteById(1));
    }
}
