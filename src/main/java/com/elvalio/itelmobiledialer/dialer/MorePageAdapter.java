/*
 * Feeds the more-page grid. Each element of the supplied list is a MorePageItem whose icon, title
 * and class name fill one square cell. Cells are recycled through a holder stored in the view's
 * tag. Icon clicks go to a MorePageIconClickListener that holds this adapter.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

import java.util.ArrayList;

final class MorePageAdapter extends BaseAdapter {
	final MorePageActivity activity;
	/**
	 * This is an untyped list, so every element must be a MorePageItem, or getItemAt throws
	 * ClassCastException.
	 */
	private ArrayList items;

	public MorePageAdapter(final MorePageActivity morePageActivity, final ArrayList items) {
		this.activity = morePageActivity;
		this.items = items;
	}

	@Override
	public final int getCount() {
		return this.items.size();
	}

	@Override
	public final Object getItem(final int position) {
		return this.getItemAt(position);
	}

	@Override
	public final long getItemId(final int position) {
		return position;
	}

	private MorePageItem getItemAt(final int position) {
		return (MorePageItem) this.items.get(position);
	}

	@Override
	public final View getView(final int position, View convertView, final ViewGroup parent) {
		MorePageItemHolder holder = null;
		if (convertView == null) {
			convertView = this.activity.getLayoutInflater().inflate(R.layout.morepage_item_layout, null);
			// Each cell is a square whose side is the activity's itemSize.
			convertView.setLayoutParams(new AbsListView.LayoutParams(this.activity.itemSize, this.activity.itemSize));
			holder = new MorePageItemHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.menu_icon_text);
			holder.iconView = (ImageView) convertView.findViewById(R.id.menu_icon);
			// The icon takes about half the cell. An itemSize of 200 gives 200 - 100 = 100. Odd
			// sizes round the icon up: 201 gives 201 - 100 = 101.
			final int adjustedSize = this.activity.itemSize - (this.activity.itemSize / 2);
			holder.iconView.setLayoutParams(new LinearLayout.LayoutParams(adjustedSize, adjustedSize));
			convertView.setTag(holder);
		} else {
			holder = (MorePageItemHolder) convertView.getTag();
		}
		// Binding happens on every call, recycled views included, so a reused cell never keeps the
		// icon, title or class name of its previous position.
		holder.iconView.setImageResource(this.getItemAt(position).iconResId);
		holder.titleView.setText(this.getItemAt(position).title);
		holder.className = this.getItemAt(position).className;
		// A new listener is attached on every bind; it holds the adapter, not the position.
		holder.iconView.setOnClickListener(new MorePageIconClickListener(this));

		return convertView;
	}

}
