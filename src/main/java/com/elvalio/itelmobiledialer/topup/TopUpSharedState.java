package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;

/**
 * What the top-up screens and their tasks share: the one progress dialog (each screen that starts
 * a task first sets a fresh one, so dismiss always has a dialog), the subscriber's number (the
 * account's, preference username) and the suffix the service puts after it.
 */
final class TopUpSharedState {

    static ProgressDialog progressDialog;
    static String subscriberNumber = "";
    static String numberSuffix = "";

    private TopUpSharedState() {
    }
}
