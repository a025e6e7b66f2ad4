/*
 * Drives the storage box activity under Robolectric through its pager tabs, sort controls, select
 * mode, storage choice dialog, storage size texts, offline dialog and playlist bar. ShadowSdCard's
 * static sd field adds a second external files folder that acts as an SD card. setUp clears it and
 * rebuilds the FileManager singleton for the folder "Storefront". Files are then made under
 * "Storefront/file" with chosen sizes and times. Each test opens the activity through open(),
 * which keeps the controller so tearDown can destroy it. idle() advances the main looper's clock
 * so posted and delayed work runs.
 */
package com.GalriRo.storagebox;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.filemanager.FileItem;
import app.filemanager.FileManager;
import app.filemanager.StorageFragment;
import app.filemanager.StorageUtil;

import com.GalriRo.FilenoriApp;
import com.GalriRo.R;
import com.GalriRo.playlist.PlaylistActivity;
import com.GalriRo.webBrowser.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Installs ShadowSdCard for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InventoryActivityTest.ShadowSdCard.class)
public class InventoryActivityTest {

	/** Stands in for an SD card: a second external files folder while sd is set. */
	@Implements(className = "android.app.ContextImpl")
	public static class ShadowSdCard extends ShadowContextImpl {
		/**
		 * Static, so the shadow reads it however many contexts exist; null means no card, and
		 * setUp clears it so one test's card does not carry into the next.
		 */
		static File sd;

		@Implementation
		protected File[] getExternalFilesDirs(String type) {
			File[] dirs = super.getExternalFilesDirs(type);
			// With a card set, the result has exactly two entries, the first real folder and the
			// card folder; any further folders from the superclass are dropped.
			return sd == null ? dirs : new File[] {dirs[0], sd};
		}
	}

	private final FilenoriApp app = (FilenoriApp) RuntimeEnvironment.getApplication();
	private final Intent intent = new Intent(app, InventoryActivity.class);
	private ActivityController<InventoryActivity> controller;
	private InventoryActivity activity;
	private File internal;

	@Before
	public void setUp() throws Exception {
		// The order matters: the card is cleared before internal is read, so index 0 is the real
		// folder, and FileManager is cleared and rebuilt only once storage is marked mounted.
		ShadowSdCard.sd = null;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		internal = app.getExternalFilesDirs(null)[0];
		FileManager.instance = null;
		FileManager.create("Storefront", app);
	}

	@After
	public void tearDown() {
		// A test that destroys the activity itself sets controller to null, so this does not
		// destroy it a second time.
		if (controller != null)
			controller.pause().stop().destroy();
	}

	private void open(Intent intent) {
		// setup() runs the activity through create, start and resume before the looper is idled
		// for posted work.
		controller = Robolectric.buildActivity(InventoryActivity.class, intent).setup();
		activity = controller.get();
		idle(0);
	}

	private void idle(long millis) {
		// idleFor moves the looper clock forward by millis, running tasks that fall due; idle then
		// runs anything still due now.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
		shadowOf(getMainLooper()).idle();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		idle(0);
	}

