package com.zalravan.fourskillbefly.http;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.zalravan.fourskillbefly.utils.CustomProgressbarDialog;
import com.zalravan.fourskillbefly.utils.DebugSet;
import com.zalravan.fourskillbefly.utils.Utility;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

/**
 * HttpRequest 하나를 백그라운드에서 보내고 결과를 UI 스레드에서 IRequestRawResult 로 돌려준다.
 * Success is HTTP 200 only ("00200"); everything else goes to requestRawOnError with its code and
 * HttpErrorType's text.
 */
public class RequestRawAsync extends AsyncTask<String, Void, String> {
	private Context mContext;
	private IRequestRawResult mResult;
	private String mTag = "";
	private boolean mShowProgress = false;
	private HttpRequest mHttpRequest;
	private String mContentType;
	/**
	 * Also stays at "00001" when the network check fails.
	 */
	private String mCode = "00001";
	private Dialog mDialog;

	public RequestRawAsync(Context context, IRequestRawResult result) {
		mContext = context;
		mResult = result;
	}

	/** tag: 로그용 이름 (e.g. "SPEAKING"). */
	public RequestRawAsync(Context context, IRequestRawResult result, String tag) {
		this(context, result);
		mTag = tag;
	}

	/** showProgress: 요청 중 로딩 창을 띄운다. */
	public RequestRawAsync(Context context, IRequestRawResult result, boolean showProgress) {
		this(context, result);
		mShowProgress = showProgress;
	}

	public void setHttpRequest(HttpRequest httpRequest) {
		mHttpRequest = httpRequest;
	}

	@Override
	protected void onPreExecute() {
		// 태그는 보낼 때의 값을 쓴다 (the same HttpRequest may be reused for the next request).
		mContentType = mHttpRequest.mContentType;
		if (mShowProgress)
			mDialog = CustomProgressbarDialog.show(mContext, "", "로딩중.", false, null);
	}

	@Override
	protected String doInBackground(String... params) {
		// Without a network, no connection is tried at all.
		if (!Utility.isNetworkAvailable()) {
			mCode = "00001";
			return null;
		}
		try {
			HttpURLConnection con = mHttpRequest.connect();
			// Status 200 → "00200", 404 → "00404".
			mCode = String.format("00%03d", con.getResponseCode());
			// Only a 200 reply's body is read; other replies give null and go to the error path.
			String body = "00200".equals(mCode) ? mHttpRequest.readBody(con) : null;
			con.disconnect();
			DebugSet.d("RequestRawAsync", mTag + " " + mContentType + " " + mHttpRequest.mUrl + " -> " + mCode);
			return body;
		} catch (SocketTimeoutException e) {
			// Caught before IOException, which it extends; otherwise a time-out would report
			// "00443".
			mCode = "00444";
		} catch (IOException e) {
			// 서버에 닿지 못함 (unknown host, refused, reset)
			mCode = "00443";
		}
		DebugSet.e("RequestRawAsync", mTag + " " + mContentType + " " + mHttpRequest.mUrl + " -> " + mCode);
		return null;
	}

	@Override
	protected void onPostExecute(String body) {
		// Dismissed before either callback, so a popup from the callback is not covered by the
		// dialog.
		if (mDialog != null)
			mDialog.dismiss();
		// Success is decided by the code, not the body; an empty 200 reply still succeeds with "".
		if ("00200".equals(mCode))
			mResult.requestRawOnSuccess(mCode, mContentType, body);
		else
			mResult.requestRawOnError(mCode, HttpErrorType.getMessage(mCode));
	}
}
