/*
 * Runs card payments through the Stripe Terminal SDK, either on the phone's own NFC reader or on a
 * Bluetooth reader. pay is the entry point: it stores the account id and calls the matching find
 * method, which initialises the SDK once, disconnects any current reader, checks location
 * permission and starts discovery. The first reader found is connected, and then a PaymentIntent
 * is created, collected and confirmed, with every failure handed to the caller's callback. The SDK
 * calls back into this class for connection tokens, which are fetched over HTTP for the account
 * held in a static field shared by all instances, and for reader events, which are only logged.
 */
package com.solrizo.android;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.stripe.stripeterminal.external.callable.Callback;
import com.stripe.stripeterminal.external.callable.ConnectionTokenCallback;
import com.stripe.stripeterminal.external.callable.ConnectionTokenProvider;
import com.stripe.stripeterminal.external.callable.DiscoveryListener;
import com.stripe.stripeterminal.external.callable.PaymentIntentCallback;
import com.stripe.stripeterminal.external.callable.ReaderCallback;
import com.stripe.stripeterminal.external.callable.ReaderListener;
import com.stripe.stripeterminal.external.callable.ReaderReconnectionListener;
import com.stripe.stripeterminal.external.callable.TerminalListener;
import com.stripe.stripeterminal.external.models.CaptureMethod;
import com.stripe.stripeterminal.external.models.CollectConfiguration;
import com.stripe.stripeterminal.external.models.ConnectionConfiguration;
import com.stripe.stripeterminal.external.models.ConnectionTokenException;
import com.stripe.stripeterminal.external.models.DiscoveryConfiguration;
import com.stripe.stripeterminal.external.models.PaymentIntent;
import com.stripe.stripeterminal.external.models.PaymentIntentParameters;
import com.stripe.stripeterminal.external.models.Reader;
import com.stripe.stripeterminal.external.models.ReaderEvent;
import com.stripe.stripeterminal.external.models.TerminalException;
import com.stripe.stripeterminal.log.LogLevel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Only the token-provider and TerminalListener roles are handed to the SDK, in initTerminal; the
 * ReaderListener and ReaderReconnectionListener methods are not passed to the SDK anywhere in this
 * class.
 */
