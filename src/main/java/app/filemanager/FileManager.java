/*
 * Builds and keeps the app's category folders on the primary and, when present, secondary app
 * storage, and hands out FileItem lists for browsing them. create makes one shared instance whose
 * constructor runs initContent, which resolves the paths, creates the "book", "file" and "music"
 * folders and pairs each internal category folder with the same-named folder on the secondary
 * volume. Browsing calls go through findCategory to a Category, which refills one list per
 * category on each call and merges both volumes at the category's top level. pushItem and popItem
 * park a FileItem under a millisecond timestamp for later retrieval.
 */
package app.filemanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.GalriRo.FilenoriApp;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import filestore.FileInfoCache;

@SuppressLint("DefaultLocale")
public class FileManager {

	private final Context				context;
	private final String				rootFolder;
	private final ArrayList<Category>	categories;	//	file, music, book
	private FileInfoCache				store;
	@SuppressLint("StaticFieldLeak")
	public static FileManager			instance = null;
	private final ArrayList<TimedItem>	timedItems = new ArrayList<TimedItem>();
	/**
	 * basePath plus the root folder; parent paths are compared with it to stop upward navigation.
	 */
	private	String	rootPath = null;	//	useful when getParentContents()
	private	String	basePath = null;
	/**
	 * First app-specific external files directory, the primary volume.
	 */
	private	String	internalPath = null;
	/**
	 * Second such directory, or empty when there is no secondary volume.
	 */
	private	String	externalPath = null;

