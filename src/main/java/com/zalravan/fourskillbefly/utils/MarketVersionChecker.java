/*
 * Looks up the version string shown on an app's store details page. getMarketVersion parses the
 * page with jsoup, while getMarketVersionFast downloads raw HTML and scans it for a marker. Only
 * the jsoup path is used, by doInBackground, which runs off the UI thread when the task is
 * executed with a package name.
 */
package com.zalravan.fourskillbefly.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.zalravan.fourskillbefly.Global;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MarketVersionChecker extends AsyncTask<String, Void, String> {

	public String getMarketVersion(String packageName) {
        try {
            // Requests the page for Global.MARKET_PACKAGE_NAME; an IOException is printed and
            // leads to null.
            Document doc = Jsoup.connect("https://play.google.com/store/apps/details?id=" + Global.MARKET_PACKAGE_NAME).get();
            
            Elements Version = doc.select(".content");
            for (Element mElement : Version ) {
                // The first element with class content and itemprop softwareVersion wins, and its
                // trimmed text is the version.
                if (mElement.attr("itemprop").equals("softwareVersion")) {
                    return mElement.text().trim();
                }
            }
        } catch (IOException e) {
                e.printStackTrace();
        }
        
        return null;
         
	}
	
	public  String getMarketVersionFast(String packageName) {
		HttpURLConnection connection = null;
		BufferedReader reader = null;
		String responseBody = "";
		String marketVersion = null;
		
		try{
			String urlString = "https://play.google.com/store/apps/details?id="+packageName;
			URL url = new URL(urlString);

			connection = HttpURLConnection.class.cast(
					url.openConnection());

			if (connection == null) {
				return null;
			}

			connection.setConnectTimeout(5000);
			connection.setUseCaches(false);
			connection.setDoInput(true);
			
			// A non-200 response leaves the body empty, so the marker is not found and null is
			// returned.
			int responseCode = connection.getResponseCode();
			if (responseCode == 200) {
				reader = new BufferedReader(new InputStreamReader (connection.getInputStream()));
							
				String line;
				while ((line = reader.readLine()) != null) {
					responseBody += line;
				}
							
				reader.close();
			}

			connection.disconnect();	
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		int versionStartIndex = responseBody.indexOf("softwareVersion\">");
		if (versionStartIndex != -1) {
			// 17 is the marker's length, so the window is the 100 characters after it, cut at the
			// first '<' and trimmed; for example softwareVersion"> 2.1.0 </div> yields 2.1.0.
			String tempVersion = responseBody.substring(versionStartIndex + 17, versionStartIndex + 117);
			marketVersion = tempVersion.substring(0, tempVersion.indexOf("<")).trim();
		}
		
		return marketVersion;
			
	}

	@Override
	protected String doInBackground(String... packageName) {
		String version = getMarketVersion(packageName[0]);
		
		// A null or empty result falls back to "1.0.0", so the task always delivers a non-null
		// string.
		if(version == null || "".equals(version)){
			version = "1.0.0";
		}
		Log.i("hy", "version"+ version);
		return version;
	}

}