public class TerminalExecutor
        implements ConnectionTokenProvider, ReaderListener, ReaderReconnectionListener, TerminalListener {

    /**
     * onSuccess may run once per discovery update with that update's list, which can be empty, so
     * a caller must tolerate repeated calls; onFailure carries the error from initialisation,
     * disconnect or discovery.
     */
    public interface CallbackFindStripeTerminals {
        void onSuccess(List<Reader> readers);

        void onFailure(Throwable e);
    }

    /**
     * onSuccess runs only after the PaymentIntent has been confirmed; onFailure receives the error
     * from whichever step failed.
     */
    public interface CallbackCreatePayment {
        void onSuccess();

        void onFailure(Throwable e);
    }

    /**
     * Used for the package manager and as the target of the location permission request.
     */
    private final Activity activity;
    /**
     * Used to initialise the SDK, to check the permission and to read the debuggable flag.
     */
    private final Context context;
    /**
     * Shared by every instance, as the Terminal keeps the first one as its token provider.
     */
    private static String stripeAccountId;

    /**
     * True for debuggable builds, since a debug APK has FLAG_DEBUGGABLE set and the bitwise AND is
     * then non-zero; only tap-to-pay discovery uses it, to find a simulated reader, while
     * Bluetooth discovery ignores it.
     */
    private final boolean isSimulated;

    public TerminalExecutor(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
        this.isSimulated = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        Log.d("Solrizo", "isSimulated: " + isSimulated);
    }

    /**
     * Each find method calls this first and reports a thrown TerminalException through its own
     * callback.
     */
    private void initTerminal() throws TerminalException {
        // The Terminal is a process-wide singleton and is initialised only once. Whichever
        // TerminalExecutor does it stays the token provider and listener for later instances; the
        // account that it sends is the one that pay last set on any instance.
        if (!com.stripe.stripeterminal.Terminal.isInitialized()) {
            // Passes this object as both the connection-token provider and the TerminalListener,
            // with verbose SDK logging.
            com.stripe.stripeterminal.Terminal.initTerminal(context, LogLevel.VERBOSE, this, this);
        }
    }

    /**
     * Both NFC and NFC host card emulation are required, so a device that has NFC but lacks HCE
     * returns false.
     */
    public boolean isTapToPayCapable() {
        PackageManager packageManager = activity.getPackageManager();
        boolean hasNfc = packageManager.hasSystemFeature(PackageManager.FEATURE_NFC);
        boolean hasNfcHce = packageManager.hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION);
        return hasNfc && hasNfcHce;
    }

    /**
     * Calls back asynchronously; the caller's callback is not called before this method returns,
     * except when initialisation fails.
     */
    public void findBluetoothStripeTerminals(CallbackFindStripeTerminals callback) {
        Log.d("Solrizo", "TerminalExecutor.findBluetoothStripeTerminals");
        try {
            initTerminal();

            // Any connected reader is dropped before a new search starts; the permission check and
            // discovery run only once the disconnect succeeds, and a failed disconnect ends the
            // search through onFailure.
            com.stripe.stripeterminal.Terminal.getInstance().disconnectReader(new Callback() {
                @Override
                public void onSuccess() {
                    if (ActivityCompat.checkSelfPermission(context,
                            Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // Without fine location access, the permission is requested under
                        // MainActivity's request code and the search stops there; neither callback
                        // method is called on this path, so this attempt gives the caller no
                        // answer.
                        ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, MainActivity.REQUEST_CODE_LOCATION_TO_PAY);
                    } else {
                        Log.d("Solrizo", "TerminalExecutor will call discoverReaders");
                        com.stripe.stripeterminal.Terminal.getInstance().discoverReaders(new DiscoveryConfiguration.BluetoothDiscoveryConfiguration(),
                                new DiscoveryListener() {
                                    @Override
                                    public void onUpdateDiscoveredReaders(@NonNull List<Reader> readers) {
                                        Log.d("Solrizo",
                                                "TerminalExecutor.onUpdateDiscoveredReaders size: " + readers.size());
                                        readers.forEach(reader -> {
                                            Log.d("Solrizo", "reader device name: " + reader.getDeviceType().name());
                                            Log.d("Solrizo", "reader device isSimulated" + reader.isSimulated());
                                            Log.d("Solrizo", "reader device DeviceType" + reader.getDeviceType().toString());
                                        });
                                        // Every update is forwarded as it arrives, empty lists
                                        // included, which leaves it to the caller to decide when
                                        // to act.
                                        callback.onSuccess(readers);
                                    }
                                },
                                new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        // The end of discovery is only logged; the caller is not
                                        // told that discovery finished.
                                        Log.d("Solrizo", "TerminalExecutor.discoverReaders onSuccess");
                                    }

                                    @Override
                                    public void onFailure(TerminalException e) {
                                        Log.d("Solrizo",
                                                "TerminalExecutor.discoverReaders onFailure with error: '" + e.toString()
                                                        + "'");
                                        callback.onFailure(e);
                                    }
                                });
                    }
                }

                @Override
                public void onFailure(TerminalException exception) {
                    Log.d("Solrizo",
                            "TerminalExecutor.disconnectReader onFailure with error: '" + exception.toString() + "'");
                    callback.onFailure(exception);
                }
            });
        } catch (TerminalException e) {
            // An initialisation failure is reported at once, before any SDK call is made.
            callback.onFailure(e);
        }
    }

    /**
     * Follows the same sequence as the Bluetooth search and differs only in the discovery
     * configuration, which passes isSimulated.
     */
    public void findLocalMobileStripeTerminals(CallbackFindStripeTerminals callback) {
        Log.d("Solrizo", "TerminalExecutor.findLocalMobileStripeTerminals");
        try {
            initTerminal();

            com.stripe.stripeterminal.Terminal.getInstance().disconnectReader(new Callback() {
                @Override
                public void onSuccess() {
                    if (ActivityCompat.checkSelfPermission(context,
                            Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, MainActivity.REQUEST_CODE_LOCATION_TO_PAY);
                    } else {
                        Log.d("Solrizo", "TerminalExecutor will call discoverReaders");
                        // In a debuggable build this discovers a simulated tap-to-pay reader
                        // instead of the phone's real NFC hardware.
                        com.stripe.stripeterminal.Terminal.getInstance().discoverReaders(new DiscoveryConfiguration.LocalMobileDiscoveryConfiguration(isSimulated),
                                new DiscoveryListener() {
                                    @Override
                                    public void onUpdateDiscoveredReaders(@NonNull List<Reader> readers) {
                                        Log.d("Solrizo",
                                                "TerminalExecutor.onUpdateDiscoveredReaders size: " + readers.size());
                                        readers.forEach(reader -> {
                                            Log.d("Solrizo", "reader device name: " + reader.getDeviceType().name());
                                            Log.d("Solrizo", "reader device isSimulated" + reader.isSimulated());
                                            Log.d("Solrizo", "reader device DeviceType" + reader.getDeviceType().toString());
                                        });
                                        callback.onSuccess(readers);
                                    }
                                },
                                new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        Log.d("Solrizo", "TerminalExecutor.discoverReaders onSuccess");
                                    }

                                    @Override
                                    public void onFailure(TerminalException e) {
                                        Log.d("Solrizo",
                                                "TerminalExecutor.discoverReaders onFailure with error: '" + e.toString()
                                                        + "'");
                                        callback.onFailure(e);
                                    }
                                });
                    }
                }

                @Override
                public void onFailure(TerminalException exception) {
                    Log.d("Solrizo",
                            "TerminalExecutor.disconnectReader onFailure with error: '" + exception.toString() + "'");
                    callback.onFailure(exception);
                }
            });
        } catch (TerminalException e) {
            callback.onFailure(e);
        }
    }

    /**
     * Every exception raised while starting is caught below and sent to callback.onFailure, so the
     * declared TerminalException does not escape from this method; later results arrive
     * asynchronously through callback.
     */
    public void pay(Payment payment, Terminal terminal, CallbackCreatePayment callback) throws TerminalException {
        try {
            Log.d("Solrizo", "TerminalExecutor.createPayment");
            // Set before discovery so that any token request the SDK makes while connecting
            // carries this terminal's account; a later pay call on any instance replaces it.
            TerminalExecutor.stripeAccountId = terminal.stripeAccountId;

            CallbackFindStripeTerminals findCallback = new CallbackFindStripeTerminals() {
                // A new callback object is built on each pay call, so this flag guards only
                // against repeated discovery updates within one attempt.
                private boolean connecting;

                @Override
                public void onSuccess(List<Reader> readers) {
                    // An empty update starts nothing and reports nothing; only the first non-empty
                    // list leads on to connecting, and later updates are ignored.
                    if (!readers.isEmpty() && !connecting) {
                        connecting = true;
                        // The first reader in the list is used; when several readers are nearby,
                        // the choice follows the order in which the SDK reports them.
                        Reader reader = readers.get(0);

                        Log.d("Solrizo", "TerminalExecutor will connect with reader: " + reader.getDeviceType().name());
                        // Once the reader is connected, the payment runs as a chain of create,
                        // then collect, then confirm, each step started from the previous step's
                        // success.
                        ReaderCallback readerCallback = new ReaderCallback() {
                            @Override
                            public void onSuccess(Reader reader) {
                                Log.d("Solrizo", "TerminalExecutor.connectReader readerCallback onSuccess");

                                Log.d("Solrizo", "itemstampsIds " + payment.itemstampsIds);
                                Log.d("Solrizo", "mealId " + payment.mealId);
                                Log.d("Solrizo", "paymentId " + payment._id);
                                Log.d("Solrizo", "restaurantId " + payment.restaurantId);

                                Map<String, String> metadata = new HashMap<>();
                                // The ids are joined with commas, so ["a", "b"] becomes "a,b"; the
                                // key is left out when the list is null, while the other three
                                // keys are always put, even when their values are null.
                                if (payment.itemstampsIds != null) {
                                    metadata.put("itemstampsIds", String.join(",", payment.itemstampsIds));
                                }
                                metadata.put("mealId", payment.mealId);
                                metadata.put("paymentId", payment._id);
                                metadata.put("restaurantId", payment.restaurantId);

                                // Converts to the smallest currency unit: with 2 fraction digits,
                                // 12.5 becomes 12.5 × 100 = 1250; with 0 digits, 1500 stays 1500.
                                // Math.round also absorbs floating-point error, such as 0.29 × 100
                                // giving 28.999999999999996, which rounds to 29.
                                long amount = Math.round(payment.amount * Math.pow(10, Payment.getDefaultFractionDigits(payment.currencyCode)));
                                Log.d("Solrizo", "amount " + amount);
                                // Locale.ROOT keeps the result independent of the device language,
                                // so "INR" becomes "inr" even under a Turkish locale, where the
                                // default lowercasing would give a dotless i.
                                String currency = payment.currencyCode.toLowerCase(Locale.ROOT);
                                Log.d("Solrizo", "currency " + currency);

                                // Automatic capture means the charge is captured when the intent
                                // is confirmed, with no separate capture step.
                                PaymentIntentParameters params = new PaymentIntentParameters.Builder()
                                        .setCaptureMethod(CaptureMethod.Automatic)
                                        .setAmount(amount)
                                        .setCurrency(currency)
                                        .setMetadata(metadata)
                                        .build();

                                com.stripe.stripeterminal.Terminal.getInstance().createPaymentIntent(params, new PaymentIntentCallback() {
                                    @Override
                                    public void onSuccess(@NonNull PaymentIntent intent) {
                                        Log.d("Solrizo", "TerminalExecutor.createPayment onSuccess " + intent);

                                        CollectConfiguration configuration = new CollectConfiguration.Builder()
                                                .updatePaymentIntent(true)
                                                .build();

                                        com.stripe.stripeterminal.Terminal.getInstance().collectPaymentMethod(intent, new PaymentIntentCallback() {

                                            @Override
                                            public void onSuccess(@NonNull PaymentIntent intent) {
                                                Log.d("Solrizo", "TerminalExecutor.collectPayment onSuccess " + intent);

                                                Log.d("Solrizo", "TerminalExecutor.confirmPayment");
                                                // Confirms the intent returned by collection rather
                                                // than the one returned by creation.
                                                com.stripe.stripeterminal.Terminal.getInstance().confirmPaymentIntent(intent,
                                                        new PaymentIntentCallback() {
                                                            @Override
                                                            public void onSuccess(@NonNull PaymentIntent result) {
                                                                Log.d("Solrizo",
                                                                        "TerminalExecutor.confirmPayment onSuccess " + result);
                                                                // This is the only point at which the caller is told
                                                                // of success.
                                                                callback.onSuccess();
                                                            }

                                                            @Override
                                                            public void onFailure(@NonNull TerminalException e) {
                                                                Log.d("Solrizo",
                                                                        "TerminalExecutor.confirmPayment onFailure "
                                                                                + e.getErrorMessage());
                                                                callback.onFailure(e);
                                                            }
                                                        });
                                            }

                                            @Override
                                            public void onFailure(@NonNull TerminalException e) {
                                                Log.d("Solrizo",
                                                        "TerminalExecutor.collectPayment onFailure " + e.getErrorMessage());
                                                callback.onFailure(e);
                                            }
                                        }, configuration);

                                    }

                                    @Override
                                    public void onFailure(@NonNull TerminalException e) {
                                        Log.d("Solrizo", "TerminalExecutor.createPaymentIntent onFailure " + e.getErrorMessage());
                                        callback.onFailure(e);
                                    }
                                });
                            }

                            @Override
                            public void onFailure(TerminalException e) {
                                Log.d("Solrizo", "TerminalExecutor.connectLocalMobileReader readerCallback onFailure "
                                        + e.getErrorMessage());
                                callback.onFailure(e);
                            }
                        };

                        // The connection kind comes from the terminal record, not from the reader
                        // that was found, and both kinds connect at the terminal's
                        // stripeLocationId.
                        if (terminal.connection == Terminal.Connection.TAP_TO_PAY) {
                            ConnectionConfiguration.LocalMobileConnectionConfiguration connectionConfig = new ConnectionConfiguration.LocalMobileConnectionConfiguration(terminal.stripeLocationId);
                            com.stripe.stripeterminal.Terminal.getInstance().connectLocalMobileReader(reader, connectionConfig, readerCallback);
                        } else if (terminal.connection == Terminal.Connection.BLUETOOTH) {
                            ConnectionConfiguration.BluetoothConnectionConfiguration connectionConfig = new ConnectionConfiguration.BluetoothConnectionConfiguration(terminal.stripeLocationId);
                            // Bluetooth readers get an empty anonymous ReaderListener, so their
                            // events go to its default methods and not to this executor's
                            // onReportReaderEvent.
                            com.stripe.stripeterminal.Terminal.getInstance().connectBluetoothReader(reader, connectionConfig, new ReaderListener() {
                            }, readerCallback);
                        } else {
                            Log.d("Solrizo", "Unsupported reader deviceType " + reader.getDeviceType());
                            callback.onFailure(
                                    new Throwable("Unsupported reader deviceType " + reader.getDeviceType()));
                        }

                    }
                }

                @Override
                public void onFailure(Throwable e) {
                    // Initialisation, disconnect and discovery failures pass straight through to
                    // the caller.
                    callback.onFailure(e);
                }
            };

            // For a connection value other than these two, nothing is started and callback is
            // never called.
            if (terminal.connection == Terminal.Connection.TAP_TO_PAY) {
                findLocalMobileStripeTerminals(findCallback);
            } else if (terminal.connection == Terminal.Connection.BLUETOOTH) {
                findBluetoothStripeTerminals(findCallback);
            }
            
        } catch (Exception e) {
            // The exception is logged by its message only, then handed to the caller unchanged.
            Log.d("Solrizo", "TerminalExecutor.createPayment caught " + e.getMessage());
            callback.onFailure(e);
        }
    }

    /**
     * The SDK calls this when it needs a connection token. The token comes from the Solrizo API
     * for the account last set by pay, sent as the Stripe-Account header.
     */
    @Override
    public void fetchConnectionToken(ConnectionTokenCallback callback) {
        try {
            Log.d("Solrizo", "TerminalExecutor.fetchConnectionToken");

            // The path is appended to SolrizoApplication.apiUrl as it stands, so a base URL that
            // ends in a slash produces a double slash.
            String urlString = SolrizoApplication.apiUrl + "/api/v3/stripe/terminal-connection-token";
            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                // stripeAccountId stays null until pay has run on some instance.
                connection.setRequestProperty("Stripe-Account", stripeAccountId);
                connection.setDoOutput(true);

                // The body is an empty JSON object; the account reaches the server only through
                // the header.
                String jsonInputString = "{}";
                try (OutputStream os = connection.getOutputStream()) {
                    byte[] input = jsonInputString.getBytes(StandardCharsets.UTF_8);
                    os.write(input, 0, input.length);
                }

                // getResponseCode sends the request and waits for the answer; only 200 counts, so
                // a 201 or any other 2xx status also fails.
                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder response = new StringBuilder();
                    String line;
                    // Lines are joined without their line breaks, which leaves the JSON still
                    // parseable.
                    while ((line = in.readLine()) != null) {
                        response.append(line);
                    }
                    in.close();

                    JSONObject jsonResponse = new JSONObject(response.toString());
                    String token = jsonResponse.getString("terminalConnectionToken");
                    // The token is handed to the SDK exactly as the server returned it.
                    callback.onSuccess(token);
                } else {
                    Log.e("Solrizo", "POST request failed. Response Code: " + responseCode);
                    throw new IOException("POST request failed. Response Code: " + responseCode);
                }
            } finally {
                // Close the connection
                connection.disconnect();
            }
        } catch (Exception e) {
            // Any exception, including a bad URL, an I/O error, an answer other than 200 or a
            // missing JSON field, is wrapped as ConnectionTokenException so the SDK sees a token
            // failure.
            callback.onFailure(new ConnectionTokenException("Failed to fetch connection token", e));
        }
    }

    /**
     * The SDK calls this as the TerminalListener when a connected reader drops; it only logs, so
     * no reconnection and no caller notification happen here.
     */
    @Override
    public void onUnexpectedReaderDisconnect(@NonNull Reader reader) {
        Log.d("Solrizo", "TerminalExecutor.onUnexpectedReaderDisconnect");
    }

    // implementing ReaderReconnectionListener
    @Override
    public void onReaderReconnectFailed(@NonNull Reader reader) {
        // Only logs; no pending payment callback is told of the failed reconnection.
        Log.d("Solrizo", "TerminalExecutor.onReaderReconnectFailed");
    }

    // implementing ReaderReconnectionListener
    @Override
    public void onReaderReconnectSucceeded(@NonNull Reader reader) {
        // Only logs; the payment flow is not resumed from here.
        Log.d("Solrizo", "TerminalExecutor.onReaderReconnectSucceeded");
    }

    // implementing ReaderListener
    @Override
    public void onReportReaderEvent(@NonNull ReaderEvent event) {
        // Only logs the event; Bluetooth readers connected in pay report their events to their own
        // empty listener instead of to this method.
        Log.d("Solrizo", "TerminalExecutor.onReportReaderEvent " + event.toString());
    }
}
