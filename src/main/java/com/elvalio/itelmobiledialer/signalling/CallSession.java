/*
 * Drives a single SIP call through SIPProvider. Call screen commands arrive in onCommand and SIP
 * messages in onSip, and both share the active, incoming and answered flags and the dialog's
 * Call-ID, From, To and CSeq. begin sets up RTP and the audio mode; connected starts media toward
 * the remote SDP address and the one-second duration tick; end releases everything and writes a
 * call log row.
 */
package com.elvalio.itelmobiledialer.signalling;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.database.DatabaseHelper;
import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Locale;

/**
 * One call at a time: outgoing (startcall: INVITE, ringing, 200 and ACK, CANCEL or BYE) and incoming
 * (INVITE: 180 and the call screen, accept: 200, reject: 603 or BYE; the remote's BYE or CANCEL), the
 * in-call commands (the gain levels among them), the duration, the RTP audio, and the call log row at the end.
 */
final class CallSession implements SIPProvider.CommandHandler, SIPProvider.SipHandler {

	/**
	 * Call log types: end chooses among the first three, and call uses the fourth for
	 * access-number calls.
	 */
	private static final int TYPE_OUT = 0;
	private static final int TYPE_IN = 1;
	private static final int TYPE_MISSED = 2;
	private static final int TYPE_ACCESS_NUMBER = 3;

