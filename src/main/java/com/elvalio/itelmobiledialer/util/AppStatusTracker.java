package com.elvalio.itelmobiledialer.util;

import android.content.Context;

/**
 * The app's status as its screens report it; a resumed screen counts as visible in ActivityTracker.
 */
public final class AppStatusTracker {

	private static AppStatusTracker instance;

	private AppStatusTracker() {
	}

	public static synchronized AppStatusTracker getInstance(final Context context) {
		if (instance == null) {
			instance = new AppStatusTracker();
		}
		return instance;
	}

	public void onActivityResumed() {
		ActivityTracker.activityResumed();
	}
}
