package com.GalriRo.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;
import android.widget.VideoView;

import java.util.ArrayList;

import playlistdata.PlaylistItem;

/**
 * Plays the "playlist" extra in order in a VideoView, going on at each completion as the "loop"
 * extra says: 0 repeat all, 1 repeat one, 2 no repeat (finishes after the last item).
 */
public class player extends Activity {

    VideoView videoView;
    private ArrayList<PlaylistItem> playlist;
    private int loopMode;
    private int index;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoView = new VideoView(this);
        setContentView(videoView);

        playlist = (ArrayList<PlaylistItem>) getIntent().getSerializableExtra("playlist");
        loopMode = getIntent().getIntExtra("loop", 0);

        // Play all starts the player even when no item is available.
        if (playlist == null || playlist.isEmpty()) {
            Toast.makeText(this, "재생할 항목이 없습니다", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        videoView.setOnCompletionListener(mp -> playNext());
        play(0);
    }

    private void play(int position) {
        index = position;
        videoView.setVideoPath(playlist.get(index).getPath());
        videoView.start();
    }

    private void playNext() {
        if (loopMode == 1) {
            play(index);
        } else if (index + 1 < playlist.size()) {
            play(index + 1);
        } else if (loopMode == 0) {
            play(0);
        } else {
            finish();
        }
    }
}
