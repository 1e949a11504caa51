// SCAFFOLD: compile-only skeleton, to be replaced by the real class.
package com.zalravan.fourskillbefly.http;
import android.content.Context;
import android.os.AsyncTask;
import java.util.Map;
public class RequestSBMPhpPost extends AsyncTask<String, Void, Map<String, String>> {
	public RequestSBMPhpPost(Context c) {}
	public void getServerInfo() {}
	@Override protected Map<String, String> doInBackground(String... p) { return null; }
	@Override protected void onPostExecute(Map<String, String> result) {}
}
