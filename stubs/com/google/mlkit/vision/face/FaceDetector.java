/*
 * Stand-in for ML Kit's FaceDetector (com.google.mlkit.vision.face), a native detector: frontal
 * faces in the luma plane of an NV21 image, found by OpenCV's cascade classifier (the Haar
 * cascade shipped in the OpenCV natives' jar) on a worker thread; the Task's listeners run on the
 * main thread as ML Kit's do.
 */
package com.google.mlkit.vision.face;

import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import org.bytedeco.javacpp.Loader;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FaceDetector {
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "FaceDetector");
        t.setDaemon(true);
        return t;
    });
    private static CascadeClassifier classifier;

    private final FaceDetectorOptions options;

    FaceDetector(FaceDetectorOptions options) {
        this.options = options;
    }

    public Task<List<Face>> process(InputImage image) {
        return Tasks.call(EXECUTOR, () -> detect(image));
    }

    public void close() {
    }

    private List<Face> detect(InputImage image) throws Exception {
        if (classifier == null) {
            classifier = new CascadeClassifier(Loader.cacheResource(FaceDetector.class, "/org/bytedeco/opencv/" + Loader.getPlatform()
                    + "/share/opencv4/haarcascades/haarcascade_frontalface_default.xml").getAbsolutePath());
        }
        int w = image.getWidth();
        int h = image.getHeight();
        Mat gray = new Mat(h, w, CvType.CV_8UC1);
        gray.put(0, 0, image.getByteBuffer().array(), 0, w * h);
        Imgproc.equalizeHist(gray, gray);
        MatOfRect found = new MatOfRect();
        int minSize = Math.round(options.minFaceSize * w);
        boolean fast = options.performanceMode == FaceDetectorOptions.PERFORMANCE_MODE_FAST;
        classifier.detectMultiScale(gray, found, fast ? 1.2 : 1.05, fast ? 3 : 5, 0,
                new Size(minSize, minSize), new Size());
        List<Face> faces = new ArrayList<>();
        for (org.opencv.core.Rect r : found.toArray()) {
            faces.add(new Face(new Rect(r.x, r.y, r.x + r.width, r.y + r.height)));
        }
        gray.release();
        found.release();
        return faces;
    }
}
