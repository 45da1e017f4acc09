/*
 * Decides whether the super zoom and smart control features are available for the camera described
 * in the shared currentCameraAngleInfo. Each public query first filters a fixed set of
 * model/firmware entries against the current model and firmware. The last matching entry in
 * declaration order then selects a row from a private lookup table keyed "model_version".
 * getSuperZoomLevel also checks the current angle mode against that row, while
 * getSmartControlLevel only needs a true row. Callers must set currentCameraAngleInfo before
 * querying, because both methods read it on every call and nothing here resets it.
 */
package com.dordeza.UVCCameraXacti.data

import com.dordeza.UVCCameraXacti.data.camera.CurrentCameraAngleInfo
import com.dordeza.UVCCameraXacti.data.camera.ModelVersion
import com.dordeza.UVCCameraXacti.data.camera.SmartControlLevel
import com.dordeza.UVCCameraXacti.data.camera.SuperZoomLevel
import com.dordeza.UVCCameraXacti.utils.CameraVersion
import com.dordeza.UVCCameraXacti.utils.SettingManager

object SuperZoomModel {
    /**
     * This single instance is shared by everyone using the object, so a later assignment changes
     * the answer of every subsequent query.
     */
    var currentCameraAngleInfo: CurrentCameraAngleInfo = CurrentCameraAngleInfo()

    fun getSuperZoomLevel(): SuperZoomLevel {
        // Entries for each model are in ascending firmware order. That matters because the loop
        // below keeps the last match, so newer firmware rows take precedence.
        val modelVersion = setOf(
            ModelVersion("CX-WE100", "v1.0"),
            ModelVersion("CX-WE100", "v2.2a"),
            ModelVersion("CX-WE110", "v1.0"),
            ModelVersion("CX-WE110", "v2.2a"),
            ModelVersion("CX-WE300", "v1.0"),
            ModelVersion("CX-WE300", "v2.2a"),
            ModelVersion("CX-WE310", "v1.0"),
            ModelVersion("CX-WE310", "v2.2a"),
            ModelVersion("CX-MT100", "v1.4"),
            ModelVersion("CX-MT500", "v1.4"),
            ModelVersion("CX-WL100", "v0.1"),
            ModelVersion("CX-WE500", "v1.2c"),
            ModelVersion("smapho", "v1.0")
        )

        // The model test is a substring match on currentModel, and the version test compares each
        // dot-separated firmware component numerically against currentFwVersion. For example, for "CX-WE300"
        // with firmware "v2.3", both "v1.0" and "v2.2a" pass, while firmware "v1.5" keeps only
        // "v1.0". setOf, filter and toSet all preserve insertion order.
        var angleModels =
            modelVersion.filter { currentCameraAngleInfo.currentModel.contains(it.model) && CameraVersion.compareFwVersion(it.version, currentCameraAngleInfo.currentFwVersion) <= 0 }
                .toSet()
        var hitModelVersion: ModelVersion? = null

        // This leaves the last matching entry, or null when nothing matched. In the "v2.3" example
        // it is CX-WE300 v2.2a.
        for (angleModel in angleModels) {
            hitModelVersion = angleModel
        }
        var angleModel: Pair<List<SettingManager.CameraAngleMode>, List<SettingManager.CameraAngleMode>>

        var superZoomLevel: SuperZoomLevel
        angleModel = if (hitModelVersion != null) {
            // CX-WE500 returns at once, without looking at the angle mode, so even a null mode
            // gives SUPER_ZOOM_VER1.
            if (hitModelVersion.model == "CX-WE500") {
                // CX-WE500の場合
                return SuperZoomLevel.SUPER_ZOOM_VER1
            } else {
                // それ以外のカメラの場合
                getModelAngleModes(
                    hitModelVersion.model,
                    hitModelVersion.version
                )
            }
        } else {
            // With no match both lists are empty, so any non-null angle mode ends as FUNCTION_OFF.
            Pair(mutableListOf(), mutableListOf())
        }

        val currentAngleMode = currentCameraAngleInfo.currentAngleMode
        // Only a mode present in both lists yields SUPER_ZOOM_VER1, and every other path is
        // FUNCTION_OFF. For example, CX-WE300 v2.2a with NORMAL gives VER1, and with WIDE gives
        // OFF. Any v1.0 row has an empty second list, so it always gives OFF.
        if (currentAngleMode == null) {
            superZoomLevel = SuperZoomLevel.FUNCTION_OFF
        } else if (angleModel.first.contains(currentAngleMode) &&
            angleModel.second.contains(currentAngleMode)
        ) {

            superZoomLevel = SuperZoomLevel.SUPER_ZOOM_VER1
        } else if (angleModel.first.contains(
                currentAngleMode
            )
        ) {
            superZoomLevel = SuperZoomLevel.FUNCTION_OFF
        } else {
            superZoomLevel = SuperZoomLevel.FUNCTION_OFF
        }

        return superZoomLevel
    }

