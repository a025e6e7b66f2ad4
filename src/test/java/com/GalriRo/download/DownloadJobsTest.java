/*
 * Runs the download queue end to end against a local StoreServer whose files are filled with
 * seeded random bytes. In each test the app's WebView page interface, DownloadManager and
 * DownloadService are wired up as on a device. Downloads start through the page's download call or
 * through the queue directly. AsyncTasks go to a single-thread executor, so background work runs
 * on a real thread while the main looper is advanced by hand. await and awaitRunning alternate
 * looper steps with short sleeps until a condition holds; the tests then compare saved files with
 * the store's copies and check the requests the store logged, broadcasts, notifications and the
 * wake and Wi-Fi locks.
 */
package com.GalriRo.download;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.webkit.CookieManager;
import android.webkit.WebView;

import app.filemanager.DownloadFragment;
import app.filemanager.FileManager;
import com.GalriRo.FilenoriApp;
import com.GalriRo.download.DownloadInfo.DownloadState;
import com.GalriRo.download.DownloadInfo.ErrorCode;
import com.GalriRo.storagebox.InventoryActivity;
import com.GalriRo.webBrowser.MainActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import store.StoreServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DownloadJobsTest {
    /**
     * One temporary folder serves the whole class, so store files stay across tests, and folders
     * made with tmp.newFolder inside a test also land there.
     */
    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
    static StoreServer store;
    static File files;
    /**
     * 16 << 20 is 16 × 1,048,576 = 16,777,216 bytes, large enough that awaitRunning can catch the
     * download part-way before pausing or cancelling it.
     */
    static final int BIG = 16 << 20;

    Application app;
    DownloadManager queue;
    MainActivity.StoreInterface page;
    WebView web;
    // AsyncTasks run here, one at a time as on a device; idle when no task runs.
    final ThreadPoolExecutor tasks = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

    /**
     * The seed is the size, so two files of equal size get identical bytes; same() still compares
     * each saved file with its own source.
     */
    static File put(String path, int size) throws Exception {
        File f = new File(files, path);
        f.getParentFile().mkdirs();
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        Files.write(f.toPath(), data);
        return f;
    }

    @BeforeClass public static void startStore() throws Exception {
        files = tmp.newFolder("store");
        put("book/c1/01.zip", 20000);
        put("file/f1/small.txt", 100);
        // Two large files let one download run while the other is paused.
        put("file/big/movie.mp4", BIG);
        put("file/big/movie2.mp4", BIG);
        store = StoreServer.start(files);
    }

    @AfterClass public static void stopStore() {
        store.stop();
    }

    @Before public void openStore() throws Exception {
        // Static state outlives a Robolectric test, but not a process: cleared before the app starts.
        FilenoriApp.downloadBinder = null;
        FilenoriApp.downloadConnection = null;
        FileManager.instance = null;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        // The store's request log is shared by the whole class, so it is emptied before each test
        // and received() sees only this test's requests.
        store.received.clear();
        // AsyncTasks now run on the single-thread pool instead of being held by Robolectric's
        // paused executor.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        DownloadService service = Robolectric.setupService(DownloadService.class);
        // A bind to DownloadService is answered with this service's binder; after the looper
        // idles, FilenoriApp.downloadBinder holds it and queue is taken from it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.onBind(null));
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(getMainLooper()).idle();
        queue = FilenoriApp.downloadBinder.getService();
        // The WebView is the first child of the content view; the object it registered as StoreApp
        // is what the store page calls.
        web = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        page = (MainActivity.StoreInterface) shadowOf(web).getJavascriptInterface("StoreApp");
    }

    // Lets the main looper and the download tasks run until done holds and no task runs.
    void await(BooleanSupplier done) throws Exception {
        // Runs up to 3000 rounds of 150 ms looper time plus a 5 ms real sleep. A round ends the
        // loop only when the condition holds and the pool is idle, with no active task and an
        // empty queue; if the bound runs out, the final assert fails the test.
        for (int i = 0; i < 3000 && !(done.getAsBoolean() && tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty()); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(150));
            Thread.sleep(5);
        }
        shadowOf(getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    void awaitRunning(DownloadInfo info) throws Exception {
        // Polls until some bytes are read, then asserts the download is part-way, read above 0 and
        // below BIG, so it can still be paused or cancelled.
        for (int i = 0; i < 2000 && info.read == 0; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(info.read > 0 && info.read < BIG);
    }

    // The user pauses the item once it has begun to arrive.
    void pauseWhenRunning(DownloadInfo info) throws Exception {
        awaitRunning(info);
        queue.pauseDownload(info);
        await(() -> info.state == DownloadState.DOWNLOAD_PAUSE);
    }

    /**
     * Returns the logged requests that begin with prefix, in arrival order; a ranged request is
     * logged with " bytes=N-" after the path.
     */
    List<String> received(String prefix) {
        return store.received.stream().filter(r -> r.startsWith(prefix)).collect(Collectors.toList());
    }

    static boolean same(File a, File b) throws Exception {
        // False when a is missing; otherwise both whole files are read into memory and compared
        // byte for byte.
        return a.exists() && java.util.Arrays.equals(Files.readAllBytes(a.toPath()), Files.readAllBytes(b.toPath()));
    }

    @Test public void downloadFromStore() throws Exception {
        File sd = tmp.newFolder();
        // The storage path preference is set to sd; the assertions below expect the file download
        // under sd and the book under the first external files dir.
        app.getSharedPreferences("APPINFO", 0).edit().putString(FilenoriApp.storagePathKey, sd.getPath()).commit();
        // The u_g_id cookie set on the index URL must reach the store's hello POST as user_id,
        // which is checked after decoding the logged form as EUC-KR.
        CookieManager.getInstance().setCookie(FilenoriApp.indexUrlHttps, "u_g_id=%uD64Dkim");
        shadowOf(web).getWebViewClient().onPageFinished(web, FilenoriApp.indexUrlHttps);

        page.download("book", "c1", "1", "c1", "1", "01.zip", 20000, "", "");
        page.download("file", "f1", "1", "f1", "1", "small.txt", 100, "", "");
        // The pending list keeps the order of adding, so index 0 is the book.
        DownloadInfo book = queue.getPendingList().get(0);
        shadowOf(getMainLooper()).idle();
        // The foreground notification right after start shows the name without its extension as
        // title and a text beginning " [0%]".
        Notification progress = shadowOf(queue.service).getLastForegroundNotification();
        assertEquals("01", progress.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(progress.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith(" [0%]"));
        await(() -> queue.getPendingList().isEmpty());

        assertTrue(same(new File(app.getExternalFilesDirs(null)[0], "Storefront/book/c1/01.zip"), new File(files, "book/c1/01.zip")));
        assertTrue(same(new File(sd, "Storefront/file/f1/small.txt"), new File(files, "file/f1/small.txt")));
        // The item's working file (getFile) no longer exists once it has finished; the saved copy
        // is at its destination.
        assertFalse(book.getFile().exists());
        List<String> log = received("POST /gi/hello.jsp");
        // One hello POST per download, and the first is logged before the small file's GET.
        assertEquals(2, log.size());
        assertTrue(URLDecoder.decode(log.get(0), "EUC-KR").contains("user_id=홍kim"));
        assertTrue(store.received.indexOf(log.get(0)) < store.received.indexOf(received("GET /files/file/f1/").get(0)));
        // One broadcast per finished item carrying its category, in completion order.
        assertEquals(List.of("book", "file"), shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.TwoTeamFile.download.SEND_BROAD_CAST".equals(i.getAction()))
                .map(i -> i.getStringExtra("CATEGORY")).collect(Collectors.toList()));
    }

    @Test public void duplicateAndSavedFileAreRefused() throws Exception {
        page.download("file", "f1", "1", "f1", "1", "small.txt", 100, "", "");
        // Same file name with the content id in another case is still refused while the first item
        // is listed, with the toast the test expects.
        page.download("file", "F1", "1", "f1", "1", "small.txt", 100, "", "");
        assertEquals("small.txt파일이 다운로드 목록에 있습니다.", ShadowToast.getTextOfLatestToast());
        await(() -> queue.getPendingList().isEmpty());

        // Once the first has finished, asking again is refused with another toast and nothing is
        // queued.
        page.download("file", "f1", "1", "f1", "1", "small.txt", 100, "", "");
        assertEquals("small.txt파일이 폴더에 저장되어 있습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(queue.getPendingList().isEmpty());
    }

    @Test public void cancelDownloadAgainPauseAndContinueWhileAnotherRuns() throws Exception {
        page.download("file", "big", "1", "big", "1", "movie.mp4", BIG, "", "");
        DownloadInfo cancelled = queue.getPendingList().get(0);
        awaitRunning(cancelled);
        // Cancelling a running item removes its working file and its destination file and drops it
        // from the list.
        queue.cancelDownload(cancelled);
        await(() -> !cancelled.getFile().exists());
        assertTrue(queue.getPendingList().isEmpty());
        assertFalse(cancelled.fileContent.exists());

        // Downloaded again from the store: starts afresh, as nothing of the cancelled one is left.
        page.download("file", "big", "1", "big", "1", "movie.mp4", BIG, "", "");
        // Nothing of the cancelled attempt is left, so this one requests the whole file; the log
        // shows no Range on it.
        DownloadInfo info = queue.getPendingList().get(0);
        pauseWhenRunning(info);
        long part = info.getFile().length();
        assertTrue(part > 0 && part < BIG);
        // While the item is paused and nothing else runs, neither lock is held; both are held
        // again once movie2.mp4 downloads.
        assertFalse(queue.service.isWakeLockHeld() || queue.service.isWifiLockHeld());

        // movie2.mp4 of the same content runs while movie.mp4 is paused part-way; continuing
        // movie.mp4 sends movie2.mp4 back to wait, and both land whole, one after the other.
        queue.addDownload("file", "big", "1", "big", "2", "movie2.mp4", BIG, "", "");
        // movie.mp4 stays at index 0 though paused. continueDownload on the waiting second item
        // starts it.
        DownloadInfo second = queue.getPendingList().get(1);
        queue.continueDownload(second);
        awaitRunning(second);
        assertTrue(queue.service.isWakeLockHeld() && queue.service.isWifiLockHeld());
        queue.continueDownload(info);
        await(() -> queue.getPendingList().isEmpty());
        assertTrue(same(info.fileContent.getFile(), new File(files, "file/big/movie.mp4")));
        assertTrue(same(second.fileContent.getFile(), new File(files, "file/big/movie2.mp4")));
        // Three GETs: the cancelled run, the second run up to the pause, and the resume with
        // bytes=part-, where part is the working file's length at the pause; a part of 5000000
        // gives "bytes=5000000-".
        assertEquals(List.of("GET /files/file/big/movie.mp4", "GET /files/file/big/movie.mp4", "GET /files/file/big/movie.mp4 bytes=" + part + "-"),
                received("GET /files/file/big/movie.mp4"));
    }

    @Test public void storeWithoutAddressStopsItemAndDownloadAgainWhileAnotherRuns() throws Exception {
        // movie3.mp4 (the 3rd file of content big) isn't at the store yet.
        page.download("file", "big", "1", "big", "3", "movie3.mp4", 5000, "", "");
        page.download("file", "big", "1", "big", "1", "movie.mp4", BIG, "", "");
        DownloadInfo missing = queue.getPendingList().get(0), movie = queue.getPendingList().get(1);
        awaitRunning(movie);
        // The missing file stops with CONENT_URL_ERROR while the next item goes on.
        assertEquals(DownloadState.ERROR_STOP, missing.state);
        assertEquals(ErrorCode.CONENT_URL_ERROR, missing.error);

        put("file/big/movie3.mp4", 5000);
        // Once the file exists, reDownload queues it again. The second logged GET of movie.mp4
        // carries a Range, so movie.mp4 was taken up again part-way rather than restarted.
        queue.reDownload(missing);
        await(() -> queue.getPendingList().isEmpty());
        assertTrue(same(missing.fileContent.getFile(), new File(files, "file/big/movie3.mp4")));
        assertTrue(same(movie.fileContent.getFile(), new File(files, "file/big/movie.mp4")));
        assertTrue(received("GET /files/file/big/movie.mp4").get(1).matches(".* bytes=\\d+-"));
    }

    @Test public void addAfterLastItemFailedTwiceStartsAndCancelledPausedFileStartsAfresh() throws Exception {
        page.download("file", "big", "1", "big", "3", "movie3.mp4", 5000, "", "");
        DownloadInfo missing = queue.getPendingList().get(0);
        // The missing file ends in ERROR_STOP after retryCount has reached 2.
        await(() -> missing.retryCount == 2 && missing.state == DownloadState.ERROR_STOP);

        // Added after that failed item, this one still starts.
        page.download("file", "big", "1", "big", "1", "movie.mp4", BIG, "", "");
        DownloadInfo paused = queue.getPendingList().get(1);
        pauseWhenRunning(paused);
        queue.cancelDownload(paused);
        // Cancelling a paused item leaves its working file on disk.
        assertTrue(paused.getFile().length() > 0);

        // Downloaded again: the paused one's leftover temp file isn't appended to.
        page.download("file", "big", "1", "big", "1", "movie.mp4", BIG, "", "");
        // Index 1 again: the cancelled item was dropped and the failed one stays at 0.
        DownloadInfo info = queue.getPendingList().get(1);
        await(() -> info.state == DownloadState.DOWNLOAD_FINISH);
        assertTrue(same(info.fileContent.getFile(), new File(files, "file/big/movie.mp4")));
    }

    @Test public void tapOnWaitingRowLeavesItToDownloadInItsTurn() throws Exception {
        page.download("file", "big", "1", "big", "1", "movie.mp4", BIG, "", "");
        page.download("file", "f1", "1", "f1", "1", "small.txt", 100, "", "");
        DownloadInfo movie = queue.getPendingList().get(0);
        pauseWhenRunning(movie);
        // The activity is opened with VIEW_ID 3 and the DownloadFragment's view is used as the
        // list.
        InventoryActivity box = Robolectric.buildActivity(InventoryActivity.class, new Intent(app, InventoryActivity.class).putExtra("VIEW_ID", 3)).setup().get();
        shadowOf(getMainLooper()).idle();
        ListView list = (ListView) box.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof DownloadFragment).findFirst().get().getView();
        list.performItemClick(null, 1, 1);  // small.txt, waiting
        list.performItemClick(null, 0, 0);  // movie.mp4, paused: continues
        await(() -> queue.getPendingList().isEmpty());
        // The small file lands under resolveRootPath at file/f1/small.txt.
        assertTrue(same(new File(FileManager.getInstance().resolveRootPath(), "file/f1/small.txt"), new File(files, "file/f1/small.txt")));
        assertTrue(same(movie.fileContent.getFile(), new File(files, "file/big/movie.mp4")));
    }

    @Test public void networkLossPausesAndReturnRestarts() throws Exception {
        page.download("file", "big", "1", "big", "1", "movie.mp4", BIG, "", "");
        DownloadInfo info = queue.getPendingList().get(0);
        awaitRunning(info);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // The old network info is kept so it can be restored; the CONNECTIVITY_ACTION broadcast is
        // what lets the app see each change.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Losing the network removes the working file and takes the item out of DOWNLOADING;
        // restoring it must bring the item to completion.
        await(() -> !info.getFile().exists());
        assertNotEquals(DownloadState.DOWNLOADING, info.state);

        shadowOf(cm).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> queue.getPendingList().isEmpty());
        assertTrue(same(info.fileContent.getFile(), new File(files, "file/big/movie.mp4")));
    }

    @Test public void cancelOfflineBeforeLossIsBroadcastStopsQueue() throws Exception {
        page.download("file", "big", "1", "big", "1", "movie.mp4", BIG, "", "");
        DownloadInfo info = queue.getPendingList().get(0);
        awaitRunning(info);
        // The network is gone before the cancel, but the loss is broadcast only after it; the
        // queue must still stop, releasing the wake lock, with an empty list.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        queue.cancelDownload(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> !queue.service.isWakeLockHeld());
        assertTrue(queue.getPendingList().isEmpty());
    }

    @Test public void serverWithoutLengthOrRangesStillGivesWholeFile() throws Exception {
        // This server sends the file chunked, without Content-Length, and whole (200) though a Range is asked.
        File movie = put("file/plain/movie.mp4", BIG);
        // Reflection reaches StoreServer's private http field to add a handler for this path.
        Field http = StoreServer.class.getDeclaredField("http");
        http.setAccessible(true);
        ((HttpServer) http.get(store)).createContext("/files/file/plain/", ex -> {
            ex.sendResponseHeaders(200, 0);
            try (OutputStream out = ex.getResponseBody()) {
                Files.copy(movie.toPath(), out);
            } catch (IOException e) {
            }
            ex.close();
        });
        page.download("file", "plain", "1", "plain", "1", "movie.mp4", BIG, "", "");
        DownloadInfo info = queue.getPendingList().get(0);
        // After the pause and continue, the saved file must still match the source byte for byte,
        // though the server answers the Range with the whole file.
        pauseWhenRunning(info);
        queue.continueDownload(info);
        await(() -> queue.getPendingList().isEmpty());
        assertTrue(same(info.fileContent.getFile(), movie));
    }

    @Test public void queuePicksPreparedFirstThenLastErrorAndDropsCancelled() {
        // ':' and '?' are dropped from the file name, so "a:b?.pdf" is saved as
        // ".../Storefront/file/a/ab.pdf".
        queue.addDownload("file", "a", "1", "a", "1", "a:b?.pdf", 1, "", "");
        queue.addDownload("file", "b", "1", "b", "1", "b.pdf", 1, "", "");
        queue.addDownload("file", "c", "1", "c", "1", "c.pdf", 1, "", "");
        List<DownloadInfo> list = new java.util.ArrayList<>(queue.getPendingList());
        assertTrue(list.get(0).fileContent.getPath().endsWith("/Storefront/file/a/ab.pdf"));
        list.get(0).setState(DownloadState.ERROR_STOP, ErrorCode.CONENT_URL_ERROR);
        list.get(1).setState(DownloadState.ERROR_STOP, ErrorCode.CONENT_URL_ERROR);
        // With the first two in ERROR_STOP, findNextDownload picks the prepared third item.
        assertSame(list.get(2), queue.findNextDownload());

        list.get(2).setCommand(DownloadInfo.ForceCommand.CMD_CANCEL);
        // Once the third is marked cancelled and removed, the last failed item (b, index 1) is
        // next. The list change is reported once, because consumeListChanged clears the flag.
        queue.removeCancelled();
        assertSame(list.get(1), queue.findNextDownload());
        assertTrue(queue.consumeListChanged());
        assertFalse(queue.consumeListChanged());

        list.get(1).total = 1000;
        list.get(1).addRead(999);
        // total 1000 and 999 read gives 999 × 100 / 1000 = 99.9, shown as 99%, so the percent is
        // rounded down.
        assertTrue(list.get(1).getProgressText().startsWith(" [99%] "));

        // Nothing is current (the queue never ran): a paused or cancelled item just leaves it.
        queue.pauseDownload(list.get(0));
        queue.cancelDownload(list.get(1));
        // c was removed earlier, so pausing a and cancelling b leaves the list empty.
        assertTrue(queue.getPendingList().isEmpty());
    }
}
