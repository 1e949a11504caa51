/*
 * Holds the ten integer fields of one study step; BridgeInfo keeps a list of these and reads
 * Study_Status, treating 0 as a step still to do, to pick which one comes next.
 */
package com.zalravan.fourskillbefly.model;

public class Bridge {
	private int Study_Kind 			= 0;
	private int IS_OPTION 			= 0;
	private int SKILL_STATUS 		= 0;
	/// 0: 아직 학습하지 않음
	private int Study_Status 		= 0;
	private int Study_Result_Code = 0;
	private int Question_Cnt 		= 0;	///문항수
	private int Study_Time 			= 0;
	private int Study_Code 			= 0;
	/// 진행 순서
	private int Study_Order		 		= 0;
	private int SKILL_KIND 			= 0;
	
	/**
	 * Sets all ten fields in one call on an existing object; because it has a void return type it
	 * is an ordinary method that new Bridge() does not run, so a new Bridge has every field at 0
	 * until this or the setters are called.
	 */
	public void Bridge(int Study_Kind, int IS_OPTION, int SKILL_STATUS, int Study_Status, int Study_Result_Code, int Question_Cnt, int Study_Time, int Study_Code, int Study_Order, int SKILL_KIND ) {
		this.Study_Kind 			= Study_Kind;
		this.IS_OPTION 			= IS_OPTION;
		this.SKILL_STATUS 		= SKILL_STATUS;
		this.Study_Status 		= Study_Status;
		this.Study_Result_Code 	= Study_Result_Code;
		this.Question_Cnt 		= Question_Cnt;
		this.Study_Time 			= Study_Time;
		this.Study_Code 			= Study_Code;
		this.Study_Order 		= Study_Order;
		this.SKILL_KIND 			= SKILL_KIND;
			
	}
	
	public int getStudy_Kind(){
		return Study_Kind;
	}
	
	public void setStudy_Kind(int value){
		this.Study_Kind = value;
	}
	
	public int getIS_OPTION(){
		return IS_OPTION;
	}
	
	public void setIS_OPTION(int value){
		this.IS_OPTION = value;
	}
	
	public int getSKILL_STATUS(){
		return SKILL_STATUS;
	}
	
	public void setSKILL_STATUS(int value){
		this.SKILL_STATUS = value;
	}
	
	public int getStudy_Status(){
		return Study_Status;
	}
	
	/**
	 * BridgeInfo.addBridge and getNextBridge look for the first step whose value here is 0, so a
	 * nonzero value makes them pass over this step.
	 */
	public void setStudy_Status(int value){
		this.Study_Status = value;
	}
	
	public int getStudy_Result_Code(){
		return Study_Result_Code;
	}
	
	public void setStudy_Result_Code(int value){
		this.Study_Result_Code = value;
	}
	
	public int getQuestion_Cnt(){
		return Question_Cnt;
	}
	
	public void setQuestion_Cnt(int value){
		this.Question_Cnt = value;
	}
	
	public int getStudy_Time(){
		return Study_Time;
	}
	
	public void setStudy_Time(int value){
		this.Study_Time = value;		
	}
	
	public int getStudy_Code(){
		return Study_Code;
	}
	
	public void setStudy_Code(int value){
		this.Study_Code = value;
		
	}
	
	public int getStudy_Order(){	
		return Study_Order;
	}
	
	public void setStudy_Order(int value){
		this.Study_Order = value;		
	}
	
	public int getSKILL_KIND(){
		return SKILL_KIND;
	}
	
	public void setSKILL_KIND(int value){
		this.SKILL_KIND = value;		
	}
	
}
