// Stand-in for org.webrtc.VideoSource (Google WebRTC, native): takes captured frames, drops those above the
// adapted frame rate and keeps the last one taken, scaled size per adaptOutputFormat.
package org.webrtc;

/**
 * Counts frames that pass the frame-rate limit and records their scaled size, but forwards no
 * frame to any track, unlike the native source.
 */
public class VideoSource extends MediaSource {
    private final boolean isScreencast;
    private int maxWidth = Integer.MAX_VALUE;
    private int maxHeight = Integer.MAX_VALUE;
    private int maxFps = Integer.MAX_VALUE;
    private long lastTakenNs = Long.MIN_VALUE;
    private long framesTaken;
    private int lastWidth;
    private int lastHeight;

    private final CapturerObserver capturerObserver = new CapturerObserver() {
        @Override
        public void onCapturerStarted(boolean success) {}

        @Override
        public void onCapturerStopped() {}

        @Override
        public void onFrameCaptured(VideoFrame frame) {
            synchronized (VideoSource.this) {
                if (isDisposed()) return;
                long ts = frame.getTimestampNs();
                if (lastTakenNs != Long.MIN_VALUE && ts - lastTakenNs < 1_000_000_000L / maxFps) return;
                lastTakenNs = ts;
                int w = frame.getRotatedWidth();
                int h = frame.getRotatedHeight();
                double scale = Math.min(1.0, Math.min((double) maxWidth / w, (double) maxHeight / h));
                lastWidth = (int) Math.round(w * scale);
                lastHeight = (int) Math.round(h * scale);
                framesTaken++;
            }
        }
    };

    VideoSource(boolean isScreencast) {
        this.isScreencast = isScreencast;
    }

    public CapturerObserver getCapturerObserver() {
        return capturerObserver;
    }

    public synchronized void adaptOutputFormat(int width, int height, int fps) {
        // Like the engine, the limits apply to either orientation.
        maxWidth = Math.max(width, height);
        maxHeight = Math.min(width, height);
        maxFps = Math.max(1, fps);
    }

    synchronized long framesTaken() {
        return framesTaken;
    }
}
