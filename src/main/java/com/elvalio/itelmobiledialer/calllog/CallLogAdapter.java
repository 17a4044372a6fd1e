/*
 * Binds call-log cursor rows to list items for CallLogFragment, inflating calllog_items and
 * keeping the child views in a CallLogViewHolder2 stored as the view's tag. Each bind compares the
 * row's date with the previous row's to decide whether to show a day header (Today, Yesterday or
 * the formatted date), then sets the call-type icon, time and duration. Name and photo lookups are
 * posted to the fragment's handler, and they share nameCache and imageCache keyed by phone number.
 * Binding also writes the list's scroll position into the fragment. When the last loaded row is
 * bound and the fragment is not exhausted, it restarts loader 0 so more rows can be fetched.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.CameraFileFactory;
import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

final class CallLogAdapter extends CursorAdapter {
    final CallLogFragment fragment;

    /**
     * Contact name per number, filled by CallLogNameLoader; a null result is stored as well, so
     * containsKey makes later binds skip the lookup for numbers with no contact.
     */
    HashMap nameCache = new HashMap();
    /**
     * Contact photo per number, filled by CallLogImageLoader; null entries mean a lookup found no
     * photo.
     */
    HashMap imageCache = new HashMap();

    public CallLogAdapter(CallLogFragment frag) {
        // Starts with no cursor and autoRequery off; rows arrive only through swapCursor in the
        // fragment's loader callbacks.
        super(frag.getActivity(), null, false);
        fragment = frag;
    }

    /**
     * Formats the current row's date as day, month and year, steps back one row to format the
     * previous date, then returns to the original row. For the first row moveToPosition(-1)
     * returns false, prevDateStr stays empty, and the result is true. Two rows from the same
     * calendar day give false for the second one.
     */
    private static boolean isFirstOfDay(Cursor cursor) {
        int position = cursor.getPosition();
        boolean isFirstOfDay = false;
        SimpleDateFormat simpledateformat = new SimpleDateFormat("dd, MMM yyyy");

        Date currentDate = new Date(cursor.getLong(cursor.getColumnIndex("date")));
        String currentDateStr = simpledateformat.format(currentDate);
        String prevDateStr = "";

        if (cursor.moveToPosition(position - 1)) {
            Date prevDate = new Date(cursor.getLong(cursor.getColumnIndex("date")));
            prevDateStr = simpledateformat.format(prevDate);
        }
        // The caller keeps reading columns from this same cursor, so the position must be put back
        // whether or not the step back succeeded.
        cursor.moveToPosition(position);
        if (prevDateStr.equalsIgnoreCase("") || currentDateStr.equalsIgnoreCase(prevDateStr)==false) isFirstOfDay = true;

        return isFirstOfDay;
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        // getLayoutInflater needs a Bundle, and the adapter has none of its own, so it passes the
        // one the fragment stored last.
        final LayoutInflater viewInflater = fragment.getLayoutInflater(CallLogFragment.lastBundle);
        final View v = viewInflater.inflate(R.layout.calllog_items, null);
        CallLogViewHolder2 viewHolder = new CallLogViewHolder2();

        viewHolder.selectCheckBox = (CheckBox) v.findViewById(R.id.item_select);
        viewHolder.logItem = (LinearLayout) v.findViewById(R.id.log_item);
        // Also recomputed in bindView, because a recycled view may later show a different row.
        viewHolder.firstOfDay = isFirstOfDay(cursor);
        viewHolder.headerText = (TextView) v.findViewById(R.id.header);
        viewHolder.nameText = (TextView) v.findViewById(R.id.pcl_name);
        viewHolder.typeIcon = (ImageView) v.findViewById(R.id.pcl_type);
        viewHolder.numberText = (TextView) v.findViewById(R.id.pcl_number);
        viewHolder.timeText = (TextView) v.findViewById(R.id.pcl_time);
        viewHolder.contactImage = (ImageView) v.findViewById(R.id.contact_image);
        viewHolder.headerLayout = (LinearLayout) v.findViewById(R.id.header_spec);
        viewHolder.durationText = (TextView) v.findViewById(R.id.pcl_duration);

        // bindView reads this tag to reach the child views without calling findViewById again.
        v.setTag(viewHolder);
        return v;
    }

    @Override
    public final void bindView(View v, Context context, Cursor cursor) {
        if (cursor == null) return;

        CallLogViewHolder2 viewHolder = (CallLogViewHolder2) v.getTag();
        // Recomputed on every bind because the holder may come from a view that showed another
        // row.
        viewHolder.firstOfDay = isFirstOfDay(cursor);
        // The first visible position and the top offset of the first child are what onLoadFinished
        // passes to setSelectionFromTop after a reload; with no child yet the offset is 0.
        fragment.savedPosition = fragment.listView.getFirstVisiblePosition();
        View topChild = fragment.listView.getChildAt(0);
        fragment.savedTop = (topChild == null) ? 0 : topChild.getTop();

        if (fragment.inSelectionMode == true) viewHolder.selectCheckBox.setVisibility(View.VISIBLE);
        else {
            // Outside selection mode the box is hidden and also cleared.
            viewHolder.selectCheckBox.setVisibility(View.GONE);
            viewHolder.selectCheckBox.setChecked(false);
        }

        // last loaded row is shown: restart the loader
        if(cursor.getPosition() == fragment.itemCount -1 && !fragment.exhausted) fragment.getLoaderManager().restartLoader(0, null, fragment);
        String headerText = "";
        // The header text is Today when the call date formats the same as now, Yesterday when it
        // matches now minus one day, and otherwise the formatted date itself.
        if(viewHolder.firstOfDay) {
            viewHolder.headerLayout.setVisibility(View.VISIBLE);
            SimpleDateFormat simpledateformat = new SimpleDateFormat("dd, MMM yyyy");
            Date today = new Date();
            Date callDate = new Date(cursor.getLong(cursor.getColumnIndex("date")));
            String callDateStr = simpledateformat.format(callDate);
            String todayS = simpledateformat.format(today);

            if(callDateStr.equals(todayS)) headerText = fragment.getString(R.string.today);
            else {
                // 24 * 60 * 60 * 1000 = 86,400,000 ms. Yesterday is found by formatting now minus
                // that span and comparing the day strings.
                final long ONE_DAY = 24 * 60 * 60 * 1000;
                String yesterdayS = simpledateformat.format(new Date(System.currentTimeMillis() - ONE_DAY));
                if (callDateStr.equals(yesterdayS)) headerText = fragment.getString(R.string.yesterday);
                else headerText = callDateStr;
            }

            viewHolder.headerText.setText(headerText);
        } else viewHolder.headerLayout.setVisibility(View.GONE);
        // Columns are looked up by name on each bind. duration is read as text and parsed to a
        // long further down.
        final String number = cursor.getString(cursor.getColumnIndex("number"));
        final String duration = cursor.getString(cursor.getColumnIndex("duration"));
        final int type = cursor.getInt(cursor.getColumnIndex("type"));
        final long dateInMillis = cursor.getLong(cursor.getColumnIndex("date"));
        // The row's _id is the key checked against the fragment's selectedIds.
        viewHolder.id = cursor.getLong(cursor.getColumnIndex("_id"));
        
        // The tick comes from selectedIds and not from the recycled view, so it follows the row id
        // as the list scrolls.
        if(fragment.selectedIds.contains(viewHolder.id)) viewHolder.selectCheckBox.setChecked(true);
        else viewHolder.selectCheckBox.setChecked(false);

        // Only the time of day is shown, in the locale's short time format; the date appears only
        // in the day header.
        viewHolder.timeText.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(dateInMillis)));

        // Type codes 1, 0, 2 and 3 select the incoming, outgoing, missed and call-through icons;
        // any other value leaves the background unchanged.
        if (type == 1) viewHolder.typeIcon.setBackgroundResource(android.R.drawable.sym_call_incoming);
        else if (type == 0) viewHolder.typeIcon.setBackgroundResource(android.R.drawable.sym_call_outgoing);
        else if (type == 2) viewHolder.typeIcon.setBackgroundResource(android.R.drawable.sym_call_missed);
        else if (type == 3) viewHolder.typeIcon.setBackgroundResource(R.drawable.outgoing_callthrough);

        // Both lookups are posted, so they run after this bind returns, on the thread that created
        // the fragment's handler. They write into this holder when they run.
        Runnable nameLoaderTask = new CallLogNameLoader(this,number,viewHolder);
        fragment.handler.post(nameLoaderTask);
        Runnable imageLoaderTask = new CallLogImageLoader(this,number,viewHolder);
        fragment.handler.post(imageLoaderTask);

        // Long.parseLong throws NumberFormatException when duration is null or not a whole number.
        viewHolder.durationText.setText(CameraFileFactory.formatDuration(Long.parseLong(duration)).toString());

        // New listeners are made on each bind so that they capture this row's number and holder.
        viewHolder.logItem.setOnClickListener(new ItemClickListener(this,number,viewHolder));
        viewHolder.logItem.setOnLongClickListener(new ItemLongClickListener(this));
        viewHolder.selectCheckBox.setOnCheckedChangeListener(new ItemCheckedChangeListener(this));
    }

    /**
     * Returning false means ListView checks isEnabled position by position instead of treating
     * every row as enabled.
     */
    @Override
    public final boolean areAllItemsEnabled() {
        return false;
    }
}
