/*
 * A node of the region tree. Its path is the parent's asset path joined to this node's directory,
 * and its bounds and polygon files sit inside that directory as entries named 1 and 2.
 */
package com.albetia.smarttruckaddon;

import java.util.ArrayList;

final class Region {
	private String name;
	private String code;
	ArrayList children;
	Region parent;
	private int level;
	String path; // asset path of this region
	boolean hasBounds;
	boolean hasPolygon;

	Region(int level, String name, String code, String directory, String basePath) {
		this.level = level;
		this.name = name;
		this.code = code;
		if(basePath == null)
			path = directory;
		else
			path = String.format("%s/%s", basePath, directory);
	}

	String getName() {
		return name;
	}

	String getPath() {
		return path;
	}

	/**
	 * Null when the directory listing had no bounds entry.
	 */
	String getBoundsPath() {
		return hasBounds ? String.format("%s/1", getPath()) : null;
	}

	String getPolygonPath() {
		return hasPolygon ? String.format("%s/2", getPath()) : null;
	}

	Region[] getChildren() {
		return (Region[]) children.toArray(new Region[children.size()]);
	}

	Region getParent() {
		return parent;
	}
}
