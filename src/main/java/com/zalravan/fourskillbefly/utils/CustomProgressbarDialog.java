// SCAFFOLD: compile-only skeleton, to be replaced by the real class.
package com.zalravan.fourskillbefly.utils;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
public class CustomProgressbarDialog extends Dialog {
	public CustomProgressbarDialog(Context c) { super(c); }
	public static CustomProgressbarDialog show(Context c, CharSequence m) { return null; }
	public static CustomProgressbarDialog show(Context c, CharSequence t, CharSequence m, boolean b, DialogInterface.OnCancelListener l) { return null; }
	public static void setMax(int m) {}
	public static void setProgress(int p) {}
	public static int getProgress() { return 0; }
}
