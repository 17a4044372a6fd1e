/*
 * Stand-in for the operator's VoIP server: SIP over UDP and RTP on free loopback ports. A registrar
 * with digest authentication over its accounts (addAccount); an INVITE to a registered user is passed
 * to that user's client and the call's requests and responses between the two by Call-ID; an INVITE
 * to any other number is answered by the stand-in itself (100, 180, 200 after answerDelayMillis), whose
 * RTP port echoes every packet back to its sender; BYE, CANCEL and INFO are handled. call / hangUp /
 * cancel let a test ring a registered client from a number of its own. MESSAGE (by content type, as
 * the app's signalling.Messaging writes them): a text to a user, kept for one not registered until it
 * registers; groups (id, name, admin, members) whose every change is told to all members, and their
 * messages; presence told to the users whose subscribed look-up named the sender; the look-up itself,
 * answered with the numbers that have an account. OPTIONS to a number from a registered user is a rate
 * look-up: 200 with the rate per minute of the number's longest prefix in RATES and the whole seconds the
 * user's balance (addAccount's DEFAULT_BALANCE, or setBalance) buys at it; 404 when no prefix matches.
 * Everything received is kept in `received` for tests to read. Requests are dispatched by method to the
 * handlers of addHandler.
 */
package com.elvalio.itelmobiledialer.stubs;

