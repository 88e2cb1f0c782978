package com.obdera.chinalawedu.ebook;

import java.net.BindException;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdera.standin.StandInServer;

/** Starts the stand-in server once per JVM and waits for its answers on the main looper. */
public final class StandIn {

	private StandIn() {
	}

	/** The server on 127.0.0.1:18080; the fixed host manage.mobile.example reaches it through the HTTP proxy setting. */
	public static synchronized StandInServer server() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(StandInServer.DEFAULT_PORT));
		long end = System.currentTimeMillis() + 120000;
		while (true) {
			try {
				return StandInServer.start(StandInServer.DEFAULT_PORT);
			} catch (BindException e) {
				// another test JVM holds the port: wait for it
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("port " + StandInServer.DEFAULT_PORT + " stays in use", e);
				}
				sleep(500);
			} catch (Exception e) {
				throw new AssertionError("stand-in server does not start", e);
			}
		}
	}

	/** Idles the main looper until cond holds; fails after about 10 s. */
	public static void waitFor(Callable<Boolean> cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			ShadowLooper.idleMainLooper();
			try {
				if (Boolean.TRUE.equals(cond.call())) {
					return;
				}
			} catch (Exception e) {
				throw new AssertionError("condition failed", e);
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met within 10 s");
			}
			sleep(20);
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
