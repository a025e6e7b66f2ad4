package util;

import android.content.Context;

import java.io.File;

// SKELETON (compile only): to be replaced by the real class.
public class MediaScanner {
	public MediaScanner(Context context, File file) { throw new UnsupportedOperationException("skeleton"); }
}
