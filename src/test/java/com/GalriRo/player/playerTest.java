/*
 * Tests the player activity with a playlist of two file paths and one URL: each completion must
 * start the next item according to the loop mode, and an empty playlist finishes the screen with a
 * toast. play() fires the completion listener by hand. It records the path set on the VideoView,
 * or "end" once the activity is finishing.
 */
package com.GalriRo.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import playlistdata.PlaylistItem;

@RunWith(RobolectricTestRunner.class)
public class playerTest {

    /**
     * Each item uses the path as both its arguments; the list and the loop mode go in as extras.
     */
    private static player start(int loop, String... paths) {
        ArrayList<PlaylistItem> items = new ArrayList<>();
        for (String path : paths) items.add(new PlaylistItem(path, path));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), player.class)
                .putExtra("playlist", items).putExtra("loop", loop);
        return Robolectric.buildActivity(player.class, intent).setup().get();
    }

    /** Paths played after each completion, "end" once the player has finished. */
    private static List<String> play(int loop, int completions) {
        player activity = start(loop, "/v/a.mp4", "/v/b.mp4", "http://live.example/c");
        ShadowVideoView video = shadowOf(activity.videoView);
        List<String> played = new ArrayList<>();
        played.add(video.getVideoPath());
        for (int i = 0; i < completions; i++) {
            video.getOnCompletionListener().onCompletion(null);
            // After each completion the view must be in START state, even after the last one.
            assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
            played.add(activity.isFinishing() ? "end" : video.getVideoPath());
        }
        return played;
    }

    @Test
    public void playsItemsInOrderFollowingLoopMode() {
        // Loop 0 wraps to the first item after the last, 1 repeats the current item, and 2 plays
        // through once and finishes; with loop 0, three completions give a, b, c, then a.
        assertEquals(Arrays.asList("/v/a.mp4", "/v/b.mp4", "http://live.example/c", "/v/a.mp4"), play(0, 3));
        assertEquals(Arrays.asList("/v/a.mp4", "/v/a.mp4"), play(1, 1));
        assertEquals(Arrays.asList("/v/a.mp4", "/v/b.mp4", "http://live.example/c", "end"), play(2, 3));
    }

    @Test
    public void emptyPlaylistFinishesWithMessage() {
        // With no paths the playlist is empty, and the screen finishes at once with the expected
        // toast text.
        assertTrue(start(0).isFinishing());
        assertEquals("재생할 항목이 없습니다", ShadowToast.getTextOfLatestToast());
    }
}
