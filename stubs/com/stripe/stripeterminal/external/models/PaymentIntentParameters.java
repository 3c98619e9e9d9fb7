package com.stripe.stripeterminal.external.models;

import java.util.Map;

/** Stand-in for the card-reader SDK: what a new payment intent is built from. */
public class PaymentIntentParameters {
    final long amount;
    final String currency;
    final CaptureMethod captureMethod;
    final Map<String, String> metadata;

    private PaymentIntentParameters(Builder builder) {
        this.amount = builder.amount;
        this.currency = builder.currency;
        this.captureMethod = builder.captureMethod;
        this.metadata = builder.metadata;
    }

    public static class Builder {
        private long amount;
        private String currency;
        private CaptureMethod captureMethod;
        private Map<String, String> metadata;

        public Builder setAmount(long amount) {
            this.amount = amount;
            return this;
        }

        public Builder setCurrency(String currency) {
            this.currency = currency;
            return this;
        }

        public Builder setCaptureMethod(CaptureMethod captureMethod) {
            this.captureMethod = captureMethod;
            return this;
        }

        public Builder setMetadata(Map<String, String> metadata) {
            this.metadata = metadata;
            return this;
        }

        /**
         * Unset fields keep Java defaults here, so captureMethod is null rather than the automatic
         * capture that Stripe applies when none is given.
         */
        public PaymentIntentParameters build() {
            return new PaymentIntentParameters(this);
        }
    }
}
