package com.elvalio.itelmobiledialer.util;

/**
 * Counts the app's screens in the foreground, so the engine can tell whether the user is looking.
 */
public final class ActivityTracker {

	private static int visibleCount = 0;

	private ActivityTracker() {
	}

	public static synchronized void activityResumed() {
		visibleCount++;
	}

	public static synchronized void activityLeft() {
		if (visibleCount > 0) {
			visibleCount--;
		}
	}

	/** The same as activityLeft. */
	public static void activityLeaving() {
		activityLeft();
	}

	public static synchronized boolean isActivityVisible() {
		return visibleCount > 0;
	}
}
