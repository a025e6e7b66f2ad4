/*
 * Robolectric tests of InventoryActivity's category pages over a "Storefront" folder under the
 * app's first external files directory. Each test lays out files there and opens the activity with
 * a VIEW_ID extra. It then finds the wanted fragment's ListView and checks row names, thumbnails,
 * started intents and back navigation. setUp rebuilds FileManager for every test, and tearDown
 * destroys any activity a test opened. The last test checks the EXIF rotation in
 * imaging.ImageDecoder on its own.
 */
package app.filemanager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.GalriRo.FilenoriApp;
import com.GalriRo.R;
import com.GalriRo.storagebox.InventoryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class CategoryFragmentTest {

	private final FilenoriApp app = (FilenoriApp) RuntimeEnvironment.getApplication();
	private ActivityController<InventoryActivity> controller;
	private File root;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// FileManager.instance is static and would outlive a test, so it is cleared before create
		// builds a new manager.
		FileManager.instance = null;
		FileManager.create("Storefront", app);
		root = new File(app.getExternalFilesDirs(null)[0], "Storefront");
	}

	@After
	public void tearDown() {
		// Stays null when a test fails before opening the activity, or when it never opens one.
		if (controller != null)
			controller.pause().stop().destroy();
	}

	/**
	 * setup() takes the activity to resumed, and idling the main looper runs posted fragment work
	 * before the fragments are searched. The result is null when no fragment of the given class is
	 * attached. The VIEW_ID values used here are 4 for StorageFragment, 1 for ComicFragment and 2
	 * for MusicFragment.
	 */
	private ListView open(int viewId, Class<?> page) {
		controller = Robolectric.buildActivity(InventoryActivity.class,
				new Intent(app, InventoryActivity.class).putExtra("VIEW_ID", viewId)).setup();
		shadowOf(getMainLooper()).idle();
		for (Fragment f : controller.get().getSupportFragmentManager().getFragments())
			if (page.isInstance(f))
				return (ListView) f.getView();
		return null;
	}

	private String name(ListView list) {
		return ((FileItem) list.getItemAtPosition(0)).getName();
	}

	private Bitmap thumbnail(ListView list) {
		// Builds row 0 fresh through the adapter and reads the bitmap in its rowThumb image. The
		// cast fails if that drawable is not a BitmapDrawable.
		View row = list.getAdapter().getView(0, null, list);
		return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.rowThumb)).getDrawable()).getBitmap();
	}

	private void back() {
		// Only ACTION_DOWN is sent, and it goes straight to the activity's onKeyDown.
		controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static byte[] image(int width, int height, String format) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A new TYPE_INT_RGB image has all pixels zero, so this encodes a black picture of the
		// given size in png or jpg.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), format, out);
		return out.toByteArray();
	}

	@Test
	public void folderOpensFileOpensInViewerAndBackGoesUpToTheTop() throws Exception {
		File episode = new File(root, "file/show/season1/ep1.mp4");
		episode.getParentFile().mkdirs();
		episode.createNewFile();
		// The top list shows "show". The first tap lists show, with "season1" first. The second
		// tap lists season1. The third tap on ep1.mp4 starts an ACTION_VIEW intent with the file's
		// Uri.
		ListView list = open(4, StorageFragment.class);
		list.performItemClick(null, 0, 0);
		assertEquals("season1", name(list));
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 0, 0);
		Intent view = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(episode), view.getData());
		// Each back goes up one folder: season1's parent shows "season1", then the top shows
		// "show". A third back at the top keeps the list and does not finish the activity.
		back();
		assertEquals("season1", name(list));
		back();
		assertEquals("show", name(list));
		back();
		assertEquals("show", name(list));
		assertFalse(controller.get().isFinishing());
	}

	@Test
	public void comicThumbnailComesFromZipThenCacheMusicGetsDefaultZipChecksAreKept() throws Exception {
		File zip = new File(root, "book/만화.zip");
		// Entry names are written in EUC-KR. A text entry comes first, then a 40x20 PNG, then a
		// nested zip entry. So the thumbnail must come from a later image entry, and the item
		// counts as holding a zip.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip), Charset.forName("EUC-KR"))) {
			out.putNextEntry(new ZipEntry("설명.txt"));
			out.putNextEntry(new ZipEntry("표지.png"));
			out.write(image(40, 20, "png"));
			out.putNextEntry(new ZipEntry("부록.zip"));
		}
		new File(root, "music/노래.mp3").createNewFile();
		ListView comics = open(1, ComicFragment.class);
		Bitmap thumb = thumbnail(comics);
		// The thumbnail width is 35 dp in pixels within 1 px (35 at density 1.0), whatever the
		// 40-pixel width of the source image.
		assertEquals(35 * app.getResources().getDisplayMetrics().density, thumb.getWidth(), 1);
		FileItem item = (FileItem) comics.getItemAtPosition(0);
		assertTrue(item.isZip() && item.containsZip());
		assertEquals(1, item.getIntAttr("IsZip"));
		assertEquals(1, item.getIntAttr("HasZip"));

		// With the zip now a single byte, the thumbnail and both zip flags must come from what was
		// cached before.
		Files.write(zip.toPath(), new byte[] {1});	// the zip is unreadable now
		app.onCreate();		// a restart: a new ServiceHub on the same cache folder
		assertNotNull(thumbnail(comics));
		assertTrue(item.isZip() && item.containsZip());

		// A music file with no image data still gets a non-null thumbnail.
		assertNotNull(thumbnail(open(2, MusicFragment.class)));
	}

	@Test
	public void sidewaysPhotoIsTurnedUpright() throws Exception {
		File photo = new File(app.getCacheDir(), "photo.jpg");
		Files.write(photo.toPath(), image(40, 20, "jpg"));
		ExifInterface exif = new ExifInterface(photo.getPath());
		// Tags the file's EXIF orientation as a 90-degree rotation and saves it, then reads the
		// bytes back.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		byte[] bytes = Files.readAllBytes(photo.toPath());
		int orientation = imaging.ImageDecoder.readOrientation(new ByteArrayInputStream(bytes));
		assertEquals(ExifInterface.ORIENTATION_ROTATE_90, orientation);
		// readOrientation closes its stream, so decoding takes a new one. A 40 by 20 image rotated
		// 90 degrees comes out 20 wide and 40 high.
		Bitmap upright = imaging.ImageDecoder.decodeRotated(new ByteArrayInputStream(bytes), orientation);
		assertEquals(20, upright.getWidth());
		assertEquals(40, upright.getHeight());
	}
}
