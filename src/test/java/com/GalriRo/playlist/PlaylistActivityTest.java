/*
 * Tests PlaylistActivity together with PlaylistStore. It covers the rows shown, play-all and
 * play-selected starting the player with the chosen items and loop mode, deleting, the loop
 * button's cycle, keeping the list across a restart, and reordering by drag. start() saves the
 * given items and then clears the in-memory list, so the rows shown must come from the saved copy.
 * open() builds the activity and idles the looper so the RecyclerView lays out its rows. row()
 * idles again before reading, as a row's view holder exists only after layout.
 */
package com.GalriRo.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.GalriRo.R;
import com.GalriRo.player.player;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import playlistdata.PlaylistItem;
import playlistdata.PlaylistStore;

@RunWith(RobolectricTestRunner.class)
public class PlaylistActivityTest {
    private PlaylistActivity activity;
    private RecyclerView list;

    private ActivityController<PlaylistActivity> start(PlaylistItem... items) {
        // The list is emptied first so items from an earlier test are not saved along with these.
        PlaylistStore store = PlaylistStore.getInstance(RuntimeEnvironment.getApplication());
        store.getPlaylist().clear();
        Collections.addAll(store.getPlaylist(), items);
        store.save();
        store.getPlaylist().clear();
        return open();
    }

    private ActivityController<PlaylistActivity> open() {
        ActivityController<PlaylistActivity> controller = Robolectric.buildActivity(PlaylistActivity.class).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.playlist_recyclerView);
        shadowOf(getMainLooper()).idle();
        return controller;
    }

    private TextView row(int position) {
        shadowOf(getMainLooper()).idle();
        // Each row's item view is taken to be the TextView itself.
        return (TextView) list.findViewHolderForAdapterPosition(position).itemView;
    }

    private List<String> rows() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) names.add(row(i).getText().toString());
        return names;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    @SuppressWarnings("unchecked")
    private List<String> startedPlaylist(int loop) {
        // Checks the started intent targets the player and carries the loop mode; the default of
        // -1 makes a missing loop extra fail the check.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(player.class.getName(), intent.getComponent().getClassName());
        assertEquals(loop, intent.getIntExtra("loop", -1));
        return names((ArrayList<PlaylistItem>) intent.getSerializableExtra("playlist"));
    }

    private static List<String> names(List<PlaylistItem> items) {
        List<String> names = new ArrayList<>();
        for (PlaylistItem item : items) names.add(item.getName());
        return names;
    }

    @Test
    public void playsSelectedOrAvailableItemsAndDeletesSelected() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "a.mp4");
        file.createNewFile();
        // a exists on disk, gone's path does not, and live is a URL.
        start(new PlaylistItem("a", file.getPath()), new PlaylistItem("gone", "/nowhere/b.mp4"),
                new PlaylistItem("live", "http://live.example/s.m3u8"));
        assertEquals(Arrays.asList("a", "gone", "live"), rows());

        click(R.id.playlist_controll_playbtn);
        // Play with nothing selected only shows a toast and starts nothing.
        assertEquals("선택 목록이 비어있습니다", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        click(R.id.playlist_controll_playallbtn);
        // Play all leaves out the item whose file is missing and keeps the existing file and the
        // URL.
        assertEquals(Arrays.asList("a", "live"), startedPlaylist(0));

        // Tapping rows 1 and 2 selects them and gives them the select border. One loop click sets
        // mode 1, and play sends just the selected items, gone included.
        row(1).performClick();
        row(2).performClick();
        assertEquals(R.drawable.layout_border_gray_select, shadowOf(row(1).getBackground()).getCreatedFromResId());
        click(R.id.playlist_controll_loopbtn);
        click(R.id.playlist_controll_playbtn);
        assertEquals(Arrays.asList("gone", "live"), startedPlaylist(1));

        // Delete removes the selected rows, and the result is the same after the store is
        // reloaded.
        click(R.id.playlist_controll_deletebtn);
        assertEquals(Arrays.asList("a"), rows());
        PlaylistStore.getInstance(activity).load();
        assertEquals(Arrays.asList("a"), rows());
    }

    @Test
    public void loopButtonCyclesModesWithIcon() {
        start();
        // Each click must give mode (i + 1) % 3, that is 1, 2, 0, with the icons repeat_1,
        // repeat_none and repeat in that order.
        int[] icons = {R.drawable.ic_bottom_repeat_1, R.drawable.ic_bottom_repeat_none, R.drawable.ic_bottom_repeat};
        for (int i = 0; i < 3; i++) {
            click(R.id.playlist_controll_loopbtn);
            assertEquals((i + 1) % 3, PlaylistActivity.getLoopMode());
            assertEquals(icons[i], shadowOf(activity.findViewById(R.id.playlist_controll_loopbtn).getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void listIsKeptAcrossRestart() {
        ActivityController<PlaylistActivity> first = start(new PlaylistItem("a", "/a.mp4"));
        // b is added only in memory. The list is cleared after the activity is destroyed, yet both
        // rows come back on reopen, so destroying the activity saves it.
        PlaylistStore.getInstance(activity).getPlaylist().add(new PlaylistItem("b", "/b.mp4"));
        first.pause().stop().destroy();
        PlaylistStore.getInstance(activity).getPlaylist().clear();
        open();
        assertEquals(Arrays.asList("a", "b"), rows());
    }

    @Test
    public void draggingRowReordersPlaylist() {
        start(new PlaylistItem("a", "/a.mp4"), new PlaylistItem("b", "/b.mp4"), new PlaylistItem("c", "/c.mp4"));
        // Moving row 0 to position 2 puts a at the end: a, b, c becomes b, c, a in both the
        // adapter and the store's list.
        activity.swipeCallback.onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(2));
        assertEquals(Arrays.asList("b", "c", "a"), rows());
        assertEquals(Arrays.asList("b", "c", "a"), names(PlaylistStore.getInstance(activity).getPlaylist()));
    }
}
