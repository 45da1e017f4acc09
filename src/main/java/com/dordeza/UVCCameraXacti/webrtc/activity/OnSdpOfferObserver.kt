/*
 * Subclasses KinesisVideoSdpObserver with no overrides; it can only be constructed within this
 * module.
 */
package com.dordeza.UVCCameraXacti.webrtc.activity

import com.dordeza.UVCCameraXacti.webrtc.awslab.webrtc.KinesisVideoSdpObserver

class OnSdpOfferObserver internal constructor() : KinesisVideoSdpObserver()
