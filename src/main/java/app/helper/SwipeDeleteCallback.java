package app.helper;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.reminder.list.ReminderListAdapter5;

/**
 * Forwards drags and swipes to the adapter, addressing rows through the holders' k() values.
 */
public class SwipeDeleteCallback extends ItemTouchHelper.Callback
{

    private ReminderListAdapter5 adapter;

    public SwipeDeleteCallback(ReminderListAdapter5 listAdapter) {
        adapter = listAdapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int swipeFlags = ItemTouchHelper.Callback.makeMovementFlags(15, 32);
        return swipeFlags;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder vh1, RecyclerView.ViewHolder vh2) {
        // The move is always reported as accepted once the adapter has reordered.
        adapter.moveItem(vh1.getAdapterPosition(), vh2.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        // Every swipe direction archives the row; the direction argument is not read.
        adapter.archiveReminder(viewHolder.getAdapterPosition());
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return  true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return  true;
    }
}
