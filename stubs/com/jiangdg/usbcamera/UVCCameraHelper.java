/*
 * Stand-in for com.jiangdg.usbcamera.UVCCameraHelper of the customised USB camera library (not
 * served) and for the wired USB (UVC) camera behind it: a simulated camera. It attaches when the
 * app registers the USB monitor, opens on permission, previews NV21 frames of the preview size to
 * the preview-frame listener and takes the processed frames back: the picture it is given (the
 * file named by the system property camera.usb.picture, read by ImageIO; the frames of an animated
 * GIF, one per preview frame, are a video) filling the frame at the digital zoom, or else a
 * generated gradient. It keeps the camera's model values (the zoom steps on tele / wide), hands
 * encoded frames to the pusher listener while recording: H.264 access units (Annex B, SPS and PPS
 * with each key frame, the top bit of byte 0 set on key frames), encoded with jcodec on the
 * camera's encoder thread (H264FrameEncoder), a frame that comes while it is busy dropped, and
 * writes the recording at the record path: an MP4 (jcodec's MP4Muxer) of these frames, from a key
 * frame, and unless voiceClose of its microphone's sound in AAC (AacEncoder), finished at
 * stopPusher and at changePath, where the next file begins; writes a JPEG on capturePicture and
 * sends its microphone (a tone, by its own clock while the preview runs) to the audio capture listener.
 * Device events reach the listeners on the main thread.
 */
package com.jiangdg.usbcamera;

import android.app.Activity;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.dordeza.stub.AacEncoder;
import com.dordeza.stub.H264FrameEncoder;
import com.serenegiant.usb.Size;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.common.AbstractUVCCameraHandler;
import com.serenegiant.usb.encoder.CaptureParams;
import com.serenegiant.usb.encoder.RecordParams;
import com.serenegiant.usb.widget.CameraViewInterface;
import com.serenegiant.utils.UIThreadHelper;

