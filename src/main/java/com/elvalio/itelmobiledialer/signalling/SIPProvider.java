package com.elvalio.itelmobiledialer.signalling;

/**
 * The app's engine, read by the screens: the service's flags, the profile picture address and the
 * registration state.
 */
public final class SIPProvider {

	/** Whether the app is registered with the VoIP server. */
	public static volatile boolean registered = false;

	private static SIPProvider instance;

	/** Calls over the VoIP service. */
	public boolean VOIP = true;
	/** Calls through the access number, by the phone's own dialer. */
	public boolean CALLTHROUGH = false;
	/** Where profile pictures are uploaded; empty when the service has none. */
	public String profilePictureBaseUrl = "";

	private final Config config = new Config();

	/** The service's features. */
	public static final class Config {
		/** Chat, groups and presence. */
		public boolean IM = true;
	}

	private SIPProvider() {
	}

	public static synchronized SIPProvider getInstance() {
		if (instance == null) {
			instance = new SIPProvider();
		}
		return instance;
	}

	public static Config getConfig() {
		return getInstance().config;
	}
}
