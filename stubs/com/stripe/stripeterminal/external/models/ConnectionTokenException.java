package com.stripe.stripeterminal.external.models;

/** Stand-in for the card-reader SDK: a connection token could not be had. */
public class ConnectionTokenException extends Exception {
    public ConnectionTokenException(String message, Throwable cause) {
        super(message, cause);
    }
}
