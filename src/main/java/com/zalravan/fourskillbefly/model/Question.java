/*
 * Models one test question and its QObject list. setAttr fills the question's string attributes
 * from one parsed XML element, and addQObject numbers each object by arrival and keeps the list
 * sorted by Y. The chosen answer is tracked through setSelAnswer and getSelAnswer. Every field's
 * sample value is replaced once setAttr runs. The is* checks compare QType with the QTYPE
 * constants, and toString writes the attributes back as a start tag.
 */
package com.zalravan.fourskillbefly.model;

import com.zalravan.fourskillbefly.utils.DebugSet;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

import org.xml.sax.Attributes;

public class Question {

    /** 선택형 */
    public final static String QTYPE_SELECT = "1";

    /** OX */
    public final static String QTYPE_OX = "2";

    /** drag 형 */
    public final static String QTYPE_DRAG = "3";

    /** drawline 형 */
    public final static String QTYPE_DRAWLINE = "4";

    /** 입력형 */
    public final static String QTYPE_INPUT = "5";

    /** 내용일치형 */
    public final static String QTYPE_EXCHANGE = "6";

    /** 키보드입력형 */
    public final static String QTYPE_KEYBOARD = "7";

    /** 답을 선택하지 않은 상태 */
    public static final String OMIT_ANSWER = "999";

    /**
     * Attribute fields hold raw strings; setAttr overwrites each one, and an attribute absent from
     * the element leaves null here.
     */
    String AnsRule = "1";

    String Answer = "walk||talk";

    String GroupCount = "2";

    String Height = "708";

    String IsAnswerSeq = "0";

    String IsBery = "0";

    String IsGroupQuestion = "1";

    public String LimitTime = "240";

    String QType = "3";

    String Qcode = "301554";

    String Qorder = "1";

    String Status = "0";

    // User Answer
    String selAnswer = OMIT_ANSWER;

    String GroupId = "-1";

    /**
     * Set only by setSelAnswer: true when the chosen answer equals Answer exactly.
     */
    boolean isAnser = false;

    boolean markingChk = false;

    String marking = "";

    String UserAnswer = "";

    /**
     * Public, so callers can change it directly, but only addQObject renumbers ObjSeq and restores
     * the order by Y.
     */
    public LinkedList<QObject> _objects;

    public String getMaxHeight() {
        return Height;
    }

    /**
     * Truncates each object's width to an int, takes the largest and adds 16; widths "100.7" and
     * "250" give "266", and an empty list gives "16". Every width must parse as a number, or
     * NumberFormatException is thrown.
     */
    public String getMaxWidth() {
        int maxWidth = 0;
        for (QObject item : _objects) {
            maxWidth = Math.max((int) Double.parseDouble(item.getWidth()),
                    maxWidth);
        }
        maxWidth += 16;
        return maxWidth + "";
    }

    public int getArrowShapeCount() {
        int rValue = 0;
        for (QObject item : _objects) {
            if ("ArrowShape".equals(item.getName())) {
                rValue++;
            }
        }
        return rValue;
    }

    /** 문항을 그룹으로 가지고 있는 문항의 경우 그룹 오브젝트의 개수 */
    public int getCount() {
        return this._objects.size();
    }

    /** 문항이 가지고 있는 오브젝트 개수 */
    public int getQObjectCount() {
        return this._objects.size();
    }

    /** 문항이 가지고 있는 오브젝트 */
    public QObject getQObject(int i) {
        return this._objects.get(i);
    }

    public String getGroupCount() {
        return GroupCount;
    }

    public String getQOrder() {
        return this.Qorder;
    }

    public LinkedList<QObject> getQObjects() {
        return this._objects;
    }

    public Question() {
        _objects = new LinkedList<QObject>();
    }

    /**
     * Objects must arrive in their intended sequence: ObjSeq is overwritten with the 1-based
     * arrival index, so the third object added gets "3" even if sorting later moves it. An unset
     * ObjSeq is only logged, since it is replaced anyway.
     */
    public void addQObject(QObject obj) {
        if ("[Not set]".equalsIgnoreCase(obj.ObjSeq) || "".equals(obj.ObjSeq)) {
            DebugSet.e("TAG", "######## Add Object ######### : "
                    + (_objects.size() + 1));
        }

        // A missing or placeholder SelNum becomes "0"; any other value is kept.
        if ("[Not set]".equalsIgnoreCase(obj.SelNum) || "".equals(obj.SelNum)) {
            obj.SelNum = "0";
        }
        obj.ObjSeq = "" + (_objects.size() + 1);
        _objects.add(obj);

        // Re-sorts the whole list after every add, ascending by Y truncated to an int; the sort is
        // stable, so Y values 10.2 and 10.9 both count as 10 and keep their arrival order.
        Collections.sort(_objects, new Comparator<QObject>() {
            public int compare(final QObject object1, final QObject object2) {
                return (int) Double.parseDouble(object1.getY())
                        - (int) Double.parseDouble(object2.getY());
            }
        });
    }

