/*
 * Maps a USB product ID to fixed details for each model, using one shared catalogue of ProductID
 * entries. Each lookup scans the whole productIDs list and falls back to C9101's value when no
 * entry matches.
 */
package com.dordeza.UVCCameraXacti.data

import com.dordeza.UVCCameraXacti.data.camera.ProductID
import com.dordeza.UVCCameraXacti.data.camera.ProductList

class CameraType {
    companion object {
        val C9101 = ProductID(0x3917, "C9101", "UVC", "84", "v1.6")
        val C0101 = ProductID(0x3920, "C0101", "UVC", "73", "v2.1")
        val C0102 = ProductID(0x3922, "C0102", "UVC", "73", "v2.1")
        val C0103 = ProductID(0x3925, "C0103", "UVC", "70", "v1.3")
        val C010B = ProductID(0x3928, "C010B", "UVC", "73", "v1.1")
        val C0104R = ProductID(0x392F, "C0104", "UVC", "53", "v1.0")
        val C0104L = ProductID(0x3930, "C0104", "UVC", "53", "v1.0")
        val CB101 = ProductID(0x3949, "CB101", "MSC", "72", "v1.0")

        /**
         * C0104R and C0104L have different product IDs but the same type "C0104", so both resolve
         * to one model name.
         */
        val productIDs = ProductList(
            listOf(
                C9101,
                C0101, C0102, C0103, C010B, C0104R,
                C0104L, CB101
            )
        )

        // modelNameの表示
        fun getProductType(pid: Int): String?{
            // An unlisted pid such as 0x1234 returns "C9101", while 0x3930 returns "C0104".
            var ret = C9101.type // default
            // The loop never breaks, so if two entries shared a pid, the later one would win.
            for(id in productIDs.list){
                if(id.pid == pid){
                    ret = id.type
                }
            }
            return ret
        }

        // Interface Class
        fun getDefClass(pid: Int): String?{
            // For example, 0x3949 yields "MSC", and every other listed pid yields "UVC".
            var ret = C9101.defClass // default
            for(id in productIDs.list){
                if(id.pid == pid){
                    ret = id.defClass
                }
            }
            return ret
        }

        fun getLatestVersion(pid: Int): String?{
            // For example, 0x3925 yields "v1.3", and an unlisted pid yields "v1.6".
            var ret = C9101.latestVersion // default
            for(id in productIDs.list){
                if(id.pid == pid){
                    ret = id.latestVersion
                }
            }
            return ret
        }
    }
}
