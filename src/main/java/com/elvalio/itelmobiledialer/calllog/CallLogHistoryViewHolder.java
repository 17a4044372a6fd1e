package com.elvalio.itelmobiledialer.calllog;

/** A row of the access-number page. */
final class CallLogHistoryViewHolder extends CallLogViewHolder {
}
