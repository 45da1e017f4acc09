/*
 * Coroutine block started when a viewer's ICE connection drops: it turns touch AE control off
 * through WebRtc.onIceConnectionChangeAction.
 */
package com.dordeza.UVCCameraXacti.webrtc.activity

import kotlinx.coroutines.CoroutineScope

internal fun IceDisconnectedHandler(webRtc: WebRtc): suspend CoroutineScope.() -> Unit = {
    webRtc.onIceConnectionChangeAction()
}
