/*
 * Drives the file explorer under Robolectric, with VideoMediaProvider registered as the media
 * store. The first test opens the explorer the way the playlist screen does, for a result. It
 * walks from the folder list into one folder, checks each video row's title, duration and
 * thumbnail, picks a video and backs out. It then hands the result code to the playlist screen by
 * hand and checks the new playlist row. The second test tries the streaming dialog with an empty
 * address and a padded one, reading the shared PlaylistStore before and after.
 */
package com.GalriRo.playlist.fileExplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.GalriRo.R;
import com.GalriRo.playlist.PlaylistActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import explorerdata.FolderItem;
import mediastore.VideoMediaProvider;
import playlistdata.PlaylistStore;

@RunWith(RobolectricTestRunner.class)
public class ExplorerActivityTest {

    /**
     * Runs before each test so that the explorer's queries and thumbnail loads on the "media"
     * authority reach VideoMediaProvider, which lists the files made by video() under external
     * storage.
     */
    @Before
    public void mediaStore() {
        Robolectric.setupContentProvider(VideoMediaProvider.class, "media");
    }

    /**
     * Makes an empty file under external storage and records its duration with the shadow
     * retriever, keyed by absolute path, which is where the provider reads it; with a null
     * duration the provider's DURATION column comes back null.
     */
    private static File video(String path, String durationMs) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        file.createNewFile();
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
        return file;
    }

    // a frame of one colour, at the time 1 where the shadow's getFrameAtTime() looks
    private static void frame(File video, int width, int height, int color) {
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(color);
        ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), 1, frame);
    }

    /**
     * Assumes the row's thumbnail view holds a BitmapDrawable; any other drawable makes the cast
     * throw ClassCastException.
     */
    private static Bitmap thumbnail(View row) {
        return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.video_item_thumbnail)).getDrawable()).getBitmap();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void chosenVideoJoinsPlaylistAfterFolderNavigation() throws Exception {
        frame(video("Movies/a.mp4", "65000"), 64, 48, Color.RED);
        frame(video("Movies/b.mkv", "3725000"), 1280, 720, Color.BLUE);
        video("DCIM/c.mp4", null);  // duration unknown to the media store
        video("Movies/notes.txt", "1000");
        // The playlist's add button starts the explorer for a result, and the explorer is built
        // from that same intent so it runs as the playlist launched it.
        PlaylistActivity playlist = Robolectric.buildActivity(PlaylistActivity.class).setup().get();
        playlist.findViewById(R.id.playlist_controll_addbtn).performClick();
        ShadowActivity.IntentForResult request = shadowOf(playlist).getNextStartedActivityForResult();
        ExplorerActivity explorer = Robolectric.buildActivity(ExplorerActivity.class, request.intent).setup().get();
        ListView list = explorer.findViewById(R.id.localListView);
        assertEquals("폴더", ((TextView) explorer.findViewById(R.id.text_foldername)).getText().toString());

        // The root shows two entries for the two folders holding videos, Movies and DCIM; their
        // order is not asserted, so the Movies index is looked up rather than assumed.
        assertEquals(2, list.getAdapter().getCount());
        int movies = ((FolderItem) list.getAdapter().getItem(0)).getName().equals("Movies") ? 0 : 1;
        list.getAdapter().getView(movies, null, list).performClick();
        assertEquals("Movies", ((TextView) explorer.findViewById(R.id.text_foldername)).getText().toString());
        // Only a.mp4 and b.mkv count, since notes.txt has no video extension and the provider
        // skips it even though it has a duration.
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("a.mp4", text(first, R.id.video_item_title));
        // 65000 ms is 65 s, shown as 1:05; the 3725000 ms below is 3725 s, or one hour, two
        // minutes and five seconds, so an hour part appears: 1:02:05.
        assertEquals("1:05", text(first, R.id.video_item_duration));
        // The provider's scale is capped at 1, so the 64x48 frame keeps its width; the 1280x720
        // frame is shrunk to width 512, a scale of 0.4 giving 512x288, so the pixel at (256, 100)
        // lies inside it.
        assertEquals(64, thumbnail(first).getWidth());
        assertEquals(Color.RED, thumbnail(first).getPixel(32, 24));
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("1:02:05", text(second, R.id.video_item_duration));
        assertEquals(512, thumbnail(second).getWidth());
        assertEquals(Color.BLUE, thumbnail(second).getPixel(256, 100));
        first.performClick();

        // The first back press returns from Movies to the root list of two folders; only the
        // second, at the root, finishes the explorer with result code 201.
        explorer.findViewById(R.id.btn_localback).performClick();
        assertEquals(2, list.getAdapter().getCount());
        assertFalse(explorer.isFinishing());
        explorer.findViewById(R.id.btn_localback).performClick();
        assertTrue(explorer.isFinishing());
        assertEquals(201, shadowOf(explorer).getResultCode());

        // Robolectric does not pass the explorer's result to its caller, so it is delivered here
        // with the same request intent and code; idling the main looper then runs whatever the
        // playlist screen posts in response.
        shadowOf(playlist).receiveResult(request.intent, 201, new Intent());
        shadowOf(getMainLooper()).idle();
        RecyclerView rows = playlist.findViewById(R.id.playlist_recyclerView);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("a.mp4", ((TextView) rows.getChildAt(0)).getText().toString());
        assertTrue(PlaylistStore.getInstance(playlist).getPlaylist().get(0).isAvailable());
    }

    @Test
    public void streamingDialogAddsAddressAndRefusesEmptyOne() {
        ExplorerActivity explorer = Robolectric.buildActivity(ExplorerActivity.class).setup().get();
        // The store is loaded before the dialog opens and again after, so the size and name
        // checked below are what the dialog saved.
        PlaylistStore store = PlaylistStore.getInstance(explorer);
        store.load();
        explorer.findViewById(R.id.localView_steamingbtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();

        // Pressing OK with the address field still empty only shows a toast and leaves the dialog
        // open.
        dialog.findViewById(R.id.streaming_okbtn).performClick();
        assertEquals("주소를 입력해주세요", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.streaming_address)).setText(" http://live.example/a.m3u8 ");
        dialog.findViewById(R.id.streaming_okbtn).performClick();
        assertFalse(dialog.isShowing());
        store.load();
        assertEquals(1, store.getPlaylist().size());
        assertEquals("http://live.example/a.m3u8", store.getPlaylist().get(0).getName());
    }
}
