/*
 * A SimpleAdapter that can mark some rows disabled and shortens long content text.
 */
package com.dordeza.UVCCameraXacti.view

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.SimpleAdapter
import android.widget.TextView

import com.dordeza.UVCCameraXacti.R

/**
 * Each row layout must contain R.id.title and R.id.content, and itemEnabled needs an entry for
 * every data position, or indexing throws.
 */
class CustomSimpleAdapter(
    context: Context,
    data: List<Map<String, *>>,
    resource: Int,
    from: Array<String>,
    to: IntArray,
    private val itemEnabled: BooleanArray
) : SimpleAdapter(context, data, resource, from, to) {

    override fun isEnabled(position: Int): Boolean {
        return itemEnabled[position]
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = super.getView(position, convertView, parent)
        val content = view.findViewById<TextView>(R.id.content)
        val title = view.findViewById<TextView>(R.id.title)
        // Disabled rows get a dark background and light text; enabled rows keep what SimpleAdapter
        // bound.
        if (!itemEnabled[position]) {
            view.setBackgroundColor(Color.DKGRAY)
            content.setTextColor(Color.LTGRAY)
            title.setTextColor(Color.LTGRAY)
        }
        val maxLength = 10
        // A 12-character value becomes its first 5 characters plus "...", 8 characters in all.
        if (content.length() > maxLength) {
            content.text = content.text.subSequence(0, maxLength / 2).toString() + "..."
        }
        return view
    }
}
