package com.GalriRo;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.GalriRo.appInfomation.PermissionActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import store.StoreServer;

/**
 * Starts the app as a launcher does (mvn test -Dtest=LaunchApp; not a test, so the normal run skips
 * it), with the store stand-in running, and prints each screen that opens. On the permission screen
 * it plays a user who taps allow and grants each permission asked for.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		File files = Files.createTempDirectory("store").toFile();
		StoreServer store = StoreServer.start(files);
		try {
			Application app = RuntimeEnvironment.getApplication();
			System.out.println("Application: " + app.getClass().getName());
			Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			for (int i = 0; intent != null && i < 10; i++) {
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				Activity screen = Robolectric.buildActivity(type, intent).setup().get();
				System.out.println("Screen: " + type.getName());
				shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
				if (screen instanceof PermissionActivity) {
					screen.findViewById(R.id.btn_allow).performClick();
					while (!screen.isFinishing()) {
						String permission = shadowOf(screen).getLastRequestedPermission().requestedPermissions[0];
						System.out.println("  user allows " + permission);
						shadowOf(app).grantPermissions(permission);
						screen.onRequestPermissionsResult(1, new String[] {permission}, new int[] {0});
					}
				}
				intent = shadowOf(screen).getNextStartedActivity();
			}
		} finally {
			store.stop();
		}
	}
}
