/*
 * Builds the region tree from the asset directories under rootPath. The root holds one node per
 * country directory, each country holds one node per area directory, and each area holds one node
 * per subdivision directory; parent links are set along the way. An entry named 1 or 2 marks a
 * bounds or polygon file and sets the matching flag instead of creating a node.
 */
package com.albetia.smarttruckaddon;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.util.ArrayList;

class RegionTreeLoader {
	private String rootPath;
	private Context context;

	RegionTreeLoader(Context context, String rootPath) {
		this.context = context;
		this.rootPath = rootPath;
	}

	Region loadTree() throws IOException {

		AssetManager assets = context.getAssets();

		Region root = new Region(0, "root", null, rootPath, null);
		String[] entries = assets.list(root.path);
		root.children = new ArrayList(entries.length);

		for (String country : entries) {
			Region current = new Region(1, country, country, country, root.path);
			String[] areas = assets.list(current.path);
			current.children = new ArrayList(areas.length);

			// Assigning entries again inside these loops does not disturb the country loop, which
			// keeps iterating over the array it started with.
			for (String area : areas) {
				Region next = new Region(2, area, area, area, current.path);
				// list the entries of this region: "1" and "2" mark its data
				// files, any other entry is a child region
				entries = assets.list(next.path);
				next.children = new ArrayList(entries.length);
				for(String child : entries) {
					if(child.equals("1"))
						next.hasBounds = true;
					else if(child.equals("2"))
						next.hasPolygon = true;
					else {
						// child is a 3rd-level region
						Region subdivision = new Region(3, child, child, child, next.path);
						String[] grandchildren = assets.list(subdivision.path);
						for(String grandchild : grandchildren) {
							if(grandchild.equals("1"))
								subdivision.hasBounds = true;
							else if(grandchild.equals("2"))
								subdivision.hasPolygon = true;
						}
						// Subdivisions get no children list, because the tree stops at this level.
						subdivision.parent = next;
						next.children.add(subdivision);
					}
				}
				next.parent = current;
				next.children.trimToSize();
				current.children.add(next);
			}
			current.parent = root;
			root.children.add(current);
		}
		root.parent = null;
		return root;
	}
}
