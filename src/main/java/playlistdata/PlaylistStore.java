package playlistdata;

import android.content.Context;

import java.util.ArrayList;

// SKELETON (compile only): to be replaced by the real class.
public class PlaylistStore {
	public static PlaylistStore getInstance(Context context) { throw new UnsupportedOperationException("skeleton"); }
	public void load() { throw new UnsupportedOperationException("skeleton"); }
	public void save() { throw new UnsupportedOperationException("skeleton"); }
	public ArrayList<PlaylistItem> getPlaylist() { throw new UnsupportedOperationException("skeleton"); }
}
