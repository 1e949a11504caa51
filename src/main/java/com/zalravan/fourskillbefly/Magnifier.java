/*
 * Shows a circular zoomed view of a bitmap in a PopupWindow that follows a screen point. The
 * constructor sizes the popup (200 px on tablets, 100 dp otherwise) and builds a checkered oval
 * mask once. setImage redraws the mask into a reused offscreen bitmap, then draws the source
 * region around a scaled point with SRC_IN so only pixels inside the oval remain. show places or
 * moves the popup, and is called separately from setImage.
 */
package com.zalravan.fourskillbefly;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.zalravan.fourskillbefly.utils.Utility;

public class Magnifier {
	View mRootView;
	PopupWindow mPopup;
	Context mContext;
	ImageView mImg;
	ImageView mLens;
	int mWidth;
	int mHeight;

	/**
	 * Prebuilt oval mask, redrawn into mBitmap each frame.
	 */
	Bitmap mSrc;
	PorterDuffXfermode xfermode;
	Bitmap mBitmap;
	Canvas mCanvas;
	Bitmap mBitmapLens;
	/**
	 * Reused source rectangle, reset on every setImage call.
	 */
	Rect __rcSrc;

	public Magnifier(Context _context) {
		mContext = _context;
		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRootView = mInflater.inflate(R.layout.popup_magnifier, null);
		if (Utility.getDevice(_context) == Utility.TABLET) {
			mWidth = 200;
			mHeight = 200;
		} else {
			// 100 dp converted to pixels, for example density 2.0 gives 200.
			float size = 100* mContext.getResources().getDisplayMetrics().density;
			mHeight = mWidth = (int)size;
		}
		mPopup = new PopupWindow(mRootView, mWidth, mHeight);
		mImg = mRootView.findViewById(R.id.iv_img);
		mLens = mRootView.findViewById(R.id.iv_lens);
		mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
		mSrc = makeSrc(mWidth, mHeight);
		xfermode =new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        __rcSrc = new Rect();
	}
	
	// 체크무늬 배경의 원형 마스크 비트맵을 만든다.
	private Bitmap makeSrc(int width, int height) {
		// A 2x2 white and gray tile, repeated and scaled by 6, gives 12-pixel checker squares
		// inside an oval inset 5 px from each edge.
		int[ ] grid = {Color.WHITE, Color.LTGRAY, Color.LTGRAY, Color.WHITE };
		Bitmap bmBg = Bitmap.createBitmap( grid, 2, 2, Bitmap.Config.RGB_565 );
		BitmapShader shaderBg = new BitmapShader( bmBg, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT );
		Matrix matrix = new Matrix();
		matrix.setScale(6, 6);
		shaderBg.setLocalMatrix(matrix);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); 
		Canvas canvas = new Canvas(bitmap); 
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG); 
		paint.setShader( shaderBg );
		RectF rcDst = new RectF(5, 5, width-5, height-5);
		canvas.drawOval(rcDst, paint); 
		return bitmap;
	}
	public void show(View parent, int x, int y) {
		// Centers the popup on the point, shifted 24 px right; with mWidth 200, x 500 becomes 424.
		x = x-mWidth/2+24; 
		y = y-mHeight/2;
		if(mPopup.isShowing()) {
			// -1 keeps the current width and height.
			mPopup.update(x, y, -1, -1);
		} else {
			mPopup.setAnimationStyle(R.style.Animations_PopUpMenu_Center);
			mPopup.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
		}
	}
	
	public void dismiss() {
		mPopup.dismiss();
		
	}

	public boolean isShowing() {
		return mPopup.isShowing();
	}

	public PopupWindow getWindow() {
		return mPopup;
	}
	
	public void setImage(Bitmap bitmap ,int screenX, int screenY, float zoomX, float zoomY) {

		// Clears to transparent so pixels from the previous frame do not stay outside the oval.
		mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG); 

        mCanvas.drawBitmap(mSrc, 0, 0, paint);
        // SRC_IN keeps the mask's alpha, so the source replaces the checker only where the oval is
        // opaque.
        paint.setXfermode(xfermode); 
        // Screen point times zoom gives bitmap coordinates. With mWidth 200, screenX 100 and zoomX
        // 2, centerX is 200 and the source spans 100 to 300. It is drawn into -20 to 220,
        // spreading 200 px over 240, about 1.2x.
        int centerX = (int)(screenX*zoomX);
        int centerY = (int)(screenY*zoomY);
        int left = centerX-mWidth/2;
        int top = centerY-mHeight/2;
        int right = centerX + mWidth/2;
        int bottom = centerY + mHeight/2;
        __rcSrc.set(left, top, right, bottom);
        mCanvas.drawBitmap(bitmap, __rcSrc, new Rect(-20, -20, __rcSrc.width() + 20, __rcSrc.height() + 20), paint); 
        paint.setXfermode(null);
		mImg.setImageBitmap(mBitmap);
	}
}