    /**
     * Returns the pair of angle-mode lists for one model/firmware entry. The caller checks the
     * current mode against both lists.
     */
    private fun getModelAngleModes(
        model: String,
        fwVersion: String
    ): Pair<List<SettingManager.CameraAngleMode>, List<SettingManager.CameraAngleMode>> {
        val modelList = hashMapOf(
            "CX-WE300_v1.0" to Pair(
                listOf(
                    SettingManager.CameraAngleMode.NORMAL,
                    SettingManager.CameraAngleMode.WIDE
                ),
                listOf<SettingManager.CameraAngleMode>()
            ),
            "CX-WE300_v2.2a" to Pair(
                listOf(
                    SettingManager.CameraAngleMode.NORMAL,
                    SettingManager.CameraAngleMode.WIDE
                ),
                listOf(SettingManager.CameraAngleMode.NORMAL)
            ),
            "CX-WE310_v1.0" to Pair(
                listOf(
                    SettingManager.CameraAngleMode.NORMAL,
                    SettingManager.CameraAngleMode.WIDE
                ),
                listOf<SettingManager.CameraAngleMode>()
            ),
            "CX-WE310_v2.2a" to Pair(
                listOf(
                    SettingManager.CameraAngleMode.NORMAL,
                    SettingManager.CameraAngleMode.WIDE
                ),
                listOf(SettingManager.CameraAngleMode.NORMAL)
            ),
            "CX-WE100_v1.0" to Pair(
                listOf(
                    SettingManager.CameraAngleMode.NORMAL,
                    SettingManager.CameraAngleMode.WIDE
                ),
                listOf<SettingManager.CameraAngleMode>()
            ),
            "CX-WE100_v2.2a" to Pair(
                listOf(
                    SettingManager.CameraAngleMode.NORMAL,
                    SettingManager.CameraAngleMode.WIDE
                ),
                listOf(SettingManager.CameraAngleMode.NORMAL)
            ),
            "CX-WE110_v1.0" to Pair(
                listOf(
                    SettingManager.CameraAngleMode.NORMAL,
                    SettingManager.CameraAngleMode.WIDE
                ),
                listOf<SettingManager.CameraAngleMode>()
            ),
            "CX-WE110_v2.2a" to Pair(
                listOf(
                    SettingManager.CameraAngleMode.NORMAL,
                    SettingManager.CameraAngleMode.WIDE
                ),
                listOf(SettingManager.CameraAngleMode.NORMAL)
            ),
            "CX-MT100_v1.4" to Pair(
                listOf(SettingManager.CameraAngleMode.PT),
                listOf(SettingManager.CameraAngleMode.PT)
            ),
            "CX-MT500_v1.4" to Pair(
                listOf(SettingManager.CameraAngleMode.PT),
                listOf(SettingManager.CameraAngleMode.PT)
            ),
            "CX-WL100_v0.1" to Pair(
                listOf(
                    SettingManager.CameraAngleMode.NORMAL,
                    SettingManager.CameraAngleMode.WIDE
                ),
                listOf(SettingManager.CameraAngleMode.NORMAL)
            ),
            "smapho_v1.0" to Pair(
                listOf(SettingManager.CameraAngleMode.NORMAL),
                listOf(SettingManager.CameraAngleMode.NORMAL)
            )
        )

        // An unknown key gives two empty lists rather than null, so the caller's contains checks
        // need no null handling.
        val hitAngleMode: Pair<List<SettingManager.CameraAngleMode>, List<SettingManager.CameraAngleMode>> =
            modelList.get(key = "${model}_${fwVersion}") ?: Pair(listOf(), listOf())

        return hitAngleMode
    }

    /**
     * The matching works like getSuperZoomLevel: a substring match on the model and a
     * numeric firmware test. For example, CX-MT100 with firmware "v1.4" matches its "v1.0"
     * entry.
     */
    fun getSmartControlLevel(): SmartControlLevel {
        val modelVersion = setOf(
            ModelVersion("CX-WE100", "v1.0"), ModelVersion("CX-WE110", "v1.0"),
            ModelVersion("CX-WE300", "v1.0"), ModelVersion("CX-WE310", "v1.0"),
            ModelVersion("CX-MT100", "v1.0"), ModelVersion("CX-MT500", "v1.0"),
            ModelVersion("CX-WL100", "v0.1"),
            ModelVersion("CX-WE500", "v1.2c"),
            ModelVersion("smapho", "v1.0")
        )

        var modelVersionSmartControl =
            modelVersion.filter { currentCameraAngleInfo.currentModel.contains(it.model) && CameraVersion.compareFwVersion(it.version, currentCameraAngleInfo.currentFwVersion) <= 0 }
                .toSet()
        var angleModel: Boolean? = null
        // Each iteration overwrites the previous result, so only the last matching entry decides.
        // With no match the value stays null, which maps to FUNCTION_OFF.
        for (angleModelVersion in modelVersionSmartControl) {
            angleModel = getModelSmartControl(
                angleModelVersion.model,
                angleModelVersion.version
            )
        }

        return if (angleModel == true) {
            SmartControlLevel.FUNCTION_ON
        } else {
            SmartControlLevel.FUNCTION_OFF
        }
    }

    private fun getModelSmartControl(model: String, fwVersion: String): Boolean {
        val modelList = hashMapOf(
            "CX-WE300_v1.0" to true,
            "CX-WE310_v1.0" to true,
            "CX-WE100_v1.0" to true,
            "CX-WE110_v1.0" to true,
            "CX-MT100_v1.0" to true,
            "CX-MT500_v1.0" to true,
            "CX-WL100_v0.1" to true,
            "CX-WE500_v1.2c" to true,
            "smapho_v1.0" to true
        )

        // Every listed key maps to true, so the result is false only when the key is absent.
        return modelList.get(key = "${model}_${fwVersion}") ?: false
    }
}
