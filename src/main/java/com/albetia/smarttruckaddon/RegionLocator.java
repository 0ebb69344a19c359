/*
 * Finds the subdivision that contains a longitude/latitude point. findSubdivision walks the region
 * tree, which is loaded lazily, and skips areas and subdivisions whose bounding boxes miss the
 * point. It reads each remaining candidate polygon with readPolygon, which caches the matching
 * outline in boundary, and currentSubdivision records the match. findLocation answers later points
 * from that cache alone through isInsidePolygon, so it succeeds only after a match. Both methods
 * are synchronized on this shared cache.
 */
package com.albetia.smarttruckaddon;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.regex.Pattern;

public class RegionLocator {
	/**
	 * Numbers in the asset files are split on a comma or on a run of whitespace.
	 */
	private static final Pattern delimiterPattern = Pattern.compile("(,)|(\\p{javaWhitespace}+)");
	private Context context;
	private Region countries;
	private Region currentSubdivision;
	/**
	 * Outline of currentSubdivision; it is replaced only when readPolygon finds the point inside
	 * another polygon.
	 */
	private List boundary;

	RegionLocator(Context context) {
		this.context = context;
	}

	/**
	 * Even-odd ray test: each edge whose longitude span straddles the point flips the result when
	 * the point lies below that edge at the point's longitude. For the square
	 * (0,0),(10,0),(10,10),(0,10) and the point (5,5), only the bottom edge (latitude 0, no flip)
	 * and the top edge (latitude 10, flip) straddle, so the result is true. Straddling edges never
	 * share a longitude, so the division is never by zero.
	 */
	private boolean isInsidePolygon(double longitude, double latitude) {
		boolean contains = false;
		if(boundary != null && currentSubdivision != null) {
			int vertexCount = boundary.size();
			if(vertexCount >= 3) { // need at least 3 vertices
				// check all other vertices
				Vertex p1 = (Vertex) boundary.get(0);
				for(int i = 1; i < vertexCount; i += 1) {
					Vertex p2 = (Vertex) boundary.get(i);
					if((p2.longitude > longitude) != (p1.longitude > longitude))
						if(latitude < (p1.latitude - p2.latitude) * (longitude - p2.longitude) / (p1.longitude - p2.longitude) + p2.latitude)
							contains = !contains;
					p1 = p2; // copy previous to current before iterating to next
				}
				// check last and first vertices
				Vertex p2 = (Vertex) boundary.get(0);
				if((p2.longitude > longitude) != (p1.longitude > longitude)) {
					double slope = (p1.latitude - p2.latitude) * (longitude - p2.longitude) / (p1.longitude - p2.longitude);
					if(latitude < p2.latitude + slope) {
						contains = !contains;
					}
				}
			}
		}
		return contains;
	}

	/**
	 * Reads left, bottom, right, top, and points on the edges count as inside, so the box
	 * -10,40,5,50 holds both (2,45) and (5,50). Closing the scanner also closes the stream.
	 */
	private boolean isInsideBoundingBox(double longitude, double latitude, InputStream stream) {
		Scanner scanner = new Scanner(stream, "ISO-8859-1");
		scanner.useDelimiter(delimiterPattern);
		double left = Double.parseDouble(scanner.next());
		double bottom = Double.parseDouble(scanner.next());
		double right = Double.parseDouble(scanner.next());
		double top = Double.parseDouble(scanner.next());
		scanner.close();
		return (longitude >= left && latitude >= bottom && longitude <= right && latitude <= top);
	}

