/*
 * Holds the attendee fields and flattened Capabilities values that joinMeeting reads from a join
 * reply.
 */
package com.dordeza.UVCCameraXacti.awschime

data class MultiMeetingJoinInfo(
    val externalUserId: String,
    val attendeeId: String,
    val joinToken: String,
    val capabilitiesAudio: String,
    val capabilitiesVideo: String,
    val capabilitiesContent: String,
)