    /**
     * Replaces all attribute fields from one element; only UserAnswer gets a fallback, becoming ""
     * when absent.
     */
    public void setAttr(Attributes attrs) {
        this.AnsRule = attrs.getValue("AnsRule");
        this.Answer = attrs.getValue("Answer");
        this.GroupCount = attrs.getValue("GroupCount");
        this.Height = attrs.getValue("Height");
        this.IsAnswerSeq = attrs.getValue("IsAnswerSeq");
        this.IsBery = attrs.getValue("IsBery");
        this.IsGroupQuestion = attrs.getValue("IsGroupQuestion");
        this.LimitTime = attrs.getValue("LimitTime");
        this.QType = attrs.getValue("QType");
        this.Qcode = attrs.getValue("Qcode");
        this.Qorder = attrs.getValue("Qorder");
        this.Status = attrs.getValue("Status");
        String userAnswer = attrs.getValue("UserAnswer");
        this.UserAnswer = userAnswer == null ? "" : userAnswer;
    }

    public String getUserAnswer() {
        return UserAnswer;
    }

    public String getIsAnswerSeq() {
        return IsAnswerSeq;
    }

    public String getQType() {
        return QType;
    }

    public String getQCode() {
        // Only an empty Qcode triggers a random code from 0 to 9998, which is stored so later
        // calls return the same value.
        if ("".equals(Qcode)) {

            int qCodeTemp = (int) (Math.random() * 9999);
            Qcode = "" + qCodeTemp;
        }
        return Qcode;
    }

    public String getAnswer() {
        return Answer;
    }

    /**
     * Parses LimitTime on every call, so a non-numeric or missing value throws
     * NumberFormatException.
     */
    public int getLimitTime() {
        return Integer.parseInt(this.LimitTime);
    }

    /**
     * Attributes are written in a fixed order, with UserAnswer and Status last, and values are
     * inserted as stored.
     */
    public String toString() {
        return "<Question" + " AnsRule=\"" + AnsRule + "\" "
                + "Answer=\"" + Answer + "\" " + "GroupCount=\"" + GroupCount
                + "\" " + "Height=\"" + Height + "\" "
                + "IsAnswerSeq=\"" + IsAnswerSeq + "\" " + "IsBery=\"" + IsBery
                + "\" " + "IsGroupQuestion=\"" + IsGroupQuestion + "\" "
                + "LimitTime=\"" + LimitTime + "\" " + "QType=\"" + QType
                + "\" " + "Qcode=\"" + Qcode + "\" " + "Qorder=\"" + Qorder
                + "\" " + "UserAnswer=\"" + UserAnswer + "\" Status=\""
                + Status + "\">";
    }

    public boolean isSelect() {
        return QTYPE_SELECT.equals(QType);
    }

    public boolean isOX() {
        return QTYPE_OX.equals(QType);
    }

    public boolean isDrag() {
        return QTYPE_DRAG.equals(QType);
    }

    public boolean isDrawLine() {
        return QTYPE_DRAWLINE.equals(QType);
    }

    public boolean isInput() {
        return QTYPE_INPUT.equals(QType);
    }

    public boolean isExchange() {
        return QTYPE_EXCHANGE.equals(QType);
    }

    public boolean isKeyboard() {
        return QTYPE_KEYBOARD.equals(QType);
    }

    /**
     * With no answer chosen, returns a blank template with one slot per "||"-separated part of
     * Answer: for "walk||talk" the loop builds " || ||", and cutting the last two characters
     * leaves " || ". A one-part answer yields " ".
     */
    public String getSelAnswer() {
        String answer;
        if (selAnswer.equals(OMIT_ANSWER)) {
            int splitLegth = Answer.split("\\|\\|").length;
            String ans = "";
            for (int i = 0; i < splitLegth; i++) {
                ans = ans + " ||";
            }
            ans = (String) ans.subSequence(0, ans.length() - 2);
            answer = ans;
        } else {
            answer = selAnswer;
        }
        return answer;
    }

    public boolean isSelAnswerOmitChk() {
        if (selAnswer.equals(OMIT_ANSWER)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * selAnswer must not be null, since equals is called on it; correctness is a case-sensitive
     * exact match, so "walk|| talk" does not match "walk||talk".
     */
    public void setSelAnswer(String selAnswer) {
        this.selAnswer = selAnswer;

        if (selAnswer.equals(Answer)) {
            isAnser = true;
        } else {
            isAnser = false;
        }
    }

    public boolean isAnser() {
        return isAnser;
    }

    public String getGroupId() {
        return GroupId;
    }

    public void setGroupId(String groupId) {
        GroupId = groupId;
    }

    public boolean isMarkingChk() {
        return markingChk;
    }

    public void setMarkingChk(boolean markingChk) {
        this.markingChk = markingChk;
    }

    public String getMarking() {
        return marking;
    }

    /**
     * A non-null marking turns markingChk on, while null stores null and leaves markingChk as it
     * was.
     */
    public void setMarking(String marking) {
        this.marking = marking;

        if (marking != null) {
            markingChk = true;
        }
    }

    public String getIsBery() {
        return IsBery;
    }

    public String getAnsRule() {
        return AnsRule;
    }
}
