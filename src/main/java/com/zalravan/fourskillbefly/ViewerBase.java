/*
 * Extends WebView with a magnifier that shows a snapshot of the visible page area at a touch
 * point. setupGlass takes a fresh screenshot and hands it to the shared Magnifier, and
 * releaseGlass hides it. The snapshot bitmap is reused while the view size stays the same.
 */
package com.zalravan.fourskillbefly;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;

public class ViewerBase extends WebView
{
	Context mContext;
	
	float mScaleX;
	float mScaleY;
	
	/**
	 * Static, so every ViewerBase shares one magnifier, and each newly built instance replaces it.
	 */
	static Magnifier magnifier;
	Bitmap bmpBack;
	
	public ViewerBase(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		init(context);
	}

	public ViewerBase(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		init(context);
	}

	public ViewerBase(Context context)
	{
		super(context);
		
		init(context);
	}
	
	private void init(Context c)
	{
		mContext = c;
	
		// The scale is read once at construction, so later scale changes do not reach the
		// magnifier.
		mScaleX = getScaleX();
		mScaleY = getScaleY();
			
		bmpBack = null;
		
		magnifier = new Magnifier(mContext);
	}
	
	public void setupGlass(int x, int y)
	{
		screenShot();
		if (magnifier != null)
		{
			magnifier.setImage(bmpBack, x, y - getScrollY(), mScaleX, mScaleY);
			magnifier.show(this, x, y - getScrollY());
		}
	}
	public void releaseGlass()
	{
		if (magnifier != null)
			magnifier.dismiss();
	}
	
	public void screenShot()
	{
		try
		{
			// A new bitmap is made only when none exists or the view size has changed; RGB_565
			// keeps no alpha.
			if (bmpBack == null || bmpBack.getWidth() != getWidth() || bmpBack.getHeight() != getHeight())
				bmpBack = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.RGB_565);
			Canvas c = new Canvas(bmpBack);
			// Shifting by the scroll offset draws the visible part of the page at the top of the
			// bitmap, which matches the y - getScrollY() used in setupGlass.
			c.translate(0, -getScrollY());

			this.draw(c);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs)
	{
		// Set before calling super so the input connection it builds carries this IME hint.
		outAttrs.privateImeOptions = "defaultInputmode=english";
		return super.onCreateInputConnection(outAttrs);
	}
}
