/*
 * Holds one test paper's header attributes and its ordered list of question groups, and keeps a
 * cursor on the current group. loadFromStream runs a SAX parse with a PaperHandler built around
 * this instance, which fills the paper from the XML. The navigation methods move the cursor only
 * when the target index is in range, while getCurrentQGroup reads it without moving it. The
 * counting methods skip groups whose isBerry() is true. The constructor also resets a static field
 * on ViewerHelper that other code shares.
 */
package com.zalravan.fourskillbefly.model;

import android.util.Log;

import com.zalravan.fourskillbefly.ViewerHelper;
import com.zalravan.fourskillbefly.parser.PaperHandler;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class Paper {
	
	int seq=0;
	String Code = "20990";;
	String Course="";
	String Curriculum = "0";
	String EstCount = "1";
	String EstKind = "1";
	String FontName_Jimun="\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u00fc M";
	String FontName_Jisi = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u00fc M";
	String FontName_Select = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd?\u00fc B";
	String FontSize_Jimun= "18";
	String FontSize_Jisi = "23";
	String FontSize_Select = "20";
	String Kwon = "1";
	String LimitTime = "1200";
	String SchoolTerm="0";
	String SkinUrl="Common/Skin/TermEnd01.swf";
	String States = "1";
	String StudyName= "Sample English Reader 2\uad8c";
	String StudyUnit = "2A";
	int totalQuestion = 0;
	
	String _paperFilename = "";
	
	/**
	 * Starts at -1, meaning no group is selected yet, so the first getNextQGroup call lands on
	 * index 0.
	 */
	int _currentQGroup = -1;	

	/**
	 * Clears the shared static ViewerHelper.previousJisiNum so each new Paper starts with it
	 * empty.
	 */
	public Paper(){
		ViewerHelper.previousJisiNum = "";
	}
	
	public ArrayList<QGroup> _qGroup = new ArrayList<QGroup>();
	
	/**
	 * Returns the group just appended, read back as the last list element.
	 */
	public QGroup addQGroup(QGroup qGroup){
		_qGroup.add(qGroup);
		return getLast();
	}
	
	private QGroup getLast(){
		int lastIndex = _qGroup.size()-1;
		if (lastIndex >= 0)
			return _qGroup.get(lastIndex);
		return null;
	}
	
	/**
	 * Counts only groups whose isBerry() is false; for example, groups [berry, normal, normal]
	 * give 2.
	 */
	public int getGroupTotalCnt(){
		int cnt=0;
		for(int i=0;i<_qGroup.size();i++){
			if(!_qGroup.get(i).isBerry())
				cnt++;
		}
		return cnt;
	}
	
	/**
	 * Sums the parsed getGroupCount of every question in the non-berry groups, so a non-numeric
	 * count throws NumberFormatException. Two questions with counts "1" and "3" give 4. The result
	 * is also stored in totalQuestion.
	 */
	public int getQuestionCnt(){
		int cnt=0;
		for(int i=0;i<_qGroup.size();i++){
			QGroup qg = _qGroup.get(i);
			if(!qg.isBerry()){
				for(int j=0;j<qg.getQuestionCount();j++){
					cnt += Integer.parseInt(qg.getQuestion(j).getGroupCount());
					
				}
			}
		}
		Log.i("로그 (문항개수)", ""+cnt);
		totalQuestion=cnt;
		return cnt;
	}
	
	public QGroup getCurrentQGroup(){
		if(_currentQGroup >= 0 && _currentQGroup < _qGroup.size()){			
			return _qGroup.get(_currentQGroup);
		}
		return null;
	}
	
	public int getCurrentQGroupIndex(){
		return this._currentQGroup;
	}
	
	/**
	 * Moves the cursor forward by one; past the end it returns null and leaves the cursor where it
	 * was.
	 */
	public QGroup getNextQGroup(){
		return getQGroupBy(_currentQGroup + 1);
	}
	
	public QGroup getPrevQGroup(){
		return getQGroupBy(_currentQGroup - 1);
	}
	
	/**
	 * Only an in-range index updates _currentQGroup; an out-of-range index returns null with no
	 * change.
	 */
	public QGroup getQGroupBy(int index){
		if(index >= 0 && index < _qGroup.size()){
			this._currentQGroup = index;
			return _qGroup.get(this._currentQGroup);
		}
		return null;
	}

	public int getQGroupIndex() {
		return _currentQGroup;
	}
	
	/**
	 * Stores the index with no range check, so getCurrentQGroup returns null if it is out of
	 * range.
	 */
	public void setQGroupIndex(int index){
		_currentQGroup=index;
	}
	
	/**
	 * Maps a zero-based question index to the index of the group that holds it, or -1. Only
	 * questions with IsBery "0" are checked. Each one covers numbers qOrder to qOrder+count-1, and
	 * a count of 0 is treated as 1. Example: index 3 gives qNo 4, and a question with QOrder "3"
	 * and GroupCount "3" spans 3..5, so its group's index is returned.
	 */
	public int getQGroupByQuestionIndex(int questionIndex){
		for(int i=0;i<_qGroup.size();i++){ // 그룹리스트 루프 ex) 그룹1 그룹2 그룹3...
			ArrayList<Question> list = _qGroup.get(i)._questions;
			for(Question q : list){ // 문항리스트 루프 ex) 01번, 02번, 03번~05번(3개문항 묶음)
				if ("0".equals(q.getIsBery())) {
					int qOrder = Integer.parseInt(q.getQOrder());
					int qGroupCount = Integer.parseInt(q.getGroupCount());
					if(qGroupCount==0)
						qGroupCount=1;
					int qNo = questionIndex + 1;
					if(qOrder <= qNo && qNo <= (qOrder+qGroupCount-1)){
						return i;
					}
				}
			}
		}
		return -1; // 없다.
	}
	
	public String getCode(){
		return this.Code;
	}
	
	/**
	 * True when the next group exists, has at least one question and is not a berry group. For
	 * example, with the cursor at -1 it checks group 0.
	 */
	public boolean isNextQGroup(){
		System.out.println("_currentQGroup값@@ " + _currentQGroup + "### " +_qGroup.size());
		// 현재 보여줄 페이지가, 전체 페이지보다 적어야 한다!
		if((_currentQGroup + 1) < _qGroup.size()){
			QGroup nextQGroup = _qGroup.get(_currentQGroup + 1);
			// 다음문제 그룹이 있고, 지문이 아니어야 넘길 수 있다.
			if(nextQGroup._questions.size() > 0 && !nextQGroup.isBerry()){
				return true;
			}
			else{
				return false;
			}			
		}
		else if(_currentQGroup < _qGroup.size() -1)
			return true;

		return false;
	}
	
	/**
	 * A previous group exists only from index 1 upward; at 0 or -1 there is none.
	 */
	public boolean isPrevQGroup(){
		if(_currentQGroup < 1){
			return false;
		}
		return true;
	}
	
	/**
	 * A negative qn is clamped to 0, and the answer is read from the current group's question at
	 * that position.
	 */
	public String getAnswer(int qn){
		int _qn=qn;
		// 들어온값이 -1일때 처리함.
		if(qn<0){
			_qn=0;
		}
		return _qGroup.get(_currentQGroup).getQuestion(_qn).Answer;
	}
	
	/**
	 * Overwrites every header field from the element's attributes. For a missing attribute,
	 * Attributes.getValue gives null. The three font names have their spaces removed with replace,
	 * so a missing font attribute throws NullPointerException.
	 */
	public void setAttr(Attributes atts) {
		Code = atts.getValue("Code");
		Course = atts.getValue("Course");
		Curriculum = atts.getValue("Curriculum");
		EstCount = atts.getValue("EstCount");
		EstKind = atts.getValue("EstKind");
		FontName_Jimun = atts.getValue("FontName_Jimun").replace(" ",  "");
		FontName_Jisi = atts.getValue("FontName_Jisi").replace(" ",  "");
		FontName_Select = atts.getValue("FontName_Select").replace(" ",  "");
		FontSize_Jimun = atts.getValue("FontSize_Jimun");
		FontSize_Jisi = atts.getValue("FontSize_Jisi");
		FontSize_Select = atts.getValue("FontSize_Select");
		Kwon = atts.getValue("Kwon");
		LimitTime = atts.getValue("LimitTime");
		SchoolTerm = atts.getValue("SchoolTerm");
		SkinUrl = atts.getValue("SkinUrl");
		States = atts.getValue("States");
		StudyName = atts.getValue("StudyName");
		StudyUnit = atts.getValue("StudyUnit");
	}
	
	@Override
	public String toString(){
		StringBuilder builder = new StringBuilder();
		builder.append("<Paper ");
		builder.append("Code=\"" + Code + "\" ");
		builder.append("Course=\"" + Course + "\" ");
		builder.append("Curriculum=\"" + Curriculum + "\" ");
		builder.append("EstCount=\"" + EstCount + "\" ");
		builder.append("EstKind=\"" + EstKind + "\" ");
		builder.append("FontName_Jimun=\"" + FontName_Jimun + "\" ");
		builder.append("FontName_Jisi=\"" + FontName_Jisi + "\" ");
		builder.append("FontName_Select=\"" + FontName_Select + "\" ");
		builder.append("FontSize_Jimun=\"" + FontSize_Jimun + "\" ");
		builder.append("FontSize_Jisi=\"" + FontSize_Jisi + "\" ");
		builder.append("FontSize_Select=\"" + FontSize_Select + "\" ");
		builder.append("Kwon=\"" + Kwon + "\" ");
		builder.append("LimitTime=\"" + LimitTime + "\" ");
		builder.append("SchoolTerm=\"" + SchoolTerm + "\" ");
		builder.append("SkinUrl=\"" + SkinUrl + "\" ");
		builder.append("States=\"" + States + "\" ");
		builder.append("StudyName=\"" + StudyName + "\" ");
		builder.append("StudyUnit=\"" + StudyUnit + "\">");
		return builder.toString();
	}
	
	/**
	 * Any parse failure is caught and printed, so the paper keeps whatever was filled in before
	 * the error.
	 */
	public void loadFromStream(InputStream is){
		try 
		{ 
			/* Get a SAXParser from the SAXPArserFactory. */ 
			SAXParserFactory spf = SAXParserFactory.newInstance(); 
			spf.setNamespaceAware(true); // PaperHandler matches localName, which only a namespace-aware reader fills
			SAXParser sp = spf.newSAXParser(); 
		
			/* Get the XMLReader of the SAXParser we created. */ 
			XMLReader xr = sp.getXMLReader(); 
			// Do not resolve external entities
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			/* Create a new ContentHandler and appy it to the XML-Reader*/ 
			PaperHandler paperHandler = new PaperHandler(this); 
			xr.setContentHandler(paperHandler); 

			// Decodes the stream with the platform default charset.
			InputStreamReader isr = new InputStreamReader(is);
			// Parsing is synchronous: PaperHandler callbacks populate this Paper before parse
			// returns.
			xr.parse(new InputSource(isr));
		
		} catch (Exception e) 
		{ 
			e.printStackTrace();
		} 
	}


	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public String getCourse() {
		return Course;
	}

	public void setCourse(String Course) {
		this.Course = Course;
	}

	public String getEstCount() {
		return EstCount;
	}

	public void setEstCount(String estCount) {
		EstCount = estCount;
	}

	public String getEstKind() {
		return EstKind;
	}

	public void setEstKind(String estKind) {
		EstKind = estKind;
	}

	public String getKwon() {
		return Kwon;
	}

	public void setKwon(String kwon) {
		Kwon = kwon;
	}

	public String getSchoolTerm() {
		return SchoolTerm;
	}

	public void setSchoolTerm(String schoolTerm) {
		SchoolTerm = schoolTerm;
	}

	public String getStates() {
		return States;
	}

	public void setStates(String states) {
		States = states;
	}

	public void setCode(String code) {
		Code = code;
	}

	public void setStudyName(String studyName) {
		StudyName = studyName;
	}

	public void setStudyUnit(String studyUnit) {
		StudyUnit = studyUnit;
	}

	public void setPaperFilename(String filename) {
		_paperFilename = filename;
	}
	
	public String getPaperFilename() {
		return _paperFilename;
	}
	
	public String getStudyName(){
		return StudyName;
	}
	
	public String getStudyUnit(){
		return StudyUnit;
	}

	/**
	 * Returned as the stored string, with the default "1200" if no attributes were set.
	 */
	public String getLimitTime() {
		return LimitTime;
	}
}
