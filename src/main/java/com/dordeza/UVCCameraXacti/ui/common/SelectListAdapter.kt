/*
 * Lists strings in a RecyclerView with a check mark on the selected row. Tapping a row reports it
 * to the listener and moves the mark to that row.
 */
package com.dordeza.UVCCameraXacti.ui.common

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dordeza.UVCCameraXacti.R

internal class SelectListAdapter(val context: Context, val list: MutableList<String>,
                  var selectedPosition: Int?,
                  val listener: OnItemClickListener) : RecyclerView.Adapter<ViewHolderList>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderList {
        val v = LayoutInflater.from(context).inflate(R.layout.layout_select_list, parent, false)
        return ViewHolderList(v)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolderList, position: Int) {
        holder.item.text = list[position]

        // A null selectedPosition means no row is marked.
        if (selectedPosition == null || selectedPosition != position) {
            holder.checked.text = ""
        } else {
            holder.checked.text = "\u2713"
        }

        holder.list.setOnClickListener {
            // The listener runs before selectedPosition changes, so it still sees the previous
            // selection. notifyDataSetChanged then rebinds every row so the check mark moves.
            listener.onItemClickListener(it, position)
            selectedPosition = position
            notifyDataSetChanged()
        }
    }

    internal interface OnItemClickListener {
        fun onItemClickListener(view: View, position: Int)
    }
}
