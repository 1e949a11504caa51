/*
 * Parses a wrong-answer XML string into ResultWrongItem objects, using the same event loop as the
 * result-history parser. Known field elements fill the current item, and each closing
 * RESULT_WRONG_LIST_1 tag appends it and starts a new one. REQUEST_STATUS "0" or "2" stops parsing
 * early, and exceptions are printed and end parsing. getWrongList exposes the collected items.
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
 * 평가 이력 오답 목록 XML 파싱.<br>
 * RESULT_WRONG_LIST_1
 * <ul>
 * <li>Is_Correct
 * <li>Class1
 * <li>Substance
 * <li>Question_Order
 * <li>Source
 * </ul>
 */
public class ResultWrongList {

    /**
     * Inner class whose sample defaults remain for any field an entry omits.
     */
    public class ResultWrongItem {

        // Is_Correct
        public int Is_Correct = 0;
        // Class1
        public String Class1 = "\u00b5\u00e8\u00b1\u00e2";
        // Substance
        public String Substance = "\u00b0\u00dd\u00b7\u00c1: Cheer up! You\u00a1\u00afll do better next time.";
        // Question_Order
        public int Question_Order = 1;
        // Source
        public String Source = "1\u00b1\u00c7 63\u00c2\u00ca";

        @Override
        public String toString() {
            return "Is_Correct:" + Is_Correct + " Class1:" + Class1
                    + " Substance:" + Substance + " Question_Order:"
                    + Question_Order + " Source:" + Source;
        }

    }

    /**
     * Never cleared, so repeated parseXml calls accumulate items.
     */
    ArrayList<ResultWrongItem> resultWrongList = new ArrayList<ResultWrongList.ResultWrongItem>();

    /**
     * Returns the field itself rather than a copy, so callers' changes affect later reads.
     */
    public ArrayList<ResultWrongItem> getWrongList() {
        return resultWrongList;
    }

    public void parseXml(String xmlString) {

        try {
            XmlPullParserFactory factory;
            XmlPullParser parser;
            factory = XmlPullParserFactory.newInstance();
            parser = factory.newPullParser();
            parser.setInput(new StringReader(xmlString));
            int eventType = parser.getEventType();
            // Fields read before the first closing RESULT_WRONG_LIST_1 tag go into this first
            // item; those after the last one are never appended.
            ResultWrongItem curItem = new ResultWrongItem();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    String startTagName = parser.getName();
                    if (startTagName.equals("REQUEST_STATUS")) {
                        String status = Utility.getTagText(parser);
                        // Any other status value lets parsing go on to the items.
                        if ("0".equals(status) || "2".equals(status)) {
                            // 처리 종료
                            return;
                        }

                    } else if (startTagName
                            .equalsIgnoreCase("RESULT_WRONG_LIST")
                            || startTagName
                                    .equalsIgnoreCase("RESULT_WRONG_LIST_1")) {
                        // 시작

                    } else if (startTagName.equalsIgnoreCase("Is_Correct")) {

                        // Tag names match case-insensitively, so "IS_CORRECT" also fills
                        // Is_Correct; a non-numeric value makes parseInt throw and ends parsing
                        // through the catch.
                        eventType = parser.next();
                        // Empty text, or none from an empty element, gives 0.
                        int value = TextUtils.isEmpty(parser.getText()) ? 0
                                : Integer.parseInt(parser.getText());

                        curItem.Is_Correct = value;

                    } else if (startTagName.equalsIgnoreCase("Class1")) {
                        eventType = parser.next();
                        // Text strings are stored as returned, with no empty-string fallback.
                        String value = parser.getText();
                        curItem.Class1 = value;

                    } else if (startTagName.equalsIgnoreCase("Substance")) {
                        eventType = parser.next();
                        String value = parser.getText();
                        curItem.Substance = value;

                    } else if (startTagName.equalsIgnoreCase("Question_Order")) {
                        eventType = parser.next();
                        int value = TextUtils.isEmpty(parser.getText()) ? 0
                                : Integer.parseInt(parser.getText());
                        curItem.Question_Order = value;

                    } else if (startTagName.equalsIgnoreCase("Source")) {
                        eventType = parser.next();
                        String value = parser.getText();
                        curItem.Source = value;

                    }
                    break;
                case XmlPullParser.END_TAG:
                    String endTagName = parser.getName();
                    // Only this closing tag finishes an item; the list's own closing tag and field
                    // closing tags pass through.
                    if (endTagName.equalsIgnoreCase("RESULT_WRONG_LIST_1")) {
                        // 항목 하나 끝
                        resultWrongList.add(curItem);
                        DebugSet.e("TAG", "## add Wrong List : "
                                + curItem.toString());
                        // Starting from a new item stops values leaking from one entry into the
                        // next.
                        curItem = new ResultWrongItem();
                    }
                    break;
                }
                // Runs after each event, so every field branch consumes its text event plus this
                // one.
                eventType = parser.next();
            }
        } catch (Exception e) {
            // Failures are printed only; items appended before them stay in the list.
            e.printStackTrace();
        }

    }

}
