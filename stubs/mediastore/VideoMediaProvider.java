package mediastore;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the device's media store (authority "media"), which Robolectric lacks: answers a
 * video query with the video files found under the external storage folder, by extension. The
 * columns DATA, _ID, DURATION (from the file's metadata, null when unreadable, as a device's media
 * store leaves a duration it doesn't know) and SIZE are filled.
 * A video's thumbnail (ContentResolver.loadThumbnail opens its uri as an image) is a frame of the
 * file with that _ID, taken from the file as the duration is, scaled down to fit the size asked
 * (ContentResolver.EXTRA_SIZE), and handed over as a PNG.
 * Register it for the authority "media", e.g. Robolectric.setupContentProvider(VideoMediaProvider.class, "media").
 */
public class VideoMediaProvider extends ContentProvider {

    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList("mp4", "m4v", "mkv", "avi", "3gp", "webm", "mov", "wmv", "ts");

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        ArrayList<File> files = new ArrayList<>();
        collectVideos(Environment.getExternalStorageDirectory(), files);

        MatrixCursor cursor = new MatrixCursor(projection);
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                switch (projection[c]) {
                    case MediaStore.Video.Media.DATA: row[c] = file.getAbsolutePath(); break;
                    case MediaStore.Video.Media._ID: row[c] = i + 1; break;
                    case MediaStore.Video.Media.DURATION: row[c] = readDuration(file); break;
                    case MediaStore.Video.Media.SIZE: row[c] = file.length(); break;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private static void collectVideos(File dir, ArrayList<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            String name = child.getName();
            if (child.isDirectory()) {
                collectVideos(child, out);
            } else if (VIDEO_EXTENSIONS.contains(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT))) {
                out.add(child);
            }
        }
    }

    private static Long readDuration(File file) {
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(file.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? null : Long.valueOf(duration);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        ArrayList<File> files = new ArrayList<>();
        collectVideos(Environment.getExternalStorageDirectory(), files);
        long id = ContentUris.parseId(uri);
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(files.get((int) id - 1).getAbsolutePath());
            Bitmap frame = retriever.getFrameAtTime();
            Point size = opts == null ? null : opts.getParcelable(ContentResolver.EXTRA_SIZE, Point.class);
            if (size != null) {
                float scale = Math.min(1f, Math.min((float) size.x / frame.getWidth(), (float) size.y / frame.getHeight()));
                frame = Bitmap.createScaledBitmap(frame, Math.round(frame.getWidth() * scale), Math.round(frame.getHeight() * scale), true);
            }
            File image = new File(getContext().getCacheDir(), "frame" + id + ".png");
            try (FileOutputStream out = new FileOutputStream(image)) {
                frame.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return new AssetFileDescriptor(ParcelFileDescriptor.open(image, ParcelFileDescriptor.MODE_READ_ONLY), 0, AssetFileDescriptor.UNKNOWN_LENGTH);
        } catch (Exception e) {
            throw new FileNotFoundException("No frame for " + uri + ": " + e);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
