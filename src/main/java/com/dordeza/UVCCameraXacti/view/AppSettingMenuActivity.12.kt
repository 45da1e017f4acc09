/*
 * Greys out or re-enables groups of rows on the app settings screen, with one helper for each
 * feature switch. Each helper gathers the affected containers and title labels from the generated
 * view bindings and sets isEnabled on every container to the given flag. It then resolves one
 * colour resource for that flag and applies it to every title. The helpers read only the two
 * binding fields, keep no state of their own and return nothing, so calling one twice with the
 * same flag leaves the screen unchanged. Both binding fields must be assigned before any helper
 * runs.
 */
package com.dordeza.UVCCameraXacti.view

import android.view.View
import android.widget.CompoundButton
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.databinding.ActivityAppSettingsTmpBinding
import com.dordeza.UVCCameraXacti.databinding.LayoutRtmpLiveStreamingBinding

// Holds the helpers that enable or grey out the settings rows for RTMP live streaming,
// QR code, QR safety alert and overlay, and recolour their titles to match.
class AppSettingMenuActivity : AppCompatActivity(), PopupWindow.OnDismissListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Binding for the main settings layout; the QR code, QR safety alert and overlay helpers read
     * their rows from it, including the nested qrSafetyAlertMenu binding.
     */
    private lateinit var mBinding: ActivityAppSettingsTmpBinding

    /**
     * Binding for the RTMP live streaming layout, read only by isRtmpLiveStreamingChange; as a
     * lateinit, touching it before assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var mRtmpLiveBinding: LayoutRtmpLiveStreamingBinding

    /**
     * @brief 設定項目の RTMP Live Streaming の有効/無効の設定によりUIを変更します
     * @param isRtmpLiveStreamingFunction
     * @return なし
     */
    fun isRtmpLiveStreamingChange( isRtmpLiveStreamingFunction : Boolean ) {
        // Titles and rows are kept in separate lists because enabling a row and recolouring its
        // label are two distinct steps, so the two lists need not be in matching order.
        val textTitleArray = listOf<TextView?>(
            mRtmpLiveBinding.rtmpStreamBitrateTvTitle,
            mRtmpLiveBinding.rtmpYoutubeStudioLinkTvTitle,
            mRtmpLiveBinding.streamUrlTvTitle,
            mRtmpLiveBinding.streamKeyTvTitle,
        )
        val layoutArray = listOf<RelativeLayout?>(
            mRtmpLiveBinding.rlayoutStreamKey,
            mRtmpLiveBinding.rlayoutStreamUrl,
            mRtmpLiveBinding.rlayoutRtmpYoutubeStudioLink,
            mRtmpLiveBinding.rlayoutRtmpStreamBitrate
        )
        // Null entries are skipped by the safe call, so a row that is absent from the inflated
        // layout is simply left alone.
        for (layout in layoutArray) {
            layout?.isEnabled = isRtmpLiveStreamingFunction
        }
        // Change Textview Items
        val colorSetting = if (isRtmpLiveStreamingFunction) {
            getColor(R.color.colorListviewTitle)
        } else {
            getColor(R.color.colorListviewTitleGrayedOut)
        }

        for (textView in textTitleArray) {
            textView?.setTextColor( colorSetting )
        }
    }

    /**
     * @brief 設定項目の QR Code Function の有効/無効の設定によりUIを変更します
     * @param isQrCodeFunction
     * @return なし
     */
    private fun isQrCodeFunctionChange( isQrCodeFunction : Boolean ) {
        val textTitleArray = listOf<TextView?>(
            mBinding.layoutBarcodeResultNotifyTvTitle,
            mBinding.qrNumTvTitle,
        )
        // Typed as View rather than RelativeLayout because the switch is listed here on its own;
        // setEnabled on a parent does not cascade to its children in Android, so a switch must be
        // disabled directly.
        val layoutArray = listOf<View?>(
            mBinding.swQrResult,
            mBinding.rlayoutWebSocketUrlSetting,
        )
        for (layout in layoutArray) {
            layout?.isEnabled = isQrCodeFunction
        }
        // Change Textview Items
        val colorSetting = if (isQrCodeFunction) {
            getColor(R.color.colorListviewTitle)
        } else {
            getColor(R.color.colorListviewTitleGrayedOut)
        }
        for (textView in textTitleArray) {
            textView?.setTextColor( colorSetting )
        }
    }

    /**
     * @brief 設定項目の QR Code Safety Alert の有効/無効の設定によりUIを変更します
     * @param isQrSafetyAlert
     * @return なし
     */
    private fun isQrSafetyAlertFunctionChange( isQrSafetyAlert : Boolean ) {
        val textTitleArray = listOf<TextView?>(
            mBinding.qrSafetyAlertMenu.priorityTvTitle,
            mBinding.qrSafetyAlertMenu.countTvTitle,
            mBinding.qrSafetyAlertMenu.alertClearTimeTvTitle,
            mBinding.qrSafetyAlertMenu.screenDisplayTitle,
            mBinding.qrSafetyAlertMenu.voiceConfirmationTitle,
            mBinding.qrSafetyAlertMenu.voiceConfirmationTimeTvTitle
        )
        // For the safety alert menu the two switches sit beside their parent layouts in this list,
        // so passing false disables seven views while six titles are greyed.
        val layoutArray = listOf<View?>(
            mBinding.qrSafetyAlertMenu.layoutPriority,
            mBinding.qrSafetyAlertMenu.layoutCount,
            mBinding.qrSafetyAlertMenu.layoutAlertClearTime,
            mBinding.qrSafetyAlertMenu.relativeLayoutScreenDisplay,
            mBinding.qrSafetyAlertMenu.relativeLayoutVoiceConfirmation,
            mBinding.qrSafetyAlertMenu.swQrSafetyAlertVoiceConfirmation,
            mBinding.qrSafetyAlertMenu.swQrSafetyAlertscreenDisplay,
        )
        for (layout in layoutArray) {
            layout?.isEnabled = isQrSafetyAlert
        }
        // Change Textview Items
        val colorSetting = if (isQrSafetyAlert) {
            getColor(R.color.colorListviewTitle)
        } else {
            getColor(R.color.colorListviewTitleGrayedOut)
        }
        for (textView in textTitleArray) {
            textView?.setTextColor( colorSetting )
        }
    }

    /**
     * @brief 設定項目の Overlay Function の有効/無効の設定によりUIを変更します
     * @param isOverlay
     * @return なし
     */
    private fun isOverlayFunctionChange( isOverlay : Boolean ) {
        val textTitleArray = listOf<TextView?>(
            mBinding.overlayFormatTitle,
            mBinding.overlayPointTitle,
            mBinding.overlayColorTitle,
            mBinding.overlayStringTitle
        )
        // Unlike the QR lists, only containers are disabled here; any child controls inside these
        // layouts keep their own enabled state.
        val layoutArray = listOf<RelativeLayout?>(
            mBinding.rlayoutOverlayFormat,
            mBinding.rlayoutOverlayPoint,
            mBinding.rlayoutOverlayColor,
            mBinding.rlayoutOverlayString,
        )
        for (layout in layoutArray) {
            layout?.isEnabled = isOverlay
        }
        // Change Textview Items
        val colorSetting = if (isOverlay) {
            getColor(R.color.colorListviewTitle)
        } else {
            getColor(R.color.colorListviewTitleGrayedOut)
        }
        // Recolouring runs after the enable pass, but neither loop reads the other's result, so
        // their order does not matter.
        for (textView in textTitleArray) {
            textView?.setTextColor( colorSetting )
        }
    }

}
