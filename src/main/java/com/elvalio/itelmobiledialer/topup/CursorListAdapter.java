package com.elvalio.itelmobiledialer.topup;

import android.database.Cursor;
import android.widget.BaseAdapter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * A list over a cursor sorted by a date column (the first word of the sort order), with a header
 * row before each day's rows. headers maps a header's list position to its text; headerOffsets
 * holds, for each list position, the number of headers up to it, so an entry at position p reads
 * cursor row p - headerOffsets.get(p). View type 0 is an entry, 1 a header.
 */
abstract class CursorListAdapter extends BaseAdapter {

    final Cursor cursor;
    final HashMap headers = new HashMap();
    final ArrayList headerOffsets = new ArrayList();

    CursorListAdapter(Cursor cursor, String sortOrder) {
        this.cursor = cursor;
        int column = cursor.getColumnIndex(sortOrder.split(" ")[0]);
        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
        String lastDay = null;
        for (int row = 0; cursor.moveToPosition(row); row++) {
            String day = format.format(new Date(cursor.getLong(column)));
            if (!day.equals(lastDay)) {
                headers.put(Integer.valueOf(headerOffsets.size()), day);
                headerOffsets.add(Integer.valueOf(headers.size()));
                lastDay = day;
            }
            headerOffsets.add(Integer.valueOf(headers.size()));
        }
    }

    @Override
    public int getCount() {
        return headerOffsets.size();
    }

    @Override
    public Object getItem(int position) {
        return headers.get(Integer.valueOf(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return headers.containsKey(Integer.valueOf(position)) ? 1 : 0;
    }
}
