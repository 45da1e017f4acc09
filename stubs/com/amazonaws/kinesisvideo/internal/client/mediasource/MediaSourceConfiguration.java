// Stand-in for com.amazonaws.kinesisvideo.internal.client.mediasource.MediaSourceConfiguration (Kinesis Video producer SDK).
package com.amazonaws.kinesisvideo.internal.client.mediasource;

public interface MediaSourceConfiguration {
    String getMediaSourceType();
}
