/*
 * Stand-in for MediaPipe's BaseOptions (com.google.mediapipe.tasks.core): names the model asset;
 * the segmenter stand-in needs no model.
 */
package com.google.mediapipe.tasks.core;

public class BaseOptions {
    private final String modelAssetPath;

    private BaseOptions(String modelAssetPath) {
        this.modelAssetPath = modelAssetPath;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String modelAssetPath() {
        return modelAssetPath;
    }

    /**
     * Takes the model only as an asset path, while MediaPipe's builder also accepts a model buffer
     * or file descriptor.
     */
    public static class Builder {
        private String modelAssetPath;

        public Builder setModelAssetPath(String modelAssetPath) {
            this.modelAssetPath = modelAssetPath;
            return this;
        }

        public BaseOptions build() {
            if (modelAssetPath == null) {
                throw new IllegalStateException("No model asset given");
            }
            return new BaseOptions(modelAssetPath);
        }
    }
}
