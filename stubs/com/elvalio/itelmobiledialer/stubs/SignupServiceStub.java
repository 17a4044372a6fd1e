/*
 * Stand-in for the sign-up service (an outside sign-in host), in-process on 127.0.0.1: plain HTTP.
 * GET /signup?number=N issues a new random 4-digit PIN for the number and "sends it by SMS" (answers
 * "sms"; a test or the start reads it with pinFor and delivers the SMS, built by smsPdu), or, after
 * setPinInAnswer(true), answers "pin<TAB>PIN". GET /verify?number=N&pin=P creates the account on the
 * right PIN and answers "username<TAB>password" (the number and the PIN, as SignupActivity stores
 * them); a wrong PIN or a number without one gets 403. Start with start(0) for a free port and point
 * preference signup_port (prefs MobileDialer) at it.
 */
package com.elvalio.itelmobiledialer.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

public final class SignupServiceStub {

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    /** Number to the PIN last issued for it. */
    private final Map<String, String> pins = new ConcurrentHashMap<>();
    private volatile boolean pinInAnswer;
    private volatile BiConsumer<String, String> accountListener;

    private SignupServiceStub(final int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Listens on 127.0.0.1 at the port (0: a free one). */
    public static SignupServiceStub start(final int port) throws IOException {
        return new SignupServiceStub(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The PIN last sent by SMS to the number, or null. */
    public String pinFor(final String number) {
        return pins.get(number);
    }

    /** Whether the PIN comes in the answer to the sign-up request instead of by SMS. */
    public void setPinInAnswer(final boolean inAnswer) {
        pinInAnswer = inAnswer;
    }

    /** Told of each account created (username, password), e.g. to provision it on the VoIP server stand-in. */
    public void setAccountListener(final BiConsumer<String, String> listener) {
        accountListener = listener;
    }

    private void handle(final HttpExchange exchange) throws IOException {
        final Map<String, String> query = new HashMap<>();
        final String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            final String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        final String number = query.getOrDefault("number", "");
        final String path = exchange.getRequestURI().getPath();
        if (number.isEmpty()) {
            reply(exchange, 400, "no number");
        } else if (path.equals("/signup")) {
            final String pin = String.format("%04d", random.nextInt(10000));
            pins.put(number, pin);
            reply(exchange, 200, pinInAnswer ? "pin\t" + pin : "sms");
        } else if (path.equals("/verify")) {
            final String pin = pins.get(number);
            if (pin == null || !pin.equals(query.get("pin"))) {
                reply(exchange, 403, "wrong pin");
            } else {
                final BiConsumer<String, String> listener = accountListener;
                if (listener != null) {
                    listener.accept(number, pin);
                }
                reply(exchange, 200, number + "\t" + pin);
            }
        } else {
            reply(exchange, 404, "unknown");
        }
    }

    private static void reply(final HttpExchange exchange, final int status, final String body) throws IOException {
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A GSM SMS-DELIVER PDU (for the SMS_RECEIVED extra "pdus") from a numeric sender, body in ASCII letters and digits. */
    public static byte[] smsPdu(final String sender, final String body) {
        final ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0);
        pdu.write(4);
        pdu.write(sender.length());
        pdu.write(0x81);
        final String digits = sender.length() % 2 == 0 ? sender : sender + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(0);
        pdu.write(0);
        pdu.write(new byte[] { 0x42, 0x10, 0x51, 0x21, 0x03, 0, 0 }, 0, 7);
        pdu.write(body.length());
        int bits = 0;
        int buffer = 0;
        for (char c : body.toCharArray()) {
            buffer |= (c & 0x7f) << bits;
            bits += 7;
            while (bits >= 8) {
                pdu.write(buffer & 0xff);
                buffer >>>= 8;
                bits -= 8;
            }
        }
        if (bits > 0) {
            pdu.write(buffer);
        }
        return pdu.toByteArray();
    }
}
