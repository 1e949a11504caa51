/*
 * Hosts a verification web page and turns its JavaScript calls into content downloads that open a
 * study screen. The page calls JSInterface, which hops to the UI thread and runs downloadXml or
 * downloadJson. Each sends a raw request whose callback, requestRawOnSuccess, parses the reply
 * into _paper or _neat and starts a file download into a checked target path. downloadOnSuccess
 * then reads the matching field to build the Intent, so that field must be set before its download
 * finishes. Cookies and WebView databases are wiped on creation and again on destroy.
 */
package com.zalravan.fourskillbefly;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalravan.fourskillbefly.http.DownloadAsync;
import com.zalravan.fourskillbefly.http.DownloadNeatAsync;
import com.zalravan.fourskillbefly.http.HttpRequest;
import com.zalravan.fourskillbefly.http.IDownloadResult;
import com.zalravan.fourskillbefly.http.IRequestRawResult;
import com.zalravan.fourskillbefly.http.RequestRawAsync;
import com.zalravan.fourskillbefly.model.Neat;
import com.zalravan.fourskillbefly.model.Paper;
import com.zalravan.fourskillbefly.parser.SAXHelper;
import com.zalravan.fourskillbefly.utils.DebugSet;
import com.zalravan.fourskillbefly.utils.Globals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.File;
import java.io.IOException;

/**
 * Acts as the callback for both the raw request and the file download, so every network step
 * reports back to this activity.
 */
public class VerifyActivity extends Activity implements IRequestRawResult, IDownloadResult, View.OnClickListener
{
	WebView mWebView;
	
	/**
	 * Kept so the JavaScript bridge, an inner class called off the UI thread, can reach
	 * runOnUiThread.
	 */
	VerifyActivity mActivity = null;
	
