package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.database.DatabaseHelper;

/**
 * The messages tab's page of subscribed contacts (name and number); a tap opens the chat with the
 * contact. A stand-in for the contacts tab's list of subscribed contacts until the two are joined.
 */
public final class IMSSubscribedFragment extends Fragment implements AdapterView.OnItemClickListener {

	private SimpleCursorAdapter adapter;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final ListView list = new ListView(getActivity());
		adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, null,
				new String[] { "name", "number" }, new int[] { android.R.id.text1, android.R.id.text2 }, 0);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		refresh();
		return list;
	}

	public void refresh() {
		if (adapter != null) {
			adapter.changeCursor(DatabaseHelper.getInstance(getActivity()).getSubscribedCursor(null));
		}
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		final Cursor c = (Cursor) adapter.getItem(position);
		startActivity(new Intent(getActivity(), SendMessageActivity.class).putExtra("number",
				c.getString(c.getColumnIndex("number"))));
	}
}
