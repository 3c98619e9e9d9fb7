package com.stripe.stripeterminal.external.callable;

import com.stripe.stripeterminal.external.models.PaymentIntent;
import com.stripe.stripeterminal.external.models.TerminalException;

/** Stand-in for the card-reader SDK: the outcome of a payment intent step. */
public interface PaymentIntentCallback {
    void onSuccess(PaymentIntent intent);

    void onFailure(TerminalException e);
}
