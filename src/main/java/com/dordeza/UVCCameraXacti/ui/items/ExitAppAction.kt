/*
 * Terminates the whole process with exit status zero when invoked.
 */
package com.dordeza.UVCCameraXacti.ui.items

/**
 * Exits the application process.
 */
object ExitAppAction: () -> Unit {
    override fun invoke() {
        Runtime.getRuntime().exit(0)
    }
}
