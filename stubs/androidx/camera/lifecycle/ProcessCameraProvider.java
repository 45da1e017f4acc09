/*
 * Stand-in for CameraX (androidx.camera, not served here; the phone camera is a device).
 * Binds use cases to a simulated phone camera. While an ImageAnalysis is bound, a thread makes
 * about 30 RGBA frames a second at the requested size (a colour gradient that moves each frame)
 * and hands each to the analyzer once the previous frame was closed. The camera state goes
 * OPEN on bind and CLOSED on unbind or when the lifecycle owner is destroyed.
 */
package androidx.camera.lifecycle;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Range;
import android.util.Rational;
import android.util.Size;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.CameraState;
import androidx.camera.core.ExposureState;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.UseCase;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    private final List<SimulatedCamera> bound = new ArrayList<>();

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        // The context is ignored and the future is already complete, unlike CameraX, whose future
        // completes only once the provider has initialised.
        return Futures.immediateFuture(INSTANCE);
    }

    public synchronized Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        // The selector is not checked against the device and each call makes a new camera, unlike
        // CameraX, which throws IllegalArgumentException when no camera matches the selector.
        final SimulatedCamera camera = new SimulatedCamera(selector.getLensFacing());
        for (UseCase useCase : useCases) {
            if (useCase instanceof ImageAnalysis) {
                camera.start((ImageAnalysis) useCase);
            }
        }
        bound.add(camera);
        owner.getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onDestroy(LifecycleOwner o) {
                synchronized (ProcessCameraProvider.this) {
                    bound.remove(camera);
                }
                camera.stop();
            }
        });
        return camera;
    }

    public synchronized void unbindAll() {
        for (SimulatedCamera camera : bound) {
            camera.stop();
        }
        bound.clear();
    }

    /** The simulated camera: frame thread, state LiveData and the exposure/zoom/torch values. */
    private static final class SimulatedCamera implements Camera, CameraInfo, CameraControl, ExposureState {
        private final int lensFacing;
        private final MutableLiveData<CameraState> state = new MutableLiveData<>();
        private final Handler main = new Handler(Looper.getMainLooper());
        private final AtomicBoolean running = new AtomicBoolean();
        private volatile int exposureIndex;
        private Thread thread;

        SimulatedCamera(int lensFacing) {
            this.lensFacing = lensFacing;
        }

        void start(ImageAnalysis analysis) {
            running.set(true);
            main.post(() -> state.setValue(new CameraState(CameraState.Type.OPEN, null)));
            final Size size = analysis.getTargetSize();
            thread = new Thread(() -> {
                final AtomicBoolean inFlight = new AtomicBoolean();
                int frame = 0;
                while (running.get()) {
                    if (inFlight.compareAndSet(false, true)) {
                        if (!analysis.deliver(new Frame(size.getWidth(), size.getHeight(), frame++, lensFacing, inFlight))) {
                            inFlight.set(false);
                        }
                    }
                    try {
                        Thread.sleep(33);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }, "SimulatedPhoneCamera");
            thread.setDaemon(true);
            thread.start();
        }

        void stop() {
            if (running.getAndSet(false)) {
                thread.interrupt();
                main.post(() -> state.setValue(new CameraState(CameraState.Type.CLOSED, null)));
            }
        }

        @Override public CameraInfo getCameraInfo() { return this; }
        @Override public CameraControl getCameraControl() { return this; }
        @Override public LiveData<CameraState> getCameraState() { return state; }
        @Override public ExposureState getExposureState() { return this; }

        /**
         * Torch, zoom and metering calls change nothing in this stub and their futures succeed at
         * once, unlike CameraX, which applies them to the camera.
         */
        @Override public ListenableFuture<Void> enableTorch(boolean torch) { return Futures.immediateFuture(null); }
        @Override public ListenableFuture<Void> setLinearZoom(float linearZoom) { return Futures.immediateFuture(null); }
        @Override public ListenableFuture<Void> cancelFocusAndMetering() { return Futures.immediateFuture(null); }

        @Override
        public ListenableFuture<Integer> setExposureCompensationIndex(int value) {
            // Out-of-range indexes are clamped to -12..12 here, whereas CameraX fails the returned
            // future with IllegalArgumentException.
            exposureIndex = Math.max(-12, Math.min(12, value));
            return Futures.immediateFuture(exposureIndex);
        }

        @Override public int getExposureCompensationIndex() { return exposureIndex; }
        /**
         * The range and step are fixed in this stub, while CameraX reports the values of the
         * device's camera.
         */
        @Override public Range<Integer> getExposureCompensationRange() { return new Range<>(-12, 12); }
        @Override public Rational getExposureCompensationStep() { return new Rational(1, 6); }
    }

    /** One generated RGBA frame; closing it lets the camera send the next one. */
    private static final class Frame implements ImageProxy {
        private final int width;
        private final int height;
        private final ByteBuffer buffer;
        private final AtomicBoolean inFlight;

        Frame(int width, int height, int n, int lensFacing, AtomicBoolean inFlight) {
            this.width = width;
            this.height = height;
            this.inFlight = inFlight;
            final byte[] rgba = new byte[width * height * 4];
            for (int y = 0, i = 0; y < height; y++) {
                for (int x = 0; x < width; x++, i += 4) {
                    rgba[i] = (byte) (x + n * 4);
                    rgba[i + 1] = (byte) (y + n * 2);
                    rgba[i + 2] = (byte) (lensFacing == CameraSelector.LENS_FACING_FRONT ? 200 : 60);
                    rgba[i + 3] = (byte) 0xFF;
                }
            }
            this.buffer = ByteBuffer.wrap(rgba);
        }

        @Override public int getWidth() { return width; }
        @Override public int getHeight() { return height; }
        @Override public int getFormat() { return ImageAnalysis.OUTPUT_IMAGE_FORMAT_RGBA_8888; }

        @Override
        public PlaneProxy[] getPlanes() {
            return new PlaneProxy[]{new PlaneProxy() {
                @Override public int getRowStride() { return width * 4; }
                @Override public int getPixelStride() { return 4; }
                @Override public ByteBuffer getBuffer() { return buffer; }
            }};
        }

        @Override
        public void close() {
            inFlight.set(false);
        }
    }
}
