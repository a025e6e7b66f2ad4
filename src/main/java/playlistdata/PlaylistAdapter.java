package playlistdata;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

// SKELETON (compile only): to be replaced by the real class.
public class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	public void setPlaylist(ArrayList<PlaylistItem> list) { throw new UnsupportedOperationException("skeleton"); }
	public void refresh() { throw new UnsupportedOperationException("skeleton"); }
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { throw new UnsupportedOperationException("skeleton"); }
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { throw new UnsupportedOperationException("skeleton"); }
	public int getItemCount() { throw new UnsupportedOperationException("skeleton"); }
}
