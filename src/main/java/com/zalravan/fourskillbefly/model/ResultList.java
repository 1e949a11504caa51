/*
 * Parses a result-history XML string into ResultListItem objects with an XmlPullParser. parseXml
 * walks the events in order and copies the text of each known field element into the current item.
 * Each closing RESULT_LIST_1 tag appends that item to resultList and starts a fresh one. A
 * REQUEST_STATUS of "0" or "2" ends parsing early, and any exception is printed and stops parsing,
 * leaving the items already appended.
 */
package com.zalravan.fourskillbefly.model;

import android.text.TextUtils;

import com.zalravan.fourskillbefly.utils.DebugSet;
import com.zalravan.fourskillbefly.utils.Utility;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 평가 이력 XML 파싱.
 */
public class ResultList {

    /**
     * Inner (non-static) class, so its instances need a ResultList; its field defaults are sample
     * values that stay in place whenever the matching element is absent from an entry.
     */
    public class ResultListItem {

        // STUDY_KIND
        public int STUDY_KIND = 1;
        // STUDY_CONTENT
        public String STUDY_CONTENT = null;
        // STUDY_CODE
        public int STUDY_CODE = 23195;
        // PCODE
        public String PCODE = "5745";
        // KWON
        public String KWON = "1";
        // IS_DESIGN
        public int IS_DESIGN = 0;
        // SKILL_KIND
        public int SKILL_KIND = 1;
        // STUDY_ORDER
        public int STUDY_ORDER = 1;
        // EVAL_STATUS
        public int EVAL_STATUS = 1;
        // STUDY_NAME
        public String STUDY_NAME = "\u00c0\u00b1\u00bc\u00b1\u00bb\u00fd \u00c1\u00df\u00c7\u00d0\u00bf\u00b5\u00be\u00ee 1\u00c7\u00d0\u00b3\u00e2 1\u00b1\u00c7 5B";
        // STUDY_UNIT
        public String STUDY_UNIT = "05B";
        // STUDY_RESULT_CODE
        public int STUDY_RESULT_CODE = 65764683;
        // STUDY_DT
        public String STUDY_DT = "2014-08-02";

        /**
         * Lists every field on one line for the debug log written when an item is appended.
         */
        @Override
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
     * Package-private and never cleared, so each parseXml call appends to the items of earlier
     * calls.
     */
    ArrayList<ResultListItem> resultList = new ArrayList<ResultList.ResultListItem>();

