/*
 * Pairs a result code with the parsed values; the list is null when no matching operation element
 * was read.
 */
package com.dordeza.UVCCameraXacti.Xaccma

data class XaccmaResultData(
    val result: XaccmaResult,
    val response: List<ResponseValue>?
)
