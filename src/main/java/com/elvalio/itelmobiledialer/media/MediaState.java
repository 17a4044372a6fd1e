package com.elvalio.itelmobiledialer.media;

/** The call's media state, shared by the call screen and the engine; 0 when no media runs. */
public final class MediaState {
	public static volatile int state = 0;

	private MediaState() {
	}
}
