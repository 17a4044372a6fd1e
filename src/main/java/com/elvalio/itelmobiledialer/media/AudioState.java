package com.elvalio.itelmobiledialer.media;

/** The call's audio device state, shared by the call screen and the engine; 0 when idle. */
public final class AudioState {
	public static volatile int state = 0;

	private AudioState() {
	}
}
