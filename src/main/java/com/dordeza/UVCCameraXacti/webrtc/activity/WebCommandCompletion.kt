/*
 * Acts as a completion callback: it sends a prepared JSON response through WebRtc, then cancels
 * and clears a job. Both values sit in Ref.ObjectRef holders, so it reads whatever the owner
 * stored there last.
 */
package com.dordeza.UVCCameraXacti.webrtc.activity

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Job

class WebCommandCompletion(
    private val responseJsonStr: Ref.ObjectRef<String>,
    private val webRtc: WebRtc,
    private val job: Ref.ObjectRef<Job?>
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        try {
            // The cause is ignored, and an empty response is not sent.
            if (responseJsonStr.element != "") {
                webRtc.sendResponse(responseJsonStr.element)
            }
        } finally {
            // This runs in finally, so the job is cancelled and released even if sendResponse
            // throws.
            job.element?.cancel()
            job.element = null
        }
    }
}
