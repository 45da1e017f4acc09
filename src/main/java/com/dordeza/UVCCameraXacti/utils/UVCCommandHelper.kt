/*
 * Maps command codes to bit masks and to unit ids, and tests whether a device capability bit field
 * supports a command. commandAvailable looks up the command's mask and requires every bit of that
 * mask to be set in the given field.
 */
package com.dordeza.UVCCameraXacti.utils

import kotlin.jvm.JvmStatic

object UVCCommandHelper {
    /**
     * Each command code maps to a Long mask that has exactly one bit set.
     */
    val commandBitmap = mapOf(
        /* デバイス情報*/
        0x40000001 to 0x01L,
        0x40000002 to 0x02L,
        0x40000004 to 0x04L,
        0x40000008 to 0x08L,
        0x40000010 to 0x10L,
        0x40000020 to 0x20L,
        0x40000080 to  0x80L,
        0x40000040 to 0x40L,
        0x40000200 to  0x200L,
        0x40002000 to  0x2000L,
        0x40004000 to  0x4000L,
        0x40008000 to  0x8000L,
        0x40010000 to  0x10000L,
        0x40020000 to  0x20000L,
        0x40080000 to  0x80000L,
        0x40100000 to  0x100000L,
        0x41000000 to  0x1000000L,
        0x50000000 to  0x10000000L,
        0x60000000 to  0x20000000L,
    )

    /**
     * Every listed code has unit id 0; 0x50000000 has a mask but no entry here, so looking it up
     * returns null.
     */
    val commandUnitIds = mapOf(  /* デバイス情報*/
        0x40000001 to 0,
        0x40000002 to 0,
        0x40000004 to 0,
        0x40000008 to 0,
        0x40000080 to 0,
        0x40004000 to 0,
        0x40000200 to 0,
        0x40000020 to 0,
        0x40002000 to 0,
        0x40020000 to 0,
        0x40008000 to 0,
        0x40010000 to 0,
        0x40000010 to 0,
        0x40000040 to 0,
        0x40080000 to 0,
        0x40100000 to 0,
        0x41000000 to 0,
        0x60000000 to 0,
    )


    @JvmStatic
    fun commandAvailable(command: Int, bitfloor: Long): Boolean {
        // With a field of 0x21, command 0x40000001 (mask 0x01) gives 0x01 and returns true, while
        // 0x40000002 (mask 0x02) gives 0 and returns false; a code that has no mask throws
        // NullPointerException.
        return (bitfloor and commandBitmap[command]!!) == commandBitmap[command]!!
    }
}
