package com.elvalio.itelmobiledialer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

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

}
