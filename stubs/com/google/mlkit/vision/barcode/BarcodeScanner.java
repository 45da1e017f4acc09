/*
 * Stand-in for ML Kit's BarcodeScanner (com.google.mlkit.vision.barcode), a native detector:
 * QR codes in the luma plane of an NV21 image, decoded by ZXing on a worker thread; the Task's
 * listeners run on the main thread as ML Kit's do.
 */
package com.google.mlkit.vision.barcode;

import android.graphics.Point;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;
import com.google.zxing.qrcode.detector.FinderPattern;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class BarcodeScanner {
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "BarcodeScanner");
        t.setDaemon(true);
        return t;
    });

    private final BarcodeScannerOptions options;

    BarcodeScanner(BarcodeScannerOptions options) {
        this.options = options;
    }

    public Task<List<Barcode>> process(InputImage image) {
        return Tasks.call(EXECUTOR, () -> scan(image));
    }

    /**
     * Does nothing here, while ML Kit's close releases the scanner's resources.
     */
    public void close() {
    }

    private List<Barcode> scan(InputImage image) throws Exception {
        List<Barcode> barcodes = new ArrayList<>();
        if ((options.getFormats() & Barcode.FORMAT_QR_CODE) == 0) {
            return barcodes;
        }
        // Reads the bytes as unrotated luma and never uses the image's rotation, while ML Kit
        // applies the rotation before detecting and reports positions in the rotated image.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.getByteBuffer().array(),
                image.getWidth(), image.getHeight(), 0, 0, image.getWidth(), image.getHeight(), false);
        Result[] results;
        try {
            results = new QRCodeMultiReader().decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)),
                    Map.of(DecodeHintType.TRY_HARDER, Boolean.TRUE));
        } catch (NotFoundException e) {
            return barcodes;
        }
        for (Result result : results) {
            barcodes.add(new Barcode(result.getText(), corners(result.getResultPoints())));
        }
        return barcodes;
    }

    /**
     * The code's outer corners (top-left, top-right, bottom-right, bottom-left) from ZXing's finder
     * pattern centres (bottom-left, top-left, top-right), which lie 3.5 modules inside them.
     */
    private static Point[] corners(ResultPoint[] p) {
        float module = p[1] instanceof FinderPattern ? ((FinderPattern) p[1]).getEstimatedModuleSize() : 1f;
        float ux = p[2].getX() - p[1].getX(), uy = p[2].getY() - p[1].getY();
        float vx = p[0].getX() - p[1].getX(), vy = p[0].getY() - p[1].getY();
        float lu = (float) Math.hypot(ux, uy) / (3.5f * module), lv = (float) Math.hypot(vx, vy) / (3.5f * module);
        ux /= lu; uy /= lu; vx /= lv; vy /= lv;
        return new Point[] {
                point(p[1].getX() - ux - vx, p[1].getY() - uy - vy),
                point(p[2].getX() + ux - vx, p[2].getY() + uy - vy),
                point(p[2].getX() + p[0].getX() - p[1].getX() + ux + vx, p[2].getY() + p[0].getY() - p[1].getY() + uy + vy),
                point(p[0].getX() - ux + vx, p[0].getY() - uy + vy)};
    }

    private static Point point(float x, float y) {
        return new Point(Math.round(x), Math.round(y));
    }
}
