package com.stripe.stripeterminal.external.models;

/** Stand-in for the card-reader SDK: a reader that discovery found. */
public class Reader {
    private final DeviceType deviceType;
    private final boolean simulated;

    public Reader(DeviceType deviceType, boolean simulated) {
        this.deviceType = deviceType;
        this.simulated = simulated;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public boolean isSimulated() {
        return simulated;
    }
}
