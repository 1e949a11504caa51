// SCAFFOLD: compile-only skeleton, to be replaced by the real class.
package com.zalravan.fourskillbefly.http;
import android.content.Context;
import android.os.AsyncTask;
public class DownloadAsync extends AsyncTask<String, Void, String> {
	public DownloadAsync(Context c, IDownloadResult r, boolean b) {}
	public void setHttpRequest(HttpRequest hr) {}
	@Override protected String doInBackground(String... p) { return null; }
}
