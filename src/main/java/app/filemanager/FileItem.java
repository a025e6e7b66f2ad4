/*
 * Wraps one file or folder in a category of the app's storage tree and gives it a display name,
 * thumbnails and per-file attributes. A FileManager or its Category builds each item with the
 * shared FileInfoCache, and init converts the thumbnail size from dp to pixels for the current
 * screen. Thumbnails are looked up in the ServiceHub cache under an MD5 hex key of the absolute
 * path. On a miss, getThumbnail decodes the first image inside the file read as a zip, while
 * getDefaultThumbnail scales a bundled icon; both cache the result under that same key. Zip checks
 * keep their answers as integer attributes in the store, so later calls skip reopening the
 * archive.
 */
package app.filemanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.TypedValue;

import com.GalriRo.FilenoriApp;
import com.GalriRo.R;

import archive.ArchiveEntry;
import archive.ZipArchive;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;

import imaging.ImageDecoder;

import filestore.FileInfoCache;
import filestore.FileStateStore;

public class FileItem implements Serializable {

	private File file = null;
	/**
	 * Placeholder pixel sizes; every constructor calls init, which replaces them with 35 by 55 dp
	 * converted for the screen.
	 */
	private int thumbWidth = 92;
	private int thumbHeight = 162;
	private String categoryName = null;
	private String fileName = null;

 	/**
 	 * Shared with the other items made by the same FileManager; attribute reads and writes lock on
 	 * this instance.
 	 */
 	private FileStateStore	store;	//	User defined data
	public boolean		    selected;

	public FileItem(FileInfoCache store, String categoryName, File file) {
		this.file = file;
		String fileName = this.file.getName();
		// Only regular files lose their extension, so a folder "vol.1" keeps its full name while
		// "song.mp3" becomes "song".
		if (file.isFile()) {
			int len = fileName.lastIndexOf('.');
			if(len != -1) {
				fileName = fileName.substring(0, len);
			}
		}
		init(store, categoryName, fileName);
	}

	/**
	 * Rebuilds the path from the category: "book" (case-sensitive) sits under the internal path,
	 * every other category under the root resolved from preferences. Root "/x/Root", category
	 * "music", path "" and name "a.zip" give "/x/Root/music/a.zip".
	 */
	public FileItem(FileInfoCache store, String categoryName, String path, String fileName) {
		FileManager fileManager = FileManager.getInstance();
		String rootPath = "";
		if (categoryName.compareTo("book") == 0) {
			rootPath = fileManager.getInternalPath() + "/" + fileManager.getRootFolder();
		} else {
			rootPath = fileManager.resolveRootPath();
		}

		String filePath = "";
		if(path.length()==0) {
			filePath = rootPath + "/" +  categoryName + "/" + fileName;
		} else {
			filePath = rootPath + "/" +  categoryName + "/" +  path + "/" + fileName;
		}
		file = new File(filePath);
		String fileNameOnly = file.getName();
		// Strips the extension whether or not the target is a folder; only the last dot counts, so
		// "a.tar.zip" gives "a.tar".
		int len = fileNameOnly.lastIndexOf('.');
		if(len != -1) {
			fileNameOnly = fileNameOnly.substring(0, len);
		}
		this.init(store, categoryName, fileNameOnly);
	}

