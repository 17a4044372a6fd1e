package com.elvalio.itelmobiledialer.signalling;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Rate look-ups: the command lookuprate (a number) becomes a SIP OPTIONS to the number's address, which
 * the server answers 200 with two lines, the rate per minute and the seconds the account's balance buys
 * at it. The answer goes to the screens as com.elvalio.itelmobiledialer.rateintent {number, rate,
 * duration (mm:ss)}; both are empty when the server names no rate.
 */
final class RateLookup implements SIPProvider.CommandHandler, SIPProvider.SipHandler {

	private final SIPProvider sip;
	/** The numbers asked for, by the Call-ID of their OPTIONS. */
	private final Map<String, String> pending = new HashMap<String, String>();

	RateLookup(final SIPProvider sip) {
		this.sip = sip;
	}

	@Override
	public void onCommand(final Intent intent, final String key) {
		final String number = intent.getStringExtra(key);
		final String callId = SipMessage.newId();
		pending.put(callId, number);
		sip.send(sip.newRequest("OPTIONS", number, sip.address(sip.username) + ";tag=" + SipMessage.newId(),
				sip.address(number), callId, 1));
	}

	@Override
	public void onSip(final SipMessage message) {
		if (message.isRequest() || message.code() < 200 || !pending.containsKey(message.callId())) {
			return;
		}
		final String number = pending.remove(message.callId());
		String rate = "";
		String duration = "";
		if (message.code() == 200) {
			final String[] lines = message.body.split("\n");
			final int seconds = Integer.parseInt(lines[1].trim());
			rate = lines[0].trim();
			duration = String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
		}
		LocalBroadcastManager.getInstance(sip.context).sendBroadcast(new Intent("com.elvalio.itelmobiledialer.rateintent")
				.putExtra("number", number).putExtra("rate", rate).putExtra("duration", duration));
	}
}
