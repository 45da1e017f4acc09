/*
 * Shows and edits the privacy mask settings using two layouts. One is a background-target screen
 * with a list of registered targets, and the other is a face-mask screen with style, size and
 * performance rows. onCreate inflates both bindings, wires the same handlers to both, and shows
 * whichever layout matches the stored target; picking a target in the bottom popup swaps the
 * content view at runtime. Every choice is written straight to SettingManager and, for target
 * items, to PrivacyMaskTargetRepository. targetItemNameList and the RecyclerView adapter's list
 * are kept in the same order, so a swipe-to-delete removes the same index from both. onStart
 * reloads the target list and onResume checks for a pending app restart.
 */
package com.dordeza.UVCCameraXacti.ui.privacyMask

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.AdapterView.OnItemClickListener
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.SimpleAdapter

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.application.RealmDataValidator.RealmTransactionMonitor
import com.dordeza.UVCCameraXacti.databinding.ActivityPrivacyMaskFaceBinding
import com.dordeza.UVCCameraXacti.databinding.ActivityPrivacyMaskTargetBinding
import com.dordeza.UVCCameraXacti.databinding.LayoutPopupViewBinding
import com.dordeza.UVCCameraXacti.mosaic.MosaicAppRestartFlag
import com.dordeza.UVCCameraXacti.ui.common.ConfirmDialog
import com.dordeza.UVCCameraXacti.ui.common.SelectListAdapter
import com.dordeza.UVCCameraXacti.ui.items.item_information.WrapContentLinearLayoutManager
import com.dordeza.UVCCameraXacti.utils.EncryptedSharedManager
import com.dordeza.UVCCameraXacti.utils.LogUtil
import com.dordeza.UVCCameraXacti.utils.SettingManager
import com.dordeza.UVCCameraXacti.view.AppSettingMenuActivity
import com.dordeza.UVCCameraXacti.view.RestartActivity

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Acts as its own PopupWindow dismiss listener, so closing any settings popup restores the window
 * alpha that was dimmed when it opened.
 */
class PrivacyMaskSettingActivity : AppCompatActivity(), PopupWindow.OnDismissListener {
    lateinit var mBindingTarget: ActivityPrivacyMaskTargetBinding
    private lateinit var mBindingFace: ActivityPrivacyMaskFaceBinding
    private lateinit var mPopupBinding: LayoutPopupViewBinding
    private lateinit var mSharedPreferences: SharedPreferences
    lateinit var settingManager: SettingManager
    /**
     * Registered targets in repository order. Indexes here must match adapter.list, because the
     * delete and click handlers look up directories by adapter position. updateTargetNameList
     * replaces the whole list.
     */
    var targetItemNameList : MutableList<PrivacyMaskTargetItem> = mutableListOf<PrivacyMaskTargetItem>()
    /**
     * Recreated on every openPopupWindow call; only the latest popup is reachable for dismiss.
     */
    private var mPopupWindow: PopupWindow? = null
    /**
     * Assigned at the end of onCreate. The swipe callback calls startSwipe on it, which can only
     * happen after attachToRecyclerView, so it is set by then.
     */
    lateinit var itemTouchHelper: ItemTouchHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both layouts are inflated up front even though only one is shown. This lets a target
        // change from the popup call setContentView without rebuilding views or re-wiring
        // listeners.
        mBindingTarget = ActivityPrivacyMaskTargetBinding.inflate(layoutInflater)
        mBindingFace = ActivityPrivacyMaskFaceBinding.inflate(layoutInflater)
        mSharedPreferences = EncryptedSharedManager.create(applicationContext)
        settingManager = SettingManager(this)

