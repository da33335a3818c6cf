package app.archived;

import static org.junit.Assert.*;

import android.view.View;

import com.teldemex.app.remindnote.R;

import org.junit.Test;

import app.db.NoteDao;
import app.notes.list.ListScreenTest;

public class ArchivedFragmentTest extends ListScreenTest {

    String status() { return new NoteDao(act).getNoteById(1).getStatus(); }

    @Test public void noteArchivedThenTrashedThenRestored() {
        addChecklist(1, "Groceries", 1, "Milk");
        open(R.id.nav_todo_list);
        row(list(R.id.rvNotes), 0).performClick();   // the note's view
        idle();
        menu(R.id.archive);
        assertEquals("Archived", status());

        assertTrue(open(R.id.nav_archived) instanceof ArchivedFragment);
        click(R.id.rbNotes);
        View r = row(list(R.id.rvArchivedNotes), 0);
        assertEquals("Groceries", text(r, R.id.tvNotesName));
        r.findViewById(R.id.ibSelectAction).performClick();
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
        assertEquals("Active", text(row(list(R.id.rvNotes), 0), R.id.tvToDoStatus));
    }
}
