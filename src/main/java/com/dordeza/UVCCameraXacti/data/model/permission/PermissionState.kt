/*
 * Keeps the most recently built permission set in a process-wide companion field and answers
 * permission queries from it. Constructing a PermissionState replaces the shared value, and the
 * setter also writes an authority date through SettingManager. While no permission has been set,
 * every query returns false, an empty uid or 0.
 */
package com.dordeza.UVCCameraXacti.data.model.permission

import android.content.Context
import com.dordeza.UVCCameraXacti.application.XacApplication
import com.dordeza.UVCCameraXacti.utils.DateUtils
import com.dordeza.UVCCameraXacti.utils.SettingManager
import java.util.Date

data class PermissionState(val permission: PermissionInformation?) {

  init {
    // Every construction overwrites the shared value, so the last instance built wins for all
    // callers.
    staticPermission = permission
  }

  companion object {
    var staticPermission: PermissionInformation? = null
      private set(value) {
        val context: Context = XacApplication.context
        val manager = SettingManager(context)
        // A null value only resets the field; the stored authority date is left as it was.
        if (value != null) {
          // The current time is written only when both smart control and super zoom are allowed;
          // otherwise an empty string is written instead.
          if (value.is_allow_smart_control && value.is_allow_super_zoom) {
            manager.setXbpAuthorityDate(DateUtils.formatDateTime(Date()))
          } else {
            manager.setXbpAuthorityDate("")
          }
        }
        field = value
      }

    /**
     * These names are matched as substrings, so an entry such as ITEM_UPLOAD_ALL also counts.
     */
    private val judgeAllowLoginStrings: List<String> = listOf("ITEM_UPLOAD", "USE_LIVE","USE_LIVE_MOBILE", "USE_VOD")

    /**
     * True when any permission entry contains any of the listed names; a null list gives false.
     */
    val isAllowLogin get(): Boolean {
      if ( staticPermission == null) return false
      val strs = staticPermission!!.all_permissions ?: return false

      for (i in 0 until strs.length()) {
        for (str in judgeAllowLoginStrings) {
          if (strs.getString(i).contains(str)) {
            return true
          }
        }
      }
      return false
    }

    /**
     * This is also a substring test, so asking for LIVE matches an entry named USE_LIVE.
     */
    fun isPermissionAllowed(permissionType: String): Boolean {
      if (staticPermission == null) return false

      val strs = staticPermission!!.all_permissions ?: return false

      for (i in 0 until strs.length()) {
        if (strs.getString(i).contains(permissionType)) return true
      }

      return false
    }

    val permissionUid get() = if ( staticPermission == null) "" else staticPermission!!.uid
    val permissionOid get() = if ( staticPermission == null) 0 else staticPermission!!.organization_id

    val permissionWebRtcSupport: Boolean get() {
      if (staticPermission == null) return false
      return staticPermission!!.is_allow_live_support || staticPermission!!.is_allow_live_sfu_support
    }

    val permissionSfuWebRtcSupport: Boolean get() {
        if (staticPermission == null) return false
        return staticPermission!!.is_allow_live_sfu_support
    }

    /**
     * All three live flags are required, so switching needs P2P, SFU and live support together.
     */
    val permissionSfuP2pSwitchable: Boolean get() {
        if (staticPermission == null) return false
        return staticPermission!!.is_allow_live_support &&
                staticPermission!!.is_allow_live_sfu_support &&
                staticPermission!!.is_allow_live_p2p
    }

    val permissionLiveAndVodSupport get() = if ( staticPermission == null) false else staticPermission!!.is_allow_vod_support
    val permissionSmartControlSupport get() = if ( staticPermission == null) false else staticPermission!!.is_allow_smart_control
    val permissionSuperZoomSupport get() = if ( staticPermission == null) false else staticPermission!!.is_allow_super_zoom
    /**
     * RTMP needs both smart control and live support.
     */
    val permissionRtmpSupport get() = if (staticPermission == null) false else staticPermission!!.is_allow_smart_control && staticPermission!!.is_allow_live_support
    val permissionIsGroping get() = if (staticPermission == null) false else staticPermission!!.is_allow_grouping
  }
}
