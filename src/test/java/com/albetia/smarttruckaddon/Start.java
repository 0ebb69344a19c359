// The start, the host's part and not the app's: it plays Android's launcher and the SmartTruckRoute app.
// mvn -q test -Dtest=Start [-Dinstalled=true] [-Duri="content://... content://..."]
package com.albetia.smarttruckaddon;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class Start {
	// the stand-in for an installed SmartTruckRoute: its package with a MAIN/LAUNCHER activity
	static void installSmartTruckRoute() {
		// The package name matches the one the download and launch tests expect.
		ComponentName main = new ComponentName("com.albetia.smarttruckroute", "com.albetia.smarttruckroute.MainActivity");
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packages.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		// The MAIN action plus LAUNCHER category lets a launch query for the package resolve to
		// this activity.
		packages.addIntentFilterForActivity(main, filter);
	}

	@Test
	public void start() throws Exception {
		// Boolean.getBoolean is true only when the system property "installed" equals "true",
		// ignoring case.
		if (Boolean.getBoolean("installed"))
			installSmartTruckRoute();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
		// Clicks whichever button the activity made visible, download when the route package is
		// missing and launch otherwise.
		Button button = activity.findViewById(activity.downloadView.getVisibility() == View.VISIBLE ? R.id.Download : R.id.Launch);
		System.out.println("screen: " + button.getText());
		button.performClick();
		// toUri(0) prints the recorded intent, including its action, data and component, as one
		// string.
		System.out.println("started: " + shadowOf(activity).getNextStartedActivity().toUri(0));
		System.out.println("finished: " + activity.isFinishing());

		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// The default "" splits into one empty string, which the check below skips.
		for (String uri : System.getProperty("uri", "").trim().split("\\s+")) {
			if (uri.isEmpty())
				continue;
			Uri content = Uri.parse(uri);
			System.out.println("query: " + uri);
			System.out.println("type: " + resolver.getType(content));
			// SmartTruckRoute asks again while the answer is null
			Cursor cursor = resolver.query(content, null, null, null, null);
			// Retries every 100 ms for at most 50 retries, about five seconds, before giving up.
			for (int waited = 0; cursor == null && waited < 5000; waited += 100) {
				Thread.sleep(100);
				cursor = resolver.query(content, null, null, null, null);
			}
			if (cursor == null)
				System.out.println("no answer");
			else {
				// Prints only the first two columns of each row, the country and its subdivision.
				while (cursor.moveToNext())
					System.out.println("row: " + cursor.getString(0) + " | " + cursor.getString(1));
				cursor.close();
			}
		}
	}
}
