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
		final StringBuilder marks = new StringBuilder("?");
		for (int i = 1; i < args.length; i++) {
			marks.append(",?");
		}
		getWritableDatabase().delete(TABLE_CALLLOG, "_id IN (" + marks + ")", args);
		context.getContentResolver().notifyChange(CALLLOG_URI, null);
	}

	public void deleteAllCallLogs() {
		getWritableDatabase().delete(TABLE_CALLLOG, null, null);
		context.getContentResolver().notifyChange(CALLLOG_URI, null);
	}

	// ---- messages ----

	// ---- groups ----

	// ---- subscribed contacts and presence ----

	/** The subscribed contacts (_id, number, name, presencestate, presencenote) by name. */
	public Cursor getSubscribedContacts() {
		return getReadableDatabase().query(TABLE_SUBSCRIBED, null, null, null, null, null, "name");
	}

	/** Stores a subscribed contact, or replaces the one with the same number. */
	public void saveSubscribedContact(final String number, final String name, final int presenceState,
			final String presenceNote) {
		final ContentValues values = new ContentValues();
		values.put("number", number);
		values.put("name", name);
		values.put("presencestate", presenceState);
		values.put("presencenote", presenceNote);
		getWritableDatabase().insertWithOnConflict(TABLE_SUBSCRIBED, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	// ---- top-up log ----

	/** The top-up log, ordered by the given sort order. */
	public android.database.Cursor getTopUpLog(final String sortOrder) {
		return getReadableDatabase().query(TABLE_TOPUPLOG, null, null, null, null, null, sortOrder);
	}

	/** Records a top-up under the service's code as its id; a code seen again replaces its row. */
	public void addTopUp(final long id, final String number, final String amount, final int status, final long date) {
		final android.content.ContentValues values = new android.content.ContentValues();
		values.put("_id", id);
		values.put("number", number);
		values.put("amount", amount);
		values.put("status", status);
		values.put("date", date);
		getWritableDatabase().insertWithOnConflict(TABLE_TOPUPLOG, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void setTopUpStatus(final long id, final int status) {
		final android.content.ContentValues values = new android.content.ContentValues();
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
