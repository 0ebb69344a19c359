/*
 * Checks with Robolectric that MainActivity offers a download when the SmartTruckRoute package is
 * absent and a launch once it is registered. Each test builds the activity through create, start
 * and resume, then checks which view is visible. It clicks that view's button and reads the intent
 * the shadow recorded. It also checks that the activity is finishing.
 */
package com.albetia.smarttruckaddon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void downloadsSmartTruckRouteWhenMissing() {
		// Nothing is registered in the package manager before the build, so the activity finds the
		// route package missing.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
		assertEquals(View.VISIBLE, activity.downloadView.getVisibility());
		assertEquals(View.GONE, activity.launchView.getVisibility());
		activity.findViewById(R.id.Download).performClick();
		// The shadow records the started intent instead of launching anything, so it can be read
		// back here.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("market://details?id=com.albetia.smarttruckroute", started.getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void launchesSmartTruckRouteWhenInstalled() {
		// Runs before the activity is built, so the package and its launcher filter already exist
		// when the activity looks for them.
		Start.installSmartTruckRoute();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
		assertEquals(View.VISIBLE, activity.launchView.getVisibility());
		assertEquals(View.GONE, activity.downloadView.getVisibility());
		activity.findViewById(R.id.Launch).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		// Only the category and package are compared; the component's class name is left
		// unchecked.
		assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
		assertEquals("com.albetia.smarttruckroute", started.getComponent().getPackageName());
		assertTrue(activity.isFinishing());
	}
}
