// SCAFFOLD: compile-only skeleton, to be replaced by the real class.
package magick;
public class MagickImage { public MagickImage(ImageInfo i) throws Exception {} public int getColorspace() { return 0; } public boolean transformRgbImage(int c) throws Exception { return false; } }
