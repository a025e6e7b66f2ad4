package playlistdata;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.GalriRo.R;

import java.util.ArrayList;

/**
 * Shows the playlist, one row per item with its name; a tap on a row toggles its selection.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.ViewHolder> {

    private ArrayList<PlaylistItem> playlist = new ArrayList<>();

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameText;

        ViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.playlist_item_name);
        }
    }

    public void setPlaylist(ArrayList<PlaylistItem> playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    /**
     * The list is the store's own, so items the explorer added are already in it.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Moves the item at from to the position to, in the playlist itself.
     */
    public void moveItem(int from, int to) {
        playlist.add(to, playlist.remove(from));
        notifyItemMoved(from, to);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.playlist_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PlaylistItem item = playlist.get(position);
        holder.nameText.setText(item.getName());
        holder.itemView.setBackgroundResource(item.isSelected() ? R.drawable.layout_border_gray_select : R.drawable.layout_border_gray);
        holder.itemView.setOnClickListener(view -> {
            item.setSelected(!item.isSelected());
            notifyItemChanged(holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return playlist.size();
    }
}
