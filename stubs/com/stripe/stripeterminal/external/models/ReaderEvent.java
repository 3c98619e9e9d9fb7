package com.stripe.stripeterminal.external.models;

/** Stand-in for the card-reader SDK: an event that a reader reports. */
public class ReaderEvent {
}
