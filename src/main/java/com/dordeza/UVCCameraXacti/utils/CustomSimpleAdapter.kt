/*
 * A SimpleAdapter whose row maps stay readable through the public data property.
 */
package com.dordeza.UVCCameraXacti.utils

import android.content.Context
import android.widget.SimpleAdapter

class CustomSimpleAdapter(
    context: Context,
    val data: List<Map<String, String>>,
    resource: Int,
    from: Array<String>,
    to: IntArray
) : SimpleAdapter(context, data, resource, from, to) {
}
