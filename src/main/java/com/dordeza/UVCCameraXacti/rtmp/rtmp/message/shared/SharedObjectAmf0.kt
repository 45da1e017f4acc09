/*
 * Shared-object message that reports the AMF0 type and inherits its header from SharedObject.
 */
package com.dordeza.UVCCameraXacti.rtmp.rtmp.message.shared

import com.dordeza.UVCCameraXacti.rtmp.rtmp.message.MessageType

class SharedObjectAmf0 : SharedObject() {
    override val type: MessageType
        get() = MessageType.SHARED_OBJECT_AMF0
}
