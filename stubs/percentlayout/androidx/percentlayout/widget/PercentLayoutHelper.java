/*
 * Stand-in for androidx.percentlayout's PercentLayoutHelper (androidx.percentlayout:percentlayout, not
 * served here). It reads a child's percent attributes (res/values/attrs_percent.xml) and, when the
 * parent measures, turns them into sizes and margins of the parent's inner width and height.
 */
package androidx.percentlayout.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.percentlayout.R;

public class PercentLayoutHelper {

	static PercentLayoutInfo getPercentLayoutInfo(Context context, AttributeSet attrs) {
		// Always gives an info, unlike androidx, which gives null when no percent is set;
		// layout_marginPercent, start and end margins and aspectRatio are not read here.
		PercentLayoutInfo info = new PercentLayoutInfo();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PercentLayout_Layout);
		info.widthPercent = a.getFraction(R.styleable.PercentLayout_Layout_layout_widthPercent, 1, 1, -1f);
		info.heightPercent = a.getFraction(R.styleable.PercentLayout_Layout_layout_heightPercent, 1, 1, -1f);
		info.leftMarginPercent = a.getFraction(R.styleable.PercentLayout_Layout_layout_marginLeftPercent, 1, 1, -1f);
		info.topMarginPercent = a.getFraction(R.styleable.PercentLayout_Layout_layout_marginTopPercent, 1, 1, -1f);
		info.rightMarginPercent = a.getFraction(R.styleable.PercentLayout_Layout_layout_marginRightPercent, 1, 1, -1f);
		info.bottomMarginPercent = a.getFraction(R.styleable.PercentLayout_Layout_layout_marginBottomPercent, 1, 1, -1f);
		a.recycle();
		return info;
	}

	/** Percents as fractions (0.25 = 25%); a negative value means "not set", and the params keep theirs. */
	public static class PercentLayoutInfo {
		public float widthPercent = -1f;
		public float heightPercent = -1f;
		public float leftMarginPercent = -1f;
		public float topMarginPercent = -1f;
		public float rightMarginPercent = -1f;
		public float bottomMarginPercent = -1f;

		/** Widths and horizontal margins are taken of the parent's width, the rest of its height. */
		void fillLayoutParams(ViewGroup.MarginLayoutParams params, int widthHint, int heightHint) {
			if (widthPercent >= 0)
				params.width = Math.round(widthHint * widthPercent);
			if (heightPercent >= 0)
				params.height = Math.round(heightHint * heightPercent);
			if (leftMarginPercent >= 0)
				params.leftMargin = Math.round(widthHint * leftMarginPercent);
			if (rightMarginPercent >= 0)
				params.rightMargin = Math.round(widthHint * rightMarginPercent);
			if (topMarginPercent >= 0)
				params.topMargin = Math.round(heightHint * topMarginPercent);
			if (bottomMarginPercent >= 0)
				params.bottomMargin = Math.round(heightHint * bottomMarginPercent);
		}
	}
}
