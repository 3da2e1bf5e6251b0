package com.e1c.mobile;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the platform's activity: sActivity is set when it is created, and isActive() is true
 * between resume and pause, as Utils.showNotification reads them.
 */
public class App extends Activity {
	public static App sActivity;
	private boolean active;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sActivity = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		active = true;
	}

	@Override
	protected void onPause() {
		active = false;
		super.onPause();
	}

	public boolean isActive() {
		return active;
	}
}
