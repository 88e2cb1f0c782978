// Stand-in for the maker's framework: the global download switch.
package com.obdera.frame.cwarepackage.download.manager;

public class CwareDownloadController {

	private static CwareDownloadController instance;

	private boolean downloadEnabled = true;

	public static synchronized CwareDownloadController getInstance() {
		if (instance == null) {
			instance = new CwareDownloadController();
		}
		return instance;
	}

	public void setDownloadEnabled(boolean enabled) {
		downloadEnabled = enabled;
	}
}
