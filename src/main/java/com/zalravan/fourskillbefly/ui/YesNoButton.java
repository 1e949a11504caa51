package com.zalravan.fourskillbefly.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.zalravan.fourskillbefly.R;

/**
 * popup_yesno의 예/아니오 버튼.
 * App mode (the touch app) adds the drawable state state_app_mode, so the selectors
 * (selector_popup_yes/no) show the touch colours; without it (forest mode) they show which button
 * the hardware keys point at (activated).
 */
public class YesNoButton extends Button {

	private static final int[] STATE_APP_MODE = { R.attr.state_app_mode };

	private boolean mAppMode = false;

	public YesNoButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAppMode(boolean appMode) {
		if (mAppMode != appMode) {
			mAppMode = appMode;
			// This re-runs onCreateDrawableState, so the selector switches colours right away
			// rather than on the next press or focus change.
			refreshDrawableState();
		}
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// Reserve one extra slot, because mergeDrawableStates writes state_app_mode into the array
		// that super returns. Without the +1 there is no room for it.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (mAppMode) {
			mergeDrawableStates(drawableState, STATE_APP_MODE);
		}
		return drawableState;
	}
}
