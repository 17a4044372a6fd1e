/*
 * Runnable that puts one row's contact photo into a CallLogViewHolder2. It looks the number up in
 * the adapter's imageCache first and calls ContactUtil.getContactPhoto only on a miss. It stores
 * the result, even null, and shows the placeholder image when there is no photo.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.graphics.Bitmap;

import com.elvalio.itelmobiledialer.util.ContactUtil;
import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

final class CallLogImageLoader implements Runnable{
    final CallLogAdapter adapter;
    private final String number;
    private final CallLogViewHolder2 viewHolder;

    CallLogImageLoader(CallLogAdapter adapter, String number, CallLogViewHolder2 viewHolder) {
        this.adapter = adapter;
        this.number = number;
        this.viewHolder = viewHolder;
    }

    @Override
    public final void run() {
        Bitmap contactIcon = null;

        // A cached null counts as a hit, so a number with no photo is looked up only once per
        // adapter.
        if (!adapter.imageCache.containsKey(number)) {
            contactIcon = ContactUtil.getContactPhoto(adapter.fragment.getActivity(), number);
            adapter.imageCache.put(number, contactIcon);
        } else contactIcon = (Bitmap) adapter.imageCache.get(number);

        // With no bitmap the placeholder is set explicitly; otherwise a recycled view would keep
        // the last contact's photo.
        if (contactIcon == null) viewHolder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
        else viewHolder.contactImage.setImageBitmap(contactIcon);
    }
}
