package app.filemanager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.GalriRo.FilenoriApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's shared services; made once in FilenoriApp.onCreate. It keeps the thumbnail cache that
 * FileItem uses: one PNG file per key in the app's cache folder, so it lasts across restarts.
 */
public class ServiceHub {

	private final File thumbnailDir;

	public ServiceHub(FilenoriApp app) {
		thumbnailDir = new File(app.getCacheDir(), "thumbnails");
		thumbnailDir.mkdirs();
	}

	/**
	 * The thumbnail kept under key, or null when none is kept.
	 */
	public Bitmap getCachedThumbnail(String key) {
		File file = new File(thumbnailDir, key);
		if (file.exists() == false)
			return null;
		return BitmapFactory.decodeFile(file.getPath());
	}

	public void cacheThumbnail(String key, Bitmap bitmap) throws IOException {
		FileOutputStream out = new FileOutputStream(new File(thumbnailDir, key));
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
