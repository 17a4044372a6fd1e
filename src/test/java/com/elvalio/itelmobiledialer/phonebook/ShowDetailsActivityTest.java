/*
 * Checks the header image of the details screen by reading its centre pixel: a contact without a
 * photo gets a fixed placeholder colour, and one with a photo shows that photo. Native graphics
 * mode is set so that bitmaps carry real pixel data that getPixel can read back.
 */
package com.elvalio.itelmobiledialer.phonebook;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.ContactsContract;
import android.widget.ImageView;

import com.elvalio.itelmobiledialer.stubs.ContactsProviderStub;
import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowDetailsActivityTest {

    /**
     * Opens the details for the given contact id and returns the colour at the centre of the
     * contact_image drawable's bitmap.
     */
    private static int headerColour(final long contactId) {
        final ShowDetailsActivity details = Robolectric.buildActivity(ShowDetailsActivity.class,
                new Intent().putExtra("_id", contactId).putExtra("name", "Ann")).setup().get();
        final Bitmap header = ((BitmapDrawable) ((ImageView) details.findViewById(R.id.contact_image)).getDrawable())
                .getBitmap();
        return header.getPixel(header.getWidth() / 2, header.getHeight() / 2);
    }

    @Test
    public void aContactWithoutPhotoGetsThePlaceholderHeader() {
        final ContactsProviderStub contacts = Robolectric.setupContentProvider(ContactsProviderStub.class,
                ContactsContract.AUTHORITY);
        // An 8x8 opaque red image; PNG is lossless, so the pixel read back must still be exactly
        // 0xFFFF0000.
        final Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(0xFFFF0000);
        final ByteArrayOutputStream photo = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, photo);

        // Ann is added without photo bytes, so the placeholder colour is expected; Bob's contact
        // carries the PNG, so red is expected.
        assertEquals(0xFF90A4AE, headerColour(contacts.addContact("Ann", null, "0100")));
        assertEquals(0xFFFF0000, headerColour(contacts.addContact("Bob", photo.toByteArray(), "0200")));
    }
}
