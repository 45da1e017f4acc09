/*
 * Holds camera information for a single camera slot, index 0, in one shared instance per process.
 * getInstance creates the instance lazily, checking once without the lock and again while
 * synchronized on the companion.
 */
package com.dordeza.UVCCameraXacti.data

class CameraInformation private constructor() {

    companion object {
        @Volatile private var mInstance: CameraInformation? = null
        @JvmStatic fun getInstance(): CameraInformation =
            mInstance
                ?: synchronized(this) {
                    mInstance
                        ?: CameraInformation().also {
                            mInstance = it
                        }
                }
    }

    /**
     * Starts with one null element so that index 0 exists. getCameraInfo with any other index
     * throws IndexOutOfBoundsException, and both setters reject any number other than zero.
     */
    var cameraInformationList: MutableList<CameraInformationData?> = mutableListOf(null)

    fun getCameraInfo(number: Int): CameraInformationData? {
        return cameraInformationList[number]
    }

    fun setCameraInfo(number: Int,  info: CameraInformationData?) {
        if( number != 0) {
            throw IllegalArgumentException("Illegal camera number: $number")
        }
        cameraInformationList[number] = info
    }

    fun resetCameraInfo(number: Int) {
        if( number != 0) {
            throw IllegalArgumentException("Illegal camera number: $number")
        }
        cameraInformationList[number] = null
    }
}
