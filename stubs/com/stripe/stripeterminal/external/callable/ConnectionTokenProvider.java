package com.stripe.stripeterminal.external.callable;

/** Stand-in for the card-reader SDK: the app fetches connection tokens for it. */
public interface ConnectionTokenProvider {
    void fetchConnectionToken(ConnectionTokenCallback callback);
}
