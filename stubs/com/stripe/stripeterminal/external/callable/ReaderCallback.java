package com.stripe.stripeterminal.external.callable;

import com.stripe.stripeterminal.external.models.Reader;
import com.stripe.stripeterminal.external.models.TerminalException;

/** Stand-in for the card-reader SDK: the outcome of connecting to a reader. */
public interface ReaderCallback {
    void onSuccess(Reader reader);

    void onFailure(TerminalException e);
}
