package com.zalravan.fourskillbefly.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 패널을 여닫는 애니메이션. view의 layout 높이를 바꾼다.
 * type 1: 닫기. 지금 높이에서 0까지 줄이고 끝나면 GONE.
 * type 0: 열기. 0에서 setHeight로 준 높이(없으면 view의 지금 높이)까지 늘린다.
 */
public class CustomAnimation extends Animation {
	/**
	 * Any type other than 0 closes the view.
	 */
	private static final int TYPE_SHOW = 0;

	private final View mView;
	private final int mType;
	private int mHeight;

	public CustomAnimation(View view, int duration, int type) {
		mView = view;
		mType = type;
		// The height is taken once, here. A view that is still GONE reports 0, so opening it needs
		// setHeight first or it opens to 0.
		mHeight = view.getHeight();
		setDuration(duration);
		// 숨겨진(GONE) view는 그려지지 않아 애니메이션이 돌지 않으므로, 열기는 높이 0으로 먼저 보이게 한다.
		if (type == TYPE_SHOW) {
			view.getLayoutParams().height = 0;
			view.setVisibility(View.VISIBLE);
		}
	}

	public int getHeight() {
		return mHeight;
	}

	public void setHeight(int height) {
		mHeight = height;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		ViewGroup.LayoutParams params = mView.getLayoutParams();
		if (mType == TYPE_SHOW) {
			// The result is truncated. For example, mHeight 200 at time 0.5 gives 100.
			params.height = (int) (mHeight * interpolatedTime);
		} else if (interpolatedTime < 1.0f) {
			// This is the exact mirror of opening. For example, 200 at time 0.999 gives 200 - 199
			// = 1, so the view reaches 0 only through the GONE branch.
			params.height = mHeight - (int) (mHeight * interpolatedTime);
		} else {
			// 다 닫히면 숨기고, 다음에 열 때를 위해 높이를 되돌려 둔다.
			mView.setVisibility(View.GONE);
			params.height = mHeight;
		}
		mView.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		// The layout height changes on every frame, so the bounds change.
		return true;
	}
}
