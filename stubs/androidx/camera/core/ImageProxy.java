/*
 * Stand-in for CameraX (androidx.camera, not served here; the phone camera is a device).
 * One frame handed to an ImageAnalysis.Analyzer; the camera sends no further frame until it is
 * closed.
 */
package androidx.camera.core;

import java.nio.ByteBuffer;

public interface ImageProxy extends AutoCloseable {
    interface PlaneProxy {
        int getRowStride();

        int getPixelStride();

        ByteBuffer getBuffer();
    }

    int getWidth();

    int getHeight();

    int getFormat();

    PlaneProxy[] getPlanes();

    @Override
    void close();
}
