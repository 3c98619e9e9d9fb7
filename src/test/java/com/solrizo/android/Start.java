package com.solrizo.android;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import io.waiter.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric, its host, as Android would (SolrizoApplication, then
 * MainActivity), and prints what the screen then holds. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The POS API on this machine: the stand-in server of stubs/, started as the README says.
        SolrizoApplication.apiUrl = System.getProperty("apiUrl", "http://localhost:3000");
        WebView webview = activity.findViewById(R.id.webview);
        System.out.println("activity: " + activity.getClass().getName());
        System.out.println("WebView loads: " + shadowOf(webview).getLastLoadedUrl());
        System.out.println("user agent: " + webview.getSettings().getUserAgentString());
        System.out.println("page bridge \"android\": " + shadowOf(webview).getJavascriptInterface("android"));
        System.out.println("POS API: " + SolrizoApplication.apiUrl);
        for (int id : new int[] {R.id.loaderFrameLayout, R.id.noInternetConnectionTextView, R.id.webview}) {
            View view = activity.findViewById(id);
            System.out.println(activity.getResources().getResourceEntryName(id) + ": "
                    + (view.getVisibility() == View.VISIBLE ? "showing" : "hidden"));
        }
    }
}
