package com.stripe.proto.model.common;

/**
 * Stand-in for the card-reader SDK's proto message of this name: the type alone, as the app only
 * names it.
 */
public class DeviceInfo {
}
