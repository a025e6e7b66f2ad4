package archive;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

// SKELETON (compile only): to be replaced by the real class.
public class ZipArchive {
	public ZipArchive(String path, String charsetName) throws IOException { throw new UnsupportedOperationException("skeleton"); }
	public Enumeration<ArchiveEntry> entries() { throw new UnsupportedOperationException("skeleton"); }
	public InputStream getInputStream(ArchiveEntry entry) throws IOException { throw new UnsupportedOperationException("skeleton"); }
	public void close() throws IOException { throw new UnsupportedOperationException("skeleton"); }
}
