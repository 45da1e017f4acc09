// Stand-in for org.webrtc.SessionDescription (Google WebRTC): SDP type and text.
package org.webrtc;

/**
 * SDP type and text, where canonicalForm gives the lowercase type name, as in the library.
 */
public class SessionDescription {
    public enum Type {
        OFFER, PRANSWER, ANSWER, ROLLBACK;

        public String canonicalForm() {
            return name().toLowerCase(java.util.Locale.US);
        }
    }

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }
}
