/*
 * Hosts the message history list, with a search box, a group-creation button, and a selection mode
 * with select-all and a delete action. onCreate starts loader 0 and registers a local broadcast
 * receiver. onCreateView builds the views and selection lists, and onActivityCreated then builds
 * the IMSHistoryAdapter and attaches it. Each loader result is swapped into the adapter. Paging,
 * scroll and selection state live in package-private fields that the adapter and the helper
 * listener classes read and write, so views and lists must exist before rows bind.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.database.DatabaseHelper;
import com.elvalio.itelmobiledialer.util.ListScrollListener;
import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class IMSHistoryFragment extends Fragment implements View.OnClickListener,
		android.support.v4.app.LoaderManager.LoaderCallbacks {
	private LinearLayout selectAllHeader;
	private ViewGroup rootView = null;
	private Handler handler = null;
	android.support.v4.widget.CursorAdapter adapter;
	ListView listView;
	HashMap nameCache;
	HashMap imageCache;
	Bundle savedState = null;
	int scrollPosition = 0;
	EditText searchEditText;
	CheckBox selectAllCheckBox;
	/**
	 * Starts at 1 and is increased by one in onLoadFinished each time totalCount differs from
	 * lastCount.
	 */
	int page = 1;
	final int pageSize = 50;
	/**
	 * This class only compares totalCount, with lastCount here and with the bound row's position
	 * in the adapter.
	 */
	int totalCount = 0;
	private int lastCount = 0;
	int scrollOffset = 0;
	/**
	 * Set true when a load finishes with totalCount unchanged, which stops the adapter from
	 * restarting the loader at the last row.
	 */
	boolean noMoreData = false;
	ArrayList selectedNumbers = null;
	ArrayList selectedGroupIds = null;
	private ListScrollListener scrollListener;
	private boolean pending = false;
	String searchQuery;
	Cursor cursor = null;
	boolean selectionMode = false;

	private BroadcastReceiver messageReceiver = new MessageReceiver(this);

	/**
	 * This depends on searchEditText, so it needs onCreateView to have run first; onResume and
	 * onPause both call it.
	 */
	private void hideKeyboard() {
	    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
	    Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(searchEditText.getWindowToken(),
	    InputMethodManager.RESULT_UNCHANGED_SHOWN);
	}

	/** Opens the people picker for creating a new group conversation. */
	static void showPeopleSelection(IMSHistoryFragment fragment) {
		Intent intent = new Intent(fragment.getActivity(), IMSPeopleSelectionActivity.class);
		intent.putExtra("showgroupname", true);
		// Request code 1001 is the one onActivityResult matches to handle the picker's result.
		fragment.startActivityForResult(intent, 1001);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(
				R.layout.ims_history_layout, null);
		searchEditText = (EditText) rootView.findViewById(R.id.searchText);
		searchEditText.addTextChangedListener(new SearchTextWatcher(this));

		((ImageButton) rootView.findViewById(R.id.create_group_button))
				.setOnClickListener(new CreateGroupClickListener(this));
		((Button) rootView.findViewById(R.id.take_action))
				.setOnClickListener(this);

		selectAllHeader = (LinearLayout) rootView
				.findViewById(R.id.select_all_header);
		selectAllCheckBox = (CheckBox) rootView
				.findViewById(R.id.edit_option_select_all);

		// The selection lists are created with the view and shared with the adapter, so they must
		// exist before the first row binds.
		selectedNumbers = new ArrayList();
		selectedGroupIds = new ArrayList();

		return rootView;
	}

	/**
	 * Entering selection mode needs a cursor with rows; with zero rows nothing changes. Entering
	 * clears select-all, swaps the delete icon, and calls notifyDataSetChanged so the rows rebind
	 * and show their checkboxes.
	 */
	public void toggleSelectionMode() {
		if (selectionMode == false) {
			if (cursor.getCount() == 0)
				return;

			selectionMode = true;
			selectAllHeader.setVisibility(View.VISIBLE);
			selectAllCheckBox.setChecked(false);
			getActivity().findViewById(R.id.delete_ims_log)
					.setBackgroundResource(android.R.drawable.ic_delete);
			adapter.notifyDataSetChanged();

		} else {
			exitSelectionMode();
		}
	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		if (reqCode == 1001) {
			if (resultCode == Activity.RESULT_OK) {
				// This local shadows the field, so the picked numbers go straight to
				// SendMessageActivity as a String[] with the group name and create_group true. The
				// fragment's selection is left as it is.
				ArrayList selectedNumbers = data
						.getStringArrayListExtra("selectednumbers");
				String groupName = data
						.getStringExtra("groupname");
				Log.d("MobileDialer", "Selected numbers " + selectedNumbers);
				Intent intent = new Intent(getActivity(),
						SendMessageActivity.class);
				String[] numbers = (String[]) selectedNumbers
						.toArray(new String[selectedNumbers.size()]);
				intent.putExtra("selectednumbers", numbers);
				intent.putExtra("groupname", groupName);
				intent.putExtra("create_group", true);
				startActivity(intent);
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(getActivity(), "Selection Canceled",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.savedState = savedInstanceState;
		// Loader id 0 is the same id that refresh, setSearchQuery and the adapter's paging
		// restart, so all of them reload this one loader.
		getLoaderManager().initLoader(0, null, this);
		// Registered here and unregistered in onDestroy(); keep the two calls in step.
		android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				messageReceiver,
				new IntentFilter("com.elvalio.itelmobiledialer.messageintent"));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		handler = new Handler();

		listView = (ListView) rootView.findViewById(R.id.ims_history);

		// The adapter is built here, after listView is assigned, because bindView reads listView
		// to save the scroll position.
		adapter = new IMSHistoryAdapter(this);
		scrollListener = new ListScrollListener(adapter);
		listView.setOnScrollListener(scrollListener);
		listView.setAdapter(adapter);

		selectAllCheckBox.setOnClickListener(new SelectAllClickListener(this));
	}

	@Override
	public void onLoaderReset(android.support.v4.content.Loader loader) {
		// The adapter drops its cursor so it holds none that the loader is resetting.
		adapter.swapCursor(null);
	}

	@Override
	public void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
		cursor = (Cursor) data;
		adapter.swapCursor(cursor);
		// A changed count means another page arrived; restore the scroll position
		if (totalCount != lastCount) {
			listView.setSelectionFromTop(scrollPosition, scrollOffset);
			lastCount = totalCount;
			page += 1;
			noMoreData = false;
		} else {
			noMoreData = true;
		}

	}

	/**
	 * Empty text and null count as the same query, and the loader restarts only on a real change.
	 * For example, "" after null does not reload but "ab" after "a" does. The method always
	 * returns true.
	 */
	public boolean setSearchQuery(String query) {
		if (TextUtils.isEmpty(query)) {
			query = null;
		}

		if (searchQuery == null && query == null) {
			return true;
		}

		if (searchQuery != null && searchQuery.equals(query)) {
			return true;
		}
		searchQuery = query;
		getLoaderManager().restartLoader(0, null, this);

		return true;
	}

	@Override
	public android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
		return new IMSHistoryCursorLoader(this, getActivity());
	}

	/** Loads the conversations again. */
	public void refresh() {
		getLoaderManager().restartLoader(0, null, this);
	}

	/**
	 * This does nothing outside selection mode and leaves the selection lists as they are. Because
	 * onResume calls it, the fragment always returns without selection mode.
	 */
	public void exitSelectionMode() {
		if (selectionMode == true) {
			selectionMode = false;
			selectAllHeader.setVisibility(View.GONE);
			getActivity().findViewById(R.id.delete_ims_log)
					.setBackgroundResource(android.R.drawable.ic_menu_delete);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		exitSelectionMode();
		hideKeyboard();
	}

	@Override
	public void onPause() {
		super.onPause();
		hideKeyboard();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				messageReceiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.take_action:
			String numList = "";
			for(int i=0; i<selectedNumbers.size(); i++) {
				if(numList.length() == 0)
					numList += (String) selectedNumbers.get(i);
				else
					numList += "," + (String)selectedNumbers.get(i);
			}
			String groupList = "";
			for(int i=0; i<selectedGroupIds.size(); i++) {
				if(groupList.length() == 0)
					groupList += (String) selectedGroupIds.get(i);
				else
					groupList += "," + (String)selectedGroupIds.get(i);
			}
			if (selectAllCheckBox.isChecked() == true) {
				DatabaseHelper.getInstance(getActivity()).deleteAllMessages();
				DatabaseHelper.getInstance(getActivity()).deleteAllGroupMessages();
			} else {
				DatabaseHelper.getInstance(getActivity()).deleteMessagesByNumbers(numList);
				DatabaseHelper.getInstance(getActivity()).deleteGroupMessages(groupList);
			}
			((IMSFragmentActivity) getActivity()).onMessagesDeleted();
			exitSelectionMode();

			break;
		}

	}
}
