/*
 * Holds fixed MscHeader templates, one per command or data send. Each has empty dCBW_byte and
 * dCBW_dmy arrays, a zero dCBW_len and a dCBW_state of 0x10. They differ only in dCBW_byte_size
 * and, for CommandSend3, dCBW_cmd_byte.
 */
package com.dordeza.UVCCameraXacti.data

import com.dordeza.UVCCameraXacti.data.camera.MscHeader

class CameraSSVC {
    companion object {
        val CommandSend1 = MscHeader(
            dCBW_byte =  byteArrayOf(),
            dCBW_byte_size =  0x10,
            dCBW_cmd_byte =  0x00,
            dCBW_len =  0x00,
            dCBW_state = 0x10,
            dCBW_dmy = byteArrayOf()
        )
        val CommandSend2 = MscHeader(
            dCBW_byte =  byteArrayOf(),
            dCBW_byte_size =  0x4C,
            dCBW_cmd_byte =  0x00,
            dCBW_len =  0x00,
            dCBW_state = 0x10,
            dCBW_dmy = byteArrayOf()
        )
        /**
         * 0x80 lies outside Byte's signed range, so toByte() is required and stores -128.
         */
        val CommandSend3 = MscHeader(
            dCBW_byte =  byteArrayOf(),
            dCBW_byte_size =  0x0E,
            dCBW_cmd_byte =  0x80.toByte(),
            dCBW_len =  0x00,
            dCBW_state = 0x10,
            dCBW_dmy = byteArrayOf()
        )
        val DataSend = MscHeader(
            dCBW_byte =  byteArrayOf(),
            dCBW_byte_size =  0x10,
            dCBW_cmd_byte =  0x00,
            dCBW_len =  0x00,
            dCBW_state = 0x10,
            dCBW_dmy = byteArrayOf()
        )

    }
}
