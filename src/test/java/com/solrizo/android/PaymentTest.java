/*
 * Runs payments from the page's JavaScript bridge through MainActivity and the terminal executor
 * under Robolectric, against a local PosApiServer whose URL replaces apiUrl. Outcomes are read
 * from the app's log tag and from the last JavaScript the web view evaluated, which is how the app
 * sends messages to the page. Tests cover Bluetooth and Tap to Pay flows, amounts in minor units,
 * the location permission request and replay, token fetch failures, repeated discovery reports,
 * unreadable JSON and the Tap to Pay capability check.
 */
package com.solrizo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.solrizo.api.PosApiServer;
import com.stripe.stripeterminal.Terminal;
import com.stripe.stripeterminal.external.models.Reader;

import io.waiter.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * Carries a fractional EUR amount and every id that the log is later checked for.
     */
    private static final String EUR_PAYMENT = "{\"amount\": 12.5, \"currencyCode\": \"EUR\", \"_id\": \"pay1\","
            + " \"mealId\": \"meal1\", \"restaurantId\": \"rest1\", \"itemstampsIds\": [\"i1\", \"i2\"]}";

    private PosApiServer api;
    private MainActivity activity;
    private WebView webview;
    private JavascriptInterface bridge;

    @Before
    public void setUp() throws Exception {
        // The SDK's terminal is a process-wide singleton: each test starts with a new one.
        Field instance = Terminal.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Calling set with a null target writes the static field, clearing the SDK's terminal.
        instance.set(null, null);
        api = new PosApiServer(0);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SolrizoApplication.apiUrl = api.url();
        webview = activity.findViewById(R.id.webview);
        bridge = (JavascriptInterface) shadowOf(webview).getJavascriptInterface("android");
        // Logs written during setup are cleared, so each test's log checks see only its own
        // payment.
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /**
     * Sends a payment with the given connection kind and fixed account and location ids, the way
     * the page would through the bridge.
     */
    private void pay(String paymentJSON, String connection) {
        bridge.pay(paymentJSON, "{\"connection\": \"" + connection + "\", \"stripeAccountId\": \"acct_1\","
                + " \"stripeLocationId\": \"tml_1\"}");
    }

    /**
     * Joins the messages under the app's log tag with newlines, so a check can span consecutive
     * lines such as the amount and the currency.
     */
    private String log() {
        return ShadowLog.getLogsForTag("Solrizo").stream().map(item -> item.msg).collect(Collectors.joining("\n"));
    }

    /**
     * Idles the main looper first, so script posted to the page has been evaluated; only the last
     * evaluated script is returned.
     */
    private String pageMessage() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webview).getLastEvaluatedJavascript();
    }

    /**
     * Grants the fine location permission, without which a payment first requests it.
     */
    private void grantLocation() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void bluetoothPaymentIsCollectedAndConfirmedInMinorUnits() {
        grantLocation();
        pay(EUR_PAYMENT, "BLUETOOTH");

        String log = log();
        assertTrue(log, log.contains("reader device name: BLUETOOTH_READER"));
        // 12.5 EUR becomes 1250, the amount in cents, and the currency code is lower-cased.
        assertTrue(log, log.contains("amount 1250\ncurrency eur"));
        assertTrue(log, log.contains("TerminalExecutor.confirmPayment onSuccess PaymentIntent(amount=1250, currency=eur,"
                + " captureMethod=Automatic, status=succeeded"));
        assertTrue(log, log.contains("itemstampsIds=i1,i2") && log.contains("paymentId=pay1")
                && log.contains("mealId=meal1") && log.contains("restaurantId=rest1"));
    }

    @Test
    public void tapToPayTakesZeroDecimalCurrenciesWhole() {
        grantLocation();
        // JPY has no minor unit, so 1500 is expected to stay 1500.
        pay("{\"amount\": 1500, \"currencyCode\": \"JPY\"}", "TAP_TO_PAY");

        String log = log();
        // Tap to Pay uses the reader that the log names LOCAL_MOBILE, where Bluetooth uses
        // BLUETOOTH_READER.
        assertTrue(log, log.contains("reader device name: LOCAL_MOBILE"));
        assertTrue(log, log.contains("amount 1500\ncurrency jpy"));
        assertTrue(log, log.contains("TerminalExecutor.confirmPayment onSuccess"));
    }

    @Test
    public void withoutLocationTheAppAsksAndTheGrantReplaysThePayment() {
        pay(EUR_PAYMENT, "BLUETOOTH");
        // Without the permission the payment waits on a request under the location request code
        // and nothing is confirmed.
        assertEquals(MainActivity.REQUEST_CODE_LOCATION_TO_PAY,
                shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(!log().contains("confirmPayment onSuccess"));

        grantLocation();
        // Granting through the result callback replays the held payment, which then confirms.
        activity.onRequestPermissionsResult(MainActivity.REQUEST_CODE_LOCATION_TO_PAY,
                new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(log(), log().contains("TerminalExecutor.confirmPayment onSuccess"));
    }

    @Test
    public void refusedLocationSendsThePageTheLocationError() {
        pay(EUR_PAYMENT, "BLUETOOTH");
        // A denial sends the page an error through NativeMessageHandler.onReceiveMessage.
        activity.onRequestPermissionsResult(MainActivity.REQUEST_CODE_LOCATION_TO_PAY,
                new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_DENIED});

        String message = pageMessage();
        assertTrue(message, message.startsWith("NativeMessageHandler.onReceiveMessage({ androidNative: true, type: 'error',"
                + " error: `Location services are required"));
    }

    @Test
    public void aFailedTokenFetchReachesThePage() {
        grantLocation();
        // With the API server stopped, the connection token fetch fails, the page gets the error
        // and no payment is confirmed.
        api.stop();
        pay(EUR_PAYMENT, "TAP_TO_PAY");

        assertTrue(pageMessage().contains("error: `Failed to fetch connection token`"));
        assertTrue(!log().contains("confirmPayment onSuccess"));
    }

    @Test
    public void theTokenIsFetchedForTheAccountOfTheLatestPaymentAndARefusalReachesThePage() {
        grantLocation();
        // no account: the API answers 400
        bridge.pay(EUR_PAYMENT, "{\"connection\": \"BLUETOOTH\"}");
        // The refusal reaches the page as the same token fetch error that an unreachable server
        // gives.
        assertTrue(pageMessage().contains("error: `Failed to fetch connection token`"));

        // the activity made anew pays under an account
        MainActivity recreated = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A second activity's bridge pays under acct_2 and succeeds, so the token is fetched for
        // the latest payment's account and not held over from the failed fetch.
        JavascriptInterface recreatedBridge = (JavascriptInterface) shadowOf(
                (WebView) recreated.findViewById(R.id.webview)).getJavascriptInterface("android");
        recreatedBridge.pay(EUR_PAYMENT, "{\"connection\": \"BLUETOOTH\", \"stripeAccountId\": \"acct_2\"}");
        assertTrue(log(), log().contains("TerminalExecutor.confirmPayment onSuccess"));
    }

    @Test
    public void discoveryUpdatesAfterTheFirstDoNotPayAgain() throws Exception {
        grantLocation();
        // discovery that reports the readers it found twice
        TerminalExecutor executor = new TerminalExecutor(activity, activity) {
            // Wraps discovery so that each list of found readers is reported twice.
            @Override
            public void findBluetoothStripeTerminals(CallbackFindStripeTerminals callback) {
                super.findBluetoothStripeTerminals(new CallbackFindStripeTerminals() {
                    @Override
                    public void onSuccess(List<Reader> readers) {
                        callback.onSuccess(readers);
                        callback.onSuccess(readers);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        callback.onFailure(e);
                    }
                });
            }
        };
        // Success and failure are counted together, and exactly one outcome is expected although
        // the readers are reported twice.
        AtomicInteger outcomes = new AtomicInteger();
        // The payment JSON is parsed straight into the app's Payment and Terminal models,
        // bypassing the bridge; Terminal here is the app's class, not the SDK's.
        executor.pay(new Gson().fromJson(EUR_PAYMENT, Payment.class), new Gson().fromJson(
                "{\"connection\": \"BLUETOOTH\", \"stripeAccountId\": \"acct_1\"}", com.solrizo.android.Terminal.class),
                new TerminalExecutor.CallbackCreatePayment() {
                    @Override
                    public void onSuccess() {
                        outcomes.incrementAndGet();
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        outcomes.incrementAndGet();
                    }
                });
        // The count is read straight after pay returns, so the test expects the outcome to be
        // delivered within the call.
        assertEquals(1, outcomes.get());
    }

    @Test
    public void unreadablePaymentJsonAndAnErrorWithoutMessageReachThePage() {
        grantLocation();
        // JSON cut off after an opening bracket cannot be parsed, and the parse failure reaches
        // the page as an error message.
        pay("{\"amount\": [", "BLUETOOTH");

        assertTrue(pageMessage().contains("type: 'error'"));

        // An exception without a message is shown by its class name.
        bridge.sendError(new IOException());
        assertTrue(pageMessage().contains("error: `java.io.IOException`"));
    }

    @Test
    public void tapToPayNeedsBothNfcAndHostCardEmulation() {
        // NFC alone is not enough: capability stays false until host card emulation is also
        // present.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        bridge.getTapToPayCapability();
        assertTrue(pageMessage().contains("type: 'setTapToPayCapability', isTapToPayCapable: false"));

        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true);
        bridge.getTapToPayCapability();
        assertTrue(pageMessage().contains("type: 'setTapToPayCapability', isTapToPayCapable: true"));
    }
}
