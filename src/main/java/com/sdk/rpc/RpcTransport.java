/*
 * Declares a request call taking a path, metadata and bytes, plus a reset call.
 */
package com.sdk.rpc;

import com.stripe.proto.net.rpc.base.RpcResponse;

public interface RpcTransport {

    interface Metadata {}

    RpcResponse request(
            String path,
            Metadata metadata,
            byte[] payload
    ) throws RpcException;

    void reset();
}
