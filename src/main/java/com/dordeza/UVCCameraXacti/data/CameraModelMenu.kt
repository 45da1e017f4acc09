/*
 * Keeps a fixed table of per-model menu configurations and answers which choices a model and
 * version offer for a named menu. Each configuration maps a menu name to a MenuData holding an
 * initial item and the selectable choices. The entries are private and reachable only through
 * models, and getModelMenuSelectableList scans them in that list's order. The choice strings come
 * from SettingManager.CameraDynamicMode values via getString.
 */
package com.dordeza.UVCCameraXacti.data

import com.dordeza.UVCCameraXacti.data.camera.MenuData
import com.dordeza.UVCCameraXacti.data.camera.MenuItems
import com.dordeza.UVCCameraXacti.data.camera.ModelMenu
import com.dordeza.UVCCameraXacti.data.camera.ModelMenuList
import com.dordeza.UVCCameraXacti.utils.SettingManager

class CameraModelMenu {
    companion object {
        /**
         * Camera Model Config
         */
        private val CXWE300 = ModelMenu(
            model = "",
            default = MenuItems(
                mapOf("DynamicRangeMenu" to MenuData(
                    item = SettingManager.CameraDynamicMode.OFF.getString(),
                    menuList = listOf(
                        SettingManager.CameraDynamicMode.OFF.getString(),
                        SettingManager.CameraDynamicMode.WDR.getString(),
                        SettingManager.CameraDynamicMode.HDR.getString())
                ))
            ),
            version = null
        )
        private val CXWE310 = ModelMenu(
            model = "",
            default = MenuItems(
                mapOf("DynamicRangeMenu" to MenuData(
                    item = SettingManager.CameraDynamicMode.OFF.getString(),
                    menuList = listOf(
                        SettingManager.CameraDynamicMode.OFF.getString(),
                        SettingManager.CameraDynamicMode.WDR.getString(),
                        SettingManager.CameraDynamicMode.HDR.getString())
                ))
            ),
            version = null
        )
        private val CXWE100 = ModelMenu(
            model = "",
            default = MenuItems(
                mapOf("DynamicRangeMenu" to MenuData(
                    item = SettingManager.CameraDynamicMode.OFF.getString(),
                    menuList = listOf(
                        SettingManager.CameraDynamicMode.OFF.getString(),
                        SettingManager.CameraDynamicMode.WDR.getString(),
                        SettingManager.CameraDynamicMode.HDR.getString())
                ))
            ),
            version = null
        )
        private val CXWE110 = ModelMenu(
            model = "",
            default = MenuItems(
                mapOf("DynamicRangeMenu" to MenuData(
                    item = SettingManager.CameraDynamicMode.OFF.getString(),
                    menuList = listOf(
                        SettingManager.CameraDynamicMode.OFF.getString(),
                        SettingManager.CameraDynamicMode.WDR.getString(),
                        SettingManager.CameraDynamicMode.HDR.getString())
                ))
            ),
            version = null
        )
        /**
         * CXMT100 and CXMT500 offer only OFF and WDR for DynamicRangeMenu, while the other entries
         * also offer HDR.
         */
        private val CXMT100 = ModelMenu(
            model = "",
            default = MenuItems(
                mapOf("DynamicRangeMenu" to MenuData(
                    item = SettingManager.CameraDynamicMode.OFF.getString(),
                    menuList = listOf(
                        SettingManager.CameraDynamicMode.OFF.getString(),
                        SettingManager.CameraDynamicMode.WDR.getString())
                ))
            ),
            version = null
        )

        private val CXMT500 = ModelMenu(
            model = "",
            default = MenuItems(
                mapOf("DynamicRangeMenu" to MenuData(
                    item = SettingManager.CameraDynamicMode.OFF.getString(),
                    menuList = listOf(
                        SettingManager.CameraDynamicMode.OFF.getString(),
                        SettingManager.CameraDynamicMode.WDR.getString())
                ))
            ),
            version = null
        )

        private val CXWL100 = ModelMenu(
            model = "",
            default = MenuItems(
                mapOf("DynamicRangeMenu" to MenuData(
                    item = SettingManager.CameraDynamicMode.OFF.getString(),
                    menuList = listOf(
                        SettingManager.CameraDynamicMode.OFF.getString(),
                        SettingManager.CameraDynamicMode.WDR.getString(),
                        SettingManager.CameraDynamicMode.HDR.getString())
                ))
            ),
            version = null
        )


        val models = ModelMenuList(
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
         * Resolves in two passes: it first picks a MenuItems by scanning each entry whose model
         * string occurs inside model, with later matches overwriting earlier ones, then looks up
         * menu in that MenuItems. The starting values are CXWE300's default and a one-element list
         * holding an empty string. A menu name absent from the chosen MenuItems therefore returns
         * that one-element list, not an empty one.
         */
        fun getModelMenuSelectableList(model: String, version: String, menu:String): List<String> {

            var menuItem = CXWE300.default
            var list = listOf("")
            for (md in models.list) {
                if (model.contains(md.model)) {
                    // With a null version map the entry's default is taken. With a non-null map,
                    // only an exact version key replaces menuItem. A missed key leaves whatever an
                    // earlier match or the start value set, not this entry's default.
                    if (md.version == null) {
                        menuItem = md.default
                    }
                    else {
                        for ((key, value) in md.version) {
                            if (key == version)
                                menuItem = value
                        }
                    }
                }
            }

            // Only menuList is returned, and the MenuData item field is not read here. For
            // example, "DynamicRangeMenu" resolved to CXMT100 returns OFF and WDR.
            for ((key, value) in menuItem.item) {
                if (key == menu)
                    list = value.menuList
            }

            return list
        }

    }
}
