package com.elvalio.itelmobiledialer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The app's one SQLite database: call log, messages, groups, subscribed contacts and top-up log.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "mobiledialer.db";
	private static final int DATABASE_VERSION = 1;

	public static final String TABLE_CALLLOG = "calllog";
	public static final String TABLE_MESSAGES = "messages";
	public static final String TABLE_GROUPS = "groups";
	public static final String TABLE_SUBSCRIBED = "subscribed";
	public static final String TABLE_TOPUPLOG = "topuplog";

	private static DatabaseHelper instance;

	private final Context context;

	/** One helper per application; a new application (as each test has) gets a new one. */
	public static synchronized DatabaseHelper getInstance(final Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new DatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	private DatabaseHelper(final Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_CALLLOG + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, "
				+ "duration TEXT, type INTEGER, date INTEGER)");
		db.execSQL("CREATE TABLE " + TABLE_MESSAGES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, "
				+ "messagecontent TEXT, messagetype INTEGER, date INTEGER, groupid TEXT, readstatus INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE " + TABLE_GROUPS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, groupid TEXT UNIQUE, "
				+ "name TEXT, members TEXT, admin INTEGER DEFAULT 0, send INTEGER DEFAULT 1)");
		db.execSQL("CREATE TABLE " + TABLE_SUBSCRIBED + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT UNIQUE, "
				+ "name TEXT, presencestate INTEGER DEFAULT 4, presencenote TEXT)");
		db.execSQL("CREATE TABLE " + TABLE_TOPUPLOG + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, "
				+ "amount TEXT, status INTEGER, date INTEGER)");
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
	}

	// ---- call log ----

	/** Watched by the call-log cursors; every change to the call log is announced under it. */
	private static final Uri CALLLOG_URI = Uri.parse("content://com.elvalio.itelmobiledialer/calllog");

	/** Records a call: duration in whole seconds, type 0 out, 1 in, 2 missed, 3 out through the access number. */
	public void addCallLog(final String number, final long duration, final int type, final long date) {
		final ContentValues values = new ContentValues();
		values.put("number", number);
		values.put("duration", String.valueOf(duration));
		values.put("type", type);
		values.put("date", date);
		getWritableDatabase().insert(TABLE_CALLLOG, null, values);
		context.getContentResolver().notifyChange(CALLLOG_URI, null);
	}

	/** The newest count calls whose type lies between minType and maxType, newest first. */
	public Cursor getCallLogs(final int minType, final int maxType, final int count) {
		final Cursor cursor = getReadableDatabase().query(TABLE_CALLLOG, null, "type BETWEEN ? AND ?",
				new String[] { String.valueOf(minType), String.valueOf(maxType) }, null, null, "date DESC",
				String.valueOf(count));
		cursor.setNotificationUri(context.getContentResolver(), CALLLOG_URI);
		return cursor;
	}

	/** Deletes the calls whose ids are joined by commas, e.g. "3,7,12". */
	public void deleteCallLogs(final String ids) {
		final String[] args = ids.split(",");
		getWritableDatabase().delete(TABLE_CALLLOG, "_id IN " + inPlaceholders(args.length), args);
		context.getContentResolver().notifyChange(CALLLOG_URI, null);
	}

	public void deleteAllCallLogs() {
		getWritableDatabase().delete(TABLE_CALLLOG, null, null);
		context.getContentResolver().notifyChange(CALLLOG_URI, null);
	}

	// ---- messages ----

	/** The number's digits only; null stays null. */
	public String normalizeNumber(final String number) {
		return number == null ? null : number.replaceAll("\\D", "");
	}

	private int queryInt(final String sql, final String... args) {
		final String value = queryString(sql, args);
		return value == null ? 0 : Integer.parseInt(value);
	}

	/** The first column of the first row, null when there is none. */
	private String queryString(final String sql, final String... args) {
		final Cursor c = getReadableDatabase().rawQuery(sql, args);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * One row per conversation (a number outside groups, or a group) with its newest message, newest
	 * first; the query, when set, matches the number or the group's name.
	 */
	public Cursor getConversations(final String query, final int limit) {
		final String like = "%" + (query == null ? "" : query) + "%";
		return getReadableDatabase().rawQuery("SELECT _id, number, messagecontent, messagetype, MAX(date) AS date, groupid FROM "
				+ TABLE_MESSAGES + " WHERE number LIKE ? OR groupid IN (SELECT groupid FROM " + TABLE_GROUPS
				+ " WHERE name LIKE ?) GROUP BY IFNULL(groupid, 'n' || number) ORDER BY date DESC LIMIT ?",
				new String[] { like, like, String.valueOf(limit) });
	}

	private static String inPlaceholders(final int n) {
		final StringBuilder sb = new StringBuilder("(?");
		for (int i = 1; i < n; i++) {
			sb.append(",?");
		}
		return sb.append(")").toString();
	}

	/** The newest messages of the number (or of the group when groupId is set), oldest first. */
	public Cursor getMessages(final String number, final String groupId, final int limit) {
		final String where = groupId == null ? "groupid IS NULL AND number = ?" : "groupid = ?";
		return getReadableDatabase().rawQuery("SELECT * FROM (SELECT * FROM " + TABLE_MESSAGES + " WHERE " + where
				+ " ORDER BY date DESC, _id DESC LIMIT ?) ORDER BY date, _id",
				new String[] { groupId == null ? number : groupId, String.valueOf(limit) });
	}

	public void markMessagesRead(final String number, final String groupId) {
		final ContentValues values = new ContentValues();
		values.put("readstatus", 1);
		if (groupId == null) {
			getWritableDatabase().update(TABLE_MESSAGES, values, "groupid IS NULL AND number = ?", new String[] { number });
		} else {
			getWritableDatabase().update(TABLE_MESSAGES, values, "groupid = ?", new String[] { groupId });
		}
	}

	public int getUnreadMessageCount(final String number) {
		return queryInt("SELECT COUNT(*) FROM " + TABLE_MESSAGES
				+ " WHERE groupid IS NULL AND number = ? AND messagetype = 1 AND readstatus = 0", number);
	}

	public int getUnreadGroupMessageCount(final String groupId) {
		return queryInt("SELECT COUNT(*) FROM " + TABLE_MESSAGES
				+ " WHERE groupid = ? AND messagetype = 2 AND readstatus = 0", groupId);
	}

	public void deleteMessage(final long id) {
		getWritableDatabase().delete(TABLE_MESSAGES, "_id = ?", new String[] { String.valueOf(id) });
	}

	public void deleteAllMessages() {
		getWritableDatabase().delete(TABLE_MESSAGES, "groupid IS NULL", null);
	}

	/** Deletes the conversations of the numbers, given as "111,222". */
	public void deleteMessagesByNumbers(final String numbers) {
		if (numbers.length() > 0) {
			final String[] list = numbers.split(",");
			getWritableDatabase().delete(TABLE_MESSAGES, "groupid IS NULL AND number IN " + inPlaceholders(list.length), list);
		}
	}

	// ---- groups ----

	public void deleteAllGroupMessages() {
		getWritableDatabase().delete(TABLE_MESSAGES, "groupid IS NOT NULL", null);
	}

	/** Deletes the messages of the groups, given as "g1,g2". */
	public void deleteGroupMessages(final String groupIds) {
		if (groupIds.length() > 0) {
			final String[] list = groupIds.split(",");
			getWritableDatabase().delete(TABLE_MESSAGES, "groupid IN " + inPlaceholders(list.length), list);
		}
	}

	private String groupValue(final String groupId, final String column) {
		return queryString("SELECT " + column + " FROM " + TABLE_GROUPS + " WHERE groupid = ?", groupId);
	}

	public String getGroupName(final String groupId) {
		return groupValue(groupId, "name");
	}

	/** The group's members, stored joined by ";". */
	public String[] getGroupMembers(final String groupId) {
		final String members = groupValue(groupId, "members");
		return members == null || members.length() == 0 ? new String[0] : members.split(";");
	}

	public int getGroupAdminFlag(final String groupId) {
		return queryInt("SELECT admin FROM " + TABLE_GROUPS + " WHERE groupid = ?", groupId);
	}

	public int getGroupSendFlag(final String groupId) {
		return queryInt("SELECT send FROM " + TABLE_GROUPS + " WHERE groupid = ?", groupId);
	}

	// ---- subscribed contacts and presence ----

	/** The number's presence state (1 online, 2 busy, 3 away, 4 offline), 0 when it is not subscribed. */
	public int getPresenceStatus(final String number) {
		return number == null ? 0 : queryInt("SELECT presencestate FROM " + TABLE_SUBSCRIBED + " WHERE number = ?", number);
	}

	/** The same look-up as getPresenceStatus. */
	public int getOnlineStatus(final String number) {
		return getPresenceStatus(number);
	}

	public String getPresenceNote(final String number) {
		return queryString("SELECT presencenote FROM " + TABLE_SUBSCRIBED + " WHERE number = ?", number);
	}

	/** The subscribed contacts by name, all of them or only the given numbers. */
	public Cursor getSubscribedCursor(final String[] numbers) {
		return getReadableDatabase().query(TABLE_SUBSCRIBED, null, numbers == null ? null : "number IN " + inPlaceholders(numbers.length),
				numbers, null, null, "name COLLATE NOCASE");
	}

	// ---- top-up log ----

	/** The top-up log, ordered by the given sort order. */
	public Cursor getTopUpLog(final String sortOrder) {
		return getReadableDatabase().query(TABLE_TOPUPLOG, null, null, null, null, null, sortOrder);
	}

	/** Records a top-up under the service's code as its id; a code seen again replaces its row. */
	public void addTopUp(final long id, final String number, final String amount, final int status, final long date) {
		final ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("number", number);
		values.put("amount", amount);
		values.put("status", status);
		values.put("date", date);
		getWritableDatabase().insertWithOnConflict(TABLE_TOPUPLOG, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void setTopUpStatus(final long id, final int status) {
		final ContentValues values = new ContentValues();
		values.put("status", status);
		getWritableDatabase().update(TABLE_TOPUPLOG, values, "_id = ?", new String[] { String.valueOf(id) });
	}

	// ---- engine: messages, groups, presence ----

	/** Writes a message: type 0 out, 1 in, 2 in a group; groupId null outside groups; readStatus 1 read. */
	public long insertMessage(final String number, final String text, final int type, final long date,
			final String groupId, final int readStatus) {
		final ContentValues values = new ContentValues();
		values.put("number", number);
		values.put("messagecontent", text);
		values.put("messagetype", type);
		values.put("date", date);
		values.put("groupid", groupId);
		values.put("readstatus", readStatus);
		return getWritableDatabase().insert(TABLE_MESSAGES, null, values);
	}

	/** Writes a group's state as the server tells it: members joined by ";", whether this user is its admin and may send. */
	public void saveGroup(final String groupId, final String name, final String members, final boolean admin,
			final boolean send) {
		final ContentValues values = new ContentValues();
		values.put("groupid", groupId);
		values.put("name", name);
		values.put("members", members);
		values.put("admin", admin ? 1 : 0);
		values.put("send", send ? 1 : 0);
		getWritableDatabase().insertWithOnConflict(TABLE_GROUPS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Replaces the subscribed contacts by the rows {number, name, presence state, presence note}. */
	public void setSubscribed(final java.util.List<String[]> rows) {
		final SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete(TABLE_SUBSCRIBED, null, null);
			for (final String[] row : rows) {
				final ContentValues values = new ContentValues();
				values.put("number", row[0]);
				values.put("name", row[1]);
				values.put("presencestate", Integer.parseInt(row[2]));
				values.put("presencenote", row[3]);
				db.insert(TABLE_SUBSCRIBED, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** The subscribed contact's presence state (1 online, 2 busy, 3 away, 4 offline) and note. */
	public void setPresence(final String number, final int state, final String note) {
		final ContentValues values = new ContentValues();
		values.put("presencestate", state);
		values.put("presencenote", note);
		getWritableDatabase().update(TABLE_SUBSCRIBED, values, "number = ?", new String[] { number });
	}
}
