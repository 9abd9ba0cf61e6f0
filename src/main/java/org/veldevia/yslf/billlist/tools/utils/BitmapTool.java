/*
 * Image helpers: setting up and using the shared Universal Image Loader, scaling, rotating and
 * saving bitmaps, downloading them, and converting between Drawable and Bitmap. Only showImage
 * depends on shared state, so initImageLoader must run first to initialise the loader and set
 * imageOptions. Both download methods read the network on the calling thread.
 */
package org.veldevia.yslf.billlist.tools.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.veldevia.yslf.billlist.R;

public class BitmapTool {

  private static DisplayImageOptions imageOptions = null;

  public static void initImageLoader(Context context) {
    // Loader threads run below normal priority. The disk cache holds up to 200 MiB under
    // MD5-hashed names, and the newest queued task runs first.
    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
      .threadPriority(Thread.NORM_PRIORITY - 2)
      .denyCacheImageMultipleSizesInMemory()
      .diskCacheFileNameGenerator(new Md5FileNameGenerator())
      .diskCacheSize(200 * 1024 * 1024) // 200 MiB
      .tasksProcessingOrder(QueueProcessingType.LIFO)
      .build();
    // Initialize ImageLoader with configuration.
    ImageLoader.getInstance().init(config);
    imageOptions = new DisplayImageOptions.Builder()
      .showImageForEmptyUri(R.drawable.ic_launcher)//设置图片Uri为空或是错误的时候显示的图片
      .showImageOnFail(R.drawable.ic_launcher)//设置图片加载/解码过程中错误时候显示的图片
      .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
      .cacheInMemory(true)
      .bitmapConfig(Bitmap.Config.RGB_565).build();
  }

  public static void showImage(String str, ImageView img) {
    ImageLoader.getInstance().displayImage(str, img, imageOptions);
  }

  /**
   * 缩放Bitmap图片
   *
   * @return new zoomed Bitmap
   */
  public static Bitmap zipBitmap(Bitmap bt, double wCut, double hCut, boolean isScale) {

    int w = bt.getWidth();
    int h = bt.getHeight();

    Matrix matrix = new Matrix();

    // Each factor is the target size over the current size. For example, a 400x200 bitmap with
    // wCut and hCut of 100 gives 0.25 and 0.5.
    float scaleWidht = ((float) wCut / w);
    float scaleHeight = ((float) hCut / h);

    // With isScale, the smaller factor is applied to both axes, which keeps the aspect ratio and
    // fits the image inside the target: the example above gives 100x50. Otherwise each axis scales
    // on its own, giving exactly 100x100.
    if (isScale) {
      if (scaleWidht < scaleHeight)
        matrix.postScale(scaleWidht, scaleWidht);
      else
        matrix.postScale(scaleHeight, scaleHeight);
    } else {
      matrix.postScale(scaleWidht, scaleHeight);
    }

    return Bitmap.createBitmap(
      bt, 0, 0, w, h, matrix, true);
  }

  /**
   * 缩放Bitmap图片
   *
   * @return new zoomed Bitmap
   */
  public static Bitmap zipBitmapFitX(Bitmap bt, double wMax) {

    int w = bt.getWidth();

    // A bitmap that is already narrow enough is returned as the same object, not a copy.
    if (w <= wMax)
      return bt;

    int h = bt.getHeight();
    Matrix matrix = new Matrix();

    // For example, a 2000x1000 bitmap with wMax 1000 scales by 0.5 on both axes to 1000x500.
    float scaleWidht = ((float) wMax / w);
    matrix.postScale(scaleWidht, scaleWidht);

    return Bitmap.createBitmap(bt, 0, 0, w, h, matrix, true);
  }

