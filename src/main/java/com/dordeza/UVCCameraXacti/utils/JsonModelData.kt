package com.dordeza.UVCCameraXacti.utils

// Instance class for JSON data
data class JsonModelData(val id: String, val data: List<String>)
