/*
 * Decides which level of the remote scene, brightness and gaze-correction functions the connected
 * camera supports. Each public getter walks its own list of model and minimum-firmware pairs
 * against the shared currentCameraInfo. It keeps the last pair that matches and confirms it in a
 * private model_version table before returning an enabled level; otherwise it returns
 * FUNCTION_OFF.
 */
package com.dordeza.UVCCameraXacti.data

import com.dordeza.UVCCameraXacti.data.camera.CurrentCameraInfo
import com.dordeza.UVCCameraXacti.data.camera.ModelVersion
import com.dordeza.UVCCameraXacti.data.camera.RemoteFunctionBrightnessLevel
import com.dordeza.UVCCameraXacti.data.camera.RemoteFunctionGazeCorrectionLevel
import com.dordeza.UVCCameraXacti.data.camera.RemoteFunctionSceneLevel
import com.dordeza.UVCCameraXacti.utils.CameraVersion

/**
 * A singleton, so currentCameraInfo is process-wide state read by all three getters; replacing it
 * changes every answer at once, and it must be set before the getters are called.
 */
object RemoteFunctionModel {
    //--------------------------------
    // Data
    // ---------------------------------
    var currentCameraInfo = CurrentCameraInfo()

    /**
     * Returns FUNCTION_VER_1 when a listed entry matches; e.g. model "CX-WE300" on firmware
     * "v2.5h" matches ("CX-WE300", "v2.5g"), and the key "CX-WE300_v2.5g" is found in the table.
     */
    fun getSceneFuncionLevel() : RemoteFunctionSceneLevel {

        // モデル名とFWバージョンの解析可能性に注意
        val remoteFunctionSceneSet = setOf<ModelVersion>(
            ModelVersion("CX-WE100", "v2.5g"),
            ModelVersion("CX-WE110", "v2.5g"),
            ModelVersion("CX-WE300", "v2.5g"),
            ModelVersion("CX-WE310", "v2.5g"),
            ModelVersion("CX-WL100", "v2.2c"))

        // The last entry matching the connected model and firmware wins
        var currentModelVersion: ModelVersion? = null

        for(item in remoteFunctionSceneSet){
            // Matching is a substring test, so any model name that contains the listed name counts
            // as that model.
            if(currentCameraInfo.currentModel.contains(item.model)){
                // Versions are compared part by part, numbers as numbers: "v2.5g" <= "v2.5h"
                // holds, while "v2.5g" <= "v2.4z" does not, so that entry stays unmatched.
                if(CameraVersion.compareFwVersion(item.version, currentCameraInfo.currentFwVersion) <= 0){
                    currentModelVersion = item
                }
            }
        }

        // With no match the safe call yields null, which is not equal to true, so the result is
        // FUNCTION_OFF.
        if(currentModelVersion?.let { getModelSceneControl(it.model, it.version) } == true){
            return RemoteFunctionSceneLevel.FUNCTION_VER_1
        }else{
            return RemoteFunctionSceneLevel.FUNCTION_OFF
        }

    }

    /**
     * Looks up the key model + "_" + version; a key absent from the table gives false through the
     * elvis operator.
     */
    private fun getModelSceneControl(model: String, version: String): Boolean {
        val modelFirmwareMap = mapOf(
            "CX-WE300_v2.5g" to true,
            "CX-WE310_v2.5g" to true,
            "CX-WE100_v2.5g" to true,
            "CX-WE110_v2.5g" to true,
            "CX-WL100_v2.2c" to true
        )

        return modelFirmwareMap["$model" + "_" + "$version"] ?: false
    }

    /**
     * Follows the same match-then-confirm path as the scene getter and returns FUNCTION_EAZY on
     * success; e.g. "CX-WL100" on "v0.2" matches ("CX-WL100", "v0.1").
     */
    fun getBrightnessFunctionLevel() : RemoteFunctionBrightnessLevel {

        // モデル名とFWバージョンの解析可能性に注意
        val remoteFunctionBrightnessSet = setOf<ModelVersion>(
            ModelVersion("CX-WE100", "v1.0"),
            ModelVersion("CX-WE110", "v1.0"),
            ModelVersion("CX-WE300", "v1.0"),
            ModelVersion("CX-WE310", "v1.0"),
            ModelVersion("CX-MT100", "v1.0"),
            ModelVersion("CX-MT500", "v1.0"),
            ModelVersion("CX-WL100", "v0.1"),
            ModelVersion("smapho",   "v1.0"))


        var currentModelVersion: ModelVersion? = null

        for(item in remoteFunctionBrightnessSet) {
            if (currentCameraInfo.currentModel.contains(item.model)) {
                if (item.version <= currentCameraInfo.currentFwVersion) {
                    currentModelVersion = item
                }
            }
        }

        if(currentModelVersion?.let { getModelBrightnessControl(it.model, it.version) } == true){
            return RemoteFunctionBrightnessLevel.FUNCTION_EAZY
        }else{
            return RemoteFunctionBrightnessLevel.FUNCTION_OFF
        }
    }

    private fun getModelBrightnessControl(model: String, version: String): Boolean {
        val modelFirmwareMap = mapOf(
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

        return modelFirmwareMap["$model" + "_" + "$version"] ?: false
    }

    /**
     * Only CX-WL100 at firmware "v2.1" or above, by version comparison, is listed, so every other
     * model gets FUNCTION_OFF.
     */
    fun getGazeCorrectionFunctionLevel() : RemoteFunctionGazeCorrectionLevel {

        // モデル名とFWバージョンの解析可能性に注意
        val remoteFunctionGazeCorrectionSet = setOf<ModelVersion>(
            ModelVersion("CX-WL100", "v2.1"))

        var currentModelVersion: ModelVersion? = null

        for(item in remoteFunctionGazeCorrectionSet){
            if(currentCameraInfo.currentModel.contains(item.model)){
                if(CameraVersion.compareFwVersion(item.version, currentCameraInfo.currentFwVersion) <= 0){
                    currentModelVersion = item
                }
            }
        }

        return if(currentModelVersion?.let { getModelGazeCorrectionControl(it.model, it.version) } == true){
            RemoteFunctionGazeCorrectionLevel.FUNCTION_ON
        } else{
            RemoteFunctionGazeCorrectionLevel.FUNCTION_OFF
        }
    }

    private fun getModelGazeCorrectionControl(model: String, version: String): Boolean {
        val modelFirmwareMap = mapOf(
            "CX-WL100_v2.1" to true
        )

        return modelFirmwareMap["$model" + "_" + "$version"] ?: false
    }
}
