package com.stripe.proto.net.rpc.base;

/**
 * Stand-in for the card-reader SDK's proto message of this name: the type alone, as the app only
 * names it.
 */
public class RpcResponse {
}
