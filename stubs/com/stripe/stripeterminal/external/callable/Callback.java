package com.stripe.stripeterminal.external.callable;

/** Stand-in for the card-reader SDK: the outcome of a call with no result. */
public interface Callback {
    void onSuccess();

    void onFailure(com.stripe.stripeterminal.external.models.TerminalException e);
}
