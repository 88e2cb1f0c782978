// Stand-in for the maker's framework: the properties config read from the app's assets.
package com.obdera.frame.config;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class ConfigManager {

	private static ConfigManager instance;

	private final Properties properties = new Properties();

	public static synchronized ConfigManager getInstance() {
		if (instance == null) {
			instance = new ConfigManager();
		}
		return instance;
	}

	/** Loads the properties file with this name from the assets (UTF-8). */
	public void load(Context context, String assetName) {
		InputStream in = null;
		try {
			in = context.getAssets().open(assetName);
			properties.load(new InputStreamReader(in, "UTF-8"));
		} catch (IOException e) {
			throw new IllegalStateException("config asset not readable: " + assetName, e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing more to do
				}
			}
		}
	}

	public Properties getProperties() {
		return properties;
	}
}
