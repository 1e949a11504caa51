/*
 * Holds one question's result: its order, correctness flag, type and the user's answer, plus a
 * separator, a question code and a time string that start at fixed defaults and change only
 * through setters.
 */
package com.zalravan.fourskillbefly.model;

public class ExamAnswer {
	private String qOrder;
	private String answerChk;
	private String userAnswer = "";
	private String divisionStr = "_qst_"; 	
	private String QCode = "0000000";
	private String withTime = "000";
	private String QType;
	public ExamAnswer(String qOrd,String aChk,String uAnswer, String QT){
		qOrder = qOrd;
		QType = QT;
		answerChk = aChk;		
		// A null uAnswer throws NullPointerException here.
		if( uAnswer.equals(Question.OMIT_ANSWER) ) uAnswer = "";			///답이 999로 들어 오면 "" 로
		// Only the blank test trims; a non-blank answer is stored as passed, so " b " keeps its
		// spaces.
		if( uAnswer.trim().isEmpty()) userAnswer = "";      ///공백뿐이면 "" 로
		else userAnswer = uAnswer;
	}
	
	public String getqOrder() {
		return qOrder;
	}
	public void setqOrder(String qOrder) {
		this.qOrder = qOrder;
	}
	public String getAnswerChk() {
		return answerChk;
	}
	public void setAnswerChk(String answerChk) {
		this.answerChk = answerChk;
	}
	public String getUserAnswer() {
		return userAnswer;
	}
	/**
	 * Bypasses the constructor's handling, so an omitted-answer marker or a blank value set here
	 * is kept as it is.
	 */
	public void setUserAnswer(String userAnswer) {
		this.userAnswer = userAnswer;
	}
	public String getDivisionStr() {
		return divisionStr;
	}
	public void setDivisionStr(String divisionStr) {
		this.divisionStr = divisionStr;
	}
	public String getQCode() {
		return QCode;
	}
	public void setQCode(String qCode) {
		QCode = qCode;
	}
	public String getWithTime() {
		return withTime;
	}
	public void setWithTime(String withTime) {
		this.withTime = withTime;
	}
	public String getQType() {
		return QType;
	}
	public void setQType(String qType) {
		QType = qType;
	}
	
}
