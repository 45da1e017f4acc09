package com.dordeza.UVCCameraXacti;

import android.graphics.ImageFormat;
import android.graphics.YuvImage;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part of YuvImage.compressToJpeg (the phone's own, like the start's in StartTest): on a
 * phone its native writes the frame as a JPEG; under Robolectric the native does nothing and gives
 * false. This shadow does the native's work for NV21 frames: the rectangle YuvImage hands it (its
 * offsets and strides) is converted to RGB (the JPEG's full-range YCbCr, as the phone's encoder
 * takes the planes) and written by the JDK's ImageIO at the quality asked. Registered for every test
 * in src/test/resources/robolectric.properties.
 */
@Implements(YuvImage.class)
public class ShadowYuvImage {

  @Implementation
  protected static boolean nativeCompressToJpeg(byte[] yuv, int format, int width, int height,
      int[] offsets, int[] strides, int quality, OutputStream stream, byte[] tempStorage) {
    if (format != ImageFormat.NV21) {
      return false;
    }
    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        int lum = yuv[offsets[0] + y * strides[0] + x] & 0xFF;
        int vu = offsets[1] + (y / 2) * strides[1] + (x / 2) * 2;
        int v = (yuv[vu] & 0xFF) - 128;
        int u = (yuv[vu + 1] & 0xFF) - 128;
        image.setRGB(x, y, clamp(lum + 1.402 * v) << 16
            | clamp(lum - 0.344136 * u - 0.714136 * v) << 8 | clamp(lum + 1.772 * u));
      }
    }
    ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
    ImageWriteParam param = writer.getDefaultWriteParam();
    param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
    param.setCompressionQuality(quality / 100f);
    try (ImageOutputStream out = ImageIO.createImageOutputStream(stream)) {
      writer.setOutput(out);
      writer.write(null, new IIOImage(image, null, null), param);
      return true;
    } catch (IOException e) {
      return false;
    } finally {
      writer.dispose();
    }
  }

  private static int clamp(double value) {
    return (int) Math.max(0, Math.min(255, Math.round(value)));
  }
}
