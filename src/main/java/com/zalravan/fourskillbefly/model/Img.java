/*
 * Img turns one image element of a question sheet into absolutely positioned HTML. The viewer
 * loads that HTML and talks to the script objects Selection, Line and Input. setAttr adds
 * ResourceID and Rotate on top of the shared QObject attributes, and toString writes them back as
 * an Img element. getHtmlText chooses a layout from UseType: "1" is a plain picture, "2" is a
 * picture that can start a drawn line, and "3" is a clickable answer choice with number images or
 * dots. Before building any id, getHtmlText rewrites the GroupID field, so later calls and
 * toString see the rewritten value.
 */
package com.zalravan.fourskillbefly.model;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.zalravan.fourskillbefly.ViewerHelper;
import com.zalravan.fourskillbefly.utils.Utility;

import java.net.URLEncoder;

import org.xml.sax.Attributes;

public class Img extends QObject {
	/**
	 * Default used when the ResourceID attribute is absent; in this class only setAttr and
	 * toString touch it.
	 */
	private String ResourceID = "104315";		//-- Resource ID
	private String Rotate = "0";				//-- 회전 각도
	private String _rootPath = "";
	
	/**
	 * Registers the element name "Img" with QObject.
	 */
	public Img() {
		super.setName("Img");
	}
	
