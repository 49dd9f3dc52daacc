/*
 * Converts camera frames into packed byte layouts: a Bitmap's four-byte pixels into three-byte
 * RGB, and a YUV_420_888 Image into NV21. The NV21 path first copies the Y, U and V planes back to
 * back with their strides removed. It then rewrites the chroma part in place as interleaved V/U
 * pairs, so the two steps must run in that order on the same buffer.
 */
package com.valmeza.livingdetection.util;

import android.graphics.Bitmap;
import android.media.Image;
import android.util.Log;

import java.nio.ByteBuffer;

public class ImageConverter {
    /**
     * Keeps the first three bytes of every four-byte pixel, so ARGB_8888 memory order R,G,B,A
     * becomes R,G,B; two pixels of 8 bytes give 6.
     */
    public static byte[] rgbaToRgb(Bitmap bitmap) {
        ByteBuffer data = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(data);
        byte[] bytes = data.array();
        byte[] rgbValues = new byte[bytes.length / 4 * 3];

        int sizes = bytes.length / 4;
        for (int i = 0; i < sizes; i++) {
            System.arraycopy(bytes, i * 4, rgbValues, i * 3, 3);
        }

        return rgbValues;
    }
    /**
     * The caller supplies a buffer of width*height*3/2 bytes. The method returns 0 on success, and
     * -1 for a null image or any exception, such as a buffer that is too small.
     */
    public static int imageToNv21(Image image, byte[] bytes) {

        try {
            //从Image对象中分离出yuv数据
            int result = copyPlanes(image, bytes);
            if (result == -1) {
                return -1;
            }
            //将U、V平面数据交错排列为NV21格式
            interleaveChroma(bytes);
        }
        catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        return 0;
    }

    private static int copyPlanes(Image image, byte[] nv21) {
        if (image == null) {
            Log.e("NULL Image", "image is null");
            return -1;
        }

        int offset = 0;
        int width = image.getWidth();
        int height = image.getHeight();
        Image.Plane[] planes = image.getPlanes();
        for (int planeIndex = 0; planeIndex < planes.length; ++planeIndex) {
            Image.Plane plane = planes[planeIndex];
            ByteBuffer buffer = plane.getBuffer();
            int rowStride = plane.getRowStride();
            int pixelStride = plane.getPixelStride();
            // Chroma planes are half size in each dimension, so a 640x480 frame has 320x240 U and
            // V planes.
            int row = (planeIndex == 0) ? width : width / 2;
            int column = (planeIndex == 0) ? height : height / 2;

            if (pixelStride == 1 && rowStride == row) {
                // Copy whole plane from buffer into |data| at once.
                int length = row * column;
                buffer.get(nv21, offset, length);
                offset += length;
            } else {
                byte[] rowData = new byte[rowStride];
                // Copy pixels one by one respecting pixelStride and rowStride.
                for (int r = 0; r < column - 1; ++r) {
                    buffer.get(rowData, 0, rowStride);
                    for (int i = 0, c = 0; c < row; i += pixelStride, ++c) {
                        nv21[offset++] = rowData[i];
                    }
                }
                // Last row is special in some devices and may not contain the full
                // |rowStride| bytes of data.
                buffer.get(rowData, 0, Math.min(rowStride, buffer.remaining()));
                for (int i = 0, c = 0; c < row; i += pixelStride, ++c) {
                    nv21[offset++] = rowData[i];
                }
            }
        }

        return 0;
    }

    private static void interleaveChroma(byte[] bytes) {
        int bytesLength = bytes.length;

        byte[] tmp = new byte[bytesLength / 3];

        // For a length L of w*h*3/2, U starts at L/6*4 = w*h and V at L/6*5. For a 4x2 frame, L is
        // 12, U starts at 8 and V at 10, and the 4-byte tmp becomes V,U,V,U, copied back from
        // index 8.
        int offset0 = bytesLength / 6 * 4;
        int offset1 = bytesLength / 6 * 5;

        for (int i = 0; i < tmp.length - 1; i+=2) {
            tmp[i] = bytes[offset1];
            tmp[i+1] = bytes[offset0];
            offset0 ++;
            offset1 ++;
        }

        int offset2 = bytesLength / 3 * 2;
        for (int i = offset2; i < bytes.length; i++) {
            bytes[i] = tmp[i - offset2];
        }
    }
}