	public void init(FileInfoCache store, String categoryName, String fileName)	{
		Resources r = store.getContext().getResources();
		// The cast truncates the float result; at a density of 2.0 the thumbnail is 70 by 110
		// pixels.
		thumbWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, r.getDisplayMetrics());
		thumbHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, r.getDisplayMetrics());
		this.store 		= store;
		this.fileName 	= fileName;
		this.categoryName = categoryName;
	}

	public void delete() {
		if (file.exists())
			deleteRecursive(file);
	}

	/**
	 * Children go before their folder because deleting a non-empty directory fails; failed single
	 * deletes are ignored.
	 */
	private void deleteRecursive(File fileOrDirectory) {
		File files[] = fileOrDirectory.listFiles();
		if(files != null) {
			for ( File child : files )
			{
				if( child.isDirectory() ) {
					deleteRecursive(child);
				}
				else {
					child.delete();
				}
			}
		}
		fileOrDirectory.delete();
	}

	public String getPath() {
		return file.getAbsolutePath();
	}

	/*	zip파일에서 썸네일 이미지를 추출한다.
	*	추출한 썸네일이미지는 캐시 데이터로 관리한다.
	*
	*/
	public Bitmap getThumbnail() {
		// Folders and paths that no longer exist get no thumbnail.
		if (file.isFile() == false)
			return null;

		MessageDigest		md;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
		md.update(file.getAbsolutePath().getBytes());
		byte[]  mdBytes = md.digest();

		StringBuilder 	sb  = new StringBuilder();
		for(byte b : mdBytes) {
			// Masking with 0xff stops negative bytes from sign-extending and the pad keeps two
			// digits per byte, so 0x0a gives "0a" and -1 gives "ff"; the 16-byte digest becomes 32
			// characters.
			String hex=Integer.toHexString(0xff & b);
			if(hex.length()==1)  sb.append('0');
			sb.append(hex);
		}
		
		/*	캐시 데이터로 저장된 썸네일 이미지를 읽는다.
		*
		*/
		ServiceHub	sHub = FilenoriApp.getServices();
		Bitmap		thumb = null;
		if (sHub != null) {
			try {
				// Any failure of the lookup falls through to extracting a fresh image.
				thumb = sHub.getCachedThumbnail(sb.toString());
if (thumb != null)	return thumb;
			}
			catch (Exception e)	{
			
			}
		}

		/*	zip파일에서 썸네일 이미지를 추출한다.
		*
		*/
		ZipArchive zipArch = null;
		try	{
			ArchiveEntry target = null;
			// Opened as a zip whatever the extension; a non-zip file throws into the catch below
			// and thumb stays null.
			zipArch = new ZipArchive(file.getAbsolutePath(), "EUC-KR");
			Enumeration<ArchiveEntry> items = zipArch.entries();
			//	thumbnail 세팅을 위한 이미지 파일을 검색한다.
			while(items.hasMoreElements()) {
				ArchiveEntry ze = items.nextElement();
				if(isImageFile(ze)) {
					target = ze;
					break;
				}
			}

			if (target != null) {
				// A second stream is opened because reading the orientation consumes the first;
				// the decode must start from the beginning.
				int orient = ImageDecoder.readOrientation(zipArch.getInputStream(target));
				Bitmap bitmap = ImageDecoder.decodeRotated(zipArch.getInputStream(target), orient);

				if (bitmap != null) {
					// Scaled to the fixed size without filtering, so the source aspect ratio is
					// not kept.
					thumb = Bitmap.createScaledBitmap(bitmap, thumbWidth, thumbHeight, false);
					//	thumbnail 이미지를 캐시 데이터로 저장한다.
					sHub.cacheThumbnail(sb.toString(), thumb);	
		}	}
		}
		catch (Exception e)	{
		}
		finally	{
			try { if (zipArch != null) zipArch.close(); } catch (IOException e) {}
		}

		return thumb;
	}

	@SuppressLint("DefaultLocale")
	private boolean isImageFile(ArchiveEntry ze) {
		// Matches the extension anywhere in the name, so "a.jpg.txt" counts too; directory entries
		// never do.
		String fName = ze.getName().toLowerCase();
		return (fName.contains(".jpg") || fName.contains(".jpeg") || fName.contains(".png")
				|| fName.contains(".bmp") || fName.contains(".gif")) && !ze.isDirectory();
	}

	/**
	 * Shares getThumbnail's cache key, so whichever method caches an image first decides what both
	 * return for this file afterwards.
	 */
	public Bitmap getDefaultThumbnail(Activity mainActivity) {
		if (file.isFile() == false)
			return null;

		MessageDigest		md;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
		md.update(file.getAbsolutePath().getBytes());
		byte[]  mdBytes = md.digest();

		StringBuilder 	sb  = new StringBuilder();
		for(byte b : mdBytes) {
			String hex=Integer.toHexString(0xff & b);
			if(hex.length()==1)  sb.append('0');
			sb.append(hex);
		}
		
		/*	캐시 데이터로 저장된 썸네일 이미지를 읽는다.
		*
		*/
		ServiceHub	sHub = FilenoriApp.getServices();
		Bitmap		thumb = null;
		if (sHub != null) {
			try {
				thumb = sHub.getCachedThumbnail(sb.toString());
				if (thumb != null)	return thumb;
			} catch (Exception e) {}
		}

		try	{
			// If scaling throws, null is returned; if only caching throws, the scaled icon is
			// still returned.
			Bitmap	origin = BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.icon_musicimage);
			thumb = Bitmap.createScaledBitmap(origin, thumbWidth, thumbHeight, false);
			//	thumbnail 이미지를 캐시 데이터로 저장한다.
			sHub.cacheThumbnail(sb.toString(), thumb);	
		} catch (Exception e) {}
		
		return thumb;
	}

	public String getCategoryName()	{
		return categoryName;
	}

	public File getFile() {
		return file;
	}

	public String getName() {
		return file.getName();
	}

	public String getFileName()	{
		return fileName;
	}

	public int getIntAttr(String key) {
		int		result = 0;
		// Values are keyed by this item's File, so two items for the same path share attributes.
		synchronized (store) {
			result = store.getInt(file, key);
		}
		return result;
	}
		
	public String getStringAttr(String key) {
		String	result = null;
		synchronized (store) {
			result = store.getString(file, key);
		}

		return result;
	}

	public String getRelativePath() {
		String	result;
		// Cuts the stored local path off the parent path: "/s/0" and parent "/s/0/Root/book" give
		// "/Root/book"; with nothing stored the whole parent path comes back.
		String	rootPath = store.getContext().getSharedPreferences("APPINFO", Context.MODE_PRIVATE).getString(FilenoriApp.localStoragePathKey, "");
		result = file.getParent().substring(rootPath.length());
		return result;
	}

    /**
     * Uses HasZip when it is 0 or 1 and scans only when it is -1. Once any entry name holds a
     * separator, later entries are counted but no longer tested; entries "a.jpg", "sub/b.zip",
     * "c.zip" give false with total_count 3. A name without a dot is tested whole.
     */
    public boolean containsZip() {
		boolean		b = false;
		int			nItemCount = 0;
		ZipArchive	zipArch = null;
		try {
			int		containsZip = this.getIntAttr("HasZip");
			if (containsZip == -1) {
				zipArch = new ZipArchive(file.getAbsolutePath(), "EUC-KR");
				Enumeration<ArchiveEntry> items = zipArch.entries();
				boolean bInDir = false;
				//	zip파일을 검색한다.
				while(items.hasMoreElements()) {
					ArchiveEntry ze = items.nextElement();
					String fileName = ze.getName();
					String fileExt = fileName.substring(fileName.lastIndexOf(".")+1);
					if (fileName.indexOf(File.separatorChar) != -1)	bInDir = true;
					if (bInDir == false) {
						if(fileExt.equalsIgnoreCase("zip")) {
							b = true;
							break;
						}
					}
					nItemCount++;
				}
			}
			else if (containsZip == 1)
				b = true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
		} finally {
			try { if (zipArch != null) zipArch.close(); } catch (IOException e) {}
		}

		// total_count is only written after a scan that counted entries; a cached answer leaves
		// the count at zero.
		if (b)
			this.setIntAttr("HasZip", 1);
		else	{
			this.setIntAttr("HasZip", 0);
			if (nItemCount != 0)
				this.setIntAttr("total_count", nItemCount);
		}

		return b;
	}

	public boolean exists() {
		return file.exists();
	}

	/**
	 * True when the file opens as an archive with at least one entry; an empty archive or any
	 * error gives false, stored in IsZip, where -1 forces a fresh check.
	 */
	public boolean isZip() {
		boolean		b = false;
		try {
			int		isZip = this.getIntAttr("IsZip");
			if (isZip == -1) {
				ZipArchive zipArch = new ZipArchive(file.getAbsolutePath(), "EUC-KR");
				b = zipArch.entries().hasMoreElements();
				zipArch.close();
			}
			else if (isZip == 1)
				b = true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}

		if (b)
			this.setIntAttr("IsZip", 1);
		else 
			this.setIntAttr("IsZip", 0);

		return b;
	}
	
	/**
	 * Renames within the same folder but keeps file at the old path, so getPath and attribute
	 * calls still use the old name; the outcome is only logged.
	 */
	public void rename(String filename) {
		String toFilePath = file.getParent() + File.separator + filename;
		File newFile = new File(toFilePath);
		boolean flag = file.renameTo(newFile);
		if (flag == true)
			Log.d("file_rename_test","rename success : " + toFilePath);
		else
			Log.d("file_rename_test","rename error");
	}
	
	public void setIntAttr(String key, int value) {
		synchronized (store) {
	        store.setInt(file, key, value);
        }
	}
		
	public void setStringAttr(String key, String value) {
		synchronized (store) {
		    store.setString(file, key, value);
		}
	}
}
