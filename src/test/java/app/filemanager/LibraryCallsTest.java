/*
 * Calls FileManager, StorageUtil and DebugLog directly, with no activity. It checks renaming a
 * file on disk, and handing a FileItem over by a key with push and pop. It checks free space for a
 * real and for a missing storage path. It also checks that DebugLog drops errors while
 * loggingEnabled is false.
 */
package app.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import app.log.DebugLog;

import com.GalriRo.FilenoriApp;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {

	@Test
	public void libraryCallsNoScreenUsesWorkAsWritten() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FileManager.instance = null;	// static state outlives a test
		FileManager manager = FileManager.create("Storefront", FilenoriApp.instance);
		FileItem item = manager.createFileItem("file", "", "old.txt");
		assertTrue(item.getFile().createNewFile());
		item.rename("new.txt");
		// After rename the item still names old.txt, so exists() is false while new.txt sits in
		// the same folder.
		assertFalse(item.exists());
		assertTrue(new File(item.getFile().getParent(), "new.txt").exists());

		Long key = manager.pushItem(item);
		// popItem returns the pushed item once; a second pop with the same key gives null.
		assertSame(item, manager.popItem(key));
		assertNull(manager.popItem(key));

		Context context = FilenoriApp.instance;
		assertTrue(StorageUtil.getAvailableStorage(context) > 0);
		context.getSharedPreferences("APPINFO", Context.MODE_PRIVATE).edit()
				.putString(FilenoriApp.storagePathKey, "/missing").commit();
		// A storage path that does not exist gives 0 instead of an exception.
		assertEquals(0, StorageUtil.getAvailableStorage(context));

		DebugLog.logError("LibraryCalls", "failed");
		DebugLog.loggingEnabled = false;
		DebugLog.logError("LibraryCalls", "hidden");
		DebugLog.loggingEnabled = true;
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LibraryCalls");
		// Only "failed" reached the log, at error level; "hidden" was dropped.
		assertEquals(1, logs.size());
		assertEquals(Log.ERROR, logs.get(0).type);
		assertEquals("failed", logs.get(0).msg);
	}
}
