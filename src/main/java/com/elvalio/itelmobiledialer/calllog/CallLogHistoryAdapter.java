/*
 * Binds call-through history rows into list items for CallLogHistoryFragment, with the same layout
 * and flow as the call-log adapter but with history-specific loaders and listeners. Every row gets
 * the same call-through icon. Binding writes the scroll point into the fragment and reads its
 * selection and paging state directly. The last loaded row restarts the fragment's loader until it
 * is exhausted.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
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

final class CallLogHistoryAdapter extends android.support.v4.widget.CursorAdapter {
	
	final CallLogHistoryFragment fragment;
	/**
	 * Per-number caches for the name and image loaders posted from bindView.
	 */
	HashMap nameCache = new HashMap();
	HashMap imageCache = new HashMap();
	
	
	
	public CallLogHistoryAdapter(CallLogHistoryFragment f) {
		super(f.getActivity(), null, false);
		fragment = f;
	}


	
	/**
	 * Returns true for the first row, or when the previous row falls on a different calendar date
	 * in the default time zone; rows at 09:00 and 18:00 on the same date share one header. The
	 * cursor position is restored before returning.
	 */
	private static boolean isFirstOfDay(Cursor cursor) 
	{
		int position = cursor.getPosition();
		
		SimpleDateFormat sdf = new SimpleDateFormat("dd, MMM yyyy");
		String currentDay = sdf.format(cursor.getLong(cursor.getColumnIndex("date")));
		String previousDay = "";
		
		// On the first row the move fails and previousDay stays empty, which counts as a new day.
		if(cursor.moveToPosition(position-1)) {
			previousDay = sdf.format(cursor.getLong(cursor.getColumnIndex("date")));
		}
		cursor.moveToPosition(position);    //Restore the original position
		
		if(previousDay.equalsIgnoreCase("") || !currentDay.equalsIgnoreCase(previousDay)){
			return true;
		}
		
		return false;
	}
	
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
		if(cursor!=null){
			CallLogHistoryViewHolder vh=(CallLogHistoryViewHolder)view.getTag();
			
			vh.firstOfDay = isFirstOfDay(cursor);
			
			// Saved on each bind so onLoadFinished can put the list back at this row and offset
			// after swapping the cursor.
			fragment.savedPosition = fragment.listView.getFirstVisiblePosition();

		    View v = fragment.listView.getChildAt(0);
		    fragment.savedTop = (v == null) ? 0 : v.getTop();
			
			if(fragment.inSelectionMode)
				vh.selectCheckBox.setVisibility(View.VISIBLE);
			else{
				vh.selectCheckBox.setVisibility(View.GONE);
				vh.selectCheckBox.setChecked(false);
			}
			
			// itemCount minus one is the last loaded row; binding it asks for the next load unless
			// the previous load added nothing.
			if(cursor.getPosition()==fragment.itemCount-1){
				if(!fragment.exhausted){
					fragment.getLoaderManager().restartLoader(0, null, fragment);
				}
			}
		
			if (vh.firstOfDay) {
				vh.headerLayout.setVisibility(View.VISIBLE);

				SimpleDateFormat sdf = new SimpleDateFormat("dd, MMM yyyy");
				String headerText = sdf.format(new Date(cursor.getLong(cursor.getColumnIndex("date"))));

				// Headers for the current date and for the date 86,400,000 ms earlier are replaced
				// by the today and yesterday strings.
				if (headerText.equals(sdf.format(new Date())))
					headerText = fragment.getString(R.string.today);
				else if (headerText.equals(sdf.format(new Date(
						System.currentTimeMillis() - (1000 * 3600 * 24)))))
					headerText = fragment.getString(R.string.yesterday);
				vh.headerText.setText(headerText);
			} else
			{
				vh.headerLayout.setVisibility(View.GONE);
			}
			
			String number = cursor.getString(cursor.getColumnIndex("number"));
			String duration = cursor.getString(cursor.getColumnIndex("duration"));
			// The type column is read, but the icon below does not depend on it.
			cursor.getInt(cursor.getColumnIndex("type"));
			long date = cursor.getLong(cursor.getColumnIndex("date"));
			vh.id = cursor.getLong(cursor.getColumnIndex("_id"));
			if(fragment.selectedIds.contains(vh.id))
				vh.selectCheckBox.setChecked(true);
			else
				vh.selectCheckBox.setChecked(false);
			
			vh.timeText.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(date)));
			
			vh.callTypeImage.setBackgroundResource(R.drawable.outgoing_callthrough);
			
			// Both loaders run later on the handler and write into this holder, so the name and
			// picture appear after binding.
			fragment.handler.post(new ContactNameLoader(this,number, vh));
			fragment.handler.post(new ContactImageLoader(this,number, vh));
		
			
			// Long.parseLong throws if the duration column is null or not a whole number.
			vh.durationText.setText(CameraFileFactory.formatDuration(Long.parseLong(duration)).toString());
			
			vh.itemLayout.setOnClickListener(new HistoryItemClickListener(this,number, vh));
			
			vh.itemLayout.setOnLongClickListener(new HistoryItemLongClickListener(this));
			
			vh.selectCheckBox.setOnCheckedChangeListener(new HistoryItemCheckedListener(this));
		}
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		CallLogHistoryViewHolder vh = new CallLogHistoryViewHolder();
		// Inflated without a parent through the fragment's last saved state; the holder stores the
		// views for later binds.
		View view =  fragment.getLayoutInflater(CallLogHistoryFragment.lastBundle).inflate(R.layout.calllog_items, null);
		vh.selectCheckBox = (CheckBox) view.findViewById(R.id.item_select);
		vh.itemLayout = (LinearLayout) view.findViewById(R.id.log_item);
		vh.firstOfDay = isFirstOfDay(cursor);
		vh.headerText = (TextView) view.findViewById(R.id.header);
		vh.nameText = (TextView)view.findViewById(R.id.pcl_name);
		vh.callTypeImage = (ImageView) view.findViewById(R.id.pcl_type);
		vh.numberText = (TextView) view.findViewById(R.id.pcl_number);
		vh.timeText = (TextView) view.findViewById(R.id.pcl_time);
		vh.contactImage = (ImageView) view.findViewById(R.id.contact_image);
		vh.headerLayout=(LinearLayout) view.findViewById(R.id.header_spec);
		vh.durationText = (TextView) view.findViewById(R.id.pcl_duration);
		
		view.setTag(vh);
		return view;
	}
};
