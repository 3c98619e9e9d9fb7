package com.stripe.stripeterminal.external.models;

/** Stand-in for the card-reader SDK: where a connected reader is registered. */
public abstract class ConnectionConfiguration {
    /**
     * The stub Terminal never reads this, so no reader is registered to a location.
     */
    public final String locationId;

    ConnectionConfiguration(String locationId) {
        this.locationId = locationId;
    }

    public static class BluetoothConnectionConfiguration extends ConnectionConfiguration {
        public BluetoothConnectionConfiguration(String locationId) {
            super(locationId);
        }
    }

    public static class LocalMobileConnectionConfiguration extends ConnectionConfiguration {
        public LocalMobileConnectionConfiguration(String locationId) {
            super(locationId);
        }
    }
}
