/*
 * Names the three kinds of app update dialog: none, store, or link.
 */
package com.dordeza.UVCCameraXacti.ui.information

enum class AppUpdateDialog {NONE, PLAY_STORE, LINK}
