package playlistdata;

import java.io.File;
import java.io.Serializable;

/**
 * One playlist entry: a video file path or a stream address. Serializable, because the list is
 * passed to the player as an extra and stored by PlaylistStore.
 */
public class PlaylistItem implements Serializable {

    private final String name;
    private final String path;
    private boolean selected;

    public PlaylistItem(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * A stream address (scheme://...) is always playable; a file only while it still exists.
     */
    public boolean isAvailable() {
        return path.contains("://") || new File(path).exists();
    }
}
