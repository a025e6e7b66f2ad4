/*
 * Checks that a FileItem the app's storage makes for category "file", folder "sub" and name
 * "a.zip" reports "/Storefront/file/sub" as its relative path. That path is the storage folder,
 * the category and the folder, without the file name. The static manager is cleared before the
 * lazily loaded app is first fetched.
 */
package app.filemanager;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.GalriRo.FilenoriApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FileItemPathTest {

	@Test
	public void relativePathIsBelowTheLocalStorageRoot() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FileManager.instance = null;
		FilenoriApp app = (FilenoriApp) RuntimeEnvironment.getApplication();
		FileItem item = app.getStorage().createFileItem("file", "sub", "a.zip");
		assertEquals("/Storefront/file/sub", item.getRelativePath());
	}
}
