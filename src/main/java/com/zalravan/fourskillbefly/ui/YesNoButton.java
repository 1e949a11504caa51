// SCAFFOLD: compile-only skeleton, to be replaced by the real class.
package com.zalravan.fourskillbefly.ui;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
public class YesNoButton extends Button {
	public YesNoButton(Context c, AttributeSet a) { super(c, a); }
	public void setAppMode(boolean b) {}
}
