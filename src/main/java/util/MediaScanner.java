package util;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Asks Android's media scanner to scan one file, so that a finished download shows in the
 * device's media.
 */
public class MediaScanner {

	public MediaScanner(Context context, File file) {
		MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() }, null, null);
	}
}
