package com.elvalio.itelmobiledialer.ims;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;

import com.elvalio.itelmobiledialer.database.DatabaseHelper;

import java.util.function.BooleanSupplier;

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

    static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in time");
    }
}
