/*
 * Holds the two text views of one RecyclerView list row, the item text and its checked marker,
 * looked up once when the row is created.
 */
package com.dordeza.UVCCameraXacti.ui.common

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dordeza.UVCCameraXacti.R

class ViewHolderList(val list: View) : RecyclerView.ViewHolder(list) {
    var item: TextView = list.findViewById(R.id.item)
    val checked: TextView = list.findViewById(R.id.item_checked)
}
