package com.GalriRo.playlist.fileExplorer;

import android.graphics.ImageDecoder;

import java.io.ByteArrayInputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

/**
 * Robolectric's ShadowImageDecoder decodes streams but no file descriptor, and an image that a
 * provider hands over (ContentResolver.loadThumbnail) comes as one. This shadow (named in
 * robolectric.properties) reads the descriptor's bytes once and hands them over as a stream,
 * which Robolectric reads twice (size, then pixels).
 */
@Implements(value = ImageDecoder.class, minSdk = 31)
public class ShadowFdImageDecoder extends ShadowImageDecoder {
	@Implementation
	protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source source) throws IOException {
		return nCreate(new ByteArrayInputStream(new FileInputStream(fd).readAllBytes()), new byte[0], preferAnimation, source);
	}
}
