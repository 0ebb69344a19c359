// Host fix, not part of the app: Robolectric 4.18.1 lists an apk asset folder with every file
// below it ("USA/Mountain/1", ...); Android answers only the folder's own entries ("USA", ...),
// and RegionTreeLoader relies on that. This shadow keeps each name's first path segment once.
package com.albetia.smarttruckaddon;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.LinkedHashSet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

@Implements(AssetManager.class)
public class ShadowAssetListing extends ShadowArscAssetManager14 {
	@Implementation
	protected static String[] nativeList(long ptr, String path) throws IOException {
		String[] names = ShadowArscAssetManager14.nativeList(ptr, path);
		// A missing listing is passed on as null.
		if (names == null)
			return null;
		// Keeps names in first-seen order and drops repeats. For example, "USA/Mountain/1" and
		// "USA/Mountain/2" together yield a single "USA".
		LinkedHashSet entries = new LinkedHashSet();
		for (String name : names)
			entries.add(name.split("/")[0]);
		return (String[]) entries.toArray(new String[entries.size()]);
	}
}
