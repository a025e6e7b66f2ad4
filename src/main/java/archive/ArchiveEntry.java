package archive;

// SKELETON (compile only): to be replaced by the real class.
public class ArchiveEntry {
	public String getName() { throw new UnsupportedOperationException("skeleton"); }
	public boolean isDirectory() { throw new UnsupportedOperationException("skeleton"); }
}
