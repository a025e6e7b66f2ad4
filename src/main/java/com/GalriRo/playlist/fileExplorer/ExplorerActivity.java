/*
 * Lists the device's videos grouped by folder and lets the user open a folder to see its videos or
 * open a streaming dialog. scanVideos queries the MediaStore once in onCreate, groups the rows by
 * parent directory in a map, and buildFolderList turns each map entry into a FolderItem. The same
 * ListView switches between the folder adapter and a per-folder video adapter, and folderOpened
 * tracks which one is shown. Back first returns from a folder to the folder list, and a second
 * back sets result 201 and finishes.
 */
package com.GalriRo.playlist.fileExplorer;

import explorerdata.FolderItem;
import explorerdata.FolderListAdapter;
import explorerdata.StreamingDialog;
import explorerdata.VideoItem;
import explorerdata.VideoListAdapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.GalriRo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ExplorerActivity extends base.BaseActivity{
    private TextView folderNameText;
    private ImageButton backButton;
    private LinearLayout streamingButton;

    private FolderListAdapter folderAdapter;
    /**
     * Starts empty and is replaced by scanVideos with the built folder list, so it must be filled
     * before the folder adapter is created.
     */
    private ArrayList<FolderItem> folders;
    private ArrayList<VideoItem> videos;

    private Context context;
    private ListView listView;

    /**
     * True only while a folder's videos are shown. Each instance starts on the folder list.
     */
    private boolean folderOpened;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locallistview);

        folders = new ArrayList<>();
        videos = new ArrayList<>();

        context = this.getApplicationContext();

        listView = findViewById(R.id.localListView);

        backButton = findViewById(R.id.btn_localback);
        folderNameText = findViewById(R.id.text_foldername);
        streamingButton = findViewById(R.id.localView_steamingbtn);

        // Must run before the adapter is built. Otherwise the adapter would keep the empty list
        // that scanVideos later replaces instead of filling.
        scanVideos();

        folderAdapter = new FolderListAdapter(context, R.id.localListView, folders);
        // The back button is shown on the folder list too, where pressing it leaves the activity
        // through onBackPressed.
        backButton.setVisibility(View.VISIBLE);
        backButton.setClickable(true);

        //리스트뷰 클릭 이벤트
        folderAdapter.setOnItemClickListener((v, position) -> openFolder(v,position));
        listView.setAdapter(folderAdapter); //리스트뷰를 어댑터에 연결
        backButton.setOnClickListener(view -> goBack(view));

        streamingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StreamingDialog streamingDialog = new StreamingDialog(ExplorerActivity.this);
                streamingDialog.show();

            }
        });

    }
    /**
     * Each cursor row becomes a VideoItem that is added to the map entry for its parent directory
     * path. A null cursor leaves the map empty, which gives an empty folder list.
     */
    private void scanVideos() {
        // 안드로이드 디바이스 내부의 미디어저장소에 저장된 동영상 파일의 Uri
        Uri MEDIA_EXTERNAL_CONTENT_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        // 동영상 파일의 위치 정보를 얻기 위해 쿼리에 전달할 컬럼리스트
        String[] MEDIA_DATA_PROJECTION = new String[] {
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.SIZE
        };

        Map<String, ArrayList<VideoItem>> map = new HashMap<String, ArrayList<VideoItem>>();

        // Null selection and selection arguments return every video row, and a null sort order
        // leaves the ordering to the provider.
        Cursor managedCursor = context.getContentResolver().query(MEDIA_EXTERNAL_CONTENT_URI, MEDIA_DATA_PROJECTION,null,null, null);

        if (managedCursor != null) {
            while (managedCursor.moveToNext()) {
                // Column indexes follow the projection order: 0 DATA, 1 _ID, 2 DURATION, 3 SIZE.
                // For "/storage/emulated/0/Movies/a.mp4", fileName is "a.mp4", fileFolder is
                // "/storage/emulated/0/Movies" and folderName is "Movies".
                String path=managedCursor.getString(0);
                int slash=path.lastIndexOf("/");
                String fileName=path.substring(slash+1); // 파일 이름.
                String fileFolder = path.substring(0,slash); // 파일 위치.
                int folderSlash=fileFolder.lastIndexOf("/");
                String folderName=fileFolder.substring(folderSlash+1); // 디렉토리 이름.
                String videoId=managedCursor.getString(1);
                String duration=managedCursor.getString(2);
                String fileSize=managedCursor.getString(3);

                Log.d("folder_list","Information : " + fileFolder + " / " + fileName + " / " + videoId + " / " + duration + " / " + folderName);

                VideoItem videoItem=new VideoItem();
                videoItem.setFileName(fileName);
                videoItem.setTitle(fileName);
                videoItem.setId(videoId);
                // The stored path ends with a slash, so the file name can be appended directly.
                videoItem.setPath(fileFolder + "/");
                videoItem.setThumbnail(getThumbnail(videoId));
                // A null duration (unknown to the media store) reads as 0.
                videoItem.setDuration(managedCursor.getLong(2));
                videoItem.setSize(fileSize);

                ArrayList<VideoItem> tmpList;

                // Videos are grouped by their full folder path. Two folders with the same name in
                // different places therefore stay separate entries.
                if(map.containsKey(fileFolder)){
                    tmpList = map.get(fileFolder);
                }else{
                    tmpList = new ArrayList<>();
                }

                if(tmpList != null){
                    tmpList.add(videoItem);
                    map.put(fileFolder, tmpList);
                    Log.d("folder_list","map Add : " + fileFolder + "/ size : "+ map.get(fileFolder).size());
                }else{
                    tmpList = new ArrayList<>();
                    tmpList.add(videoItem);
                    map.put(fileFolder, tmpList);
                }
            }

            // The cursor is closed only after every row has been read, and only when the query
            // returned one.
            managedCursor.close();
        }

        folders = buildFolderList(map);
    }

    /**
     * The MediaStore id is parsed as a long, so a non-numeric id would throw
     * NumberFormatException. The small MINI_KIND thumbnail is fetched synchronously for each video
     * during the scan.
     */
    private Bitmap getThumbnail(String videoId) {
        long id = Long.parseLong(videoId);
        return MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), id, MediaStore.Video.Thumbnails.MINI_KIND, null);
    }

    private void openFolder(View v, int position){
        // The position indexes the folders list that was given to the folder adapter, so both
        // follow the same order.
        videos = folders.get(position).getVideos();

        VideoListAdapter videoAdapter = new VideoListAdapter(context, R.id.localListView, videos);
        listView.setAdapter(videoAdapter);
        folderOpened = true;

        //Button 레이아웃설정
        backButton.setVisibility(View.VISIBLE);
        backButton.setClickable(true);


        folderNameText.setText(folders.get(position).getName());
    }

    private void goBack(View view){
        onBackPressed();
    }

    /**
     * HashMap iteration order is unspecified, so the folders appear in no guaranteed order. A key
     * such as "/storage/emulated/0/DCIM/Camera" becomes the name "Camera" and the path
     * "/storage/emulated/0/DCIM/Camera/".
     */
    private ArrayList<FolderItem> buildFolderList(Map<String, ArrayList<VideoItem>> map){
        ArrayList<FolderItem> tmpList = new ArrayList<>();

        Log.d("map", "maplist : " + map.entrySet());

        Iterator<Map.Entry<String, ArrayList<VideoItem>>> iterator = map.entrySet().iterator();

        FolderItem folderItem;
        while(iterator.hasNext()){
            Map.Entry<String, ArrayList<VideoItem>> entry = iterator.next();
            String folderPath = entry.getKey();

            int slash = folderPath.lastIndexOf("/");
            String folderName = folderPath.substring(slash+1);

            folderItem = new FolderItem();
            folderItem.setPath(folderPath + "/");
            folderItem.setName(folderName);
            folderItem.setVideos(entry.getValue());

            tmpList.add(folderItem);

            Log.d("map", "tmplist Add : path : " + folderPath + " / name : " + folderName);

            Log.d("map", "map key : " + entry.getKey());
            Log.d("map", "--------------------");
        }

        return tmpList;
    }


    @Override
    public void onBackPressed() {
        // 폴더 안이면 폴더 목록으로 돌아가고, 아니면 결과를 돌려주고 종료
        if (folderOpened) {
            // The folder adapter built in onCreate is reused, so returning to the list does not
            // rescan the media store.
            listView.setAdapter(folderAdapter);
            folderOpened = false;
            Log.d("Local", "backpressed : folder back");
            folderNameText.setText("폴더");
        } else {
            Log.d("Local", "backpressed : exit");
            // Result code 201 tells PlaylistActivity to refresh its adapter. The intent carries no
            // data.
            setResult(201, new Intent());
            finish();
        }
    }
}
