// Stand-in for the maker's utility library: external storage checks.
package com.obdera.lib.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {

	public static boolean isSdCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** True when the file system holding path has at least mb megabytes free. */
	public static boolean hasEnoughSpace(int mb, String path) {
		return new File(path).getUsableSpace() >= mb * 1024L * 1024L;
	}

	/** The external storage root. */
	public static String getStoragePath(Context context) {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
