/*
 * Creates the app's folders on external storage, each at a path read from a ConfigManager property
 * under the storage root. It returns without doing anything when the SD card is not mounted.
 */
package com.obdera.chinalawedu.ebook.app.data;

import android.content.Context;
import android.os.Environment;

import com.obdera.frame.config.ConfigManager;
import com.obdera.lib.util.FileUtils;
import com.obdera.lib.util.StorageUtils;

import java.io.File;
import java.util.Properties;

/**
 * 启动页显示时在后台执行：建好SD卡上应用用到的目录（SD卡在应用启动后才插入时也有）
 */
public class StartupTask implements Runnable {
	private static final String[] DIRS = { "dbpath", "downloadpath", "imagepath", "bookpath", "trypath", "hidepath" };

	private final Context context;

	public StartupTask(Context context) {
		// The application context is stored so that a task still running never holds the activity
		// that created it.
		this.context = context.getApplicationContext();
	}

	@Override
	public void run() {
		if (!StorageUtils.isSdCardMounted()) {
			return;
		}
		String root = Environment.getExternalStorageDirectory().getAbsolutePath();
		Properties p = ConfigManager.getInstance().getProperties();
		for (String dir : DIRS) {
			// Each DIRS entry is a property key, and its value is the folder path under the
			// storage root.
			FileUtils.createDirectory(root + File.separator + p.getProperty(dir));
		}
	}
}
