/*
 * Unchecked exception that carries a numeric code beside an optional message.
 */
package com.dordeza.UVCCameraXacti.data.model

class BadRequestException(val code: Int, msg: String? = null) : RuntimeException(msg)
