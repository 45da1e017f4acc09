/*
 * Process-wide mutable flag, false at start, that any caller can set or read.
 */
package com.dordeza.UVCCameraXacti.mosaic

object MosaicAppRestartFlag {

    var needsRestart = false
}
