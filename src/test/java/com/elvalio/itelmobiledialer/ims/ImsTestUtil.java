package com.elvalio.itelmobiledialer.ims;


import android.content.ContentValues;
import android.content.Context;

import com.elvalio.itelmobiledialer.database.DatabaseHelper;


/** Messages in the database, and waiting for loaders that run on their own threads. */
final class ImsTestUtil {

    static void message(Context c, String number, String text, int type, long date, String groupId) {
        ContentValues v = new ContentValues();
        v.put("number", number);
        v.put("messagecontent", text);
        v.put("messagetype", type);
        v.put("date", date);
        v.put("groupid", groupId);
        DatabaseHelper.getInstance(c).getWritableDatabase().insert("messages", null, v);
    }

}
