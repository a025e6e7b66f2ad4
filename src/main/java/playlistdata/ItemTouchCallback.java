/*
 * Passes ItemTouchHelper's drag gestures to PlaylistAdapter. Only vertical drags are allowed and
 * the swipe flags are zero. Each move the helper reports is applied to the adapter's list at once.
 */
package playlistdata;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Dragging a row up or down moves it in the playlist. Rows are not swiped away.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {

    private final PlaylistAdapter adapter;

    public ItemTouchCallback(PlaylistAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // The swipe directions are 0, so no swipe can start and onSwiped is left empty.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        adapter.moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells the helper the move was done, so the dragged row stays at its new
        // position.
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
