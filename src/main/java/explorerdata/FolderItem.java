package explorerdata;

import java.util.ArrayList;

/**
 * A folder of videos: its path (with a trailing slash), its name and its videos.
 */
public class FolderItem {

    private String path;
    private String name;
    private ArrayList<VideoItem> videos;

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<VideoItem> getVideos() {
        return videos;
    }

    public void setVideos(ArrayList<VideoItem> videos) {
        this.videos = videos;
    }
}
