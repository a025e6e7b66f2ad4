package playlistdata;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

// SKELETON (compile only): to be replaced by the real class.
public class ItemTouchCallback extends ItemTouchHelper.Callback {
	public ItemTouchCallback(PlaylistAdapter adapter) { }
	public int getMovementFlags(RecyclerView r, RecyclerView.ViewHolder h) { throw new UnsupportedOperationException("skeleton"); }
	public boolean onMove(RecyclerView r, RecyclerView.ViewHolder h, RecyclerView.ViewHolder t) { throw new UnsupportedOperationException("skeleton"); }
	public void onSwiped(RecyclerView.ViewHolder h, int direction) { throw new UnsupportedOperationException("skeleton"); }
}
