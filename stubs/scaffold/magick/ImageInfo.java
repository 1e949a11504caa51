// SCAFFOLD: compile-only skeleton, to be replaced by the real class.
package magick;
public class ImageInfo { public ImageInfo(String p) throws Exception {} }
