/*
 * Bulk operation panel shown when no item is selected in the item list. It shows how many items
 * are uploaded and how many are not, and offers to upload every item not uploaded (only when
 * logged in) or to delete every uploaded item. Each button tells the listener and then closes the
 * panel. Arguments: isLogin, uploadedItemCount and unUploadedItemCount.
 */
package com.dordeza.UVCCameraXacti.ui.items

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.databinding.LayoutBulkDeleteButtonBinding
import com.dordeza.UVCCameraXacti.databinding.LayoutFragmentNoSelectedItemsBinding

class NoSelectedItemsFragment : Fragment() {
    interface OnNoSelectedItemsButtonClickListener {
        fun onNoSelectedItemsUploadButtonClicked()
        fun onNoSelectedItemsDeleteButtonClicked()
    }

    private var listener: OnNoSelectedItemsButtonClickListener? = null

    fun setButtonClickListener(listener: OnNoSelectedItemsButtonClickListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = LayoutFragmentNoSelectedItemsBinding.inflate(inflater, container, false)
        val isLogin = arguments?.getBoolean("isLogin") ?: false
        val uploadedItemCount = arguments?.getInt("uploadedItemCount") ?: 0
        val unUploadedItemCount = arguments?.getInt("unUploadedItemCount") ?: 0

        binding.toolbar.title = getString(R.string.page_title_operate_collection)
        binding.toolbar.setNavigationIcon(R.drawable.ic_baseline_cancel_24)
        binding.toolbar.setNavigationOnClickListener { parentFragmentManager.popBackStack() }
        binding.tvMessage1.text = getString(R.string.operate_collection_not_uploaded_count, unUploadedItemCount)
        binding.ivImage1.setImageResource(R.drawable.baseline_collections_24)
        binding.tvMessage2.text = getString(R.string.operate_collection_uploaded_count, uploadedItemCount)
        binding.tvMessage3.text = if (isLogin) "" else getString(R.string.items_unauthorized_upload)

        // A button with nothing to act on is disabled.
        setButton(binding.layoutButton1, R.drawable.ic_baseline_arrow_circle_up_24, R.string.operate_collection_upload_all,
            isLogin && unUploadedItemCount > 0) {
            listener?.onNoSelectedItemsUploadButtonClicked()
        }
        setButton(binding.layoutButton2, R.drawable.ic_baseline_cancel_24, R.string.operate_collection_delete_uploaded,
            uploadedItemCount > 0) {
            listener?.onNoSelectedItemsDeleteButtonClicked()
        }
        return binding.root
    }

    private fun setButton(button: LayoutBulkDeleteButtonBinding, icon: Int, text: Int, enabled: Boolean, action: () -> Unit) {
        button.imageView.setImageResource(icon)
        button.textView.text = getString(text)
        button.root.isEnabled = enabled
        button.root.alpha = if (enabled) 1f else 0.4f
        button.root.setOnClickListener {
            action()
            parentFragmentManager.popBackStack()
        }
    }
}
