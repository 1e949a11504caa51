/*
 * Reads and writes the customer ID, the password and a notification marker in the private
 * preferences file named by NAME. getPref returns null for a null context. Getters then return
 * their empty default, while setters hit a NullPointerException on edit(), catch it and return
 * false. Setters write synchronously with commit() and report true whenever no exception was
 * thrown.
 */
package com.zalravan.fourskillbefly.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {

	public static final String KEY_CUSTOMER_ID = "CUSTOMER_ID";
	public static final String KEY_CUSTOMER_PW = "CUSTOMER_PW";
	
	public static final String ShowNoti_MODE = "show_noti";

	private static final String LOG_TAG = "[Preferences]";
	private static final String NAME = "FSB_STUDENT";
	
	/**
	 * Default returned by getIsShowNoti when the key is absent; nothing in this class writes to
	 * it.
	 */
	private static String isShowNoti = "";

	private static final String DEFAULT_CUSTOMER_ID = "";
	private static final String DEFAULT_CUSTOMER_PW = "";

	
	public static SharedPreferences getPref(Context context) {
		SharedPreferences pref = null;
		if (context != null) {
			pref = context.getSharedPreferences(NAME, Activity.MODE_PRIVATE);
		}
		return pref;
	}

	/**
	 * 고객 ID (회원)
	 */
	public static String getCustomerId(Context context) {
		SharedPreferences pref = getPref(context);
		// A null context and a missing key both yield the empty default.
		if (pref == null) {
			return DEFAULT_CUSTOMER_ID;
		}
		return pref.getString(KEY_CUSTOMER_ID, DEFAULT_CUSTOMER_ID);
	}

	public static boolean setCustomerId(Context context, String id) {
		SharedPreferences pref = getPref(context);
		try {
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(KEY_CUSTOMER_ID, id);
			editor.commit();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 고객 비밀번호 (회원)
	 */
	public static String getCustomerPw(Context context) {
		SharedPreferences pref = getPref(context);
		if (pref == null) {
			return DEFAULT_CUSTOMER_PW;
		}
		return pref.getString(KEY_CUSTOMER_PW, DEFAULT_CUSTOMER_PW);
	}

	public static boolean setCustomerPw(Context context, String pw) {
		SharedPreferences pref = getPref(context);
		try {
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(KEY_CUSTOMER_PW, pw);
			editor.commit();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Stores the given string under the show_noti key exactly as passed, with no parsing of the
	 * value.
	 */
	public static boolean setShowNoti(Context context, String date)
	{
		SharedPreferences pref = getPref(context);
		
		try 
		{
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(ShowNoti_MODE, date);
			editor.commit();
			return true;
		}
		
		catch (Exception e) {
			e.printStackTrace();
			
			return false;
		}
	}
	
	public static String getIsShowNoti(Context context){
		SharedPreferences pref = getPref(context);
		if (pref == null) {
			return "";
		}
		// Reads the key written by setShowNoti, returning "" when it is absent.
		return pref.getString(ShowNoti_MODE, isShowNoti);
	}

	
	
	
}
