/*
 * Implements WebResourceRequest with fixed answers: a main-frame GET with no headers, no redirect
 * and no gesture. Tests can then hand one URL to a WebViewClient's shouldOverrideUrlLoading as the
 * WebView would.
 */
package com.solrizo.android;

import android.net.Uri;
import android.webkit.WebResourceRequest;

import java.util.Collections;
import java.util.Map;

/** A main-frame GET of one URL, as the WebView hands it to its client. */
class WebRequest implements WebResourceRequest {
    private final Uri url;

    WebRequest(String url) {
        // Parsed once here, so every getUrl call returns the same Uri.
        this.url = Uri.parse(url);
    }

    @Override
    public Uri getUrl() {
        return url;
    }

    @Override
    public boolean isForMainFrame() {
        return true;
    }

    @Override
    public boolean isRedirect() {
        return false;
    }

    @Override
    public boolean hasGesture() {
        return false;
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public Map<String, String> getRequestHeaders() {
        return Collections.emptyMap();
    }
}
