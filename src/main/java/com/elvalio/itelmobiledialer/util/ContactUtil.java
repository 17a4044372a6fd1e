package com.elvalio.itelmobiledialer.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Look-ups in the phone's contacts provider. Each returns null (or an empty list) where the provider
 * has nothing.
 */
public final class ContactUtil {

	private ContactUtil() {
	}

	private static Cursor lookup(final Context context, final String number, final String column) {
		if (number == null || number.length() == 0) {
			return null;
		}
		final Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		return context.getContentResolver().query(uri, new String[] { column }, null, null, null);
	}

	private static String lookupString(final Context context, final String number, final String column) {
		final Cursor cursor = lookup(context, number, column);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/** The display name of the contact that has this number. */
	public static String getContactName(final Context context, final String number) {
		return lookupString(context, number, ContactsContract.PhoneLookup.DISPLAY_NAME);
	}

	/** The same look-up as getContactName. */
	public static String getDisplayName(final Context context, final String number) {
		return getContactName(context, number);
	}

	private static Long getContactId(final Context context, final String number) {
		final String id = lookupString(context, number, ContactsContract.PhoneLookup._ID);
		return id == null ? null : Long.valueOf(id);
	}

	/** The photo of the contact that has this number. */
	public static Bitmap getContactPhoto(final Context context, final String number) {
		final Long id = getContactId(context, number);
		return id == null ? null : getContactPhoto(context, id);
	}

	/** The photo of the contact with this id. */
	public static Bitmap getContactPhoto(final Context context, final Long contactId) {
		final InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
				ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId));
		return in == null ? null : BitmapFactory.decodeStream(in);
	}

	/** The photo of the contact with this id, read through the photo's uri. */
	public static Bitmap getContactPhotoLegacy(final Context context, final Long contactId) {
		final Uri uri = getPhotoUri(context, contactId);
		if (uri == null) {
			return null;
		}
		try {
			final InputStream in = context.getContentResolver().openInputStream(uri);
			return in == null ? null : BitmapFactory.decodeStream(in);
		} catch (final java.io.FileNotFoundException e) {
			return null;
		}
	}

	/** The uri of the photo of the contact with this id, or null when it has none. */
	public static Uri getPhotoUri(final Context context, final Long contactId) {
		return photoUri(context, ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId));
	}

	private static Uri photoUri(final Context context, final Uri contact) {
		final Cursor cursor = context.getContentResolver().query(contact,
				new String[] { ContactsContract.Contacts.PHOTO_URI }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			if (cursor.moveToFirst() && cursor.getString(0) != null) {
				return Uri.parse(cursor.getString(0));
			}
			return null;
		} finally {
			cursor.close();
		}
	}

	/** The uri of the photo of the contact that has this number. */
	public static Uri getContactPhotoUri(final Context context, final String number) {
		final Long id = getContactId(context, number);
		return id == null ? null : getPhotoUri(context, id);
	}

	/** The uri of the phone owner's photo (the profile contact), or null. */
	public static Uri getOwnerPhotoUri(final Context context) {
		return photoUri(context, ContactsContract.Profile.CONTENT_URI);
	}

	/** The phone numbers of the contact with this id. */
	public static ArrayList<String> getPhoneNumbers(final Context context, final String contactId) {
		final ArrayList<String> numbers = new ArrayList<String>();
		final Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				numbers.add(cursor.getString(0));
			}
			cursor.close();
		}
		return numbers;
	}

	/** Whether the contact with this id is starred. */
	public static boolean isFavourite(final Context context, final String contactId) {
		final Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
				new String[] { ContactsContract.Contacts.STARRED }, ContactsContract.Contacts._ID + " = ?",
				new String[] { contactId }, null);
		if (cursor == null) {
			return false;
		}
		try {
			return cursor.moveToFirst() && cursor.getInt(0) == 1;
		} finally {
			cursor.close();
		}
	}

	/** Stars or unstars the contact with this id. */
	public static void setFavourite(final Context context, final String contactId, final boolean favourite) {
		final ContentValues values = new ContentValues();
		values.put(ContactsContract.Contacts.STARRED, favourite ? 1 : 0);
		context.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values,
				ContactsContract.Contacts._ID + " = ?", new String[] { contactId });
	}
}
