package com.elvalio.itelmobiledialer.signalling;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.elvalio.itelmobiledialer.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Chat, groups, presence and the subscribed contacts over SIP MESSAGE, one content type per kind:
 * text/plain (a message to a number), TYPE_GROUP_MESSAGE (body: group id, text), TYPE_GROUP (to the
 * server: create, name, members / rename, id, name / add or remove, id, members; from it: the group's id,
 * name, admin and members, joined by ";"), TYPE_PRESENCE (state, note) and TYPE_SUBSCRIBED (the phone's numbers; the answer:
 * number;state;note of those that use the service). Bodies are lines. What arrives is stored and
 * com.elvalio.itelmobiledialer.messageintent tells the chat screens.
 */
final class Messaging implements SIPProvider.CommandHandler, SIPProvider.SipHandler {

	static final String TYPE_GROUP_MESSAGE = "application/x-group-message";
	static final String TYPE_GROUP = "application/x-group";
	static final String TYPE_PRESENCE = "application/x-presence";
	static final String TYPE_SUBSCRIBED = "application/x-subscribed";

	private static final int TYPE_OUT = 0;
	private static final int TYPE_IN = 1;
	private static final int TYPE_IN_GROUP = 2;

	private final SIPProvider sip;
	/** The Call-ID of the pending creategroup, whose answer names the chat's new group. */
	private String createCallId;
	/** The phone's contact numbers (digits) and names, as last asked. */
	private final Map<String, String> contacts = new HashMap<String, String>();

	Messaging(final SIPProvider sip) {
		this.sip = sip;
	}

	private DatabaseHelper db() {
		return DatabaseHelper.getInstance(sip.context);
	}

	@Override
	public void onCommand(final Intent intent, final String key) {
		final String[] args = intent.getStringArrayExtra(key);
		final long now = System.currentTimeMillis();
		if (key.equals("outgoingmessage")) {
			db().insertMessage(args[0], args[1], TYPE_OUT, now, null, 1);
			send(args[0], "text/plain", args[1]);
		} else if (key.equals("outgoinggroupmessage")) {
			db().insertMessage(sip.username, args[1], TYPE_OUT, now, args[0], 1);
			send(sip.username, TYPE_GROUP_MESSAGE, args[0] + "\n" + args[1]);
		} else if (key.equals("creategroup")) {
			createCallId = send(sip.username, TYPE_GROUP, "create\n" + args[1] + "\n" + args[0]);
		} else if (key.equals("changestatus")) {
			final SharedPreferences prefs = sip.context.getSharedPreferences(SIPProvider.PREFS, Context.MODE_PRIVATE);
			final int state = Arrays.asList("available", "busy", "away").indexOf(prefs.getString("presence_status", "")) + 1;
			send(sip.username, TYPE_PRESENCE, (state == 0 ? 4 : state) + "\n" + prefs.getString("presence_note", ""));
		} else {
			final String op = key.equals("changegroupname") ? "rename" : key.equals("addgroupmember") ? "add" : "remove";
			send(sip.username, TYPE_GROUP, op + "\n" + args[0] + "\n" + args[1]);
		}
		if (key.startsWith("outgoing")) {
			changed(null);
		}
	}

	/** Sends a MESSAGE to the user; returns its Call-ID. */
	private String send(final String toUser, final String type, final String body) {
		final String callId = SipMessage.newId();
		sip.send(sip.newRequest("MESSAGE", toUser, sip.address(sip.username) + ";tag=" + SipMessage.newId(),
				sip.address(toUser), callId, 1).body(type, body));
		return callId;
	}

	/** After registering: asks which of the phone's contact numbers use the service. */
	void lookUpSubscribed() {
		contacts.clear();
		final Cursor c = sip.context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME },
				null, null, null);
		if (c == null) {
			return;
		}
		final StringBuilder numbers = new StringBuilder();
		while (c.moveToNext()) {
			final String number = c.getString(0).replaceAll("\\D", "");
			contacts.put(number, c.getString(1));
			numbers.append(number).append('\n');
		}
		c.close();
		send(sip.username, TYPE_SUBSCRIBED, numbers.toString());
	}

	@Override
	public void onSip(final SipMessage message) {
		final String type = message.header("Content-Type");
		final String[] lines = message.body.split("\n", -1);
		if (!message.isRequest()) {
			if (message.code() == 200 && TYPE_SUBSCRIBED.equals(type)) {
				final List<String[]> rows = new ArrayList<String[]>();
				for (final String line : lines) {
					if (line.length() > 0) {
						final String[] row = line.split(";", 3);
						rows.add(new String[] { row[0], contacts.get(row[0]), row[1], row[2] });
					}
				}
				db().setSubscribed(rows);
				changed(null);
			} else if (message.code() == 200 && TYPE_GROUP.equals(type)) {
				group(lines, message.callId().equals(createCallId));
			}
			return;
		}
		sip.send(SipMessage.response(message, 200, "OK", SipMessage.newId()));
		final String from = message.user("From");
		if (TYPE_GROUP_MESSAGE.equals(type)) {
			db().insertMessage(from, lines[1], TYPE_IN_GROUP, System.currentTimeMillis(), lines[0], 0);
			changed(null);
		} else if (TYPE_GROUP.equals(type)) {
			group(lines, false);
		} else if (TYPE_PRESENCE.equals(type)) {
			db().setPresence(from, Integer.parseInt(lines[0]), lines[1]);
			changed(null);
		} else {
			db().insertMessage(from, message.body, TYPE_IN, System.currentTimeMillis(), null, 0);
			changed(null);
		}
	}

	/** Stores a group's state (id, name, admin, members); created names it to the chat that asked. */
	private void group(final String[] lines, final boolean created) {
		final List<String> members = new ArrayList<String>(Arrays.asList(lines[3].split(";")));
		final boolean member = members.remove(sip.username);
		db().saveGroup(lines[0], lines[1], TextUtils.join(";", members), lines[2].equals(sip.username),
				member);
		changed(created ? lines[0] : null);
	}

	/** Tells the chat screens to reload; groupId names a group just created. */
	private void changed(final String groupId) {
		final Intent intent = new Intent("com.elvalio.itelmobiledialer.messageintent");
		if (groupId != null) {
			intent.putExtra("groupid", groupId);
		}
		LocalBroadcastManager.getInstance(sip.context).sendBroadcast(intent);
	}
}
