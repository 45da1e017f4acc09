/*
 * Wraps SessionDescription, taking the description before the type and passing them to the
 * superclass in reverse order.
 */
package com.dordeza.UVCCameraXacti.webrtc.activity

import org.webrtc.SessionDescription

class OnSdpOfferSessionDescription internal constructor(description: String, type: SessionDescription.Type) :
    SessionDescription(type, description)
