package explorerdata;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

// SKELETON (compile only): to be replaced by the real class.
public class FolderListAdapter extends ArrayAdapter<FolderItem> {
	public interface OnItemClickListener { void onItemClick(View view, int position); }
	public FolderListAdapter(Context context, int resource, ArrayList<FolderItem> folders) { super(context, resource, folders); }
	public void setOnItemClickListener(OnItemClickListener l) { throw new UnsupportedOperationException("skeleton"); }
}
