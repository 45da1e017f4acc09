/*
 * Zoom function levels in declaration order: off, SUPER_ZOOM_VER1, then WEB_ZOOM_ENABLED.
 */
package com.dordeza.UVCCameraXacti.data.camera

enum class SuperZoomLevel {
    FUNCTION_OFF,           // Super Zoomファンクションなし
    SUPER_ZOOM_VER1,        // Super Zoom v1
    WEB_ZOOM_ENABLED        // Web Zoom

}