        // back button
        mBindingTarget.cancelNavText.setOnClickListener {
            // Returns to the settings menu, reusing an existing instance through REORDER_TO_FRONT,
            // and closes this screen; the face layout's handler below does the same.
            val intent = Intent(this, AppSettingMenuActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            this.startActivity(intent)
            finish()
        }
        mBindingFace.cancelNavText.setOnClickListener {
            val intent = Intent(this, AppSettingMenuActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            this.startActivity(intent)
            finish()
        }

        // Both switches feed one handler, which mirrors the state onto the other switch so the
        // hidden layout stays in step.
        mBindingTarget.swPrivacyMask.setOnCheckedChangeListener{
            _,isChecked -> privacyMaskSwChanged(isChecked)}
        mBindingFace.swPrivacyMask.setOnCheckedChangeListener{
            _,isChecked -> privacyMaskSwChanged(isChecked)}

        mBindingTarget.rlayoutTargetSelect.setOnClickListener {
            openPopupWindow(it, PopUpMenu.TARGET_SELECT)
        }
        mBindingFace.rlayoutTargetSelect.setOnClickListener {
            openPopupWindow(it, PopUpMenu.TARGET_SELECT)
        }
        mBindingFace.rlayoutTargetStyle.setOnClickListener {
            openPopupWindow(it, PopUpMenu.FACE_MASK_STYLE)
        }
        mBindingFace.rlayoutTargetSize.setOnClickListener {
            openPopupWindow(it, PopUpMenu.FACE_MASK_SIZE)
        }
        mBindingFace.rlayoutTargetPerformance.setOnClickListener {
            openPopupWindow(it, PopUpMenu.FACE_MASK_PERFORMANCE)
        }

        mBindingTarget.btnTargetRegister.setOnClickListener {
            showTargetNameInputDialog()
        }

        // Initial UI comes from stored settings; the caution text keeps its layout default unless
        // the mask is already on.
        val isPrivacyMask = settingManager.isPrivacyMask
        mBindingTarget.swPrivacyMask.isChecked = isPrivacyMask.value
        mBindingFace.swPrivacyMask.isChecked = isPrivacyMask.value
        if (isPrivacyMask.value){
            mBindingFace.caution.visibility = INVISIBLE
            mBindingTarget.caution.visibility = INVISIBLE
        }
        mBindingFace.targetStyleTvContent.text = getString(settingManager.faceMaskStyle.stringId)
        mBindingFace.targetSizeTvContent.text = getString(settingManager.faceMaskSize.stringId)
        // Performance mode is stored as a plain Int, so it goes through fromInt to find its label,
        // unlike style and size, which are read as enum values.
        mBindingFace.targetPerformanceTvContent.text = getString(SettingManager.PerformanceMode.fromInt(settingManager.faceDetectPerformanceMode).stringId)

        // Any target other than BACKGROUND shows the face layout.
        if (settingManager.privacyMaskTarget == SettingManager.PrivacyMaskTarget.BACKGROUND) {
            setContentView(mBindingTarget.root)
        } else {
            setContentView(mBindingFace.root)
        }

        // Drag is disabled (0) and only leftward swipes are accepted. The callback draws its own
        // delete reveal instead of the default translation.
        val itemTouchHelperCallback = object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            // Set when the user cancels a delete; the next swipe frame sees it and animates the
            // row back instead of drawing the delete reveal.
            @SuppressLint("ResourceAsColor")
            var isCanceled: Boolean = false
            private var valueAnimator: ValueAnimator? = null
            private var shakeAnimator: ObjectAnimator? = null
            // Fraction of row width. With a 1000 px list, a swipe past 250 px counts as a swipe
            // and also switches the reveal to its active colors.
            private val swipeThreshold: Float = 0.25f

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: ViewHolder,
                target: ViewHolder,
            ): Boolean {
                // Never reorders; drag is disabled anyway.
                return false
            }

            // Runs when the swipe interaction ends. The delete layout is kept as wide as the list
            // and the row's content scroll is reset, because onChildDraw moved it with scrollTo
            // rather than translation.
            override fun clearView(recyclerView: RecyclerView, viewHolder: ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                val deleteLayout = viewHolder.itemView.findViewById<LinearLayout>(R.id.delete_layout)
                val layoutParams = deleteLayout.layoutParams
                layoutParams.width = mBindingTarget.targetList.width
                deleteLayout.layoutParams = layoutParams

                viewHolder.itemView.scrollX = 0 // スワイプを終了する場合はスクロール位置を初期化
            }

            override fun getSwipeThreshold(viewHolder: ViewHolder): Float {
                return swipeThreshold
            }

            // Asks for confirmation before deleting. The row position is captured now and used
            // later inside the dialog callback.
            @SuppressLint("NotifyDataSetChanged")
            override fun onSwiped(viewHolder: ViewHolder, direction: Int) {
                // スワイプした位置を取得
                val adapterPosition = viewHolder.adapterPosition
                val confirmDialog = ConfirmDialog.create(
                    getString(R.string.settings_control_mosaic_delete_target_msg),
                    getString(R.string.settings_control_mosaic_delete_target_msg_delete),
                    "Cancel",
                )

                // Not cancelable, so the row is only restored through the Cancel branch.
                confirmDialog.isCancelable = false
                confirmDialog.setClickListener(object : ConfirmDialog.DialogListener {

                    override fun onDialogClick(select: ConfirmDialog.ConfirmStatus) {
                        val adapter = mBindingTarget.targetList.adapter as SelectListAdapter
                        when (select) {
                            ConfirmDialog.ConfirmStatus.OK -> {
                                // Deletes from the repository by directory, then removes the same
                                // index from both lists to keep them aligned.
                                val dirName = targetItemNameList[adapterPosition].directory
                                PrivacyMaskTargetRepository.deleteItem(dirName)
                                targetItemNameList.removeAt(adapterPosition)
                                adapter.list.removeAt(adapterPosition)
                                adapter.notifyDataSetChanged()

                                // If the deleted target was the selected one, selection moves to
                                // the first remaining target and the repository is told. With no
                                // targets left, the selection is cleared and the list section is
                                // hidden.
                                if(settingManager.privacyMaskTargetDir == dirName){
                                    if (targetItemNameList.isNotEmpty()) {
                                        adapter.selectedPosition = 0
                                        settingManager.privacyMaskTargetDir = targetItemNameList[0].directory
                                        PrivacyMaskTargetRepository.updateSelectedItem()
                                    } else {
                                        adapter.selectedPosition = null
                                        settingManager.privacyMaskTargetDir = ""
                                        mBindingTarget.layoutTargetName.visibility = GONE
                                    }
                                }else{
                                    // Otherwise the selected target survives but may have shifted:
                                    // if it was at index 3 and index 1 was deleted, indexOfFirst
                                    // now finds it at 2.
                                    adapter.selectedPosition = targetItemNameList.indexOfFirst {
                                        it.directory == settingManager.privacyMaskTargetDir
                                    }
                                }

                                // 対象が無くなったらマスクデータを無効にする
                                if(adapter.list.size == 0){
                                    PrivacyMaskTargetRepository.isMaskDataAvailable = false
                                }
                                adapter.notifyItemChanged(adapterPosition)
                            }
                            else -> {
                                // Cancel redraws the row and flags the callback so the next draw
                                // pass scrolls it back.
                                adapter.notifyItemChanged(adapterPosition)
                                isCanceled = true
                            }
                        }
                    }
                })
                confirmDialog.show(supportFragmentManager, "confirmDeleteDialog")
            }

            // Replaces the default drawing. super is not called, so the row is not translated;
            // instead its content is scrolled by -dX to uncover delete_layout, which is stretched
            // to the full list width on every frame.
            override fun onChildDraw(
                c: Canvas,
                recyclerView: RecyclerView,
                viewHolder: ViewHolder,
                dX: Float,
                dY: Float,
                actionState: Int,
                isCurrentlyActive: Boolean,
            ) {
                val deleteLayout = viewHolder.itemView.findViewById<LinearLayout>(R.id.delete_layout)
                val layoutParams = deleteLayout.layoutParams
                layoutParams.width = mBindingTarget.targetList.width
                deleteLayout.layoutParams = layoutParams

                if (dX < 0) {
                    // dXが0より小さい場合は、左を向いたときにスワイプしている
                    when(actionState) {
                        // Only the swipe state is handled; other states draw nothing extra.
                        ItemTouchHelper.ACTION_STATE_SWIPE -> {
                            val deleteIcon = viewHolder.itemView.findViewById<ImageView>(R.id.delete_img)
                            // After a cancelled delete, this animates the content scroll back to 0
                            // over 300 ms, zeroes lastDx, restarts the swipe on this row, and
                            // clears the flag so later frames draw normally.
                            if (isCanceled) {
                                startAnimation(viewHolder.itemView, 0)
                                lastDx = 0

                                // 強制的にスワイプ操作を呼び出し
                                itemTouchHelper.startSwipe(viewHolder)
                                isCanceled = false
                            } else {
                                lastDx = dX.toInt()
                                val deleteAreaColor = Color.parseColor("#DB3561")
                                val backgroundColor = Color.parseColor("#DCDCDC")
                                val deleteIconColorActive = Color.parseColor("#FFFFFB")
                                val deleteIconColorDefault = Color.parseColor("#A8A8A8")
                                // Becomes active once the swipe passes the same threshold
                                // ItemTouchHelper uses. On a 1000 px list, a dX of -300 gives 300
                                // > 250, so the active colors apply and the icon shakes; a dX of
                                // -200 stays on the default colors.
                                val isActivated = Math.abs(dX) > mBindingTarget.targetList.width * swipeThreshold
                                val backgroundColorActive = if (isActivated) deleteAreaColor  else backgroundColor
                                val deleteIconColor = if (isActivated) deleteIconColorActive else deleteIconColorDefault

                                // 背景色を変更
                                deleteLayout.setBackgroundColor(backgroundColorActive)
                                deleteIcon.imageTintList = ColorStateList.valueOf(deleteIconColor)

                                // 横揺れアニメーション
                                if (isActivated) {
                                    // Called on every frame while active; startShakeAnimation
                                    // ignores calls while a shake is running, and dropping back
                                    // below the threshold cancels it.
                                    startShakeAnimation(deleteIcon)
                                } else {
                                    if (shakeAnimator?.isRunning == true) {
                                        shakeAnimator?.cancel()
                                        deleteIcon.translationX = 0f
                                    }
                                }

                                // スワイプ
                                viewHolder.itemView.scrollTo(
                                    -dX.toInt(),
                                    0,
                                )
                            }
                        }
                    }
                }
            }

            private var lastDx = 0 // 最後にスワイプしたピクセルの位置を記録

            // Keyframes move the icon right and left with shrinking amplitude and end at 0, so a
            // completed shake leaves the icon in place; the motion runs linearly over 500 ms.
            @SuppressLint("ObjectAnimatorBinding")
            private fun startShakeAnimation(view: View) {
                if (shakeAnimator?.isRunning == true) {
                    return
                }
                shakeAnimator = ObjectAnimator.ofFloat(view, "translationX", 0f, 10f, -10f, 10f, -10f, 5f, -5f, 0f)
                shakeAnimator?.interpolator = LinearInterpolator()
                shakeAnimator?.duration = 500
                shakeAnimator?.start()
            }

            // Animates from the view's current scrollX to targetX over 300 ms. A second call while
            // one is running is ignored, so repeated draw frames start it only once.
            @SuppressLint("Recycle")
            private fun startAnimation(view: View,targetX: Int) {
                if (valueAnimator?.isRunning == true) {
                    return
                }
                // スクロール位置を変更するアニメーションを設定
                valueAnimator = ValueAnimator.ofInt(view.scrollX, targetX).apply {
                    duration = 300 // アニメーションの時間（ミリ秒）
                    addUpdateListener { animator ->
                        val scrollX = animator.animatedValue as Int
                        view.scrollX = scrollX
                    }
                }
                valueAnimator?.start()
            }
        }
        // Attached only to the target list; the face layout has no swipeable list.
        itemTouchHelper = ItemTouchHelper(itemTouchHelperCallback)

