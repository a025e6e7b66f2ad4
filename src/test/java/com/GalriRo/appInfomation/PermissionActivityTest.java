/*
 * Tests the permission screen, built with the push extras. Allow asks for missing permissions one
 * at a time and Cancel shows a toast and moves on to VerifyActivity. A denial keeps the screen
 * open only while a rationale can still be shown. answer() plays the system dialog: it checks
 * which permission was asked last, grants it to the app when the result is granted, and passes the
 * result back with request code 1.
 */
package com.GalriRo.appInfomation;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_NUMBERS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.GalriRo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {
	private final PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class,
			new Intent().putExtra("event_page", "3").putExtra("cont_id", "77")).setup().get();

	private void answer(String permission, int result) {
		assertEquals(permission, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
		if (result == PackageManager.PERMISSION_GRANTED)
			shadowOf(getApplication()).grantPermissions(permission);
		screen.onRequestPermissionsResult(1, new String[] {permission}, new int[] {result});
	}

	@Test
	public void allowAsksEachMissingPermissionThenVerifies() {
		screen.findViewById(R.id.btn_allow).performClick();
		// Phone numbers must be asked before external storage; each answer checks the permission
		// asked last.
		answer(READ_PHONE_NUMBERS, PackageManager.PERMISSION_GRANTED);
		answer(READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
		LogoActivityTest.nextIs(screen, VerifyActivity.class);
	}

	@Test
	public void cancelWarnsAndGoesOn() {
		screen.findViewById(R.id.btn_cancel).performClick();
		assertNotNull(ShadowToast.getTextOfLatestToast());
		LogoActivityTest.nextIs(screen, VerifyActivity.class);
	}

	@Test
	public void denialStaysUnlessItCantBeAskedAgain() {
		screen.findViewById(R.id.btn_allow).performClick();
		// First denial while a rationale is still showable keeps the screen open; the second, with
		// no rationale, finishes it.
		shadowOf(getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(READ_PHONE_NUMBERS, true);
		answer(READ_PHONE_NUMBERS, PackageManager.PERMISSION_DENIED);
		assertFalse(screen.isFinishing());
		shadowOf(getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(READ_PHONE_NUMBERS, false);
		answer(READ_PHONE_NUMBERS, PackageManager.PERMISSION_DENIED);
		assertTrue(screen.isFinishing());
		// Any intents started must lack a component, so after a final denial no app screen is
		// opened.
		for (Intent started; (started = shadowOf(screen).getNextStartedActivity()) != null; )
			assertNull(started.getComponent());
	}
}
