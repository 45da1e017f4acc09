/*
 * Keeps a process-wide singleton holding one nullable CameraSettingData slot, index 0, which
 * callers read, set or clear by camera number.
 */
package com.dordeza.UVCCameraXacti.data

class CameraSetting private constructor() {

    var cameraSettingList: MutableList<CameraSettingData?> = mutableListOf(null)

    /**
     * Any number other than 0 throws IndexOutOfBoundsException from the one-element list.
     */
    fun getCameraSetting(number: Int): CameraSettingData? {
        return cameraSettingList[number]
    }

    fun setCameraSetting(number: Int, info: CameraSettingData?) {
        when (number) {
            // Only number 0 is accepted, and any other number throws IllegalArgumentException
            // before the list is touched.
            0 -> cameraSettingList[number] = info
            else -> {
                throw IllegalArgumentException("Illegal camera number: $number")
            }
        }
    }

    fun resetCameraInfo(number: Int) {
        when (number) {
            0 -> cameraSettingList[number] = null
            else -> {
                throw IllegalArgumentException("Illegal camera number: $number")
            }
        }
    }

    companion object {
        private var mInstance: CameraSetting? = null
            get() {
                synchronized(this) {
                    if(field == null) {
                        field = CameraSetting()
                    }
                    return field
                }
            }

        fun getInstance(): CameraSetting {
            return mInstance!!
        }
    }


}
