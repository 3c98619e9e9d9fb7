package com.stripe.hardware.status;

/**
 * Stand-in for the card-reader SDK's alert kinds, which no registry serves at the version that the
 * app calls.
 */
public enum AudioAlertType {
    SUCCESS,
    ALERT
}
