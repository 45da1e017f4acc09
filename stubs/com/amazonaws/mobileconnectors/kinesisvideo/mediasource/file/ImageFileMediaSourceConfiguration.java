// Stand-in for com.amazonaws.mobileconnectors.kinesisvideo.mediasource.file.ImageFileMediaSourceConfiguration
// (Kinesis Video producer SDK): frame rate and the frame file naming the source was given.
package com.amazonaws.mobileconnectors.kinesisvideo.mediasource.file;

import android.content.res.AssetManager;
import com.amazonaws.kinesisvideo.internal.client.mediasource.MediaSourceConfiguration;

/**
 * Keeps the folder, asset manager, file name pattern and index range, but reads back only the
 * frame rate, while the SDK class also exposes the rest to its media source.
 */
public class ImageFileMediaSourceConfiguration implements MediaSourceConfiguration {
    public static class Builder {
        private int fps;
        private String dir;
        private AssetManager assetManager;
        private String filenameFormat;
        private int startFileIndex;
        private int endFileIndex;

        public Builder fps(int fps) {
            this.fps = fps;
            return this;
        }

        public Builder dir(String dir) {
            this.dir = dir;
            return this;
        }

        public Builder assetManager(AssetManager assetManager) {
            this.assetManager = assetManager;
            return this;
        }

        public Builder filenameFormat(String filenameFormat) {
            this.filenameFormat = filenameFormat;
            return this;
        }

        public Builder startFileIndex(int startFileIndex) {
            this.startFileIndex = startFileIndex;
            return this;
        }

        public Builder endFileIndex(int endFileIndex) {
            this.endFileIndex = endFileIndex;
            return this;
        }

        public ImageFileMediaSourceConfiguration build() {
            return new ImageFileMediaSourceConfiguration(this);
        }
    }

    private final Builder builder;

    private ImageFileMediaSourceConfiguration(Builder builder) {
        this.builder = builder;
    }

    public int getFps() {
        return builder.fps;
    }

    @Override
    public String getMediaSourceType() {
        return "AbstractVideoSource";
    }
}
