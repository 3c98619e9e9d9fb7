package com.stripe.stripeterminal.external.models;

/** Stand-in for the card-reader SDK: the kinds of reader that discovery finds here. */
public enum DeviceType {
    BLUETOOTH_READER,
    LOCAL_MOBILE
}
