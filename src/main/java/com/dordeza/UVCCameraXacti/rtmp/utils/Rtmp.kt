/*
 * Keeps app-wide RTMP switches in one lazily created instance, so flags set through it are seen by
 * every caller.
 */
package com.dordeza.UVCCameraXacti.rtmp.utils

import com.dordeza.UVCCameraXacti.application.XacApplication
import com.dordeza.UVCCameraXacti.utils.SettingManager

class Rtmp private constructor() {
    val TAG = "Rtmp"

    var rtmpPermission = false
        @JvmName("setRtmpPermissionValue") set
    fun setRtmpPermission(value: Boolean) { rtmpPermission = value }
    var blankVideo = false
    var blankAudio = false

    /**
     * Returns true when rtmpPermission is set or the stored authority date is non-empty, so a
     * false flag with date "" gives false.
     */
    fun isRtmpPermisson() : Boolean {
        val auth_param = SettingManager(XacApplication.context).getXbpAuthorityDate() == ""
        return rtmpPermission || !auth_param
    }

    fun isBlankVideo() : Boolean {
        return blankVideo
    }

    fun isBlankAudio() : Boolean {
        return blankAudio
    }
    companion object {
        @Volatile private var mInstance: Rtmp? = null
        /**
         * Builds the instance on the first call inside a lock and returns that same object on
         * every later call.
         */
        fun getInstance(): Rtmp {
            if (mInstance == null) {
                synchronized(this) {
                    if (mInstance == null) mInstance = Rtmp()
                }
            }
            return mInstance!!
        }
    }
}
