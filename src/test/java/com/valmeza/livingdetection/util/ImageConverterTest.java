/*
 * Checks ImageConverter on tiny hand-built inputs: an ARGB bitmap packed to RGB bytes, and a
 * YUV_420_888 image written as NV21 with V before U. Small Image and Plane subclasses stand in for
 * camera output by reporting only sizes, strides and buffers.
 */
package com.valmeza.livingdetection.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.media.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class ImageConverterTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rgbaToRgbDropsTheAlphaOfEachPixel() {
        // Two pixels give six bytes, three for each pixel with alpha dropped.
        Bitmap bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        // grey pixels: the host's channel order (RGBA on a device, BGRA here) does not change them
        bitmap.setPixel(0, 0, 0xFF101010);
        bitmap.setPixel(1, 0, 0xFF404040);
        byte[] rgb = ImageConverter.rgbaToRgb(bitmap);
        assertArrayEquals(new byte[]{0x10, 0x10, 0x10, 0x40, 0x40, 0x40}, rgb);
    }

    @Test
    public void imageToNv21InterleavesVAndUAfterY() {
        // Row stride 4 with pixel stride 1 equals the width, so Y is copied unchanged.
        byte[] y = {1, 2, 3, 4, 5, 6, 7, 8};
        // a semi-planar 4x2 YUV_420_888 image: U and V share one buffer, two bytes a pixel
        Image image = new FakeImage(4, 2,
                new FakePlane(ByteBuffer.wrap(y), 4, 1),
                new FakePlane(ByteBuffer.wrap(new byte[]{20, 30, 21}), 4, 2),
                new FakePlane(ByteBuffer.wrap(new byte[]{30, 21, 31}), 4, 2));
        // A 4x2 image has 2x1 chroma samples, so NV21 needs 8 Y bytes plus 4 VU bytes, 12 in all.
        byte[] nv21 = new byte[4 * 2 * 3 / 2];
        assertEquals(0, ImageConverter.imageToNv21(image, nv21));
        // With pixel stride 2, U is read from offsets 0 and 2 (20, 21) and V from the same offsets
        // (30, 31); interleaving V before U gives 30, 20, 31, 21.
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 30, 20, 31, 21}, nv21);
        // A null image gives -1 instead of throwing.
        assertEquals(-1, ImageConverter.imageToNv21(null, nv21));
    }

    /**
     * Returns exactly the strides and buffer it was given, so the converter's handling of strides
     * can be driven directly.
     */
    private static final class FakePlane extends Image.Plane {
        private final ByteBuffer buffer;
        private final int rowStride;
        private final int pixelStride;

        FakePlane(ByteBuffer buffer, int rowStride, int pixelStride) {
            this.buffer = buffer;
            this.rowStride = rowStride;
            this.pixelStride = pixelStride;
        }

        @Override
        public int getRowStride() {
            return rowStride;
        }

        @Override
        public int getPixelStride() {
            return pixelStride;
        }

        @Override
        public ByteBuffer getBuffer() {
            return buffer;
        }
    }

    /**
     * Always reports YUV_420_888 with zero timestamp, transform and scaling mode; close does
     * nothing, so no reader is needed.
     */
    private static final class FakeImage extends Image {
        private final int width;
        private final int height;
        private final Plane[] planes;

        FakeImage(int width, int height, Plane... planes) {
            this.width = width;
            this.height = height;
            this.planes = planes;
        }

        @Override
        public int getFormat() {
            return android.graphics.ImageFormat.YUV_420_888;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public long getTimestamp() {
            return 0;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            return planes;
        }

        @Override
        public void close() {
        }
    }
}
