/*
 * Suspending function that calls the activity's refreshUI after a bulk operation.
 */
package com.dordeza.UVCCameraXacti.ui.items

/**
 * Trigger refreshUI() to update the UI after bulk operations
 */
suspend fun refreshAfterBulkOperation(activity: ItemCtrlActivity) {
    activity.refreshUI()
}
