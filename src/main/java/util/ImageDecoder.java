package util;

import android.content.Context;

import java.io.File;

// SKELETON (compile only): to be replaced by the real class.
public class ImageDecoder {
	public static File getDownloadFolder(Context context) { throw new UnsupportedOperationException("skeleton"); }
	public static File getBookFolder(Context context) { throw new UnsupportedOperationException("skeleton"); }
	public static String getIpAddress() { throw new UnsupportedOperationException("skeleton"); }
}
