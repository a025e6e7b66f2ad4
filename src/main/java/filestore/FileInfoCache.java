package filestore;

import android.content.Context;

import java.io.File;

// SKELETON (compile only): to be replaced by the real class.
public class FileInfoCache implements FileStateStore {
	public FileInfoCache(Context context) { throw new UnsupportedOperationException("skeleton"); }
	public Context getContext() { throw new UnsupportedOperationException("skeleton"); }
	public int getInt(File file, String key) { throw new UnsupportedOperationException("skeleton"); }
	public String getString(File file, String key) { throw new UnsupportedOperationException("skeleton"); }
	public void setInt(File file, String key, int value) { throw new UnsupportedOperationException("skeleton"); }
	public void setString(File file, String key, String value) { throw new UnsupportedOperationException("skeleton"); }
}
