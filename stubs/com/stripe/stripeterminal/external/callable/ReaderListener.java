package com.stripe.stripeterminal.external.callable;

import com.stripe.stripeterminal.external.models.ReaderEvent;

/** Stand-in for the card-reader SDK: hears a connected reader's events. */
public interface ReaderListener {
    default void onReportReaderEvent(ReaderEvent event) {
    }
}
