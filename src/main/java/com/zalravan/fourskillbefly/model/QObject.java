/*
 * Base for parsed question objects, holding layout, numbering, media and text settings as strings
 * that subclasses turn into HTML through getHtmlText. setAttr overwrites each attribute field from
 * a SAX element. The defaults therefore matter only before setAttr runs: an absent attribute then
 * leaves null in its field, except SndSrc, which falls back to an empty string.
 */
package com.zalravan.fourskillbefly.model;

import org.xml.sax.Attributes;

public abstract class QObject {

	/**
	 * Type name that subclasses set through setName, e.g. PlainText; empty until then.
	 */
	private String objectTypeName = "";

    protected String AnswerIndex = "0";
    protected String FontName = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u00fc M";
    protected String FontNumber = "31";
    protected String FontSize = "21";
    protected String GroupID = "0";
    protected String IsCommon = "0";
    protected String IsQOrderDisplay = "0";
    protected String LinkObjSeq = "0";

    protected String NumPos = "12";
    protected String NumType = "0";
    protected String PlayTime = "1";
    protected String SelNum = "0";

    protected String input = "";
    protected String SndSrc = "";
    protected String Src = "[Not set]";
    protected String Text = "";
    /**
     * PlainText's getHtmlText picks its markup branch from this value.
     */
    protected String UseType = "2";
    protected String ObjSeq = "";
    protected String Visible = "1";
    /**
     * Geometry is kept as decimal strings such as 13.5. PlainText reads some of them raw into
     * styles and parses others as doubles truncated to int.
     */
    protected String X = "13.5";
    protected String Y = "115";
    protected String W = "57";
    protected String H = "57";
    protected String ZOrder = "0";

    public void setAttr(Attributes attribute){
        AnswerIndex = attribute.getValue("AnswerIndex");
        // Spaces are stripped from the font name before it is stored. The attribute must be
        // present, since replace is called on the value returned.
        FontName = attribute.getValue("FontName").replace(" ", "");
        FontNumber = attribute.getValue("FontNumber");
        FontSize = attribute.getValue("FontSize");

        GroupID = attribute.getValue("GroupID");

        IsCommon = attribute.getValue("IsCommon");
        IsQOrderDisplay = attribute.getValue("IsQOrderDisplay");
        LinkObjSeq = attribute.getValue("LinkObjSeq");

        NumPos = attribute.getValue("NumPos");
        NumType = attribute.getValue("NumType");
        PlayTime = attribute.getValue("PlayTime");

        SelNum = attribute.getValue("SelNum");
        String t;

        // Only SndSrc maps a missing attribute to an empty string, so getSndSrc never returns null
        // after setAttr.
        t = attribute.getValue("SndSrc");
        SndSrc = t != null? t : "";

        Src = attribute.getValue("Src");
        Text = attribute.getValue("Text");
        UseType = attribute.getValue("UseType");
        ObjSeq = attribute.getValue("ObjSeq");
        Visible = attribute.getValue("Visible");
        X = attribute.getValue("X");
        Y = attribute.getValue("Y");
        W = attribute.getValue("W");
        H = attribute.getValue("H");
        ZOrder = attribute.getValue("ZOrder");
    }

	public String getName() {
		return objectTypeName;
	}

    public void setName(String objectTypeName)
    {
        this.objectTypeName = objectTypeName;
    }

    public String getX() {
        return X;
    }

    /**
     * Positions set here are whole numbers stored as their decimal string, e.g. 120 becomes "120",
     * which PlainText later parses like any other value.
     */
    public void setX(int value) {
        X = value+"";
    }

    public String getY() {
        return Y;
    }

    public void setY(int value) {
        Y = value+"";
    }

	public String getWidth() {
		return W;
	}

	public String getHeight() {
		return H;
	}

    public String getUseType() {
        return UseType;
    }

    public String getFontSize() {
        return FontSize;
    }

    public String getFontName() {
        return FontName;
    }

    public String getSrc() {
        return Src;
    }

    public String getText() {
        return Text;
    }

    public String getObjSeq() {
        return ObjSeq;
    }

    public String getSelNum() {
        return SelNum;
    }

    public String getSndSrc() {
        return SndSrc;
    }

    public void setSndSrc(String value) {
        SndSrc = value;
    }

    public void setSrc(String value) {
        Src = value;
    }

    public String getIsQOrderDisplay(){
        return IsQOrderDisplay;
    }

	public String getGroupID(){
		return GroupID;
	}

    public String getIsCommon(){
        return IsCommon;
    }

	/**
	 * Implementations render this object within the given question. PlainText passes complex and
	 * items on to ViewerHelper.getQOrderText when building order labels.
	 */
	public abstract String getHtmlText(Question question, boolean complex, int items);
}