	/**
	 * Runs the same crossing test while reading, so each polygon file is parsed only once. Reading
	 * stops when tokens run out and drops an unpaired trailing number. A non-numeric token throws
	 * out of this method.
	 */
	private boolean readPolygon(double longitude, double latitude, InputStream stream) {
		boolean contains = false;
		// buffered stream with a large buffer for faster parsing
		Scanner scanner = new Scanner(
				new BufferedInputStream(stream, 64 * 1024), "ISO-8859-1");
		scanner.useDelimiter(delimiterPattern);
		double longitudeFirst = Double.parseDouble(scanner.next());
		double latitudeFirst = Double.parseDouble(scanner.next());
		Vertex p1 = new Vertex(this, longitudeFirst, latitudeFirst);
		ArrayList vertices = new ArrayList(10000);
		vertices.add(p1);
		try {
			while(true) {
				double currentLongitude = Double.parseDouble(scanner.next());
				double currentLatitude = Double.parseDouble(scanner.next());
				Vertex p2 = new Vertex(this, currentLongitude, currentLatitude);
				vertices.add(p2);
				if((p2.longitude > longitude) != (p1.longitude > longitude))
					if(latitude < (p1.latitude - p2.latitude) * (longitude - p2.longitude) / (p1.longitude - p2.longitude) + p2.latitude)
						contains = !contains;
				p1 = p2;
			}
		}
		catch(NoSuchElementException noMore) {
			// no more vertices to process
			noMore.printStackTrace();
		} finally
		{
			scanner.close();
		}

		// check last and first vertices
		Vertex p2 = (Vertex) vertices.get(0);
		if((p2.longitude > longitude) != (p1.longitude > longitude)) {
			double slope = (p1.latitude - p2.latitude) * (longitude - p2.longitude) / (p1.longitude - p2.longitude);
			if(latitude < p2.latitude + slope)
				contains = !contains;
		}

		// A miss keeps the previous outline, so findLocation still tests the last match.
		if(contains) {
			vertices.trimToSize();
			if(boundary != null)
				boundary.clear();
			boundary = vertices;
		} else
			vertices.clear();

		return contains;
	}

	/**
	 * Builds the tree once. On failure, countries stays null and false is returned, so a later
	 * call tries again.
	 */
	boolean loadCountries() {
		try {
			if(countries == null) {
				// load the region tree from the assets
				RegionTreeLoader loader = new RegionTreeLoader(context,
						"countrySubdivision");
				countries = loader.loadTree();
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * The country name is the grandparent of the subdivision, one level above its area.
	 */
	synchronized boolean findLocation(double longitude, double latitude, String[] answer) {
		boolean found = false;
		if(isInsidePolygon(longitude, latitude)) {
			if(answer != null)
				if(answer.length > 1) {
					answer[0] = currentSubdivision.getParent().getParent().getName();
					answer[1] = currentSubdivision.getName();
				}
			found = true;
		}
		return found;
	}

	/**
	 * Collects and sorts the subdivisions of all areas of the first country with exactly this
	 * name; returns null when no country matches.
	 */
	String[] getSubdivisions(String country) {
		loadCountries();
		for (Region current : countries.getChildren()) {
			if(current.getName().equals(country)) {
				ArrayList subdivisions = new ArrayList();
				for(Region area : current.getChildren()) {
					for(Region subdivision : area.getChildren())
						subdivisions.add(subdivision.getName());
				}
				subdivisions.trimToSize();
				Collections.sort(subdivisions);
				return (String[]) subdivisions.toArray(new String[subdivisions.size()]);
			}	
		}
		return null;
	}

	/**
	 * The lock stops findLocation from reading boundary and currentSubdivision while they change.
	 * Returns true at the first subdivision whose polygon holds the point.
	 */
	synchronized boolean findSubdivision(double longitude, double latitude, String[] answer) {
		loadCountries();
		AssetManager assets = context.getAssets();
		for(Region country : countries.getChildren()) {
			for(Region area : country.getChildren()) {
				// check the regions of each country to see which bounds the point
				try {
					if(isInsideBoundingBox(longitude, latitude, assets.open(area.getBoundsPath()))) {
						// look for subdivision in this region
						for(Region subdivision : area.getChildren()) {
							// skip the subdivision whose polygon is already loaded
							if(currentSubdivision == null || subdivision != currentSubdivision) {
								try {
									InputStream stream = assets.open(subdivision.getBoundsPath());
									if(isInsideBoundingBox(longitude, latitude, stream)) {
										// subdivision might contain point, read
										// polygon and keep checking
										stream = assets.open(subdivision.getPolygonPath());
										if(readPolygon(longitude, latitude, stream)) {
											currentSubdivision = subdivision;
											if(answer != null)
												if(answer.length > 1) {
													answer[0] = currentSubdivision.getParent().getParent().getName();
													answer[1] = currentSubdivision.getName();
												}
											return true;
										}
									}								
								} catch (Exception e) {
									// could not read this subdivision, try the next one
									e.printStackTrace();
								}
							}
						}
					}
				} catch (Exception e) {
					// could not read this region, skip it
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	/**
	 * Names follow the order of the asset listing; returns null when the tree has no countries.
	 */
	String[] getCountryNames() {
		loadCountries();
		Region[] children = countries.getChildren();
		if(children.length > 0) {
			String[] names = new String[children.length];
			int i = 0;
			for(Region current : children)
				names[i++] = current.getName();
			return names;
		}
		return null;
	}

}
