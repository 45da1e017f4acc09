/*
 * Checks a FileItemObject field by field and returns false at the first value that fails, usually
 * after logging a warning. It relies on the item's own enum and date getters throwing for bad
 * stored text, and it parses the optional date strings with the shared format.
 */
package com.dordeza.UVCCameraXacti.application.RealmDataValidator

import android.icu.text.SimpleDateFormat

import com.dordeza.UVCCameraXacti.data.model.FileItemObject
import com.dordeza.UVCCameraXacti.utils.LogUtil

object FileItemValidator {
    private const val TAG = "FileItemValidator"
    /**
     * Optional dates must match this pattern; the creation date is checked by the item's
     * creationDate getter instead.
     */
    private val dateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm:ss")

    fun isValid(item: FileItemObject): Boolean {
        // Check name
        if (item.name.isBlank()) {
            LogUtil.w(TAG, "Invalid file name: ${item.name}")
            return false
        }

        // Check status
        try {
            item.statusEnum // Will throw if invalid
        } catch (e: IllegalArgumentException) {
            LogUtil.w(TAG, "Invalid status: ${item.status}")
            return false
        }

        // Check type
        try {
            item.typeEnum // Will throw if invalid
        } catch (e: IllegalArgumentException) {
            LogUtil.w(TAG, "Invalid status type: ${item.type}")
            return false
        }

        // Check dates
        try {
            // Check mandatory creation date
            if (item.creationDateString.isBlank()) {
                // A blank creation date fails without a log entry.
                return false
            }
            item.creationDate // Will throw if invalid format

            // Check optional upload select date
            if (item.uploadSelectDateString.isNotBlank()) {
                // The parsed value is discarded; only whether parse throws matters, and any
                // exception goes to the catch below.
                dateFormat.parse(item.uploadSelectDateString)
            }

            // Check optional uploaded date
            if (item.uploadedDateString.isNotBlank()) {
                dateFormat.parse(item.uploadedDateString)
            }
        } catch (e: Exception) {
            LogUtil.w(TAG, "Invalid date format: ${e.message}")
            return false
        }

        // Check file size
        if (item.filesize < 0) {
            LogUtil.w(TAG, "Invalid file size: ${item.filesize}")
            return false
        }

        // Check upload progress
        if (item.uploadProgress < 0 || item.uploadProgress > 100) {
            LogUtil.w(TAG, "Invalid upload progress: ${item.uploadProgress}")
            return false
        }

        // Check URL string
        if (item.urlString.isBlank()) {
            LogUtil.w(TAG, "Invalid URL: ${item.urlString}")
            return false
        }

        return true
    }
}
