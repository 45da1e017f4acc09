/*
 * Resolves a string to the XaccmaArgument whose argumentString equals it exactly, or returns null.
 */
package com.dordeza.UVCCameraXacti.Xaccma

fun getXaccmaArgumentFromString(str: String): XaccmaArgument? {
    XaccmaArgument.values().forEach {
        if (it.argumentString == str) {
            return it
        }
    }
    return null
}
