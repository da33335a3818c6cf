package app.helper;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Forwards drags and swipes to the adapter, addressing rows through the holders' adapter positions.
 * Serves the reminder list, the notes list and the To-Do list.
 */
public class SwipeDeleteCallback extends ItemTouchHelper.Callback
{

    /**
     * A list adapter that reorders its rows on a drag and archives a row's note on a swipe.
     */
    public interface SwipeAdapter {
        void moveItem(int fromPosition, int toPosition);

        void archiveNote(int position);
    }

    private SwipeAdapter adapter;

    public SwipeDeleteCallback(SwipeAdapter listAdapter) {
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
        adapter.archiveNote(viewHolder.getAdapterPosition());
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
