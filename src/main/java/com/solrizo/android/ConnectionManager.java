/*
 * Tracks whether the device can reach the internet and reports changes to one listener. Once
 * registerConnectivityChangeBroadcastReceiver is called, each connectivity or Wi-Fi state
 * broadcast triggers checkInternetConnection, which runs isInternetAvailableSyncCall on a new
 * thread and then calls one of the notify methods. Those methods compare with wasInternetAvailable
 * and call the listener only when the value flips. Checks are numbered so that a result older than
 * one already reported is discarded.
 */
package com.solrizo.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.Toast;

import io.waiter.android.R;

import java.util.concurrent.atomic.AtomicInteger;

public class ConnectionManager {

    /**
     * Ignores the intent and runs a fresh check for every broadcast it receives.
     */
    public static class ConnectivityChangeBroadcastReceiver extends BroadcastReceiver {
        private ConnectionManager connectionManager;

        public ConnectivityChangeBroadcastReceiver(ConnectionManager connectionManager) {
            this.connectionManager = connectionManager;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            this.connectionManager.checkInternetConnection();
        }
    }

    public interface OnConnectivityChangeListener {
        public void onInternetConnectionAvailable();
        public void onInternetConnectionMissing();
    }

    private ConnectivityManager connectivityManager;

    private PingGoogleUtility pingGoogleUtility;

    /**
     * Starts true, so a first check that finds internet stays silent while a first failing one
     * reports missing.
     */
    private boolean wasInternetAvailable = true;

    /**
     * Numbers checks in start order; newestCheckReported, read and written under this object's
     * lock, holds the number of the last check that was applied.
     */
    private final AtomicInteger checksStarted = new AtomicInteger();
    private int newestCheckReported;

    private ConnectivityChangeBroadcastReceiver connectivityChangeBroadcastReceiver;
    private OnConnectivityChangeListener onConnectivityChangeListener;

    public ConnectionManager(Context context) {
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.pingGoogleUtility = new PingGoogleUtility();
    }

    public boolean wasInternetAvailable() {
        return this.wasInternetAvailable;
    }

    /**
     * Synchronized so the flip and the callback happen together; for background checks the
     * listener runs on the check thread while the lock is held.
     */
    public synchronized void notifyInternetConnectionAvailable() {
        if (!this.wasInternetAvailable) {
            this.wasInternetAvailable = true;

            OnConnectivityChangeListener onConnectivityChangeListener = this.onConnectivityChangeListener;
            if (onConnectivityChangeListener != null) {
                onConnectivityChangeListener.onInternetConnectionAvailable();
            }
        }
    }

    public synchronized void notifyInternetConnectionMissing() {
        if (this.wasInternetAvailable) {
            this.wasInternetAvailable = false;

            OnConnectivityChangeListener onConnectivityChangeListener = this.onConnectivityChangeListener;
            if (onConnectivityChangeListener != null) {
                onConnectivityChangeListener.onInternetConnectionMissing();
            }
        }
    }

    /**
     * Returns false without calling isGoogleReachableSyncCall when no network is connected;
     * otherwise it returns that call's answer on the calling thread.
     */
    public boolean isInternetAvailableSyncCall() {
        return this.isConnectedToAnyNetwork() ? this.pingGoogleUtility.isGoogleReachableSyncCall() : false;
    }

    /**
     * Each call starts its own thread, so bursts of broadcasts can run several checks at once, and
     * they can finish in any order. A check that started before the last one reported is dropped.
     */
    public void checkInternetConnection() {
        // Numbered before the thread starts, so numbers follow call order, not finish order.
        final int check = this.checksStarted.incrementAndGet();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The reachability test runs outside the lock so concurrent checks do not wait on
                // each other.
                boolean available = ConnectionManager.this.isInternetAvailableSyncCall();
                synchronized (ConnectionManager.this) {
                    // Example: checks 1 and 2 start and 2 reports first; newestCheckReported
                    // becomes 2, so check 1's later result is dropped.
                    if (check < ConnectionManager.this.newestCheckReported) {
                        return;
                    }
                    ConnectionManager.this.newestCheckReported = check;
                    if (available) {
                        ConnectionManager.this.notifyInternetConnectionAvailable();
                    } else {
                        ConnectionManager.this.notifyInternetConnectionMissing();
                    }
                }
            }
        }).start();
    }

    /**
     * True on the first network in state CONNECTED; a null array or a NullPointerException during
     * the scan gives false.
     */
    public boolean isConnectedToAnyNetwork() {
        try {
            NetworkInfo[] networkInfos = this.connectivityManager.getAllNetworkInfo();
            if (networkInfos != null) {
                for (NetworkInfo networkInfo : networkInfos) {
                    if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        catch (NullPointerException ex) {

        }
        return false;
    }

    /**
     * The Wi-Fi button appears only if the device has the Wi-Fi feature, while the data button
     * always appears; a BadTokenException raised while building or showing is swallowed and no
     * dialog shows.
     */
    public void showDialogNoWifiAndNoDataConnections(final Context context) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(R.string.No_Internet_Connection));
            builder.setCancelable(true);
            builder.setMessage(context.getString(R.string.Would_you_like_to_enable_a_network_connection));

            if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI)) {
                builder.setPositiveButton(context.getString(R.string.Enable_Wifi), new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                        ConnectionManager.launchWifiSettings(context);
                    }
                });
            }

            builder.setNegativeButton(context.getString(R.string.Enable_Data_Network), new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int which) {
                    ConnectionManager.launchMobileDataNetworkSettings(context);
                }
            });

            Dialog alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.show();
        } catch (WindowManager.BadTokenException e) {
        }
    }

    /**
     * Opens no screen; it only shows a long toast that points the user to the Settings app.
     */
    public static void launchMobileDataNetworkSettings(Context context) {
        Toast.makeText(context, "Enable mobile Data Network from the Settings app", Toast.LENGTH_LONG).show();
    }

    public static void launchWifiSettings(Context context) {
        Intent myIntent = new Intent();
        // NEW_TASK lets the activity start from a context that is not an activity.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myIntent.setAction(Settings.ACTION_WIFI_SETTINGS);
        context.startActivity(myIntent);
    }

    /**
     * Each call sets the listener and registers a new receiver; the field keeps only the newest
     * receiver, which is the one unregister removes.
     */
    public void registerConnectivityChangeBroadcastReceiver(Context currentContext, OnConnectivityChangeListener onConnectivityChangeListener) {
        this.onConnectivityChangeListener = onConnectivityChangeListener;

        this.connectivityChangeBroadcastReceiver = new ConnectivityChangeBroadcastReceiver(this);
        IntentFilter intentFilterConnections = new IntentFilter();
        intentFilterConnections.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilterConnections.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        currentContext.registerReceiver(this.connectivityChangeBroadcastReceiver, intentFilterConnections);
    }

    /**
     * An IllegalArgumentException while unregistering is ignored and leaves the receiver field
     * set; the listener is cleared either way, so later flips update wasInternetAvailable but
     * notify no one.
     */
    public void unregisterConnectivityChangeBroadcastReceiver(Context currentContext) {
        if (this.connectivityChangeBroadcastReceiver != null) {
            try {
                currentContext.unregisterReceiver(this.connectivityChangeBroadcastReceiver);
                this.connectivityChangeBroadcastReceiver = null;
            }
            catch (IllegalArgumentException ex) {

            }
        }
        if (this.onConnectivityChangeListener != null) {
            this.onConnectivityChangeListener = null;
        }
    }
}
