package com.elvalio.itelmobiledialer.util;

import android.media.AudioManager;
import android.media.ToneGenerator;

/** Plays the DTMF tone of a key: 0-9 for the digits, 10 for *, 11 for #. */
public final class DtmfPlayer {
	private final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);

	public void playTone(final int tone) {
		toneGenerator.startTone(ToneGenerator.TONE_DTMF_0 + tone, 150);
	}
}
