/*
 * Answers region queries from other apps through three URIs on one authority: a point mapped to
 * its country and subdivision, the list of countries, and the subdivisions of one country. All
 * three read one RegionLocator, which onCreate builds. A point query gets an answer at once only
 * when the locator's cached polygon already holds the point. Otherwise it starts one background
 * LookupTask and returns null, so a caller repeats the query until a polygon is cached. Insert
 * returns null, and delete and update report zero rows.
 */
package com.albetia.smarttruckaddon;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.concurrent.atomic.AtomicBoolean;

public class MainProvider extends ContentProvider {
	/**
	 * Static, so one flag serves every provider instance in the process; it is true while a
	 * LookupTask runs and that task clears it.
	 */
	static final AtomicBoolean queryInProgress = new AtomicBoolean();

	private static final String COUNTRY_NAME = "country";
	private static final String SUBDIVISION_NAME = "subdivision";
	private static final String[] columnNames = { COUNTRY_NAME, SUBDIVISION_NAME };
	private static final int COUNTRY_SUBDIVISION = 1;
	private static final int COUNTRIES = 2;
	private static final int SUBDIVISIONS = 3;
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	private RegionLocator locator;

	static {
		uriMatcher.addURI("com.albetia.smarttruckaddon.provider", "countrySubdivision", COUNTRY_SUBDIVISION);
		uriMatcher.addURI("com.albetia.smarttruckaddon.provider", "countries", COUNTRIES);
		uriMatcher.addURI("com.albetia.smarttruckaddon.provider", "subdivisions", SUBDIVISIONS);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		String mimeType = null;
		switch (uriMatcher.match(uri)) {
			case COUNTRY_SUBDIVISION :
				mimeType = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + "vnd.com.albetia.smarttruckaddon.countrySubdivision";
				break;
			case COUNTRIES :
				mimeType = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + "vnd.com.albetia.smarttruckaddon.countries";
				break;
			case SUBDIVISIONS :
				mimeType = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + "vnd.com.albetia.smarttruckaddon.subdivisions";
				break;
		}
		return mimeType;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		locator = new RegionLocator(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {

		MatrixCursor cursor = null;

		switch (uriMatcher.match(uri)) {
			case COUNTRY_SUBDIVISION :
				try {
					String query = null;
					// While a lookup runs, the point is not tested and null is returned. The
					// parameter q holds longitude then latitude, as in q=2.35,48.85. A missing q,
					// a q with too few parts or a q with non-numeric parts ends in the catch and
					// also yields null.
					if (!queryInProgress.get()) {
						query = uri.getQueryParameter("q");
						String[] components = query.split(",");
						double longitude = Double.parseDouble(components[0]);
						double latitude = Double.parseDouble(components[1]);
						String[] answer = new String[2];
						if (locator.findLocation(
								longitude, latitude, answer)) {
							MatrixCursor cur = new MatrixCursor(columnNames);
							cur.addRow(answer);
							return cur;
						}

						// compareAndSet lets only one of two concurrent callers that passed the
						// check above start the task; both callers get null for now.
						if (queryInProgress.compareAndSet(false, true))
							new Thread(new LookupTask(this, longitude, latitude, locator)).start();
						else
							return null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case COUNTRIES :
				try {
					String[] countries = locator.getCountryNames();
					if (countries != null) {
						cursor = new MatrixCursor(columnNames);
						String[] row = new String[2];
						// Country rows leave the subdivision column null.
						row[1] = null;
						for (String country : countries) {
							row[0] = country;
							cursor.addRow(row);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					cursor = null;
				}
				break;
			case SUBDIVISIONS :
				try {
					String country = uri.getQueryParameter("q");
					// This is null when no country has exactly this name, and the cursor then
					// stays null; otherwise each row repeats the country next to one subdivision,
					// in sorted order.
					String[] subdivisions = locator.getSubdivisions(country);
					if (subdivisions != null) {
						cursor = new MatrixCursor(columnNames);
						String[] row = new String[2];
						row[0] = country;
						for (String subdivision : subdivisions) {
							row[1] = subdivision;
							cursor.addRow(row);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					cursor = null;
				}
				break;
		}

		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
