// SCAFFOLD: compile-only skeleton, to be replaced by the real class.
package com.zalravan.fourskillbefly.utils;
import android.view.View;
import android.view.animation.Animation;
public class CustomAnimation extends Animation {
	public CustomAnimation(View v, int d, int t) {}
	public int getHeight() { return 0; }
	public void setHeight(int h) {}
}
