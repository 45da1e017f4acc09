/*
 * RTMP message type ids: protocol control (1..6), user control (4), audio (8), video (9), data,
 * shared object and command messages in AMF3 (15..17) and AMF0 (18..20), and aggregate (22).
 */
package com.dordeza.UVCCameraXacti.rtmp.rtmp.message

enum class MessageType(val mark: Int) {
    SET_CHUNK_SIZE(1),
    ABORT(2),
    ACKNOWLEDGEMENT(3),
    USER_CONTROL(4),
    WINDOW_ACKNOWLEDGEMENT_SIZE(5),
    SET_PEER_BANDWIDTH(6),
    AUDIO(8),
    VIDEO(9),
    DATA_AMF3(15),
    SHARED_OBJECT_AMF3(16),
    COMMAND_AMF3(17),
    DATA_AMF0(18),
    SHARED_OBJECT_AMF0(19),
    COMMAND_AMF0(20),
    AGGREGATE(22);

    companion object {
        fun fromMark(mark: Int): MessageType? = values().firstOrNull { it.mark == mark }
    }
}
