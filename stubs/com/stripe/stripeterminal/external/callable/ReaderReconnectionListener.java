package com.stripe.stripeterminal.external.callable;

import com.stripe.stripeterminal.external.models.Reader;

/** Stand-in for the card-reader SDK: hears how reconnecting to a reader ended. */
public interface ReaderReconnectionListener {
    void onReaderReconnectFailed(Reader reader);

    void onReaderReconnectSucceeded(Reader reader);
}
