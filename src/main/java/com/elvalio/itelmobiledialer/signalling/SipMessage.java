package com.elvalio.itelmobiledialer.signalling;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * One SIP message (RFC 3261 text form): a request or a response, its headers in order and its body.
 */
public final class SipMessage {

	private static final Random RANDOM = new Random();

	/** "INVITE sip:..@.. SIP/2.0" or "SIP/2.0 200 OK". */
	public String firstLine;
	private final List<String[]> headers = new ArrayList<String[]>();
	public String body = "";

	public SipMessage(final String firstLine) {
		this.firstLine = firstLine;
	}

	public static SipMessage request(final String method, final String uri) {
		return new SipMessage(method + " " + uri + " SIP/2.0");
	}

	/** A response to the request, with its Via, From, To, Call-ID and CSeq; a To tag is added when missing. */
	public static SipMessage response(final SipMessage request, final int code, final String reason, final String toTag) {
		final SipMessage response = new SipMessage("SIP/2.0 " + code + " " + reason);
		for (final String[] header : request.headers) {
			if (header[0].equalsIgnoreCase("Via") || header[0].equalsIgnoreCase("From")
					|| header[0].equalsIgnoreCase("Call-ID") || header[0].equalsIgnoreCase("CSeq")) {
				response.add(header[0], header[1]);
			}
		}
		String to = request.header("To");
		if (to != null && !to.contains(";tag=") && toTag != null) {
			to += ";tag=" + toTag;
		}
		response.add("To", to);
		return response;
	}

	public static SipMessage parse(final String text) {
		final int split = text.indexOf("\r\n\r\n");
		final String head = split < 0 ? text : text.substring(0, split);
		final String[] lines = head.split("\r\n");
		final SipMessage message = new SipMessage(lines[0]);
		for (int i = 1; i < lines.length; i++) {
			final int colon = lines[i].indexOf(':');
			if (colon > 0) {
				message.add(lines[i].substring(0, colon).trim(), lines[i].substring(colon + 1).trim());
			}
		}
		message.body = split < 0 ? "" : text.substring(split + 4);
		return message;
	}

	public SipMessage add(final String name, final String value) {
		headers.add(new String[] { name, value });
		return this;
	}

	public SipMessage set(final String name, final String value) {
		for (int i = headers.size() - 1; i >= 0; i--) {
			if (headers.get(i)[0].equalsIgnoreCase(name)) {
				headers.remove(i);
			}
		}
		return add(name, value);
	}

	public String header(final String name) {
		for (final String[] header : headers) {
			if (header[0].equalsIgnoreCase(name)) {
				return header[1];
			}
		}
		return null;
	}

	public boolean isRequest() {
		return !firstLine.startsWith("SIP/2.0");
	}

	/** The request's method, or for a response the method its CSeq names. */
	public String method() {
		if (isRequest()) {
			return firstLine.substring(0, firstLine.indexOf(' '));
		}
		final String cseq = header("CSeq");
		return cseq == null ? "" : cseq.substring(cseq.indexOf(' ') + 1).trim();
	}

	public int code() {
		return isRequest() ? 0 : Integer.parseInt(firstLine.split(" ")[1]);
	}

	public String callId() {
		return header("Call-ID");
	}

	/** The user part of a header's sip: address, e.g. 1001 of "<sip:1001@host>;tag=x". */
	public String user(final String headerName) {
		final String value = header(headerName);
		final int start = value.indexOf("sip:") + 4;
		int end = start;
		while (end < value.length() && "@>;".indexOf(value.charAt(end)) < 0) {
			end++;
		}
		return value.substring(start, end);
	}

	/** A parameter of a header, e.g. tag of From, or nonce of a Digest header. */
	public String param(final String headerName, final String param) {
		final String value = header(headerName);
		if (value == null) {
			return null;
		}
		for (final String part : value.split("[;,]")) {
			final String p = part.trim();
			if (p.startsWith(param + "=") || p.startsWith("Digest " + param + "=")) {
				return p.substring(p.indexOf('=') + 1).replace("\"", "");
			}
		}
		return null;
	}

	public SipMessage body(final String contentType, final String content) {
		set("Content-Type", contentType);
		body = content;
		return this;
	}

	/** An SDP offer or answer for one PCMU audio stream at the address and port. */
	public static String sdp(final String address, final int port) {
		return "v=0\r\no=- " + (RANDOM.nextInt() & 0xffffff) + " 1 IN IP4 " + address + "\r\ns=-\r\nc=IN IP4 " + address
				+ "\r\nt=0 0\r\nm=audio " + port + " RTP/AVP 0\r\na=rtpmap:0 PCMU/8000\r\na=ptime:20\r\n";
	}

	/** The c= address and m=audio port of this message's SDP body, or null. */
	public String[] sdpAddress() {
		String address = null;
		String port = null;
		for (final String line : body.split("\r\n")) {
			if (line.startsWith("c=IN IP4 ")) {
				address = line.substring(9).trim();
			} else if (line.startsWith("m=audio ")) {
				port = line.split(" ")[1];
			}
		}
		return address == null || port == null ? null : new String[] { address, port };
	}

	public static String newId() {
		return Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
	}

	@Override
	public String toString() {
		final StringBuilder text = new StringBuilder(firstLine).append("\r\n");
		for (final String[] header : headers) {
			if (!header[0].equalsIgnoreCase("Content-Length")) {
				text.append(header[0]).append(": ").append(header[1]).append("\r\n");
			}
		}
		return text.append("Content-Length: ").append(body.getBytes(java.nio.charset.StandardCharsets.UTF_8).length)
				.append("\r\n\r\n").append(body).toString();
	}
}