	public FileManager(String rootFolder, Context context) throws Exception
	{
		this.rootFolder = rootFolder;
		this.context = context;
		this.categories = new ArrayList<Category>();
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) == false) {
			throw (new Exception("Can not found a external storage !"));	
		}
		if(initContent() == false) throw (new Exception("InitContent() Fail !"));	
	}

	/**
	 * Null until create has succeeded.
	 */
	public static FileManager getInstance() {
		return instance;	
	}

	/**
	 * Later calls ignore their arguments and return the existing instance; if construction throws,
	 * instance stays null and the next call tries again.
	 */
	public static FileManager create(String rootFolder, Context context) throws Exception
	{	
		if (instance == null) {
			instance = new FileManager(rootFolder, context);	
		}
		return instance;	
	}

	public	String	getRootFolder() {
		return rootFolder;
	}

	public	String	resolveRootPath() {
		SharedPreferences pref = context.getSharedPreferences("APPINFO", Context.MODE_PRIVATE);
		// Reread on each call so a storage choice changed in preferences takes effect, with the
		// previous base path as default; rootPath is updated too, which changes what getParentItem
		// compares against.
		basePath = pref.getString(FilenoriApp.storagePathKey, basePath);
		rootPath = basePath + "/" + rootFolder;	
		return rootPath;
	}

	/**
	 * Makes the category's folder under the current root.
	 */
	public	void	createDirectory(String categoryName) {
		StorageUtil.makeDir(resolveRootPath() + "/" + categoryName);
	}

	public boolean initContent()
	{
		// Kept across rescans, so items made before and after a rescan share one store.
		if(this.store == null) this.store = new FileInfoCache(this.context);

		File[] extDirs = this.context.getExternalFilesDirs(null);
		basePath = extDirs[0].getPath();
		SharedPreferences pref = context.getSharedPreferences("APPINFO", Context.MODE_PRIVATE);
		// The stored preference wins over the primary directory, so basePath and rootPath may
		// point at another volume than internalPath.
		basePath = pref.getString(FilenoriApp.storagePathKey, basePath);

		internalPath = this.context.getExternalFilesDirs(null)[0].getPath();
		extDirs = this.context.getExternalFilesDirs(null);
		if(extDirs != null && extDirs.length >= 2 && extDirs[1] != null) {
			externalPath = extDirs[1].getAbsolutePath();
		} else {
			externalPath = "";
		}

		Log.d("FileManager", "InitContent mPathLocalStorage : " + internalPath);
		Log.d("FileManager", "InitContent mPathExternalStorage : " + externalPath);

		rootPath = basePath + "/" + rootFolder;	
		Log.d("FileManager", "InitContent mkdir default : " + rootPath);
		
		// makeDir creates one level at a time, so each parent is made before its children.
		StorageUtil.makeDir(internalPath);
		StorageUtil.makeDir(internalPath+"/"+rootFolder);
		StorageUtil.makeDir(internalPath+"/"+rootFolder+"/book");
		StorageUtil.makeDir(internalPath+"/"+rootFolder+"/file");
		StorageUtil.makeDir(internalPath+"/"+rootFolder+"/music");

		if (externalPath.length() > 0) {
			StorageUtil.makeDir(externalPath);
			StorageUtil.makeDir(externalPath+"/"+rootFolder);
			StorageUtil.makeDir(externalPath+"/"+rootFolder+"/book");
			StorageUtil.makeDir(externalPath+"/"+rootFolder+"/file");
			StorageUtil.makeDir(externalPath+"/"+rootFolder+"/music");
		}

		File internalFile;	
		File externalFile;	
		internalFile = new File(internalPath+"/"+rootFolder);
		externalFile = new File(externalPath+"/"+rootFolder);

		Map<String, Category> map = new HashMap<String, Category>();
		Category cate;

		// Clearing rather than replacing keeps the final list object.
		if (this.categories == null || this.categories.size() == 0) {
		}
		else	{
			this.categories.clear();	
		}

		// Each subfolder of the internal root becomes a category; plain files there are skipped.
		if (internalFile.exists()) {
			Log.d("FileManager", "InitContent internalFile exist" );

			File localFiles[] = internalFile.listFiles();	
			if (localFiles != null)	{
				for( File localFile : localFiles ) {
					Log.i("FileManager", "FileManager localFile check : "	+	localFile.getAbsolutePath() );
					if( localFile.isDirectory() ) {
						Log.i("FileManager", "FileManager localFile add : " +	localFile.getName() );
						cate = new Category(localFile);
						this.categories.add(cate);
						map.put(localFile.getName(),cate);
						Log.d("FileManager", "Category Add : " + localFile.getName() + "/" + cate.getName() );
					}
					else {
						Log.i("FileManager", "FileManager localFile not directory : " + localFile.getName() );	
					}
				}
			}
			else
				Log.d("FileManager", "InitContent internalFile files null" );
		}
		else 
			Log.d("FileManager", "InitContent internalFile not exist : " + internalFile.getAbsolutePath() );

		if (externalFile.exists())
		{
			Log.d("FileManager", "InitContent externalFile exist" );
			File sdFiles[] = externalFile.listFiles();
			
			if (sdFiles != null) {
				for( File sdFile : sdFiles ) {
					Log.i("FileManager", "FileManager externalFile check : "	+	sdFile.getAbsolutePath() );
					if( sdFile.isDirectory() ) {
						Log.i("FileManager", "FileManager isDirectory : "	+ sdFile.getAbsolutePath() );
						// A secondary folder is used only when an internal category with the same
						// name exists; others are ignored.
						cate = map.get(sdFile.getName());
						Log.d("FileManager", "Category Add : " + sdFile.getName() );
						if(cate != null) {
							cate.setExternalDir(sdFile);
							Log.d("FileManager", "Category is sd file : " + sdFile.getName() + "/" + cate.getName() );
						} else {
							Log.i("FileManager", "FileManager externalFile empty : " +	sdFile.getAbsolutePath() );	
						}
					}
					else {
						Log.i("FileManager", "FileManager isDirectory false : " + sdFile.getAbsolutePath() );	
					}
				}
			}
			else
				Log.d("FileManager", "InitContent externalFile files null" );
		}
		else 
			Log.d("FileManager", "InitContent externalFile files no exist : " + externalFile );

		return true;	
	}

	public FileItem	createFileItem(String categoryName, String path, String fileName) {
		FileItem 	item = new FileItem(this.store, categoryName, path, fileName);
		return item;
	}

	/*	FileItem에 대한	하위 아이템들을 얻기	
	*	카테고리 폴더에 대한 하위아이템들을 반환한다.
	*
	*
	*/
	public ArrayList<FileItem> getChildren(FileItem item) {
		// An unknown category gives an empty list here, while getCategoryContents rescans and then
		// returns null.
		Category cateItem = findCategory(item.getCategoryName());
		if(cateItem == null) {
			return new ArrayList<FileItem>();	
		}
		return cateItem.listItems(item);
	}

	public ArrayList<FileItem> getCategoryContents(String categoryName)
	{
		Log.d("FileManager", "getContents start : " + categoryName );
		Category cateItem = findCategory(categoryName);
		if(cateItem == null) {
			// Rescanning once picks up category folders created since the last scan.
			initContent();
			cateItem = findCategory(categoryName);
			if(cateItem == null) {
				return null;	
			}	
		}
		return cateItem.listItems(null);
	}

	public FileInfoCache	getStore() {
		return this.store;	
	}

	/*	한단계 위 상위폴더로 이동한다.
	*	하나의 :catergory/root/sub:폴더 구조에서
	*	현재 폴더에 대한 부모폴더 정보를 반환해준다.
	*
	*/
	public FileItem	getParentItem(FileItem item) {
		if (item == null)	return null;

		FileItem parentItem = null;
		File fl = item.getFile();	
		File parentFile = fl.getParentFile();
		String parentDir = parentFile.getAbsolutePath();

		/*	상위폴더가 root폴더인 경우, null을 반환한다.
		*
		*/
		if (parentDir.equals(rootPath)) {
		} else {
			parentItem = new FileItem(this.store, item.getCategoryName(), parentFile);	
		}

		return parentItem;	
	}
	/*	하위폴더에서 이전으로 돌아가야하는 경우,
	*	상위폴더 정보에 대한 아이템들을 얻는다.
	*
	*/
	public ArrayList<FileItem> getParentContents(FileItem item) {
		ArrayList<FileItem> contents = null;
		Category cateItem = findCategory(item.getCategoryName());
		if(cateItem == null) {
			return	contents;	
		}

		return cateItem.listParentItems(item);
	}

	public	String getInternalPath() {
		return internalPath;	
	}

	public	boolean isTopLevelItem(FileItem item) {
		if (item == null)	return false;
		Category cateItem = findCategory(item.getCategoryName());
		if(cateItem == null) {
			return	false;	
		}

		return cateItem.isRootOf(item);
	}

	private Category findCategory(String categoryName)
	{
		Category cateItem;
		for(Category category : this.categories) {
		   // Case-insensitive; the first match wins.
		   if(category.getName().equalsIgnoreCase(categoryName)) {
			   cateItem = category;
			   return cateItem;
		   }
		}
		cateItem = null;	
		return cateItem;	
	}
	
	/**
	 * One category folder on the primary volume plus an optional same-named folder on the
	 * secondary one. Every listing method clears and refills the same items list and returns it,
	 * so a list handed out earlier changes on the next listing call.
	 */
	public class Category {

		private final File 				    dir;
		private File		 			    externalDir = null;
		private final ArrayList<FileItem>	items = new ArrayList<FileItem>();
		
		Category(File dir)
		{
			this.dir = dir;
		}
		/**
		 * Primary entries first, then secondary ones, in listFiles order; every item takes the
		 * primary folder's name as its category.
		 */
		private void loadItems() {
			this.items.clear();
			File files[] = this.dir.listFiles();
			if(files != null)
			for( File file : files )
			{
				this.items.add(new FileItem(FileManager.this.store, this.dir.getName(), file));
			}
			
			if(this.externalDir != null)	{
				File extFiles[] = this.externalDir.listFiles();
				if(extFiles != null)
				for( File extFile : extFiles )
				{
					this.items.add(new FileItem(FileManager.this.store, this.dir.getName(), extFile));
				}
			}
		}
		
		public void setExternalDir(File file) {
			this.externalDir = file;	
		}
		
		public ArrayList<FileItem> listItems(FileItem item)
		{
			if(item == null) {
				loadItems();	
			} else {
				File fl = item.getFile();	
				// For a non-directory item nothing is cleared and the previous call's list is
				// returned.
				if(fl.isDirectory()) {
					this.items.clear();

					String dir = fl.getAbsolutePath();
					// The category folder on either volume lists both volumes merged; a deeper
					// folder such as ".../Root/book/sub" lists only its own entries.
					int nNo = dir.compareTo(internalPath+"/"+rootFolder+"/"+item.getCategoryName());
					if (nNo == 0) {
					}
					else	{
						nNo = dir.compareTo(externalPath+"/"+rootFolder+"/"+item.getCategoryName());
						if (nNo == 0) {
						}
						else	{
							File files[] = fl.listFiles();
							if(files != null)
							for( File file : files )
							{
								this.items.add(new FileItem(FileManager.this.store, this.dir.getName(), file));
							}

							return	this.items;
						}
					}

					File files[] = this.dir.listFiles();
					if(files != null)
					for( File file : files )
					{
						this.items.add(new FileItem(FileManager.this.store, this.dir.getName(), file));
					}
			
					if(this.externalDir != null)	{
						File extFiles[] = this.externalDir.listFiles();
						if(extFiles != null)
						for( File extFile : extFiles )
						{
							this.items.add(new FileItem(FileManager.this.store, this.dir.getName(), extFile));
						}
					}
				}
			}

			return this.items;
		}
		

		public String getName()	{
			return dir.getName();
	 	}

		/*	카테고리 폴더의 바로 밑 현재폴더로 진입 했는데,
		*	다시 이전폴더로 돌아가기위한 데이터를 읽기위함
		*
		*/
		public ArrayList<FileItem> listParentItems(FileItem item) {
			// Null when the item sits directly under the root, compared ignoring case.
			if (FileManager.this.rootPath.equalsIgnoreCase(item.getFile().getParent()))	return null;
			File fl = item.getFile().getParentFile();
			// The parent is then listed as listItems lists a folder; a parent that is not a
			// directory yields null.
			if(fl.isDirectory()) {
				this.items.clear();
				String dir = fl.getAbsolutePath();
				int nNo = dir.compareTo(internalPath+"/"+rootFolder+"/"+item.getCategoryName());
				if (nNo == 0) {
				}
				else	{
					nNo = dir.compareTo(externalPath+"/"+rootFolder+"/"+item.getCategoryName());
					if (nNo == 0) {
					}
					else	{
						File files[] = fl.listFiles();
						if(files != null)
						for( File file : files )
						{
							this.items.add(new FileItem(FileManager.this.store, this.dir.getName(), file));
						}

						return	this.items;
					}
				}

				File files[] = this.dir.listFiles();
				if(files != null)
				for( File file : files )
				{
					this.items.add(new FileItem(FileManager.this.store, this.dir.getName(), file));
				}
		
				if(this.externalDir != null)	{
					File extFiles[] = this.externalDir.listFiles();
					if(extFiles != null)
					for( File extFile : extFiles )
					{
						this.items.add(new FileItem(FileManager.this.store, this.dir.getName(), extFile));
					}
				}
			}
			else	{
				return null;	
			}

			return this.items;

		}
		
		/**
		 * True for items directly inside either category folder; compares getPath strings, so both
		 * paths must be spelled alike.
		 */
		public boolean	isRootOf(FileItem item) {
			String	localDir = this.dir.getPath();
			String	externalDir = null;
			if (this.externalDir != null)
				externalDir = this.externalDir.getPath();

			if (localDir.equals(item.getFile().getParent()))	return true;
			if (externalDir != null) {
				if (externalDir.equals(item.getFile().getParent()))	return true;
			}

			return false;
		}
	}

	/*	타임 아이템 클래스
	*/
	public class TimedItem {
		public FileItem	item;
		public long		time;
		TimedItem(long time, FileItem item)	{
			this.time = time;
			this.item = item;
		}
	}

	/*	시간 값으로 저장된 아이템을 꺼낸다.	*/
	public FileItem popItem(Long time) {
		// Returns the earliest pushed item with this time, or null; removing inside the loop works
		// only because it breaks straight after.
		FileItem fileItem = null;
		for(TimedItem timedItem : this.timedItems) {
			if(timedItem.time == time) {
				fileItem = timedItem.item;
				this.timedItems.remove(timedItem);
				break;
			}
		}

		return fileItem;
	}

	/**
	 * Two pushes in the same millisecond share a key and pop in push order.
	 */
	public Long pushItem(FileItem item) {
		Date currentTime = new Date();
		long	time = currentTime.getTime();
		this.timedItems.add(new TimedItem(time, item));
		return time;
	}
}
