/*
 * Shows each VideoItem as a row, reusing recycled views, and turns a tap on a row into an append
 * to the shared PlaylistStore followed by a save. formatDuration turns the millisecond duration
 * into clock text.
 */
package explorerdata;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.GalriRo.R;

import java.util.ArrayList;
import java.util.Locale;

import playlistdata.PlaylistItem;
import playlistdata.PlaylistStore;

/**
 * Video rows of a folder: thumbnail, title and duration. A row tap adds the video to the stored
 * playlist. The resource given is the list's id; rows use their own layout.
 */
public class VideoListAdapter extends ArrayAdapter<VideoItem> {

    public VideoListAdapter(Context context, int resource, ArrayList<VideoItem> videos) {
        super(context, resource, videos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.video_item, parent, false);
        }
        VideoItem video = getItem(position);
        ((ImageView) convertView.findViewById(R.id.video_item_thumbnail)).setImageBitmap(video.getThumbnail());
        ((TextView) convertView.findViewById(R.id.video_item_title)).setText(video.getTitle());
        ((TextView) convertView.findViewById(R.id.video_item_duration)).setText(formatDuration(video.getDuration()));
        // The listener is set again on every call, so a recycled row adds the video now at its
        // position, not the one it showed before.
        convertView.setOnClickListener(view -> addToPlaylist(video));
        return convertView;
    }

    private void addToPlaylist(VideoItem video) {
        PlaylistStore store = PlaylistStore.getInstance(getContext());
        // The folder path already ends in a slash, so joining gives a full path: "/movies/" plus
        // "a.mp4" is "/movies/a.mp4".
        store.getPlaylist().add(new PlaylistItem(video.getTitle(), video.getPath() + video.getFileName()));
        store.save();
        Toast.makeText(getContext(), "플레이리스트에 추가되었습니다", Toast.LENGTH_SHORT).show();
    }

    /**
     * Milliseconds as m:ss, or h:mm:ss from one hour on.
     */
    static String formatDuration(long millis) {
        // Integer division drops the leftover milliseconds, so 59,999 ms shows as 0:59.
        long seconds = millis / 1000;
        if (seconds >= 3600) {
            // From one hour on, minutes wrap at 60: 3,725,000 ms is 3725 s, giving 1:02:05.
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        // Below an hour the minutes are not padded: 125,000 ms gives 2:05.
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