    public void parseXml(String xmlString) {

        try {
            XmlPullParserFactory factory;
            XmlPullParser parser;
            factory = XmlPullParserFactory.newInstance();
            parser = factory.newPullParser();
            parser.setInput(new StringReader(xmlString));
            // The parser starts on START_DOCUMENT, which the switch ignores before the loop
            // advances.
            int eventType = parser.getEventType();
            // Created before the loop so that field elements are collected even before any
            // RESULT_LIST_1 tag appears; fields seen after the last closing RESULT_LIST_1 stay in
            // an item that is never appended.
            ResultListItem curItem = new ResultListItem();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    String startTagName = parser.getName();
                    // Matched case-sensitively, unlike the other tag names; only status "0" or "2"
                    // returns at once, and any other status lets parsing continue.
                    if (startTagName.equals("REQUEST_STATUS")) {
                        String status = Utility.getTagText(parser);
                        if ("0".equals(status) || "2".equals(status)) {
                            // 처리 종료
                            return;
                        }

                    } else if (startTagName.equalsIgnoreCase("RESULT_LIST")
                            || startTagName.equalsIgnoreCase("RESULT_LIST_1")) {
                        // 시작

                    } else if (startTagName.equalsIgnoreCase("STUDY_CONTENT")) {

                        // Each field branch advances one event, normally onto the element's text.
                        // For an empty element it lands on the closing tag instead, which the
                        // loop's own advance then skips; this does no harm because only
                        // RESULT_LIST_1 closing tags matter.
                        eventType = parser.next();
                        String content = parser.getText();
                        // STUDY_CONTENT alone turns a null text into an empty string.
                        content = content != null ? content : "";

                        curItem.STUDY_CONTENT = content;

                    } else if (startTagName.equalsIgnoreCase("STUDY_KIND")) {
                        // Text that is not an integer makes Integer.parseInt throw; the catch
                        // below then ends parsing, dropping the item in progress while keeping
                        // those already appended.
                        eventType = parser.next();
                        // Empty text, or none from an empty element, gives 0.
                        int value = TextUtils.isEmpty(parser.getText()) ? 0
                                : Integer.parseInt(parser.getText());
                        curItem.STUDY_KIND = value;

                    } else if (startTagName.equalsIgnoreCase("STUDY_CODE")) {
                        eventType = parser.next();
                        int value = TextUtils.isEmpty(parser.getText()) ? 0
                                : Integer.parseInt(parser.getText());
                        curItem.STUDY_CODE = value;

                    } else if (startTagName.equalsIgnoreCase("PCODE")) {
                        // String fields such as PCODE store the text as returned, with no
                        // empty-string fallback.
                        eventType = parser.next();
                        String value = parser.getText();
                        curItem.PCODE = value;

                    } else if (startTagName.equalsIgnoreCase("KWON")) {
                        eventType = parser.next();
                        String value = parser.getText();
                        curItem.KWON = value;

                    } else if (startTagName.equalsIgnoreCase("IS_DESIGN")) {
                        eventType = parser.next();
                        int value = TextUtils.isEmpty(parser.getText()) ? 0
                                : Integer.parseInt(parser.getText());
                        curItem.IS_DESIGN = value;

                    } else if (startTagName.equalsIgnoreCase("SKILL_KIND")) {
                        eventType = parser.next();
                        int value = TextUtils.isEmpty(parser.getText()) ? 0
                                : Integer.parseInt(parser.getText());
                        curItem.SKILL_KIND = value;

                    } else if (startTagName.equalsIgnoreCase("STUDY_ORDER")) {
                        eventType = parser.next();
                        int value = TextUtils.isEmpty(parser.getText()) ? 0
                                : Integer.parseInt(parser.getText());
                        curItem.STUDY_ORDER = value;

                    } else if (startTagName.equalsIgnoreCase("EVAL_STATUS")) {
                        eventType = parser.next();
                        int value = TextUtils.isEmpty(parser.getText()) ? 0
                                : Integer.parseInt(parser.getText());
                        curItem.EVAL_STATUS = value;
                    } else if (startTagName.equalsIgnoreCase("STUDY_NAME")) {
                        eventType = parser.next();
                        String value = parser.getText();
                        curItem.STUDY_NAME = value;
                    } else if (startTagName.equalsIgnoreCase("STUDY_UNIT")) {
                        eventType = parser.next();
                        String value = parser.getText();
                        curItem.STUDY_UNIT = value;
                    } else if (startTagName
                            .equalsIgnoreCase("STUDY_RESULT_CODE")) {
                        eventType = parser.next();
                        int value = TextUtils.isEmpty(parser.getText()) ? 0
                                : Integer.parseInt(parser.getText());
                        curItem.STUDY_RESULT_CODE = value;
                    } else if (startTagName.equalsIgnoreCase("STUDY_DT")) {
                        eventType = parser.next();
                        String value = parser.getText();
                        curItem.STUDY_DT = value;
                    }
                    break;
                case XmlPullParser.END_TAG:
                    String endTagName = parser.getName();
                    // Only the closing RESULT_LIST_1 tag completes an item; the closing
                    // RESULT_LIST tag and field closing tags are ignored.
                    if (endTagName.equalsIgnoreCase("RESULT_LIST_1")) {
                        // 항목 하나 끝
                        resultList.add(curItem);
                        DebugSet.e("TAG", "### add Result Item: "
                                + curItem.toString());
                        // A fresh item restores all sample defaults, so a field missing from the
                        // next entry does not inherit the previous entry's value.
                        curItem = new ResultListItem();
                    }
                    break;
                }
                // Advances once per loop; with the field branches' extra advance, two events are
                // consumed for each field element.
                eventType = parser.next();
            }
        } catch (Exception e) {
            // Catches every failure, including malformed XML and number parsing; nothing is
            // rethrown, so callers see only a shorter list.
            e.printStackTrace();
        }

    }

}
