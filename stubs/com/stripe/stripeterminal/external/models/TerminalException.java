package com.stripe.stripeterminal.external.models;

/** Stand-in for the card-reader SDK: a failed terminal call. */
public class TerminalException extends Exception {
    public TerminalException(String errorMessage, Throwable cause) {
        super(errorMessage, cause);
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
