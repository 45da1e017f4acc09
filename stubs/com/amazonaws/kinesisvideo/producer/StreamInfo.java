// Stand-in for com.amazonaws.kinesisvideo.producer.StreamInfo (Kinesis Video producer SDK, native): the NAL flags used.
package com.amazonaws.kinesisvideo.producer;

public class StreamInfo {
    public enum NalAdaptationFlags {
        NAL_ADAPTATION_FLAG_NONE,
        NAL_ADAPTATION_ANNEXB_NALS,
        NAL_ADAPTATION_ANNEXB_CPD_NALS,
        NAL_ADAPTATION_ANNEXB_CPD_AND_FRAME_NALS
    }
}
