// SCAFFOLD: compile-only skeleton, to be replaced by the real class.
package androidx.percentlayout.widget;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
public class PercentRelativeLayout extends RelativeLayout {
	public PercentRelativeLayout(Context c, AttributeSet a) { super(c, a); }
	public static class LayoutParams extends RelativeLayout.LayoutParams {
		public LayoutParams(int w, int h) { super(w, h); }
		public PercentLayoutHelper.PercentLayoutInfo getPercentLayoutInfo() { return null; }
	}
}
