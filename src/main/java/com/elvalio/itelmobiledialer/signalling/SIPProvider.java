package com.elvalio.itelmobiledialer.signalling;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.PortUnreachableException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's engine, read by the screens: the service's flags, the profile picture address and the
 * registration state. Started once by the app's start, it takes the screens' commands (local broadcast
 * com.elvalio.itelmobiledialer.dialerguiintent, one extra whose key names the command) and speaks SIP
 * over UDP to the operator's server. Commands are dispatched by extra key, SIP messages by method (a
 * response by its CSeq method) to the handlers added with addCommand / addSipHandler. All of it runs on
 * the main thread.
 */
public final class SIPProvider {

	/** Whether the app is registered with the VoIP server. */
	public static volatile boolean registered = false;

	private static SIPProvider instance;

	/** Calls over the VoIP service. */
	public boolean VOIP;
	/** Calls through the access number, by the phone's own dialer. */
	public boolean CALLTHROUGH;
	/** Where profile pictures are uploaded; empty when the service has none. */
	public String profilePictureBaseUrl = "";

	private final Config config = new Config();

	/** The service's features. */
	public static final class Config {
		/** Chat, groups and presence. */
		public boolean IM;
	}

	/** A screen's command: the extra of dialerguiintent under whose key it was added. */
	public interface CommandHandler {
		void onCommand(Intent intent, String key);
	}

	/** A SIP request of a method, or a response to a request of that method. */
	public interface SipHandler {
		void onSip(SipMessage message);
	}

	static final String PREFS = "MobileDialer";

	private final Map<String, CommandHandler> commands = new HashMap<String, CommandHandler>();
	private final Map<String, SipHandler> sipHandlers = new HashMap<String, SipHandler>();
	final Handler handler = new Handler(Looper.getMainLooper());

