/*
 * Vertical LinearLayoutManager for lists whose data can change while RecyclerView lays them out,
 * such as rows fed by database change listeners. An inconsistency found during layout is logged
 * and that layout pass is dropped instead of crashing the app.
 */
package com.dordeza.UVCCameraXacti.ui.items.item_information

import android.content.Context
import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class WrapContentLinearLayoutManager(context: Context) : LinearLayoutManager(context) {
    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            Log.e("WrapContentLinearLayoutManager", "onLayoutChildren: $e")
        }
    }
}
