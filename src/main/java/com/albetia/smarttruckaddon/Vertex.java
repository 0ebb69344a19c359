/*
 * An immutable longitude/latitude pair read from a polygon asset, together with the locator that
 * read it.
 */
package com.albetia.smarttruckaddon;

final class Vertex {
	final double longitude;
	final double latitude;
	final RegionLocator owner;

	Vertex(RegionLocator owner, double longitude, double latitude) {
		this.owner = owner;
		this.longitude = longitude;
		this.latitude = latitude;
	}
}
