package app.helper;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.reminder.ui.NoteListAdapter;

/**
 * ItemTouchHelper callback of the notes list: a long-press drag reorders the rows, a swipe
 * archives the note through the adapter. Same shape as
 * SwipeDeleteCallback, which serves the reminder list.
 */
public class NoteTouchCallback extends ItemTouchHelper.Callback
{

    private NoteListAdapter adapter;

    public NoteTouchCallback(NoteListAdapter listAdapter) {
        adapter = listAdapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag in all four directions (grid or list), swipe towards the end.
        return ItemTouchHelper.Callback.makeMovementFlags(
                ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT,
                ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
        adapter.moveItem(from.getAdapterPosition(), to.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.archiveNote(viewHolder.getAdapterPosition());
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }
}
