package explorerdata;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

// SKELETON (compile only): to be replaced by the real class.
public class VideoListAdapter extends ArrayAdapter<VideoItem> {
	public VideoListAdapter(Context context, int resource, ArrayList<VideoItem> videos) { super(context, resource, videos); }
}
