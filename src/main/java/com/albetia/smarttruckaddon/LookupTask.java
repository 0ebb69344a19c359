/*
 * Runs a subdivision search off the calling thread so the locator can cache the polygon that holds
 * the point, then clears the provider's in-progress flag so a new search may start.
 */
package com.albetia.smarttruckaddon;

class LookupTask implements Runnable {
	final MainProvider provider;
	private final double longitude;
	private final double latitude;
	private final RegionLocator locator;

	LookupTask(MainProvider provider, double longitude, double latitude, RegionLocator locator){
		this.provider =  provider;
		this.longitude = longitude;
		this.latitude = latitude;
		this.locator = locator;
	}

	@Override
	public void run() {
		locator.findSubdivision(longitude, latitude, null);
		provider.queryInProgress.set(false);
	}
}