	/** The application context, and the start's activity (the root, whose dial pad shows the status). */
	Context context;
	private ActivityGroup root;
	private DatagramSocket socket;
	/** The server's host name as it goes into SIP addresses; this side's address and port. */
	String host;
	String localAddress;
	int localPort;
	String username = "";
	String password = "";
	private Registration registration;
	private CallSession calls;
	private Messaging messaging;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context ctx, final Intent intent) {
			if (intent.getExtras() != null) {
				for (final String key : intent.getExtras().keySet()) {
					final CommandHandler command = commands.get(key);
					if (command != null) {
						command.onCommand(intent, key);
						if (key.equals("startcall") || key.equals("startsms") || key.equals("startims")) {
							// the contact details step back: the dial pad takes over
							LocalBroadcastManager.getInstance(context).sendBroadcast(
									new Intent("com.elvalio.dialer.dialpad_intent_filter"));
						}
					}
				}
			}
		}
	};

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

	/**
	 * Starts the engine once per application: the server's address from the settings (preferences
	 * MobileDialer sip_server_host / sip_server_port over the resources' defaults), the picture server's
	 * (profile_picture_url), the command receiver, the SIP socket, and the registration with the stored account.
	 */
	public void start(final Context ctx) {
		if (context == ctx.getApplicationContext()) {
			return;
		}
		stop();
		context = ctx.getApplicationContext();
		root = ctx instanceof ActivityGroup ? (ActivityGroup) ctx : null;
		final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		host = prefs.getString("sip_server_host", context.getString(R.string.sip_server_host));
		final int port = prefs.getInt("sip_server_port", context.getResources().getInteger(R.integer.sip_server_port));
		profilePictureBaseUrl = prefs.getString("profile_picture_url", context.getString(R.string.profile_picture_url));
		VOIP = prefs.getBoolean("voip", context.getResources().getBoolean(R.bool.voip));
		CALLTHROUGH = prefs.getBoolean("callthrough", context.getResources().getBoolean(R.bool.callthrough));
		config.IM = prefs.getBoolean("im", context.getResources().getBoolean(R.bool.im));
		calls = new CallSession(this);
		registration = new Registration(this);
		addSipHandler("REGISTER", registration);
		for (final String method : new String[] { "INVITE", "ACK", "BYE", "CANCEL", "INFO" }) {
			addSipHandler(method, calls);
		}
		for (final String key : new String[] { "startcall", "from_call", "send_dtmf", "in_control", "out_control" }) {
			addCommand(key, calls);
		}
		messaging = new Messaging(this);
		addSipHandler("MESSAGE", messaging);
		for (final String key : new String[] { "outgoingmessage", "outgoinggroupmessage", "creategroup", "changegroupname",
				"addgroupmember", "removegroupmember", "changestatus" }) {
			addCommand(key, messaging);
		}
		final RateLookup rates = new RateLookup(this);
		addSipHandler("OPTIONS", rates);
		addCommand("lookuprate", rates);
		addCommand("startsms", (intent, key) -> open(new Intent(Intent.ACTION_SENDTO,
				Uri.parse("smsto:" + intent.getStringExtra(key)))));
		addCommand("startims", (intent, key) -> open(new Intent().setClassName(context,
				"com.elvalio.itelmobiledialer.ims.SendMessageActivity").putExtra("number", intent.getStringExtra(key))));
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
				new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
		SignupClient.start(context, this::register);
		try {
			socket = new DatagramSocket();
			socket.connect(new InetSocketAddress(host, port));
			localAddress = socket.getLocalAddress().getHostAddress();
			localPort = socket.getLocalPort();
			final DatagramSocket s = socket;
			new Thread(() -> receive(s), "sip").start();
		} catch (IOException e) {
			socket = null;
		}
		setRegistered(false);
		register();
	}

	/** Stops the engine: the receiver, the socket and every pending timer. */
	public void stop() {
		if (context == null) {
			return;
		}
		LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
		SignupClient.stop();
		handler.removeCallbacksAndMessages(null);
		if (socket != null) {
			socket.close();
		}
		calls.release();
		commands.clear();
		sipHandlers.clear();
		context = null;
		root = null;
		registered = false;
	}

	/** Registers (again) with the account stored in the preferences (username, password). */
	public void register() {
		final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		username = prefs.getString("username", "");
		password = prefs.getString("password", "");
		if (username.length() > 0 && socket != null) {
			registration.register();
		}
	}

	/** What is done once registered (at first, or again after a lost registration): the subscribed contacts' look-up. */
	void afterRegistering() {
		messaging.lookUpSubscribed();
	}

	public void addCommand(final String key, final CommandHandler command) {
		commands.put(key, command);
	}

	public void addSipHandler(final String method, final SipHandler sipHandler) {
		sipHandlers.put(method, sipHandler);
	}

	private void receive(final DatagramSocket s) {
		final byte[] buffer = new byte[65536];
		while (!s.isClosed()) {
			final DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				s.receive(packet);
			} catch (PortUnreachableException e) {
				continue;
			} catch (IOException e) {
				return;
			}
			final SipMessage message = SipMessage.parse(new String(packet.getData(), 0, packet.getLength(),
					StandardCharsets.UTF_8));
			handler.post(() -> {
				final SipHandler sipHandler = sipHandlers.get(message.method());
				if (s == socket && sipHandler != null) {
					sipHandler.onSip(message);
				}
			});
		}
	}

	public void send(final SipMessage message) {
		final byte[] data = message.toString().getBytes(StandardCharsets.UTF_8);
		try {
			socket.send(new DatagramPacket(data, data.length));
		} catch (IOException e) {
			// unanswered: the request's timer tells
		}
	}

	/** A request from this account, with a new Via branch and this side's Contact. */
	public SipMessage newRequest(final String method, final String toUser, final String from, final String to,
			final String callId, final int cseq) {
		return SipMessage.request(method, "sip:" + toUser + "@" + host)
				.add("Via", "SIP/2.0/UDP " + localAddress + ":" + localPort + ";branch=z9hG4bK" + SipMessage.newId())
				.add("Max-Forwards", "70").add("From", from).add("To", to).add("Call-ID", callId)
				.add("CSeq", cseq + " " + method).add("Contact", "<sip:" + username + "@" + localAddress + ":" + localPort + ">");
	}

	/** A user's SIP address at the server. */
	public String address(final String user) {
		return "<sip:" + user + "@" + host + ">";
	}

	/** Sends a com.elvalio.dialer.broadcastfromdialer broadcast with one extra. */
	public void toScreen(final String key, final String value) {
		LocalBroadcastManager.getInstance(context).sendBroadcast(
				new Intent("com.elvalio.dialer.broadcastfromdialer").putExtra(key, value));
	}

	void open(final Intent intent) {
		context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/** Keeps registered and the status text, and shows it on the dial pad. */
	void setRegistered(final boolean on) {
		registered = on;
		ITelMobileDialerGUI.statusText = context.getString(on ? R.string.dialer_registered : R.string.dialer_not_registered);
		final Activity dialPad = root == null ? null : root.getLocalActivityManager().getActivity("dialpad");
		if (dialPad instanceof ITelMobileDialerGUI) {
			((ITelMobileDialerGUI) dialPad).showStatus();
		}
	}
}
