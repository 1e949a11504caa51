package com.zalravan.fourskillbefly.http;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.zalravan.fourskillbefly.Global;
import com.zalravan.fourskillbefly.model.Paper;
import com.zalravan.fourskillbefly.model.QGroup;
import com.zalravan.fourskillbefly.model.QObject;
import com.zalravan.fourskillbefly.model.Question;
import com.zalravan.fourskillbefly.utils.DebugSet;
import com.zalravan.fourskillbefly.utils.Utility;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 시험지(Paper) 다운로드: every file its objects name in Src / SndSrc (";"-separated) is fetched into
 * the HttpRequest's target folder (Utility.doDownload, which also passes images through
 * Utility.recheckBitmap), the objects are pointed at the local copies, and the paper is written there
 * as XML under its paper file name. Global.ACTION_DOWNLOAD carries the progress ("value" 0..100).
 * Then downloadOnSuccess(tag, targetDir, fileName) or downloadOnError(code, message), on the UI thread.
 */
public class DownloadAsync extends AsyncTask<String, Integer, String> {
	protected Context mContext;
	protected IDownloadResult mResult;
	protected boolean mWithoutCheck;
	protected HttpRequest mHttpRequest;
	private String mContentType;
	/**
	 * Stays "" when only the file write fails, so downloadOnError then gets code "" with the write
	 * message from doInBackground.
	 */
	private String mCode = "";
	private String mMessage = "";

	/** withoutCheck: false = a file already in the folder is not fetched again (Utility.doDownload). */
	public DownloadAsync(Context context, IDownloadResult result, boolean withoutCheck) {
		mContext = context;
		mResult = result;
		mWithoutCheck = withoutCheck;
	}

	public void setHttpRequest(HttpRequest httpRequest) {
		mHttpRequest = httpRequest;
	}

	@Override
	protected void onPreExecute() {
		// The tag is read once on the UI thread before work starts, so a later change to the
		// shared HttpRequest does not change what downloadOnSuccess receives.
		mContentType = mHttpRequest.mContentType;
	}

	@Override
	protected String doInBackground(String... params) {
		if (!Utility.isNetworkAvailable()) {
			mCode = "00001";
			mMessage = HttpErrorType.getMessage(mCode);
			return null;
		}
		try {
			publishProgress(0);
			// The folder must exist before doDownload and StringToFile write into it; a folder
			// that already exists is fine.
			new File(mHttpRequest.mTarget).mkdirs();
			String fileName = download();
			if (fileName == null) {
				mMessage = "학습 파일을 저장하지 못했습니다.";
				return null;
			}
			// Applied to the whole app folder, not just this target.
			Utility.makeNomedia(Global.BEFLY_FULL_PATH);
			publishProgress(100);
			return fileName;
		} catch (SocketTimeoutException e) {
			mCode = "00444";
		} catch (IOException e) {
			mCode = "00443";
		}
		mMessage = HttpErrorType.getMessage(mCode);
		DebugSet.e("DownloadAsync", mCode + " " + mMessage);
		return null;
	}

	/** 시험지의 파일을 받고 XML 로 쓴다. Returns the file name, or null when it could not be written. */
	protected String download() throws IOException {
		Paper paper = mHttpRequest.mPaper;
		List<QObject> objects = new ArrayList<QObject>();
		List<String> refs = new ArrayList<String>();
		for (QGroup g : paper._qGroup) {
			for (Question q : g._questions) {
				for (QObject o : q._objects) {
					objects.add(o);
					addRefs(refs, o.getSrc());
					addRefs(refs, o.getSndSrc());
				}
			}
		}
		// All names are collected first so one fetch can spread progress over the total.
		Map<String, String> local = fetch(refs);
		for (QObject o : objects) {
			o.setSrc(localRefs(local, o.getSrc()));
			o.setSndSrc(localRefs(local, o.getSndSrc()));
		}

		// Paper.toString and Question.toString must leave their elements open, because only the
		// closing tags are appended here.
		StringBuilder xml = new StringBuilder(paper.toString());
		for (QGroup g : paper._qGroup) {
			xml.append("<QGroup>");
			for (Question q : g._questions) {
				xml.append(q.toString());
				for (QObject o : q._objects)
					xml.append(o.toString());
				xml.append("</Question>");
			}
			xml.append("</QGroup>");
		}
		xml.append("</Paper>");
		// The returned name is relative to mTarget; IDownloadResult joins the two.
		return Utility.StringToFile(xml.toString(), mHttpRequest.mTarget + "/" + paper.getPaperFilename()) ? paper.getPaperFilename() : null;
	}

	/** ";"로 나뉜 파일 이름들을 목록에 더한다. */
	protected static void addRefs(List<String> refs, String value) {
		if (value == null)
			return;
		// Blank pieces and surrounding spaces are dropped; duplicates stay in the list and fetch
		// skips them.
		for (String ref : value.split(";")) {
			if (ref.trim().length() > 0)
				refs.add(ref.trim());
		}
	}

	/**
	 * Null or blank values come back unchanged. Otherwise each name becomes its local path, e.g.
	 * "a.png; ;b.mp3" → "<local a>;<local b>".
	 */
	protected static String localRefs(Map<String, String> local, String value) {
		if (value == null || value.trim().length() == 0)
			return value;
		StringBuilder sb = new StringBuilder();
		for (String ref : value.split(";")) {
			if (ref.trim().length() > 0)
				sb.append(sb.length() > 0 ? ";" : "").append(local.get(ref.trim()));
		}
		return sb.toString();
	}

	/** 파일을 받아 원래 이름 → 로컬 경로. A name without host is taken from Global.url. */
	protected Map<String, String> fetch(List<String> refs) throws IOException {
		Map<String, String> local = new HashMap<String, String>();
		for (int i = 0; i < refs.size(); i++) {
			String ref = refs.get(i);
			// A name listed twice is fetched once, but progress still moves for each entry.
			if (!local.containsKey(ref)) {
				// "img/a.png" and "/img/a.png" both become Global.url + "/img/a.png"; "http" also
				// matches "https".
				String url = ref.startsWith("http") ? ref : Global.url + (ref.startsWith("/") ? "" : "/") + ref;
				local.put(ref, Utility.doDownload(url, mHttpRequest.mTarget, mWithoutCheck)); // a file it fails to fetch, it removes
			}
			// Dividing by size + 1 keeps progress below 100 until the XML is written. For 3 names
			// it reports 25, 50, 75; with no names it jumps from 0 to 100.
			publishProgress((i + 1) * 100 / (refs.size() + 1));
		}
		return local;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		Intent intent = new Intent(Global.ACTION_DOWNLOAD);
		intent.putExtra("value", values[0].intValue());
		// Limits the broadcast to this app's own receivers.
		intent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intent);
	}

	@Override
	protected void onPostExecute(String fileName) {
		if (fileName != null)
			mResult.downloadOnSuccess(mContentType, mHttpRequest.mTarget, fileName);
		else
			mResult.downloadOnError(mCode, mMessage);
	}
}
