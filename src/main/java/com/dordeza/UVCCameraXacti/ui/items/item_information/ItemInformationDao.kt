/*
 * Room queries over the ItemInformation table that look up and delete rows by itemName rather than
 * by the generated id.
 */
package com.dordeza.UVCCameraXacti.ui.items.item_information

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface ItemInformationDao {
    /**
     * Returns the generated id of the new row.
     */
    @Insert
    fun insertItemInformation(itemInformation: ItemInformation): Long

    /**
     * Removes every row that shares this name.
     */
    @Query("DELETE FROM ItemInformation WHERE itemName = :itemName")
    fun deleteItemByName(itemName: String)

    @Query("SELECT * FROM ItemInformation")
    fun getAllItems(): MutableList<ItemInformation>

    @Query("SELECT * FROM ItemInformation where itemName = :itemName")
    fun loadItemBySerial(itemName: String): List<ItemInformation>

    /**
     * A row with a null oID never matches this equality, so items without an organization are left
     * out.
     */
    @Query("SELECT * FROM ItemInformation where itemName = :itemName AND oID = :organizationId")
    fun loadItemByOID(itemName: String, organizationId: Int): List<ItemInformation>
}
