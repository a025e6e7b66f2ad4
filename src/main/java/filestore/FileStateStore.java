package filestore;

import android.content.Context;

import java.io.File;

/**
 * Per-file attributes, keyed by the file and an attribute name. FileItem locks on the store
 * around each call.
 */
public interface FileStateStore {
	Context getContext();

	/** -1 when the attribute was never set. */
	int getInt(File file, String key);

	/** null when the attribute was never set. */
	String getString(File file, String key);

	void setInt(File file, String key, int value);

	void setString(File file, String key, String value);
}
