/*
 * Stand-in for JMagick's magick.MagickImage (android-lib-magick, not served here). Only JPEG files are
 * read, and the decoding is TwelveMonkeys' JPEG reader (com.twelvemonkeys.imageio:imageio-jpeg), which
 * reads CMYK and YCCK JPEGs and gives them back as RGB.
 */
package magick;

import com.twelvemonkeys.imageio.plugins.jpeg.JPEGImageReaderSpi;

import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.spi.IIORegistry;
import javax.imageio.stream.ImageInputStream;

public class MagickImage {
	/** ImageMagick's numbers for the colour spaces, as Utility compares them (12 = CMYK). */
	static final int RGB_COLORSPACE = 1;
	static final int CMYK_COLORSPACE = 12;

	private final File mFile;
	private final int mColorspace;
	private BufferedImage mImage = null;

	public MagickImage(ImageInfo info) throws IOException {
		mFile = new File(info.fileName);
		ImageInputStream in = ImageIO.createImageInputStream(mFile);
		if (in == null) {
			throw new IOException("can't open " + mFile);
		}
		try {
			JPEGImageReaderSpi spi = jpegReaderSpi();
			// Non-JPEG files throw here, unlike ImageMagick, which reads many formats.
			if (!spi.canDecodeInput(in)) {
				throw new IOException("not a JPEG image: " + mFile);
			}
			ImageReader reader = spi.createReaderInstance();
			try {
				reader.setInput(in);
				// The raw type keeps the colour space stored in the file (CMYK or YCCK → CMYK).
				ColorSpace cs = reader.getRawImageType(0).getColorModel().getColorSpace();
				mColorspace = cs.getType() == ColorSpace.TYPE_CMYK ? CMYK_COLORSPACE : RGB_COLORSPACE;
			} finally {
				reader.dispose();
			}
		} finally {
			in.close();
		}
	}

	public int getColorspace() {
		return mColorspace;
	}

	/** Decodes the image as RGB; the reader converts from the colour space the file holds. */
	public boolean transformRgbImage(int colorspace) throws IOException {
		ImageInputStream in = ImageIO.createImageInputStream(mFile);
		try {
			// The colorspace argument is ignored. ImageMagick converts from the space it names.
			ImageReader reader = jpegReaderSpi().createReaderInstance();
			try {
				reader.setInput(in);
				mImage = reader.read(0);
			} finally {
				reader.dispose();
			}
		} finally {
			in.close();
		}
		return true;
	}

	/** The RGB image for MagickBitmap; decoded here when transformRgbImage was not called. */
	public BufferedImage getRgbImage() throws IOException {
		if (mImage == null) {
			transformRgbImage(mColorspace);
		}
		return mImage;
	}

	// The TwelveMonkeys reader needs the registry to find the JDK reader it builds on, so it is
	// registered when the registry holds none of this class loader.
	private static JPEGImageReaderSpi jpegReaderSpi() {
		IIORegistry registry = IIORegistry.getDefaultInstance();
		JPEGImageReaderSpi spi = registry.getServiceProviderByClass(JPEGImageReaderSpi.class);
		if (spi == null) {
			spi = new JPEGImageReaderSpi();
			registry.registerServiceProvider(spi);
		}
		return spi;
	}
}
