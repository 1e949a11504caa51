/*
 * Robolectric tests of two things: the storage paths and server addresses MyApplication sets at
 * start, and Utility.recheckBitmap rewriting a CMYK JPEG in place as RGB while leaving an RGB JPEG
 * byte for byte unchanged.
 */
package com.zalravan.fourskillbefly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.twelvemonkeys.imageio.color.ColorSpaces;
import com.zalravan.fourskillbefly.utils.Utility;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.WritableRaster;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/** The app's start (MyApplication) and the CMYK check that follows each download (Utility.recheckBitmap). */
@RunWith(RobolectricTestRunner.class)
public class AppStartAndImageTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void applicationStartSetsStoragePathsAndRealServer() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof MyApplication);
		// Both expected folders hang off the app's external files directory and end in a slash.
		String base = app.getExternalFilesDir(null).getPath();
		assertEquals(base + "/FSBEFLY/", Global.BEFLY_FULL_PATH);
		assertEquals(base + "/FSBEFLY/record/", Global.RECORDED_DIR);
		// At start the real servers are chosen, so each active address equals its real
		// counterpart.
		assertEquals(Global.realServer, Global.url);
		assertEquals(Global.realLoginServer, Global.loginServer);
		assertEquals(Global.realSbmsServer, Global.sbmsServer);
	}

	@Test
	public void recheckBitmapRewritesCmykJpegAsRgbAndLeavesRgbAlone() throws Exception {
		// 16x16 pure cyan in CMYK, written by ImageIO with an Adobe marker.
		ComponentColorModel cm = new ComponentColorModel(ColorSpaces.getColorSpace(ColorSpaces.CS_GENERIC_CMYK),
				false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
		WritableRaster r = cm.createCompatibleWritableRaster(16, 16);
		for (int y = 0; y < 16; y++)
			for (int x = 0; x < 16; x++)
				r.setPixel(x, y, new int[] {255, 0, 0, 0});
		BufferedImage cmyk = new BufferedImage(cm, r, false, null);
		File cmykFile = tmp.newFile("c.jpg");
		assertTrue(ImageIO.write(cmyk, "jpeg", cmykFile));
		// Confirms the sample really is stored as CMYK; otherwise the rewrite below would prove
		// nothing.
		assertEquals(ColorSpace.TYPE_CMYK, storedColorSpace(cmykFile));

		Utility.recheckBitmap(cmykFile.getPath());

		assertEquals(ColorSpace.TYPE_RGB, storedColorSpace(cmykFile));
		int rgb = ImageIO.read(cmykFile).getRGB(8, 8);
		// Cyan in RGB has low red and high green and blue; the 80 and 150 thresholds leave room
		// for colour conversion and JPEG loss, and the message shows the pixel in hex.
		assertTrue(Integer.toHexString(rgb), ((rgb >> 16) & 0xff) < 80 && ((rgb >> 8) & 0xff) > 150 && (rgb & 0xff) > 150);

		File rgbFile = tmp.newFile("r.jpg");
		assertTrue(ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpeg", rgbFile));
		byte[] before = Files.readAllBytes(rgbFile.toPath());
		Utility.recheckBitmap(rgbFile.getPath());
		// Identical bytes show that an RGB file is not re-encoded.
		assertTrue(Arrays.equals(before, Files.readAllBytes(rgbFile.toPath())));
	}

	private static int storedColorSpace(File f) throws Exception {
		try (ImageInputStream in = ImageIO.createImageInputStream(f)) {
			ImageReader reader = ImageIO.getImageReaders(in).next();
			reader.setInput(in);
			// getRawImageType(0) describes the image as stored in the file, so its colour space
			// type tells CMYK from RGB.
			return reader.getRawImageType(0).getColorModel().getColorSpace().getType();
		}
	}
}
