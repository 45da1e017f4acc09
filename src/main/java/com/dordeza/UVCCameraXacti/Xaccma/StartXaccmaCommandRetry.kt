/*
 * Repeats a command until it gets a result other than a network error or the timeout passes,
 * writing each attempt into the caller's ref.
 */
package com.dordeza.UVCCameraXacti.Xaccma

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withTimeoutOrNull

suspend fun Xaccma.startXaccmaCommandRetry(
    xaccmaTimeout: Long,
    xaccmaResult: Ref.ObjectRef<XaccmaResultData>,
    cmd: Command,
    setParams: String
) {
    // Retries every 500 ms while the result is a network error, until the timeout expires
    withTimeoutOrNull(xaccmaTimeout) {
        while (isActive) {
            xaccmaResult.element = startXaccmaCommand(cmd, setParams)
            if(xaccmaResult.element.result != XaccmaResult.NetworkError) break
            delay(500)
        }
        // The block's value is discarded; on timeout the ref keeps the last completed attempt, or
        // its prior value if none completed.
        xaccmaResult.element
    }
}