  // 写入Bitmap文件
  public static boolean writeToFile(Bitmap bit, String type, String path) {

    if (bit == null) {
      return false;
    }

    try {
      FileOutputStream fos = new FileOutputStream(path);
      // Only "jpg" and "png" are written, at quality 100. Any other type closes the stream and
      // returns false.
      if (type.equals("jpg")) {
        bit.compress(Bitmap.CompressFormat.JPEG, 100, fos);
      } else if (type.equals("png")) {
        bit.compress(Bitmap.CompressFormat.PNG, 100, fos);
      } else {
        fos.close();
        return false;
      }
      fos.close();
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  // 获取网络图片
  public static Bitmap getBitmapFromURL(String src) {

    InputStream in = null;
    BufferedOutputStream out = null;

    // The whole body is buffered in memory in 4 KiB reads, then decoded once. Null comes back on
    // an IO error or when the bytes are not a decodable image.
    try {

      in = new BufferedInputStream(new URL(src).openStream(), 1024 * 4);
      final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
      out = new BufferedOutputStream(dataStream, 1024 * 4);

      byte[] buffer = new byte[1024 * 4];

      int len;
      while ((len = in.read(buffer)) != -1) {
        out.write(buffer, 0, len);
      }

      // flush must come before toByteArray, since the buffered stream may still hold the last
      // bytes.
      out.flush();
      byte[] data = dataStream.toByteArray();

      BitmapFactory.Options options = new BitmapFactory.Options();
      return BitmapFactory.decodeByteArray(data, 0, data.length, options);

    } catch (IOException e) {
      return null;
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
        }
      }
      if (out != null) {
        try {
          out.close();
        } catch (IOException e) {
        }
      }
    }

  }

  // 取得网络图片
  public static Bitmap getNetBitmap(String path) {

    URL url = null;
    InputStream is = null;

    try {
      Bitmap bt = null;
      url = new URL(path);
      is = url.openStream();
      // Any exception, or data that does not decode, gives null.
      bt = BitmapFactory.decodeStream(is);
      is.close();
      return bt;
    } catch (Exception e) {
      return null;
    }

  }

  // 图片Drawable转成Bitmap
  public static Bitmap drawableToBitmap(Drawable drawable) {

    int w = drawable.getIntrinsicWidth();
    int h = drawable.getIntrinsicHeight();

    // Non-opaque drawables get ARGB_8888 to keep transparency; opaque ones use the smaller
    // RGB_565.
    Bitmap bitmap = Bitmap.createBitmap(w, h,
      drawable.getOpacity() != PixelFormat.OPAQUE ?
        Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);

    Canvas canvas = new Canvas(bitmap);
    drawable.setBounds(0, 0, w, h);
    drawable.draw(canvas);

    return bitmap;

  }

  // Bitmap转成图片Drawable
  public static Drawable bitmapToDrawble(Bitmap bitmap, Context context) {
    return new BitmapDrawable(context.getResources(), bitmap);
  }

  // 图像旋转
  public static Bitmap rotateBitmap(Bitmap input, int rotation) {
    Matrix matrix = new Matrix();
    // Rotates about the centre, then shifts the result so the turned image lands at the origin of
    // an output whose width and height are swapped.
    matrix.setRotate(rotation, (float) input.getWidth() / 2, (float) input.getHeight() / 2);
    float translateX = 0;
    float translateY = 0;
    // Only 90 has its own shift. Every other value gets the shift that fits a 270-degree turn.
    if (rotation == 90) {
      translateX = input.getHeight();
      translateY = 0;
    } else {
      translateX = 0;
      translateY = input.getWidth();
    }
    final float[] values = new float[9];
    matrix.getValues(values);
    float x1 = values[Matrix.MTRANS_X];
    float y1 = values[Matrix.MTRANS_Y];
    // Subtracting the rotation's own translation makes the source origin land exactly on
    // (translateX, translateY). For example, turning a 100x40 bitmap by 90 maps the origin to
    // (70,-30), and the shift of (-30,30) moves it to (40,0).
    matrix.postTranslate(translateX - x1, translateY - y1);
    Bitmap output = Bitmap.createBitmap(input.getHeight(), input.getWidth(), Bitmap.Config.ARGB_8888);
    Paint paint = new Paint();
    Canvas canvas = new Canvas(output);
    canvas.drawBitmap(input, matrix, paint);
    return output;
  }

}
