// Stand-in for the maker's utility library: the app folder set-up on old Android versions.
package com.obdera.lib.util;

import android.content.Context;

import java.io.File;

public class DirUtil {

	public static void setupDir(Context context, String path) {
		new File(path).mkdirs();
	}
}
