/*
 * Holds the meeting values that meetingInfo copies from the start reply, with the eight URL fields
 * taken from its nested MediaPlacement object.
 */
package com.dordeza.UVCCameraXacti.awschime

data class MultiMeetingInfo(
    val meetingId: String,
    val externalMeetingId: String,
    val mediaRegion: String,
    val audioHostUrl: String,
    val audioFallbackUrl: String,
    val signalingUrl: String,
    val turnControlUrl: String,
    val screenDataUrl: String,
    val screenViewingUrl: String,
    val screenSharingUrl: String,
    val eventIngestionUrl: String,
    val meetingArn: String,
    val defaultTopicName: String,
)
