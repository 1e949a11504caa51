// SCAFFOLD: compile-only skeleton, to be replaced by the real class.
package magick.util;
public class MagickBitmap { public static android.graphics.Bitmap ToBitmap(magick.MagickImage m) throws Exception { return null; } }
