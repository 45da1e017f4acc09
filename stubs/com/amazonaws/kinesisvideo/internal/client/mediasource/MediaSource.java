// Stand-in for com.amazonaws.kinesisvideo.internal.client.mediasource.MediaSource (the app's Kinesis Video producer
// build, fed with encoded frames through setLiveData / setKeyFrame / setIsEncDataReady).
package com.amazonaws.kinesisvideo.internal.client.mediasource;

import com.amazonaws.kinesisvideo.common.exception.KinesisVideoException;

public interface MediaSource {
    void configure(MediaSourceConfiguration configuration);
    void start() throws KinesisVideoException;
    void stop() throws KinesisVideoException;
    boolean isEncDataReady();
    void setIsEncDataReady(boolean ready);
    void setKeyFrame(boolean keyFrame);
    void setLiveData(byte[] data);
}
