/*
 * Application class that, on creation, stores the app id in AppConstants and then calls the base
 * init(). Through overrides of BaseApplication hooks, it names the properties file to load and
 * creates the external-storage folders listed in that configuration.
 */
package com.obdera.chinalawedu.ebook.app.ui;

import android.content.Context;
import android.os.Environment;

import com.obdera.chinalawedu.ebook.app.config.AppConstants;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.log.Logger;
import com.obdera.lib.util.DeviceUtils;
import com.obdera.lib.util.FileUtils;
import com.obdera.lib.util.StorageUtils;

import java.io.File;
import java.util.Properties;

/**
 * 应用的Application类
 * 
 */
public class ModelApplication extends BaseApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		// appId is set after the base onCreate and before init(), so it is already available while
		// init runs.
		initAppId();
		init();
	}

	@Override
	protected void createSdDirectories() {
		if (StorageUtils.isSdCardMounted()) {
			String sdpath = Environment.getExternalStorageDirectory().getAbsolutePath();
			Properties p = ConfigManager.getInstance().getProperties();
			// 数据库路径
			createDirectory(sdpath, p.getProperty("dbpath"));
			// 下载路径
			createDirectory(sdpath, p.getProperty("downloadpath"));
			// 图片路径
			createDirectory(sdpath, p.getProperty("imagepath"));
			// 书籍路径
			createDirectory(sdpath, p.getProperty("bookpath"));
			// 试读路径
			createDirectory(sdpath, p.getProperty("trypath"));
			// 隐藏路径
			createDirectory(sdpath, p.getProperty("hidepath"));

		} else {
			Logger.info("BaseApplication", "没有SD卡!");
		}
	}

	// 创建sd卡目录
	private void createDirectory(String sdpath, String dirName) {
		// Only a true result from FileUtils.createDirectory is logged; a false one passes
		// silently.
		if (FileUtils.createDirectory(sdpath + File.separator + dirName)) {
			Logger.info("BaseApplication", "成功创建SD卡目录" + dirName);
		}
	}

	@Override
	protected void initConfig() {
		ConfigManager.getInstance().load(context, "@chinalawedu.com.properties");
	}

	/**
	 * 获取AppId
	 */
	private void initAppId() {
		AppConstants.appId = DeviceUtils.getAppId(context);
	}

	public static Context getAppContext() {
		// Returns the static context inherited from BaseApplication.
		return context;
	}

}
