/*
 * Static helpers for the app's storage: recursive delete, single-level folder creation,
 * human-readable sizes, and free and total space of the volumes whose paths are kept in the
 * "APPINFO" preferences. initStoragePrefs writes those paths from the app's external files
 * directories; getAvailableStorage and getStorageInfo read them back, falling back to the first
 * directory or to an empty result.
 */
package app.filemanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.GalriRo.FilenoriApp;

import java.io.File;
import java.text.NumberFormat;

public	class	StorageUtil {
/*	디렉토리를 재귀적으로 삭제한다.
*/
	public static void	deleteRecursive(File	path) {
		File[]	subfiles = path.listFiles();
		if(subfiles != null)	{
			for ( File subfile : subfiles )	{
				if( subfile.isDirectory() ) {
					deleteRecursive(subfile);
				}
				else	{
					subfile.delete();	
				}
		}	}
		path.delete();
	}
	/*	크기를 단위가 붙은 문자열로 변환한다.
	*
	*/

	public static String formatSize(long size, String uom) {
	    // Divides by 1024 until the next step would fall below 1 or the unit equals uom, so uom
	    // caps the unit: 1536 gives "1.5KB", and 5 TiB with "GB" gives "5,120GB" under comma
	    // grouping. Sizes below 1 give "0BYTE".
	    String[] units = new String[] { "BYTE", "KB", "MB", "GB" };
	    double kSize = size;
	    int i = 0;
	    String szRet = "0" + units[0];
	    if (1 > size) {
	        return szRet;
	    }
	    // Up to two fraction digits in the device locale's number format.
	    NumberFormat nf = NumberFormat.getInstance();
	    nf.setMaximumFractionDigits(2);
	    while (i < 4) {
	    	double nextSize = kSize / 1024;
	        if ((nextSize < 1) || units[i].equals(uom)) {
	        	szRet = nf.format(kSize) + units[i];	
	            break;
	        }
	        kSize = nextSize;
	        i++;    
	    }
	    return szRet;
	}	

	/**
	 * mkdir creates only the last folder; with a missing parent it returns false and nothing is
	 * reported.
	 */
	public	static	void	makeDir(String dirPath) {
		File file = new File(dirPath);
		if(file.exists() == false) {
			try {
				file.mkdir();
			}
			catch(Exception e)	{
				e.printStackTrace();	
			}
		}
	}

	/*	외부저장소 사용가능 여부를 체크한다.
	*
	*/	
	public static	boolean	isStorageMounted()	{
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			return	false;
		return	true;
	}

	/*	외부저장소의 여유공간을 알려준다.
	*	현재 저장소의 경로를 얻고, 해당 경로로 여유공간을 확인한다.
	*	단위 : 바이트
	*
	*/
	public static	long	getAvailableStorage(Context context) {
		long	nAvailableSize = 0;
		//	저장소의 기본 경로를 얻는다.	
		File[]		dirs = context.getExternalFilesDirs(null);
		String		basePath = dirs[0].getPath();
		SharedPreferences pref = context.getSharedPreferences("APPINFO", Context.MODE_PRIVATE);
		basePath = pref.getString(FilenoriApp.storagePathKey, basePath);
		File	file = new File(basePath);
		nAvailableSize = StorageUtil.getFreeSpace(file);
		
		return	nAvailableSize;	
	}

	private	static	long	getFreeSpace(File file) {
		return file.getFreeSpace();
	}

	/**
	 * Missing paths report 0 rather than being queried.
	 */
	private	static	long	getTotalSpace(File file) {
		if (file == null)	return	0;
		if (file.exists() == false) return	0;
		return file.getTotalSpace();
	}


/*	여유공간/전체용량 표시
*	boolean bSD -> true : 본체 저장소 기준 스토리지 정보표시
			-> false : sd카드 저장소 기준 스토리지 정보표시
*/
	public	static	String getStorageInfo(Context ctx, boolean bSD)	{
		// true reads the local path and false the sdcard path; the result is "free/total", each
		// capped at GB, e.g. "12.5GB/64GB", or empty when storage is unmounted or no sdcard path
		// is stored.
		if (!StorageUtil.isStorageMounted())	return "";

		String szSD = "";
		SharedPreferences pref = ctx.getSharedPreferences("APPINFO", Context.MODE_PRIVATE);
		String szLocal = pref.getString(FilenoriApp.localStoragePathKey, "");
		pref = ctx.getSharedPreferences("APPINFO", Context.MODE_PRIVATE);
		String szExterior = pref.getString(FilenoriApp.sdcardStoragePathKey, "");

		if (bSD)	{
				long lSize = StorageUtil.getTotalSpace(new File(szLocal));
				long lFreeSpace = StorageUtil.getFreeSpace(new File(szLocal));
				String sz1 = StorageUtil.formatSize(lSize, "GB");
				szSD = StorageUtil.formatSize(lFreeSpace, "GB") + "/" + sz1;
			}
		else	{
			if(szExterior.length() > 0) {
				long lSize = StorageUtil.getTotalSpace(new File(szExterior));
				long lFreeSpace = StorageUtil.getFreeSpace(new File(szExterior));
				String sz1 = StorageUtil.formatSize(lSize, "GB");
				szSD = StorageUtil.formatSize(lFreeSpace, "GB") + "/" + sz1;
			}
		}

		return szSD;
	}

	public	static	void	initStoragePrefs(Context context) {
		File[]		storageDirs = context.getExternalFilesDirs(null);

		// The storage path is written only when there is no secondary volume, otherwise its
		// existing value is left as it is; the local path is always written.
		if (storageDirs == null || storageDirs.length < 2 || storageDirs[1] == null) {
			SharedPreferences.Editor 	editor;
			editor = context.getSharedPreferences("APPINFO", Context.MODE_PRIVATE).edit();
			String basePath = context.getExternalFilesDirs(null)[0].getPath();
			editor.putString(FilenoriApp.storagePathKey, basePath);
			editor.apply();
		}
		// FileItem.getRelativePath and getStorageInfo read this local path.
		context.getSharedPreferences("APPINFO", Context.MODE_PRIVATE).edit().putString(FilenoriApp.localStoragePathKey, storageDirs[0].getPath()).apply();
	}
}
