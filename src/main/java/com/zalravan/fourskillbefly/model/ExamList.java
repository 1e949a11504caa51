/*
 * Serializable value holder for one study or exam entry: thirty string fields, each read and
 * written through its own getter and setter pair with no checks or conversion, so whatever the
 * caller stores, including null, comes back unchanged. Nothing here parses or validates; flags,
 * counts and dates all stay text, and any meaning is given to them by the code that fills or reads
 * the object. toString dumps every field as a name=value line for logging.
 */
package com.zalravan.fourskillbefly.model;

import java.io.Serializable;

public class ExamList implements Serializable
{
	/**
	 * A fixed id stops Java serialization from computing one from the class shape, so adding a
	 * field does not by itself make earlier serialized instances unreadable.
	 */
	private static final long serialVersionUID = 917635262281988617L;
	/**
	 * Every field is a String, even ones that look numeric or boolean such as RestudyCnt, LeftDay
	 * and the Is flags, so callers compare or parse the text themselves.
	 */
	private String Study_Code, PCode, ItemCode, Kwon, ShortName;
	private String CourseName, StudyName, Study_Status, Study_Type, IsGame;
	private String StudyUnitCode,  StudyPlanYMD, Curriculum, IsCoreCheck;
	private String RestudyCnt, Progress_Name_CHG, Study_Name, Series_Name;
	private String Study_Unit, IsToday;
	private String IsBookTest, LeftDay, Progress_Name, IsRevaluation;
	/**
	 * The initializer binds only to IsWriting, so IsWriting starts as "0" while IsTalk, like every
	 * other field, starts as null.
	 */
	private String IsTalk, IsWriting = "0";
	private String EndDate, Study_Kind, SchoolTerm, StudyDT;

	public String getSchoolTerm() {
		return SchoolTerm;
	}

	public void setSchoolTerm(String schoolTerm) {
		SchoolTerm = schoolTerm;
	}

	public String getStudyDT() {
		return StudyDT;
	}

	public void setStudyDT(String studyDT) {
		StudyDT = studyDT;
	}

	public String getCourseName()
	{
		return CourseName;
	}
	public void setCourseName(String courseName)
	{
		CourseName = courseName;
	}
	public String getStudyName()
	{
		return StudyName;
	}
	public void setStudyName(String studyName)
	{
		StudyName = studyName;
	}
	
	public String getIsTalk() 
	{
		return IsTalk;
	}
	
	public void setIsTalk(String isTalk) 
	{
		IsTalk = isTalk;
	}
	
	public String getStudyPlanYMD()
	{
		return StudyPlanYMD;
	}
	public void setStudyPlanYMD(String studyPlanYMD)
	{
		StudyPlanYMD = studyPlanYMD;
	}

	public String getCurriculum()
	{
		return Curriculum;
	}
	public void setCurriculum(String curriculum)
	{
		Curriculum = curriculum;
	}
	public String getIsCoreCheck()
	{
		return IsCoreCheck;
	}
	public void setIsCoreCheck(String isCoreCheck)
	{
		IsCoreCheck = isCoreCheck;
	}
	/**
	 * Progress_Name_CHG and Progress_Name are independent fields; setting one never changes the
	 * other.
	 */
	public String getProgress_Name_CHG()
	{
		return Progress_Name_CHG;
	}
	public void setProgress_Name_CHG(String progress_Name_CHG)
	{
		Progress_Name_CHG = progress_Name_CHG;
	}
	/**
	 * Study_Name is a separate field from StudyName above, and toString prints both, so keep them
	 * apart when mapping data in.
	 */
	public String getStudy_Name()
	{
		return Study_Name;
	}
	public void setStudy_Name(String study_Name)
	{
		Study_Name = study_Name;
	}
	
	/**
	 * Returned as text; a caller needing a number must parse it and handle null when the setter
	 * was never called.
	 */
	public String getRestudyCnt()
	{
		return RestudyCnt;
	}
	public void setRestudyCnt(String restudyCnt)
	{
		RestudyCnt = restudyCnt;
	}	
	public String getSeries_Name()
	{
		return Series_Name;
	}
	public void setSeries_Name(String series_Name)
	{
		Series_Name = series_Name;
	}

	public String getEndDate()
	{
		return EndDate;
	}

	public void setEndDate(String endDate)
	{
		EndDate = endDate;
	}
	
	public String getStudy_Status()
	{
		return Study_Status;
	}
	public void setStudy_Status(String study_Status)
	{
		Study_Status = study_Status;
	}
	
	public String getPCode()
	{
		return PCode;
	}
	public void setPCode(String pCode)
	{
		PCode = pCode;
	}

	
	public String getItemCode()
	{
		return ItemCode;
	}
	public void setItemCode(String itemCode)
	{
		ItemCode = itemCode;
	}

