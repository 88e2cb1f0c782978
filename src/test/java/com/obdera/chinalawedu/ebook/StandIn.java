package com.obdera.chinalawedu.ebook;

import java.time.Duration;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdera.frame.config.ConfigManager;
import com.obdera.standin.StandInServer;

/** Starts the stand-in server once per JVM and waits for its answers on the main looper. */
public final class StandIn {

	private StandIn() {
	}

	/**
	 * The server on 127.0.0.1, on a free port so that several test JVMs can run at once: the
	 * config's API bases and the HTTP proxy (for the fixed host manage.mobile.example) point at it.
	 */
	public static synchronized StandInServer server() {
		StandInServer s;
		try {
			s = StandInServer.start(0);
		} catch (Exception e) {
			throw new AssertionError("stand-in server does not start", e);
		}
		String port = String.valueOf(s.port());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		Properties p = ConfigManager.getInstance().getProperties();
		for (String key : p.stringPropertyNames()) {
			p.setProperty(key, p.getProperty(key).replace("127.0.0.1:" + StandInServer.DEFAULT_PORT, "127.0.0.1:" + port));
		}
		return s;
	}

	/**
	 * Runs the main looper until cond holds; fails after about 10 s. The clock moves 20 ms a
	 * turn and, meanwhile, frames run only as it moves, so a view that animates forever (a
	 * loading icon) does not keep the looper busy.
	 */
	public static void waitFor(Callable<Boolean> cond) {
		ShadowChoreographer.setPaused(true);
		try {
			long end = System.currentTimeMillis() + 10000;
			while (true) {
				ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(20));
				if (Boolean.TRUE.equals(cond.call())) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("condition not met within 10 s");
				}
				sleep(20);
			}
		} catch (RuntimeException | Error e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError("condition failed", e);
		} finally {
			ShadowChoreographer.setPaused(false);
		}
	}

	/** The text of the latest toast or icon tip (TipHelper), or null when none was shown. */
	public static String lastTip() {
		if (ShadowToast.getLatestToast() == null) {
			return null;
		}
		View view = ShadowToast.getLatestToast().getView();
		while (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			view = group.getChildAt(group.getChildCount() - 1);
		}
		return view instanceof TextView ? ((TextView) view).getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new AssertionError(e);
		}
	}
}
