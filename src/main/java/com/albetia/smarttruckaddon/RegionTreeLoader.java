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
		String[] tmp = assets.list(root.path);
		root.children = new ArrayList(tmp.length);

		for (String country : tmp) {
			Region current = new Region(1, country, country, country, root.path);
			String[] tmp1 = assets.list(current.path);
			current.children = new ArrayList(tmp1.length);

			for (String rank1 : tmp1) {
				Region next = new Region(2, rank1, rank1, rank1, current.path);
				// list the entries of this region: "1" and "2" mark its data
				// files, any other entry is a child region
				tmp = assets.list(next.path);
				next.children = new ArrayList(tmp.length);
				for(String child : tmp) {
					if(child.equals("1"))
						next.hasBounds = true;
					else if(child.equals("2"))
						next.hasPolygon = true;
					else {
						// child is a 3rd-level region
						Region city = new Region(3, child, child, child, next.path);
						String[] tmp2 = assets.list(city.path);
						for(String grandchild : tmp2) {
							if(grandchild.equals("1"))
								city.hasBounds = true;
							else if(grandchild.equals("2"))
								city.hasPolygon = true;
						}
						city.parent = next;
						next.children.add(city);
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
