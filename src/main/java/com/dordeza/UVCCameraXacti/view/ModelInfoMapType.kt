package com.dordeza.UVCCameraXacti.view

import com.google.gson.reflect.TypeToken

// Gsonのためのタイプラベラーを作成 (Map<String, List<String>>をパースするため)
class ModelInfoMapType : TypeToken<Map<String, List<String>>>()
