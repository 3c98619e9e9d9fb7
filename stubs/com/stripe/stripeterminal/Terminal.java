package com.stripe.stripeterminal;

import android.content.Context;

import com.stripe.stripeterminal.external.callable.Callback;
import com.stripe.stripeterminal.external.callable.ConnectionTokenCallback;
import com.stripe.stripeterminal.external.callable.ConnectionTokenProvider;
import com.stripe.stripeterminal.external.callable.DiscoveryListener;
import com.stripe.stripeterminal.external.callable.PaymentIntentCallback;
import com.stripe.stripeterminal.external.callable.ReaderCallback;
import com.stripe.stripeterminal.external.callable.ReaderListener;
import com.stripe.stripeterminal.external.callable.TerminalListener;
import com.stripe.stripeterminal.external.models.CollectConfiguration;
import com.stripe.stripeterminal.external.models.ConnectionConfiguration;
import com.stripe.stripeterminal.external.models.ConnectionTokenException;
import com.stripe.stripeterminal.external.models.DiscoveryConfiguration;
import com.stripe.stripeterminal.external.models.PaymentIntent;
import com.stripe.stripeterminal.external.models.PaymentIntentParameters;
import com.stripe.stripeterminal.external.models.Reader;
import com.stripe.stripeterminal.external.models.TerminalException;
import com.stripe.stripeterminal.log.LogLevel;

import java.util.Collections;

/**
 * Stand-in for the card-reader SDK's terminal, which no registry serves at the version that the
 * app calls. It lets the app's payment flow run with no card and no network: discovery finds one
 * reader of the kind asked for, connecting asks the app's token provider for a connection token,
 * and a payment intent goes from created through collected to succeeded. Callbacks run on the
 * calling thread.
 */
public final class Terminal {
    private static Terminal instance;

    private final ConnectionTokenProvider tokenProvider;
    private final TerminalListener listener;
    private Reader connectedReader;

    private Terminal(ConnectionTokenProvider tokenProvider, TerminalListener listener) {
        this.tokenProvider = tokenProvider;
        this.listener = listener;
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    public static void initTerminal(Context context, LogLevel logLevel, ConnectionTokenProvider tokenProvider,
            TerminalListener listener) throws TerminalException {
        if (instance != null) {
            throw new TerminalException("The terminal is already initialized", null);
        }
        instance = new Terminal(tokenProvider, listener);
    }

    public static Terminal getInstance() {
        if (instance == null) {
            throw new IllegalStateException("initTerminal must be called before getInstance");
        }
        return instance;
    }

    public void disconnectReader(Callback callback) {
        connectedReader = null;
        callback.onSuccess();
    }

    public void discoverReaders(DiscoveryConfiguration configuration, DiscoveryListener discoveryListener,
            Callback callback) {
        // Reports one made-up reader of the configured kind at once, unlike the SDK, which scans
        // for real nearby readers.
        discoveryListener.onUpdateDiscoveredReaders(Collections.singletonList(configuration.discoveredReader()));
        callback.onSuccess();
    }

    public void connectBluetoothReader(Reader reader, ConnectionConfiguration.BluetoothConnectionConfiguration configuration,
            ReaderListener readerListener, ReaderCallback callback) {
        // The configuration's locationId and the readerListener are ignored here.
        connect(reader, callback);
    }

    public void connectLocalMobileReader(Reader reader,
            ConnectionConfiguration.LocalMobileConnectionConfiguration configuration, ReaderCallback callback) {
        connect(reader, callback);
    }

    private void connect(Reader reader, ReaderCallback callback) {
        tokenProvider.fetchConnectionToken(new ConnectionTokenCallback() {
            @Override
            public void onSuccess(String token) {
                connectedReader = reader;
                callback.onSuccess(reader);
            }

            @Override
            public void onFailure(ConnectionTokenException e) {
                callback.onFailure(new TerminalException(e.getMessage(), e));
            }
        });
    }

    public void createPaymentIntent(PaymentIntentParameters parameters, PaymentIntentCallback callback) {
        // Built locally with no server call, so this never fails.
        callback.onSuccess(new PaymentIntent(parameters));
    }

    public void collectPaymentMethod(PaymentIntent intent, PaymentIntentCallback callback,
            CollectConfiguration configuration) {
        // Marks a card as collected at once, without waiting for a card and ignoring the
        // configuration.
        intent.status = "requires_confirmation";
        callback.onSuccess(intent);
    }

    public void confirmPaymentIntent(PaymentIntent intent, PaymentIntentCallback callback) {
        // Always succeeded, with no card charged, even for manual capture, where Stripe leaves the
        // intent at requires_capture.
        intent.status = "succeeded";
        callback.onSuccess(intent);
    }
}
