// Stand-in for org.webrtc.VideoTrack (the app's WebRTC build, with a content hint): track of one VideoSource.
package org.webrtc;

public class VideoTrack extends MediaStreamTrack {
    final VideoSource source;
    private int contentHint;

    VideoTrack(String id, VideoSource source) {
        super(id);
        this.source = source;
    }

    public int getContentHint() {
        return contentHint;
    }

    public void setContentHint(int hint) {
        contentHint = hint;
    }
}