import org.jcodec.common.AudioFormat;
import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoEncoder.EncodedFrame;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.Packet;
import org.jcodec.containers.mp4.MP4TrackType;
import org.jcodec.containers.mp4.muxer.CodecMP4MuxerTrack;
import org.jcodec.containers.mp4.muxer.MP4Muxer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class UVCCameraHelper {
    private static final String TAG = "UVCCameraHelper";
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + Environment.DIRECTORY_DCIM + File.separator;
    public static String isBuildType;

    /** Model value id of the digital zoom, read as a 1-based index (X1 to X8). */
    private static final int DIGITAL_ZOOM = -2147467264;
    private static final int ZOOM_MAX = 8;
    /** Zoom values that step the zoom one up (tele) or down (wide) instead of setting it. */
    private static final int ZOOM_TELE = 10;
    private static final int ZOOM_WIDE = 9;
    /** Every XU command bit the app tests is supported. */
    private static final long XU_SUPPORT_ALL = 0x3FFFFFFFL;
    private static final int SAMPLE_RATE = 48000;
    /** The Wi-Fi camera's sound, which the app oversamples by 6 for the phone's encoder. */
    private static final int RTSP_SAMPLE_RATE = SAMPLE_RATE / 6;

    private static UVCCameraHelper mCameraHelper;

    public interface OnMyDevConnectListener {
        void onAttachDev(UsbDevice device);

        void onDetachDev(UsbDevice device);

        void onConnectDev(UsbDevice device, boolean isConnected);

        void onDisConnectDev(UsbDevice device);

        AbstractUVCCameraHandler.UvcParam onConnectCheckCameraProperty();
    }

    public interface OnChangedPathListener {
        void onChangedPath();
    }

    private final USBMonitor mUSBMonitor = new USBMonitor();
    private final UsbDevice mDevice = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x296b, 0x0100,
            0xEF, 0x02, 0x01, "Xacti", "CX-WE100", "10.05", new UsbConfiguration[0], "00P000000001",
            true, true, false, false, true).build(new IUsbSerialReader.Stub() {
        @Override
        public String getSerial(String packageName) {
            return "00P000000001";
        }
    });
    private final Map<Integer, Integer> mModelValues = new HashMap<>();
    private final Map<Integer, byte[]> mModelBytes = new HashMap<>();

    private OnMyDevConnectListener mDevConnectListener;
    private OnMyDevConnectListener mShareListener;
    private volatile AbstractUVCCameraHandler.OnPreViewResultListener mPreviewListener;
    private volatile AbstractUVCCameraHandler.OnAudioCaptureListener mAudioListener;
    private volatile AbstractUVCCameraHandler.OnEncodeResultListener mEncodeListener;
    private OnChangedPathListener mChangedPathListener;
    private RecordParams mRecordParams;
    private String mRecordPath;
    private RecordFile mRecordFile;
    private long mRecordStartTime;
    private volatile H264FrameEncoder mEncoder;
    private volatile boolean isEncoding;

    private volatile boolean isRegistered;
    private volatile boolean isOpened;
    private volatile Thread mPreviewThread;
    private volatile int previewWidth = 1920;
    private volatile int previewHeight = 1080;
    private volatile int previewRate = 30;
    private volatile boolean isAudioOn = true;
    private volatile boolean isIgnoreCameraAudio;
    private volatile boolean isWiredMode = true;
    private volatile boolean isPhoneCameraMode;
    private int mPan;
    private int mTilt;
    private int mPitchOffset;
    private int mYawOffset;

    private final Object mFrameSync = new Object();
    private byte[] mLastFrame;
    private int mLastWidth;
    private int mLastHeight;

    public static UVCCameraHelper getInstance() {
        if (mCameraHelper == null) {
            mCameraHelper = new UVCCameraHelper();
        }
        return mCameraHelper;
    }

    // ---- USB monitor and device lifecycle ----

    public void initUSBMonitor(Activity activity, CameraViewInterface cameraView, OnMyDevConnectListener listener) {
        mDevConnectListener = listener;
    }

    public USBMonitor getUSBMonitor() {
        return mUSBMonitor;
    }

    /** The simulated camera is plugged in: registering the monitor reports it as attached. */
    public void registerUSB() {
        if (isRegistered) {
            return;
        }
        isRegistered = true;
        UIThreadHelper.runOnUiThread(() -> {
            for (OnMyDevConnectListener l : listeners()) {
                l.onAttachDev(mDevice);
            }
        });
    }

    public List<UsbDevice> getUsbDeviceList() {
        return isRegistered ? Collections.singletonList(mDevice) : null;
    }

    /** Permission is granted at once; the camera opens with the size the app checks and previews. */
    public boolean requestPermission(int index) {
        if (!isRegistered || index != 0) {
            return false;
        }
        UIThreadHelper.runOnUiThread(() -> {
            if (isOpened) {
                return;
            }
            if (mDevConnectListener != null) {
                AbstractUVCCameraHandler.UvcParam param = mDevConnectListener.onConnectCheckCameraProperty();
                if (param != null && param.width > 0 && param.height > 0) {
                    previewWidth = param.width;
                    previewHeight = param.height;
                }
            }
            isOpened = true;
            startPreview(null);
            for (OnMyDevConnectListener l : listeners()) {
                l.onConnectDev(mDevice, true);
            }
        });
        return true;
    }

    public void closeCamera() {
        if (!isOpened) {
            return;
        }
        stopPreview();
        isOpened = false;
        UIThreadHelper.runOnUiThread(() -> {
            for (OnMyDevConnectListener l : listeners()) {
                l.onDisConnectDev(mDevice);
            }
        });
    }

    public void release() {
        closeCamera();
        isRegistered = false;
        mDevConnectListener = null;
        mPreviewListener = null;
        mAudioListener = null;
    }

    public void setShareListener(OnMyDevConnectListener listener) {
        mShareListener = listener;
    }

    private List<OnMyDevConnectListener> listeners() {
        List<OnMyDevConnectListener> list = new ArrayList<>();
        if (mDevConnectListener != null) list.add(mDevConnectListener);
        if (mShareListener != null && mShareListener != mDevConnectListener) list.add(mShareListener);
        return list;
    }

    public boolean isCameraOpened() {
        return isOpened;
    }

    public boolean isCameraConnected() {
        return isOpened;
    }

    // ---- preview ----

    public boolean setDefaultFrameFormat(int format) {
        return true;
    }

    public void setDefaultPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    public void setPreviewRate(int rate) {
        if (rate > 0) previewRate = rate;
    }

    public void setCpuType(int cpuType) {
    }

    public void setWiredMode(boolean wired) {
        isWiredMode = wired;
    }

    public void setPhoneCameraMode(boolean phoneCamera) {
        isPhoneCameraMode = phoneCamera;
    }

    public void setAudioOnOff(boolean on) {
        isAudioOn = on;
    }

    public void setIgnoreCameraAudio(boolean ignore) {
        isIgnoreCameraAudio = ignore;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public List<Size> getSupportedPreviewSizes() {
        List<Size> sizes = new ArrayList<>();
        sizes.add(new Size(1920, 1080));
        sizes.add(new Size(1280, 720));
        sizes.add(new Size(640, 480));
        return sizes;
    }

    public void updateResolution(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    public void updateFramerate(int rate) {
        setPreviewRate(rate);
    }

    public synchronized void startPreview(CameraViewInterface cameraView) {
        if (!isOpened || mPreviewThread != null) {
            return;
        }
        Thread thread = new Thread(this::previewLoop, "UVCPreview");
        mPreviewThread = thread;
        thread.start();
        new Thread(() -> microphoneLoop(thread), "UVCMicrophone").start();
    }

    public void stopPreview() {
        Thread thread;
        synchronized (this) {
            thread = mPreviewThread;
            mPreviewThread = null;
        }
        if (thread != null && thread != Thread.currentThread()) {
            thread.interrupt();
            try {
                thread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public boolean isPreviewing() {
        return mPreviewThread != null;
    }

    public void setOnPreviewFrameListener(AbstractUVCCameraHandler.OnPreViewResultListener listener) {
        mPreviewListener = listener;
    }

    public void setOnAudioCaptureListener(AbstractUVCCameraHandler.OnAudioCaptureListener listener) {
        mAudioListener = listener;
    }

    /**
     * Frames at the preview rate: the given picture (or video frame) or a moving gradient.
     */
    private void previewLoop() {
        List<BufferedImage> pictures = readPictures(System.getProperty("camera.usb.picture"));
        byte[] picture = null;
        String pictureKey = null;
        long frameIndex = 0;
        while (mPreviewThread == Thread.currentThread()) {
            long start = SystemClock.uptimeMillis();
            final int w = previewWidth;
            final int h = previewHeight;
            final int rate = previewRate;
            byte[] nv21;
            if (!pictures.isEmpty()) {
                int index = (int) (frameIndex % pictures.size());
                int zoom = getModelValue(DIGITAL_ZOOM);
                String key = index + "/" + w + "x" + h + "/" + zoom;
                if (!key.equals(pictureKey)) {
                    picture = toNv21(pictures.get(index), w, h, zoom);
                    pictureKey = key;
                }
                nv21 = picture.clone();
            } else {
                nv21 = new byte[w * h * 3 / 2];
                int shift = (int) (frameIndex * 4);
                for (int y = 0; y < h; y++) {
                    int row = y * w;
                    for (int x = 0; x < w; x++) {
                        nv21[row + x] = (byte) (x + y + shift);
                    }
                }
                java.util.Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
            }
            frameIndex++;

            AbstractUVCCameraHandler.OnPreViewResultListener listener = mPreviewListener;
            if (listener != null) {
                // The app returns the processed frame, which goes to the recording, when wired
                // and not in phone-camera mode.
                listener.onPreviewResult(nv21, processed -> {
                    if (isWiredMode && !isPhoneCameraMode && processed != null && processed.length == w * h * 3 / 2) {
                        encodeFrame(processed, w, h);
                    }
                });
            } else {
                encodeFrame(nv21, w, h);
            }

            long wait = 1000L / rate - (SystemClock.uptimeMillis() - start);
            try {
                Thread.sleep(Math.max(wait, 1));
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * The microphone (a 440 Hz tone) while the given preview runs: each turn, every 20 ms, sends the
     * samples due by its own clock since it started less those already sent, whatever the preview
     * loop's pace, in reads of at most one AAC frame (1024 samples), as the app stamps each on arrival.
     */
    private void microphoneLoop(Thread preview) {
        long start = System.nanoTime();
        long sent = 0;
        double phase = 0;
        while (mPreviewThread == preview) {
            long due = (System.nanoTime() - start) * SAMPLE_RATE / 1_000_000_000L;
            while (sent < due) {
                int samples = (int) Math.min(due - sent, 1024);
                sent += samples;
                byte[] pcm = new byte[samples * 2];
                for (int i = 0; i < samples; i++) {
                    short s = (short) (Math.sin(phase) * 3000);
                    phase += 2 * Math.PI * 440 / SAMPLE_RATE;
                    pcm[2 * i] = (byte) s;
                    pcm[2 * i + 1] = (byte) (s >> 8);
                }
                AbstractUVCCameraHandler.OnAudioCaptureListener audioListener = mAudioListener;
                if (audioListener != null && isAudioOn && !isIgnoreCameraAudio && AbstractUVCCameraHandler.isUacAvailable) {
                    audioListener.OnAudioCapture(pcm);
                    encodeAudio(pcm, pcm.length, SAMPLE_RATE);
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The images of the given file (several for an animated GIF); none when no file is given or it can't be read. */
    private static List<BufferedImage> readPictures(String path) {
        List<BufferedImage> pictures = new ArrayList<>();
        if (TextUtils.isEmpty(path)) {
            return pictures;
        }
        try (ImageInputStream in = ImageIO.createImageInputStream(new File(path))) {
            ImageReader reader = ImageIO.getImageReaders(in).next();
            reader.setInput(in);
            for (int i = 0, n = reader.getNumImages(true); i < n; i++) {
                pictures.add(reader.read(i));
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "readPictures " + path, e);
        }
        return pictures;
    }

    /** The picture's centre, cut to the frame's aspect and by the zoom, scaled to the frame, as NV21. */
    private static byte[] toNv21(BufferedImage picture, int width, int height, int zoom) {
        double scale = Math.max((double) width / picture.getWidth(), (double) height / picture.getHeight()) * Math.max(zoom, 1);
        int sw = (int) Math.round(width / scale);
        int sh = (int) Math.round(height / scale);
        int sx = (picture.getWidth() - sw) / 2;
        int sy = (picture.getHeight() - sh) / 2;
        BufferedImage frame = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = frame.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(picture, 0, 0, width, height, sx, sy, sx + sw, sy + sh, null);
        g.dispose();
        int[] rgb = frame.getRGB(0, 0, width, height, null, 0, width);
        byte[] nv21 = new byte[width * height * 3 / 2];
        for (int i = 0; i < rgb.length; i++) {
            int r = (rgb[i] >> 16) & 0xFF, gr = (rgb[i] >> 8) & 0xFF, b = rgb[i] & 0xFF;
            nv21[i] = (byte) (((66 * r + 129 * gr + 25 * b + 128) >> 8) + 16);
            int x = i % width, y = i / width;
            if ((x & 1) == 0 && (y & 1) == 0) {
                int uv = width * height + (y >> 1) * width + x;
                nv21[uv] = (byte) (((112 * r - 94 * gr - 18 * b + 128) >> 8) + 128);
                nv21[uv + 1] = (byte) (((-38 * r - 74 * gr + 112 * b + 128) >> 8) + 128);
            }
        }
        return nv21;
    }

    // ---- model values (camera settings over the extension unit) ----

    public int getModelValue(int id) {
        if (!isOpened) return -1;
        synchronized (mModelValues) {
            Integer value = mModelValues.get(id);
            return value != null ? value : (id == DIGITAL_ZOOM ? 1 : 0);
        }
    }

    public int setModelValue(int id, int value) {
        if (!isOpened) return -1;
        synchronized (mModelValues) {
            if (id == DIGITAL_ZOOM) {
                int zoom = getModelValue(DIGITAL_ZOOM);
                zoom = value == ZOOM_TELE ? zoom + 1 : (value == ZOOM_WIDE ? zoom - 1 : value);
                value = Math.max(1, Math.min(zoom, ZOOM_MAX));
            }
            mModelValues.put(id, value);
        }
        return value;
    }

    public byte[] getModelBytesValue(int id) {
        if (!isOpened) return null;
        synchronized (mModelBytes) {
            byte[] value = mModelBytes.get(id);
            return value != null ? value.clone() : null;
        }
    }

    public byte[] setModelBytesValue(int id, byte[] value) {
        if (!isOpened || value == null) return null;
        synchronized (mModelBytes) {
            mModelBytes.put(id, value.clone());
        }
        return value.clone();
    }

    public long getXUCommandSupport(int id) {
        return isOpened ? XU_SUPPORT_ALL : 0L;
    }

    /** 6 bytes: 2 reserved, then pitch and yaw as signed 16-bit little-endian values. */
    public synchronized byte[] getXstabilizerOffsetValue() {
        if (!isOpened) return null;
        return new byte[]{0, 0, (byte) mPitchOffset, (byte) (mPitchOffset >> 8),
                (byte) mYawOffset, (byte) (mYawOffset >> 8)};
    }

    public synchronized void setXstabilizerOffsetValue(int pitch, int yaw) {
        mPitchOffset = pitch;
        mYawOffset = yaw;
    }

    public synchronized void setPanTiltValue(int pan, int tilt) {
        mPan = pan;
        mTilt = tilt;
    }

    public void setTouchAeValue(int x, int y) {
    }

    public synchronized void keyUpTapped() { mTilt++; }

    public synchronized void keyDownTapped() { mTilt--; }

    public synchronized void keyLeftTapped() { mPan--; }

    public synchronized void keyRightTapped() { mPan++; }

    public synchronized void keyResetTapped() {
        mPan = 0;
        mTilt = 0;
    }

    // ---- recording and capture ----

    /** Opens the record file and hands every following frame, encoded, to the listener. */
    public void startPusher(RecordParams params, AbstractUVCCameraHandler.OnEncodeResultListener listener) {
        synchronized (mFrameSync) {
            mRecordParams = params;
            mRecordPath = params.getRecordPath();
            mRecordStartTime = SystemClock.uptimeMillis();
            if (mRecordPath != null) {
                openRecordFile(mRecordPath);
            }
            mEncodeListener = listener;
            mEncoder = null;
        }
    }

    public void stopPusher() {
        AbstractUVCCameraHandler.OnEncodeResultListener listener;
        String path;
        synchronized (mFrameSync) {
            listener = mEncodeListener;
            path = mRecordPath;
            mEncodeListener = null;
            mRecordParams = null;
            openRecordFile(null);
        }
        if (listener != null) {
            File file = path != null ? new File(path) : null;
            listener.onRecordResult(file != null && file.length() > 0 ? path : "");
        }
    }

    /** Closes the current record file and goes on in a new one (file split). */
    public void changePath(String path) {
        synchronized (mFrameSync) {
            mRecordPath = path;
            openRecordFile(path);
        }
        if (mChangedPathListener != null) {
            mChangedPathListener.onChangedPath();
        }
    }

    public void setOnChangedPathListener(OnChangedPathListener listener) {
        mChangedPathListener = listener;
    }

    /** Frames of the wireless or phone camera, recorded like the camera's own. */
    public void rtspYuvEncode(byte[] nv21, int width, int height) {
        encodeFrame(nv21, width, height);
    }

    public void rtspAudioEncode(byte[] pcm, int length) {
        encodeAudio(pcm, length, RTSP_SAMPLE_RATE);
    }

    /** Finishes the record file being written and begins the one at the given path, if any. */
    private void openRecordFile(String path) {
        if (mRecordFile != null) {
            mRecordFile.finish();
            mRecordFile = null;
        }
        try {
            mRecordFile = path != null ? new RecordFile(path) : null;
        } catch (IOException e) {
            Log.e(TAG, "cannot open " + path, e);
        }
    }

    private void encodeFrame(byte[] nv21, int width, int height) {
        long timestamp;
        long captured;
        RecordFile file;
        synchronized (mFrameSync) {
            mLastFrame = nv21;
            mLastWidth = width;
            mLastHeight = height;
            if (mEncodeListener == null || isEncoding) {
                return;
            }
            isEncoding = true;
            timestamp = SystemClock.uptimeMillis() - mRecordStartTime;
            captured = System.nanoTime();
            file = mRecordFile;
        }
        new Thread(() -> {
            try {
                H264FrameEncoder encoder = mEncoder;
                // a new encoder's first frame is a key frame: each record file begins with one
                if (encoder == null || encoder.getWidth() != width || encoder.getHeight() != height
                        || (file != null && file.isEmpty())) {
                    mEncoder = encoder = new H264FrameEncoder(width, height);
                }
                EncodedFrame frame = encoder.encode(nv21, true);
                byte[] data = new byte[frame.getData().remaining()];
                frame.getData().get(data);
                synchronized (mFrameSync) {
                    // a frame begun before the file changed is not the next file's
                    if (file != null && file == mRecordFile) {
                        file.video(data, frame.isKeyFrame(), captured);
                    }
                }
                if (frame.isKeyFrame()) {
                    data[0] |= (byte) 0x80;
                }
                synchronized (mFrameSync) {
                    AbstractUVCCameraHandler.OnEncodeResultListener listener = mEncodeListener;
                    if (listener != null) {
                        listener.onEncodeResult(data, 0, data.length, timestamp, 1);
                    }
                }
            } finally {
                isEncoding = false;
            }
        }, "UVCEncoder").start();
    }

    private void encodeAudio(byte[] pcm, int length, int sampleRate) {
        synchronized (mFrameSync) {
            AbstractUVCCameraHandler.OnEncodeResultListener listener = mEncodeListener;
            if (listener != null && !mRecordParams.isVoiceClose()) {
                if (mRecordFile != null) {
                    mRecordFile.audio(pcm, length, sampleRate);
                }
                listener.onEncodeResult(pcm, 0, length, SystemClock.uptimeMillis() - mRecordStartTime, 0);
            }
        }
    }

    /** Writes the given frame, or the camera's last one, as a JPEG; the result comes on a worker thread. */
    public void capturePicture(CaptureParams params, AbstractUVCCameraHandler.OnCaptureListener listener) {
        new Thread(() -> {
            byte[] yuv = params.yuv;
            int width = params.width;
            int height = params.height;
            if (yuv == null) {
                synchronized (mFrameSync) {
                    yuv = mLastFrame;
                    width = mLastWidth;
                    height = mLastHeight;
                }
            }
            String result = "";
            byte[] jpeg = yuv != null && !TextUtils.isEmpty(params.path) ? toJpeg(yuv, width, height) : null;
            if (jpeg != null) {
                File file = new File(params.path);
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
                    out.write(jpeg);
                    result = params.path;
                } catch (IOException e) {
                    Log.e(TAG, "capturePicture", e);
                }
            }
            if (listener != null) {
                listener.onCaptureResult(result);
            }
        }, "UVCCapture").start();
    }

    private static byte[] toJpeg(byte[] nv21, int width, int height) {
        if (width <= 0 || height <= 0 || nv21.length < width * height * 3 / 2) {
            return null;
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] rgb = new int[width * height];
        int frameSize = width * height;
        for (int y = 0; y < height; y++) {
            int uvRow = frameSize + (y >> 1) * width;
            for (int x = 0; x < width; x++) {
                int yy = (nv21[y * width + x] & 0xFF) - 16;
                int v = (nv21[uvRow + (x & ~1)] & 0xFF) - 128;
                int u = (nv21[uvRow + (x & ~1) + 1] & 0xFF) - 128;
                int c = 1192 * Math.max(yy, 0);
                int r = clamp((c + 1634 * v) >> 10);
                int g = clamp((c - 833 * v - 400 * u) >> 10);
                int b = clamp((c + 2066 * u) >> 10);
                rgb[y * width + x] = (r << 16) | (g << 8) | b;
            }
        }
        image.setRGB(0, 0, width, height, rgb, 0, width);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            Log.e(TAG, "toJpeg", e);
            return null;
        }
        return out.toByteArray();
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    /** A recording: an MP4 of the H.264 frames and, once sound comes, an AAC track of it. */
    private static class RecordFile {
        private final File file;
        private final SeekableByteChannel channel;
        private final MP4Muxer muxer;
        private final MuxerTrack video;
        private MuxerTrack audio;
        private AacEncoder aac;
        private int frames;
        private byte[] lastFrame;
        private boolean lastKeyFrame;
        private long lastTime;
        private long videoPts;
        private long audioPts;

        RecordFile(String path) throws IOException {
            file = new File(path);
            file.getParentFile().mkdirs();
            channel = NIOUtils.writableChannel(file);
            muxer = MP4Muxer.createMP4MuxerToChannel(channel);
            video = muxer.addTrack(new CodecMP4MuxerTrack(muxer.getNextTrackId(), MP4TrackType.VIDEO, Codec.H264));
        }

        boolean isEmpty() {
            return frames == 0;
        }

        /** An access unit captured at the given time (System.nanoTime): written when the next comes, shown until then. */
        void video(byte[] data, boolean keyFrame, long time) {
            if (frames++ > 0) {
                writeLastFrame(time);
            }
            lastFrame = data.clone();
            lastKeyFrame = keyFrame;
            lastTime = time;
        }

        private void writeLastFrame(long until) {
            try {
                long duration = (until - lastTime) / 1000000;
                video.addFrame(Packet.createPacket(ByteBuffer.wrap(lastFrame), videoPts, 1000, duration, frames,
                        lastKeyFrame ? Packet.FrameType.KEY : Packet.FrameType.INTER, null));
                videoPts += duration;
            } catch (IOException e) {
                Log.e(TAG, "cannot write " + file, e);
            }
        }

        /** Mono 16-bit PCM, encoded to AAC frames of the file's sound track. */
        void audio(byte[] pcm, int length, int sampleRate) {
            try {
                if (aac == null) {
                    aac = new AacEncoder(sampleRate, 64000);
                    audio = muxer.addCompressedAudioTrack(Codec.AAC, new AudioFormat(sampleRate, 16, 1, true, false));
                }
                for (byte[] frame = aac.encode(pcm, 0, length); frame != null; frame = aac.encode(pcm, 0, 0)) {
                    audio.addFrame(Packet.createPacket(ByteBuffer.wrap(frame), audioPts, sampleRate, 1024, audioPts / 1024,
                            Packet.FrameType.KEY, null));
                    audioPts += 1024;
                }
            } catch (IOException e) {
                Log.e(TAG, "cannot write " + file, e);
            }
        }

        /** Writes the last frame and the file's index: the MP4 can be read. */
        void finish() {
            if (frames > 0) {
                writeLastFrame(System.nanoTime());
            }
            try {
                muxer.finish();
                channel.close();
            } catch (IOException e) {
                Log.e(TAG, "cannot finish " + file, e);
            }
        }
    }
}
