package com.dordeza.UVCCameraXacti.view

import com.google.gson.reflect.TypeToken

// Gsonのためのタイプラベラーを作成 (Map<String, List<String>>をパースするため)
private class ModelInfoMapType : TypeToken<Map<String, List<String>>>()
