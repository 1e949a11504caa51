/*
 * Keeps the ordered list of study steps plus a cursor, currentBridgeIndex, into it. addBridge
 * moves the cursor to just before the first step whose Study_Status is 0, and getNextBridge then
 * jumps onto that step; getBridgeBy also moves the cursor, while getBridge only reads.
 */
package com.zalravan.fourskillbefly.model;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

public class BridgeInfo implements Serializable {
	private static final long serialVersionUID = -1174708346627468630L;
	
	private String Progress_name = "";
	private int ISBEASON = 1;
	private String tStepNext = "befly_talk";
	/// 현재 문제의 인덱스
	private int currentBridgeIndex = -1;
	private ArrayList<Bridge> bridgeList = new ArrayList<>();

	public BridgeInfo()
	{}

	/**
	 * Each call rescans from the start: with statuses [1,1,0] the cursor becomes 1, if the first
	 * step is 0 it becomes -1, and if none is 0 it is left unchanged. Returns the bridge just
	 * added.
	 */
	public Bridge addBridge(Bridge b){
		bridgeList.add(b);
		int Study_status = 0;
		for( int i = 0; i <bridgeList.size(); i ++ ){
			Study_status = bridgeList.get(i).getStudy_Status();
			if(Study_status == 0){
				currentBridgeIndex = i-1;
				Log.i("로그 "+"(브릿지 index)", ""+i);
				break;
			}
		}
		return getLast();
	}

	private Bridge getLast(){
		Bridge b = null;
		int i = bridgeList.size()-1;
		if( i >= 0 ) b = bridgeList.get(i);

		return b;
	}

	public Bridge getBridge(int i){
		Bridge b = null;
		if( i >= 0 && i < bridgeList.size() ) b = bridgeList.get(i);

		return b;
	}

	public int getBridgeCnt(){
		return bridgeList.size();
	}

	public Bridge getCurrentBridge(){
		if(currentBridgeIndex == -1 && bridgeList.size() > 0)
			currentBridgeIndex = 0;

		// An empty list with the cursor at -1 reaches get(-1), which throws
		// IndexOutOfBoundsException.
		return bridgeList.get(currentBridgeIndex);
	}

	public Bridge getNextBridge(){
		Bridge b = null;
		if(currentBridgeIndex+1 >= bridgeList.size())
		{
			b = null;
		}
		else {
			/// 현재 문제의 다음문제를 가져오는것이 아니라.. 아직 풀지 않은 문제를 가져와야한다..
			for (int i = 0; i < bridgeList.size(); i++) {
				int Study_status = bridgeList.get(i).getStudy_Status();
				if (Study_status == 0) {		///< 아직 풀지 않았으면
					currentBridgeIndex = i;
					break;
				}
			}
			// If no step has status 0 the loop leaves the cursor where it was, so the step at the
			// current index is returned again, or null when that index is -1.
			b = getBridgeBy(currentBridgeIndex);
		}
		return b;
	}

	public boolean getNextBridgeChk(){
		boolean bResult = false;
		if(currentBridgeIndex + 1 < bridgeList.size())
		{
			bResult = true;
		}

		return bResult;
	}

	public Bridge getBridgeBy(int i){
		Bridge b = null;
		if( i >= 0 && i < bridgeList.size() )
		{
			currentBridgeIndex = i;
			b = bridgeList.get(currentBridgeIndex);
		}
		
		return b;
	}
	/**
	 * Same test as getNextBridgeChk, since index < size-1 holds exactly when index+1 < size.
	 */
	public boolean isNextBridge(){
		return this.currentBridgeIndex < this.bridgeList.size()-1;
	}

	public String getProgress_name() {
		return Progress_name;
	}
	public void setProgress_name(String progress_name) {
		Progress_name = progress_name;
	}
	public int getISBEASON() {
		return ISBEASON;
	}
	public void setISBEASON(int iSBEASON) {
		ISBEASON = iSBEASON;
	}
	public String gettStepNext() {
		return tStepNext;
	}
	public void settStepNext(String tStepNext) {
		this.tStepNext = tStepNext;
	}
	public int getCurrentBridgeIndex() {
		return currentBridgeIndex;
	}
	public void setCurrentBridgeIndex(int currentBridgeIndex) {
		this.currentBridgeIndex = currentBridgeIndex;
	}
	
}
