// Stand-in for com.amazonaws.mobileconnectors.kinesisvideo.mediasource.file.ImageFileMediaSource (the app's Kinesis
// Video producer build): while started, a consumer thread takes each encoded frame handed in with setLiveData /
// setIsEncDataReady(true), keeps it and clears the ready flag. What reached the stream is kept, the frames one
// after another, in the stand-in's file <java.io.tmpdir>/kinesis-video-stand-in/<stream name>.h264; the upload
// itself is not simulated. It never reads the asset frame files.
package com.amazonaws.mobileconnectors.kinesisvideo.mediasource.file;

import com.amazonaws.kinesisvideo.common.exception.KinesisVideoException;
import com.amazonaws.kinesisvideo.internal.client.mediasource.MediaSource;
import com.amazonaws.kinesisvideo.internal.client.mediasource.MediaSourceConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageFileMediaSource implements MediaSource {
    /** Where the streams' frames are kept. */
    private static final File STORE = new File(System.getProperty("java.io.tmpdir"), "kinesis-video-stand-in");

    private final String streamName;
    private ImageFileMediaSourceConfiguration configuration;
    private volatile boolean encDataReady;
    private volatile boolean keyFrame;
    private volatile byte[] liveData;
    private Thread consumer;

    public ImageFileMediaSource(String streamName) {
        this.streamName = streamName;
    }

    @Override
    public void configure(MediaSourceConfiguration configuration) {
        this.configuration = (ImageFileMediaSourceConfiguration) configuration;
    }

    @Override
    public synchronized void start() throws KinesisVideoException {
        if (configuration == null) throw new KinesisVideoException("media source not configured");
        if (consumer != null) return;
        long pollMs = Math.max(1, 1000 / Math.max(1, configuration.getFps()) / 5);
        STORE.mkdirs();
        File stream = new File(STORE, streamName + ".h264");
        consumer = new Thread(() -> {
            try (FileOutputStream out = new FileOutputStream(stream, true)) {
                while (!Thread.currentThread().isInterrupted()) {
                    if (encDataReady) {
                        synchronized (this) {
                            if (liveData != null) out.write(liveData);
                            liveData = null;
                        }
                        encDataReady = false;
                    }
                    Thread.sleep(pollMs);
                }
            } catch (IOException | InterruptedException e) {
                // stopped, or the stream's file cannot be written
            }
        }, "kvs-" + streamName);
        consumer.setDaemon(true);
        consumer.start();
    }

    @Override
    public synchronized void stop() {
        if (consumer != null) consumer.interrupt();
        consumer = null;
        encDataReady = false;
    }

    @Override
    public boolean isEncDataReady() {
        return encDataReady;
    }

    @Override
    public void setIsEncDataReady(boolean ready) {
        encDataReady = ready;
    }

    @Override
    public void setKeyFrame(boolean keyFrame) {
        this.keyFrame = keyFrame;
    }

    @Override
    public synchronized void setLiveData(byte[] data) {
        liveData = data;
    }
}
