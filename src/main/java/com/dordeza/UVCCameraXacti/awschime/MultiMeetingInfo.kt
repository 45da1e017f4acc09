/*
 * Holds the meeting values that meetingInfo copies from the start reply, with the eight URL fields
 * taken from its nested MediaPlacement object.
 */
package com.dordeza.UVCCameraXacti.awschime

data class MultiMeetingInfo(
    val MeetingId: String,
    val ExternalMeetingId: String,
    val MediaRegion: String,
    val AudioHostUrl: String,
    val AudioFallbackUrl: String,
    val SignalingUrl: String,
    val TurnControlUrl: String,
    val ScreenDataUrl: String,
    val ScreenViewingUrl: String,
    val ScreenSharingUrl: String,
    val EventIngestionUrl: String,
    val MeetingArn: String,
    val DefaultTopicName: String,
)
