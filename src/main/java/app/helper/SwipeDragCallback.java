package app.helper;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.notes.list.NoteListAdapter;

/**
 * ItemTouchHelper callback of the To-Do list: a long-press drag reorders the rows, a swipe
 * archives the note (or dismisses its reminders) through the adapter. Same shape as
 * SwipeDeleteCallback, which serves the reminder list.
 */
public class SwipeDragCallback extends ItemTouchHelper.Callback
{

    private NoteListAdapter adapter;

    public SwipeDragCallback(NoteListAdapter listAdapter) {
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
