/*
 * Bulk operation panel shown while items are selected in the item list. It shows how many items
 * are selected and offers to clear the selection, upload the selected items (only when logged in)
 * or delete them. Each button tells the listener and then closes the panel. Arguments: isLogin
 * and itemCount.
 */
package com.dordeza.UVCCameraXacti.ui.items

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.dordeza.UVCCameraXacti.R
import com.dordeza.UVCCameraXacti.databinding.LayoutBulkDeleteButtonBinding
import com.dordeza.UVCCameraXacti.databinding.LayoutFragmentSelectedItemsBinding

class HasSelectedItemsFragment : Fragment() {
    interface OnHasSelectedItemsButtonClickListener {
        fun onHasSelectedItemsClearButtonClicked()
        fun onHasSelectedItemsUploadButtonClicked()
        fun onHasSelectedItemsDeleteButtonClicked()
    }

    private var listener: OnHasSelectedItemsButtonClickListener? = null

    fun setButtonClickListener(listener: OnHasSelectedItemsButtonClickListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = LayoutFragmentSelectedItemsBinding.inflate(inflater, container, false)
        val isLogin = arguments?.getBoolean("isLogin") ?: false
        val itemCount = arguments?.getInt("itemCount") ?: 0

        binding.toolbar.title = getString(R.string.page_title_operate_collection)
        binding.toolbar.setNavigationIcon(R.drawable.ic_baseline_cancel_24)
        binding.toolbar.setNavigationOnClickListener { parentFragmentManager.popBackStack() }
        binding.tvMessage1.text = getString(R.string.operate_collection_selected_count, itemCount)
        // Without a login nothing can be uploaded, so the upload button is hidden.
        binding.tvMessage2.text = if (isLogin) "" else getString(R.string.items_unauthorized_upload)

        setButton(binding.layoutButton1, R.drawable.ic_baseline_refresh_24, R.string.operate_collection_clear) {
            listener?.onHasSelectedItemsClearButtonClicked()
        }
        setButton(binding.layoutButton2, R.drawable.ic_baseline_arrow_circle_up_24, R.string.operate_collection_upload) {
            listener?.onHasSelectedItemsUploadButtonClicked()
        }
        binding.layoutButton2.root.visibility = if (isLogin) View.VISIBLE else View.GONE
        setButton(binding.layoutButton3, R.drawable.ic_baseline_cancel_24, R.string.operate_collection_delete) {
            listener?.onHasSelectedItemsDeleteButtonClicked()
        }
        return binding.root
    }

    private fun setButton(button: LayoutBulkDeleteButtonBinding, icon: Int, text: Int, action: () -> Unit) {
        button.imageView.setImageResource(icon)
        button.textView.text = getString(text)
        button.root.setOnClickListener {
            action()
            parentFragmentManager.popBackStack()
        }
    }
}
