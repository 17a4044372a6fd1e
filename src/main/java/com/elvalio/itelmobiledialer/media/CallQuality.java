package com.elvalio.itelmobiledialer.media;

/** Call-level quality events. */
public final class CallQuality {

	private CallQuality() {
	}

	/** The call is connected: the link quality is measured from now on. */
	public static void onConnected() {
		CallQualityMeter.reset();
	}
}
