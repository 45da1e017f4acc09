/*
 * Formats a byte count as a binary-unit string, for example 1536 becoming 1.5KB.
 */
package com.dordeza.UVCCameraXacti.utils

import java.text.CharacterIterator
import java.text.StringCharacterIterator

object FileSizeUtils {
    fun humanReadableByte(bytes: Long): String {
        // Long.MIN_VALUE has no positive counterpart, so it is clamped here; signum restores the
        // sign later.
        val absoluteBytes = if (bytes == Long.MIN_VALUE) Long.MAX_VALUE else Math.abs(bytes)
        if (absoluteBytes < 1024) {
            return "$bytes B"
        }
        var value = absoluteBytes
        val ci = StringCharacterIterator("KMGTPE")
        var i = 40
        while (i >= 0 && absoluteBytes > 0xfffccccccccccccL shr i) {
            value = value shr 10
            ci.next()
            i -= 10
        }
        value *= java.lang.Long.signum(bytes).toLong()
        // For 1536 the value is not shifted and 1536/1024.0 gives 1.5KB. For 2048, 2.0 is trimmed
        // to 2KB. The separator follows the default locale.
        var result = String.format("%,.1f", value / 1024.0)
        if (result.endsWith(".0"))
            result = result.substring(0, result.length - 2)
        return String.format("%s%cB", result, ci.current())
    }
}
