package com.s.q

import com.stripe.proto.model.common.DeviceInfo
import com.stripe.proto.model.common.VersionInfoPb

/**
 * What DeviceInfoLoader reads from an RPC request, with the session it belongs to.
 */
data class RequestInfo(
    val k: Long,
    val productName: String?,
    val buildType: String?,
    val deviceInfo: DeviceInfo?,
    val versionInfo: VersionInfoPb?,
    val clientUserId: String?,
    val creationDate: Long,
    val sessionId: String
)
