/*
 * Stand-in for the devices' hardware H.264 encoders (the wired camera's, used by the UVCCameraHelper
 * stand-in, and the phone's MediaCodec "video/avc" encoder, which StartTest registers with the host):
 * encodes semi-planar YUV 4:2:0 frames of one size with jcodec's H264Encoder into access units
 * (Annex B, SPS and PPS before each key frame, the first frame a key frame, then one every 25).
 */
package com.dordeza.stub;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.VideoEncoder.EncodedFrame;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.nio.ByteBuffer;

public class H264FrameEncoder {
    private final H264Encoder encoder = H264Encoder.createH264Encoder();
    private final Picture picture;
    private final ByteBuffer out;

    public H264FrameEncoder(int width, int height) {
        // no motion search: P frames predict from the same place, the fastest encoding on the host
        encoder.setMotionSearchRange(0);
        picture = Picture.create(width, height, ColorSpace.YUV420J);
        out = ByteBuffer.allocate(encoder.estimateBufferSize(picture));
    }

    public int getWidth() {
        return picture.getWidth();
    }

    public int getHeight() {
        return picture.getHeight();
    }

    /** Encodes a frame, NV21 (V before U) when vFirst, else NV12; the frame's data is its access unit. */
    public EncodedFrame encode(byte[] yuv, boolean vFirst) {
        byte[] y = picture.getPlaneData(0);
        byte[] u = picture.getPlaneData(1);
        byte[] v = picture.getPlaneData(2);
        for (int i = 0; i < y.length; i++) {
            y[i] = (byte) ((yuv[i] & 0xFF) - 128);
        }
        for (int i = 0; i < u.length; i++) {
            int uv = y.length + 2 * i;
            u[i] = (byte) ((yuv[vFirst ? uv + 1 : uv] & 0xFF) - 128);
            v[i] = (byte) ((yuv[vFirst ? uv : uv + 1] & 0xFF) - 128);
        }
        out.clear();
        return encoder.encodeFrame(picture, out);
    }
}
