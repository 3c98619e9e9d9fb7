package com.stripe.stripeterminal.external.models;

/** Stand-in for the card-reader SDK: which kind of reader to look for. */
public abstract class DiscoveryConfiguration {
    /** The one reader that discovery reports for this configuration. */
    public abstract Reader discoveredReader();

    public static class BluetoothDiscoveryConfiguration extends DiscoveryConfiguration {
        @Override
        public Reader discoveredReader() {
            return new Reader(DeviceType.BLUETOOTH_READER, false);
        }
    }

    public static class LocalMobileDiscoveryConfiguration extends DiscoveryConfiguration {
        private final boolean isSimulated;

        public LocalMobileDiscoveryConfiguration(boolean isSimulated) {
            this.isSimulated = isSimulated;
        }

        @Override
        public Reader discoveredReader() {
            return new Reader(DeviceType.LOCAL_MOBILE, isSimulated);
        }
    }
}
