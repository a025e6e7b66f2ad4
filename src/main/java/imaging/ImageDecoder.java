package imaging;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images taken from archives, turned upright by their EXIF orientation.
 */
public class ImageDecoder {

	/**
	 * The EXIF orientation of the image, or ORIENTATION_UNDEFINED (0) when it can't be read.
	 */
	public static int readOrientation(InputStream in) {
		try {
			return new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
		} catch (IOException e) {
			return ExifInterface.ORIENTATION_UNDEFINED;
		} finally {
			try { in.close(); } catch (IOException e) {}
		}
	}

	/**
	 * Decodes the stream and rotates the bitmap by 90, 180 or 270 degrees as the orientation says;
	 * null when the stream is no image.
	 */
	public static Bitmap decodeRotated(InputStream in, int orientation) {
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		int degrees = 0;
		if (orientation == ExifInterface.ORIENTATION_ROTATE_90)	degrees = 90;
		if (orientation == ExifInterface.ORIENTATION_ROTATE_180)	degrees = 180;
		if (orientation == ExifInterface.ORIENTATION_ROTATE_270)	degrees = 270;
		if (bitmap == null || degrees == 0)
			return bitmap;
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
