package com.zalravan.fourskillbefly.http;

import android.content.Context;
import android.os.AsyncTask;

import com.zalravan.fourskillbefly.Global;
import com.zalravan.fourskillbefly.utils.DebugSet;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 전용 단말기의 센터 정보 요청: POST job=getServerInfo to Global.sbmsServer; the flat JSON reply
 * (ret_code "0000" = found, i_forestcode, i_teachercode, i_lmsstatus, centralization) is handed to
 * onPostExecute as a Map, empty on any failure (never null).
 */
public class RequestSBMPhpPost extends AsyncTask<String, Void, Map<String, String>> {
	private HttpRequest mHttpRequest;

	public RequestSBMPhpPost(Context context) {
		mHttpRequest = new HttpRequest(context);
	}

	public void getServerInfo() {
		// Name "" makes sbmsServer the full address. set() still adds the common parameters beside
		// job.
		mHttpRequest.set(null, true, Global.sbmsServer, "", "job", "getServerInfo");
		// An AsyncTask runs only once, so each object can call this only once.
		execute("");
	}

	@Override
	protected Map<String, String> doInBackground(String... params) {
		Map<String, String> result = new HashMap<String, String>();
		try {
			HttpURLConnection con = mHttpRequest.connect();
			// Any status other than 200 leaves the map empty.
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				JSONObject json = new JSONObject(mHttpRequest.readBody(con));
				for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
					String key = keys.next();
					// optString turns numbers and nested values into their text form.
					result.put(key, json.optString(key));
				}
			}
			con.disconnect();
		} catch (Exception e) {
			DebugSet.e("RequestSBMPhpPost", e.toString());
		}
		return result;
	}

	@Override
	protected void onPostExecute(Map<String, String> result) {
	}
}
