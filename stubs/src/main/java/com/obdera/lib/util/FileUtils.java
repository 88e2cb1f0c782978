// Stand-in for the maker's utility library: folder creation.
package com.obdera.lib.util;

import java.io.File;

public class FileUtils {

	/** mkdirs; true when the folder was created now. */
	public static boolean createDirectory(String path) {
		return new File(path).mkdirs();
	}
}
