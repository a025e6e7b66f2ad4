package imaging;

import android.graphics.Bitmap;

import java.io.InputStream;

// SKELETON (compile only): to be replaced by the real class.
public class ImageDecoder {
	public static int readOrientation(InputStream in) { throw new UnsupportedOperationException("skeleton"); }
	public static Bitmap decodeRotated(InputStream in, int orientation) { throw new UnsupportedOperationException("skeleton"); }
}
