/*
 * List adapter that renders top-up log rows from a cursor, with header rows mixed among the entry
 * rows. getView picks a layout by item view type and reuses or builds a TopUpLogViewHolder kept in
 * the view tag. For entries it moves the cursor to the matching row and binds the name or number,
 * time, status icon, contact photo and amount. For headers it takes the text from the headers map
 * by position.
 */
package com.elvalio.itelmobiledialer.topup;

import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.ContactUtil;
import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

import java.text.DateFormat;
import java.util.Date;

final class TopUpLogAdapter extends CursorListAdapter {

    final TopUpLogReportActivity activity;

    /**
     * Cursor and sortOrder go to CursorListAdapter, whose cursor, headerOffsets and headers fields
     * are read in getView.
     */
    public TopUpLogAdapter(TopUpLogReportActivity logReportActivity, Cursor cursor, String sortOrder) {
        super(cursor, sortOrder);
        this.activity = logReportActivity;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        TopUpLogViewHolder holder;
        int viewType = getItemViewType(position);
        if (cursor.getCount() > 0) {
            // View type 0 is an entry row, and any other type is handled as a header.
            if (viewType == 0) {
                // A new row inflates the entry layout and caches its child views in a holder set
                // as the tag, so reuse skips findViewById.
                if (view == null) {
                    view = activity.getLayoutInflater().inflate(R.layout.mtu_log_items, null);
                    holder = new TopUpLogViewHolder();
                    holder.viewType = viewType;
                    holder.nameView = (TextView) view.findViewById(R.id.pcl_name);
                    holder.typeView = (ImageView) view.findViewById(R.id.pcl_type);
                    holder.numberView = (TextView) view.findViewById(R.id.pcl_number);
                    holder.textView = (TextView) view.findViewById(R.id.pcl_time);
                    holder.contactImageView = (ImageView) view.findViewById(R.id.contact_image);
                    holder.durationView = (TextView) view.findViewById(R.id.pcl_duration);
                    view.setTag(holder);
                } else {
                    holder = (TopUpLogViewHolder) view.getTag();
                    // A recycled view last used for another type gets its holder type and child
                    // references looked up again on that same view.
                    if (holder.viewType != viewType) {
                        holder.viewType = viewType;
                        holder.nameView = (TextView) view.findViewById(R.id.pcl_name);
                        holder.typeView = (ImageView) view.findViewById(R.id.pcl_type);
                        holder.numberView = (TextView) view.findViewById(R.id.pcl_number);
                        holder.textView = (TextView) view.findViewById(R.id.pcl_time);
                        holder.contactImageView = (ImageView) view.findViewById(R.id.contact_image);
                        holder.durationView = (TextView) view.findViewById(R.id.pcl_duration);
                    }
                }
                // Adapter positions count header rows, so the offset stored for this position is
                // subtracted to reach the cursor row. For example, position 3 with offset 1 reads
                // row 2.
                this.cursor.moveToPosition(position - ((Integer) headerOffsets.get(position)).intValue());
                String number = this.cursor.getString(this.cursor.getColumnIndex("number"));
                String amount = this.cursor.getString(this.cursor.getColumnIndex("amount"));
                int status = this.cursor.getInt(this.cursor.getColumnIndex("status"));
                long date = this.cursor.getLong(this.cursor.getColumnIndex("date"));
                String contactName = ContactUtil.getContactName(activity, number);
                // With no contact name, the raw number fills the name line and the number line
                // shows the unknown label.
                if (contactName == null || contactName.equals("")) {
                    holder.nameView.setText(number);
                    holder.numberView.setText(R.string.unknown);
                } else {
                    holder.nameView.setText(contactName);
                    holder.numberView.setText(number);
                }
                // Only a short time of day is shown, not the date.
                holder.textView.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(date)));
                // Status 1 shows the success icon, 0 the failure icon, and any other value the
                // pending icon.
                if (status == 1) {
                    holder.typeView.setBackgroundResource(R.drawable.ic_mtu_success);
                } else if (status == 0) {
                    holder.typeView.setBackgroundResource(R.drawable.ic_mtu_failure);
                } else {
                    holder.typeView.setBackgroundResource(R.drawable.ic_mtu_pending);
                }
                Uri photoUri = ContactUtil.getContactPhotoUri(activity, number);
                // Without a contact photo, the placeholder image is shown instead.
                if (photoUri == null) {
                    holder.contactImageView.setImageResource(R.drawable.pic_phonebook_no_image);
                } else {
                    holder.contactImageView.setImageURI(photoUri);
                }
                // The amount line is the amount label string followed directly by the cursor's
                // amount text, with no separator added.
                holder.durationView.setText(new StringBuilder(String.valueOf(activity.getString(R.string.amount))).append(amount).toString());
                holder.id = this.cursor.getLong(this.cursor.getColumnIndex("_id"));
            } else {
                // Header rows use their own layout and need only the header TextView.
                if (view == null) {
                    view = activity.getLayoutInflater().inflate(R.layout.mtu_log_header, null);
                    holder = new TopUpLogViewHolder();
                    holder.viewType = viewType;
                    holder.textView = (TextView) view.findViewById(R.id.pcl_header);
                    view.setTag(holder);
                } else {
                    holder = (TopUpLogViewHolder) view.getTag();
                    if (holder.viewType != viewType) {
                        holder.viewType = viewType;
                        holder.textView = (TextView) view.findViewById(R.id.pcl_header);
                    }
                }
                // Header text is looked up with the adapter position boxed to Integer as the key.
                holder.textView.setText((CharSequence) this.headers.get(Integer.valueOf(position)));
            }
        }
        return view;
    }
}
