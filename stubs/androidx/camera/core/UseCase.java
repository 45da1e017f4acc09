/*
 * Stand-in for CameraX (androidx.camera, not served here; the phone camera is a device).
 * Base of the use cases a ProcessCameraProvider binds to a camera.
 */
package androidx.camera.core;

public abstract class UseCase {
}
