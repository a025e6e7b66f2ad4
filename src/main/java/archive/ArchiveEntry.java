package archive;

import java.util.zip.ZipEntry;

/**
 * One entry of a ZipArchive; ZipEntry already gives getName() and isDirectory().
 */
public class ArchiveEntry extends ZipEntry {

	ArchiveEntry(ZipEntry entry) {
		super(entry);
	}
}
