/*
 * End-to-end messaging tests against VoipServerStub listening on 127.0.0.1. setUp adds accounts
 * 1001 to 1003 and stores preferences that make the app register as 1001. The Client inner class
 * registers a second user over UDP, answers every request it receives and keeps all of it. Tests
 * drive the app through RootActivity, chat screens and command broadcasts on the dialer action,
 * then check the result in three places: the messages, groups and subscribed tables, what the
 * screens show, and what the Client received. Broadcasts on the message action are collected in
 * toChat. tearDown stops the SIPProvider singleton and closes the server, so each test registers
 * afresh.
 */
package com.elvalio.itelmobiledialer.signalling;

import static com.elvalio.itelmobiledialer.TestLooper.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.DatabaseHelper;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.ims.SendMessageActivity;
import com.elvalio.itelmobiledialer.stubs.ContactsProviderStub;
import com.elvalio.itelmobiledialer.stubs.PictureServerStub;
import com.elvalio.itelmobiledialer.stubs.VoipServerStub;
import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

import java.io.File;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedLooper;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * With the paused looper, main-thread tasks run only when the test calls idle, so each check
     * first lets pending work run.
     */
    private final ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
    private final List<Intent> toChat = new CopyOnWriteArrayList<>();
    private final BroadcastReceiver chat = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            toChat.add(intent);
        }
    };
    private VoipServerStub server;

    /** A second SIP client of the test's own: registers, answers the MESSAGEs it gets and keeps them. */
    private final class Client {
        /**
         * A connected socket sends without an address and receives only from the server.
         */
        final DatagramSocket socket = new DatagramSocket();
        final String user;
        final List<SipMessage> got = new CopyOnWriteArrayList<>();

        Client(String user) throws Exception {
            this.user = user;
            socket.connect(new InetSocketAddress("127.0.0.1", server.port()));
            // The first REGISTER is answered with a challenge. Its nonce goes into the digest
            // response of a second REGISTER, which must get 200.
            SipMessage register = request("REGISTER", user, "").add("Expires", "300");
            send(register);
            String nonce = receive().param("WWW-Authenticate", "nonce");
            // Digest without qop: md5(md5(user:realm:password):nonce:md5(method:uri)). For 1002
            // the inner hash is md5("1002:voip:secret"), matching the password given to
            // addAccount.
            send(register.add("Authorization", "Digest uri=\"sip:127.0.0.1\", response=\""
                    + md5(md5(user + ":voip:secret") + ":" + nonce + ":" + md5("REGISTER:sip:127.0.0.1")) + "\""));
            assertEquals(200, receive().code());
            // The reader runs until the socket closes; receive then throws and the thread returns,
            // which is why each test closes the client's socket at its end.
            new Thread(() -> {
                while (!socket.isClosed()) {
                    try {
                        SipMessage m = receive();
                        got.add(m);
                        if (m.isRequest()) {
                            // Every request is answered with 200, so the app's MESSAGE
                            // transactions complete and are not resent.
                            send(SipMessage.response(m, 200, "OK", "c"));
                        }
                    } catch (Exception e) {
                        return;
                    }
                }
            }).start();
        }

        /**
         * Each request gets a fresh Via branch, beginning with the SIP magic cookie, and a fresh
         * Call-ID, so the server treats it as a new transaction.
         */
        SipMessage request(String method, String to, String type) {
            return SipMessage.request(method, "sip:" + to + "@127.0.0.1").add("Via", "SIP/2.0/UDP 127.0.0.1:"
                    + socket.getLocalPort() + ";branch=z9hG4bK" + SipMessage.newId()).add("From", "<sip:" + user
                    + "@127.0.0.1>;tag=c").add("To", "<sip:" + to + "@127.0.0.1>").add("Call-ID", SipMessage.newId())
                    .add("CSeq", "1 " + method).add("Content-Type", type);
        }

        void send(SipMessage m) throws Exception {
            byte[] data = m.toString().getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(data, data.length));
        }

        void message(String to, String type, String body) throws Exception {
            SipMessage m = request("MESSAGE", to, type);
            m.body = body;
            send(m);
        }

        SipMessage receive() throws Exception {
            // 65536 bytes holds any UDP datagram payload, so no message is cut off.
            DatagramPacket p = new DatagramPacket(new byte[65536], 65536);
            socket.receive(p);
            return SipMessage.parse(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8));
        }

        /**
         * Matches requests only, with the exact Content-Type and body; responses and other kinds
         * of message never match.
         */
        boolean got(String type, String body) {
            return got.stream().anyMatch(m -> m.isRequest() && type.equals(m.header("Content-Type")) && m.body.equals(body));
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new VoipServerStub();
        // All accounts share the password "secret". 1003 has an account but never registers here.
        for (String user : new String[] {"1001", "1002", "1003"}) {
            server.addAccount(user, "secret");
        }
        // commit writes synchronously, so the app reads these values when the activity is built.
        app.getSharedPreferences("MobileDialer", 0).edit().putString("sip_server_host", "127.0.0.1")
                .putInt("sip_server_port", server.port()).putString("username", "1001").putString("password", "secret")
                .commit();
        LocalBroadcastManager.getInstance(app).registerReceiver(chat, new IntentFilter("com.elvalio.itelmobiledialer.messageintent"));
    }

    @After
    public void tearDown() {
        SIPProvider.getInstance().stop();
        LocalBroadcastManager.getInstance(app).unregisterReceiver(chat);
        server.close();
    }

    private RootActivity startRegistered() {
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        // Everything after this needs the app's registration with the server to have completed.
        waitFor(() -> SIPProvider.registered);
        return root;
    }


    /**
     * Sends a command the way the app's UI does: the key maps to a String array of arguments.
     * Idling then delivers the local broadcast before the method returns.
     */
    private void command(String key, String... args) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra(key, args));
        main.idle();
    }

    /**
     * Flattens a query: columns joined by "," and each row ended by ";". A NULL column prints as
     * "null", as in "1002,early,1,0,null;".
     */
    private String rows(String sql) {
        try (Cursor c = DatabaseHelper.getInstance(app).getReadableDatabase().rawQuery(sql, null)) {
            StringBuilder rows = new StringBuilder();
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    rows.append(c.getString(i)).append(i + 1 < c.getColumnCount() ? "," : ";");
                }
            }
            return rows.toString();
        }
    }

    private String messages() {
        return rows("SELECT number, messagecontent, messagetype, readstatus, groupid FROM messages ORDER BY _id");
    }

    /** The note in the first row of the contacts tab's Subscribed page, once it shows one. */
    private static String shownNote(FragmentManager pages) {
        // Page 1 of the contacts tab; until it and its first row exist, the result is "" so the
        // waits simply retry.
        ListFragment page = (ListFragment) pages.findFragmentByTag("phonebook:1");
        View row = page == null || page.getView() == null ? null : page.getListView().getChildAt(0);
        return row == null ? "" : ((TextView) row.findViewById(R.id.subscribed_note)).getText().toString();
    }

    private static String md5(String text) throws Exception {
        // BigInteger drops leading zero bytes, so %032x pads back to the 32 hex digits of a full
        // MD5 digest; signum 1 keeps the value positive.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes())));
    }

    /** Another chat covers the shown one and closes. */
    private void coverAndClose(ActivityController<SendMessageActivity> shown) {
        ActivityController<SendMessageActivity> cover = Robolectric.buildActivity(SendMessageActivity.class,
                new Intent(app, SendMessageActivity.class).putExtra("number", "1003"));
        shown.pause();
        cover.setup();
        shown.stop();
        cover.pause();
        shown.restart().resume();
        cover.stop().destroy();
    }

    @Test
    public void messagesReachTheOtherSideAndWaitForARecipientNotRegistered() throws Exception {
        // Bob sends before the app has registered; the server's 200 means it accepted the message
        // and holds it until 1001 registers.
        Client bob = new Client("1002");
        bob.message("1001", "text/plain", "early");
        waitFor(() -> bob.got.stream().anyMatch(m -> m.code() == 200));
        RootActivity root = startRegistered();
        waitFor(() -> messages().equals("1002,early,1,0,null;"));

        // the conversation list shows it unread; its chat lists it and sends the reply
        root.getTabHost().setCurrentTabByTag("messages");
        ListView[] list = new ListView[1];
        waitFor(() -> (list[0] = (ListView) root.getCurrentActivity().findViewById(R.id.ims_history)) != null
                && list[0].getAdapter() != null && list[0].getAdapter().getCount() == 1);
        View row = list[0].getAdapter().getView(0, null, list[0]);
        assertEquals("early", ((TextView) row.findViewById(R.id.pcl_duration)).getText().toString());
        // The conversation row shows the last text and an unread count of 1.
        assertEquals("1", ((TextView) row.findViewById(R.id.notification)).getText().toString());
        // Robolectric records the started intent instead of opening it, so the chat is built from
        // that intent.
        row.findViewById(R.id.pcl_content).performClick();
        ActivityController<SendMessageActivity> shown = Robolectric.buildActivity(SendMessageActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        SendMessageActivity chat = shown.get();
        ListView inChat = (ListView) chat.findViewById(R.id.message_list);
        waitFor(() -> inChat.getAdapter().getCount() == 1);
        ((EditText) chat.findViewById(R.id.message_out)).setText("hi");
        chat.findViewById(R.id.button_send).performClick();
        waitFor(() -> bob.got("text/plain", "hi"));
        bob.message("1001", "text/plain", "hello");
        waitFor(() -> messages().endsWith("1002,hi,0,1,null;1002,hello,1,1,null;")); // read: its chat is open
        waitFor(() -> inChat.getAdapter().getCount() == 3);

        // another chat covers this one and closes: the reply goes to bob again
        coverAndClose(shown);
        ((EditText) chat.findViewById(R.id.message_out)).setText("back");
        chat.findViewById(R.id.button_send).performClick();
        waitFor(() -> bob.got("text/plain", "back"));
        // Ends bob's reader thread.
        bob.socket.close();
    }

    @Test
    public void groupChangesAndMessagesReachEveryMember() throws Exception {
        startRegistered();
        Client bob = new Client("1002");
        // Creates group "Team" with members 1002 and 1003. The app reports the new group's id in a
        // message broadcast carrying "groupid".
        command("creategroup", "1002;1003", "Team");
        waitFor(() -> toChat.stream().anyMatch(i -> i.hasExtra("groupid")));
        String id = toChat.stream().filter(i -> i.hasExtra("groupid")).findFirst().get().getStringExtra("groupid");
        String group = "SELECT name, members, admin, send FROM groups";
        assertEquals("Team,1002;1003,1,1;", rows(group));
        // The group notice body has four lines: the id, the name, "1001" and the full member list
        // including the app's own number.
        waitFor(() -> bob.got("application/x-group", id + "\nTeam\n1001\n1001;1002;1003"));

        command("outgoinggroupmessage", id, "hi all");
        // Group messages travel as the id, a newline, then the text.
        waitFor(() -> bob.got("application/x-group-message", id + "\nhi all"));
        bob.message("1002", "application/x-group-message", id + "\nhello");
        // Both messages are stored under the group id: the app's own with readstatus 1, bob's with
        // 0.
        waitFor(() -> messages().equals("1001,hi all,0,1," + id + ";1002,hello,2,0," + id + ";"));

        // an open chat of the group follows what another member changes, and sends to it again after a chat covered it
        ActivityController<SendMessageActivity> shown = Robolectric.buildActivity(SendMessageActivity.class, new Intent(app,
                SendMessageActivity.class).putExtra("groupid", id).putExtra("selectednumbers", new String[] {"1002", "1003"})).setup();
        SendMessageActivity chat = shown.get();
        coverAndClose(shown);
        ((EditText) chat.findViewById(R.id.message_out)).setText("back");
        chat.findViewById(R.id.button_send).performClick();
        waitFor(() -> bob.got("application/x-group-message", id + "\nback"));
        bob.message("1002", "application/x-group", "add\n" + id + "\n1004");
        // After 1004 is added the group has 1002, 1003 and 1004, so the open chat's header counts
        // 3 participants.
        waitFor(() -> ((TextView) chat.findViewById(R.id.number)).getText().toString().equals("3 participants"));
        bob.message("1002", "application/x-group", "rename\n" + id + "\nCrew");
        bob.message("1002", "application/x-group", "remove\n" + id + "\n1003");
        // The rename and the removal of 1003 leave "Crew" with members 1002 and 1004.
        waitFor(() -> rows(group).equals("Crew,1002;1004,1,1;"));
        assertEquals("Crew", ((TextView) chat.findViewById(R.id.name)).getText().toString());
        // The app removes its own number: the group row's last column turns from 1 to 0, and bob
        // is sent the updated member list.
        command("removegroupmember", id, "1001");
        waitFor(() -> rows(group).equals("Crew,1002;1004,1,0;"));
        waitFor(() -> bob.got("application/x-group", id + "\nCrew\n1001\n1002;1004"));
        bob.socket.close();
    }

    @Test
    public void subscribedHoldsOnlyServiceUsersAndPresenceReachesWatchers() throws Exception {
        ContactsProviderStub contacts = Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
        // "100-2" must still match account 1002 for the subscribed row to read "1002,Bob". Carol's
        // 555 has no account, so she must never appear.
        contacts.addContact("Bob", null, "100-2");
        contacts.addContact("Carol", null, "555");
        contacts.addContact("Dan", null, "1003");
        Client bob = new Client("1002");
        // Sent before the app starts; the body is a state line and a note line, stored as
        // presencestate 2 and the note.
        bob.message("1002", "application/x-presence", "2\nIn a meeting");
        RootActivity root = startRegistered();
        String subscribed = "SELECT number, name, presencestate, presencenote FROM subscribed ORDER BY number";
        // Dan's 1003 has an account but no registration, so it is stored with state 4 and an empty
        // note.
        waitFor(() -> rows(subscribed).equals("1002,Bob,2,In a meeting;1003,Dan,4,;"));
        root.getTabHost().setCurrentTabByTag("contacts"); // the Subscribed page shown follows the presence
        FragmentManager pages = ((FragmentActivity) root.getCurrentActivity()).getSupportFragmentManager();
        waitFor(() -> shownNote(pages).equals("In a meeting"));

        bob.message("1002", "application/x-presence", "3\nLunch");
        waitFor(() -> rows(subscribed).startsWith("1002,Bob,3,Lunch;"));
        waitFor(() -> shownNote(pages).equals("Lunch"));
        // the app's own status reaches a watcher
        bob.message("1002", "application/x-subscribed", "1001\n");
        waitFor(() -> bob.got.stream().anyMatch(m -> "1001;1;\n".equals(m.body)));
        app.getSharedPreferences("MobileDialer", 0).edit().putString("presence_status", "busy")
                .putString("presence_note", "Out").commit();
        // changestatus makes the app read the presence preferences again; the test expects "busy"
        // with note "Out" to go out as "2\nOut".
        command("changestatus");
        waitFor(() -> bob.got("application/x-presence", "2\nOut"));
        bob.socket.close();
    }

    @Test
    public void pictureUploadReachesThePictureServer() throws Exception {
        PictureServerStub pictures = new PictureServerStub();
        pictures.addAccount("1001", "secret");
        // Stored before SIPProvider starts, which takes profilePictureBaseUrl from it.
        app.getSharedPreferences("MobileDialer", 0).edit().putString("profile_picture_url", pictures.baseUrl()).commit();
        SIPProvider.getInstance().start(app);
        String url = SIPProvider.getInstance().profilePictureBaseUrl;
        File picture = File.createTempFile("picture", ".jpg");
        Files.write(picture.toPath(), new byte[] {1, 2, 3});

        // Upload succeeds only with the right password, and the server then holds the bytes.
        // Download returns the same bytes, or null for a user with no picture.
        assertTrue(ProfilePictureClient.upload(url, "1001", "secret", picture));
        assertArrayEquals(new byte[] {1, 2, 3}, pictures.picture("1001"));
        assertArrayEquals(new byte[] {1, 2, 3}, ProfilePictureClient.download(url, "1001"));
        assertFalse(ProfilePictureClient.upload(url, "1001", "wrong", picture));
        assertNull(ProfilePictureClient.download(url, "1002"));
        pictures.close();
    }
}
