/*
 * Keeps the account registered through REGISTER requests that share one Call-ID and From tag and
 * count up the CSeq. A first 401 is answered once with digest credentials built from its realm and
 * nonce. A 200 schedules a refresh at 80% of the granted time. A refusal, a second 401 or silence
 * until the timeout calls failed, which clears the registered state and schedules a new attempt.
 * All timers run on the provider's main-thread handler.
 */
package com.elvalio.itelmobiledialer.signalling;

import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SIP REGISTER with the server: digest authentication when challenged, a refresh before the granted
 * expiry, and a retry after a refusal or no answer (sip_timeout_ms).
 */
final class Registration implements SIPProvider.SipHandler {

	private final SIPProvider sip;
	/**
	 * Both stay fixed for this object's life, so every REGISTER and its answers belong to one
	 * registration, and onSip drops responses with any other Call-ID.
	 */
	private final String callId = SipMessage.newId();
	private final String tag = SipMessage.newId();
	private int cseq;
	/**
	 * This is true when the last request carried credentials, so a 401 to such a request counts as
	 * a refusal and a wrong password does not loop.
	 */
	private boolean authorized;
	private final Runnable refresh = this::register;
	private final Runnable timeout = () -> failed();

	Registration(final SIPProvider sip) {
		this.sip = sip;
	}

	void register() {
		sip.handler.removeCallbacks(refresh);
		send(null);
	}

	private void send(final SipMessage challenge) {
		final SipMessage request = sip.newRequest("REGISTER", sip.username, sip.address(sip.username) + ";tag=" + tag,
				sip.address(sip.username), callId, ++cseq).add("Expires",
				String.valueOf(sip.context.getResources().getInteger(R.integer.sip_register_expires)));
		request.firstLine = "REGISTER sip:" + sip.host + " SIP/2.0";
		authorized = challenge != null;
		if (authorized) {
			final String realm = challenge.param("WWW-Authenticate", "realm");
			final String nonce = challenge.param("WWW-Authenticate", "nonce");
			final String uri = "sip:" + sip.host;
			// The response is md5(HA1:nonce:HA2), where HA1 hashes the user, realm and password
			// and HA2 hashes the method and the registrar URI.
			final String response = md5(md5(sip.username + ":" + realm + ":" + sip.password) + ":" + nonce + ":"
					+ md5("REGISTER:" + uri));
			request.add("Authorization", "Digest username=\"" + sip.username + "\", realm=\"" + realm + "\", nonce=\""
					+ nonce + "\", uri=\"" + uri + "\", response=\"" + response + "\", algorithm=MD5");
		}
		sip.handler.removeCallbacks(timeout);
		sip.handler.postDelayed(timeout, sip.context.getResources().getInteger(R.integer.sip_timeout_ms));
		sip.send(request);
	}

	@Override
	public void onSip(final SipMessage message) {
		if (message.isRequest() || message.code() < 200 || !callId.equals(message.callId())) {
			return;
		}
		sip.handler.removeCallbacks(timeout);
		if (message.code() == 401 && !authorized) {
			send(message);
		} else if (message.code() == 200) {
			final boolean first = !SIPProvider.registered;
			sip.setRegistered(true);
			if (first) {
				sip.afterRegistering();
			}
			final String expires = message.header("Expires");
			final int seconds = expires != null ? Integer.parseInt(expires)
					: sip.context.getResources().getInteger(R.integer.sip_register_expires);
			// The refresh comes at 80% of the granted time, so Expires 3600 gives 2,880,000 ms,
			// which is 48 minutes.
			sip.handler.postDelayed(refresh, seconds * 800L);
		} else {
			failed();
		}
	}

	private void failed() {
		sip.setRegistered(false);
		sip.handler.removeCallbacks(refresh);
		sip.handler.postDelayed(refresh, sip.context.getResources().getInteger(R.integer.sip_register_expires) * 800L);
	}

	private static String md5(final String text) {
		try {
			return String.format("%032x", new BigInteger(1,
					MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
