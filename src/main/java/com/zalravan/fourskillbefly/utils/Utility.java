/*
 * Groups unrelated static helpers used across the app: reading streams and files into strings or
 * JSON, copying, deleting and unzipping files, downloading URLs into a folder and rewriting some
 * images afterward, playing sounds, checking network, Bluetooth and screen state, converting
 * units, parsing versions and dates, building HTML snippets for answer marks, comparing answers by
 * case rules, and opening popup activities. Most helpers stand alone; shared state sits in static
 * fields: two MediaPlayer slots for one-shot and looping sound, a debounce flag shared by both
 * singleProcessChecker overloads, and the name of the last unzipped entry. doDownload passes every
 * fresh download to recheckBitmap, and answerRuleChk splits its rule string with explode before
 * calling chkAnsRule.
 */
package com.zalravan.fourskillbefly.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.zalravan.fourskillbefly.Global;
import com.zalravan.fourskillbefly.MyApplication;
import com.zalravan.fourskillbefly.model.Paper;
import com.zalravan.fourskillbefly.model.QGroup;
import com.zalravan.fourskillbefly.popup.LoginPopup;
import com.zalravan.fourskillbefly.popup.PopupYes;
import com.zalravan.fourskillbefly.popup.PopupYesNo;
import com.zalravan.fourskillbefly.popup.WYHybridLoginPopup;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import magick.ImageInfo;
import magick.MagickImage;
import magick.util.MagickBitmap;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Utility {
	/**
	 * Log tag used by loginPopup; the other log calls in this class pass their own literal tags.
	 */
	private static String TAG = "Utility";
	/**
	 * Debounce flag shared by both singleProcessChecker overloads: set by an accepted call and
	 * cleared by a background thread after the delay, so a lock taken through one overload also
	 * blocks the other.
	 */
	private static boolean mIsProcess = false;
	
	/**
	 * Reads the whole stream as UTF-8 through inputStream2String, closes it and parses the text as
	 * one JSON object; any failure, a null stream included, is printed and yields null.
	 */
	public static JSONObject getJSONObjectFromFile(InputStream is) {
		JSONObject returnJObject=null;
		try {
			String str = Utility.inputStream2String(is);
			is.close();
			returnJObject = new JSONObject(str);
		}catch(Exception e){
			e.printStackTrace();
		}
		return returnJObject;
	}
	
	/**
	 * Returns null without reading when the path does not exist; otherwise opens, reads and closes
	 * the file like the stream overload, and parse or I/O failures also give null.
	 */
	public static JSONObject getJSONObjectFromFile(String path) {
		JSONObject returnJObject=null;
		try {
			File Datafile = new File(path);
			if(!Datafile.exists()) {
				DebugSet.d("TAG", " getJSONObjectFromFile() !DataFile.exists()");
				return returnJObject;
			}
			
			InputStream loadFile = new FileInputStream(Datafile);
			
			String str = Utility.inputStream2String(loadFile);
			loadFile.close();
			returnJObject = new JSONObject(str);
		}catch(Exception e){
			e.printStackTrace();
		}
		return returnJObject;
	}
	
	/**
	 * Joins the inner text of every <p>...</p> pair in order and drops everything else:
	 * "<p>a</p>x<p>b</p>" gives "ab". If nothing matches, the input comes back unchanged. The lazy
	 * .+? stops at the first closing tag, and since . excludes line breaks, a paragraph spanning
	 * lines does not match.
	 */
	public static String getTagBody(String str) {
		Pattern pattern = Pattern.compile("<p>(.+?)</p>");
		List<String> strContent = new ArrayList<String>();
		
		Matcher matcher = null;
		matcher = pattern.matcher(str);
		
		while(matcher.find()) {
			strContent.add(matcher.group(1));
		}
		
		if(strContent.size() > 0) {
			str = "";
			
			Iterator<String> iterator = strContent.iterator();
			while(iterator.hasNext()) { 
				str += iterator.next(); 
			}
		}
		
		return str;
	}
	
	/**
	 * Maps null, Boolean false and "" to 0 and returns an Integer as is; anything else is cast to
	 * String and parsed, so "42" gives 42, another type throws ClassCastException and non-numeric
	 * text throws NumberFormatException.
	 */
	public static int converterInt(Object value){
		if(value == null || value.equals(null) || value.equals(false)
				|| value.equals("")) {
			return 0;
		} else {
			if(value instanceof Integer)
				return (Integer)value;
			else
				return Integer.parseInt((String)value);
		}
	}
	
	/**
	 * Writes the string's bytes in the platform default charset to fileName through an 8 KB
	 * buffer, replacing any earlier content; returns false after printing the exception if opening
	 * or writing fails.
	 */
	public static boolean StringToFile(String memoString, String fileName) {
		
		try{
			InputStream inputStream = string2InputStream(memoString);
			BufferedInputStream in = new BufferedInputStream(inputStream);
		   
			File file = new File(fileName);
			BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));

			int read;
			byte[] buf = new byte[8192];
			while (true) {
				read = in.read(buf);
				if (read == -1) {
					break;
				}
				out.write(buf, 0, read);
			}
			
			out.close();
			in.close();
			
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Encodes with the platform default charset, which is therefore what StringToFile writes.
	 */
	public static InputStream string2InputStream(String str) {
		byte[] stringByteArray = str.getBytes();
		InputStream is = new ByteArrayInputStream(stringByteArray);
		return is;
	}

    /**
     * UTF-8 shorthand; if the reader cannot be set up the exception is printed and "" is returned,
     * while a null stream gives null.
     */
    public static String inputStream2String(InputStream inputStream){
        String s = "";
        try {
            s = inputStream2String(inputStream, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }
	
	public static String inputStream2String(InputStream inputStream, String encoding) throws Exception{
		return inputStream2String(inputStream, encoding, false);
	}
	
	/**
	 * Reads line by line and appends "\n" after each line, so non-empty output always ends with a
	 * newline and "\r\n" endings become "\n". A null or empty encoding falls back to the platform
	 * default charset; available() only sizes the builder. If reading fails, OutOfMemoryError
	 * included, the text read so far is returned instead of an exception.
	 */
	@SuppressWarnings("unused")
	public static String inputStream2String(InputStream inputStream, String encoding, boolean useCopy) throws Exception{
		if(inputStream == null)
			return null;
		
		InputStreamReader isr = null;
		BufferedReader reader = null;
		if (encoding != null && !encoding.equals("")) {
			isr = new InputStreamReader(inputStream, encoding);
			reader = new BufferedReader(isr, 8);
		} else {
			isr = new InputStreamReader(inputStream);
			reader = new BufferedReader(isr);
		}
		
		StringBuilder outputBuilder = new StringBuilder( inputStream.available() + 16 );
		try {
			String line;
			while((line = reader.readLine()) != null){
					outputBuilder.append(String.valueOf(line)+"\n");
			}
		}catch (OutOfMemoryError e) {
			isr.close();
			reader.close();
			System.gc();
			e.printStackTrace();
		}catch(Exception e) {
			isr.close();
			reader.close();
			e.printStackTrace();
		}
		isr.close();
		reader.close();
		return outputBuilder.toString();
	}
	
	/**
	 * mp holds the current one-shot effect and is replaced on each playSound call; mpTime holds
	 * the looping player that only playLooping and stopLooping create and release.
	 */
	private static MediaPlayer mp = null;
	private static MediaPlayer mpTime = null;
	/**
	 * isSoundEffect gates playSound only; playLooping does not read it.
	 */
	public static boolean isSoundEffect = true;
	public static boolean isVibrateEffect = true;
	
	/**
	 * Pauses and releases any previous effect before creating the next, so at most one effect
	 * plays at a time and each call frees the player it replaces; errors are logged.
	 */
	public static void playSound(Uri url) {
		if(isSoundEffect) {
			try {
				if (mp != null) {
					if(mp.isPlaying())
						mp.pause();
					mp.release();
					mp = null;
				}
				
				mp = null;
				mp = MediaPlayer.create(MyApplication.getInstance(), url);
				mp.start();
			} catch (Exception e) {
				e.printStackTrace();
                DebugSet.d("TAG","Utility playSound "+e.getMessage());
			}   
		}
	}
	
	/**
	 * Starting is a no-op while mpTime exists, so a loop cannot start twice and a new url is
	 * ignored until the loop is stopped. Stopping releases the player and clears mpTime so the
	 * next start builds a fresh one.
	 */
	public static void playLooping(Uri url, boolean isStart) {
		try {
			if (isStart) {
				if (mpTime == null) {
					mpTime = MediaPlayer.create(MyApplication.getInstance(), url);
					mpTime.start();
					mpTime.setLooping(true);
				}
			} else {
				if(mpTime != null) {
					mpTime.setLooping(false);
					mpTime.pause();
					mpTime.stop();
					mpTime.release();
					mpTime = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
            DebugSet.d("TAG","Utility playLooping "+e.getMessage());
		}
	}
	
	/**
	 * Same teardown as playLooping with isStart false, but without the log line.
	 */
	public static void stopLooping() {
		try {
			if(mpTime != null) {
				mpTime.setLooping(false);
				mpTime.pause();
				mpTime.stop();
				mpTime.release();
				mpTime = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * True when any network reports CONNECTED, false when none does or there is no
	 * ConnectivityManager; if getAllNetworkInfo returns null the method returns true.
	 */
	public static boolean isNetworkAvailable() {
		final ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) return false;
		boolean bAvailable = false;
		NetworkInfo[] ni = cm.getAllNetworkInfo();
		if ( ni != null ) {
			for ( int i=0;i<ni.length;i++ ) {
				if ( ni[i].getState() == NetworkInfo.State.CONNECTED ) {
					bAvailable = true;
				}
			}
			
			if(!bAvailable)
				return false;
		}
		
		return true;
	}
	
	/**
	 * Copies until end of stream, then closes both streams in finally even on failure, so callers
	 * must not use them afterwards; exceptions are logged and rethrown. The lock on buf is local
	 * to this call.
	 */
	public static void streamCopy(BufferedInputStream in, BufferedOutputStream out)throws IOException,Exception {
		int read;
		byte[] buf = new byte[1024];
		try {
			while (true) {
				synchronized (buf) {
					read = in.read(buf);
					if (read == -1)
						break;
					out.write(buf, 0, read);
				}
			}
		} catch (Exception e) {
            DebugSet.e("TAG","copy Exception "+e.getMessage());
            throw e;
		} finally {
			if (in != null) {
				in.close();
			}

			if (out != null) {
				out.close();
			}
		}
	}
	
	/**
	 * FileOutputStream truncates the destination first; transferTo then copies in blocks of 8160 *
	 * 1024 bytes, advancing by the count each call reports until the source size is reached. Both
	 * channels close in finally and I/O errors are logged and rethrown.
	 */
	public static void fileCopy(File srcFile, File destFile) throws IOException {
		FileChannel inputChannel = new FileInputStream(srcFile).getChannel();
		FileChannel outputChannel = new FileOutputStream(destFile).getChannel();
		try {
			long size = inputChannel.size();
			long copied = 0;
			while (copied < size) {
				final long blockSize = 8160 * 1024;
				copied += inputChannel.transferTo(copied, blockSize, outputChannel);
			}
		} catch (IOException ex) {
            DebugSet.e("TAG","copy Exception "+ex.getMessage());
            throw ex;
		} finally {
			if (inputChannel != null) {
				inputChannel.close();
			}
			if (outputChannel != null) {
				outputChannel.close();
			}
		}
	}
	
	/**
	 * Deletes children depth-first before the directory itself, because File.delete fails on a
	 * non-empty directory; a missing directory is ignored and delete failures are not reported.
	 */
	public static void deleteDir(File dir) {
		File dirChildFiles[];
		if (!dir.exists()) {
			return;
		}
		dirChildFiles = dir.listFiles();
		if (dirChildFiles != null) {
			for (int ii = 0; ii < dirChildFiles.length; ii++) {
				if (dirChildFiles[ii].isDirectory()) {
					deleteDir(dirChildFiles[ii]);
				} else {
					dirChildFiles[ii].delete();
				}
			}
		}
		dir.delete();
	}

	/**
	 * Name of the most recent file entry written by unZipFile; it keeps that value after the call
	 * returns.
	 */
	public static String mUnzipFile = "";
	/**
	 * Returns null on success, "invalid file" when the input is not a regular file, or the
	 * ZipException or IOException message. The target folder is created when absent; parent
	 * folders are made before each write, directory entries are made with mkdirs and file entries
	 * are copied with 8 KB buffers.
	 */
	@SuppressWarnings("resource")
	public static String unZipFile(String szInputFileFullPath,
										String szTargetDirPath) {
		File file = new File(szInputFileFullPath);
		if (!file.isFile()) {
			return "invalid file";
		}

		File destDir = new File(szTargetDirPath);
		if (!destDir.exists() || !destDir.isDirectory()) {
			destDir.mkdirs();
		}

		try {
			ZipFile zipFile = new ZipFile(file);
			String destDirPath = destDir.getCanonicalPath();
			Enumeration<?> en = zipFile.entries();
			BufferedInputStream bis = null;
			BufferedOutputStream bos = null;
			while (en.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) en.nextElement();
				InputStream is = zipFile.getInputStream(entry);
				bis = new BufferedInputStream(is, 8 * 1024);
				int size;
				final int BUFFER = 8 * 1024;
				byte[] buffer = new byte[BUFFER];

				String szName = entry.getName();
				File newFile = new File(destDir, szName);
				// Each entry is resolved to a canonical path and skipped unless it equals the
				// target or lies under it, so names such as "../x" cannot write outside the
				// folder.
				String newFilePath = newFile.getCanonicalPath();
				if (!newFilePath.equals(destDirPath)
						&& !newFilePath.startsWith(destDirPath + File.separator)) {
					bis.close();
					continue;
				}
				if(!newFile.getParentFile().exists()) {
					newFile.getParentFile().mkdirs();
				}

				if (!entry.isDirectory()) {
					FileOutputStream fos = new FileOutputStream(newFile);
					bos = new BufferedOutputStream(fos, BUFFER);
					
					while ((size = bis.read(buffer, 0, BUFFER)) != -1) {
						bos.write(buffer, 0, size);
					}
					mUnzipFile = szName;
					bos.close();
					bis.close();
				} else {
					newFile.mkdirs();
				}
			}

			if (bos != null) {
				bos.close();
			}

			if (bis != null) {
				bis.close();
			}

		} catch (ZipException ze) {
			ze.printStackTrace();
			return ze.getMessage();
		} catch (IOException io) {
			io.printStackTrace();
			return io.getMessage();
		}
		return null;
	}

	/**
	 * True only for a non-null string with at least one non-whitespace character, so "  " gives
	 * false.
	 */
	public static boolean isNotNullNotEmpty(String string) {
		 return string != null && !TextUtils.isEmpty(string) && !TextUtils.isEmpty(string.trim());
	}
	
	/**
	 * Global.POPUP_TYPE_YES opens PopupYes and any other mode opens PopupYesNo; the "no" label is
	 * added only for Global.POPUP_TYPE_YES_NO. The result reaches the activity's onActivityResult
	 * under requestCode.
	 */
	public static void showPopup(Activity aty, int requestCode, String title, String message, String yesStr, String noStr, int mode) {
		Intent intent;
		if(mode == Global.POPUP_TYPE_YES)
			intent= new Intent(aty.getBaseContext(), PopupYes.class);
		else
			intent= new Intent(aty.getBaseContext(), PopupYesNo.class);

		intent.putExtra("title", title);
		intent.putExtra("message", message);
		intent.putExtra("yes", yesStr);
		if(mode == Global.POPUP_TYPE_YES_NO)
			intent.putExtra("no", noStr);
		aty.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Returns two hidden 54px images, a wrong mark and a correct mark, with ids "markNo" or
	 * "markOk" followed by str then flag, so each pair can be found separately in the page; both
	 * start with display:none, shifted 15px up and left.
	 */
	public static String checkAnswer(String str, String flag) {
		String res = "";
		res += "<img id='markNo" + str + flag + "' style='position: absolute;  display: none; top:-15px; left:-15px; width: 54px; height: 54px;' src='file:///android_asset/img/ico_marking_no.png'/>";
		res += "<img id='markOk" + str + flag + "' style='position: absolute;  display: none; top:-15px; left:-15px; width: 54px; height: 54px;' src='file:///android_asset/img/ico_marking_ok.png'/>";
		return res;
	}
	
	/**
	 * Builds a hidden check image and a hidden correct image whose ids join qOrder, qOldOrder and
	 * qGroup. type is tested before tagName, so "Img" and "OX" win whatever tagName is. "Img" puts
	 * the check at qGroupCount + 5 px and the mark at qGroupCount - 2 px; "OX" uses fixed offsets
	 * with 70px images; tagName "0" follows the Img offsets but clamps the check to 3px when
	 * qGroupCount is 0 or less; anything else uses fixed negative offsets.
	 */
	public static String correctCheck(String qOrder, String qOldOrder, String qGroup, String type, String tagName, 
			int qGroupCount) {
		String img = "";
		String left, top;
		String wandh = "40px";
		
		if(type.equals("Img")) {
			// The int addition runs before the string join, so qGroupCount 30 gives "35px", not
			// "305px"; the correct mark then sits at 28px.
			left = qGroupCount + 5 + "px";
			top = "-23px";
			int width = qGroupCount + -2;
			img += "<img id='check" + qOrder + qOldOrder + qGroup + "' class='check" + qOrder + qOldOrder + "' "
					+ "style='position: absolute;  display:none; left: " +  left +"; top: " + top + ";width: " + wandh + ";'"
					+ " src='file:///android_asset/img/ico_check.png'/>";
			img += "<img id='correct" + qOrder + qOldOrder + qGroup + "'  "
					+ "style='position: absolute; display:none; left: " + width + "px; top: -2px; width: "+ wandh + "; height: "+ wandh + ";' "
					+ "src='file:///android_asset/img/ico_correct.png'/>";
		} else if(type.equals("OX")) {
			left = "10px";
			top = "-30px";
			wandh =  "70px"; 
			img += "<img id='check" + qOrder + qOldOrder + qGroup + "' class='check" + qOrder + qOldOrder + "' "
					+ "style='position: absolute;  display:none; left: " +  left +"; top: " + top + ";width: " + wandh + ";'"
					+ " src='file:///android_asset/img/ico_check.png'/>";
			img += "<img id='correct" + qOrder + qOldOrder + qGroup + "'  "
					+ "style='position: absolute; display:none; left: -4px; top: -2px; width: "+ wandh + "; height: "+ wandh + ";' "
					+ "src='file:///android_asset/img/ico_correct.png'/>";
		} else if(tagName.equals("0")) {
			left = qGroupCount + 5 + "px";
			if (qGroupCount<=0) {
				left = "3px";
			}
			int width = qGroupCount + -2;
			String leftWidth = width+"px";
			top = "-15px";
			img += "<img id='check" + qOrder + qOldOrder + qGroup + "' class='check" + qOrder + qOldOrder + "' "
						+ "style='position: absolute;  display:none; left: " +  left +"; top: " + top + ";width: " + wandh + ";'"
						+ " src='file:///android_asset/img/ico_check.png'/>";
			img += "<img id='correct" + qOrder + qOldOrder + qGroup + "'  "
					+ "style='position: absolute; display:none; left: "+leftWidth+"; top: -2px; width: "+ wandh + "; height: "+ wandh + ";' "
					+ "src='file:///android_asset/img/ico_correct.png'/>";
		} else {
			left = "-45px";
			top = "-23px";
			int width = -52;
			img += "<img id='check" + qOrder + qOldOrder + qGroup + "' class='check" + qOrder + qOldOrder + "' "
					+ "style='position: absolute;  display:none; left: " +  left +"; top: " + top + ";width: " + wandh + ";'"
					+ " src='file:///android_asset/img/ico_check.png'/>";
			img += "<img id='correct" + qOrder + qOldOrder + qGroup + "'  "
					+ "style='position: absolute; display:none; left: " + width + "px; top: -2px; width: "+ wandh + "; height: "+ wandh + ";' "
					+ "src='file:///android_asset/img/ico_correct.png'/>";
		}
	
		return img;
	}
	
	/**
	 * Checks only the Wi-Fi network and counts CONNECTING as online; other networks are ignored,
	 * and any exception, such as absent Wi-Fi info, gives false.
	 */
	public static boolean isOnline(Context context){
		try{
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo nf = cm.getNetworkInfo( ConnectivityManager.TYPE_WIFI );
			NetworkInfo.State state = nf.getState();
			if( state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING )
				   return true;
			else
				return false; 
			}catch(Exception e){
				return false;
			}
	}
	
	/**
	 * No adapter gives false; otherwise both isEnabled and STATE_ON are required.
	 */
	public static boolean isEnabledBluetooth(){
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		boolean bEnabled = adapter != null && adapter.isEnabled();
		if( bEnabled && (adapter.getState() == BluetoothAdapter.STATE_ON) )
			return true;
		else
			return false; 
	}
	
	/**
	 * Returns the display's densityDpi, such as 160 or 320, read from the activity's default
	 * display.
	 */
	public static int getDeviceDip(Activity activity){
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		return dm.densityDpi;
	}
	
	/**
	 * Divides by the density scale densityDpi / 160 and truncates: 100 px at 320 dpi gives 100 /
	 * 2.0 = 50.
	 */
	public static int PixelToDp(Context context, int PixelValue) {
		int Density = context.getResources().getDisplayMetrics().densityDpi;
		float DpValue = PixelValue / (Density / 160F);
		return (int) DpValue;
	}
	
	/**
	 * applyDimension multiplies by the display density and the cast truncates: 10 dp at density
	 * 1.5 gives 15.
	 */
	public static int DpToPixel(Context context, int DpValue) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DpValue, context.getResources().getDisplayMetrics());
	}
	
	/**
	 * Values returned by getDevice.
	 */
	public static final int PHONE = 1;
	public static final int TABLET = 2;

	/**
	 * Integer division truncates inches before the comparison, so TABLET needs a shorter side of
	 * at least 3 whole inches: 1080 px at 480 dpi gives 2, a PHONE; 1600 px at 320 dpi gives 5, a
	 * TABLET.
	 */
	public static int getDevice(Context context){
		int finalInch;
		int dpi;
		int device = Utility.PHONE;
		
		dpi = context.getResources().getDisplayMetrics().densityDpi;
		// shorter screen side in whole inches
		finalInch = Math.min(context.getResources().getDisplayMetrics().widthPixels,
				context.getResources().getDisplayMetrics().heightPixels) / dpi;
		
		if(finalInch > 2.0){
			device = Utility.TABLET;
		}else{
			device = Utility.PHONE;
		}
		
		return device;
	}
	
	
	/**
	 * Returns this package's versionName, or null when the package manager cannot find the
	 * package.
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().
				getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
	
	// 버전을 점으로 나눈 자리마다 숫자로 비교한다 (1.10.0 > 1.9.0). a가 새 버전이면 양수
	public static int compareVersion(String a, String b) {
		// Missing trailing parts count as 0, so "1.2" equals "1.2.0"; a non-numeric part throws
		// NumberFormatException.
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) return d;
		}
		return 0;
	}
	
	/**
	 * Shorthand that keeps an existing destination file instead of downloading again.
	 */
	public static String doDownload(String szUrl, String dstFileNameInit) throws UnknownHostException, SocketTimeoutException, IOException{

		return doDownload( szUrl, dstFileNameInit, false );
	}

	/**
	 * Saves the URL's last path segment into folder dstFileNameInit and returns the local path.
	 * The name is percent-decoded; names not one character long lose their spaces, and a
	 * one-letter upper-case name gets the "_cap_" prefix with the undecoded name. If the file
	 * exists and withoutCheck is false, the path returns with no network access; otherwise the
	 * body streams with 10 s connect and 30 s read timeouts and recheckBitmap runs on the result.
	 */
	public static String doDownload(String szUrl, String dstFileNameInit, boolean withoutCheck) throws UnknownHostException, SocketTimeoutException, IOException{

		URL url = new URL(szUrl);

		Log.i("download url",""+url.toString());
		String filename = new File(szUrl).getName();
		
		// Example: a URL ending "My%20Pic.png" gives the local name "My Pic.png", which the space
		// removal below turns into "MyPic.png".
		String tempStr = dstFileNameInit+"/"+new File(Uri.decode(filename)).getName();
		String orignialFileName = Utility.getOnlyFilename(filename);

        if(orignialFileName.length()==1){

            if( orignialFileName.matches("[a-zA-Z]") ){
                if( Character.isUpperCase( orignialFileName.charAt(0) ) ){
                    // single upper-case letter names get a prefix so they don't clash with lower-case ones
                    tempStr = dstFileNameInit+"/_cap_"+filename;
                    Log.i("download url","dstName : "+tempStr);
                }else if( Character.isLowerCase( orignialFileName.charAt(0) ) ){

                }
            }
        }else{
            if(tempStr.indexOf(" ")!=-1){
                tempStr = tempStr.replace(" ","");
                filename = filename.replaceAll(" ","");
            }
        }

		String dstFileNameFull = tempStr;
				
		File myFilesDir = new File(dstFileNameInit+"/");
		if(!myFilesDir.exists())
			myFilesDir.mkdirs();
		
		File dstFileFull = new File(dstFileNameFull);
		if(dstFileFull.exists()&&withoutCheck==false) {
			return dstFileNameFull;
		}
		
		// The destination is opened, and so emptied, before connecting; the output stream is
		// closed in finally on every path.
		OutputStream out = new BufferedOutputStream(new FileOutputStream(dstFileFull));
		try {
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout( 10000 );
			con.setReadTimeout( 30000 );

			BufferedInputStream in = new BufferedInputStream(con.getInputStream(), IO_BUFFER_SIZE);

			int read;
			byte[] buf = new byte[IO_BUFFER_SIZE];
			while (true) {
				read = in.read(buf);
				if (read == -1) {
				break;
				} 
				out.write(buf, 0, read);
			}

			in.close();
		} catch (IOException e) {
			// 받다 실패한 파일은 지운다: 남겨 두면 다음 호출이 있는 파일로 보고 그대로 돌려준다.
			dstFileFull.delete();
			throw e;
		} finally {
			out.close();
		}

		recheckBitmap(dstFileNameFull);
		
		return dstFileNameFull;
	}
	
	
	/**
	 * Loads the file with MagickImage, applies transformRgbImage(12) and converts it to an Android
	 * Bitmap; any failure is printed and gives null.
	 */
	public static Bitmap getCMYKImageFromPath(String path){
		Bitmap bitmap = null;
		try {
			ImageInfo iinfo = new ImageInfo(path);
			MagickImage mimg = new MagickImage(iinfo);
			mimg.transformRgbImage( 12 );
			bitmap = MagickBitmap.ToBitmap(mimg);
		}catch(Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	// re-encodes CMYK images as RGB JPEG so they can be displayed
	public static void recheckBitmap(String dstFileNameFull) {
		// Names ending in "mp3" or "apk" are skipped. Other files are opened with MagickImage, and
		// only a colorspace value of 12 triggers conversion, after which the file is deleted and
		// rewritten under the same name as JPEG at quality 100. Exceptions, such as from a file
		// the image library cannot read, are printed and not thrown.
		try {
			FileOutputStream fos;
			
			if (dstFileNameFull.endsWith("mp3") == false && dstFileNameFull.endsWith("apk") == false) {

				ImageInfo iinfo = new ImageInfo(dstFileNameFull);
				MagickImage mimg = new MagickImage(iinfo);
				int colorspace = mimg.getColorspace();

				if (colorspace == 12) {
					Bitmap bitmap = getCMYKImageFromPath(dstFileNameFull);
					File file = null;
					file = new File(dstFileNameFull);
					
					if(file.exists())
						file.delete();
					fos = new FileOutputStream(file);

					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the text after the last "/", or the whole string when there is none; null becomes
	 * "". "a/b/c.txt" gives "c.txt". Only "/" counts as a separator.
	 */
	public static String getFilename(String path) {
		
		if(path==null)
			path="";
		
		int fileSeperatorIdx = -1;
		
		fileSeperatorIdx = path.lastIndexOf("/");
				
		if(fileSeperatorIdx != -1)
			path = path.substring(fileSeperatorIdx + 1, path.length());
		
		return path;
	}
	
	/**
	 * Cuts getFilename's result at its last dot: "a/b/c.tar.gz" gives "c.tar", and a name with no
	 * dot comes back whole.
	 */
	public static String getOnlyFilename(String path) {
		String onlyFileName = "";
		
		if(path==null)
			return "";
		
		onlyFileName = getFilename(path);
		
		int extensionSeperatorIdx = -1;
		
		extensionSeperatorIdx = onlyFileName.lastIndexOf(".");
		
		if(extensionSeperatorIdx != -1)
			onlyFileName = onlyFileName.substring(0, extensionSeperatorIdx);
		
		return onlyFileName;
	}
	
	/**
	 * Returns the suffix from the last dot, dot included and lower-cased: "a/B.PNG" gives ".png";
	 * no dot gives "".
	 */
	public static String getFileExt(String path) {
		String onlyFileExt = "";
		
		if(path == null)
			return "";
		
		int extensionSeperatorIdx = -1;
		
		extensionSeperatorIdx = path.lastIndexOf(".");
		
		if(extensionSeperatorIdx != -1)
			onlyFileExt = path.substring(extensionSeperatorIdx, path.length()).toLowerCase();
		
		return onlyFileExt;
	}
	/**
	 * Turns the string back into bytes as ISO-8859-1, one byte per char, and decodes them as
	 * strict UTF-8; a decoder from newDecoder reports malformed input as CharacterCodingException,
	 * and then the same bytes are decoded as EUC-KR. Null gives null.
	 */
	public static String LocalString(String value){
		
		 if (value == null)
		 {
		  return null;
		 }
		 try {
				byte[] tmp = value.getBytes("8859_1");
				CharsetDecoder decoder = Charset.forName("UTF-8").newDecoder();
				try
				{
					 return decoder.decode(ByteBuffer.wrap(tmp)).toString();
				}
				catch (CharacterCodingException e)
				{
					return new String(tmp, "EUC-KR");
				}
		 } catch (UnsupportedEncodingException e) {
				e.printStackTrace();
		}

		return null;
		}  
	
	/**
	 * Formats the char's 16-bit code as four upper-case hex digits, highest nibble first: 'A' (65)
	 * gives "0041".
	 */
	private static String toHex(char chr)
	{
		char[] digit = {
				'0', '1', '2', '3', '4', '5', '6', '7',
				'8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
		int code = (int)chr & 0xFFFF;

		return (String.valueOf(digit[(code>>>12)&0xF])+
				String.valueOf(digit[(code>>> 8)&0xF])+
				String.valueOf(digit[(code>>> 4)&0xF])+
				String.valueOf(digit[(code    )&0xF]));
	}
	
	/**
	 * True as soon as any character's code lies in the inclusive range 44032 to 55203; an empty
	 * string gives false.
	 */
	public static boolean isEucKr(String str) {
		for (int i = 0, len = str.length(); i<len; i++) {
			int code = (int) str.charAt(i) & 0xFFFF;
				if (code >= 44032 && code <= 55203) 
			return true;
		   }
		      
		  return false;
		}
	
	
	
	/**
	 * True when every character's high byte is zero, that is, each code is below 256; an empty
	 * string gives true.
	 */
	public static boolean isISO8859(String str) {
		for (int i = 0, len = str.length(); i<len; i++) {
			int code = (int) str.charAt(i) & 0xFFFF;
			if ((code & 0xFF00) != 0) return false;
		 }
		      
		  return true;
	}
	
	/**
	 * Current time as whole seconds since the Unix epoch, in decimal text.
	 */
	public static String getDamn( ) {
		return Long.valueOf(System.currentTimeMillis() / 1000).toString();
	}
	
	/**
	 * Advances the parser one event; if it is TEXT, returns that text and advances once more,
	 * normally onto the end tag. Otherwise returns "" with the parser already one event further
	 * on; parser errors are printed and also give "".
	 */
	public static String getTagText(XmlPullParser aXPP) {
		String text = "";

		try {
			if (aXPP.next() == XmlPullParser.TEXT) {
				text = aXPP.getText();
				aXPP.next();
			}
		} catch (XmlPullParserException xppe) {
			xppe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		return text;
	}
	
	/**
	 * Splits into one-character strings, one per char: "14" gives {"1","4"}. A supplementary
	 * character splits into its two surrogate halves.
	 */
	public static String[] explode(String string)
	{
		String[] strArray = new String[string.length()];	
			
		for( int i = 0; i < string.length(); i++ )
			strArray[i] = String.valueOf( string.charAt( i ) );
		
		return  strArray;
	}
	
	/**
	 * Left-pads with zeros up to length; longer input is unchanged: ("7", 3) gives "007", ("1234",
	 * 3) gives "1234".
	 */
	public static String zeroAdd(String str, int length) {
		int strLength = str.length();
		String zero = "";
		for( int i = 0; i < length - strLength; i++ )
			zero += "0";
		
		return zero + str;
	}
	
	/**
	 * Parses as int, adds value and prints again, so leading zeros are dropped: ("09", 1) gives
	 * "10". Non-integer text throws NumberFormatException.
	 */
	public static String strAdd(String str, int value) {
		return Integer.toString(Integer.parseInt(str) + value);
	}
	
	/**
	 * "number" for anything Double.parseDouble accepts, which includes " 3.5 ", "1e3" and "NaN";
	 * "text" otherwise.
	 */
	public static String checkAnswerType(String answer) {
		if(isStringDouble(answer))
			return "number";
		else
			return "text";
	}
	
	/**
	 * A null argument throws NullPointerException instead of returning false, since only
	 * NumberFormatException is caught.
	 */
	public static boolean isStringDouble(String str) {
		try {
			Double.parseDouble(str);
			return true;
		} catch(NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Debounce: the first call sets mIsProcess and returns false, meaning go ahead; calls in the
	 * next 500 ms return true, meaning skip. A new thread clears the flag after the delay.
	 */
	public static boolean singleProcessChecker() {
		if( mIsProcess )
			return true;
		
		mIsProcess = true;
		Thread thread = new Thread() {
			public void run() {
				SystemClock.sleep(500);
				mIsProcess = false;
			}
		}; 
		thread.start();
		
		return false;
	}
	
	/**
	 * Same as the no-argument form with a delay of interval milliseconds; the flag is shared, so a
	 * 2000 ms lock taken here also blocks the 500 ms form.
	 */
	public static boolean singleProcessChecker(final int interval) {
		if( mIsProcess )
			return true;
		
		mIsProcess = true;
		Thread thread = new Thread() {
			public void run() {
				SystemClock.sleep(interval);
				mIsProcess = false;
			}
		}; 
		thread.start();
		
		return false;
	}
	
	/**
	 * Replaces each escape made of a backslash, the letter u and four hex digits with the matching
	 * char and keeps other text: "a", an escape with digits 0041, then "b" gives "aAb". Fewer than
	 * four valid hex digits after an escape make substring or parseInt throw.
	 */
	public static String unicodeDecode(String unicode) {
		int startIndex = 0;
		int endIndex = 0;
		StringBuffer strBuf = new StringBuffer();  
			  
		while( true) {
			startIndex = unicode.indexOf("\\u");
			if(startIndex>-1) {
				strBuf.append(unicode.substring(0,  startIndex ));
				strBuf.append( String.valueOf( (char)Integer.parseInt( unicode.substring( startIndex+2, startIndex+6 ), 16) ) );  
				unicode = unicode.substring( startIndex+6 );  
			} else {  
			    
                strBuf.append(unicode);  
			    break;  
			}  
		}  
			  
		return strBuf.toString();
	}  
	
	/**
	 * Names the file by plain concatenation, so path must end with a separator: "/x/" gives
	 * "/x/.nomedia". A new file gets one zero byte; an existing one is left alone. Android's media
	 * scanner skips folders holding this file.
	 */
	public static void makeNomedia(String path) {
		File NOMEDIA_FILE = new File(path + ".nomedia");
		FileOutputStream out = null;
		try{
			if ( !NOMEDIA_FILE.exists() ) {
				NOMEDIA_FILE.createNewFile();

				out = new FileOutputStream(NOMEDIA_FILE);
				out.write(0);
			}
		} catch(IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Today's local date as year-month-day with month and day padded to two digits; Calendar
	 * months start at 0, hence the + 1.
	 */
	public static String getCurrentDate(){
		Calendar calendar = Calendar.getInstance();
        String result = String.format("%d-%02d-%02d", calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DATE));
        return result;
    }

	/**
	 * Empty prev_date counts as differing. Otherwise both dates parse as yyyy-MM-dd, the
	 * millisecond gap is divided by one day with truncation, and the result is diffdays >= cVal: a
	 * date three days back gives true for cVal 3 and false for 4. If parsing fails diffdays stays
	 * 0, so the answer is whether 0 >= cVal.
	 */
	public static boolean isDiffOfDate(String prev_date, int cVal){
		if ("".equals(prev_date)){
			return true;
		}
		
		boolean result = true;
		String currentDate = getCurrentDate();

        Date d1 = null;
        Date d2 = null;
        long diff = 0;
        long diffdays = 0;
        try {
            SimpleDateFormat dformat = new SimpleDateFormat("yyyy-MM-dd");
            d1 = dformat.parse(prev_date);
            d2 = dformat.parse(currentDate);
            diff = d2.getTime() - d1.getTime();
            diffdays = diff / ((24 * 60 * 60 * 1000));
        } catch (ParseException e) {
            e.printStackTrace();
        }

		if(diffdays >= cVal){
			result = true;
		} else{
			result = false;
		}

		return result;
	}
	
	/**
	 * Same format as getCurrentDate, for the given calendar.
	 */
	public static String getCurrentYYYYMMDD2(Calendar calendar){
		String result = String.format("%d-%02d-%02d", calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DATE));
		return result;
	}
	
	/**
	 * Null context gives false; otherwise true when CommonUtil.isYSDevice() reports true or
	 * isExistAgencyInfo finds an agency number.
	 */
	public static boolean isDedicatedDevice(Context context)
	{
		if (context == null)
			return false;

		if (CommonUtil.isYSDevice())
			return true;

		if(isExistAgencyInfo(context))
			return true;
			
		return false;
	}
	
	/**
	 * True only when the stored agency number parses as an integer above 0; a null, empty or
	 * non-numeric value throws inside the try and gives false.
	 */
	public static boolean isExistAgencyInfo(Context context){
		UserInfoContact.UserInfo uInfo = UserInfoContact.getUserInfo(context);
		boolean bRet = false;
		
		try{
			if( Integer.valueOf(uInfo.getAgency_no()) > 0 )
				if( uInfo.getAgency_no() != null && !uInfo.getAgency_no().isEmpty() ){
					bRet = true;
				}	
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return bRet;
	}
	
	/**
	 * Builds the question-number label for the current group. With several questions it runs from
	 * the first qOrder to the last qOrder plus that question's groupCount - 1: orders 3 and 4 with
	 * a last groupCount of 2 give "3~5". One question with qOrder 7 and groupCount 3 gives "7~9";
	 * groupCount 1 returns the raw qOrder text. Expects at least one question and numeric fields.
	 */
	public static String getOrderText(Paper paper){
		String ret = "";
		
		if ( paper.getCurrentQGroup().getQuestionCount() > 1 ) {
			int orderStart = Integer.parseInt( paper.getCurrentQGroup().getQuestion(0).getQOrder());
			int orderEnd = Integer.parseInt( paper.getCurrentQGroup().getQuestion( paper.getCurrentQGroup().getQuestionCount() - 1).getQOrder());
			
			int groupCount = Integer.parseInt( paper.getCurrentQGroup().getQuestion(paper.getCurrentQGroup().getQuestionCount() - 1).getGroupCount());
			orderEnd = orderEnd+(groupCount-1);
			
			ret = orderStart+"~"+orderEnd;
		} else {
			int groupCount = Integer.parseInt( paper.getCurrentQGroup().getQuestion(0).getGroupCount());
			int orderStart = Integer.parseInt( paper.getCurrentQGroup().getQuestion(0).getQOrder());
			int orderEnd = orderStart;
			if ( groupCount > 1 ) {
				orderEnd = orderStart+(groupCount-1);
				ret = orderStart+"~"+orderEnd;
			} else {
				ret = paper.getCurrentQGroup().getQuestion(0).getQOrder();
			}
		}
		
		return ret;
	}
	
	/**
	 * True exactly when getOrderText would return a range: several questions, or one question
	 * whose groupCount exceeds 1.
	 */
	public static boolean getOrderTextForWrong(Paper paper){
		if ( paper.getCurrentQGroup().getQuestionCount() > 1 ) {
			return true;
		} else {
			int groupCount = Integer.parseInt( paper.getCurrentQGroup().getQuestion(0).getGroupCount());
			if ( groupCount > 1 ) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * Treats each character of ruleCodeArr as one rule code and accepts if any rule matches,
	 * comparing trimmed answers: "14" accepts an exact match under rule 1 or a lower-case or
	 * capitalized form under rule 4. An empty rule string gives false.
	 */
	public static boolean answerRuleChk(String ruleCodeArr, String answer, String userAnswer){
		boolean isReturn = false;
		
		for ( String ruleCode : explode(ruleCodeArr)) {
			isReturn = isReturn || chkAnsRule( ruleCode , answer.trim(), userAnswer.trim());
		}
		
		return isReturn;
	}
	
	/**
	 * userAnswer is compared as given against forms of answer: rule 1 needs an exact match; 2, 3
	 * and 5 accept answer upper-cased; 2, 3 and 4 lower-cased; 2, 4 and 5 with only the first
	 * letter raised. Answer "apple" and userAnswer "Apple" pass under 2, 4 or 5 but not 1 or 3.
	 * Other codes give false.
	 */
	public static boolean chkAnsRule( String ruleCode, String answer, String userAnswer) {
		if ( "1".equals(ruleCode) ) {
			if ( answer.equals(userAnswer) ) {
				return true;
			}
		} else if ( ( "2".equals(ruleCode) || "3".equals(ruleCode) || "5".equals(ruleCode) )
				&& answer.toUpperCase().equals(userAnswer) ) {
			return true;
		} else if ( ( "2".equals(ruleCode) || "3".equals(ruleCode) || "4".equals(ruleCode) )
				&& answer.toLowerCase().equals( userAnswer ) ) {
			return true;
		} else if ( ( "2".equals(ruleCode) || "4".equals(ruleCode) || "5".equals(ruleCode) )
				&& Utility.firstToUpperCase(answer).equals( userAnswer ) ) {
			return true;
		}
		return false;
	}
	
	/**
	 * Accepts the all-upper, all-lower or first-letter-raised form of answer; an identical
	 * userAnswer passes only when it equals one of those forms, so answer "aBc" against "aBc"
	 * gives false.
	 */
	public static boolean chkAnsRule2( String answer, String userAnswer) {
		if ( answer.toUpperCase().equals(userAnswer) ) {
			return true;
		}
		if ( answer.toLowerCase().equals( userAnswer ) ) {
			return true;
			}
		if ( Utility.firstToUpperCase(answer).equals( userAnswer ) ) {
			return true;
			}
		return false;
	}
	
	/**
	 * Raises only the first char and keeps the rest: "apple" gives "Apple", "aPPLE" gives "APPLE".
	 * An empty string throws StringIndexOutOfBoundsException.
	 */
	public static String firstToUpperCase( String str ) {
		 return (str.substring(0,1).toUpperCase()).concat(str.substring(1));
	}
	
	/**
	 * Requests the soft keyboard for the WebView twice, first with SHOW_IMPLICIT and then with no
	 * flags; any exception is ignored.
	 */
	public static void showKeyboard(Context context, WebView webView){
		try{
			InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(webView, InputMethodManager.SHOW_IMPLICIT);
			inputManager.showSoftInput(webView,0);
		}catch(Exception e){

		}
	}
	
	/**
	 * Hides the keyboard using the WebView's window token; failures are ignored.
	 */
	public static void hideKeyboard(Context context, WebView webView){
		try{
			InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(webView.getWindowToken(), 0);
		}catch(Exception e){

		}
	}
	
	// briefly turns Wi-Fi on when needed so the MAC address can be read, then restores its state
	public static String getMacAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		String macAddress = wifiManager.getConnectionInfo().getMacAddress();
		// Only when no address is reported: up to 15 reads 200 ms apart, about 3 seconds in all,
		// then Wi-Fi is set back to its earlier state. The result may still be null or empty.
		if(macAddress == null || macAddress.length() == 0) {
			boolean wifiEnabled = wifiManager.isWifiEnabled();
			wifiManager.setWifiEnabled(true);
			for(int i = 0; i < 15; i++) {
				macAddress = wifiManager.getConnectionInfo().getMacAddress();
				if(macAddress != null && macAddress.length() > 0)
					break;
				try {
					Thread.sleep(200);
				} catch(InterruptedException e) {
				}
			}
			wifiManager.setWifiEnabled(wifiEnabled);
			return macAddress;
		}
		return macAddress;
	}
	
	/**
	 * True when the active network is a connected or connecting Ethernet link or, failing that,
	 * when the Ethernet network info itself is connected or connecting. No active network at all
	 * gives false, as does any exception.
	 */
	public static boolean isEthernet(Context context) {
		boolean bRet = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeInfo = cm.getActiveNetworkInfo();
			if(activeInfo != null) {
				if(!activeInfo.isConnectedOrConnecting() || activeInfo.getType() != ConnectivityManager.TYPE_ETHERNET) {
					NetworkInfo nf = cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
					if(nf == null || nf.getType() != ConnectivityManager.TYPE_ETHERNET || !nf.isConnectedOrConnecting())
						return bRet;
				}
				bRet = true;
			}
			return bRet;
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Reads the eth0 address file under sysfs, upper-cases it and keeps the first 17 characters,
	 * the length of six hex pairs joined by colons, which also drops the trailing newline; a read
	 * failure gives null.
	 */
	public static String getMacAddress() {
		try {
			return loadFileAsString("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
		} catch(IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Reads the whole file with the default charset in 1024-char chunks and returns it unchanged,
	 * line breaks included.
	 */
	public static String loadFileAsString(String filePath) throws IOException {
		StringBuffer fileData = new StringBuffer(1000);
		BufferedReader reader = new BufferedReader(new FileReader(filePath));
		char[] buf = new char[1024];
		int numRead;
		while((numRead = reader.read(buf)) != -1) {
			fileData.append(String.valueOf(buf, 0, numRead));
		}
		reader.close();
		return fileData.toString();
	}
	
	/**
	 * Does nothing while Global.isLoginPopup is set. Otherwise it picks the hybrid login popup
	 * class when the hybrid flag in Global is set and the device is dedicated, else LoginPopup,
	 * and starts it for a result under Global.POPUP_TYPE_LOGIN; SINGLE_TOP with CLEAR_TOP reuses
	 * an instance already on top instead of stacking another.
	 */
	public static void loginPopup(Activity aty) {
		if(!Global.isLoginPopup) {
			Log.d(TAG, "Global.mAgencyNo: " + Global.mAgencyNo);
			Intent intent;
			if(Global.isWooyongHybrid && isDedicatedDevice(aty))
				intent = new Intent(aty.getBaseContext(), WYHybridLoginPopup.class);
			else
				intent = new Intent(aty.getBaseContext(), LoginPopup.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			aty.startActivityForResult(intent, Global.POPUP_TYPE_LOGIN);
		}
	}
	
	/**
	 * Packs a three-part version into one int as major * 10000 + minor * 100 + patch: "1.2.3"
	 * gives 10203. Any other number of parts gives -1, and a non-numeric part throws
	 * NumberFormatException.
	 */
	public static int getVersionValue(String verStr){
		int ret = -1;
		String[] verIntArr = verStr.split("[.]");

		if(verIntArr.length!=3){
			return ret;
		}
		
		ret = Integer.valueOf(verIntArr[0])*10000 + Integer.valueOf(verIntArr[1])*100 + Integer.valueOf(verIntArr[2]);
		return ret;
	}
	
	/**
	 * True for the seven review-style qtype values listed; a null qtype throws
	 * NullPointerException.
	 */
	public static boolean isReview(String qtype) {
		if(		   qtype.equals("unit_review")  || qtype.equals("kwon_review")
				|| qtype.equals("series_review") || qtype.equals("semester_review")
				|| qtype.equals("testing_finish")|| qtype.equals("writing_review")
				|| qtype.equals("speaking_review") ) {
			return true;
		}
		return false;
	}
	
	/**
	 * True only for "testing"; "testing_finish" counts as a review instead.
	 */
	public static boolean isTest(String qtype) {
		if(qtype.equals("testing"))
			return true;
		else
			return false;
	}
	
	/**
	 * Parses xml_doc and stops at the first REQUEST_STATUS element: text "0" or "2" shows a short
	 * toast and gives -1, any other text, empty included, gives 0. A document without that element
	 * gives -1, and parser errors propagate to the caller.
	 */
	public static int resultChkXml(Context context,String xml_doc) throws Exception{
		XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();  
		xpp.setInput( new StringReader(xml_doc) );  
		  
		int eventType = xpp.getEventType();  
		while (eventType != XmlPullParser.END_DOCUMENT){  
			switch ( eventType ){  
			case XmlPullParser.START_TAG: {
				if ( xpp.getName().equals("REQUEST_STATUS")) {
					String error = Utility.getTagText(xpp);
					if("0".equals(error)||"2".equals(error)) {
						Toast.makeText(context,"결과 값을 가져올 수 없습니다.",Toast.LENGTH_SHORT).show();
						return -1;
					}
					return 0;
				}
				break;
				} 
			default: 
				break;
			}
			eventType = xpp.next();
		}
		return -1;
		}
	
	/**
	 * 8 KB size used by doDownload for both the buffered input and its copy array.
	 */
	private final static int IO_BUFFER_SIZE = 8*1024;
}
