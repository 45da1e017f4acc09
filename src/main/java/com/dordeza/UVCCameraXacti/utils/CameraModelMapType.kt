/*
 * Gson type token describing a map from string keys to string lists.
 */
package com.dordeza.UVCCameraXacti.utils

import com.google.gson.reflect.TypeToken

class CameraModelMapType : TypeToken<Map<String, List<String>>>()
