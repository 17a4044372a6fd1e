package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;

/** Shows one contact's details; the bundle holds its "name" and "_id". */
public interface ShowDetailsListener {
	void showDetails(Bundle bundle);
}
