package com.dordeza.UVCCameraXacti.utils;

import static org.junit.Assert.assertArrayEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The native ARGB to NV21 conversion (libjnihelper, built from src/main/cpp) of a 4x2 image: red
 * on the left half, white on the right. Robolectric runner: the natives stay in one class loader.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JniHelperTest {
    private static final byte[] NV21 = {82, 82, (byte) 235, (byte) 235, 82, 82, (byte) 235, (byte) 235,
            (byte) 240, 90, (byte) 128, (byte) 128};

    @Test
    public void convertsArgbIntsAndRgbaBytesToNv21() {
        int red = 0xFFFF0000;
        int white = 0xFFFFFFFF;
        assertArrayEquals(NV21, JniHelper.argbToNv21(new int[] {red, red, white, white, red, red, white, white}, 4, 2));
        byte f = (byte) 255;
        byte[] redBytes = {f, 0, 0, f};
        byte[] whiteBytes = {f, f, f, f};
        byte[] rgba = new byte[32];
        for (int i = 0; i < 8; i++) {
            System.arraycopy(i % 4 < 2 ? redBytes : whiteBytes, 0, rgba, 4 * i, 4);
        }
        assertArrayEquals(NV21, JniHelper.argbByteToNv21(rgba, 4, 2));
    }
}
