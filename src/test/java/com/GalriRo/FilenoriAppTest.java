/*
 * Tests FilenoriApp start-up. The application loads lazily, so startProcess can clear the static
 * FileManager, controller and taskRunner before getApplication builds the app. One test checks the
 * version and uid kept in preferences and the category folders made under Storefront. The other
 * test checks that AppController reads a text file and that TaskRunner takes its first two lines.
 */
package com.GalriRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import app.filemanager.FileItem;
import app.filemanager.FileManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FilenoriAppTest {
	private FilenoriApp app;

	@Before
	public void startProcess() {
		// A device with its storage mounted; static state outlives a Robolectric test, not a process.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FileManager.instance = null;
		FilenoriApp.controller = null;
		FilenoriApp.taskRunner = null;
		app = (FilenoriApp) RuntimeEnvironment.getApplication();
	}

	@Test
	public void startKeepsVersionAndUidAndMakesStorage() throws Exception {
		SharedPreferences env = app.getSharedPreferences("NotificationEnv", Context.MODE_PRIVATE);
		String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		assertEquals(version, env.getString("APP_VER", null));
		assertEquals(version, FilenoriApp.getAppVersion());
		String uid = FilenoriApp.getUid();
		assertEquals(36, uid.length());
		// Clearing the static uid and running onCreate again must give back the same uid, so it is
		// read from kept state, not made anew.
		FilenoriApp.uid = null;
		app.onCreate();
		assertEquals(uid, FilenoriApp.getUid());

		String local = app.getExternalFilesDirs(null)[0].getPath();
		SharedPreferences info = app.getSharedPreferences("APPINFO", Context.MODE_PRIVATE);
		// localStoragePathKey holds the first external files directory, and book, file and music
		// each exist as folders under Storefront there.
		assertEquals(local, info.getString(FilenoriApp.localStoragePathKey, null));
		for (String category : new String[] {"book", "file", "music"}) {
			assertTrue(new File(local + "/Storefront/" + category).isDirectory());
			assertNotNull(app.getStorage().getCategoryContents(category));
		}
	}

	@Test
	public void controllerAndRunnerWorkOnTheGivenFile() throws Exception {
		File text = new File(app.getFilesDir(), "edited.txt");
		Files.write(text.toPath(), "one\ntwo\nthree\n".getBytes(StandardCharsets.UTF_8));
		app.initController(new FileItem(app.getStorage().getStore(), "file", text));
		// Both run off the test thread, so this polls every 10 ms, up to 500 times (about 5 s),
		// until the runner exists and has a result.
		app.startTaskRunnerAsync();
		for (int i = 0; i < 500 && (FilenoriApp.taskRunner == null || FilenoriApp.taskRunner.result == null); i++)
			Thread.sleep(10);
		assertEquals(Arrays.asList("one", "two", "three"), FilenoriApp.controller.data);
		// The runner was asked for entries 0 to 2 exclusive, so it keeps the first two of the
		// three lines read.
		assertEquals(Arrays.asList("one", "two"), FilenoriApp.taskRunner.result);
	}
}
