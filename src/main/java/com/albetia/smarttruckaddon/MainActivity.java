/*
 * Lets the user reach a companion route app whose package name is hard-coded. On each resume it
 * checks whether that package is installed and shows either the launch view or the download view.
 * The buttons open the store page or start the app, and both then close this screen. Because the
 * check runs on every resume, coming back from the store after installing switches the screen to
 * the launch view.
 */
package com.albetia.smarttruckaddon;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

public class MainActivity extends Activity implements View.OnClickListener {
	View downloadView;
	View launchView;

	/**
	 * Any exception from the package lookup counts as not installed, including the one raised for
	 * an unknown package.
	 */
	private boolean isAppInstalled(String packageName) {
		boolean installed = true;
		try {
			getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		} catch (Exception e) {
			e.printStackTrace();
			installed = false;
		}
		return installed;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.Download :
				startActivity(new Intent(
						Intent.ACTION_VIEW).setData(Uri
								.parse("market://details?id=" + "com.albetia.smarttruckroute")));
				finish();
				break;
			case R.id.Launch :
				startActivity(getPackageManager().getLaunchIntentForPackage("com.albetia.smarttruckroute"));
				finish();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		downloadView = findViewById(R.id.DownloadView);
		findViewById(R.id.Download).setOnClickListener(this);

		launchView = findViewById(R.id.LaunchView);
		findViewById(R.id.Launch).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		if (isAppInstalled("com.albetia.smarttruckroute")) {
			launchView.setVisibility(View.VISIBLE);
			downloadView.setVisibility(View.GONE);
		} else {
			downloadView.setVisibility(View.VISIBLE);
			launchView.setVisibility(View.GONE);
		}
		super.onResume();
	}
}
