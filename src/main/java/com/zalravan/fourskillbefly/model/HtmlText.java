/*
 * Builds an absolutely positioned HTML fragment for one text element of a question page, whose
 * output references Android asset images and script handlers. setAttr reads Border and TextValue
 * on top of the base attributes, and getHtmlText then branches on UseType: "1" is a numbered
 * question heading, "2" a passage block with optional border and line-matching dots, "3" a
 * clickable answer choice, and "5" a hidden explanation panel. Any other UseType yields an empty
 * string. The static ViewerHelper.previousJisiNum is shared across calls, so the order in which
 * headings are rendered affects what is returned.
 */
package com.zalravan.fourskillbefly.model;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.zalravan.fourskillbefly.ViewerHelper;
import com.zalravan.fourskillbefly.utils.Utility;

import java.net.URLEncoder;

import org.xml.sax.Attributes;

public class HtmlText extends QObject {
	public String Border = "0";
	String TextValue = "";

	public HtmlText() {
		super.setName("HtmlText");
	}

	@Override
	public void setAttr(Attributes atts) {
		super.setAttr(atts);
		// Attributes.getValue returns null when the attribute is absent, replacing the "0"
		// default. The Border checks below use "1".equals(Border) and similar, so a null is
		// handled like no border.
		Border = atts.getValue("Border");
		TextValue = atts.getValue("TextValue");
	}

