/*
 * Shows the saved playlist in a list where items can be swiped or dragged, and starts the player
 * with either the selected items or every available item, together with the current loop mode. The
 * list is loaded from the PlaylistStore singleton in onCreate and saved back in onStop and after
 * each delete. The add button opens ExplorerActivity for a result, and the adapter is refreshed
 * when that activity returns result code 201. The loop button cycles a static mode value that
 * getLoopMode exposes to other code.
 */
package com.GalriRo.playlist;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.GalriRo.R;
import com.GalriRo.player.player;
import com.GalriRo.playlist.fileExplorer.ExplorerActivity;

import base.BaseActivity;

import java.util.ArrayList;

import playlistdata.ItemTouchCallback;
import playlistdata.PlaylistAdapter;
import playlistdata.PlaylistItem;
import playlistdata.PlaylistStore;

public class PlaylistActivity extends BaseActivity {

    /**
     * The list returned by PlaylistStore after load(). Play and delete read it, deletions edit it
     * in place, and it is then handed back to the adapter.
     */
    private ArrayList<PlaylistItem> playlist;
    private RecyclerView recyclerView;
    private PlaylistAdapter playlistAdapter;
    ItemTouchHelper.Callback swipeCallback;
    private ImageButton playButton, playAllButton, deleteButton, loopButton, addButton;
    private ImageView titleArrow;

    /**
     * 0 means repeat all, 1 repeat one and 2 repeat none. It is static so getLoopMode can be read
     * without an instance, and every onCreate resets it to 0.
     */
    private static int loopMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playlist_layout);

        titleArrow = findViewById(R.id.playlist_titleArrow);

        recyclerView = findViewById(R.id.playlist_recyclerView);
        addButton = findViewById(R.id.playlist_controll_addbtn);
        playButton = findViewById(R.id.playlist_controll_playbtn);
        playAllButton = findViewById(R.id.playlist_controll_playallbtn);
        deleteButton = findViewById(R.id.playlist_controll_deletebtn);
        loopButton = findViewById(R.id.playlist_controll_loopbtn);

        loopMode = 0;

        playlistAdapter = new PlaylistAdapter();
        recyclerView.setAdapter(playlistAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // load() has to run before getPlaylist(), or the adapter would be given the list as it was
        // before the saved state was read.
        PlaylistStore.getInstance(getApplicationContext()).load();
        playlist = PlaylistStore.getInstance(getApplicationContext()).getPlaylist();

        playlistAdapter.setPlaylist(playlist);

        //item touch handling for the list
        swipeCallback = new ItemTouchCallback(playlistAdapter);

        // The helper routes swipe and drag gestures on the RecyclerView to ItemTouchCallback,
        // which works on the adapter directly.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        //Button event
        titleArrow.setOnClickListener(view -> goBack(view));
        addButton.setOnClickListener(view -> openFileExplorer(view));
        playButton.setOnClickListener(view -> playSelected(view));
        playAllButton.setOnClickListener(view -> playAll(view));
        deleteButton.setOnClickListener(view -> deleteSelected(view));
        loopButton.setOnClickListener(view -> toggleLoopMode(view));


        Log.d("playlist", "playlist size : " + playlistAdapter.getItemCount());


    }

    @Override
    protected void onStop() {
        // Saving here, before super.onStop(), keeps changes made by touch gestures whenever the
        // screen is left, not only after a delete.
        PlaylistStore.getInstance(getApplicationContext()).save();
        super.onStop();
    }

    private void openFileExplorer(View view) {
        Intent intent = new Intent(this, ExplorerActivity.class);
        // Request code 201 is the value onActivityResult checks before refreshing the list.
        startActivityForResult(intent, 201);
    }

    private void playSelected(View view){

        // Only the checked items are copied, so the player gets a new list and the stored playlist
        // is not changed.
        ArrayList<PlaylistItem> tmp = new ArrayList<>();
        for(PlaylistItem item : playlist){
            if(item.isSelected()){
                tmp.add(item);
            }
        }

        // With nothing selected, a short toast is shown and the player is not started.
        if(tmp.size() == 0){
            Toast.makeText(this, "선택 목록이 비어있습니다", Toast.LENGTH_SHORT).show();
        }else{
            for(PlaylistItem item : tmp){
                Log.d("playlist", "SELECTED : " + item.getName());
            }

            Intent intent = new Intent(this, player.class);
            // The list travels as a Serializable extra, so each PlaylistItem in it must be
            // serializable for the intent to be delivered.
            intent.putExtra("playlist", tmp);
            intent.putExtra("loop", loopMode);
            startActivity(intent);
        }
    }

    private void playAll(View view){

        // A shallow copy lets unavailable items be removed from tmp while the loop walks the
        // original list; removing from the list being iterated would throw
        // ConcurrentModificationException. For example, with items A, B and C where B is
        // unavailable, the player receives [A, C].
        ArrayList<PlaylistItem> tmp = (ArrayList<PlaylistItem>)playlist.clone();

        for(PlaylistItem item : playlist){
            if(item.isAvailable()){
                Log.d("playlist", "LIST ADD : " + item.getName());
            }
            else{
                tmp.remove(item);
                Log.d("playlist", "LIST NOT AVAILABLE : " + item.getName());
            }
        }

        Intent intent = new Intent(this, player.class);
        intent.putExtra("playlist", tmp);
        intent.putExtra("loop", loopMode);
        startActivity(intent);

    }

    private void deleteSelected(View view){

        // Removal happens in a second pass for the same reason: changing playlist inside its own
        // for-each loop would throw ConcurrentModificationException.
        ArrayList<PlaylistItem> deleteTarget = new ArrayList<>();

        for(PlaylistItem item : playlist){
            if(item.isSelected()){
                deleteTarget.add(item);
                Log.d("playlist", "DELETE : " + item.getName());
            }
        }

        for(PlaylistItem item : deleteTarget){
            playlist.remove(item);
        }
        // Passing the list back to the adapter makes it redraw without the deleted rows, and the
        // save right after keeps the store in step.
        playlistAdapter.setPlaylist(playlist);
        PlaylistStore.getInstance(getApplicationContext()).save();
    }

    private void toggleLoopMode(View view){
        //0 : repeat
        //1 : repeat one
        //2 : repeat none


        if(loopMode == 0){
            loopMode = 1;
            loopButton.setBackgroundResource(R.drawable.ic_bottom_repeat_1);
        }
        else if(loopMode == 1){
            loopMode = 2;
            loopButton.setBackgroundResource(R.drawable.ic_bottom_repeat_none);
        }
        else if(loopMode == 2){
            loopMode = 0;
            loopButton.setBackgroundResource(R.drawable.ic_bottom_repeat);
        }

        Log.d("playlist","Loop state change : " + loopMode);

    }

    /**
     * Returns the most recent mode set by any PlaylistActivity, because the field is shared by all
     * instances.
     */
    public static int getLoopMode(){
        return loopMode;
    }

    private void goBack(View view){
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("playlist", "Activity Result : " + resultCode);
        // Both codes must be 201. ExplorerActivity sets result 201 when it exits through its back
        // handling, and the adapter then reloads its contents.
        if(requestCode == 201){
            if(resultCode == 201){
                playlistAdapter.refresh();
            }
        }
    }
}
