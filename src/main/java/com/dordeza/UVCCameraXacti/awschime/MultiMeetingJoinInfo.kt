/*
 * Holds the attendee fields and flattened Capabilities values that joinMeeting reads from a join
 * reply.
 */
package com.dordeza.UVCCameraXacti.awschime

data class MultiMeetingJoinInfo(
    val ExternalUserId: String,
    val AttendeeId: String,
    val JoinToken: String,
    val CapabilitiesAudio: String,
    val CapabilitiesVideo: String,
    val CapabilitiesContent: String,
)
