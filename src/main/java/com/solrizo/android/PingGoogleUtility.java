package com.solrizo.android;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks that Google answers, at the address held in SolrizoApplication.pingUrl.
 */
public class PingGoogleUtility {
    private static final int TIMEOUT = 3000;

    /**
     * Blocking, for at most about twice TIMEOUT. Any failure, or an answer other than 200, gives
     * false.
     */
    public boolean isGoogleReachableSyncCall() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(SolrizoApplication.pingUrl).openConnection();
            try {
                connection.setConnectTimeout(TIMEOUT);
                connection.setReadTimeout(TIMEOUT);
                return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return false;
        }
    }
}
