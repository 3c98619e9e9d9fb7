package com.stripe.stripeterminal.external.models;

/** Stand-in for the card-reader SDK: when a payment is captured. */
public enum CaptureMethod {
    Automatic
}
