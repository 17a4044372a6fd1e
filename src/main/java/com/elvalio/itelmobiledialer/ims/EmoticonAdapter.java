/*
 * Serves one image view per drawable id in the array and acts as every view's click listener. Each
 * view's tag holds its position, which a click hands to the activity's appendEmoticon.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * The emoticons grid; a tap on one appends its text to the message.
 */
final class EmoticonAdapter extends BaseAdapter implements View.OnClickListener {
	private final SendMessageActivity activity;
	private final int[] ids;

	EmoticonAdapter(final SendMessageActivity activity, final int[] ids) {
		this.activity = activity;
		this.ids = ids;
	}

	@Override
	public int getCount() {
		return ids.length;
	}

	@Override
	public Object getItem(final int position) {
		return ids[position];
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		// Recycled views are reused; the image, tag and listener are set on every bind, so a
		// reused view reports its new position.
		final ImageView view = convertView == null ? new ImageView(activity) : (ImageView) convertView;
		view.setImageResource(ids[position]);
		view.setTag(position);
		view.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(final View v) {
		// The tag is the boxed position set in getView, not the drawable id.
		activity.appendEmoticon((Integer) v.getTag());
	}
}
