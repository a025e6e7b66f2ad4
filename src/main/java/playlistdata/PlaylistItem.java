package playlistdata;

import java.io.Serializable;

// SKELETON (compile only): to be replaced by the real class.
public class PlaylistItem implements Serializable {
	public String getName() { throw new UnsupportedOperationException("skeleton"); }
	public boolean isSelected() { throw new UnsupportedOperationException("skeleton"); }
	public boolean isAvailable() { throw new UnsupportedOperationException("skeleton"); }
}
