/*
 * Holds a fixed table of per-model Default values, each with a per-version override map, and
 * resolves which Default applies to a given model and version string. The companion vals are built
 * once and shared, and getModelDefaultResFps scans them in the order they appear in models.
 */
package com.dordeza.UVCCameraXacti.data

import com.dordeza.UVCCameraXacti.data.camera.Default
import com.dordeza.UVCCameraXacti.data.camera.ModelDefault
import com.dordeza.UVCCameraXacti.data.camera.ModelList

class CameraModel {
    companion object {

        /**
         * Camera Models
         */
        val CXWE300 = ModelDefault(
            model = "",
            default = Default(0, 30),
            version = mapOf(
                "" to Default(0, 30)
            )
        )
        val CXWE310 = ModelDefault(
            model = "",
            default = Default(0, 30),
            version = mapOf(
                "" to Default(0, 30)
            )
        )
        val CXWE100 = ModelDefault(
            model = "",
            default = Default(0, 30),
            version = mapOf(
                "" to Default(0, 30)
            )
        )
        val CXWE110 = ModelDefault(
            model = "",
            default = Default(0, 30),
            version = mapOf(
                "" to Default(0, 30)
            )
        )
        val CXMT100 = ModelDefault(
            model = "",
            default = Default(0, 30),
            version = mapOf(
                "" to Default(0, 30)
            )
        )

        val CXMT500 = ModelDefault(
            model = "",
            default = Default(0, 30),
            version = mapOf(
                "" to Default(0, 30)
            )
        )

        val CXWL100 = ModelDefault(
            model = "",
            default = Default(0, 30),
            version = mapOf(
                "" to Default(0, 30)
            )
        )


        val models = ModelList(
            listOf(
                CXWE300,
                CXWE310,
                CXWE100,
                CXWE110,
                CXMT100,
                CXMT500,
                CXWL100
            )
        )

        /**
         * Starts from Default(0, 30). For each entry whose model string occurs inside the
         * argument, it takes that entry's default, then replaces it with any version entry whose
         * key equals version exactly. The scan never stops at a match, so when several entries
         * match, the last one in models decides. With no match, the starting Default(0, 30) is
         * returned.
         */
        fun getModelDefaultResFps(model: String, version: String): Default {

            var default = Default(0, 30)
            for (md in models.list) {
                if (model.contains(md.model)) {
                    default = md.default
                    for ((key, value) in md.version) {
                        if (key == version)
                            default = value
                    }
                }
            }

            return default
        }

    }
}
