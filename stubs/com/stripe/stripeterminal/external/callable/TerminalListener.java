package com.stripe.stripeterminal.external.callable;

import com.stripe.stripeterminal.external.models.Reader;

/** Stand-in for the card-reader SDK: hears that a reader dropped its connection. */
public interface TerminalListener {
    void onUnexpectedReaderDisconnect(Reader reader);
}
