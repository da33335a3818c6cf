/*
 * UI tests that move a note from active to archived, deleted and back to active, checking the
 * stored status after each step. Two more check the archived screen: its notes tab survives a
 * configuration change and a closed search, and a purge report that arrives after leaving the
 * screen changes nothing.
 */
package app.archived;

import static org.junit.Assert.*;

import android.os.Handler;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.teldemex.app.remindnote.R;

import org.junit.Test;

import app.db.NoteDao;
import app.notes.list.ListScreenTest;

public class ArchivedFragmentTest extends ListScreenTest {

    /**
     * Reads note 1 fresh from the database each time, so each assertion sees the latest stored
     * status.
     */
    String status() { return new NoteDao(act).getNoteById(1).getStatus(); }

    @Test public void noteArchivedThenTrashedThenRestored() {
        addChecklist(1, "Groceries", 1, "Milk");
        open(R.id.nav_todo_list);
        // Opens the single note's view, where the archive menu item lives.
        row(list(R.id.rvNotes), 0).performClick();   // the note's view
        idle();
        menu(R.id.archive);
        assertEquals("Archived", status());

        assertTrue(open(R.id.nav_archived) instanceof ArchivedFragment);
        click(R.id.rbNotes);
        View r = row(list(R.id.rvArchivedNotes), 0);
        assertEquals("Groceries", text(r, R.id.tvNotesName));
        r.findViewById(R.id.ibSelectAction).performClick();
        // Delete in the archived list only marks the note Deleted, so it still shows in the
        // deleted list below.
        popup(R.id.delete);
        assertEquals("Deleted", status());

        open(R.id.nav_deleted);
        click(R.id.rbNotes);
        r = row(list(R.id.rvDeletedNotes), 0);
        assertEquals("Groceries", text(r, R.id.tvNotesName));
        r.findViewById(R.id.ibSelectAction).performClick();
        popup(R.id.restore_note);
        assertEquals("Active", status());

        open(R.id.nav_todo_list);
        // The restored note is back in the to-do list with Active shown on its row.
        assertEquals("Active", text(row(list(R.id.rvNotes), 0), R.id.tvToDoStatus));
    }

    /** Two archived checklists, the notes tab picked. */
    ArchivedFragment notesTab() {
        addChecklist(1, "Groceries", 1, "Milk");
        addChecklist(2, "Garden", 1, "Rake");
        // Archives through the DAO rather than the UI, so setup needs no screens.
        new NoteDao(act).archiveNote(1);
        new NoteDao(act).archiveNote(2);
        ArchivedFragment f = (ArchivedFragment) open(R.id.nav_archived);
        click(R.id.rbNotes);
        return f;
    }

    @Test public void notesTabStaysOnAResizeAndAClosedSearchShowsAllNotes() throws Exception {
        ArchivedFragment f = notesTab();
        // Replays the current configuration as a resize; the notes list must stay visible instead
        // of switching tabs.
        f.onConfigurationChanged(act.getResources().getConfiguration());
        RecyclerView rows = list(R.id.rvArchivedNotes);
        assertEquals(View.VISIBLE, rows.getVisibility());
        SearchView search = openSearch();
        // A partial lower-case query, groc, matches only Groceries, leaving 1 row; awaitCount
        // allows for the filter finishing after setQuery returns.
        search.setQuery("groc", false);
        awaitCount(rows, 1);
        search.setQuery("", false);
        // Closing the search with an empty query must bring back both archived notes.
        search.setIconified(true);   // closed
        awaitCount(rows, 2);
    }

    @Test public void purgeEndingAfterTheScreenIsLeftIsDropped() throws Exception {
        // The handler field is private, so it is read by reflection.
        java.lang.reflect.Field h = ArchivedFragment.class.getDeclaredField("messageHandler");
        h.setAccessible(true);
        Handler handler = (Handler) h.get(notesTab());
        open(R.id.nav_todo_list);
        // Message 1 arrives after the screen has been replaced; it must not touch note 1, which
        // stays Archived.
        handler.sendEmptyMessage(1);   // the purge thread's report
        idle();
        assertEquals("Archived", status());
    }
}
