/*
 * Rewrites a media path so it sits under a subfolder named by organizationID, creating that
 * subfolder on disk when it is missing.
 */
package com.dordeza.UVCCameraXacti.ui.items.item_information

import java.io.File

object DirectoryGenerator {
    fun createDirectory(path: String, organizationID: String): String {
        val file = File(path)
        val name = file.name
        // Example: "/a/b/x.jpg" with "7" gives "/a/b/7/x.jpg", while "/a/b" gives "/a/b/7".
        val parent =
            if(name.endsWith(".jpg") || name.endsWith(".mp4") || name.endsWith(".inf")) {
                file.parent
            } else {
                file.toString()
            }

        val newPath = File("$parent/$organizationID")
        if (!newPath.exists()) {
            if (!newPath.mkdirs()) {
                // If the folder cannot be created, the input path is returned unchanged.
                return path
            }
        }

        val directoryFile =
            if (name.endsWith(".jpg") || name.endsWith(".mp4") || name.endsWith(".inf")) {
                File("$newPath/$name")
            } else {
                File(newPath.toString())
            }
        return directoryFile.toString()
    }
}
