/*
 * Pairs an XaccmaArgument with its string value in an immutable data class.
 */
package com.dordeza.UVCCameraXacti.Xaccma

data class ResponseValue(val argument: XaccmaArgument, val value: String)
