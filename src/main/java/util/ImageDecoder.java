package util;

import android.content.Context;

import com.GalriRo.FilenoriApp;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Download folders and the device address used by FileDownloadTask. A download is written in the
 * folder of the volume it will end on, so that the finished file can be moved (renamed) to its
 * FileItem's path.
 */
public class ImageDecoder {

	// 선택된 저장소의 다운로드 임시 폴더
	public static File getDownloadFolder(Context context) {
		String basePath = context.getExternalFilesDirs(null)[0].getPath();
		basePath = context.getSharedPreferences("APPINFO", Context.MODE_PRIVATE).getString(FilenoriApp.storagePathKey, basePath);
		return makeFolder(new File(basePath, ".download"));
	}

	// book 은 항상 내장 저장소
	public static File getBookFolder(Context context) {
		return makeFolder(new File(context.getExternalFilesDirs(null)[0], ".download"));
	}

	private static File makeFolder(File folder) {
		folder.mkdirs();
		return folder;
	}

	// 단말의 IPv4 주소, 없으면 ""
	public static String getIpAddress() {
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(nif.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address)
						return address.getHostAddress();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
