// Stand-in for com.amazonaws.mobileconnectors.kinesisvideo.mediasource.android.AndroidCameraMediaSourceConfiguration
// (Kinesis Video producer SDK): the camera source settings, kept as given.
package com.amazonaws.mobileconnectors.kinesisvideo.mediasource.android;

import com.amazonaws.kinesisvideo.internal.client.mediasource.MediaSourceConfiguration;
import com.amazonaws.kinesisvideo.producer.StreamInfo;

/**
 * Keeps the builder but offers no getter for any setting, unlike the SDK class, which exposes the
 * camera id, resolution, frame rate, bit rate and the other settings to the camera media source.
 */
public class AndroidCameraMediaSourceConfiguration implements MediaSourceConfiguration {
    public static class Builder {
        String cameraId;
        String encodingMimeType;
        int horizontalResolution;
        int verticalResolution;
        int cameraFacing;
        boolean isEncoderHardwareAccelerated;
        int frameRate;
        int retentionPeriodInHours;
        int encodingBitRate;
        int cameraOrientation;
        StreamInfo.NalAdaptationFlags nalAdaptationFlags;
        boolean isAbsoluteTimecode;

        public Builder withCameraId(String v) { cameraId = v; return this; }
        public Builder withEncodingMimeType(String v) { encodingMimeType = v; return this; }
        public Builder withHorizontalResolution(int v) { horizontalResolution = v; return this; }
        public Builder withVerticalResolution(int v) { verticalResolution = v; return this; }
        public Builder withCameraFacing(int v) { cameraFacing = v; return this; }
        public Builder withIsEncoderHardwareAccelerated(boolean v) { isEncoderHardwareAccelerated = v; return this; }
        public Builder withFrameRate(int v) { frameRate = v; return this; }
        public Builder withRetentionPeriodInHours(int v) { retentionPeriodInHours = v; return this; }
        public Builder withEncodingBitRate(int v) { encodingBitRate = v; return this; }
        public Builder withCameraOrientation(int v) { cameraOrientation = v; return this; }
        public Builder withNalAdaptationFlags(StreamInfo.NalAdaptationFlags v) { nalAdaptationFlags = v; return this; }
        public Builder withIsAbsoluteTimecode(boolean v) { isAbsoluteTimecode = v; return this; }
    }

    private final Builder builder;

    public AndroidCameraMediaSourceConfiguration(Builder builder) {
        this.builder = builder;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String getMediaSourceType() {
        return "AndroidCamera";
    }
}
