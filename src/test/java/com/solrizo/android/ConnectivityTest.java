/*
 * Drives MainActivity and ConnectionManager under Robolectric to check how the app reacts to
 * losing and regaining the internet. Setup starts a local HTTP server that answers 200 on every
 * path and points the application's pingUrl at it, so reachability depends on whether that server
 * is running. Network state is faked through ConnectivityManager shadows, and page-load failures
 * are injected straight into the WebView's client. Tests cover the offline notice and reload,
 * listener calls on changes only, dropping stale checks, the network dialog, view visibility and
 * receiver cleanup.
 */
package com.solrizo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.solrizo.android.Waiting.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpServer;

import io.waiter.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {
    /**
     * The error that every injected load failure reports: a host lookup that failed.
     */
    private static final WebResourceError NO_ANSWER = new WebResourceError() {
        @Override
        public int getErrorCode() {
            return WebViewClient.ERROR_HOST_LOOKUP;
        }

        @Override
        public CharSequence getDescription() {
            return "net::ERR_NAME_NOT_RESOLVED";
        }
    };

    /** Google, as the ping sees it: a local server that answers 200. */
    private HttpServer google;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView webview;
    private ConnectivityManager connectivity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free loopback port, which is read back when pingUrl is
        // built; backlog 0 takes the system default.
        google = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        google.createContext("/", exchange -> {
            // A response length of -1 sends the 200 with no body, which is enough for a check that
            // reads only the status code.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        google.start();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // pingUrl is a static field, so each test's server port replaces the previous test's.
        SolrizoApplication.pingUrl = "http://127.0.0.1:" + google.getAddress().getPort() + "/";
        webview = activity.findViewById(R.id.webview);
        connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server without waiting for open exchanges.
        google.stop(0);
    }

    /**
     * Marks Wi-Fi as connected in the ConnectivityManager shadow, so code that reads network state
     * sees a connection.
     */
    private void connectWifi() {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
    }

    /**
     * Calls the activity's WebViewClient directly with NO_ANSWER for the given URL, as if loading
     * that URL had failed.
     */
    private void loadFails(String url) {
        shadowOf(webview).getWebViewClient().onReceivedError(webview, new WebRequest(url), NO_ANSWER);
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void goingFromMissingToAvailableReloadsTheAppBehindTheOfflineNotice() throws Exception {
        // Every known network is marked disconnected before the broadcast, so the manager must
        // record the internet as missing.
        for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> !activity.connectionManager.wasInternetAvailable());
        // The failed app load raises the offline notice, and loading about:blank moves the last
        // loaded URL away from the app URL, so the final assert proves that a reload happened.
        loadFails(SolrizoApplication.appUrl);
        webview.loadUrl("about:blank");

        connectWifi();
        // Wi-Fi is announced with a Wi-Fi state broadcast rather than a connectivity one, so the
        // app must react to both; availability also needs the ping server to answer.
        activity.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        waitFor(() -> activity.connectionManager.wasInternetAvailable());
        waitFor(() -> visibility(R.id.noInternetConnectionTextView) == View.GONE);
        assertEquals(View.VISIBLE, visibility(R.id.loaderFrameLayout));
        assertEquals(SolrizoApplication.appUrl, shadowOf(webview).getLastLoadedUrl());
    }

    @Test
    public void aConnectedNetworkWithNoAnswerIsMissingAndOnlyChangesAreReported() throws Exception {
        // A separate manager with its own listener, so its counts are not mixed with those of the
        // activity's manager.
        ConnectionManager manager = new ConnectionManager(activity);
        AtomicInteger available = new AtomicInteger();
        AtomicInteger missing = new AtomicInteger();
        manager.registerConnectivityChangeBroadcastReceiver(activity, new ConnectionManager.OnConnectivityChangeListener() {
            @Override
            public void onInternetConnectionAvailable() {
                available.incrementAndGet();
            }

            @Override
            public void onInternetConnectionMissing() {
                missing.incrementAndGet();
            }
        });
        connectWifi();
        // With Wi-Fi connected and the server answering, the blocking check reports the internet
        // as available.
        assertTrue(manager.isInternetAvailableSyncCall());

        google.stop(0);
        // Once the server stops, the connection is refused and the check reports no internet,
        // although Wi-Fi still reads connected.
        assertFalse(manager.isInternetAvailableSyncCall());
        manager.checkInternetConnection();
        // checkInternetConnection reports off the calling thread, so the test waits for the
        // listener.
        waitFor(() -> missing.get() == 1);
        // The missing call repeats the current state, so the count stays at 1. The first available
        // call is a change and counts, and the second repeats it and does not.
        manager.notifyInternetConnectionMissing();
        manager.notifyInternetConnectionAvailable();
        manager.notifyInternetConnectionAvailable();
        assertEquals(1, missing.get());
        assertEquals(1, available.get());
    }

    @Test
    public void aCheckThatAnswersAfterANewerOneIsDropped() throws Exception {
        // Holds the first check until released, so its answer arrives after the second check's
        // answer.
        Semaphore firstAnswers = new Semaphore(0);
        AtomicInteger checks = new AtomicInteger();
        // the first check finds no internet, but answers only after the second has found it
        ConnectionManager manager = new ConnectionManager(activity) {
            @Override
            public boolean isInternetAvailableSyncCall() {
                if (checks.incrementAndGet() > 1) {
                    return true;
                }
                firstAnswers.acquireUninterruptibly();
                return false;
            }
        };
        // The manager starts in the missing state, so the second check's true flips it to
        // available.
        manager.notifyInternetConnectionMissing();
        manager.checkInternetConnection();
        // The test waits until the first check has started and is blocked before starting the
        // second, which fixes their order.
        waitFor(() -> checks.get() == 1);
        manager.checkInternetConnection();
        waitFor(manager::wasInternetAvailable);

        // Releasing the first check lets its stale false arrive. The sleep gives it time to be
        // applied, and the test expects it to be dropped, with availability still true.
        firstAnswers.release();
        Thread.sleep(300);
        assertTrue(manager.wasInternetAvailable());
    }

    @Test
    public void aFailedAppLoadShowsTheNoticeAndTheNetworkDialog() {
        // With Wi-Fi present, the dialog shows the positive Enable Wifi button, which opens the
        // Wi-Fi settings.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI, true);
        // A failure of the app URL itself hides the web view and the loader and shows both the
        // notice and the dialog.
        loadFails(SolrizoApplication.appUrl);

        assertEquals(View.GONE, visibility(R.id.webview));
        assertEquals(View.GONE, visibility(R.id.loaderFrameLayout));
        assertEquals(View.VISIBLE, visibility(R.id.noInternetConnectionTextView));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.No_Internet_Connection), shadowOf(dialog).getTitle());
        assertEquals(activity.getString(R.string.Would_you_like_to_enable_a_network_connection), shadowOf(dialog).getMessage());
        assertEquals(activity.getString(R.string.Enable_Wifi), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        // The click's effect runs through the main looper, so the looper is idled before the
        // started activity is read.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // A second failure raises a new dialog, and its negative button only shows a toast that
        // points to the mobile data setting.
        loadFails(SolrizoApplication.appUrl);
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.Enable_Data_Network), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Enable mobile Data Network from the Settings app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutWifiTheDialogOffersOnlyDataAndOtherFailuresAreOnlyLogged() {
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI, false);
        // A failed sub-resource under the app URL shows no dialog and changes no views, so only a
        // failure of the app URL itself counts.
        loadFails(SolrizoApplication.appUrl + "/logo.png");
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertEquals(View.VISIBLE, visibility(R.id.loaderFrameLayout));
        assertEquals(View.GONE, visibility(R.id.noInternetConnectionTextView));

        loadFails(SolrizoApplication.appUrl);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Without Wi-Fi the positive button is hidden, which leaves only the data option.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void aFinishedPageShowsTheWebViewAndDropsTheNoticeOnlyWhenOnline() {
        loadFails(SolrizoApplication.appUrl);
        // Missing is set after the failure, so the finished page shows the web view and hides the
        // loader while the notice stays visible.
        activity.connectionManager.notifyInternetConnectionMissing();
        shadowOf(webview).getWebViewClient().onPageFinished(webview, SolrizoApplication.appUrl);
        assertEquals(View.GONE, visibility(R.id.loaderFrameLayout));
        assertEquals(View.VISIBLE, visibility(R.id.webview));
        assertEquals(View.VISIBLE, visibility(R.id.noInternetConnectionTextView));

        activity.connectionManager.notifyInternetConnectionAvailable();
        // The looper is idled so that any work posted by the available notice runs before the page
        // finishes again; the notice is then hidden.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(webview).getWebViewClient().onPageFinished(webview, SolrizoApplication.appUrl);
        assertEquals(View.GONE, visibility(R.id.noInternetConnectionTextView));
    }

    @Test
    public void destroyUnregistersBothReceivers() {
        // Destroying the activity must unregister both the connectivity receiver and the USB
        // permission receiver from the application.
        controller.destroy();
        // Every receiver still registered with the application is checked, so a leftover of either
        // type fails the test.
        for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper : shadowOf(activity.getApplication()).getRegisteredReceivers()) {
            BroadcastReceiver receiver = wrapper.getBroadcastReceiver();
            assertFalse(receiver instanceof ConnectionManager.ConnectivityChangeBroadcastReceiver);
            assertFalse(receiver instanceof ThermalPrintExecutor.UsbPermissionReceiver);
        }
    }
}
