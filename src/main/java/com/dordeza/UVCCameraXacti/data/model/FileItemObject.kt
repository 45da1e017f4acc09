/*
 * Persists one media file as a Realm record keyed by its name, holding its URLs, size, upload
 * progress and date strings. Status and type are stored as enum-constant names, which statusEnum
 * and typeEnum convert in both directions. creationDate converts to and from creationDateString.
 * init sets every column, so a new object starts as an InLocal Video with empty date strings.
 */
package com.dordeza.UVCCameraXacti.data.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.text.SimpleDateFormat
import java.util.Date

open class FileItemObject(
        _name: String = "",
        _urlString: String = "",
        _infUrlString: String = "",
        _filesize: Int = 0
    ) : RealmObject() {

    /**
     * Primary key: Realm keeps at most one stored object per name.
     */
    @PrimaryKey
    var name: String

    var urlString: String
    var infUrlString: String

    var status: String
    var type: String
    var filesize: Int

    var uploadProgress: Int = 0
    var creationDateString: String
    var uploadSelectDateString: String
    var uploadedDateString: String

    var isEnableUpload : Boolean = false
    var isVisible : Boolean = false

    /**
     * valueOf throws IllegalArgumentException if status holds anything other than a constant name.
     */
    var statusEnum: FileItemObjectStatus
        set(value) {this.status = value.name}
        get() = FileItemObjectStatus.valueOf(this.status)
    var typeEnum: FileItemObjectTypes
        set(value) {this.type = value.name}
        get() = FileItemObjectTypes.valueOf(this.type)

    // Stored as a "yyyy/MM/dd HH:mm:ss" string in creationDateString
    var creationDate: Date
        set(value) {
            val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
            val creationDateString = sdf.format(value)
            this.creationDateString = creationDateString
        }
        get() {
            // parse throws ParseException while creationDateString is still the empty string set
            // in init.
            val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
            return sdf.parse(this.creationDateString)
        }

    init {
        this.name = _name
        this.urlString = _urlString
        this.infUrlString = _infUrlString
        this.status = FileItemObjectStatus.InLocal.name
        this.type = FileItemObjectTypes.Video.name
        this.filesize = _filesize
        this.creationDateString = ""
        this.uploadSelectDateString = ""
        this.uploadedDateString = ""
    }
}
