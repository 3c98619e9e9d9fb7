package com.solrizo.android;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.Objects;

/**
 * Class that defines JavaScript interfaces between the web app and the Android native app
 */
public class JavascriptInterface {

    /**
     * Annotated methods are called from page JavaScript on a non-UI thread. Results go back
     * through executeJavascript, not through return values.
     */
    private Gson gson;

    private WebView webview;

    private Vibrator vibrator;

    private PrintExecutor printExecutor;

    private TerminalExecutor terminalExecutor;

    private String terminalJSON;

    private String paymentJSON;

    JavascriptInterface(Activity boundWebViewActivity, WebView webview) {
        this.webview = webview;

        //build Gson object for JSON serialization and deserialization
        this.gson = new GsonBuilder().create();

        //get application context to pass into helper method classes
        Context applicationContext = boundWebViewActivity.getApplicationContext();

        this.printExecutor = new PrintExecutor(applicationContext);

        this.terminalExecutor = new TerminalExecutor(boundWebViewActivity, applicationContext);

        //get the vibrator service
        this.vibrator = (Vibrator)boundWebViewActivity.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * This print method sends receipt print bytes to the given printer on a background thread
     * @param bytesJSON A JSON string that decodes to an array of bytes on this side
     * @param printerJSON A JSON string that decodes to a Printer object on this side
     */
    @android.webkit.JavascriptInterface
    public void print(final String bytesJSON, final String printerJSON) {
        // A new thread is started for each call, and any Throwable is reported through sendError.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //deserialize JSON string that decodes to an array of bytes into actual bytes
                    byte[] bytesToPrint = gson.fromJson(bytesJSON, new TypeToken<byte[]>(){}.getType());

                    //deserialize printer JSON string into a Printer object
                    Printer printer = gson.fromJson(printerJSON, Printer.class);

                    //print bytes on the printer
                    printExecutor.print(bytesToPrint, printer, false);
                }
                catch (Throwable t) {
                    sendError(t);
                }
            }
        }).start();
    }

    @android.webkit.JavascriptInterface
    public void getTapToPayCapability() {
        try {
            executeJavascript("NativeMessageHandler.onReceiveMessage({ androidNative: true, type: 'setTapToPayCapability', isTapToPayCapable: "
                    + this.terminalExecutor.isTapToPayCapable() + " })");
        }
        catch (Throwable t) {
            sendError(t);
        }
    }

    /**
     * Not exposed to JavaScript. It replays the last request and does nothing until pay(String,
     * String) has run once.
     */
    public void pay() {
        if (this.paymentJSON != null && this.terminalJSON != null) {
            pay(this.paymentJSON, this.terminalJSON);
        }
    }

    @android.webkit.JavascriptInterface
    public void pay(String paymentJSON, String terminalJSON) {
        try {
            // Both strings are stored before parsing, so even malformed JSON is kept for replay.
            this.paymentJSON = paymentJSON;
            this.terminalJSON = terminalJSON;

            Payment payment = this.gson.fromJson(paymentJSON, Payment.class);

            Terminal terminal = this.gson.fromJson(terminalJSON, Terminal.class);

            this.terminalExecutor.pay(payment, terminal,new TerminalExecutor.CallbackCreatePayment() {
                // Success is not reported back to the web app from here.
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure(Throwable t) {
                    sendError(t);

                }
            });
        }
        catch (Throwable t) {
            sendError(t);
        }
    }

    /**
     * Method that triggers vibration on the device.
     * @param milliseconds vibration length; 0 means one second
     */
    @android.webkit.JavascriptInterface
    public void vibrate(long milliseconds) {
        if (milliseconds == 0) {
            milliseconds = 1000;
        }
        this.vibrator.vibrate(milliseconds);
    }

    /**
     * Send an error JavaScript to the web app (must call executeJavascript to hit main JavaScript thread for web app)
     * @param throwable Error to send to web app
     */
    public void sendError(Throwable throwable) {
        // A throwable with no message is reported by its toString(), which names its class.
        this.sendError(Objects.toString(throwable.getMessage(), throwable.toString()));
    }

    /**
     * Send an error JavaScript to the web app (must call executeJavascript to hit main JavaScript thread for web app)
     * @param message Error message to send to web app
     */
    public void sendError(String message) {
        // escape backslashes, backticks and template placeholders so the message stays a plain template literal
        String messageEscaped = Objects.requireNonNull(message)
                .replace("\\", "\\\\")
                .replace("`", "\\`")
                .replace("${", "\\${");

        executeJavascript("NativeMessageHandler.onReceiveMessage({ androidNative: true, type: 'error', error: `" + messageEscaped + "` })");
    }

    /**
     * This method sends JavaScript to the app executed in the WebView
     * @param javascript Javascript to be executed in the WebView
     */
    public void executeJavascript(final String javascript) {
        // evaluateJavascript must run on the WebView's UI thread. Its result is ignored because
        // the callback is null.
        this.webview.post(new Runnable() {
            @Override
            public void run() {
                JavascriptInterface.this.webview.evaluateJavascript(javascript, null);
            }
        });
    }
}
