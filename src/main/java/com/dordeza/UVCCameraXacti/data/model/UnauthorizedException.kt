/*
 * A runtime exception carrying a numeric code and an optional message.
 */
package com.dordeza.UVCCameraXacti.data.model

class UnauthorizedException(val code: Int, msg: String? = null): RuntimeException(msg)
