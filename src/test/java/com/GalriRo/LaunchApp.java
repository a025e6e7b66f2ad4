/*
 * Drives the app from its launch intent the way a home screen would and prints each activity it
 * reaches, while a StoreServer serves one small file from a temp folder. Each loop step builds the
 * activity named by the current intent and lets the main looper run two seconds. On the permission
 * screen it grants every permission the screen requests. It then follows the next started intent
 * that names a component and skips those without one. The walk ends when no such intent is started
 * or after ten screens, and the server is stopped in every case.
 */
package com.GalriRo;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.GalriRo.appInfomation.PermissionActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;

import store.StoreServer;

/**
 * mvn test -Dtest=LaunchApp (the test run skips it): starts the app as a launcher does, with the store
 * stand-in holding one file, and prints each screen that opens; on the permission screen a user allows.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		File files = Files.createTempDirectory("store").toFile();
		new File(files, "file/1001").mkdirs();
		Files.write(new File(files, "file/1001/sample.txt").toPath(), "sample".getBytes());
		StoreServer store = StoreServer.start(files);
		try {
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			Application app = RuntimeEnvironment.getApplication();
			System.out.println("Application: " + app.getClass().getName());
			Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			// The bound of ten stops a chain of screens that leads back to itself from looping
			// without end.
			for (int i = 0; intent != null && i < 10; i++) {
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				Activity screen = Robolectric.buildActivity(type, intent).setup().get();
				System.out.println("Screen: " + type.getName());
				shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
				if (screen instanceof PermissionActivity) {
					screen.findViewById(R.id.btn_allow).performClick();
					// Each pass grants the permission last requested, both in the app and in the
					// result passed back (0 is PERMISSION_GRANTED), and repeats until the screen
					// finishes.
					while (!screen.isFinishing()) {
						String permission = shadowOf(screen).getLastRequestedPermission().requestedPermissions[0];
						System.out.println("  user allows " + permission);
						shadowOf(app).grantPermissions(permission);
						screen.onRequestPermissionsResult(1, new String[] {permission}, new int[] {0});
					}
				}
				do {	// the permission prompts are the system's, not screens of the app
					intent = shadowOf(screen).getNextStartedActivity();
				} while (intent != null && intent.getComponent() == null);
			}
		} finally {
			store.stop();
		}
	}
}
