/*
 * Stand-in for the top-up billing service (an outside host), in-process on 127.0.0.1: line-based
 * TCP, tab-separated fields, as topup.ConnectionHolder speaks it. It greets with HELLO and a
 * session token; serves number options, operators and amounts from its own small table; details
 * each top-up under a code; answers every confirmed top-up as not paid (2 pending; 0 failed for
 * an unknown code) unless a test calls setPaid(true), after which top-ups confirm and settle paid.
 * Start with start(0) for a free port and point preference topup_port (prefs MobileDialer) at it.
 */
package com.elvalio.itelmobiledialer.stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class TopUpServiceStub {

    private static final String PREFIX = "+";
    private static final String SUFFIX = "";
    /** Operator name, value, amounts (name=value|...). */
    private static final String[][] OPERATORS = {
            { "Alpha Mobile", "ALPHA", "5.00=5|10.00=10|20.00=20" },
            { "Beta Telecom", "BETA", "3.00=3|15.00=15" } };
    /** Number option name, value, price. */
    private static final String[][] NUMBER_OPTIONS = { { "Data 1 GB", "DATA1", "4" }, { "100 minutes", "MIN100", "6" } };

    private final ServerSocket server;
    private final List<Socket> clients = new ArrayList<>();
    /** Token to the subscriber number it asked for. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** Code to { token, subscriber, number, operator, amount, status }. */
    private final Map<Long, String[]> topUps = new ConcurrentHashMap<>();
    private final AtomicLong codes = new AtomicLong(System.currentTimeMillis());
    private volatile boolean paid;

    private TopUpServiceStub(final int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        final Thread accept = new Thread(this::accept, "topup-stub");
        accept.setDaemon(true);
        accept.start();
    }

    /** Listens on 127.0.0.1 at the port (0: a free one). */
    public static TopUpServiceStub start(final int port) throws IOException {
        return new TopUpServiceStub(port);
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** A test's own call: top-ups are paid from now on. */
    public void setPaid(final boolean paid) {
        this.paid = paid;
    }

    /** Stops listening and closes every connection. */
    public void stop() throws IOException {
        server.close();
        synchronized (clients) {
            for (Socket client : clients) {
                client.close();
            }
        }
    }

    private void accept() {
        try {
            while (true) {
                final Socket client = server.accept();
                synchronized (clients) {
                    clients.add(client);
                }
                final Thread session = new Thread(() -> serve(client), "topup-stub-session");
                session.setDaemon(true);
                session.start();
            }
        } catch (IOException closed) {
        }
    }

    private void serve(final Socket client) {
        try (Socket s = client) {
            final BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            final PrintWriter out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), "UTF-8"), true);
            final String token = UUID.randomUUID().toString();
            sessions.put(token, "");
            out.println("HELLO\t" + token);
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                final String[] f = line.split("\t", -1);
                if (f.length < 3 || !sessions.containsKey(f[1])) {
                    out.println("ERR\tUnknown session");
                } else {
                    answer(f, out);
                }
            }
        } catch (IOException closed) {
        }
    }

    private void answer(final String[] f, final PrintWriter out) {
        final String token = f[1];
        if (f[0].equals("NUMBER")) {
            sessions.put(token, f[2]);
            final StringBuilder options = new StringBuilder();
            for (String[] option : NUMBER_OPTIONS) {
                options.append(options.length() > 0 ? "|" : "").append(option[0]).append('=').append(option[1]);
            }
            out.println("NUMBERS\t" + PREFIX + "\t" + SUFFIX + "\t" + options);
            for (String[] operator : OPERATORS) {
                out.println("OPERATOR\t" + operator[0] + "\t" + operator[1] + "\t" + operator[2]);
            }
            out.println("READY");
        } else if (f[0].equals("SELECT") && f.length == 4) {
            final String[] option = find(NUMBER_OPTIONS, f[3]);
            if (option == null) {
                out.println("ERR\tUnknown number option");
            } else {
                detail(out, token, f[2], "", option[2], option[0]);
            }
        } else if (f[0].equals("TOPUP") && f.length == 5) {
            final String[] operator = find(OPERATORS, f[3]);
            String amount = f[2];
            if (operator != null && amount.isEmpty()) {
                for (String pair : operator[2].split("\\|")) {
                    if (pair.endsWith("=" + f[4])) {
                        amount = f[4];
                    }
                }
            }
            if (operator == null || !amount.matches("\\d+(\\.\\d+)?") || Double.parseDouble(amount) <= 0) {
                out.println("ERR\tUnknown operator or amount");
            } else {
                detail(out, token, PREFIX + sessions.get(token) + SUFFIX, operator[1], amount, operator[0]);
            }
        } else if (f[0].equals("CONFIRM") && f.length == 5) {
            final String[] topUp = f[4].matches("\\d+") ? topUps.get(Long.valueOf(f[4])) : null;
            if (topUp == null || !topUp[0].equals(token) || !topUp[4].equals(f[3])
                    || !(topUp[3].isEmpty() || topUp[3].equals(f[2]))) {
                out.println("ERR\tUnknown top-up");
            } else {
                topUp[5] = paid ? "1" : "2";
                out.println("RESULT\t" + f[4] + "\t" + topUp[5] + "\t" + topUp[2] + "\t" + topUp[4]);
            }
        } else if (f[0].equals("STATE") && f.length == 4) {
            for (String id : f[3].split(",")) {
                final String[] topUp = id.matches("\\d+") ? topUps.get(Long.valueOf(id)) : null;
                if (topUp != null && paid && !topUp[5].isEmpty()) {
                    topUp[5] = "1";
                }
                if (!id.isEmpty()) {
                    out.println("STATE\t" + id + "\t" + (topUp == null || topUp[5].isEmpty() || !topUp[1].equals(f[2]) ? "0" : topUp[5]));
                }
            }
            out.println("READY");
        } else {
            out.println("ERR\tUnknown request");
        }
    }

    private void detail(final PrintWriter out, final String token, final String number, final String operator,
            final String amount, final String what) {
        final long code = codes.incrementAndGet();
        topUps.put(code, new String[] { token, sessions.get(token), number, operator, amount, "" });
        out.println("DETAILS\t" + code + "\t" + amount + "\tTop up " + number + " with " + what + ": " + amount);
    }

    private static String[] find(final String[][] table, final String value) {
        for (String[] row : table) {
            if (row[1].equals(value)) {
                return row;
            }
        }
        return null;
    }
}
