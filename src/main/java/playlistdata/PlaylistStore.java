package playlistdata;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * The one stored playlist, kept as a serialized list in the app's files folder. The list object
 * stays the same for the life of the store, so the screens holding it see every change.
 */
public class PlaylistStore {

    private static PlaylistStore instance;

    private final ArrayList<PlaylistItem> playlist = new ArrayList<>();
    private Context context;

    public static synchronized PlaylistStore getInstance(Context context) {
        if (instance == null) {
            instance = new PlaylistStore();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    private File getFile() {
        return new File(context.getFilesDir(), "playlist.dat");
    }

    public ArrayList<PlaylistItem> getPlaylist() {
        return playlist;
    }

    @SuppressWarnings("unchecked")
    public void load() {
        playlist.clear();
        File file = getFile();
        if (!file.exists()) {
            return;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            playlist.addAll((ArrayList<PlaylistItem>) in.readObject());
        } catch (Exception e) {
            Log.e("playlist", "load failed", e);
        }
    }

    public void save() {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getFile()))) {
            out.writeObject(playlist);
        } catch (Exception e) {
            Log.e("playlist", "save failed", e);
        }
    }
}