        itemTouchHelper.attachToRecyclerView(mBindingTarget.targetList)
    }

    /**
     * Enabling is refused in QR code mode: both switches are forced off and a one-button notice is
     * shown. Setting a switch in code re-enters this method only when its state actually changes,
     * so mirroring stops after one extra call. The forced-off path runs the disable branch, which
     * shows the caution and stores false.
     */
    private fun privacyMaskSwChanged(isChecked: Boolean) {
        if (isChecked) {
            if (settingManager.isQrCodeMode.value) {
                mBindingTarget.swPrivacyMask.isChecked = false
                mBindingFace.swPrivacyMask.isChecked = false
                ConfirmDialog.create(
                    getString(R.string.settings_dialog_qr_notuse),
                    "OK", null,
                    null, null, ConfirmDialog.DialogType.ONE_OPTION)
                    .show(supportFragmentManager, getString(R.string.settings_dialog_qr_notuse))
                return
            }
        }

        // Mirrors the state onto both switches so the hidden layout matches when the content view
        // is swapped.
        mBindingFace.swPrivacyMask.isChecked = isChecked
        mBindingTarget.swPrivacyMask.isChecked = isChecked

        if (isChecked){
            mBindingFace.caution.visibility = INVISIBLE
            mBindingTarget.caution.visibility = INVISIBLE
        } else {mBindingFace.caution.visibility = VISIBLE
            mBindingTarget.caution.visibility = VISIBLE
        }
        settingManager.isPrivacyMask = SettingManager.IsPrivacyMask.fromBoolean(isChecked)
    }

    /**
     * Builds a new bottom popup each time, with the header text set and the current value marking
     * the checked row. Tapping a row stores the setting at once and redraws the list with the
     * check on the tapped row, leaving the popup open.
     */
    private fun openPopupWindow(v:View, popUpMenu: PopUpMenu) {
        // System navigation bar height, used as the bottom offset so the popup sits above the bar.
        val navigationBarHeight = (resources.getIdentifier("navigation_bar_height", "dimen",
            "android").let { resource ->
                resources.getDimensionPixelSize(resource)
            })
        mPopupBinding = LayoutPopupViewBinding.inflate(layoutInflater, mBindingTarget.root as ViewGroup?, false)
        val popupView = mPopupBinding.root
        val targetMenu = mPopupBinding.layoutSettingsList

        // The stored value doubles as the row index for the check mark, so each setting's values
        // must equal their positions in its enum list.
        val (defaultValue, menuName) = when (popUpMenu) {
            PopUpMenu.TARGET_SELECT -> {
                PopUpMenuItem(settingManager.privacyMaskTarget.value, getString(R.string.settings_control_mosaic_target))
            }
            PopUpMenu.FACE_MASK_STYLE -> {
                PopUpMenuItem(settingManager.faceMaskStyle.value, getString(R.string.settings_control_mosaic_style))
            }
            PopUpMenu.FACE_MASK_SIZE -> {
                PopUpMenuItem(settingManager.faceMaskSize.value, getString(R.string.settings_control_mosaic_size))
            }
            PopUpMenu.FACE_MASK_PERFORMANCE -> {
                PopUpMenuItem(settingManager.faceDetectPerformanceMode, getString(R.string.settings_control_mosaic_performance))
            }
        }
        mPopupBinding.settingsItem.text = menuName
        // Only the performance popup shows its warning text; otherwise the view keeps its layout
        // default.
        if(popUpMenu == PopUpMenu.FACE_MASK_PERFORMANCE) {
            mPopupBinding.warningTextView.visibility = VISIBLE
            mPopupBinding.warningTextView.text = getString(R.string.settings_control_mosaic_performance_text)
        }

        // The keys "checked" and "item" map to the item_checked and item views in each row,
        // matching the maps built by targetListData.
        val adapterListView = SimpleAdapter(this,
            this.targetListData(defaultValue, popUpMenu), R.layout.layout_popup_list,
            arrayOf("checked", "item"), intArrayOf(R.id.item_checked, R.id.item)
        )
        targetMenu.adapter = adapterListView
        targetMenu.onItemClickListener =
            OnItemClickListener { _, _, position: Int, _ ->
                targetMenu.adapter = SimpleAdapter(
                    this,
                    this.targetListData(position, popUpMenu),
                    R.layout.layout_popup_list,
                    arrayOf("checked", "item"),
                    intArrayOf(R.id.item_checked, R.id.item)
                )

                when (popUpMenu) {
                    PopUpMenu.TARGET_SELECT -> {
                        // The row position is converted straight to the setting. Choosing
                        // BACKGROUND syncs the repository's selected item, swaps to the target
                        // layout and reloads the list; any other target resets the selected item
                        // and shows the face layout.
                        val privacyMaskTarget = SettingManager.PrivacyMaskTarget.fromInt(position)
                        settingManager.privacyMaskTarget = privacyMaskTarget
                        if (privacyMaskTarget == SettingManager.PrivacyMaskTarget.BACKGROUND) {
                            PrivacyMaskTargetRepository.updateSelectedItem()
                            setContentView(mBindingTarget.root)
                            updateTargetNameList()
                        } else {
                            PrivacyMaskTargetRepository.resetSelectedItem()
                            setContentView(mBindingFace.root)
                        }
                    }
                    PopUpMenu.FACE_MASK_STYLE -> {
                        settingManager.faceMaskStyle = SettingManager.FaceMaskStyle.fromInt(position)
                        mBindingFace.targetStyleTvContent.text = getString(settingManager.faceMaskStyle.stringId)
                    }
                    PopUpMenu.FACE_MASK_SIZE -> {
                        settingManager.faceMaskSize = SettingManager.FaceMaskSize.fromInt(position)
                        mBindingFace.targetSizeTvContent.text = getString(settingManager.faceMaskSize.stringId)
                    }
                    PopUpMenu.FACE_MASK_PERFORMANCE -> {
                        // Stored as the raw row index, the same form onCreate reads back.
                        settingManager.faceDetectPerformanceMode = position
                        mBindingFace.targetPerformanceTvContent.text = getString(SettingManager.PerformanceMode.fromInt(position).stringId)
                    }
                }
            }

        mPopupBinding.icCancel.setOnClickListener { mPopupWindow?.dismiss() }

        // Full width with a fixed height.
        mPopupWindow = PopupWindow(
            popupView,
            ViewGroup.LayoutParams.MATCH_PARENT,1300
        )

        // Focusable and outside-touchable, so taps outside dismiss it; every dismiss goes through
        // onDismiss.
        mPopupWindow!!.isFocusable = true
        mPopupWindow!!.isOutsideTouchable = true
        mPopupWindow!!.animationStyle = R.style.PopupWindow

        mPopupWindow!!.showAtLocation(v, Gravity.BOTTOM, 0, navigationBarHeight)

        mPopupWindow!!.setOnDismissListener(this)

        // Dims the activity window while the popup is open; onDismiss undoes it.
        setBackgroundAlpha(0.5f)
    }

    /**
     * The alpha applies to the whole activity window, not just one view.
     */
    private fun setBackgroundAlpha(alpha: Float) {
        val lp = window.attributes
        lp.alpha = alpha
        window.attributes = lp
    }

    override fun onDismiss() {
        setBackgroundAlpha(1f)
    }

    /**
     * Reloads targets every time the screen becomes visible, including after returning from
     * registration.
     */
    override fun onStart() {
        super.onStart()
        updateTargetNameList()
    }

    override fun onResume() {
        super.onResume()
        // Checked on each resume, so the restart prompt reappears until the flag is handled.
        if (MosaicAppRestartFlag.needsRestart) {
            showRestartConfirmDialog()
        }
    }

    private enum class PopUpMenu {
        TARGET_SELECT, FACE_MASK_STYLE, FACE_MASK_SIZE, FACE_MASK_PERFORMANCE
    }

    /**
     * Pairs a current value with a popup header; openPopupWindow destructures it.
     */
    data class PopUpMenuItem(
        val value: Int,
        val text: String
    )

    /**
     * Returns one row map per enum constant, in fromInt index order, with a check mark only on the
     * row whose index equals selectedValue. For example, selectedValue 1 on a three-item list
     * gives checked values of empty, check, empty.
     */
    private fun targetListData(
        selectedValue: Int,
        popUpMenu: PopUpMenu
    ): ArrayList<MutableMap<String, String>>{
        var selectedValueCache = selectedValue

        val values = when (popUpMenu) {
            PopUpMenu.TARGET_SELECT -> SettingManager.PrivacyMaskTarget.values()
            PopUpMenu.FACE_MASK_STYLE -> SettingManager.FaceMaskStyle.values()
            PopUpMenu.FACE_MASK_SIZE -> SettingManager.FaceMaskSize.values()
            PopUpMenu.FACE_MASK_PERFORMANCE -> SettingManager.PerformanceMode.values()
        }

        val targetValueCounts = values.size
        val data = ArrayList<MutableMap<String, String>>()
        /**
         * One map is refilled on each loop and copied with toMutableMap before adding, so rows
         * don't share entries.
         */
        val item = mutableMapOf<String, String>()

        for (i in 0 until targetValueCounts) {
            val text = when (popUpMenu) {
                PopUpMenu.TARGET_SELECT -> {
                    getString(SettingManager.PrivacyMaskTarget.fromInt(i).stringId)
                }
                PopUpMenu.FACE_MASK_STYLE -> {
                    getString(SettingManager.FaceMaskStyle.fromInt(i).stringId)
                }
                PopUpMenu.FACE_MASK_SIZE -> {
                    getString(SettingManager.FaceMaskSize.fromInt(i).stringId)
                }
                PopUpMenu.FACE_MASK_PERFORMANCE -> {
                    getString(SettingManager.PerformanceMode.fromInt(i).stringId)
                }
            }
            item["item"] = text
            item["checked"] = if (selectedValueCache == i) "\u2713" else  ""
            data.add(item.toMutableMap())
        }
        return data
    }

    /**
     * The default name is the current time as yyyyMMdd_HHmmss in the given zone, which is 8 + 1 +
     * 6 = 15 characters, exactly the dialog's maxLength.
     */
    @SuppressLint("InflateParams")
    private fun showTargetNameInputDialog(){
        val date = Date()
        val sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.JAPAN)
        sdf.timeZone = TimeZone.getTimeZone("Asia/Tokyo")
        var editTextInput = sdf.format(date)
        val confirmTargetNameDialog = ConfirmDialog.create(
            message = getString(R.string.settings_control_mosaic_register_target_msg),
            positiveString = getString(R.string.settings_control_mosaic_register_target_msg_register),
            negativeString = getString(R.string.operate_collection_dialog_cancel),
            dialogType = ConfirmDialog.DialogType.WITH_EDIT_TEXT_ONLY_LENGTH_FILTER,
            initialText = editTextInput,
            maxInputSize = 15
        )
        confirmTargetNameDialog.isCancelable = false

        // Keeps editTextInput in step with what the user types, so the OK handler reads the latest
        // value.
        confirmTargetNameDialog.setEditTextInputListener(object :
            ConfirmDialog.EditTextInputListener {
            override fun onEditTextInput(text: String) {
                editTextInput = text
            }
        })

        confirmTargetNameDialog.setClickListener(object :
            ConfirmDialog.DialogListener {
            override fun onDialogClick(select: ConfirmDialog.ConfirmStatus) {
                when (select) {
                    ConfirmDialog.ConfirmStatus.OK -> {
                        // An empty name, or one already in adapter.list (which holds target
                        // names), returns without dismissing, so the dialog stays open for another
                        // try.
                        var isContainsItemName = false
                        if(targetItemNameList.isNotEmpty()){
                            val adapter = mBindingTarget.targetList.adapter as SelectListAdapter
                            isContainsItemName = adapter.list.contains(editTextInput)
                        }
                        if (editTextInput == "" || isContainsItemName) return
                        confirmTargetNameDialog.dismiss()
                        goTargetRegistrationActivity(editTextInput)
                    }
                    else -> {}
                }
            }
        })
        confirmTargetNameDialog.show(supportFragmentManager, "ConfirmTargetName")
    }

    /**
     * Hands the chosen name to the registration screen as the targetName extra and finishes this
     * one; coming back runs onCreate or onStart again, which reloads the list.
     */
    fun goTargetRegistrationActivity(name: String){
        val intent = Intent(this, PrivacyMaskTargetRegistrationActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        intent.putExtra("targetName",name)
        this.startActivity(intent)
        finish()
    }

    /**
     * Replaces targetItemNameList with a fresh repository read. With items, it builds a new
     * adapter marked at the stored directory; with none, it hides the list section and leaves the
     * old adapter in place.
     */
    private fun updateTargetNameList(){
        targetItemNameList = PrivacyMaskTargetRepository.allItems() as MutableList<PrivacyMaskTargetItem>
        val isAdded = targetItemNameList.isNotEmpty()
        if (isAdded) {
            val selectedDir = settingManager.privacyMaskTargetDir

            targetNameListAdapter(targetItemNameList, selectedDir)
            mBindingTarget.layoutTargetName.visibility = VISIBLE
        }else{
            mBindingTarget.layoutTargetName.visibility = GONE
        }
    }

    /**
     * Builds names in target order and finds the selected index by directory; no match leaves it
     * null, so no row is marked. Clicks past the end of the list are ignored, and valid clicks
     * store the directory and sync the repository.
     */
    private fun targetNameListAdapter(targetListItemList: MutableList<PrivacyMaskTargetItem>, selectedDirectory: String){
        val list = mutableListOf<String>()
        var selectedPosition : Int? = null
        for((index, item) in targetListItemList.withIndex()) {
            list.add(item.targetName)
            if(item.directory == selectedDirectory){
                selectedPosition = index
            }
        }
        val onItemClickListener = object : SelectListAdapter.OnItemClickListener{
            override fun onItemClickListener(
                view: View,
                position: Int,
            ) {
                if(position >= targetListItemList.size) return
                settingManager.privacyMaskTargetDir = targetListItemList[position].directory
                PrivacyMaskTargetRepository.updateSelectedItem()
            }
        }
        val adapter = SelectListAdapter(this, list, selectedPosition, onItemClickListener)
        mBindingTarget.targetList.adapter = adapter
        mBindingTarget.targetList.layoutManager = WrapContentLinearLayoutManager(this)
        mBindingTarget.targetList.setHasFixedSize(true)
    }

    /**
     * Posted to the UI thread. The dialog can't be cancelled, and its only button restarts the
     * app.
     */
    private fun showRestartConfirmDialog() {
        runOnUiThread {
            (supportFragmentManager.findFragmentByTag("confirmRestart") as? ConfirmDialog)?.dismiss()
            val dialog = ConfirmDialog.create(
                getString(R.string.settings_control_mosaic_app_restart_warning_message),
                "OK",
                dialogType = ConfirmDialog.DialogType.ONE_OPTION
            )
            dialog.isCancelable = false
            dialog.setClickListener(object : ConfirmDialog.DialogListener {
                override fun onDialogClick(status: ConfirmDialog.ConfirmStatus) {
                    restartApp()
                }
            })
            dialog.show(supportFragmentManager, "confirmRestart")
        }
    }

    /**
     * Lets the Realm transaction monitor cancel open transactions first; the restart activity is
     * started, and this one finished, only in its callback.
     */
    internal fun restartApp() {
        LogUtil.i(TAG, "SettingActivity:---restartApp---")
        RealmTransactionMonitor.cancelActiveTransactions{
            applicationContext.startActivity(
                RestartActivity.createIntent(applicationContext)
            )
            finish()
        }
    }

    companion object {
        const val DEBUG: Boolean = false
        /**
         * Log tag used by restartApp.
         */
        const val TAG: String = "PrivacyMaskSettingActivity"
    }
}
