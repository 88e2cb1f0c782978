package com.obdera.chinalawedu.ebook;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Arrays;

/** The README's start command: the app from its launcher, with the stand-in server up. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void startsFromTheLauncherAndLeavesTheSplash() throws Exception {
		StandIn.server();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup().get();
		StandIn.waitFor(splash::isFinishing);

		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get();
		System.out.println("launcher " + splash.getClass().getSimpleName() + " -> " + screen.getClass().getSimpleName());
		// the guide on a first start; the major choice or home once the app has run (other tests in this JVM)
		assertTrue(Arrays.asList("GuideActivity", "LeadMajorActivity", "MainActivity")
				.contains(screen.getClass().getSimpleName()));
	}
}
