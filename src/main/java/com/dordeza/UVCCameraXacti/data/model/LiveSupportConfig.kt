/*
 * Holds temporary credentials, region and client ID together with the ChannelInfo they apply to.
 */
package com.dordeza.UVCCameraXacti.data.model

data class LiveSupportConfig(
    val accessKeyID : String,
    val secretAccessKey : String,
    val sessionToken : String,
    val region : String,
    val clientID : String,
    val channelInfo : ChannelInfo)
