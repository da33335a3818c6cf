package app.notes.list;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.teldemex.app.remindnote.R;

import org.junit.Test;

import app.db.NoteListItemDao;
import model.ChecklistItem;

public class TodoListFragmentTest extends ListScreenTest {

    /**
     * Lays out row 0 of rvNotes, asserts it is the Groceries note, and returns the checkbox of the
     * first checklist row inside it.
     */
    CheckBox firstItem() {
        View r = row(list(R.id.rvNotes), 0);
        assertEquals("Groceries", text(r, R.id.tvToDoNoteName));
        return (CheckBox) ((ViewGroup) r.findViewById(R.id.notelistitem_rows_layout)).getChildAt(0).findViewById(R.id.cbSelectNoteListItem);
    }

    @Test public void tickedItemIsKept() {
        addChecklist(1, "Groceries", 1, "Milk", "Eggs");
        assertTrue(open(R.id.nav_todo_list) instanceof TodoListFragment);
        CheckBox milk = firstItem();
        assertFalse(milk.isChecked());
        milk.performClick();
        idle();
        // The tick is read back from the database, and the screen is then reopened so the checkbox
        // state must come from the stored item.
        assertTrue(((ChecklistItem) new NoteListItemDao(act).getItemsForNote(1).get(0)).isChecked());
        open(R.id.nav_todo_list);
        assertTrue(firstItem().isChecked());
    }

    @Test public void searchKeepsTheMatchingChecklist() throws Exception {
        addChecklist(1, "Groceries", 1, "Milk");
        addChecklist(2, "Garden", 1, "Rake");
        open(R.id.nav_todo_list);
        openSearch().setQuery("groc", true);
        RecyclerView rows = list(R.id.rvNotes);
        awaitCount(rows, 1);
        assertEquals("Groceries", text(row(rows, 0), R.id.tvToDoNoteName));
    }

    @Test public void clearedSearchShowsAllChecklistsAgain() throws Exception {
        addChecklist(1, "Groceries", 1, "Milk");
        addChecklist(2, "Garden", 1, "Rake");
        open(R.id.nav_todo_list);
        SearchView search = openSearch();
        search.setQuery("groc", false);
        RecyclerView rows = list(R.id.rvNotes);
        awaitCount(rows, 1);
        search.setQuery("", false);   // the text deleted, the search still open
        // Both checklists must come back once the query is empty; awaitCount fails the test if the
        // count is still not 2 after its wait.
        awaitCount(rows, 2);
    }
}
