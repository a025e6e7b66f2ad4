package filestore;

import android.content.Context;

import java.io.File;

// SKELETON (compile only): to be replaced by the real class.
public interface FileStateStore {
	Context getContext();
	int getInt(File file, String key);
	String getString(File file, String key);
	void setInt(File file, String key, int value);
	void setString(File file, String key, String value);
}
