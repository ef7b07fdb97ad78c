package com.drareno.YINGYONGhider;

import android.app.Application;

import com.drareno.hidelauncher.AppPrefs;

/**
 * Hands the settings store its context before any activity or service runs.
 */
public class LauncherApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		AppPrefs.setContext(this);
	}
}
