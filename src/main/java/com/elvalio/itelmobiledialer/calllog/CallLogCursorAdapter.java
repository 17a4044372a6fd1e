/*
 * Binds call-log cursor rows into list items for CallLogTabFragment, reading and writing that
 * fragment's fields directly. Each bind decides whether the row starts a new day and shows a date
 * header if so, and mirrors the fragment's selection state in the row checkbox. It also posts name
 * and photo lookups to the fragment's handler, which fill the row later through its view holder.
 * Binding the last loaded row restarts the fragment's loader, which pages in more rows until the
 * fragment marks itself exhausted.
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

final class CallLogCursorAdapter extends android.support.v4.widget.CursorAdapter {
	
	final CallLogTabFragment fragment;
	/**
	 * Number-to-name and number-to-bitmap caches filled by NameLookupTask and PhotoLookupTask;
	 * null results are stored too, so each number is looked up at most once per adapter.
	 */
	HashMap nameCache = new HashMap();
	HashMap photoCache = new HashMap();
	
	
	
	public CallLogCursorAdapter(CallLogTabFragment f) {
		super(f.getActivity(), null, false);
		fragment = f;
	}


	
	/**
	 * Compares this row's date with the previous row's, both formatted as day, month and year in
	 * the default time zone, so the time of day is ignored: 23:50 and then 00:10 on the next date
	 * give different strings and a header. The cursor is moved and then put back, so callers see
	 * no change in position.
	 */
	private static boolean isFirstOfDay(Cursor cursor) 
	{
		int position = cursor.getPosition();
		
		SimpleDateFormat sdf = new SimpleDateFormat("dd, MMM yyyy");
		String currentDay = sdf.format(cursor.getLong(cursor.getColumnIndex("date")));
		String previousDay = "";
		
		// moveToPosition(-1) fails on the first row, leaving previousDay empty, which counts as a new
		// day.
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
			CallLogViewHolder vh=(CallLogViewHolder)view.getTag();
			
			vh.firstOfDay = isFirstOfDay(cursor);
			
			// Each bind records the first visible row and its top offset; the fragment uses them
			// to restore the scroll point after the cursor is swapped.
			fragment.savedPosition = fragment.listView.getFirstVisiblePosition();

		    View v = fragment.listView.getChildAt(0);
		    fragment.savedTop = (v == null) ? 0 : v.getTop();
			
			if(fragment.inSelectionMode)
				vh.selectCheckBox.setVisibility(View.VISIBLE);
			else{
				vh.selectCheckBox.setVisibility(View.GONE);
				vh.selectCheckBox.setChecked(false);
			}
			
			// Reaching the last loaded row triggers the next load; once a load brings no new rows
			// the fragment sets exhausted and this stops.
			if(cursor.getPosition()==fragment.itemCount-1){
				if(!fragment.exhausted){
					fragment.getLoaderManager().restartLoader(0, null, fragment);
				}
			}
		
			if (vh.firstOfDay) {
				vh.headerLayout.setVisibility(View.VISIBLE);

				SimpleDateFormat sdf = new SimpleDateFormat("dd, MMM yyyy");
				String headerText = sdf.format(new Date(cursor.getLong(cursor.getColumnIndex("date"))));

				// A header equal to today's formatted date becomes the today string; one equal to
				// the date 86,400,000 ms earlier becomes the yesterday string.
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
			int callType = cursor.getInt(cursor.getColumnIndex("type"));
			long date = cursor.getLong(cursor.getColumnIndex("date"));
			vh.id = cursor.getLong(cursor.getColumnIndex("_id"));
			if(fragment.selectedIds.contains(vh.id))
				vh.selectCheckBox.setChecked(true);
			else
				vh.selectCheckBox.setChecked(false);
			
			vh.timeText.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(date)));
			
			// Type 1 is incoming, 0 outgoing and 2 missed; any other value leaves whatever icon
			// the reused view already had.
			if(callType == 1)
				vh.callTypeImage.setBackgroundResource(android.R.drawable.sym_call_incoming);
			else if(callType == 0)
				vh.callTypeImage.setBackgroundResource(android.R.drawable.sym_call_outgoing);
			else if(callType == 2)
				vh.callTypeImage.setBackgroundResource(android.R.drawable.sym_call_missed);
			
			// The lookups run later on the handler's thread and write into this holder, so the
			// name and photo appear after the bind returns.
			fragment.handler.post(new NameLookupTask(this,number, vh));
			fragment.handler.post(new PhotoLookupTask(this,number, vh));
		
			
			// Long.parseLong throws if the duration column is null or not a whole number.
			vh.durationText.setText(CameraFileFactory.formatDuration(Long.parseLong(duration)).toString());
			
			vh.itemLayout.setOnClickListener(new CallLogItemClickListener(this,number, vh));
			
			vh.itemLayout.setOnLongClickListener(new CallLogItemLongClickListener(this));
			
			vh.selectCheckBox.setOnCheckedChangeListener(new CallLogItemCheckedListener(this));
		}
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		CallLogViewHolder vh = new CallLogViewHolder();
		// Inflated with no parent, using the inflater from the fragment's last saved state; the
		// holder keeps the views so bindView skips findViewById.
		View view =  fragment.getLayoutInflater(CallLogTabFragment.lastBundle).inflate(R.layout.calllog_items, null);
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
