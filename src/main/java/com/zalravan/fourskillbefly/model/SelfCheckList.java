/*
 * Reads one XML response with a pull parser and fills three public lists: self-check items (each
 * carrying its own list of evaluation entries), study result records, and wrong-answer records.
 * The loop walks the events once. A start tag for a leaf element reads the following text into a
 * field of whichever scratch object is current, and the end tag of a container element appends
 * that scratch object to its list and swaps in a fresh one. Fields the XML omits keep the defaults
 * set by each inner class constructor. Each call appends to the lists made by the constructor
 * rather than clearing them.
 */
package com.zalravan.fourskillbefly.model;

import android.text.TextUtils;

import com.zalravan.fourskillbefly.utils.DebugSet;
import com.zalravan.fourskillbefly.utils.Utility;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SelfCheckList {
	/**
	 * Filled only by parsingSelfCheck; an item is appended each time a SELF_CHECK_LIST_1 element
	 * closes.
	 */
	public ArrayList<SelfCheckItem> resultSelfCheckArr;
	/**
	 * One entry per closed RESULT_LIST_1 element.
	 */
	public ArrayList<ResultListItem> resultList;
	/**
	 * One entry per closed RESULT_WRONG_LIST_1 element.
	 */
	public ArrayList<ResultWrongItem> resultWrongList;
	
	public SelfCheckList() {
		resultSelfCheckArr = new ArrayList<SelfCheckItem>();
		resultList = new ArrayList<ResultListItem>();
		resultWrongList = new ArrayList<ResultWrongItem>();
	}
	
	/**
	 * Returns 0 when the document is read to its end and -1 otherwise, never throwing. Every
	 * exception, including a NumberFormatException from a non-numeric field, is caught below, and
	 * a null xmlString also ends in -1 because StringReader rejects it.
	 */
	public int parsingSelfCheck(String xmlString) {
		try{
			XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserFactory.newPullParser();
			parser.setInput(new StringReader(xmlString));
			
			int parserEvent = parser.getEventType();
			String tag;
			
			// Scratch objects that the leaf branches write into; the END_TAG branch moves each one
			// into its list and replaces it with a new instance.
			ArrayList<SelfCheckItemList> resultArrTemp = new ArrayList<SelfCheckItemList>();
			SelfCheckItemList selfCheckTemp = new SelfCheckItemList();
			SelfCheckItem finalSelfCheckTemp = new SelfCheckItem();
			ResultListItem resultTemp = new ResultListItem();
			ResultWrongItem wrongTemp = new ResultWrongItem();
			
			// For an element with text, the branch's own parser.next() lands on the text and the
			// loop's next() lands on the leaf's END_TAG, which the switch ignores. For an empty
			// element, the branch lands on the END_TAG itself and the loop's next() steps past it.
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_DOCUMENT:
					break;
					
				case XmlPullParser.START_TAG:
					tag = parser.getName();
					// A REQUEST_STATUS of "0" or "2" aborts with -1, and anything already appended
					// to the lists stays there.
					if (tag.equals("REQUEST_STATUS")) {
						String status = "";
						status = Utility.getTagText(parser);
						
						if ("0".equals(status) || "2".equals(status)) {
							return -1;
						}
					}
					
					// 문항별 파싱.
					if (tag.equalsIgnoreCase("SELF_CHECK_LIST_1")) {
						// Starting a question renews the question object and its entry buffer, so
						// entries from the previous question cannot carry over.
						finalSelfCheckTemp = new SelfCheckItem();
						resultArrTemp = new ArrayList<SelfCheckItemList>();
					}
					else if (tag.equalsIgnoreCase("I_NEAT_RESULT_NO")) {
						// There is no empty check here: an empty element gives null text, parseInt
						// throws, and the whole parse returns -1. The same holds for
						// SELF_DIAGNOSE_NO, OBJECT_ORDER, QUESTION_ORDER and O_RESULT.
						parser.next();
						finalSelfCheckTemp.I_NEAT_RESULT_NO = Integer.parseInt(parser.getText());
					}
					else if (tag.equalsIgnoreCase("EVAL_TEXT")) {
						parser.next();
						// Written to the current entry, which reaches the question's buffer only
						// when its LIST_1 element closes.
						selfCheckTemp.EVAL_TEXT = parser.getText();
					}
					else if (tag.equalsIgnoreCase("SELF_DIAGNOSE_RESULT")) {
						parser.next();
						
						String temp = parser.getText();
						int temp_int = 0;
						// An empty element (null text) or an empty string maps to 0.
						if (!TextUtils.isEmpty(temp))
							temp_int = Integer.parseInt(temp);
						
						selfCheckTemp.SELF_DIAGNOSE_RESULT = temp_int;
					}
					else if (tag.equalsIgnoreCase("SELF_DIAGNOSE_NO")) {
						parser.next();
						selfCheckTemp.SELF_DIAGNOSE_NO = Integer.parseInt(parser.getText());
					}
					else if (tag.equalsIgnoreCase("OBJECT_ORDER")) {
						parser.next();
						selfCheckTemp.OBJECT_ORDER = Integer.parseInt(parser.getText());
					}
					else if (tag.equals("QUESTION_ORDER")) {
						parser.next();
						finalSelfCheckTemp.QUESTION_ORDER = Integer.parseInt(parser.getText());
					}
					else if (tag.equalsIgnoreCase("ITEM_1")) {
						
					}
					else if (tag.equalsIgnoreCase("O_RESULT")) {
						parser.next();
						finalSelfCheckTemp.O_RESULT = Integer.parseInt(parser.getText());
					}
					
					
					// 학습결과 파싱.
					else if (tag.equalsIgnoreCase("STUDY_CONTENT")) {
						parser.next();
						String content = parser.getText();
						// Absent text becomes "" here, unlike the plain string fields below, which
						// keep null.
						if (content == null) content = "";
						resultTemp.STUDY_CONTENT = content;
					}
					else if (tag.equalsIgnoreCase("STUDY_KIND")) {
						parser.next();
						
						// Empty or absent text is replaced by "0" before parsing, so an empty
						// element yields 0. Text that is not an integer still throws and makes the
						// method return -1. The same pattern repeats for the other numeric result
						// fields.
						String atts = "";
						if (TextUtils.isEmpty(parser.getText()))
							atts = "0";
						else
							atts = parser.getText();
						
						int atti = Integer.parseInt(atts);
						resultTemp.STUDY_KIND = atti;
					}
					else if (tag.equalsIgnoreCase("STUDY_CODE")) {
						parser.next();
						
						String atts = "";
						if (TextUtils.isEmpty(parser.getText()))
							atts = "0";
						else
							atts = parser.getText();
						
						int atti = Integer.parseInt(atts);
						resultTemp.STUDY_CODE = atti;
					}
					else if (tag.equalsIgnoreCase("PCODE")) {
						parser.next();
						
						// String fields are stored as read, so an empty element leaves null.
						String atts = parser.getText();
						resultTemp.PCODE = atts;
					}
					else if (tag.equalsIgnoreCase("KWON")) {
						parser.next();
						
						String atts = parser.getText();
						resultTemp.KWON = atts;
					}
					else if (tag.equalsIgnoreCase("IS_DESIGN")) {
						parser.next();
						
						String atts = "";
						if (TextUtils.isEmpty(parser.getText()))
							atts = "0";
						else
							atts = parser.getText();
						
						int atti = Integer.parseInt(atts);
						resultTemp.IS_DESIGN = atti;
					}
					else if (tag.equalsIgnoreCase("SKILL_KIND")) {
						parser.next();
						
						String atts = "";
						if (TextUtils.isEmpty(parser.getText()))
							atts = "0";
						else
							atts = parser.getText();
						
						int atti = Integer.parseInt(atts);
						resultTemp.SKILL_KIND = atti;
					}
					else if (tag.equalsIgnoreCase("STUDY_ORDER")) {
						parser.next();
						
						String atts = "";
						if (TextUtils.isEmpty(parser.getText()))
							atts = "0";
						else
							atts = parser.getText();
						
						int atti = Integer.parseInt(atts);
						resultTemp.STUDY_ORDER = atti;
					}
					
					else if (tag.equalsIgnoreCase("EVAL_STATUS")) {
						parser.next();
						
						String atts = "";
						if (TextUtils.isEmpty(parser.getText()))
							atts = "0";
						else
							atts = parser.getText();
						
						int atti = Integer.parseInt(atts);
						resultTemp.EVAL_STATUS = atti;
					}
					else if (tag.equalsIgnoreCase("STUDY_NAME")) {
						parser.next();
						
						String atts = parser.getText();
						resultTemp.STUDY_NAME = atts;
					}
					else if (tag.equalsIgnoreCase("STUDY_UNIT")) {
						parser.next();
						
						String atts = parser.getText();
						resultTemp.STUDY_UNIT = atts;
					}
					else if (tag.equalsIgnoreCase("STUDY_RESULT_CODE")) {
						parser.next();
						
						String atts = "";
						if (TextUtils.isEmpty(parser.getText()))
							atts = "0";
						else
							atts = parser.getText();
						
						int atti = Integer.parseInt(atts);
						resultTemp.STUDY_RESULT_CODE = atti;
					}
					else if (tag.equalsIgnoreCase("STUDY_DT")) {
						parser.next();
						
						String atts = parser.getText();
						resultTemp.STUDY_DT = atts;
					}
					
					
					
					// 틀린 문항 파싱.
					else if (tag.equalsIgnoreCase("Is_Correct")) {
						parser.next();
						
						String temp = parser.getText();
						int temp_int = 0;
						if (!TextUtils.isEmpty(temp))
							temp_int = Integer.parseInt(temp);
						
						wrongTemp.Is_Correct = temp_int;
					}
					else if (tag.equalsIgnoreCase("Class1")) {
						parser.next();
						wrongTemp.Class1 = parser.getText();
					}
					else if (tag.equalsIgnoreCase("Substance")) {
						parser.next();
						wrongTemp.Substance = parser.getText();
					}
					else if (tag.equals("Question_Order")) {
						parser.next();
						
						String temp = parser.getText();
						int temp_int = 0;
						if (!TextUtils.isEmpty(temp))
							temp_int = Integer.parseInt(temp);
						
						wrongTemp.Question_Order = temp_int;
					}
					else if (tag.equalsIgnoreCase("Source")) {
						parser.next();
						wrongTemp.Source = parser.getText();
					}
					
					break;
					
				case XmlPullParser.END_TAG:
					tag = parser.getName();
					if (tag.equalsIgnoreCase("LIST_1")) {
						// 자가진단 문항 별 평가어구 리스트.
						resultArrTemp.add(selfCheckTemp);
						
						// A new instance is required because the old one is now held by the
						// buffer; writing more fields into it would change the stored entry.
						selfCheckTemp = new SelfCheckItemList();
						
					} else if (tag.equalsIgnoreCase("SELF_CHECK_LIST_1")) {
						// 자가진단 정답 리스트.
						finalSelfCheckTemp.resultSelfCheckList.addAll(resultArrTemp);
						// The buffered entries are copied in at close, so they attach to this item
						// whatever their order relative to QUESTION_ORDER or O_RESULT. Both
						// objects are then renewed for the next question.
						resultSelfCheckArr.add(finalSelfCheckTemp);
						
						finalSelfCheckTemp = new SelfCheckItem();
						resultArrTemp = new ArrayList<SelfCheckItemList>();
						
					} else if (tag.equalsIgnoreCase("RESULT_LIST_1")) {
						// 학습 결과 리스트.
						resultList.add(resultTemp);
						
						// Renewed for the same reason as the entry above, since the list now holds
						// the old instance.
						resultTemp = new ResultListItem();
						DebugSet.e("TAG", "### add Result Item: " + resultTemp.toString());
						
					} else if (tag.equalsIgnoreCase("RESULT_WRONG_LIST_1")) {
						// 오답체크 리스트.
						resultWrongList.add(wrongTemp);
						
						wrongTemp = new ResultWrongItem();
						DebugSet.e("TAG", "## add Wrong List : " + wrongTemp.toString());
					}
					break;
				}
				parserEvent = parser.next();
			}

			System.out.println("SelfCheck parsing Success!");
			
		} catch(Exception e) {
			// A failure partway through leaves the lists holding every item closed before it.
			e.printStackTrace();
			return -1;
		}
		return 0;
	}
	
	/**
	 * Non-static inner class, so each instance belongs to an enclosing SelfCheckList. The
	 * constructor's values stay in place for any field the XML leaves out.
	 */
	public class SelfCheckItem {
		public int QUESTION_ORDER;
		public int O_RESULT;
		public int I_NEAT_RESULT_NO;
		
		public ArrayList<SelfCheckItemList> resultSelfCheckList;
		
		public SelfCheckItem() {
			QUESTION_ORDER = 1;
			O_RESULT = 0;
			I_NEAT_RESULT_NO = 919;
			resultSelfCheckList = new ArrayList<SelfCheckItemList>();
		}
	}
	
	/**
	 * One evaluation entry of a question, filled from EVAL_TEXT, SELF_DIAGNOSE_RESULT,
	 * SELF_DIAGNOSE_NO and OBJECT_ORDER.
	 */
	public class SelfCheckItemList {
		public String EVAL_TEXT;
		public int SELF_DIAGNOSE_RESULT;
		public int SELF_DIAGNOSE_NO;
		public int OBJECT_ORDER;
		
		public SelfCheckItemList() {
			EVAL_TEXT = "\u00c1\u00d6\u00be\u00ee\u00c1\u00f8 \u00c1\u00b6\u00b0\u00c7\u00bf\u00a1 \u00b8\u00c2\u00b0\u00d4 \u00c0\u00fb\u00c0\u00fd\u00c8\u00f7 \u00b4\u00eb\u00b4\u00e4\u00c7\u00df\u00b3\u00aa\u00bf\u00e4?";
			SELF_DIAGNOSE_RESULT = 1;
			SELF_DIAGNOSE_NO = 46;
			OBJECT_ORDER = 1;
		}
	}
	
	/**
	 * One study result record. IS_READ is not touched by the parser, so it is still false after
	 * parsing.
	 */
	public class ResultListItem {
		public String STUDY_CONTENT;
		public int STUDY_KIND;
		public int STUDY_CODE;
		public String PCODE;
		public String KWON;
		public int IS_DESIGN;
		public int SKILL_KIND;
		public int STUDY_ORDER;
		public int EVAL_STATUS;
		public String STUDY_NAME;
		public String STUDY_UNIT;
		public int STUDY_RESULT_CODE;
		public String STUDY_DT;
		public boolean IS_READ;
		
		/**
		 * Package-private, so code outside this package cannot construct one directly.
		 */
		ResultListItem() {
			STUDY_CONTENT = null;
			STUDY_KIND = 1;
			STUDY_CODE = 23195;
			PCODE = "5745";
			KWON = "1";
			IS_DESIGN = 0;
			SKILL_KIND = 1;
			STUDY_ORDER = 1;
			EVAL_STATUS = 1;
			STUDY_NAME = "\u00c0\u00b1\u00bc\u00b1\u00bb\u00fd \u00c1\u00df\u00c7\u00d0\u00bf\u00b5\u00be\u00ee 1\u00c7\u00d0\u00b3\u00e2 1\u00b1\u00c7 5B";
			STUDY_UNIT = "05B";
			STUDY_RESULT_CODE = 65764683;
			STUDY_DT = "2014-08-02";
			IS_READ = false;
		}
		
		/**
		 * Called by the debug log after each RESULT_LIST_1 close.
		 */
		public String toString() {
			return "STUDY_CONTENT:" + STUDY_CONTENT + " STUDY_KIND:" + STUDY_KIND
					+ " STUDY_CODE:" + STUDY_CODE + " PCODE:" + PCODE
					+ " KWON:" + KWON + " IS_DESIGN:" + IS_DESIGN
					+ " SKILL_KIND:" + SKILL_KIND + " STUDY_ORDER:" + STUDY_ORDER
					+ " EVAL_STATUS:" + EVAL_STATUS + " STUDY_NAME:" + STUDY_NAME
					+ " STUDY_UNIT:" + STUDY_UNIT
					+ " STUDY_RESULT_CODE:" + STUDY_RESULT_CODE
					+ " STUDY_DT:" + STUDY_DT;
		}
	}
	
	/**
	 * One wrong-answer record. During parsing, Is_Correct and Question_Order map empty text to 0,
	 * while Class1, Substance and Source keep null.
	 */
	public class ResultWrongItem {
		public int Is_Correct;
		public String Class1;
		public String Substance;
		public int Question_Order;
		public String Source;
		
		public ResultWrongItem() {
			Is_Correct = 0;
			Class1 = "\u00b5\u00e8\u00b1\u00e2";
			Substance = "\u00b0\u00dd\u00b7\u00c1: Cheer up! You\u00a1\u00afll do better next time.";
			Question_Order = 1;
			Source = "1\u00b1\u00c7 63\u00c2\u00ca";
		}
		
		public String toString() {
			return "Is_Correct:" + Is_Correct + " Class1:" + Class1
					+ " Substance:" + Substance + " Question_Order:"
					+ Question_Order + " Source:" + Source;
		}
	}
}
