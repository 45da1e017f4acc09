/*
 * Remembers the model and firmware version of the most recently connected camera in its own
 * SharedPreferences file and returns them as a pair. Nothing is cached in memory; each call opens
 * the file again.
 */
package com.dordeza.UVCCameraXacti.utils

import android.content.Context

/**
 * Stores the least connected camera
 */
class CameraConnectionIdentity (
    private val mContext: Context,
) {

    companion object {
        val CAMERA_IDENTITY = "CameraConnectionIdentity"
        val MODEL = "LeastConnectedCameraModel"
        val VERSION = "LeastConnecteCameraVersion"
    }

    /**
     * Return the least connected camera from History
     */
    fun getleastConnectedCamera(): Pair<String, String> {
        // When nothing has been stored yet, each value falls back to the default passed to
        // getString.
        val sharedPref = mContext.getSharedPreferences(CAMERA_IDENTITY, Context.MODE_PRIVATE)
        return Pair(
            sharedPref.getString(MODEL, "") ?: "",
            sharedPref.getString(VERSION, "") ?: "",
        )
    }

    /**
     * Updates least connected camera
     *
     * @param model: Connected camera model
     * @param version: Connected camera version
     */
    fun updateConnectedCamera(model: String, version: String) {
        // Both keys go into one editor and one apply(), so model and version always change
        // together.
        val editor = mContext.getSharedPreferences(CAMERA_IDENTITY, Context.MODE_PRIVATE).edit()
        editor.putString(MODEL, model)
        editor.putString(VERSION, version)
        editor.apply()
    }


}
