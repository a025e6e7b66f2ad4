package explorerdata;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.GalriRo.R;

import java.util.ArrayList;

/**
 * Folder rows of the explorer's list: name and number of videos. The resource given is the list's
 * id; rows use their own layout. A row tap is passed to the OnItemClickListener.
 */
public class FolderListAdapter extends ArrayAdapter<FolderItem> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener listener;

    public FolderListAdapter(Context context, int resource, ArrayList<FolderItem> folders) {
        super(context, resource, folders);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.folder_item, parent, false);
        }
        FolderItem folder = getItem(position);
        ((TextView) convertView.findViewById(R.id.folder_item_name)).setText(folder.getName());
        ((TextView) convertView.findViewById(R.id.folder_item_count)).setText(String.valueOf(folder.getVideos().size()));
        convertView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onItemClick(view, position);
            }
        });
        return convertView;
    }
}
