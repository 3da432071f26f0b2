/*
 * Stand-in for a missing piece of the Android host (Robolectric): its YuvImage.compressToJpeg
 * writes nothing, so camera frames give no picture. This shadow does the native part for real:
 * it converts the NV21 data of the rectangle that YuvImage worked out to RGB and writes it as a
 * JPEG with the JDK's ImageIO. Registered for every run in robolectric.properties.
 */
package com.ixvabex.kagami.stubs;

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

@Implements(YuvImage.class)
public class ShadowYuvImage {

  /**
   * offsets[0] is the rectangle's first luminance byte, offsets[1] its first V,U pair; strides are
   * the row lengths of both planes. Only NV21, the camera preview's format, is converted.
   */
  @Implementation
  protected static boolean nativeCompressToJpeg(byte[] yuv, int format, int width, int height,
      int[] offsets, int[] strides, int quality, OutputStream stream, byte[] tempStorage) {
    // YUY2 data gives false here, unlike Android's native encoder, which compresses both NV21 and
    // YUY2.
    if (format != ImageFormat.NV21) {
      return false;
    }
    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        int lum = yuv[offsets[0] + y * strides[0] + x] & 0xff;
        int vu = offsets[1] + (y / 2) * strides[1] + (x / 2) * 2;
        int v = (yuv[vu] & 0xff) - 128;
        int u = (yuv[vu + 1] & 0xff) - 128;
        // JPEG's full-range YCbCr to RGB.
        int r = clamp(lum + 1.402f * v);
        int g = clamp(lum - 0.344136f * u - 0.714136f * v);
        int b = clamp(lum + 1.772f * u);
        image.setRGB(x, y, (r << 16) | (g << 8) | b);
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

  private static int clamp(float value) {
    return Math.max(0, Math.min(255, Math.round(value)));
  }
}