import com.elvalio.itelmobiledialer.signalling.SipMessage;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class VoipServerStub {

    /** Handles a request of one method; from is the sender's address. */
    public interface RequestHandler {
        void onRequest(SipMessage request, InetSocketAddress from);
    }

    private static final String REALM = "voip";

    private final DatagramSocket socket;
    private final DatagramSocket rtp;
    private final String address;
    private final String nonce = SipMessage.newId();
    private final Map<String, String> accounts = new HashMap<>();
    /** The rate per minute by number prefix. */
    private static final Map<String, BigDecimal> RATES = Map.of("1", new BigDecimal("0.02"),
            "44", new BigDecimal("0.05"), "447", new BigDecimal("0.15"), "91", new BigDecimal("0.08"));
    private static final BigDecimal DEFAULT_BALANCE = new BigDecimal("5.00");
    private final Map<String, BigDecimal> balances = new HashMap<>();
    private final Map<String, InetSocketAddress> bindings = new HashMap<>();
    private final Map<String, RequestHandler> handlers = new HashMap<>();
    /** Calls between two clients: Call-ID to {caller, callee}. */
    private final Map<String, InetSocketAddress[]> bridged = new HashMap<>();
    /** Calls the stand-in takes part in itself: Call-ID to the call. */
    private final Map<String, OwnCall> ownCalls = new HashMap<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    private final AtomicInteger echoed = new AtomicInteger();
    /** Every SIP message received, in order. */
    public final List<SipMessage> received = Collections.synchronizedList(new ArrayList<>());
    /** Messages kept for users not registered, sent when they register. */
    private final Map<String, List<SipMessage>> stored = new HashMap<>();
    private final Map<String, Group> groups = new HashMap<>();
    /** The state and note each user announced. */
    private final Map<String, String[]> presence = new HashMap<>();
    /** For each user, the users whose subscribed look-up named it. */
    private final Map<String, Set<String>> watchers = new HashMap<>();
    /** How long the stand-in rings before it answers a call itself. */
    public volatile long answerDelayMillis = 300;

    private static final class OwnCall {
        SipMessage invite;
        InetSocketAddress peer;
        String tag;
        boolean answered;
        ScheduledFuture<?> answer;
    }

    private static final class Group {
        String id;
        String name;
        String admin;
        final Set<String> members = new LinkedHashSet<>();
    }

    public VoipServerStub() throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        socket = new DatagramSocket(0, loopback);
        rtp = new DatagramSocket(0, loopback);
        address = loopback.getHostAddress();
        addHandler("REGISTER", this::register);
        addHandler("INVITE", this::invite);
        addHandler("MESSAGE", this::message);
        addHandler("OPTIONS", this::rate);
        for (String method : new String[] {"ACK", "BYE", "CANCEL", "INFO"}) {
            addHandler(method, this::inDialog);
        }
        thread(this::receiveSip);
        thread(this::echo);
    }

    public int port() {
        return socket.getLocalPort();
    }

    public synchronized void addAccount(String user, String password) {
        accounts.put(user, password);
        balances.put(user, DEFAULT_BALANCE);
    }

    public synchronized void setBalance(String user, String amount) {
        balances.put(user, new BigDecimal(amount));
    }

    public synchronized void addHandler(String method, RequestHandler handler) {
        handlers.put(method, handler);
    }

    public synchronized InetSocketAddress binding(String user) {
        return bindings.get(user);
    }

    /** The messages received whose method (a response's CSeq method) is the one given. */
    public List<SipMessage> received(String method) {
        List<SipMessage> list = new ArrayList<>();
        synchronized (received) {
            for (SipMessage m : received) {
                if (m.method().equals(method)) {
                    list.add(m);
                }
            }
        }
        return list;
    }

    /** RTP packets echoed so far. */
    public int echoedPackets() {
        return echoed.get();
    }

    public void send(SipMessage message, InetSocketAddress to) {
        byte[] data = message.toString().getBytes(StandardCharsets.UTF_8);
        try {
            socket.send(new DatagramPacket(data, data.length, to));
        } catch (IOException e) {
            // the client is gone
        }
    }

    public void close() {
        socket.close();
        rtp.close();
        timer.shutdownNow();
    }

    private static void thread(Runnable r) {
        Thread t = new Thread(r, "voip-server-stub");
        t.setDaemon(true);
        t.start();
    }

    private void receiveSip() {
        byte[] buffer = new byte[65536];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                continue;
            }
            SipMessage m = SipMessage.parse(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
            received.add(m);
            InetSocketAddress from = (InetSocketAddress) packet.getSocketAddress();
            synchronized (this) {
                if (m.isRequest()) {
                    RequestHandler handler = handlers.get(m.method());
                    if (handler != null) {
                        handler.onRequest(m, from);
                    } else {
                        send(SipMessage.response(m, 405, "Method Not Allowed", SipMessage.newId()), from);
                    }
                } else if (bridged.containsKey(m.callId())) {
                    send(m, other(m.callId(), from));
                    if (m.method().equals("BYE")) {
                        bridged.remove(m.callId());
                    }
                } else if (ownCalls.containsKey(m.callId())) {
                    ownResponse(m, from);
                }
            }
        }
    }

    private void echo() {
        byte[] buffer = new byte[2048];
        while (!rtp.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                rtp.receive(packet);
                rtp.send(packet);
                echoed.incrementAndGet();
            } catch (IOException e) {
                // closed, or the client's port is gone
            }
        }
    }

    private void register(SipMessage request, InetSocketAddress from) {
        String user = request.user("To");
        String response = request.param("Authorization", "response");
        if (response == null) {
            send(SipMessage.response(request, 401, "Unauthorized", SipMessage.newId())
                    .add("WWW-Authenticate", "Digest realm=\"" + REALM + "\", nonce=\"" + nonce + "\", algorithm=MD5"), from);
            return;
        }
        String password = accounts.get(user);
        String uri = request.param("Authorization", "uri");
        if (password == null || !response.equals(md5(md5(user + ":" + REALM + ":" + password) + ":" + nonce + ":"
                + md5("REGISTER:" + uri)))) {
            send(SipMessage.response(request, 403, "Forbidden", SipMessage.newId()), from);
            return;
        }
        String expires = request.header("Expires");
        if ("0".equals(expires)) {
            bindings.remove(user);
        } else {
            bindings.put(user, from);
        }
        send(SipMessage.response(request, 200, "OK", SipMessage.newId()).add("Expires", expires == null ? "300" : expires)
                .add("Contact", request.header("Contact")), from);
        List<SipMessage> waiting = bindings.containsKey(user) ? stored.remove(user) : null;
        if (waiting != null) {
            for (SipMessage m : waiting) {
                send(m, from);
            }
        }
    }

    private void invite(SipMessage request, InetSocketAddress from) {
        if (!bindings.containsValue(from)) {
            send(SipMessage.response(request, 403, "Forbidden", SipMessage.newId()), from);
            return;
        }
        String uri = request.firstLine.split(" ")[1];
        String callee = uri.substring(4, uri.indexOf('@'));
        InetSocketAddress target = bindings.get(callee);
        if (target != null) {
            bridged.put(request.callId(), new InetSocketAddress[] {from, target});
            send(request, target);
            return;
        }
        OwnCall call = new OwnCall();
        call.invite = request;
        call.peer = from;
        call.tag = SipMessage.newId();
        ownCalls.put(request.callId(), call);
        send(SipMessage.response(request, 100, "Trying", null), from);
        send(SipMessage.response(request, 180, "Ringing", call.tag), from);
        call.answer = timer.schedule(() -> {
            synchronized (this) {
                call.answered = true;
                send(SipMessage.response(request, 200, "OK", call.tag).add("Contact", "<sip:" + callee + "@" + address
                        + ":" + port() + ">").body("application/sdp", SipMessage.sdp(address, rtp.getLocalPort())), from);
            }
        }, answerDelayMillis, TimeUnit.MILLISECONDS);
    }

    /** ACK, BYE, CANCEL and INFO: passed to the other client of a bridged call, or answered here. */
    private void inDialog(SipMessage request, InetSocketAddress from) {
        String method = request.method();
        if (bridged.containsKey(request.callId())) {
            send(request, other(request.callId(), from));
            return;
        }
        OwnCall call = ownCalls.get(request.callId());
        if (method.equals("ACK")) {
            return;
        }
        send(SipMessage.response(request, call == null ? 481 : 200, call == null ? "Call Does Not Exist" : "OK",
                call == null ? null : call.tag), from);
        if (call != null && method.equals("CANCEL") && !call.answered) {
            call.answer.cancel(false);
            send(SipMessage.response(call.invite, 487, "Request Terminated", call.tag), from);
            ownCalls.remove(request.callId());
        } else if (call != null && method.equals("BYE")) {
            ownCalls.remove(request.callId());
        }
    }

    private InetSocketAddress other(String callId, InetSocketAddress from) {
        InetSocketAddress[] parties = bridged.get(callId);
        return parties[0].equals(from) ? parties[1] : parties[0];
    }

    /** Rings a registered user from the number given; returns the call's Call-ID. */
    public synchronized String call(String fromNumber, String user) {
        OwnCall call = new OwnCall();
        call.peer = bindings.get(user);
        call.tag = SipMessage.newId();
        String callId = SipMessage.newId();
        call.invite = request("INVITE", user, "<sip:" + fromNumber + "@" + address + ">;tag=" + call.tag,
                "<sip:" + user + "@" + address + ">", callId, 1)
                .body("application/sdp", SipMessage.sdp(address, rtp.getLocalPort()));
        ownCalls.put(callId, call);
        send(call.invite, call.peer);
        return callId;
    }

    /** Ends a call the stand-in rang: BYE once answered. */
    public synchronized void hangUp(String callId) {
        OwnCall call = ownCalls.remove(callId);
        send(request("BYE", call.invite.user("To"), call.invite.header("From"), call.invite.header("To"), callId, 2),
                call.peer);
    }

    /** Withdraws a call the stand-in rang before it is answered: CANCEL. */
    public synchronized void cancel(String callId) {
        OwnCall call = ownCalls.get(callId);
        SipMessage cancel = SipMessage.request("CANCEL", call.invite.firstLine.split(" ")[1]);
        for (String name : new String[] {"Via", "From", "To", "Call-ID"}) {
            cancel.add(name, call.invite.header(name));
        }
        send(cancel.add("CSeq", "1 CANCEL"), call.peer);
    }

    private void ownResponse(SipMessage response, InetSocketAddress from) {
        OwnCall call = ownCalls.get(response.callId());
        if (!response.method().equals("INVITE") || response.code() < 200) {
            return;
        }
        send(request("ACK", response.user("To"), response.header("From"), response.header("To"), response.callId(), 1), from);
        if (response.code() < 300) {
            call.answered = true;
            call.invite.set("To", response.header("To"));
        } else {
            ownCalls.remove(response.callId());
        }
    }

    private SipMessage request(String method, String user, String from, String to, String callId, int cseq) {
        return SipMessage.request(method, "sip:" + user + "@" + address)
                .add("Via", "SIP/2.0/UDP " + address + ":" + port() + ";branch=z9hG4bK" + SipMessage.newId())
                .add("From", from).add("To", to).add("Call-ID", callId).add("CSeq", cseq + " " + method)
                .add("Contact", "<sip:" + address + ":" + port() + ">");
    }

    private void message(SipMessage request, InetSocketAddress from) {
        String sender = null;
        for (Map.Entry<String, InetSocketAddress> binding : bindings.entrySet()) {
            if (binding.getValue().equals(from)) {
                sender = binding.getKey();
            }
        }
        String type = String.valueOf(request.header("Content-Type"));
        String[] lines = request.body.split("\n", -1);
        String to = request.firstLine.split(" ")[1];
        to = to.substring(4, to.indexOf('@'));
        Group group = type.equals("application/x-group") && lines[0].equals("create") ? new Group()
                : groups.get(type.equals("application/x-group") ? lines[1] : lines[0]);
        SipMessage answer = SipMessage.response(request, 200, "OK", SipMessage.newId());
        if (sender == null || type.startsWith("application/x-group") && (group == null
                || group.id != null && !group.members.contains(sender))) {
            answer = SipMessage.response(request, 403, "Forbidden", SipMessage.newId());
        } else if (type.equals("application/x-group-message")) {
            for (String member : group.members) {
                if (!member.equals(sender)) {
                    deliver(member, sender, type, request.body);
                }
            }
        } else if (type.equals("application/x-group")) {
            Set<String> told = new HashSet<>(group.members);
            List<String> named = new ArrayList<>();
            for (String member : lines[2].split(";")) {
                if (!member.isEmpty()) {
                    named.add(member);
                }
            }
            if (lines[0].equals("create")) {
                group.id = "g" + (groups.size() + 1);
                group.name = lines[1];
                group.admin = sender;
                group.members.add(sender);
                group.members.addAll(named);
                groups.put(group.id, group);
            } else if (lines[0].equals("rename")) {
                group.name = lines[2];
            } else if (lines[0].equals("add")) {
                group.members.addAll(named);
            } else {
                group.members.removeAll(named);
            }
            told.addAll(group.members);
            told.remove(sender);
            String state = group.id + "\n" + group.name + "\n" + group.admin + "\n" + String.join(";", group.members);
            for (String user : told) {
                deliver(user, sender, type, state);
            }
            answer.body(type, state);
        } else if (type.equals("application/x-presence")) {
            presence.put(sender, new String[] {lines[0], lines[1]});
            for (String watcher : watchers.getOrDefault(sender, Collections.emptySet())) {
                if (bindings.containsKey(watcher)) {
                    deliver(watcher, sender, type, request.body);
                }
            }
        } else if (type.equals("application/x-subscribed")) {
            StringBuilder users = new StringBuilder();
            for (String number : lines) {
                if (accounts.containsKey(number) && !number.equals(sender)) {
                    watchers.computeIfAbsent(number, k -> new HashSet<>()).add(sender);
                    String[] p = presence.getOrDefault(number, new String[] {bindings.containsKey(number) ? "1" : "4", ""});
                    users.append(number).append(';').append(p[0]).append(';').append(p[1]).append('\n');
                }
            }
            answer.body(type, users.toString());
        } else if (accounts.containsKey(to)) {
            deliver(to, sender, type, request.body);
        } else {
            answer = SipMessage.response(request, 404, "Not Found", SipMessage.newId());
        }
        send(answer, from);
    }

    private void rate(SipMessage request, InetSocketAddress from) {
        String user = request.user("From");
        String uri = request.firstLine.split(" ")[1];
        String number = uri.substring(4, uri.indexOf('@'));
        String prefix = null;
        for (String p : RATES.keySet()) {
            if (number.startsWith(p) && (prefix == null || p.length() > prefix.length())) {
                prefix = p;
            }
        }
        if (!from.equals(bindings.get(user))) {
            send(SipMessage.response(request, 403, "Forbidden", SipMessage.newId()), from);
        } else if (prefix == null) {
            send(SipMessage.response(request, 404, "Not Found", SipMessage.newId()), from);
        } else {
            BigDecimal rate = RATES.get(prefix);
            BigDecimal seconds = balances.get(user).multiply(BigDecimal.valueOf(60)).divide(rate, 0, RoundingMode.DOWN);
            send(SipMessage.response(request, 200, "OK", SipMessage.newId())
                    .body("text/plain", rate.toPlainString() + "\n" + seconds.toPlainString()), from);
        }
    }

    /** A MESSAGE from the sender to the user, kept until the user registers when it is not. */
    private void deliver(String user, String sender, String type, String body) {
        SipMessage m = request("MESSAGE", user, "<sip:" + sender + "@" + address + ">;tag=" + SipMessage.newId(),
                "<sip:" + user + "@" + address + ">", SipMessage.newId(), 1).body(type, body);
        if (bindings.containsKey(user)) {
            send(m, bindings.get(user));
        } else {
            stored.computeIfAbsent(user, k -> new ArrayList<>()).add(m);
        }
    }

    private static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1,
                    MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
