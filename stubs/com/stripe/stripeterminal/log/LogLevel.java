package com.stripe.stripeterminal.log;

/** Stand-in for the card-reader SDK: how much it logs. */
public enum LogLevel {
    VERBOSE
}
