/*
 * A SimpleAdapter that can mark some rows disabled and shortens long content text.
 */
package com.dordeza.UVCCameraXacti.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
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
        if (view.getTag(R.id.title) == null) {
            view.setTag(R.id.title, arrayOf(view.background, title.textColors, content.textColors))
        }
        val defaults = view.getTag(R.id.title) as Array<*>
        // Disabled rows get a dark background and light text; enabled rows get the layout's own
        // colours back.
        if (!itemEnabled[position]) {
            view.background = ColorDrawable(Color.DKGRAY)
            content.setTextColor(Color.LTGRAY)
            title.setTextColor(Color.LTGRAY)
        } else {
            view.background = defaults[0] as Drawable?
            title.setTextColor(defaults[1] as ColorStateList)
            content.setTextColor(defaults[2] as ColorStateList)
        }
        val maxLength = 10
        // A 12-character value becomes its first 5 characters plus "...", 8 characters in all.
        if (content.length() > maxLength) {
            content.text = content.text.subSequence(0, maxLength / 2).toString() + "..."
        }
        return view
    }
}