	/**
	 * Set by the XML path and read back in downloadOnSuccess to build the listening screen's
	 * title.
	 */
	Paper _paper;
	/**
	 * Set by the JSON path and read back in downloadOnSuccess for the speaking or writing title.
	 */
	Neat _neat;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){}
	/**
	 * Cookies and the WebView databases are cleared before the first page loads, so each visit
	 * starts with no earlier session.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify);
		
		mActivity = this;
		
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeAllCookie();
		deleteDatabase("webview.db");
		deleteDatabase("webviewCache.db");
		
		mWebView = (WebView)findViewById(R.id.webView1);
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setWebChromeClient(new MyChromeClient(this));
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.getSettings().setSaveFormData(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setSaveFormData(false);
		mWebView.clearFormData();
		mWebView.getSettings().setAllowFileAccess(true);
		// The page reaches getVerifyXml and getVerifyNeat through the JavaScript name JSInterface.
		mWebView.addJavascriptInterface(new MyJavascriptInterface(), "JSInterface");
		findViewById(R.id.btn_input).setOnClickListener(this);
		mWebView.loadUrl(Globals.VERFIY_BASE_URL);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		deleteDatabase("webview.db");
		deleteDatabase("webviewCache.db");
		
		// Loading about:blank stops the current page before the view is detached and destroyed;
		// destroy comes last because the view is unusable after it.
		mWebView.loadUrl("about:blank");
		((ViewGroup)mWebView.getParent()).removeView(mWebView);
		mWebView.removeAllViews();
		mWebView.clearCache(true);
		mWebView.clearHistory();
		mWebView.destroy();
	}
	
	/**
	 * Back walks the page history first and leaves the activity only when there is nothing left to
	 * go back to.
	 */
	public void onBackPressed()
	{
		if (mWebView.canGoBack())
			mWebView.goBack();
		else
			super.onBackPressed();
	}
	
	private class MyChromeClient extends WebChromeClient
	{
		Context mContext;
		public MyChromeClient(Context context)
		{
			mContext = context;
		}
		
		/**
		 * Shows the page's alert as a native dialog; returning true tells the WebView the alert is
		 * handled here.
		 */
		@Override
		public boolean onJsAlert(WebView view, String url,
				String message, final JsResult result) {
			
			// The dialog cannot be cancelled, so OK, which calls result.confirm and unblocks the
			// page script, is the only way to close it.
			new AlertDialog.Builder(mContext)
				.setTitle("경고")
				.setMessage(message)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						})
				.setCancelable(false)
				.create()
				.show();
			
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public boolean onJsBeforeUnload(WebView view, String url, String message,
				JsResult result) {
			
			return super.onJsBeforeUnload(view, url, message, result);
		}
		
	}
	class MyJavascriptInterface
	{
		/**
		 * JavaScript bridge calls arrive on a WebView background thread, so each call posts its
		 * work to the UI thread before touching the activity.
		 */
		@JavascriptInterface
		public void getVerifyXml(final String jobGubun, final String iPCode, final String EvalKind, final String iECode, final String Damn)
		{
			DebugSet.d("TAG", "[MyJavascriptInterface::getVerifyXml()]" + jobGubun + ", " + iPCode + ", " + EvalKind + ", " + iECode + ", " + Damn);
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					downloadXml(jobGubun, iPCode, EvalKind, iECode, Damn);
				}
			});
		}
		
		@JavascriptInterface
		public void getVerifyNeat(final String jobGubun, final String tStep, final String studyCode, final String questionKind, final String progressName)
		{
			DebugSet.d("TAG", "[MyJavascriptInterface::getVerifyNeat()]" + jobGubun + ", " + tStep + ", " + studyCode + ", " + questionKind + ", " + progressName);
			
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
				
					downloadJson(jobGubun, tStep, studyCode, questionKind, progressName);
				}
			});
		}
	}
	private class MyWebViewClient extends WebViewClient
	{
		@Override
		public void onPageFinished(WebView view, String url)
		{
			DebugSet.d("TAG", "[ onPageFinished:: URL ] " + url);
			// Pushes cookies set by the finished page into storage.
			CookieSyncManager.getInstance().sync();			
			
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			DebugSet.d("TAG", "[ onPageStarted:: URL ] " + url);

			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error)
		{
			DebugSet.d("TAG", "[ onReceivedSslError:: URL ] ");			
			
			// 신뢰할 수 없는 인증서의 페이지는 열지 않는다.
			handler.cancel();
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			
			DebugSet.d("TAG", "[ onReceivedError:: URL ] " + failingUrl);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view,
				HttpAuthHandler handler, String host, String realm) {
			DebugSet.d("TAG", "[ onReceivedHttpAuthRequest:: URL ] " + host);
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url)
		{
			DebugSet.d("TAG", "[ shouldInterceptRequest:: URL ] " + url);
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			DebugSet.d("TAG", "[ shouldOverrideUrlLoading:: URL ] " + url);
			
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	/**
	 * Chooses the request content type from kind: "2" or "9" gives "evoluation", "7" gives
	 * "close_evoluation", and any other value, null included, gives "xml". requestRawOnSuccess
	 * treats these three names as the XML path.
	 */
	public void downloadXml(String job, String code, String kind, String ptCode, String damn)
	{
		// the evaluation kind decides which content type is requested
		String xml = "xml";
		if("2".equals(kind) || "9".equals(kind))
		{
			xml="evoluation";
		}
		else if("7".equals(kind))
		{
			xml="close_evoluation";
		}
		Global.domain = ".studyhost.example";
		HttpRequest request = new HttpRequest(this);
		request.setEncoder("utf-8");
		request.setVerifyXml(xml, job, code, kind, ptCode, damn);
		
		// The request runs asynchronously, and its result returns through requestRawOnSuccess or
		// requestRawOnError on this activity.
		RequestRawAsync mAsync = new RequestRawAsync(this, this);
		mAsync.setHttpRequest(request);
		mAsync.execute("");
	}
	
	public void downloadJson(String job, String tStep, String studyCode, String questionKind, String progressName)
	{
		// questionKind "2" maps to "writing"; any other value, null included, maps to "speaking".
		String skill = "2".equals(questionKind) ? "writing" : "speaking";
		Global.domain = ".studyhost.example";
		HttpRequest request = new HttpRequest(this);
		request.setEncoder("utf-8");
		request.setVerifyNeat(skill, job, tStep, studyCode, questionKind, progressName);
		
		RequestRawAsync mAsync = new RequestRawAsync(this, this);
		mAsync.setHttpRequest(request);
		mAsync.execute("");
	}
	/**
	 * Any parse, path or setup failure is caught and only printed, so the page gets no download
	 * and no message.
	 */
	private void downloadXMLResources(String mContentType, String data)
	{
		try 
		{
			SAXHelper.parseContent(data);
			_paper = SAXHelper.getPaper();
			// The saved file is named after the paper code; for example, code "A10" gives
			// "A10.xml".
			_paper.setPaperFilename(_paper.getCode() + ".xml");
			
			Global.domain = ".studyhost.example";
			HttpRequest request = new HttpRequest(this);
			request.setEncoder("utf-8");
			request.mContentType = mContentType;
			request.setDownloadSource(_paper);
			// The target directory is checked before the download starts, and a rejected code
			// throws into the catch below.
			request.setDownloadTarget(resolveDownloadTarget(_paper.getCode()));
			DownloadAsync mAsync = new DownloadAsync(this, this, false);
			mAsync.setHttpRequest(request);
			mAsync.execute("");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Resolves name under the base download directory and rejects any result that leaves it or is
	 * the base itself. With base "/data/b/", "123" passes as "/data/b/123", while "../x" resolves
	 * outside and throws.
	 */
	private static String resolveDownloadTarget(String name) throws IOException
	{
		String base = Global.BEFLY_FULL_PATH;
		String target = base + name;
		// An empty or null base is checked against the current directory instead.
		String basePath = new File(base == null || base.length() == 0 ? "." : base).getCanonicalPath();
		String targetPath = new File(target).getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		// The prefix ends in a separator, so a sibling such as "/data/bx" does not pass for
		// "/data/b". An empty name resolves to the base itself, which lacks that trailing
		// separator and is rejected.
		if (!targetPath.startsWith(prefix) || targetPath.length() <= prefix.length())
			throw new IOException("Invalid download target: " + name);
		return target;
	}

	private void downloadJSONResources(String mContentType, String data)
	{
		try
		{
			// the response may be a single object or an array whose first element is used
			JSONTokener tokener = new JSONTokener(data);
			// Peeks at the first JSON value to decide between an array and an object without
			// parsing the whole reply twice as the wrong type.
			Object value = tokener.nextValue();
			JSONObject obj = null;
			if(value instanceof JSONArray)
			{
				JSONArray arr = new JSONArray(data);
				// An empty array makes getJSONObject throw, and the catch below ends the download.
				obj = arr.getJSONObject(0);
			}
			else
			{
				obj = new JSONObject(data);
			}
			
			_neat = new Neat(obj);
			_neat.setPaperFilename(_neat.getPaperNo() + ".json");
			Global.domain = ".studyhost.example"; 
			HttpRequest request = new HttpRequest(this);
			request.setEncoder("utf-8");
			request.mContentType = mContentType;
			request.setDownloadSource(_neat);
			request.setDownloadTarget(resolveDownloadTarget(String.valueOf(_neat.getPaperNo())));
			DownloadNeatAsync mAsync = new DownloadNeatAsync(this, this, false);
			mAsync.setHttpRequest(request);
			mAsync.execute("");
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Only result code "00200" goes on; any other code ends the flow after logging.
	 */
	@Override
	public void requestRawOnSuccess(String resultCode, String mContentType, String data)
	{	
		DebugSet.d("TAG", "[VerifyActivity:downloadRawOnSuccess]" + resultCode + " | " + mContentType);
		
		if(!"00200".equals(resultCode))
			return;
		
		// The three content types from downloadXml take the XML path; everything else, such as
		// "writing" or "speaking", takes the JSON path.
		if("xml".equals(mContentType) || "close_evoluation".equals(mContentType) || "evoluation".equals(mContentType))
		{
			downloadXMLResources(mContentType, data);
		}
		else
		{
			downloadJSONResources(mContentType, data);
		}
	}
	
	@Override
	public void requestRawOnError(String resultCode, String msg)
	{
		DebugSet.d("TAG", "[VerifyActivity:downloadRawOnError]" + resultCode + " | " + msg);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_input:
			// Fills the value of the page's first element named 'id'; this throws in the page if
			// no such element exists.
			mWebView.loadUrl("javascript:var id = document.getElementsByName('id'); id[0].value = 'M12345';");
			break;
		}
	}

	@Override
	public void downloadOnSuccess(String contentType, String targetDir, String fileName)
	{
		DebugSet.d("TAG", "[VerifyActivity:downloadOnSuccess]" + contentType + " | " + targetDir + " | " + fileName);
		// 말하기/쓰기 문항은 그 화면으로 연다
		if ("speaking".equals(contentType) || "writing".equals(contentType)) {
			// The content type picks the screen: "speaking" opens SpeakingActivity and "writing"
			// opens WritingActivity.
			Intent intent = new Intent(this, "speaking".equals(contentType) ? SpeakingActivity.class : WritingActivity.class);
			intent.putExtra("NEAT_FILE", targetDir + "/" + fileName);
			intent.putExtra("NEAT_TITLE", _neat.getEvalName());
			intent.putExtra("content_type", contentType);
			intent.putExtra("content_verify", "verify");
			startActivity(intent);
			return;
		}
		
		// Every other content type is treated as a paper from the XML path, so _paper must already
		// be set.
		String paperTitle = _paper.getStudyName();
		// The unit is appended only when it is not blank after trimming; for example, name "Unit
		// A" and unit "3" give "Unit A - 3", and unit " " gives "Unit A".
		paperTitle += _paper.getStudyUnit().trim().equals("") ? "" : " - " + _paper.getStudyUnit();
		
		Intent intent = new Intent(this, ListeningActivity.class);
		intent.putExtra("PAPER_FILE", targetDir +"/" + fileName);
		intent.putExtra("PAPER_TITLE", paperTitle);
		intent.putExtra("content_type", "unit");
		intent.putExtra("content_verify", "verify");
		
		startActivity(intent);
	}

	@Override
	public void downloadOnError(String resultCode, String msg)
	{
		DebugSet.d("TAG", "[VerifyActivity::downloadOnError]" + resultCode + " | " + msg);
	}
}