	@Override
	public String getHtmlText(Question question, boolean complex, int items) {

		StringBuilder sb = new StringBuilder();
		String qType = question.getQType();
		String qCode = question.getQCode();
		// The group count must be a decimal integer, or parseInt throws NumberFormatException
		// before any HTML is built.
		int groupCount = Integer.parseInt(question.getGroupCount());
		String qOrder = question.getQOrder();

		// GroupID is normalised in place, so later calls see the new value: a single-group
		// question always uses "0", and a multi-group question gets at least "1" (groupCount 3
		// with GroupID "0" becomes "1").
		if (groupCount < 2)
			GroupID = "0";
		if (groupCount >= 2 && Integer.parseInt(GroupID) <= 0)
			GroupID = "1";

		// Whether Text is already wrapped in paragraph tags decides between div and p wrappers
		// below, since a p cannot hold another p.
		boolean isDoubleTag = ViewerHelper.isContainsTag(Text, "<p", "</p>");

		if ("1".equals(UseType)) {
			String jisi_num_class = "class='jisimun' ";
			String jisi_style = String.format("style='font-family:%s; font-size:%spx; position:absolute; left:%spx; top:%spx; width:%spx; height:%spx;'",
											  ViewerHelper.getFontName(FontName), FontSize, X, Y, question.getMaxWidth(), H);
			sb.append("<div ").append(jisi_num_class).append(jisi_style).append(">");

			String jisiNumber = ViewerHelper.getQOrderText(this, question, complex, items);

			// The answer-check marker goes before the text only for a non-common question with a
			// single group.
			if (IsCommon.equals("0") && groupCount < 2)
				sb.append(Utility.checkAnswer(qCode, GroupID));

			if (isDoubleTag) {
				// insert the number right after the opening tag
				int iLoc = Text.indexOf(">");
				String openingTag = "";
				String afterOpeningTag = "";
				if (iLoc != -1) {
					openingTag = Text.substring(0, iLoc + 1);
					afterOpeningTag = Text.substring(iLoc + 1);
				}
				sb.append(openingTag);
				sb.append("<span class='jisimun-number-" + question.getQOrder() + "'>" + jisiNumber + "</span>");
				sb.append(afterOpeningTag);
			} else {
				sb.append("<span class='jisimun-number-" + question.getQOrder() + "'>" + jisiNumber + "</span>");
				sb.append("<span class='jisimun-text htmlText'>" + Text + "</span>");
			}

			sb.append("</div>\r\n");

			// The fragment is built first but discarded when its number equals the one from the
			// previous heading call. This way, consecutive headings carrying the same number
			// render only once.
			if (ViewerHelper.previousJisiNum.equals(jisiNumber)) {
				return "";
			} else {
				ViewerHelper.previousJisiNum = jisiNumber;
			}
		} else if ("2".equals(UseType)) {
			String fontName = ViewerHelper.getFontName(FontName);
			int font_size = Integer.parseInt(FontSize);
			int textLeft = (int) Double.parseDouble(X);
			int textTop = (int) Double.parseDouble(Y);
			// Line height is the font size plus 5, so 20px text gets 25px lines.
			int lineHeight = font_size + 5;

			int textWidth = (int) Double.parseDouble(W);
			int textHeight = (int) Double.parseDouble(H);

			// Line-matching choices (NumType 2 or 3) use a span wrapper, and the closing tag at
			// the end must follow the same choice.
			if ("2".equals(NumType) || "3".equals(NumType))
				sb.append(isDoubleTag ? "<span " : "<p ");
			else sb.append(isDoubleTag ? "<div " : "<p ");

			String extraStyle = "";

			String border = "border0";
			// Border "1" grows the box 16px and shifts it 8px up and left, so X 100 and W 300
			// become left 92 and width 316. Border "3" grows it 32px but still shifts only 8px.
			if ("1".equals(Border)) {
				border = "border1";
				textHeight += 16;
				textWidth += 16;
				textLeft -= 8;
				textTop -= 8;
			} else if ("2".equals(Border)) {
				border = "border2";
			} else if ("3".equals(Border)) {
				border = "border3";
				textHeight += 32;
				textWidth += 32;
				textLeft -= 8;
				textTop -= 8;
			}

			String text = Text;
			// Whitespace and font adjustments apply only to unbordered text, after &nbsp; entities
			// are turned into plain spaces.
			if (border.equals("border0")) {
				text = Text.replace("&nbsp;", " ");
				WhiteSpaceType t = new WhiteSpaceType();

				// The check ignores spaces, so "( )" also counts as a blank "()".
				if (fontName.equals("batangChe") && text.replace(" ", "").indexOf("()") != -1) {
					fontName = "ybuMBat";
					extraStyle = "style='word-spacing:16px;'";
				}
				// For ymmM, spacing is inserted only when the text has no "()", using a different
				// helper from 21px upward. The box then widens by t.added and is clamped so its
				// right edge stays at or before 800 (left 600 with width 250 becomes width 200).
				if (fontName.equals("ymmM")) {
					if (text.replace(" ", "").indexOf("()") == -1) {
						if (font_size < 21) {
							t = ViewerHelper.addWhiteSpaceText(text);
							text = t.text;
						} else {
							t = ViewerHelper.addWhiteSpace_ymmM(text);
							text = t.text;
						}
					}
					textWidth += t.added;
					if ((textLeft + textWidth) > 800)
						textWidth = 800 - textLeft;
				} else if (fontName.equals("ymmB")) {
					if (text.replace(" ", "").indexOf("()") != -1) {
						extraStyle = "style='word-spacing:1px;'";
					} else {
						t = ViewerHelper.addWhiteSpaceText(text);
						text = t.text;
					}
					textWidth += t.added;
					if ((textLeft + textWidth) > 800)
						textWidth = 800 - textLeft;
				}
			}

			// The numbers are turned into strings because the format uses %s for every value.
			String text_style = String.format(
					"class='jimun' style='line-height:%spx; font-family:%s; font-size:%spx; position:absolute; left:%spx; top:%spx; width:%spx; height:%spx; z-index:12;'",
					lineHeight + "", fontName, font_size + "", textLeft + "", textTop + "", textWidth + "", textHeight + "");
			sb.append(text_style).append(">");

			// The order number is shown only for a multi-group question with IsQOrderDisplay "1",
			// placed 36px left of the box.
			if ("1".equals(IsQOrderDisplay) && groupCount > 1) {
				String jimunNumber = ViewerHelper.getQOrderText(this, question, complex, items);
				sb.append("<span style='position:absolute; font-size:23px; left:-36px; top:5px;' class='jimun-number-" + question.getQOrder() + "'>" + jimunNumber);
				sb.append(Utility.checkAnswer(qCode, GroupID));
				sb.append("</span>");
			}

			if ("1".equals(NumType)) {
			} else if ("2".equals(NumType)) {
				// The dot and the drag handle share the qCode-GroupID id suffix so the Line script
				// handlers can pair them.
				String pos = ViewerHelper.getNumPos(NumPos, textWidth, textHeight, 36, 36);
				sb.append("<img style='position:absolute; " + pos + "' src='file:///android_asset/img/dot.png' class='lineDot' id='lineDot-" + qCode + "-" + GroupID + "' qType='" + qType + "' qCode='" + qCode + "' groupId='" + GroupID + "'  onclick='Line.startTouch(this,event)'/>");
				sb.append("<img style='position:absolute; " + pos + "' src='file:///android_asset/img/dot_drag.png' class='lineDrag' id='lineDrag-" + qCode + "-" + GroupID + "' qType='" + qType + "' qCode='" + qCode + "' groupId='" + GroupID + "' oriLeft='" + ViewerHelper.numPos_left + "' oriTop='" + ViewerHelper.numPos_top + "' onclick='Line.startTouch(this,event)'/> ");
			} else if ("3".equals(NumType)) {
				// NumType 3 first places a numbered badge image using the default-size position,
				// then recomputes the position for the 36x36 dots.
				String pos = ViewerHelper.getNumPos(NumPos, textWidth, textHeight);
				sb.append("<img style='position:absolute; " + pos + "' src='file:///android_asset/img/no_" + SelNum + ".png'/>");
				pos = ViewerHelper.getNumPos(NumPos, textWidth, textHeight, 36, 36);
				sb.append("<img style='position:absolute; " + pos + "' src='file:///android_asset/img/dot.png' class='lineDot' id='lineDot-" + qCode + "-" + GroupID + "' qType='" + qType + "' qCode='" + qCode + "' groupId='" + GroupID + "'  onclick='Line.startTouch(this,event)'/>");
				sb.append("<img style='position:absolute; " + pos + "' src='file:///android_asset/img/dot_drag.png' class='lineDrag' id='lineDrag-" + qCode + "-" + GroupID + "' qType='" + qType + "' qCode='" + qCode + "' groupId='" + GroupID + "' oriLeft='" + ViewerHelper.numPos_left + "' oriTop='" + ViewerHelper.numPos_top + "' onclick='Line.startTouch(this,event)'/> ");
			}
			sb.append("<span " + extraStyle + " class='jimun-text html " + border + "'>" + text + "</span>");

			if ("2".equals(NumType) || "3".equals(NumType))
				sb.append(isDoubleTag ? "</span>\r\n" : "</p>\r\n");
			else sb.append(isDoubleTag ? "</div>\r\n" : "</p>\r\n");

		} else if ("3".equals(UseType)) {
			// The choice box is 8px wider than W, truncated, so W "120.6" gives 128.
			int selectionWidth = (int) Double.parseDouble(W) + 8;
			String answer = question.getAnswer();
			// The answer, HTML-escaped for quoted attributes, and as a script argument.
			String attrAnswer = TextUtils.htmlEncode(answer);
			String jsAnswer = ViewerHelper.jsArgument(answer);

			if ("3".equals(NumType) || "2".equals(NumType))
				sb.append("<p class='line-resizing' onclick='Line.endTouch(this,event)'><span ");
			else sb.append(isDoubleTag ? "<div " : "<p ");

			// Drag-and-drop takes priority over line drawing, and plain selection is the fallback.
			String className = question.isDrag() ? "drag-drop" : question.isDrawLine() ? "draw-line" : "selection";
			if ("1".equals(Border)) {
				className = className + (" border");
			}


			sb.append("class='" + className + "' ");

			// Later choices stack above earlier ones because z-index is 10 plus SelNum, which must
			// parse as an integer.
			int zIndex = Integer.parseInt(SelNum) + 10;
			String styleAttribute = String.format(
					"style='font-family:%s; font-size:%spx; position:absolute; left:%spx; top:%spx; width:%spx; height:%spx; z-index:%s;'",
					ViewerHelper.getFontName(FontName), FontSize, X, Y, selectionWidth + "", H, zIndex + "");
			sb.append(styleAttribute);

			// The answer type is judged only from the part before the first "||" and then before
			// the first "^", so "3^x||4" checks "3". A "text" answer identifies the choice by its
			// Text, and any other type identifies it by SelNum.
			String outCheck = Utility.checkAnswerType(answer.split("\\|\\|")[0].split("\\^")[0]);


			String selectionText = outCheck.equals("text") ? Text : SelNum;

			if ("0".equals(NumType) && "1".equals(qType)) {

				// The one-argument URLEncoder.encode uses the platform default charset.
				sb.append("onclick=\"Selection.selectExample(" + qType + "," + qCode + ",'" + URLEncoder.encode(selectionText) + "'," + groupCount + "," + GroupID + "," + qOrder + ",'" + jsAnswer + "')\"");

				sb.append(">");
				// The margin passed to correctCheck is a quarter of W for boxes wider than 90, so
				// W 200 gives 50, and 0 otherwise.
				double mr = 0;
				if (Double.valueOf(W).doubleValue() > 90) {
					mr = Double.valueOf(W) / 4.0f;
				} else {
					mr = 0;
				}
				sb.append(Utility.correctCheck(qCode, GroupID, selectionText, "Plain",NumType,(int) Math.round(mr)));
			} else if ("1".equals(NumType)) {
				if ("1".equals(qType)) {
					sb.append("onclick=\"Selection.selectExample(" + qType + "," + qCode + ",'" + URLEncoder.encode(selectionText) + "'," + groupCount + "," + GroupID + "," + qOrder + ",'" + jsAnswer + "')\"");
				}
				sb.append(">");
				String num = className + "-number";
				String num_img = String.format("%s-%s-%s-%s", className, qCode, GroupID, ObjSeq); // selection-1-1-0
				sb.append("<img id='" + num_img + "' class='" + num + "' style='position:absolute; top:0px;left:-50px;' src='file:///android_asset/img/no_" + SelNum + ".png'/>");
				sb.append(Utility.correctCheck(qCode, GroupID, selectionText, "Html",NumType,0));
			} else if ("2".equals(NumType)) {
				sb.append(">");
				String selNum_img = String.format("%s-%s-%s-%s", className, qCode, GroupID, ObjSeq);

				String pos = ViewerHelper.getNumPos(NumPos, (int) Double.parseDouble(W), (int) Double.parseDouble(H));
				// The dot span carries the choice number, encoded text, group count and escaped
				// answer as attributes for the script side to read.
				sb.append("<span id='" + selNum_img + "' style='position:absolute; " + pos + "' class='selection-dot' selNum='" + SelNum + "' selText='" + Uri.encode(Text) + "' groupCnt='" + groupCount + "' answer='" + attrAnswer + "' qType='" + qType + "' qCode='" + qCode + "' groupId='" + GroupID + "' >");
				sb.append("<img src='file:///android_asset/img/dot.png' id='imgDot-" + selNum_img + "'/>");
				sb.append("</span>");
			} else if ("3".equals(NumType)) {
				sb.append(">");

				String selNum_img = String.format("%s-%s-%s-%s", className, qCode, GroupID, ObjSeq);

				String pos = ViewerHelper.getNumPos(NumPos, (int) Double.parseDouble(W), (int) Double.parseDouble(H));
				sb.append("<img style='position:absolute; " + pos + "' src='file:///android_asset/img/no_" + SelNum + ".png'/>");

				pos = ViewerHelper.getNumPos(NumPos, (int) Double.parseDouble(W) , (int) Double.parseDouble(H), 36, 36);
				sb.append("<span id='" + selNum_img + "' style='position:absolute; " + pos + "' class='selection-dot' selNum='" + SelNum + "' selText='" + Uri.encode(Text) + "' groupCnt='" + groupCount + "' answer='" + attrAnswer + "' qType='" + qType + "' qCode='" + qCode + "' groupId='" + GroupID + "' >");
				sb.append("<img src='file:///android_asset/img/dot.png' id='imgDot-" + selNum_img + "'/>");
				sb.append("</span>");
			} else {
				sb.append(">");
			}
			// Each choice's content span gets an id of the form content-qCode-GroupID-ObjSeq,
			// holding only the tag body extracted from Text.
			String tag_id = String.format("content-%s-%s-%s", question.getQCode(), GroupID, ObjSeq);
			String selText = Utility.getTagBody(Text);
			sb.append("<span id='" + tag_id + "' style='display:inline-block;position:relative; top:7px; width:" + selectionWidth + "px;height:" + H + "px;' class='text' selnum='" + SelNum + "'groudId=" + GroupID + " qcode = '" + qCode + "'>" + selText);
			sb.append("</span>");

			// Line-matching choices close both the inner span and the line-resizing paragraph
			// opened above, then add an empty drop-hover div.
			if ("3".equals(NumType) || "2".equals(NumType))
				sb.append("</span>\r\n</p><div class='drop-hover'></div>");
			else sb.append(isDoubleTag ? "</div>\r\n" : "</p>\r\n");

		} else if ("5".equals(UseType)) { // 해설.

			Log.i("해설","해설 UseType = 5");

			// The explanation starts hidden with visibility, and an explain image is written ahead
			// of its text.
			String ex_class = isDoubleTag ? "<div " : "<p ";
			ex_class += isDoubleTag ? "class = 'explain html' " : "class='explain text' ";

			String explain_style = String.format(
					"style='visibility: hidden; font-family:%s; font-size:%spx; position:absolute; left:%spx; top:%spx;'>\r\n<img src=\"file:///android_asset/img/explain.jpg\"  class=\"ex_img\">",
					ViewerHelper.getFontName(FontName), FontSize, X, Y);

			sb.append(ex_class).append(explain_style);

			if (isDoubleTag) {
				// Paragraph tags are flattened into line breaks, so "<p>A</p><br><p>B</p>" becomes
				// "A<br><br>B".
				String replace = Text.replace("</p><br><p>","<br><br>").replace("<p>","").replace("</p>","");
				sb.append(replace);
			} else {
				sb.append(Text);
			}

			sb.append(isDoubleTag ? "</div>\r\n" : "</p>\r\n");
		}

		return sb.toString();
	}

