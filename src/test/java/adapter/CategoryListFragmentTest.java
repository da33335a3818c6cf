/*
 * UI tests that drive the category screen through its views and then check the results in the
 * database through a fresh NoteCategoryDao. One test adds a category with an icon, renames it and
 * looks for it in the note editor's spinner; the other two check that deleting a category in use,
 * and saving a blank or duplicate name, are refused with a toast and leave stored categories
 * unchanged.
 */
package adapter;

import static org.junit.Assert.*;

import android.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.teldemex.app.remindnote.R;

import org.junit.Test;

import app.db.NoteCategoryDao;
import app.notes.list.ListScreenTest;
import model.Category;

public class CategoryListFragmentTest extends ListScreenTest {

    /**
     * Builds a new DAO on each call, so no DAO object is carried between steps.
     */
    NoteCategoryDao dao() { return new NoteCategoryDao(act); }

    /**
     * The add form and the edit form share this view id, so one helper fills either.
     */
    void name(String s) { ((EditText) act.findViewById(R.id.etCategoryName)).setText(s); }

    @Test public void categoryAddedWithIconRenamedShowsInEditorSpinner() {
        assertTrue(open(R.id.nav_category) instanceof CategoryListFragment);
        assertFalse(act.findViewById(R.id.etCategoryName).isShown());
        click(R.id.ibPlusCatItem);
        assertTrue(act.findViewById(R.id.etCategoryName).isShown());
        name("Travel");
        click(R.id.bPickImage);
        ((DialogFragment) act.getFragmentManager().findFragmentByTag("dialog")).getDialog().findViewById(R.id.ic_cat_beach).performClick();
        idle();
        click(R.id.bSave);
        // The icon is checked by name in the stored row, so the pick in the dialog must have
        // reached the form before bSave was clicked.
        assertEquals("ic_cat_beach", dao().getCategoryByName("Travel").getIconName());
        assertTrue(list(R.id.rvReminderCats).isShown());

        // The new category is expected as the last row, index size − 1: with five stored
        // categories it sits at row 4.
        View r = row(list(R.id.rvReminderCats), dao().getAllCategories().size() - 1);
        assertEquals("Travel", text(r, R.id.tvReminderCat));
        r.findViewById(R.id.ibEdit).performClick();
        idle();
        assertTrue(act.getFragmentManager().findFragmentById(R.id.content_frame) instanceof CategoryEditFragment);
        name("Trips");
        click(R.id.bSave);
        // Renaming keeps the icon: the row found under the new name still has ic_cat_beach.
        assertEquals("ic_cat_beach", dao().getCategoryByName("Trips").getIconName());

        menu(R.id.add_note_event);   // the note editor
        Spinner sp = (Spinner) act.findViewById(R.id.spNoteCategory);
        boolean shown = false;
        // Scans every spinner entry, since this test fixes no position for the renamed category.
        for (int i = 0; i < sp.getCount(); i++) shown |= "Trips".equals(((Category) sp.getItemAtPosition(i)).getName());
        assertTrue(shown);
    }

    @Test public void categoryUsedByNoteIsNotDeleted() {
        // Gives a note the Doctor category so the delete below must be refused.
        addChecklist(1, "Flight", dao().getCategoryIdByName("Doctor"), "Passport");
        open(R.id.nav_category);
        // The row index is the category id minus one, so id 3 maps to row 2; this relies on ids
        // starting at 1 and rows following id order with no gaps.
        View r = row(list(R.id.rvReminderCats), dao().getCategoryIdByName("Doctor") - 1);
        assertEquals("Doctor", text(r, R.id.tvReminderCat));
        r.findViewById(R.id.ibErase).performClick();
        idle();
        assertEquals(act.getString(R.string.cat_in_use_cant_del), lastToast());
        assertTrue(dao().categoryNameExists("Doctor"));
    }

    @Test public void blankOrDuplicateNameIsRefused() {
        int count = dao().getAllCategories().size();
        open(R.id.nav_category);
        click(R.id.ibPlusCatItem);
        // Spaces only must count as blank, so the name is trimmed before the empty check.
        name("   ");
        click(R.id.bSave);
        assertEquals(act.getString(R.string.enter_cat_name), lastToast());
        // Lower-case doctor must clash with the stored Doctor, so the duplicate check ignores
        // case.
        name("doctor");
        click(R.id.bSave);
        assertEquals(act.getString(R.string.cat_exits), lastToast());
        assertEquals(count, dao().getAllCategories().size());
    }
}
