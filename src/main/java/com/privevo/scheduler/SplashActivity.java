/*
 * Shows the splash layout for two seconds on a background thread, then opens HomeScreen and
 * finishes itself.
 */
package com.privevo.scheduler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

public class SplashActivity extends Activity {

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, as window features cannot be requested after content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.splash_activity);

		Thread splashThread = new Thread() {
			@Override
			public void run() {
				// Any exception, including interruption of the sleep, is swallowed and HomeScreen
				// is not started.
				try {
					sleep(2000L);
					Intent login = new Intent(getBaseContext(), HomeScreen.class);
					startActivity(login);
					SplashActivity.this.finish();
				} catch (Exception e) {
				}
			}
		};
		splashThread.start();
	}

}
