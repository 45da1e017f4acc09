package com.dordeza.UVCCameraXacti.view

/** アプリを終了する。 */
internal val ResetMasterKeyExitAction: () -> Unit = { Runtime.getRuntime().exit(0) }
