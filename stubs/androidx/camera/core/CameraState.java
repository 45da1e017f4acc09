/*
 * Stand-in for CameraX (androidx.camera, not served here; the phone camera is a device).
 * State of a camera as published through CameraInfo.getCameraState(), with an optional error.
 */
package androidx.camera.core;

public final class CameraState {
    public enum Type { PENDING_OPEN, OPENING, OPEN, CLOSING, CLOSED }

    public static final class StateError {
        private final Throwable cause;

        public StateError(Throwable cause) {
            this.cause = cause;
        }

        public Throwable getCause() {
            return cause;
        }
    }

    private final Type type;
    private final StateError error;

    public CameraState(Type type, StateError error) {
        this.type = type;
        this.error = error;
    }

    public Type getType() {
        return type;
    }

    public StateError getError() {
        return error;
    }
}
