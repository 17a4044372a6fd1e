package com.elvalio.itelmobiledialer.dialogues;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * Lets the user pick one of a contact's numbers. The list ("PhoneList" in the "ListOfNumbers"
 * bundle) holds the contact's name first, then its numbers; the result carries the "Action" back as
 * "Return Action" with the "NumberPicked".
 */
public class ConfirmDialogue extends Activity implements AdapterView.OnItemClickListener {

	private List<String> numbers;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		numbers = (List<String>) getIntent().getBundleExtra("ListOfNumbers").getSerializable("PhoneList");
		setTitle(numbers.get(0));
		final ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				numbers.subList(1, numbers.size())));
		list.setOnItemClickListener(this);
		setContentView(list);
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		final Intent result = new Intent();
		result.putExtra("Return Action", getIntent().getStringExtra("Action"));
		result.putExtra("NumberPicked", numbers.get(position + 1));
		setResult(RESULT_OK, result);
		finish();
	}
}
