/*
 * onCreate creates the image loader, then sets the name field's visibility from the intent. It
 * then gives the list an adapter over the subscribed-contacts cursor. The done click builds the
 * result from the adapter's checked numbers and the name field's text. changedImageNumbers is
 * static, shared across instances.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.asyncloading.ContactImageWorker;
import com.elvalio.itelmobiledialer.database.DatabaseHelper;
import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

import java.util.HashSet;
import java.util.Set;

/**
 * Picks subscribed contacts (all, or only the "numbers" given) with check boxes, and a group name
 * when "showgroupname" is set; returns "selectednumbers" and "groupname".
 */
public class IMSPeopleSelectionActivity extends FragmentActivity implements View.OnClickListener {

	/** Numbers whose picture changed: their next row reloads it. */
	static final Set<String> changedImageNumbers = new HashSet<String>();

	ContactImageWorker imageLoader;
	private ContactSelectionAdapter adapter;
	private EditText groupName;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ims_people_selection);
		imageLoader = new ContactImageWorker(this);
		groupName = (EditText) findViewById(R.id.ims_group_name);
		// The default is false, so without the extra the name field stays hidden.
		groupName.setVisibility(getIntent().getBooleanExtra("showgroupname", false) ? View.VISIBLE : View.GONE);
		adapter = new ContactSelectionAdapter(this);
		// The "numbers" extra is passed on unchanged, null included.
		adapter.changeCursor(DatabaseHelper.getInstance(this).getSubscribedCursor(getIntent().getStringArrayExtra("numbers")));
		((ListView) findViewById(R.id.ims_people_list)).setAdapter(adapter);
		findViewById(R.id.ims_people_done).setOnClickListener(this);
	}

	@Override
	public void onClick(final View v) {
		final Intent result = new Intent();
		result.putStringArrayListExtra("selectednumbers", adapter.getSelectedNumbers());
		// The name field's text is sent even when the field is hidden.
		result.putExtra("groupname", groupName.getText().toString());
		setResult(RESULT_OK, result);
		finish();
	}

	@Override
	protected void onDestroy() {
		// changeCursor(null) makes the CursorAdapter close its current cursor before the activity
		// goes away.
		adapter.changeCursor(null);
		super.onDestroy();
	}
}
