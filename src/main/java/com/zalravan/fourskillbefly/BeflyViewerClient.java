/*
 * Logs page loading events and, when a page finishes, calls the page's SetupViewer script with the
 * view size and screen density so that the page can lay itself out.
 */
package com.zalravan.fourskillbefly;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalravan.fourskillbefly.utils.DebugSet;

public class BeflyViewerClient extends WebViewClient {
	private Marker marker;
	private Context context;
	private WebView webView;
	
	public BeflyViewerClient(Marker marker, WebView webView) {
		this.marker = marker;
		this.webView = webView;
	}
	
	public BeflyViewerClient(Context c, Marker marker, WebView webView) {
		this.context = c;
		this.marker = marker;
		this.webView = webView;
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		DebugSet.d("MainActivity", "onPageStarted: " + url);
	}
	
	@Override
	public void onPageFinished(WebView view,String url) {
		DebugSet.d("MainActivity", "onPageFinished: " + url);
		// The two-argument constructor leaves context null, so the WebView's own context is used
		// for the density instead.
		Context ctx = context != null ? context : view.getContext();
		float scale = ctx.getResources().getDisplayMetrics().density;
		// Runs on the stored webView, not the view argument. For example, 1080 by 1600 pixels at
		// density 2.0 gives javascript:SetupViewer(1080, 1600,2.0).
		webView.loadUrl("javascript:SetupViewer("+view.getWidth()+", "+view.getHeight()+","+scale+")");
	}

	@Override
	public void onLoadResource(WebView view,String url) {
		DebugSet.d("MainActivity", "onLoadResource:: " + url);

	}

	// Returning false lets the WebView load the URL itself
	@Override
	public boolean shouldOverrideUrlLoading(WebView view,String url) {
		DebugSet.d("MainActivity", "shouldOverrideUrlLoading: " + url);
		// False lets the WebView load every URL itself.
		return false;
	}
	
	
}
