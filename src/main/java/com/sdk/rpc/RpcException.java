/*
 * A checked exception type that adds nothing to what Exception provides.
 */
package com.sdk.rpc;

public class RpcException extends Exception {
}
