/*
 * Fills a call-log row's name and number fields, looking up the contact name once per number and
 * caching it in the adapter.
 */
package com.elvalio.itelmobiledialer.calllog;

import com.elvalio.itelmobiledialer.util.ContactUtil;
import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

final class NameLookupTask implements Runnable 
{
	final CallLogCursorAdapter adapter;
	private final String number;
	private final CallLogViewHolder viewHolder;
	
	NameLookupTask(CallLogCursorAdapter adapter,String number, CallLogViewHolder viewHolder) 
	{
		this.adapter = adapter;
		this.number = number;
		this.viewHolder = viewHolder;
	}
	
	@Override
	public void run() 
	{	
		String name;
		if(!adapter.nameCache.containsKey(number))
		{
			name = ContactUtil.getContactName(adapter.fragment.getActivity(),number);
			adapter.nameCache.put(number, name);
		}
		else
			name = (String)adapter.nameCache.get(number);
		// With a name, the name shows above the number; with null or empty, the number takes the
		// name slot and the unknown string goes below it.
		if(name!=null  && !name.equals("")) 
		{
			viewHolder.nameText.setText(name);
			viewHolder.numberText.setText(number);
		} 
		else 
		{
			viewHolder.nameText.setText(number);
			viewHolder.numberText.setText(adapter.fragment.getString(R.string.unknown));
		}	
	}
}
