/*
 * Runnable that fills the two text lines of one CallLogViewHolder2 row. It reads the contact name
 * for the number from the adapter's nameCache, or calls ContactUtil.getContactName and caches the
 * result, even null. With no name, it shows the number on the name line and the unknown string
 * below it.
 */
package com.elvalio.itelmobiledialer.calllog;

import com.elvalio.itelmobiledialer.util.ContactUtil;
import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

final class CallLogNameLoader implements Runnable {
    final CallLogAdapter adapter;
    private final String number;
    private final CallLogViewHolder2 viewHolder;

    CallLogNameLoader(CallLogAdapter adapter, String number, CallLogViewHolder2 viewHolder) {
        this.adapter = adapter;
        this.number = number;
        this.viewHolder = viewHolder;
    }

    @Override
    public final void run() {
        String name = null;

        // containsKey, not a null check, decides a hit, so numbers with no contact are looked up
        // only once.
        if (!adapter.nameCache.containsKey(number)) {
            name = ContactUtil.getContactName(adapter.fragment.getActivity(), number);
            adapter.nameCache.put(number, name);
        } else name = (String) adapter.nameCache.get(number);

        // An empty name is treated like null. With a name, the name goes on top and the number
        // below; otherwise the number moves to the top line.
        if (name != null && !name.equals("")) {
            viewHolder.nameText.setText(name);
            viewHolder.numberText.setText(number);
        } else {
            viewHolder.nameText.setText(number);
            viewHolder.numberText.setText(adapter.fragment.getString(R.string.unknown));
        }
    }
}
