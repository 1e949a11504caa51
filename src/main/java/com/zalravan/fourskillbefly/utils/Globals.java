/*
 * Shared constants for storage and server locations, plus helpers that read the "msg" and "result"
 * fields of a JSON reply.
 */
package com.zalravan.fourskillbefly.utils;

import org.json.JSONObject;

public class Globals {
	public static final String befly_root ="FSBEFLY";
	public static final String VERFIY_BASE_URL ="http://verify.learnapp.example";
	public static final String local_paper_url ="file:///android_asset/test_paper/";
	
	/**
	 * Not final, so it can be reassigned at runtime.
	 */
	public static String base_res_url =  "http://cdn.learnapp.example/Resource/";
	
	
	
    /**
     * Returns "" for a null object, or when getString throws, for example on a missing key, so
     * callers never get null.
     */
    public static String getMessage(JSONObject jParser) {
    	if (null != jParser) {
	    	try {
	    		return jParser.getString("msg");	    		
	    	} catch (Exception e) {
	    		return "";
	    	}
    	} else {
    		return "";
    	}
    }

    public static String getResult(JSONObject jParser) {
    	if (null != jParser) {
	    	try {
	    		return jParser.getString("result");
	    	} catch (Exception e) {
	    		return "";
	    	}
    	} else {
    		return "";
    	}
    }

}