	public String getIsToday()
	{
		return IsToday;
	}
	public void setIsToday(String isToday)
	{
		IsToday = isToday;
	}
	
	//어법권에 대한 구분자
	public String getKwon()
	{
		return Kwon;
	}
	public void setKwon(String kwon)
	{
		Kwon = kwon;
	}
	
	
	public String getIsRevaluation()
	{
		return IsRevaluation;
	}
	public void setIsRevaluation(String isRevaluation)
	{
		IsRevaluation = isRevaluation;
	}
	
	//Study_Unit(유닛명과 회차)
	public String getStudy_Unit()
	{
		return Study_Unit;
	}
	public void setStudy_Unit(String study_Unit)
	{
		Study_Unit = study_Unit;
	}
	//StudyUnitCode(회차)
	public String getStudyUnitCode()
	{
		return StudyUnitCode;
	}
	public void setStudyUnitCode(String studyUnitCode)
	{
		StudyUnitCode = studyUnitCode;
	}

	public String getIsBookTest()
	{
		return IsBookTest;
	}

	public void setIsBookTest(String isBookTest)
	{
		IsBookTest = isBookTest;
	}
	
	//짧은 과목명
	public String getShortName()
	{
		return ShortName;
	}
	public void setShortName(String shortName)
	{
		ShortName = shortName;
	}	
	
	//남은 일(Days)
	public String getLeftDay()
	{
		return LeftDay;
	}
	public void setLeftDay(String leftDay)
	{
		LeftDay = leftDay;
	}
	
	//진행율
	public String getProgress_Name()
	{
		return Progress_Name;
	}
	public void setProgress_Name(String progress_Name)
	{
		Progress_Name = progress_Name;
	}

	//게임권 구분자
	public String getIsGame()
	{
		return IsGame;
	}
	public void setIsGame(String isGame)
	{
		IsGame = isGame;
	}
	
	public String getStudy_Type()
	{
		return Study_Type;
	}
	public void setStudy_Type(String study_Type)
	{
		Study_Type = study_Type;
	}
	
	public String getStudy_Code() 
	{
		return Study_Code;
	}
	public void setStudy_Code(String study_Code) 
	{
		Study_Code = study_Code;
	}
	
	/**
	 * Unlike the other getters, this returns "0" rather than null on a fresh instance.
	 */
	public String getIsWriting() 
	{
		return IsWriting;
	}
	public void setIsWriting(String isWriting) 
	{
		IsWriting = isWriting;
	}
	
	public String getStudy_Kind()
	{
		return Study_Kind;
	}
	public void setStudy_Kind(String study_Kind)
	{
		Study_Kind = study_Kind;
	}

	/**
	 * Builds one name=value line per field, thirty in all, ending each with a newline; a null
	 * field prints as the text null because string concatenation converts it.
	 */
	public String toString()
	{
		String value = "";
		value += "SchoolTerm=" + SchoolTerm + "\n";
		value += "StudyDT=" + StudyDT + "\n";
		value += "CourseName=" + CourseName + "\n";
		value += "StudyName=" + StudyName + "\n";
		value += "IsTalk=" + IsTalk + "\n";
		value += "StudyPlanYMD=" + StudyPlanYMD + "\n";
		value += "Curriculum=" + Curriculum + "\n";
		value += "IsCoreCheck=" + IsCoreCheck + "\n";
		value += "Progress_Name_CHG=" + Progress_Name_CHG + "\n";
		value += "Study_Name=" + Study_Name + "\n";
		value += "RestudyCnt=" + RestudyCnt + "\n";
		value += "Series_Name=" + Series_Name + "\n";
		value += "EndDate=" + EndDate + "\n";
		value += "Study_Status=" + Study_Status + "\n";
		value += "PCode=" + PCode + "\n";
		value += "ItemCode=" + ItemCode + "\n";
		value += "IsToday=" + IsToday + "\n";
		value += "Kwon=" + Kwon + "\n";	
		value += "IsRevaluation=" + IsRevaluation + "\n";	
		value += "Study_Unit=" + Study_Unit + "\n";
		value += "StudyUnitCode=" + StudyUnitCode + "\n";
		value += "IsBookTest=" + IsBookTest + "\n";
		value += "ShortName=" + ShortName + "\n";
		value += "LeftDay=" + LeftDay + "\n";
		value += "Progress_Name=" + Progress_Name + "\n";
		value += "Study_Type=" + Study_Type + "\n";	
		value += "IsGame=" + IsGame + "\n";
		value += "Study_Code=" + Study_Code + "\n";	
		value += "Study_Kind=" + Study_Kind + "\n";	
		// Keep this list in step with the field declarations, since a field added without a line
		// here simply does not appear in the output.
		value += "IsWriting=" + IsWriting + "\n";	

		return value;
	}
}
