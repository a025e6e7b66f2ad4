package explorerdata;

import android.graphics.Bitmap;

/**
 * One video from the media store, as ExplorerActivity fills it in. The path is its folder with a
 * trailing slash; the duration is in milliseconds.
 */
public class VideoItem {

    private String fileName;
    private String title;
    private String id;
    private String path;
    private Bitmap thumbnail;
    private long duration;
    private String size;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
