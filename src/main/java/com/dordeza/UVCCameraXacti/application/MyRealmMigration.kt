/*
 * Adds the Boolean fields isEnableUpload and isVisible to FileItemObject on migration. Each is
 * added only when absent, so the result does not depend on oldVersion or newVersion, and nothing
 * happens if the class is missing.
 */
package com.dordeza.UVCCameraXacti.application

import io.realm.DynamicRealm
import io.realm.RealmMigration

class MyRealmMigration : RealmMigration {
    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
        val schema = realm.schema
        val file = schema.get("FileItemObject")

        if (file != null && !file.hasField("isEnableUpload")) {
            file.addField("isEnableUpload", Boolean::class.java)
        }

        if (file != null && !file.hasField("isVisible")) {
            file.addField("isVisible", Boolean::class.java)
        }
    }
}
