package explorerdata;

import android.graphics.Bitmap;

// SKELETON (compile only): to be replaced by the real class.
public class VideoItem {
	public void setFileName(String s) { throw new UnsupportedOperationException("skeleton"); }
	public void setTitle(String s) { throw new UnsupportedOperationException("skeleton"); }
	public void setId(String s) { throw new UnsupportedOperationException("skeleton"); }
	public void setPath(String s) { throw new UnsupportedOperationException("skeleton"); }
	public void setThumbnail(Bitmap b) { throw new UnsupportedOperationException("skeleton"); }
	public void setDuration(long d) { throw new UnsupportedOperationException("skeleton"); }
	public void setSize(String s) { throw new UnsupportedOperationException("skeleton"); }
}
