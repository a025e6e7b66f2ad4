/*
 * Opens a zip file whose entry names are decoded in a chosen charset, and hands out its entries
 * wrapped as ArchiveEntry plus a stream for each. The ZipFile stays open from construction until
 * close is called, so streams must be read before closing.
 */
package archive;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads a zip file whose entry names are written in the given charset (e.g. "EUC-KR").
 */
public class ZipArchive {

	private final ZipFile zipFile;

	public ZipArchive(String path, String charsetName) throws IOException {
		// Charset.forName throws an unchecked exception for an unknown charset name, not an
		// IOException.
		zipFile = new ZipFile(new File(path), Charset.forName(charsetName));
	}

	public Enumeration<ArchiveEntry> entries() {
		final Enumeration<? extends ZipEntry> items = zipFile.entries();
		return new Enumeration<ArchiveEntry>() {
			public boolean hasMoreElements() {
				return items.hasMoreElements();
			}

			// Each call wraps a new ArchiveEntry around the next ZipEntry.
			public ArchiveEntry nextElement() {
				return new ArchiveEntry(items.nextElement());
			}
		};
	}

	public InputStream getInputStream(ArchiveEntry entry) throws IOException {
		return zipFile.getInputStream(entry);
	}

	public void close() throws IOException {
		zipFile.close();
	}
}
