package com.stripe.stripeterminal.external.models;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the card-reader SDK: a payment on its way from created to succeeded. */
public class PaymentIntent {
    public final long amount;
    public final String currency;
    public final CaptureMethod captureMethod;
    public final Map<String, String> metadata;
    public String status = "requires_payment_method";

    public PaymentIntent(PaymentIntentParameters parameters) {
        this.amount = parameters.amount;
        this.currency = parameters.currency;
        this.captureMethod = parameters.captureMethod;
        // Throws NullPointerException when setMetadata was never called, unlike the SDK, where
        // metadata is optional.
        this.metadata = new HashMap<>(parameters.metadata);
    }

    @Override
    public String toString() {
        return "PaymentIntent(amount=" + amount + ", currency=" + currency + ", captureMethod=" + captureMethod
                + ", status=" + status + ", metadata=" + metadata + ")";
    }
}
