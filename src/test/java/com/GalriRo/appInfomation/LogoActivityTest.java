/*
 * Tests the launch screen LogoActivity: its fade-in, the push extras it passes on, and the screen
 * it opens next depending on granted permissions and network state. launch() builds the screen
 * from a push intent and checks the 500 ms alpha animation before the screen is shown. It then
 * runs the looper past the fade. nextIs() checks that the next started screen is the expected one,
 * carries event_page and cont_id but not the empty etc, and that the sender is finishing;
 * PermissionActivityTest reuses it.
 */
package com.GalriRo.appInfomation;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.GalriRo.FilenoriApp;
import com.GalriRo.R;
import com.GalriRo.storagebox.InventoryActivity;
import com.GalriRo.webBrowser.MainActivity;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogoActivityTest {

	/**
	 * External storage is marked mounted before create. The looper runs 600 ms, 100 ms past the
	 * 500 ms fade, so work queued for the fade's end has run before the caller inspects the
	 * screen.
	 */
	private static LogoActivity launch() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent push = new Intent(getApplication(), LogoActivity.class)
				.putExtra("event_page", "3").putExtra("cont_id", "77").putExtra("etc", "");
		ActivityController<LogoActivity> controller = Robolectric.buildActivity(LogoActivity.class, push).create();
		Animation fade = controller.get().findViewById(R.id.logoimg).getAnimation();
		assertTrue(fade instanceof AlphaAnimation);
		assertEquals(500, fade.getDuration());
		assertFalse(controller.get().animationDone);
		controller.start().resume().visible();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
		return controller.get();
	}

	static void nextIs(Activity from, Class<?> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		assertEquals("3", next.getStringExtra("event_page"));
		assertEquals("77", next.getStringExtra("cont_id"));
		// etc was put as an empty string, so null here shows that an empty extra is not passed on.
		assertNull(next.getStringExtra("etc"));
		assertTrue(from.isFinishing());
	}

	@Test
	public void firstLaunchPublishesTokenAndAsksForMissingPermission() throws Exception {
		LogoActivity logo = launch();
		// BigInteger(1, digest) reads the MD5 as unsigned, and %032x prints it as 32 lowercase hex
		// digits with leading zeros kept; the stored pushTokenMd5 must match that exactly.
		byte[] md5 = MessageDigest.getInstance("MD5").digest(FilenoriApp.pushToken.getBytes(StandardCharsets.UTF_8));
		assertEquals(String.format("%032x", new BigInteger(1, md5)), FilenoriApp.pushTokenMd5);
		nextIs(logo, PermissionActivity.class);
		// A second launch must not add another install-shortcut broadcast: exactly one counts over
		// both launches.
		launch();
		assertEquals(1, shadowOf(getApplication()).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count());
	}

	@Test
	public void allGrantedGoesToVerify() {
		// With both permissions already granted, the permission screen is skipped.
		shadowOf(getApplication()).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_EXTERNAL_STORAGE);
		nextIs(launch(), VerifyActivity.class);
	}

	@Test
	public void verifyOpensTheStoreWithThePushExtras() {
		Intent push = new Intent().putExtra("event_page", "3").putExtra("cont_id", "77");
		nextIs(Robolectric.buildActivity(VerifyActivity.class, push).setup().get(), MainActivity.class);
	}

	@Test
	public void offlineDialogRetriesThenOpensStorageBox() {
		// With no active network, the positive button of the dialog must lead to a new dialog
		// (assertNotSame), and the negative one must start InventoryActivity.
		shadowOf(getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		LogoActivity logo = launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(dialog, again);
		again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(InventoryActivity.class.getName(), shadowOf(logo).getNextStartedActivity().getComponent().getClassName());
	}
}
