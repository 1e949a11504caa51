/*
 * InputBox renders a typed-answer field as a clipped 65px-high div that holds a text input and a
 * hidden red answer span. getHtmlText first fixes GroupID the same way Img does and raises a
 * non-positive AnswerIndex to 1. Both changes are written to the object's fields, so toString
 * reflects them afterwards. The input's click and keyup handlers pass the question code, group,
 * answer index and URL-encoded answer to the Input script.
 */
package com.zalravan.fourskillbefly.model;

import com.zalravan.fourskillbefly.ViewerHelper;

import java.net.URLEncoder;

import org.xml.sax.Attributes;

public class InputBox extends QObject {
	
	/**
	 * Default used when the Border attribute is absent; here it is only echoed by toString.
	 */
	String Border = "1";
	
	public InputBox() {
		super.setName("InputBox");
	}
	
	@Override
	public void setAttr(Attributes attributes ) {
		super.setAttr(attributes);
		// A missing Border attribute keeps the default "1".
		if (attributes.getValue("Border") != null) this.Border = attributes.getValue("Border");
	}
	
	@Override
	public String toString() {
		return "<InputBox "
				+ "AnswerIndex=\"" + this.AnswerIndex + "\" "
				+ "Border=\"" + this.Border + "\" "
				+ "FontName=\"" + this.FontName + "\" "
				+ "FontNumber=\"" + this.FontNumber + "\" "
				+ "FontSize=\"" + this.FontSize + "\" "
				+ "GroupID=\"" + this.GroupID + "\" "
				+ "IsCommon=\"" + this.IsCommon + "\" "
				+ "IsQOrderDisplay=\"" + this.IsQOrderDisplay + "\" "
				+ "LinkObjSeq=\"" + this.LinkObjSeq + "\" "
				+ "NumPos=\"" + this.NumPos + "\" "
				+ "NumType=\"" + this.NumType + "\" "
				+ "ObjSeq=\"" + this.ObjSeq + "\" "
				+ "PlayTime=\"" + this.PlayTime + "\" "
				+ "SelNum=\"" + this.SelNum + "\" "
				+ "SndSrc=\"" + this.SndSrc + "\" "
				+ "Src=\"" + this.Src + "\" "
				+ "Text=\"" + this.Text + "\" "
				+ "UseType=\"" + this.UseType + "\" "
				+ "Visible=\"" + this.Visible + "\" "
				+ "X=\"" + this.X + "\" "
				+ "Y=\"" + this.Y + "\" "
				+ "W=\"" + this.W + "\" "
				+ "H=\"" + this.H + "\" "
				+ "ZOrder=\"" + this.ZOrder
				+ "\"/>";
	}
	
	@Override
	public String getHtmlText(Question q, boolean complex, int items) {
		
		StringBuilder result = new StringBuilder();
		
		String qCode	= q.getQCode();
		String answer	= q.getAnswer();
		int nGroupCnt	= Integer.parseInt(q.getGroupCount());
		
		if (nGroupCnt < 2) {
			this.GroupID = "0";
		}
		
		if (nGroupCnt >= 2 && Integer.parseInt(this.GroupID) <= 0) {
			this.GroupID = "1";
		}
		
		String fontName	= ViewerHelper.getFontName(this.FontName);
		// FontSize is parsed as a double and truncated, so "20.5" becomes 20 for the input's
		// style.
		int fontSize	= (int) Double.parseDouble(this.FontSize);
		
		
		int xPos 	= (int) Double.parseDouble(this.X);
		int yPos 	= (int) Double.parseDouble(this.Y);
		// The box is drawn 5px narrower than W: W "200" gives 195, used for both the div and the
		// input.
		int nWidth 	= (int) Double.parseDouble(this.W) - 5;
		int nHeight = (int) Double.parseDouble(this.H);
		
		
		//AnswerIndex가 0 이하일 경우 1로 넣어줌.
		if( Integer.parseInt(this.AnswerIndex) <= 0 ){
			this.AnswerIndex = "1";
		}
		
		// Inputs are keyed by AnswerIndex rather than ObjSeq: qCode "12" in group 0 with index 1
		// gives "inputbox-12-0-1".
		String id = String.format("inputbox-%s-%s-%s", qCode, this.GroupID, this.AnswerIndex);
		
		
		result.append(String.format("<div style='position:absolute; left:%spx; top:%spx; width:%spx; height: 65px; overflow:hidden; z-index:999;'>", xPos+"", yPos+"", nWidth+""));
		result.append("<input type='text' id='" + id + "' onClick=\"Input.moveOffset("+qCode+"," +this.GroupID+ ", this ,'"+URLEncoder.encode(answer)+"')\" name='inputbox' class='inputbox' qCode='" + qCode + "' groupId='" + this.GroupID + "' answerIndex='" + this.AnswerIndex + "' style='font-family: " + fontName + "; font-size:" + fontSize + "px; width: " + nWidth + "px; height: " + nHeight + "px;' ");
		// On every key release the current value goes to Input.inputAnswer together with ObjSeq
		// and the answer index, so it can check the typed text.
		result.append("onkeyup=\"Input.inputAnswer(" + qCode + "," + this.GroupID + "," + this.ObjSeq + "," + this.AnswerIndex + ",'"+URLEncoder.encode(answer)+"', this.value)\">");
		// The span's id repeats the input id's qCode-group-index tail with an "answer-" prefix. It
		// uses the raw FontSize string, so "20.5" stays "20.5px" here.
		result.append(String.format("<span id='%s' style='font-family:" + fontName + "; position:absolute; font-size:%spx; top:30px; left:4px; color:#F00; display:none; z-index:999'></span></div>"
									, "answer-" + qCode + "-" + this.GroupID + "-" + this.AnswerIndex, this.FontSize));
		
		
		return result.toString();
		
	}
	
	
	
	
	
}
