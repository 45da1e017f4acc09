package com.dordeza.UVCCameraXacti.data.camera

/**
 * Immutable header fields: the dCBW_byte and dCBW_dmy byte arrays, the dCBW_byte_size integer, and
 * the dCBW_cmd_byte, dCBW_len and dCBW_state bytes.
 */
class MscHeader (
    val dCBW_byte: ByteArray,
    val dCBW_byte_size: Int,
    val dCBW_cmd_byte: Byte,
    val dCBW_len: Byte,
    val dCBW_state: Byte,
    val dCBW_dmy: ByteArray,
)
