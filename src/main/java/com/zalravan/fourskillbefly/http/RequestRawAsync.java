// SCAFFOLD: compile-only skeleton, to be replaced by the real class.
package com.zalravan.fourskillbefly.http;
import android.content.Context;
import android.os.AsyncTask;
public class RequestRawAsync extends AsyncTask<String, Void, String> {
	public RequestRawAsync(Context c, IRequestRawResult r) {}
	public RequestRawAsync(Context c, IRequestRawResult r, String tag) {}
	public RequestRawAsync(Context c, IRequestRawResult r, boolean b) {}
	public void setHttpRequest(HttpRequest hr) {}
	@Override protected String doInBackground(String... p) { return null; }
}