	@Override
	public void setAttr(Attributes attributes) {
		super.setAttr(attributes);
		// A missing attribute keeps its default above.
		if (attributes.getValue("ResourceID") != null) this.ResourceID = attributes.getValue("ResourceID");
		if (attributes.getValue("Rotate") != null) this.Rotate = attributes.getValue("Rotate");
	}
	
	
	@Override
	public String toString() {
		return "<Img "
				+ "AnswerIndex=\"" + this.AnswerIndex + "\" "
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
				+ "ResourceID=\"" + this.ResourceID + "\" "
				+ "Rotate=\"" + this.Rotate + "\" "
				+ "SelNum=\"" + this.SelNum + "\" "
				+ "SndSrc=\"" + this.SndSrc + "\" "
				+ "Src=\"" + this.Src.replace(";", "") + "\" "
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

	public void setRootPath(String path) {
		_rootPath = path;
	}
	
	@Override
	public String getHtmlText(Question q, boolean complex, int items) {
		
		StringBuilder result = new StringBuilder();
		
		String qType	= q.getQType();
		String qCode	= q.getQCode();
		// GroupCount must be an integer string, or parseInt throws NumberFormatException before
		// any HTML is built.
		int	nGroupCnt	= Integer.parseInt(q.getGroupCount());
		String qOrder	= q.getQOrder();
		
		// A single-group question puts every object in group 0, while a multi-group question moves
		// a non-positive GroupID to 1: GroupCount "3" with GroupID "0" becomes "1", and GroupID
		// "2" stays. In the multi-group case GroupID must parse as an integer.
		if (nGroupCnt < 2) {
			this.GroupID = "0";
		}
		
		if (nGroupCnt >= 2 && Integer.parseInt(this.GroupID) <= 0) {
			this.GroupID = "1";
		}
		
		if ( "1".equals(this.UseType)) {
			// All three layouts share the id pattern image-qCode-group-ObjSeq: qCode "12", GroupID
			// "1" and ObjSeq "4" give "image-12-1-4".
			String id = String.format("image-%s-%s-%s", q.getQCode(), this.GroupID, this.ObjSeq);
			result.append("<p class='image' ");
			result.append("id='" + id + "' ");
			result.append(String.format("style='position:absolute; left:%spx; top:%spx; width:%spx; height:%spx;'> ", this.X, this.Y, this.W, this.H));
			result.append("<img style='width:100%;height:100%' src='file://" + this.Src.replace(";", "") + "' />");
			
			
			// The question number appears only when IsQOrderDisplay is "1" and the question has
			// more than one group.
			if( "1".equals(this.IsQOrderDisplay) && nGroupCnt > 1 ) {
				
				// The number is QOrder plus GroupID minus 1: QOrder 5 with GroupID 3 gives "7. ".
				// Left -36px places the label outside the image box.
				int questionOrder = Integer.parseInt(q.getQOrder()) + Integer.parseInt(getGroupID()) - 1;
				String qOrderText = questionOrder+". "; 
				
				
				result.append("<span style='position:absolute; font-size:23px; left:-36px;");
				result.append("'>" + qOrderText);
				// Whatever Utility.checkAnswer returns for this question and group goes inside the
				// label span, after the number.
				String correct = Utility.checkAnswer(qCode, this.GroupID);
				result.append(correct);
				result.append("</span>");
			}
			result.append("</p>\r\n");
			
		}else if("2".equals(this.UseType)) {
			String fontName	= ViewerHelper.getFontName(this.FontName);
			int fontSize	= Integer.parseInt(this.FontSize);
			
			// X and Y are parsed as doubles and truncated, so "120.7" becomes 120, while FontSize
			// above must be a plain integer string.
			int xPos 		= (int) Double.parseDouble(this.X);
			int yPos 		= (int) Double.parseDouble(this.Y);
			
			// Any Src containing arrow.jpg is drawn 8px further left: X 100 becomes 92.
			if(this.Src.indexOf("arrow.jpg") != -1) {
				xPos = xPos - 8;
			}
			
			
			String id = String.format("image-%s-%s-%s", q.getQCode(), this.GroupID, this.ObjSeq);
			result.append("<p class='image' ");
			result.append("id='" + id + "' ");
			ViewerHelper.getQOrderText(this, q, complex, items);
			result.append(String.format("style='position:absolute; left:%spx; top:%spx; width:%spx; height:%spx;'>"
					, xPos+""
					, yPos+""
					, this.W
					, this.H));
			
			result.append("<img style='width:100%;height:100%' src='file://" + this.Src.replace(";", "") + "' />");
			
			
			Log.i("src값 확인", "src = " + Src);
			
			
			// Unlike UseType "1", the label text comes from ViewerHelper.getQOrderText and uses
			// the ymmB font at 21px.
			if( "1".equals(this.IsQOrderDisplay) && nGroupCnt > 1 ) {
				result.append("<span style='position:absolute; font-family:ymmB;font-size:21px; left:-36px;");
				result.append("'>" + ViewerHelper.getQOrderText(this, q, complex, items));
				String correct = Utility.checkAnswer(qCode, this.GroupID);
				result.append(correct);
				result.append("</span>");
			}
			
			
			// NumType "1" adds nothing. "2" adds a line-start dot and a draggable twin at the
			// NumPos spot of a 36x36 marker. "3" also shows the choice's number image.
			if( "1".equals(this.NumType) ) {
				
			} else if ( "2".equals(this.NumType) ) {
				String dotStyle = ViewerHelper.getNumPos(this.NumPos, (int)Double.parseDouble(this.W), (int)Double.parseDouble(this.H), 36, 36);
				String posStyle = "position:absolute; " + dotStyle;
				
				result.append("<img style='" + posStyle + "' src='file:///android_asset/img/dot.png' class='lineDot' id='lineDot-" + qCode + "-" + this.GroupID + "' qType='" + qType + "' qCode='" + qCode + "' groupId='" + this.GroupID + "'  onclick='Line.startTouch(this,event)'/>");
				// ViewerHelper.numPos_left and numPos_top are static fields read after getNumPos
				// runs, so keep this order if that call sets them.
				result.append("<img style='" + posStyle + "' src='file:///android_asset/img/dot_drag.png' class='lineDrag' id='lineDrag-" + qCode + "-" + this.GroupID + "' qType='" + qType + "' qCode='" + qCode + "' groupId='" + this.GroupID + "' oriLeft='" + ViewerHelper.numPos_left + "' oriTop='" + ViewerHelper.numPos_top + "' onclick='Line.startTouch(this,event)'/>");
				
			} else if ( "3".equals(this.NumType) ) {
				// The number image uses the getNumPos overload without a size, and dotStyle is
				// then recomputed with the 36x36 overload, so the number and the dot can sit at
				// different offsets.
				String dotStyle = ViewerHelper.getNumPos(this.NumPos, (int)Double.parseDouble(this.W), (int)Double.parseDouble(this.H));
				String posStyle = "position:absolute; " + dotStyle;
				result.append("<img style='" + posStyle + "' src='file:///android_asset/img/no_" + this.SelNum + ".png'/>");
				
				dotStyle = ViewerHelper.getNumPos(this.NumPos, (int)Double.parseDouble(this.W), (int)Double.parseDouble(this.H), 36, 36);
				posStyle = "position:absolute; " + dotStyle;
				
				result.append("<img style='" + posStyle + "' src='file:///android_asset/img/dot.png' class='lineDot' id='lineDot-" + qCode + "-" + this.GroupID + "' qType='" + qType + "' qCode='" + qCode + "' groupId='" + this.GroupID + "'  onclick='Line.startTouch(this,event)'/>");
				result.append("<img style='" + posStyle + "' src='file:///android_asset/img/dot_drag.png' class='lineDrag' id='lineDrag-" + qCode + "-" + this.GroupID + "' qType='" + qType + "' qCode='" + qCode + "' groupId='" + this.GroupID + "' oriLeft='" + ViewerHelper.numPos_left + "' oriTop='" + ViewerHelper.numPos_top + "' onclick='Line.startTouch(this,event)'/> ");
			}
			
			
			result.append("</p>\r\n");
		
		} else if("3".equals(this.UseType)) {
			
			// The answer is HTML-escaped for the single-quoted answer attributes and separately
			// encoded as a script argument.
			String answer = q.getAnswer();
			// The answer, HTML-escaped for quoted attributes, and as a script argument.
			String attrAnswer = TextUtils.htmlEncode(answer);
			String jsAnswer = ViewerHelper.jsArgument(answer);
			
			// For NumType "3" the whole choice is wrapped in a paragraph whose click ends a line,
			// and a drop-hover div follows it once the choice's image is closed.
			if( "3".equals(this.NumType) ) {
				result.append("<p class='line-resizing' onclick='Line.endTouch(this)'>");
			}
			
			
			
			String className = "";
			result.append("<span ");
			String id = String.format("image-%s-%s-%s", q.getQCode(), this.GroupID, this.ObjSeq);
			result.append("id='" + id + "' ");
			// A drag question is checked first, then a draw-line question, and every other
			// question becomes a selection. The class also prefixes the ids of the number and dot
			// elements.
			if(q.isDrag()) {			//드래그
				className = "drag-drop";
			} else if(q.isDrawLine()) {	//선긋기
				className = "draw-line";
			} else {
				className = "selection";
			}
			
			 String style = String.format("style='position:absolute; left:%spx; top:%spx; width:%spx; height:%spx; z-index:%s;'"
										, this.X, this.Y, this.W, this.H, 11); 
			
			result.append("class='" + className + "' ");
			result.append(style);
			
			
			if(  "1".equals(this.NumType)) {
				// The first answer part before "||" and then before "^" decides the answer type:
				// "3^x||2" gives "3". For a text-type answer the choice's Text is sent instead of
				// SelNum, URL-encoded.
				String checkText = answer.split("\\|\\|")[0].split("\\^")[0];
				//text타입인지 판단하여 text타입이 맞으면 SelNum값 대신 Text값을 넘겨준다.
				String selectValue = this.SelNum;
				
				if(Utility.checkAnswerType(checkText).equals("text")) {
					selectValue = this.Text;
				}
				// qType, qCode, GroupID and qOrder are inserted unquoted into the JavaScript call,
				// so they must be numeric.
				result.append("onclick=\"Selection.selectExample("+qType+","+qCode+",'"+URLEncoder.encode(selectValue)+"',"+nGroupCnt+","+this.GroupID+","+qOrder+",'"+jsAnswer+"')\"");
				result.append(">");
				
				String type = className + "-number";
				String id_num = String.format("%s-%s-%s-%s", className, q.getQCode(), this.GroupID, this.ObjSeq);
				//selNum 이미지 조합.
				result.append("<img id='"+ id_num + "' class='" + type + "' style='position:absolute; " + ViewerHelper.getNumPos(this.NumPos, (int)Double.parseDouble(this.W), (int)Double.parseDouble(this.H)) + "' src='file:///android_asset/img/no_" + this.SelNum + ".png'/>");
				
				//정답일 경우 O 표시, 틀린경우 X 표시.
				String correct = Utility.correctCheck(qCode, this.GroupID, selectValue, "Img", this.NumType, ViewerHelper.numPos_left);
				// Utility.correctCheck receives numPos_left as set by the getNumPos call just
				// above, so it can place the correct or wrong mark beside the number.
				result.append(correct);
				
			} else if ( "2".equals(this.NumType) ) {
				// A dot endpoint carries selNum, the URI-encoded text, the group count and the
				// answer as attributes, and Line.endTouch reads them when a line is dropped on it.
				result.append(">");
				
				id = String.format("%s-%s-%s-%s", className, q.getQCode(), this.GroupID, this.ObjSeq);
				result.append("<span id='" + id + "' style='");
				result.append("position:absolute; " + ViewerHelper.getNumPos(this.NumPos, (int)Double.parseDouble(this.W), (int)Double.parseDouble(this.H), 36, 36));
				result.append("' class='selection-dot' selNum='" + this.SelNum + "' selText='" + Uri.encode(this.Text) + "' groupCnt='" + nGroupCnt + "' answer='" + attrAnswer + "' onclick='Line.endTouch(this)' qType='" + qType + "' qCode='" + qCode + "' groupId='" + this.GroupID + "' >");
				result.append("<img src='file:///android_asset/img/dot.png' id='imgDot-" + id + "'/>");
				result.append("</span>");
				
			} else if ( "3".equals(this.NumType) ) {
				// Same dot as NumType "2" but without an onclick, since the wrapping paragraph
				// already handles Line.endTouch.
				result.append(">");
				
				id = String.format("%s-%s-%s-%s", className, q.getQCode(), this.GroupID, this.ObjSeq);
				//selNum 이미지 조합.
				result.append("<img style='position:absolute; " + ViewerHelper.getNumPos(this.NumPos, (int)Double.parseDouble(this.W), (int)Double.parseDouble(this.H)) + "' src='file:///android_asset/img/no_" + this.SelNum + ".png'/>");
				
				
				result.append("<span id='"+ id + "' style='");
				result.append("position:absolute; " + ViewerHelper.getNumPos(this.NumPos, (int)Double.parseDouble(this.W), (int)Double.parseDouble(this.H), 36, 36));
				result.append("' class='selection-dot' selNum='" + this.SelNum + "' selText='" + Uri.encode(this.Text) + "' groupCnt='" + nGroupCnt + "' answer='" + attrAnswer + "' qType='" + qType + "' qCode='" + qCode + "' groupId='" + this.GroupID + "' >");
				result.append("<img src='file:///android_asset/img/dot.png' id='imgDot-" + id + "'/>");
				result.append("</span>");
				
			} else {
				// Any other NumType just closes the opening span tag.
				result.append(">");
			}
			
			// The content image gets its own id, content-qCode-group-ObjSeq, along with selnum and
			// qcode attributes.
			String id_content = String.format("content-%s-%s-%s", q.getQCode(), this.GroupID, this.ObjSeq);
			String src = this.Src.replace(";", "");
			
			result.append("<img id='" + id_content + "' style='width:100%;height:100%;' selnum='" + this.SelNum + "' qcode = '" + qCode + "'groudId=" + this.GroupID + " src='file://" + src + "' />");
			result.append("</span>\r\n");
			
			
			if( "3".equals(this.NumType) ) {
				result.append("</p>\r\n");
				result.append("<div class='drop-hover'></div>");
			}
		}
		
		// Empty when UseType is not "1", "2" or "3".
		return result.toString();
		
	}
	
	

}
