// Stand-in for com.amazonaws.kinesisvideo.client.KinesisVideoClient (Kinesis Video producer SDK, native).
package com.amazonaws.kinesisvideo.client;

import com.amazonaws.kinesisvideo.common.exception.KinesisVideoException;
import com.amazonaws.kinesisvideo.internal.client.mediasource.MediaSource;

/**
 * Declares just two of the SDK client's methods.
 */
public interface KinesisVideoClient {
    void registerMediaSource(MediaSource mediaSource) throws KinesisVideoException;
    void stopAllMediaSources() throws KinesisVideoException;
}
