package com.stripe.stripeterminal.external.models;

/** Stand-in for the card-reader SDK: how a payment method is collected. */
public class CollectConfiguration {
    /**
     * Terminal here never reads this, unlike the SDK, where it updates the intent during
     * collection.
     */
    final boolean updatePaymentIntent;

    private CollectConfiguration(boolean updatePaymentIntent) {
        this.updatePaymentIntent = updatePaymentIntent;
    }

    public static class Builder {
        private boolean updatePaymentIntent;

        public Builder updatePaymentIntent(boolean updatePaymentIntent) {
            this.updatePaymentIntent = updatePaymentIntent;
            return this;
        }

        public CollectConfiguration build() {
            return new CollectConfiguration(updatePaymentIntent);
        }
    }
}
