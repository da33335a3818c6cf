package app.notes.list;

import com.teldemex.app.remindnote.StartAppTest;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.teldemex.app.remindnote.MainActivity;
import com.teldemex.app.remindnote.R;
import com.teldemex.app.remindnote.RemindNoteApp;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.HashMap;

import app.db.NoteDao;
import app.db.NoteListItemDao;

/** Starts the app as a returning user would and drives the drawer's list screens (to-do, archive, bin, categories). */
@RunWith(RobolectricTestRunner.class)
public abstract class ListScreenTest {
    protected MainActivity act;

    @Before public void start() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);   // the start's checks finish before the test goes on
        act = StartAppTest.returning();
        idle();
    }

    @After public void resetSingletons() throws Exception { StartAppTest.forgetDb(); }

    protected void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); }

    /** Note id in category catId (1 General) with checklist items, stored as the note editor stores them. */
    protected void addChecklist(int id, String name, int catId, String... items) {
        HashMap<String, String> n = new HashMap<>();
        n.put("noteId", "" + id); n.put("noteName", name); n.put("noteDetails", "");
        n.put("starred", "0"); n.put("note_cat_id_fk", "" + catId);
        new NoteDao(act).insertNote(n);
        for (String item : items) {
            HashMap<String, String> i = new HashMap<>();
            i.put("noteListItemName", item); i.put("isChecked", "0"); i.put("noteId", "" + id);
            new NoteListItemDao(act).insertItem(i);
        }
    }

    /** Picks a drawer item. */
    protected Fragment open(int navId) {
        ((NavigationView) act.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(navId, 0);
        idle();
        return act.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    protected void click(int id) { act.findViewById(id).performClick(); idle(); }

    /** An item of the toolbar's options menu. */
    protected void menu(int id) { shadowOf(act).clickMenuItem(id); idle(); }

    /** An item of the row popup menu the app keeps open. */
    protected void popup(int id) {
        ((RemindNoteApp) act.getApplication()).getOptionsMenu().getMenu().performIdentifierAction(id, 0);
        idle();
    }

    protected void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Text of the app's timed toast (a small dialog) shown last. */
    protected String lastToast() {
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvMessage)).getText().toString();
    }

    protected RecyclerView list(int id) { return (RecyclerView) act.findViewById(id); }

    /** The toolbar's search box, opened. */
    protected SearchView openSearch() {
        SearchView search = (SearchView) ((Toolbar) act.findViewById(R.id.appToolbar)).getMenu().findItem(R.id.search).getActionView();
        search.setIconified(false);
        return search;
    }

    /** Waits for the list's filter, which runs on its own thread, to leave count rows. */
    protected void awaitCount(RecyclerView rows, int count) throws InterruptedException {
        for (int i = 0; i < 100 && rows.getAdapter().getItemCount() != count; i++) { Thread.sleep(50); idle(); }
        assertEquals(count, rows.getAdapter().getItemCount());
    }

    /** The row at pos, scrolled into view and laid out. */
    protected View row(RecyclerView rv, int pos) {
        rv.scrollToPosition(pos);
        rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
        rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    protected static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }
}
