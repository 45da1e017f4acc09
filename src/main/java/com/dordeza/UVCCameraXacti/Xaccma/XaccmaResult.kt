/*
 * Outcome codes for an exchange; XmlParse produces all of them except NetworkError.
 */
package com.dordeza.UVCCameraXacti.Xaccma

/**
 * Result
 *   result of XACCMA
 */
enum class XaccmaResult {
    Success,
    XmlParseError,
    XmlFormError,
    NetworkError,
    UnknownFailed
}
