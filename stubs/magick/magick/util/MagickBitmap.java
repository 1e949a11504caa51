/*
 * Stand-in for JMagick's magick.util.MagickBitmap (android-lib-magick, not served here): turns the RGB
 * image that MagickImage decoded into an Android Bitmap.
 */
package magick.util;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.IOException;

import magick.MagickImage;

public class MagickBitmap {
	public static Bitmap ToBitmap(MagickImage image) throws IOException {
		BufferedImage rgb = image.getRgbImage();
		int w = rgb.getWidth();
		int h = rgb.getHeight();
		int[] pixels = rgb.getRGB(0, 0, w, h, null, 0, w);
		return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
	}
}
