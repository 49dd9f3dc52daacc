/*
 * Converts NV21 frame bytes into an ARGB_8888 Bitmap with the RenderScript YUV intrinsic. The
 * allocations are created on the first convert and reused afterwards, so every later call must
 * pass the same data length and dimensions.
 */
package com.valmeza.livingdetection.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

public class YuvToRgbConverter
{
  private RenderScript renderScript;
  private ScriptIntrinsicYuvToRGB yuvToRgb;
  private Type.Builder yuvBuilder, rgbaBuilder;
  private Allocation yuvAllocation, rgbaAllocation;

  public YuvToRgbConverter(Context context) {
    renderScript = RenderScript.create (context);
    yuvToRgb = ScriptIntrinsicYuvToRGB.create(renderScript, Element.U8_4(renderScript));
  }

  public Bitmap convert(byte[] data, int imageWidth, int imageHeight) {
    // yuvBuilder serves as the first-call flag. The input allocation holds one byte per element
    // and is sized to data.length, which is 460800 bytes for a 640x480 NV21 frame.
    if (yuvBuilder == null) {
      yuvBuilder = new Type.Builder(renderScript, Element.U8(renderScript)).setX(data.length);
      yuvAllocation = Allocation.createTyped(renderScript, yuvBuilder.create(), Allocation.USAGE_SCRIPT);
      rgbaBuilder = new Type.Builder(renderScript, Element.RGBA_8888(renderScript))
        .setX(imageWidth)
        .setY(imageHeight);
      rgbaAllocation = Allocation.createTyped(renderScript, rgbaBuilder.create(), Allocation.USAGE_SCRIPT);
    }

    yuvAllocation.copyFrom(data);
    yuvToRgb.setInput(yuvAllocation);
    yuvToRgb.forEach(rgbaAllocation);

    Bitmap bmp = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
    rgbaAllocation.copyTo(bmp);
    return bmp;
  }

  public void destroy() {
    // Both allocations are created together, so checking one covers the other; the converter must
    // not be used after destroy.
    if (yuvAllocation != null) {
      yuvAllocation.destroy();
      rgbaAllocation.destroy();
    }
    yuvToRgb.destroy();
    renderScript.destroy();
  }
}
