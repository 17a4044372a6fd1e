package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;

/**
 * What the top-up screens and their tasks share: the one progress dialog (each screen that starts
 * a task first sets a fresh one, so dismiss always has a dialog) and the subscriber's number parts.
 */
final class TopUpSharedState {

    static ProgressDialog progressDialog;
    static String subscriberNumber = "";
    static String numberSuffix = "";

    private TopUpSharedState() {
    }
}