	private final SIPProvider sip;
	private boolean active;
	private boolean incoming;
	private boolean answered;
	private String number;
	private String callId;
	private String from;
	private String to;
	/**
	 * The last CSeq number used in the dialog; request() increments it before use.
	 */
	private int cseq;
	/** The INVITE received (incoming) or sent (outgoing). */
	private SipMessage invite;
	private RtpStream rtp;
	private long date;
	private int seconds;
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			seconds++;
			// For example, at 75 seconds the screen shows 01:15.
			sip.toScreen("display_duration", String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
			// Reposts itself every second until release removes it.
			sip.handler.postDelayed(this, 1000);
		}
	};

	CallSession(final SIPProvider sip) {
		this.sip = sip;
	}

	@Override
	public void onCommand(final Intent intent, final String key) {
		final String value = intent.getStringExtra(key);
		// Keys are checked in this order: startcall, send_dtmf, then any key ending in _control;
		// otherwise the value names the action.
		if (key.equals("startcall")) {
			call(value);
		} else if (key.equals("send_dtmf")) {
			if (active && answered) {
				sip.send(request("INFO").body("application/dtmf-relay", "Signal=" + value + "\r\nDuration=160\r\n"));
			}
		} else if (key.endsWith("_control")) {
			if (rtp != null) {
				// The flag is true only for in_control; a value that is not a number throws
				// NumberFormatException.
				rtp.setLevel(key.equals("in_control"), Integer.parseInt(value));
			}
		} else if (value.equals("accept")) {
			accept();
		} else if (value.equals("reject")) {
			reject();
		} else {
			final AudioManager audio = audio();
			// Only values starting with start_ switch a device on, so stop_mute and any other
			// prefix switch it off.
			final boolean on = value.startsWith("start_");
			if (value.endsWith("_mute")) {
				audio.setMicrophoneMute(on);
				if (rtp != null) {
					rtp.muted = on;
				}
			} else if (value.endsWith("_speaker")) {
				audio.setSpeakerphoneOn(on);
			} else if (value.endsWith("_bluetooth")) {
				if (on) {
					audio.startBluetoothSco();
				} else {
					audio.stopBluetoothSco();
				}
				audio.setBluetoothScoOn(on);
			} else if (value.endsWith("_sound") && rtp != null) {
				// soundOff is the inverse: start_sound sets it to false.
				rtp.soundOff = !on;
			}
		}
	}

	private void call(final String dialled) {
		// A startcall during a call is ignored.
		if (active) {
			return;
		}
		// In call-through mode, when VoIP is off or not registered, the call goes over the phone
		// network to the access number, with the dialled digits after a comma.
		if (sip.CALLTHROUGH && (!sip.VOIP || !SIPProvider.registered)) {
			sip.open(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ Uri.encode(sip.context.getString(R.string.access_number) + "," + dialled))));
			// Logged at once with 0 seconds, because the session never tracks this call.
			DatabaseHelper.getInstance(sip.context).addCallLog(dialled, 0, TYPE_ACCESS_NUMBER, System.currentTimeMillis());
			return;
		}
		if (!SIPProvider.registered) {
			Toast.makeText(sip.context, R.string.dialer_not_registered, Toast.LENGTH_SHORT).show();
			return;
		}
		// begin fails only when the RTP stream cannot be created, and the call is then dropped
		// without a message.
		if (!begin(dialled, false)) {
			return;
		}
		callId = SipMessage.newId();
		from = sip.address(sip.username) + ";tag=" + SipMessage.newId();
		to = sip.address(dialled);
		// request() reads number, from, to and callId, so these must be set first; the INVITE gets
		// CSeq 1, since begin zeroed cseq.
		invite = request("INVITE").body("application/sdp", SipMessage.sdp(sip.localAddress, rtp.port()));
		sip.send(invite);
		showCallScreen("outgoing");
	}

	/**
	 * The RTP stream is created first, so a failure leaves every field untouched and active false.
	 */
	private boolean begin(final String callNumber, final boolean isIncoming) {
		try {
			rtp = new RtpStream(InetAddress.getByName(sip.localAddress));
		} catch (IOException e) {
			return false;
		}
		active = true;
		incoming = isIncoming;
		answered = false;
		number = callNumber;
		seconds = 0;
		cseq = 0;
		date = System.currentTimeMillis();
		audio().setMode(AudioManager.MODE_IN_COMMUNICATION);
		return true;
	}

	private void showCallScreen(final String state) {
		sip.open(new Intent().setClassName(sip.context, "com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity")
				.putExtra("from_dialer", state).putExtra("number", number));
	}

	private void accept() {
		// Only an unanswered incoming call can be accepted; repeated accepts do nothing.
		if (active && incoming && !answered) {
			sip.send(SipMessage.response(invite, 200, "OK", tag()).add("Contact", contact())
					.body("application/sdp", SipMessage.sdp(sip.localAddress, rtp.port())));
			connected(invite);
		}
	}

	private void reject() {
		if (!active) {
			return;
		}
		// Ends the call in any state: BYE once answered, 603 while an incoming call rings, CANCEL
		// for an unanswered outgoing call.
		if (answered) {
			sip.send(request("BYE"));
		} else if (incoming) {
			sip.send(SipMessage.response(invite, 603, "Decline", tag()));
		} else {
			// CANCEL reuses the INVITE's Request-URI and its Via, Max-Forwards, From, To and
			// Call-ID so it matches that transaction; its CSeq keeps the number, so "1 INVITE"
			// becomes "1 CANCEL".
			final SipMessage cancel = SipMessage.request("CANCEL", invite.firstLine.split(" ")[1]);
			for (final String name : new String[] { "Via", "Max-Forwards", "From", "To", "Call-ID" }) {
				cancel.add(name, invite.header(name));
			}
			sip.send(cancel.add("CSeq", invite.header("CSeq").split(" ")[0] + " CANCEL"));
		}
		end();
	}

	@Override
	public void onSip(final SipMessage message) {
		// True only for a message of the call in progress.
		final boolean current = active && message.callId().equals(callId);
		final String method = message.method();
		// Only responses to INVITE are handled; other responses, such as to BYE or INFO, are
		// dropped.
		if (!message.isRequest()) {
			if (method.equals("INVITE")) {
				onInviteResponse(message, current);
			}
		} else if (method.equals("INVITE")) {
			if (active) {
				sip.send(SipMessage.response(message, 486, "Busy Here", SipMessage.newId()));
			} else if (begin(message.user("From"), true)) {
				invite = message;
				callId = message.callId();
				// For an incoming call the roles swap: our To is the caller's From, and our From
				// is their To plus a new tag of ours.
				to = message.header("From");
				from = message.header("To") + ";tag=" + SipMessage.newId();
				sip.send(SipMessage.response(message, 180, "Ringing", tag()));
				showCallScreen("incoming");
			}
		} else if (!method.equals("ACK")) {
			// Every request except ACK gets an answer: 200 inside the current call, 481 otherwise.
			sip.send(SipMessage.response(message, current ? 200 : 481, current ? "OK" : "Call Does Not Exist", tag()));
			if (current && method.equals("CANCEL") && !answered) {
				// A CANCEL before the answer also ends the pending INVITE with 487, and end logs
				// the call as missed.
				sip.send(SipMessage.response(invite, 487, "Request Terminated", tag()));
				end();
			} else if (current && method.equals("BYE")) {
				end();
			}
		}
	}

	private void onInviteResponse(final SipMessage response, final boolean current) {
		final int code = response.code();
		// CSeq reads as "number method"; the ACK reuses the number and a BYE uses the number plus
		// one.
		final int inviteCseq = Integer.parseInt(response.header("CSeq").split(" ")[0]);
		if (code >= 200) {
			// Every final response (200 or higher) gets an ACK, whether it belongs to the current
			// call or not.
			sip.send(sip.newRequest("ACK", response.user("To"), response.header("From"), response.header("To"),
					response.callId(), inviteCseq));
		}
		if (!current) {
			// A 2xx for an INVITE that is no longer current gets an ACK and then a BYE.
			if (code >= 200 && code < 300) {
				sip.send(sip.newRequest("BYE", response.user("To"), response.header("From"), response.header("To"),
						response.callId(), inviteCseq + 1));
			}
		} else if (code >= 180 && code < 200) {
			// 180 to 199 shows ringing; 100 Trying matches no branch and changes nothing.
			sip.toScreen("display_status", sip.context.getString(R.string.ringing));
		} else if (code >= 200 && code < 300) {
			// The 200's To carries the remote tag needed by later in-dialog requests; cseq resumes
			// from the INVITE's number, so the BYE gets 2.
			to = response.header("To");
			cseq = inviteCseq;
			connected(response);
		} else if (code >= 300) {
			end();
		}
	}

	private void connected(final SipMessage sdpMessage) {
		final String[] address = sdpMessage.sdpAddress();
		answered = true;
		// Without an SDP address the call still counts as answered, but RTP is not started.
		if (address != null) {
			rtp.start(new InetSocketAddress(address[0], Integer.parseInt(address[1])));
		}
		sip.toScreen("display_status", sip.context.getString(R.string.connected));
		// The first tick comes after one second, so the display starts at 00:01.
		sip.handler.postDelayed(tick, 1000);
	}

	private void end() {
		release();
		// Outgoing calls log as TYPE_OUT whether answered or not; incoming calls log as TYPE_IN if
		// answered, else TYPE_MISSED.
		final int type = !incoming ? TYPE_OUT : answered ? TYPE_IN : TYPE_MISSED;
		DatabaseHelper.getInstance(sip.context).addCallLog(number, seconds, type, date);
		sip.toScreen("display_status", sip.context.getString(R.string.call_end));
		if (incoming && !answered) {
			sip.toScreen("stop_dialogue", number);
		}
		sip.toScreen("call_finish", number);
	}

	/** Ends the audio, the duration and the audio settings of the call, if one is on. */
	void release() {
		// Returns at once when no call is active, so a second call does nothing.
		if (!active) {
			return;
		}
		active = false;
		sip.handler.removeCallbacks(tick);
		rtp.stop();
		final AudioManager audio = audio();
		// Undoes the mute, speaker and Bluetooth settings the commands may have changed, then
		// leaves communication mode.
		audio.setMicrophoneMute(false);
		audio.setSpeakerphoneOn(false);
		audio.setBluetoothScoOn(false);
		audio.setMode(AudioManager.MODE_NORMAL);
	}

	/** An in-dialog request of this call. */
	private SipMessage request(final String method) {
		return sip.newRequest(method, number, from, to, callId, ++cseq);
	}

	private String tag() {
		// The text after ";tag=" in our From; null before any call has set from.
		return from == null ? null : from.substring(from.indexOf(";tag=") + 5);
	}

	private String contact() {
		// Our Contact URI, with the local address and port, sent in the 200 to an incoming INVITE.
		return "<sip:" + sip.username + "@" + sip.localAddress + ":" + sip.localPort + ">";
	}

	private AudioManager audio() {
		return (AudioManager) sip.context.getSystemService(Context.AUDIO_SERVICE);
	}
}
