package explorerdata;

import java.util.ArrayList;

// SKELETON (compile only): to be replaced by the real class.
public class FolderItem {
	public void setPath(String s) { throw new UnsupportedOperationException("skeleton"); }
	public void setName(String s) { throw new UnsupportedOperationException("skeleton"); }
	public String getName() { throw new UnsupportedOperationException("skeleton"); }
	public void setVideos(ArrayList<VideoItem> v) { throw new UnsupportedOperationException("skeleton"); }
	public ArrayList<VideoItem> getVideos() { throw new UnsupportedOperationException("skeleton"); }
}
