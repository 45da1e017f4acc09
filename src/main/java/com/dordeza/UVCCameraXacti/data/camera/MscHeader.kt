package com.dordeza.UVCCameraXacti.data.camera

/**
 * Immutable header fields: the CBSUTag and Data byte arrays, the XferLen integer, and the Dir, Lun
 * and CBLen bytes.
 */
class MscHeader (
    val CBSUTag: ByteArray,
    val XferLen: Int,
    val Dir: Byte,
    val Lun: Byte,
    val CBLen: Byte,
    val Data: ByteArray,
)
