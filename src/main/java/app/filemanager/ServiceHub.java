package app.filemanager;

import android.graphics.Bitmap;

import com.GalriRo.FilenoriApp;

// SKELETON (compile only): to be replaced by the real class.
public class ServiceHub {
	public ServiceHub(FilenoriApp app) { }
	public Bitmap getCachedThumbnail(String key) { throw new UnsupportedOperationException("skeleton"); }
	public void cacheThumbnail(String key, Bitmap bitmap) { throw new UnsupportedOperationException("skeleton"); }
}