	@Override
	public String toString() {
		// Line breaks in Text become <br> before htmlEncode, so they appear escaped in the
		// attribute value.
		return "<HtmlText "
				+ "AnswerIndex=\"" + AnswerIndex + "\" "
				+ "Border=\"" + Border + "\" "
				+ "FontName=\"" + FontName + "\" "
				+ "FontNumber=\"" + FontNumber + "\" "
				+ "FontSize=\"" + FontSize + "\" "
				+ "GroupID=\"" + GroupID + "\" "
				+ "IsCommon=\"" + IsCommon + "\" "
				+ "IsQOrderDisplay=\"" + IsQOrderDisplay + "\" "
				+ "LinkObjSeq=\"" + LinkObjSeq + "\" "
				+ "NumPos=\"" + NumPos + "\" "
				+ "NumType=\"" + NumType + "\" "
				+ "ObjSeq=\"" + ObjSeq + "\" "
				+ "PlayTime=\"" + PlayTime + "\" "
				+ "SelNum=\"" + SelNum + "\" "
				+ "SndSrc=\"" + SndSrc + "\" "
				+ "Src=\"" + Src + "\" "
				+ "Text=\"" + TextUtils.htmlEncode(Text.replace("\r\n", "<br>")) + "\" "
				+ "UseType=\"" + UseType + "\" "
				+ "Visible=\"" + Visible + "\" "
				+ "X=\"" + X + "\" "
				+ "Y=\"" + Y + "\" "
				+ "W=\"" + W + "\" "
				+ "H=\"" + H + "\" "
				+ "ZOrder=\"" + ZOrder + "\"/>";
	}
}
