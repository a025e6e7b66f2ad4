package com.GalriRo.appInfomation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.GalriRo.webBrowser.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VerifyActivityTest {

	@Test
	public void opensTheStoreWithThePushExtras() {
		Intent push = new Intent(getApplication(), VerifyActivity.class)
				.putExtra("event_page", "3").putExtra("cont_id", "77").putExtra("etc", "x");
		VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class, push).setup().get();
		Intent next = shadowOf(verify).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("3", next.getStringExtra("event_page"));
		assertEquals("77", next.getStringExtra("cont_id"));
		assertEquals("x", next.getStringExtra("etc"));
		assertTrue(verify.isFinishing());
	}
}
