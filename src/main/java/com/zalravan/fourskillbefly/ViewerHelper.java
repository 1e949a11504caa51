// SCAFFOLD: compile-only skeleton, to be replaced by the real class.
package com.zalravan.fourskillbefly;
import com.zalravan.fourskillbefly.model.*;
public class ViewerHelper {
	public static String previousJisiNum = "";
	public static int numPos_left, numPos_top;
	public static String makeHtml(Paper p) { return null; }
	public static String makeQGroupHtml(Paper p) { return null; }
	public static String makeQGroupHtml(Paper p, boolean next) { return null; }
	public static String getFontName(String f) { return "ymmM"; }
	public static String getQOrderText(QObject o, Question q, boolean b, int n) { return ""; }
	public static String getNumPos(String n, int w, int h) { return ""; }
	public static String getNumPos(String n, int w, int h, int iw, int ih) { return ""; }
	public static boolean isContainsTag(String t, String o, String c) { return false; }
	public static WhiteSpaceType addWhiteSpaceText(String t) { return new WhiteSpaceType(); }
	public static WhiteSpaceType addWhiteSpaceText(String t, int n) { return new WhiteSpaceType(); }
	public static WhiteSpaceType addWhiteSpace_ymmM(String t) { return new WhiteSpaceType(); }
	public static String removeLastBreak(String t) { return t; }
}
