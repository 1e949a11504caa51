/*
 * Stand-in for JMagick's magick.ImageInfo (android-lib-magick, a native ImageMagick binding that is
 * not served here). It only names the image file that MagickImage reads.
 */
package magick;

public class ImageInfo {
	final String fileName;

	public ImageInfo(String fileName) {
		this.fileName = fileName;
	}
}
