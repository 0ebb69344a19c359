/*
 * Queries MainProvider through the application's ContentResolver for countries, a country's
 * subdivisions, a point's subdivision and each URI's type. A point lookup runs in the background:
 * the first query answers null, and MainProvider.queryInProgress stays true until the task ends.
 * The lookUp helper mirrors this by asserting null, polling that flag and then asking again. One
 * test races RegionLocator.findSubdivision on a thread against findLocation, checking that any
 * answer given mid-lookup names the point being looked up.
 */
package com.albetia.smarttruckaddon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainProviderTest {
	/**
	 * The trailing slash lets a path and query be appended directly.
	 */
	private static final String PROVIDER = "content://com.albetia.smarttruckaddon.provider/";
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	private Cursor query(String path) {
		return resolver.query(Uri.parse(PROVIDER + path), null, null, null, null);
	}

	private static void awaitLookupTask() throws InterruptedException {
		// Polls every 10 ms for at most about 5000 ms (500 rounds); a timeout does not fail here,
		// and the assertions that follow catch it instead.
		for (int waited = 0; MainProvider.queryInProgress.get() && waited < 5000; waited += 10)
			Thread.sleep(10);
	}

	// asks as SmartTruckRoute does: null first, then again once the LookupTask has ended
	private Cursor lookUp(String point) throws InterruptedException {
		// The first query starts the lookup and must return null.
		assertNull(query("countrySubdivision?q=" + point));
		awaitLookupTask();
		Cursor cursor = query("countrySubdivision?q=" + point);
		// Waits again so the flag is clear before the next lookUp, whose first query must again be
		// null.
		awaitLookupTask();
		return cursor;
	}

	/**
	 * Each expected row is column 0 and column 1 joined by " | "; a null column concatenates as
	 * "null".
	 */
	private static void assertRows(Cursor cursor, String... rows) {
		for (String row : rows) {
			cursor.moveToNext();
			assertEquals(row, cursor.getString(0) + " | " + cursor.getString(1));
		}
		// Fails if the cursor holds more rows than expected.
		assertFalse(cursor.moveToNext());
		cursor.close();
	}

	@Test
	public void answersTheCountries() {
		// Country rows carry null in column 1.
		assertRows(query("countries"), "Canada | null", "USA | null");
	}

	@Test
	public void answersTheSortedSubdivisionsOfAKnownCountry() {
		assertRows(query("subdivisions?q=USA"), "USA | Colorado", "USA | Utah", "USA | Wyoming");
		// An unknown country yields no cursor at all, not an empty one.
		assertNull(query("subdivisions?q=France"));
	}

	@Test
	public void answersTheSubdivisionOfAPointOnceItsLookupHasEnded() throws Exception {
		// The first value is the longitude, since -104.99 lies outside the latitude range of ±90.
		assertRows(lookUp("-104.99,39.74"), "USA | Colorado");
	}

	@Test
	public void answersTheSubdivisionWhosePolygonHoldsThePointNotJustItsBox() throws Exception {
		assertRows(lookUp("-110,41.5"), "USA | Wyoming");
	}

	@Test
	public void answersNullForAPointInNoSubdivisionOrAMalformedQuery() throws Exception {
		// Both a point outside every subdivision and an unparsable query still give null after the
		// lookup ends.
		assertNull(lookUp("-119,50"));
		assertNull(lookUp("abc"));
	}

	@Test
	public void answersOnlyTheSubdivisionThatALookupRunningAlongsideHasFound() throws Exception {
		RegionLocator locator = new RegionLocator(RuntimeEnvironment.getApplication());
		String[] names = { "Colorado", "Wyoming" };
		double[][] points = { { -104.99, 39.74 }, { -110, 41.5 } };
		// Alternating the two points over 200 rounds means each lookup's answer differs from the
		// previous round's answer.
		for (int i = 0; i < 200; i++) {
			double[] point = points[i % 2];
			Thread lookup = new Thread(() -> locator.findSubdivision(point[0], point[1], null));
			lookup.start();
			String[] answer = new String[2];
			// Spins while the lookup runs; whenever findLocation reports true, answer[1] must name
			// this round's subdivision.
			while (lookup.isAlive())
				if (locator.findLocation(point[0], point[1], answer))
					assertEquals(names[i % 2], answer[1]);
			lookup.join();
		}
	}

	@Test
	public void answersTheTypeOfEachUri() {
		// Each type is the cursor item base type followed by the provider prefix and the URI's
		// path segment.
		String type = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.com.albetia.smarttruckaddon.";
		assertEquals(type + "countries", resolver.getType(Uri.parse(PROVIDER + "countries")));
		assertEquals(type + "subdivisions", resolver.getType(Uri.parse(PROVIDER + "subdivisions")));
		assertEquals(type + "countrySubdivision", resolver.getType(Uri.parse(PROVIDER + "countrySubdivision")));
	}
}
