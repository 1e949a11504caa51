/*
 * Loads images from content URIs as bitmaps, rotated by the orientation MediaStore reports, and
 * saves bitmaps to files as PNG or JPEG at quality 90. getBitmap decodes first and, only when that
 * succeeds, queries the orientation and rotates, recycling the unrotated bitmap. All reads go
 * through the context's content resolver.
 */
package com.zalravan.fourskillbefly.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils
{
  public BitmapUtils(Context context)
  {
    this.context = context;
  }

  private static final String TAG = "BitmapUtils";
  private static final int DEFAULT_COMPRESS_QUALITY = 90;

  /**
   * 비트맵 회전
   */
  public static Bitmap createBitmap(Bitmap bitmap, Matrix rotateMatrix) {
    // Transforms the whole bitmap by the matrix, with filtering enabled for the transformed
    // pixels.
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotateMatrix, true);
  }

  private final Context context;

  private void closeStream(Closeable stream) {
    if (stream != null) {
      try {
        stream.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Decodes only the image header, so no pixels are allocated; if the URI cannot be opened the
   * rectangle stays 0 by 0.
   */
  private Rect getBitmapBounds(Uri uri) {
    Rect rect = new Rect();
    InputStream is = null;
    try {
      is = context.getContentResolver().openInputStream(uri);
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeStream(is, null, options);
      rect.right = options.outWidth;
      rect.bottom = options.outHeight;
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } finally {
      closeStream(is);
    }
    return rect;
  }

  private static final String[] IMAGE_PROJECTION = {MediaStore.Images.ImageColumns.ORIENTATION};
  private static final int INDEX_ORIENTATION = 0;

  /**
   * 이미지 회전 각도를 구한다
   */
  private int getOrientation(Uri uri) {
    Cursor cursor = context.getContentResolver().query(uri, IMAGE_PROJECTION, null, null, null);
    // imageUri를 content://로 시작하지 않으면 null반환 될 수 있음 (ex: file://)
    // 시스템에 등록되지 않은 임의의 파일이 전달 되었다면 cursor는 null

    if (cursor == null) {
      return 0;
    }

    try {
      if (cursor.moveToNext()) {
        return cursor.getInt(INDEX_ORIENTATION);
      } else {
        return 0;
      }
    } finally {
      cursor.close();
    }
  }

  /**
   * 비트맵을 디코딩한다.
   * Config는 ARGB8888, SampleSize는 2의 n제곱으로 설정한다
   * @param sampleSize 2의 n제곱으로 입력한다
   */
  private Bitmap decodeBitmap(Uri uri, int sampleSize) {
    Bitmap bitmap = null;
    getBitmapBounds(uri);
    InputStream is = null;
    try {
      BitmapFactory.Options options = new BitmapFactory.Options();
      // Values below 1, such as 0 or negative ones, are raised to 1, meaning full size.
      options.inSampleSize = Math.max(sampleSize, 1);
      options.inPreferredConfig = Bitmap.Config.ARGB_8888;
      is = context.getContentResolver().openInputStream(uri);
      // Null when the stream cannot be opened or the data cannot be decoded; getBitmap then
      // returns null too.
      bitmap = BitmapFactory.decodeStream(is, null, options);
    } catch (FileNotFoundException e) {
      Log.i(TAG, "FileNotFoundException: " + uri);
    } finally {
      closeStream(is);
    }

    return bitmap;
  }


  /**
   * 비트맵을 로드하고 회전한 후 결과 비트맵을 반환한다
   * @param sampleSize 2의 n제곱으로 입력한다
   */
  public Bitmap getBitmap(Uri uri, int sampleSize) {
    Bitmap sourceBitmap = decodeBitmap(uri, sampleSize);
    if (sourceBitmap == null)
      return null;

    int orientation = getOrientation(uri);
    // Rotates by the stored degrees, such as 90, and frees the source pixels once the rotated
    // bitmap has been made.
    if (orientation != 0) {
      Matrix matrix = new Matrix();
      matrix.setRotate(orientation);
      Bitmap resultBitmap = createBitmap(sourceBitmap, matrix);
      sourceBitmap.recycle();
      return resultBitmap;
    }

    return sourceBitmap;
  }

  /**
   * 비트맵을 png 또는 jpg로 저장한다
   * FileNotFoundException 예외 발생 시 스택 트레이스를 남긴다
   */
  public File saveBitmap(Bitmap bitmap, String dir, String fileName, Bitmap.CompressFormat compressFormat) {
    FileOutputStream fos = null;
    // A null dir writes into the app cache directory; otherwise the directory is created if
    // missing, and a failure to create it returns null before any file is opened.
    if (dir == null) {
      dir = context.getCacheDir().getAbsolutePath();
    } else {
      File saveDir = new File(dir);
      if (!saveDir.isDirectory() && !saveDir.mkdirs()) {
        return null;
      }
    }

    File file = null;
    try {
      // PNG gets .png and every other format gets .jpg.
      String extention = compressFormat == Bitmap.CompressFormat.PNG ? ".png" : ".jpg";
      file = new File(dir, fileName + extention);
      fos = new FileOutputStream(file);
      bitmap.compress(compressFormat, DEFAULT_COMPRESS_QUALITY, fos);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      file = null;
    } finally {
      closeStream(fos);
    }

    // null when the file could not be opened, as when the folder could not be made.
    return file;
  }
}
