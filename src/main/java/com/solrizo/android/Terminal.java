/*
 * Plain data holder for a payment terminal: its connection kind, ids including the Stripe account
 * and location, timestamps and a name. Connection.toString returns exactly the constant name, for
 * example TAP_TO_PAY.
 */
package com.solrizo.android;

public class Terminal {
    public enum Connection {
        BLUETOOTH("BLUETOOTH"),
        ETHERNET_WIFI("ETHERNET_WIFI"),
        INTERNET("INTERNET"),
        TAP_TO_PAY("TAP_TO_PAY"),
        USB("USB");
        
        private final String connectionString;

        Connection(String connectionString) {
            this.connectionString = connectionString;
        }

        @Override
        public String toString() {
            return connectionString;
        }
    }
    
    public Connection connection;
    public String _id;
    public String stripeAccountId;
    public String stripeLocationId;
    public long creationTime;
    public long lastEditTime;
    public String name;
}