	private File file(File root, String path, int size, long modified) throws Exception {
		// Files go under root/Storefront/file, the folder the FileManager created in setUp lists;
		// the zero-filled size and the modified time feed the size and date sorts.
		File f = new File(root, "Storefront/file/" + path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), new byte[size]);
		f.setLastModified(modified);
		return f;
	}

	private File sdCard() throws Exception {
		ShadowSdCard.sd = new File(app.getCacheDir(), "sd");
		// Makes a 1-byte s.mp4 on the card and climbs three parents (file, Storefront, sd) to
		// return the card root itself.
		return file(ShadowSdCard.sd, "s.mp4", 1, 0).getParentFile().getParentFile().getParentFile();
	}

	private ListView storageList() {
		// The StorageFragment's root view is taken as its ListView; null is returned while no such
		// fragment is attached.
		for (Fragment f : activity.getSupportFragmentManager().getFragments())
			if (f instanceof StorageFragment)
				return (ListView) f.getView();
		return null;
	}

	private List<String> names() {
		List<String> names = new ArrayList<>();
		ListView list = storageList();
		for (int i = 0; i < list.getCount(); i++)
			names.add(((FileItem) list.getItemAtPosition(i)).getName());
		return names;
	}

	private int color(int id) {
		return ContextCompat.getColor(app, id);
	}

	@Test
	public void opensOnStorageOrAskedPageAndTabsSwitchPages() throws Exception {
		// The card is set after setUp already built FileManager, so FileManager is rebuilt here to
		// see it; the card's s.mp4 then lists before the internal i.mp4.
		sdCard();
		file(internal, "i.mp4", 1, 0);
		FileManager.instance = null;
		FileManager.create("Storefront", app);
		open(intent);
		ViewPager pager = activity.findViewById(R.id.pager);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(asList("s.mp4", "i.mp4"), names());

		// The comic tab moves the pager to page 1 and the download tab to page 3, each restyling
		// its tab title.
		click(R.id.comicSubMenu_frame);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(color(R.color.blue_focusBox), ((TextView) activity.findViewById(R.id.comicSubMenu_title)).getCurrentTextColor());
		click(R.id.downloadMenu_frame);
		assertEquals(3, pager.getCurrentItem());
		assertEquals(color(R.color.white_bg), ((TextView) activity.findViewById(R.id.downloadMenu_title)).getCurrentTextColor());

		controller.pause().stop().destroy();
		// A VIEW_ID extra of 2 opens the pager on page 2 instead of page 0.
		open(new Intent(intent).putExtra("VIEW_ID", 2));
		assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
	}

	@Test
	public void sortOptionsAndDirectionOrderTheListAndAreKeptAcrossRestart() throws Exception {
		// Sizes 30, 10, 20 and times 1000000, 3000000, 2000000 give distinct orders: by name a, b,
		// c; by date a, c, b; by size b, c, a.
		file(internal, "a.mp4", 30, 1000000);
		file(internal, "b.mp4", 10, 3000000);
		file(internal, "c.mp4", 20, 2000000);
		open(intent);
		assertEquals(asList("c.mp4", "b.mp4", "a.mp4"), names());	// name, down
		click(R.id.itemOrderUpdown);
		assertEquals(asList("a.mp4", "b.mp4", "c.mp4"), names());	// name, up
		Spinner spinner = activity.findViewById(R.id.itemOrderTxt);
		spinner.setSelection(1);
		// The spinner's listener work is waited for with idle(100) before the list is read.
		idle(100);
		assertEquals(asList("a.mp4", "c.mp4", "b.mp4"), names());	// date, up
		spinner.setSelection(2);
		idle(100);
		assertEquals(asList("b.mp4", "c.mp4", "a.mp4"), names());	// size, up
		SharedPreferences prefs = app.getSharedPreferences("NotificationEnv", 0);
		// With size chosen and the direction up, the preference stores "5"; the restart below must
		// keep both the spinner position and this value.
		assertEquals("5", prefs.getString("ORDER_OPTION", null));

		controller.pause().stop().destroy();
		open(intent);
		idle(100);
		assertEquals(2, ((Spinner) activity.findViewById(R.id.itemOrderTxt)).getSelectedItemPosition());
		assertEquals(asList("b.mp4", "c.mp4", "a.mp4"), names());
		assertEquals("5", prefs.getString("ORDER_OPTION", null));
	}

	@Test
	public void selectModeFromCheckBoxDeletesAndFromMenuCancels() throws Exception {
		File a = file(internal, "a.mp4", 1, 0);
		File b = file(internal, "b.mp4", 1, 0);
		open(intent);
		// The checkbox enters select mode, which takes the title layout out of the view tree, so
		// findViewById returns null.
		click(R.id.checkBoxImageView);
		assertNull(activity.findViewById(R.id.titleLayout));
		// Clicking by position with a null view selects a.mp4 wherever the current sort put it.
		storageList().performItemClick(null, names().indexOf("a.mp4"), 0);
		click(R.id.selectDeleteButton);
		assertFalse(a.exists());
		assertEquals(asList("b.mp4"), names());
		assertNotNull(activity.findViewById(R.id.titleLayout));

		// The first item of the sub menu also enters select mode; cancelling deletes nothing,
		// restores the title and removes the select buttons.
		click(R.id.subMenuImageView);
		((LinearLayout) activity.findViewById(R.id.menuItemLayout)).getChildAt(0).performClick();
		storageList().performItemClick(null, 0, 0);
		click(R.id.selectCancelButton);
		assertTrue(b.exists());
		assertNotNull(activity.findViewById(R.id.titleLayout));
		assertNull(activity.findViewById(R.id.selectCancelButton));
	}

	@Test
	public void storageDialogSavesLocalOrSdAndStoragePageListsIt() throws Exception {
		open(intent);
		click(R.id.storageImageView);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// With no card present, the external choice is disabled.
		assertFalse(dialog.findViewById(R.id.radioButton_external).isEnabled());
		dialog.findViewById(R.id.radioButton_local).performClick();
		idle(0);
		SharedPreferences prefs = app.getSharedPreferences("APPINFO", 0);
		// Choosing local saves the internal folder's path under the storage path key in the
		// "APPINFO" preferences.
		assertEquals(internal.getPath(), prefs.getString(FilenoriApp.storagePathKey, null));
		// Switching to the music tab and back to video happens before the card is added below.
		click(R.id.musicSubMenu_frame);
		click(R.id.videoSubMenu_frame);

		File sd = sdCard();
		click(R.id.storageImageView);
		ShadowDialog.getLatestDialog().findViewById(R.id.radioButton_external).performClick();
		idle(0);
		// Choosing the card saves its root under both the storage and SD path keys, and the list
		// then shows only the card's s.mp4.
		assertEquals(sd.getAbsolutePath(), prefs.getString(FilenoriApp.storagePathKey, null));
		assertEquals(sd.getAbsolutePath(), prefs.getString(FilenoriApp.sdcardStoragePathKey, null));
		assertEquals(asList("s.mp4"), names());
	}

	@Test
	public void freeAndTotalStorageAreShown() throws Exception {
		// The preferences are cleared and given only a card path, and the application's onCreate
		// is rerun to act as a first launch with the card inserted.
		app.getSharedPreferences("APPINFO", 0).edit().clear().putString(FilenoriApp.sdcardStoragePathKey, sdCard().getPath()).apply();
		app.onCreate();	// first launch, with the SD card in
		open(intent);
		idle(1000);
		String total = ((TextView) activity.findViewById(R.id.totalStorageSizeText)).getText().toString();
		// The internal text must read as two non-blank values split by a slash, the second being
		// the internal folder's total space formatted in GB.
		assertTrue(total, total.matches("내장 : \\S+/\\S+") && total.endsWith("/" + StorageUtil.formatSize(internal.getTotalSpace(), "GB")));
		assertTrue(((TextView) activity.findViewById(R.id.freeStorageSizeText)).getText().toString().matches("SD : \\S+/\\S+"));

		controller.pause().stop().destroy();
		// The controller is cleared so tearDown does not destroy the activity a second time.
		controller = null;
		TextView totalText = activity.findViewById(R.id.totalStorageSizeText);
		totalText.setText("");
		// Four seconds of looper time pass after destroy; the blanked text staying empty shows the
		// periodic refresh was stopped.
		idle(4000);
		assertEquals("", totalText.getText().toString());	// no longer refreshed once destroyed
	}

	@Test
	public void titleOpensStoreOnlineAndOffersRetryOrExitOffline() throws Exception {
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		// No active network makes the title click show an offline alert.
		shadowOf(cm).setActiveNetworkInfo(null);
		open(intent);
		click(R.id.titleLayout);
		AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button (retry) shows a new alert in place of the old one; the negative
		// button finishes the activity and kills the process.
		offline.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertNotSame(offline, ShadowAlertDialog.getLatestAlertDialog());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		controller.pause().stop().destroy();
		open(intent);
		click(R.id.titleLayout);
		// Once connected, the title click starts MainActivity and finishes this one.
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void opensOnStoragePageWithTabsSelectedAndPlaylistBarOpensPlaylist() {
		open(intent);
		// The storage page opens with its data tab styled as selected, video as the sub tab with
		// its focus box shown, and the comic box hidden.
		assertEquals(color(R.color.white_bg), ((TextView) activity.findViewById(R.id.dataMenu_title)).getCurrentTextColor());
		assertEquals(R.drawable.layout_border_gray_select, shadowOf(activity.findViewById(R.id.dataMenu_frame).getBackground()).getCreatedFromResId());
		assertEquals(color(R.color.blue_focusBox), ((TextView) activity.findViewById(R.id.videoSubMenu_title)).getCurrentTextColor());
		View box = activity.findViewById(R.id.videoSubMenu_focusBox);
		assertTrue(box.isShown());
		assertEquals(color(R.color.blue_focusBox), ((ColorDrawable) box.getBackground()).getColor());
		assertFalse(activity.findViewById(R.id.comicSubMenu_focusBox).isShown());
		assertTrue(activity.findViewById(R.id.storagePlaylistMain).isShown());
		click(R.id.storagePlaylistMain);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlaylistActivity.class.getName(), next.getComponent().getClassName());
		// The playlist bar starts PlaylistActivity with FLAG_ACTIVITY_CLEAR_TOP set.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}
}
