/*
 * Sets a call-log row's contact picture, fetching the photo once per number and keeping it in the
 * adapter's photo cache, even when it is null.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.graphics.Bitmap;

import com.elvalio.itelmobiledialer.util.ContactUtil;
import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

final class PhotoLookupTask implements Runnable 
{
	final CallLogCursorAdapter adapter;
	private final String number;
	private final CallLogViewHolder viewHolder;
	
	PhotoLookupTask(CallLogCursorAdapter adapter,String number, CallLogViewHolder viewHolder) 
	{
		this.adapter = adapter;
		this.number = number;
		this.viewHolder = viewHolder;
	}
	
	@Override
	public void run() 
	{	
		Bitmap photo;
		
		if(!adapter.photoCache.containsKey(number))
		{
			photo = ContactUtil.getContactPhoto(adapter.fragment.getActivity(),number);
			adapter.photoCache.put(number, photo);
		}
		else
			photo = (Bitmap)adapter.photoCache.get(number);
		// A null photo, whether just fetched or cached, shows the default no-image picture.
		if( photo == null) 
		{
			viewHolder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
		} 
		else 
		{
			viewHolder.contactImage.setImageBitmap(photo);
		}	
	}
}
