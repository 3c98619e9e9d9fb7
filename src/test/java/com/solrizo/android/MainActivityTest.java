/*
 * Starts MainActivity under Robolectric and checks its first state. The web view has loaded the
 * app URL, the user agent carries the app's suffix, the JavaScript interface is bound under the
 * name android, the loader is visible and the offline notice is hidden.
 */
package com.solrizo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import io.waiter.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startShowsLoaderAndLoadsTheAppUrlWithTheBridge() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webview = activity.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(webview);

        assertEquals(SolrizoApplication.appUrl, shadow.getLastLoadedUrl());
        // The suffix is appended to the WebView's default user agent, so only the end is compared.
        assertTrue(webview.getSettings().getUserAgentString().endsWith(" Solrizo/8.0.0 flavor/pos"));
        assertTrue(shadow.getJavascriptInterface("android") instanceof JavascriptInterface);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loaderFrameLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.noInternetConnectionTextView).getVisibility());
    }
}
