/*
 * Serializable holder for one evaluation session's settings, each kept as a String with a
 * filled-in default and read or replaced through a plain getter and setter pair; no setter checks
 * or converts its value.
 */
package com.zalravan.fourskillbefly.model;

import java.io.Serializable;

/**
 * The fields hold string values that serve as defaults until the setters replace them. StudyName
 * keeps XML-escaped text (&apos;) as it stands, so it is not unescaped here.
 */
public class Exam implements Serializable{
	
	/**
	 * Fixed so that objects serialized with a compatible field layout still deserialize after the
	 * class is recompiled with edits.
	 */
	private static final long serialVersionUID = -5662930275646471792L;
	
	private String Eval_Kind = "1";
	private String SkinSet = "301";
	private String Template = "301";
	/**
	 * Kept as text so the leading zero survives, whereas "00" stored as an int would become 0.
	 */
	private String Prefix = "00";
	private String TemplateType = "g";
	private String Mode = "normal";
	private String StudyName = "Acme&apos;s Super Challenge, Discovery";
	/**
	 * iPCode and iP_Code are separate fields with their own accessors and defaults, so setting one
	 * leaves the other as it was.
	 */
	private String iPCode = "2416";
	private String iECode = "0";
	private String IsToday = "1";
	private String Kwon = "1";
	private String IsRevaluation = "1";
	private String COMPLETE = "0";
	private String StudyUnit = "1B";
	private String Curriculum = "0";
	private String iP_Code = "6792";
	private String IsLast = "N";
	private String tStep = "eval_studyunit";
	private String RestudyCnt = "3001";
	private String iRet = "0";
	private String StudyTime = "20";
	private String QuestionCnt = "12";
	/**
	 * The only field whose default is empty.
	 */
	private String iRECode = "";
	
	/**
	 * Builds an object holding just the defaults above; the values for a real session have to come
	 * through the setters.
	 */
	public Exam() {
		
	}
	
	public String getEval_Kind(){
		return Eval_Kind;
	}
	
	public void setEval_Kind(String value){
		this.Eval_Kind = value;
	}
	
	public String getSkinSet(){
		return SkinSet;
	}
	
	public void setSkinSet(String value){
		this.SkinSet = value;
	}

	public String getTemplate(){
		return Template;
	}
	
	public void setTemplate(String value){
		this.Template = value;
	}

	public String getPrefix() {	
		return Prefix;
	}
	
	public void setPrefix(String value){
		this.Prefix = value;
	}
	
	public String getTemplateType(){
		return TemplateType;
	}
	
	public void setTemplateType(String value){
		this.TemplateType = value;
	}
	
	public String getMode(){
		return Mode;
	}
	
	public void setMode(String value){
		this.Mode = value;
	}
	
	public String getStudyName(){
		return StudyName;
	}
	
	/**
	 * Stores the text as given, escaped entities included, and accepts null, which getStudyName
	 * then returns.
	 */
	public void setStudyName(String value){
		this.StudyName = value;
	}
	
	public String getiPCode(){ 
		return iPCode;
	}
	
	public void setiPCode(String value){ 
		this.iPCode = value;
	}
	
	public String getiECode(){ 
		return iECode;
	}
	
	public void setiECode(String value){ 
		this.iECode = value;
	}
	
	public String getIsToday(){ 
		return IsToday;
	}
	
	public void setIsToday(String value){ 
		this.IsToday = value;
	}
	
	public String getKwon(){ 
		return Kwon;
	}
	
	public void setKwon(String value){ 
		this.Kwon = value;
	}
	
	public String getIsRevaluation(){ 
		return IsRevaluation;
	}
	
	public void setIsRevaluation(String value){ 
		this.IsRevaluation = value;
	}
	
	public String getCOMPLETE(){ 
		return COMPLETE;
	}
	
	public void setCOMPLETE(String value){ 
		this.COMPLETE = value;
	}
	
	public String getStudyUnit(){ 
		return StudyUnit;
	}
	
	public void setStudyUnit(String value){ 
		this.StudyUnit = value;
	}
	
	public String getCurriculum(){ 
		return Curriculum;
	}
	
	public void setCurriculum(String value){
		this.Curriculum = value;
	}
	
	public String getiP_Code(){
		return iP_Code;
	}
	
	public void setiP_Code(String value){
		this.iP_Code = value;
	}
	
	public String getIsLast(){
		return IsLast;
	}
	
	public void setIsLast(String value){
		this.IsLast = value;
	}
	
	/**
	 * tStep is separate from BridgeInfo's tStepNext; setting one does not change the other.
	 */
	public String gettStep(){
		return tStep;
	}
	
	public void settStep(String value){
		this.tStep = value;
	}
	
	public String getRestudyCnt(){
		return RestudyCnt;
	}
	
	public void setRestudyCnt(String value){
		this.RestudyCnt = value;
	}
	
	public String getiRet(){
		return iRet;
	}
	
	public void setiRet(String value){
		this.iRet = value;
	}
	
	/**
	 * StudyTime and QuestionCnt hold numbers as strings ("20", "12"), so a caller that needs
	 * arithmetic has to parse them.
	 */
	public String getStudyTime(){
		return StudyTime;
	}
	
	public void setStudyTime(String value){
		this.StudyTime = value;
	}
	
	public String getQuestionCnt(){
		return QuestionCnt;
	}
	
	public void setQuestionCnt(String value){
		this.QuestionCnt = value;
	}
	
	public String getiRECode() {
		return iRECode;
	}
	
	public void setiRECode(String iRECode) {
		this.iRECode = iRECode;
	}
	
}
