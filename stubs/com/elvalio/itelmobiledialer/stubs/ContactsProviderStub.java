/*
 * Stand-in for the phone's contacts provider (com.android.contacts), which Robolectric lacks.
 * Tests and the start register it with Robolectric.setupContentProvider(ContactsProviderStub.class,
 * ContactsContract.AUTHORITY) and fill it with addContact / addEmail. It keeps the contacts in an
 * in-memory SQLite database and answers the uris the app asks: contacts (and filtered by name), one contact, a contact's
 * photo, phone and e-mail data, the phone-number look-up, the (empty) owner profile; and the
 * starred flag's update.
 */
package com.elvalio.itelmobiledialer.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ContactsProviderStub extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // Keeps all contacts in an in-memory SQLite database that starts empty on each create,
        // unlike the phone's provider, whose data persists.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE people (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                + " starred INTEGER DEFAULT 0, photo BLOB)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " kind TEXT, data1 TEXT, data2 INTEGER DEFAULT 2)");
        String photoUri = "CASE WHEN p.photo IS NULL THEN NULL ELSE"
                + " 'content://com.android.contacts/contacts/' || p._id || '/photo' END";
        db.execSQL("CREATE VIEW contacts AS SELECT p._id AS _id, p.display_name AS display_name,"
                + " p.display_name AS display_name_alt, p.starred AS starred, " + photoUri + " AS photo_uri, "
                + photoUri + " AS photo_thumb_uri, p._id AS photo_id, p._id AS lookup,"
                + " CAST((SELECT COUNT(*) > 0 FROM data d WHERE d.contact_id = p._id AND d.kind = 'phone') AS INTEGER)"
                + " AS has_phone_number FROM people p");
        db.execSQL("CREATE VIEW data_view AS SELECT d._id AS _id, d.contact_id AS contact_id, d.kind AS kind,"
                + " d.data1 AS data1, d.data2 AS data2, c.display_name AS display_name, c.starred AS starred,"
                + " c.photo_uri AS photo_uri, c.photo_thumb_uri AS photo_thumb_uri, c.lookup AS lookup"
                + " FROM data d JOIN contacts c ON c._id = d.contact_id");
        return true;
    }

    /** Adds a contact with its phone numbers; photo may be null. Returns its id. */
    public long addContact(String name, byte[] photo, String... numbers) {
        ContentValues person = new ContentValues();
        person.put("display_name", name);
        person.put("photo", photo);
        long id = db.insert("people", null, person);
        for (String number : numbers) {
            addData(id, "phone", number);
        }
        return id;
    }

    /** Adds an e-mail address to a contact. */
    public void addEmail(long contactId, String address) {
        addData(contactId, "email", address);
    }

    private void addData(long contactId, String kind, String value) {
        ContentValues data = new ContentValues();
        data.put("contact_id", contactId);
        data.put("kind", kind);
        data.put("data1", value);
        db.insert("data", null, data);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        String first = path.isEmpty() ? "" : path.get(0);
        if (first.equals("contacts") && path.size() == 3 && path.get(2).equals("photo")) {
            return db.rawQuery("SELECT photo AS data15 FROM people WHERE _id = ? AND photo IS NOT NULL",
                    new String[] { path.get(1) });
        }
        if (first.equals("contacts") && path.size() == 3 && path.get(1).equals("filter")) {
            String[] args = new String[(selectionArgs == null ? 0 : selectionArgs.length) + 1];
            // Matches the text anywhere in the display name, whereas the Android filter uri
            // matches the start of a name or of one of its words.
            args[0] = "%" + path.get(2) + "%";
            if (selectionArgs != null) {
                System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
            }
            return where("contacts", projection, "display_name LIKE ?", selection, args, sortOrder);
        }
        if (first.equals("contacts") && path.size() == 2) {
            return where("contacts", projection, "_id = " + Long.parseLong(path.get(1)), selection, selectionArgs,
                    sortOrder);
        }
        if (first.equals("contacts")) {
            return where("contacts", projection, null, selection, selectionArgs, sortOrder);
        }
        if (first.equals("data") && path.size() > 1) {
            String kind = path.get(1).equals("emails") ? "email" : "phone";
            return where("data_view", projection, "kind = '" + kind + "'", selection, selectionArgs, sortOrder);
        }
        if (first.equals("phone_lookup") && path.size() > 1) {
            // Only numbers stored with exactly these digits match here, while the Android phone
            // look-up also matches the same number written in another format.
            String digits = path.get(1).replaceAll("\\D", "");
            String[] columns = projection;
            if (columns != null) {
                columns = columns.clone();
                for (int i = 0; i < columns.length; i++) {
                    if (columns[i].equals("_id")) {
                        columns[i] = "contact_id AS _id";
                    } else if (columns[i].equals("number")) {
                        columns[i] = "data1 AS number";
                    }
                }
            }
            return db.query("data_view", columns, "kind = 'phone' AND data1 = ?", new String[] { digits }, null, null,
                    null);
        }
        return new MatrixCursor(projection == null ? new String[] { "_id" } : projection);
    }

    private Cursor where(String table, String[] projection, String fixed, String selection, String[] args,
            String sortOrder) {
        String all = fixed == null ? selection
                : selection == null ? fixed : "(" + fixed + ") AND (" + selection + ")";
        return db.query(table, projection, all, args, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> path = uri.getPathSegments();
        // Any value other than starred is dropped in this stub; the Android provider also writes
        // the other writable contact columns.
        ContentValues kept = new ContentValues();
        if (values.containsKey("starred")) {
            kept.put("starred", values.getAsInteger("starred"));
        }
        if (path.size() == 2) {
            return db.update("people", kept, "_id = ?", new String[] { path.get(1) });
        }
        return db.update("people", kept, selection, selectionArgs);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Cursor c = query(uri, null, null, null, null);
        try {
            if (c == null || !c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            File file = File.createTempFile("contact-photo", ".img", getContext().getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(c.getBlob(0));
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every uri here, whereas the Android contacts provider returns the MIME
        // type of a contacts or data uri.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Stores nothing and gives null in this stub; the Android provider inserts the row and
        // returns its uri.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes nothing and gives 0, while the Android provider deletes the matching rows and
        // returns their count.
        return 0;
    }
}
