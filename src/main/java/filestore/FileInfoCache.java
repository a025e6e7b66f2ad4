package filestore;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * FileStateStore kept in the "FileInfoCache" preferences, so the attributes survive restarts.
 * A key is the absolute path, a tab and the attribute name.
 */
public class FileInfoCache implements FileStateStore {
	private final Context context;
	private final SharedPreferences prefs;

	public FileInfoCache(Context context) {
		this.context = context;
		this.prefs = context.getSharedPreferences("FileInfoCache", Context.MODE_PRIVATE);
	}

	private static String keyOf(File file, String key) {
		return file.getAbsolutePath() + "\t" + key;
	}

	@Override
	public Context getContext() {
		return context;
	}

	@Override
	public int getInt(File file, String key) {
		return prefs.getInt(keyOf(file, key), -1);
	}

	@Override
	public String getString(File file, String key) {
		return prefs.getString(keyOf(file, key), null);
	}

	@Override
	public void setInt(File file, String key, int value) {
		prefs.edit().putInt(keyOf(file, key), value).apply();
	}

	@Override
	public void setString(File file, String key, String value) {
		prefs.edit().putString(keyOf(file, key), value).apply();
	}
}
