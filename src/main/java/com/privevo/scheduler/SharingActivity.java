package com.privevo.scheduler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Settings tile: offers the app's name to a sharing app of the user's choice, then closes.
 */
public class SharingActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name));
		startActivity(Intent.createChooser(share, getString(R.string.app_name)));
		// Finishes right after starting the chooser; this activity has no screen of its own.
		finish();
	}

}
