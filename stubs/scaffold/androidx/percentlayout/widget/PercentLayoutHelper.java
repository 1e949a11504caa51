// SCAFFOLD: compile-only skeleton, to be replaced by the real class.
package androidx.percentlayout.widget;
public class PercentLayoutHelper {
	public static class PercentLayoutInfo { public float leftMarginPercent; }
}
