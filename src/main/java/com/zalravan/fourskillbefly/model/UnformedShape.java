/*
 * Holds a shape element's attributes and renders it as an absolutely positioned "example"
 * paragraph drawn behind other content (z-index -1). Among its own fields, only DisplayType
 * changes the output: it decides whether the example image is included.
 */
package com.zalravan.fourskillbefly.model;

import org.xml.sax.Attributes;

public class UnformedShape extends QObject{
	/**
	 * These defaults hold only until setAttr, which replaces each one and gives null for any
	 * attribute that is absent.
	 */
	String Border = "1";
	String DisplayType = "1";
	String GetTypes = "1";
	String IsGetMulti = "1";
	String ResourceID = "0";
	
	public UnformedShape() {
		super.setName("UnformedShape");
	}
	
	@Override
	public void setAttr(Attributes attributes) {
		super.setAttr(attributes);
		Border = attributes.getValue("Border");
		DisplayType = attributes.getValue("DisplayType");
		GetTypes = attributes.getValue("GetTypes");
		IsGetMulti = attributes.getValue("IsGetMulti");
		ResourceID = attributes.getValue("ResourceID");
	}

	@Override
	public String getHtmlText(Question q, boolean complex, int items) {
		String strHtml = "";
		// X must be an integer string, or parseInt throws; Y and H are inserted as given.
		int globalLeft = Integer.parseInt(X);
		String globalTop  = Y;
		String globalH    = H;
		
		// Only DisplayType 1 emits the example image; other types give the same box without it.
		if ("1".equals(DisplayType)) {
			String imgTag = "<img src=\"file:///android_asset/img/ex.jpg\" class=\"ex_img\">";
			strHtml = String.format("<p class=\"example\" style=\"position:absolute; left:%spx; top:%spx; height:%spx; z-index:-1;\">\r\n" + imgTag, "" + globalLeft, globalTop, globalH);
		} else {
			strHtml = String.format("<p class=\"example\" style=\"position:absolute; left:%spx; top:%spx; height:%spx; z-index:-1;\">\r\n", "" + globalLeft, globalTop, globalH);
		}
		
		// Closes the paragraph opened by either branch.
		strHtml += "</p>\r\n";
		
		return strHtml;
	}
	
	// toString
	public String toString() {
		  return "<UnformedShape " +
				 "AnswerIndex=\""+AnswerIndex+"\" " +
				 "Border=\""+Border+"\" " +
				 "DisplayType=\""+DisplayType+"\" " +
				 "FontName=\""+FontName+"\" " +
				 "FontNumber=\""+FontNumber+"\" " +
				 "FontSize=\""+FontSize+"\" " +
				 "GetTypes=\""+GetTypes+"\" " +
				 "GroupID=\""+GroupID+"\" " +
				 "IsCommon=\""+IsCommon+"\" " +
				 "IsGetMulti=\""+IsGetMulti+"\" " +
				 "IsQOrderDisplay=\""+IsQOrderDisplay+"\" " +
				 "LinkObjSeq=\""+LinkObjSeq+"\" " +
				 "NumPos=\""+NumPos+"\" " +
				 "NumType=\""+NumType+"\" " +
				 "ObjSeq=\""+ObjSeq+"\" " +
				 "PlayTime=\""+PlayTime+"\" " +
				 "ResourceID=\""+ResourceID+"\" " +
				 "SelNum=\""+SelNum+"\" " +
				 "SndSrc=\""+SndSrc+"\" " +
				 "Src=\""+Src+"\" " +
				 "Text=\""+Text+"\" " +
				 "UseType=\""+UseType+"\" " +
				 "Visible=\""+Visible+"\" " +
				 "X=\""+X+"\" " +
				 "Y=\""+Y+"\" " +
				 "W=\""+W+"\" " +
				 "H=\""+H+"\" " +
				 "ZOrder=\""+ZOrder+"\"/>";
	}
}
