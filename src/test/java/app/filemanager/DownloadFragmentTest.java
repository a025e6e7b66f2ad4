/*
 * Drives the download page (VIEW_ID 3) against a DownloadService set up by Robolectric, whose
 * binder is stored in FilenoriApp.downloadBinder. Two downloads are queued, and the first is given
 * half of its bytes. The test checks the rows, then adds a third download and deletes two in check
 * mode. It then checks what a tap on the remaining row does for each download state. AsyncTasks go
 * to a paused executor, so queued file work never runs.
 */
package app.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.GalriRo.FilenoriApp;
import com.GalriRo.R;
import com.GalriRo.download.DownloadInfo;
import com.GalriRo.download.DownloadManager;
import com.GalriRo.download.DownloadService;
import com.GalriRo.storagebox.InventoryActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class DownloadFragmentTest {

	private static String rowText(ListView list, int position, int id) {
		return ((TextView)list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void downloadPageShowsQueueAndItsTapsPauseContinueRedownloadAndCancel() throws Exception {
		// File tasks stay queued, so nothing leaves the test machine.
		ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FileManager.instance = null;	// static state outlives a test
		FileManager.create("Storefront", FilenoriApp.instance);
		DownloadService service = Robolectric.setupService(DownloadService.class);
		FilenoriApp.downloadBinder = (DownloadService.DownloadBinder)service.onBind(new Intent());
		DownloadManager manager = FilenoriApp.downloadBinder.getService();
		// addAndStart queues and starts one.mp4, while addDownload only queues two.mp4. Each is
		// 2097152 bytes, which is 2 MB.
		manager.addAndStart("file", "c1", "1", "drama", "1", "one.mp4", 2097152, "", "");
		manager.addDownload("file", "c2", "1", "drama", "2", "two.mp4", 2097152, "", "");
		shadowOf(Looper.getMainLooper()).idle();	// one.mp4 becomes the current download
		DownloadInfo one = manager.getPendingList().get(0);
		// 1048576 of 2097152 bytes read puts the first row at 50%.
		one.total = 2097152;
		one.addRead(1048576);

		ActivityController<InventoryActivity> controller = Robolectric.buildActivity(InventoryActivity.class,
				new Intent(FilenoriApp.instance, InventoryActivity.class).putExtra("VIEW_ID", 3)).setup();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = null;
		for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments())
			if (fragment instanceof DownloadFragment)	list = (ListView)fragment.getView();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("one.mp4", rowText(list, 0, android.R.id.text1));
		// startsWith checks only the percentage and size part, and ignores whatever status text
		// follows.
		assertTrue(rowText(list, 0, android.R.id.text2).startsWith(" [50%] 2MB / 1MB"));

		manager.addDownload("file", "c3", "1", "drama", "3", "three.mp4", 2097152, "", "");
		// Advancing the main looper by 500 ms gives the page time to pick up the third download.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(3, list.getAdapter().getCount());

		// The check-box view turns on check mode. Rows 1 and 2 (two.mp4 and three.mp4) are ticked,
		// and the first button of the bar placed in top_frame removes them. That leaves only
		// one.mp4 in both the manager and the list.
		controller.get().findViewById(R.id.checkBoxImageView).performClick();
		list.performItemClick(null, 1, 1);
		list.performItemClick(null, 2, 2);
		ViewGroup bar = (ViewGroup)((ViewGroup)controller.get().findViewById(R.id.top_frame)).getChildAt(0);
		bar.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, manager.getPendingList().size());
		assertEquals(1, list.getAdapter().getCount());
		assertNotNull(controller.get().findViewById(R.id.titleLayout));	// frames handed back
		assertSame(one, manager.getPendingList().get(0));

		one.setState(DownloadInfo.DownloadState.DOWNLOADING, DownloadInfo.ErrorCode.NONE);	// as a running fetch leaves it
		// A tap on a DOWNLOADING row sets CMD_PAUSE and changes the row's status text. A second
		// tap clears the command back to CMD_NONE.
		list.performItemClick(null, 0, 0);
		assertEquals(DownloadInfo.ForceCommand.CMD_PAUSE, one.getCommand());
		assertTrue(rowText(list, 0, android.R.id.text2).endsWith("일시정지"));
		list.performItemClick(null, 0, 0);
		assertEquals(DownloadInfo.ForceCommand.CMD_NONE, one.getCommand());
		one.setState(DownloadInfo.DownloadState.ERROR_STOP, DownloadInfo.ErrorCode.DOWNLOADING_EROR);	// as a failed fetch leaves it
		// A tap on an ERROR_STOP row resets it to DOWNLOAD_PREPARE with read back at 0, so it
		// restarts from the beginning.
		list.performItemClick(null, 0, 0);
		assertEquals(DownloadInfo.DownloadState.DOWNLOAD_PREPARE, one.state);
		assertEquals(0, one.read);

		// The static binder is cleared so later tests do not reach this service.
		controller.destroy();
		FilenoriApp.downloadBinder = null;
	}
}
